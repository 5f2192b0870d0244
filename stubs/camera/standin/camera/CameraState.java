package standin.camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stand-in camera's state, which its requests read and change: identity, settings, clock, the
 * card and its files, recording, work mode and an uploaded firmware. Part of the stand-in camera.
 */
public class CameraState {
    public static final String MOVIE = "/CARDV/MOVIE/";
    public static final String EMR = "/CARDV/EMR/";
    public static final String PARK = "/CARDV/PARK/";
    public static final String PHOTO = "/CARDV/PHOTO/";
    public static final String GPS = "/GPSdata/";
    public static final long CAPACITY = 32L * 1024 * 1024 * 1024;

    public String ssid = "CARDV-8A3F";
    public String passphrase = "12345678";
    public String model = "DC100";
    public String brand = "STANDIN";
    public String version = "DC100_V1.0.3_20240301";
    public String mac = "02:00:00:4e:56:54";
    /** Battery percent and status (0 full .. 5 charging). */
    public int battery = 90;
    public int batteryStatus = 5;
    /** Number of cameras (lenses) and the one shown. */
    public int cameras = 1;
    public int camera;
    /** The camera is of the new (Neo) platform / has an eMMC besides its card. */
    public boolean neo;
    public boolean emmc;
    /** The family's settings by its own key, values as the family sends them. */
    public final Map<String, String> settings = new LinkedHashMap<>();
    public final List<CardFile> files = new ArrayList<>();
    public boolean cardInserted = true;
    public boolean recording;
    public long recordStart;
    /** 0 photo, 1 movie, 2 playback. */
    public int workMode = 1;
    /** Another client holds the camera until it is logged out. */
    public boolean otherClient;
    public String firmwareName;
    public long firmwareSize = -1;
    private long clockOffset;
    private int counter = 1;

    /** One file on the card; thumb is null for a file that has none (GPS tracks). */
    public static class CardFile {
        public final String path;
        public final long time;
        public final byte[] data;
        public final byte[] thumb;

        CardFile(String path, long time, byte[] data, byte[] thumb) {
            this.path = path;
            this.time = time;
            this.data = data;
            this.thumb = thumb;
        }

        public String name() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    /** A card as a dash cam leaves it: a loop, an event and a parking video with their tracks, a photo. */
    public CameraState() {
        long now = now();
        addVideo(PARK, now - 60 * 60000, 4);
        addVideo(MOVIE, now - 10 * 60000, 4);
        addVideo(EMR, now - 7 * 60000, 4);
        addPhoto(now - 5 * 60000);
    }

    /** The camera's clock in ms. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public synchronized void setClock(long time) {
        clockOffset = time - System.currentTimeMillis();
    }

    public synchronized CardFile find(String path) {
        for (CardFile f : files) {
            if (f.path.equalsIgnoreCase(path)) {
                return f;
            }
        }
        return null;
    }

    /** The files under folder (all with null), oldest first. */
    public synchronized List<CardFile> list(String folder) {
        List<CardFile> list = new ArrayList<>();
        for (CardFile f : files) {
            if (folder == null || f.path.startsWith(folder)) {
                list.add(f);
            }
        }
        return list;
    }

    public synchronized boolean delete(String path) {
        return files.remove(find(path));
    }

    public synchronized void format() {
        files.clear();
    }

    public synchronized long free() {
        long used = 0;
        for (CardFile f : files) {
            used += f.data.length;
        }
        return CAPACITY - used;
    }

    public synchronized void setRecording(boolean on) {
        if (on && !recording) {
            recordStart = now();
        } else if (!on && recording) {
            addVideo(MOVIE, recordStart, (int) Math.max(1, (now() - recordStart) / 1000));
        }
        recording = on;
    }

    /** A video of some bytes, its thumbnail and a GPS track of one fix a second. */
    public synchronized CardFile addVideo(String folder, long time, int seconds) {
        String name = fileName(time);
        byte[] data = new byte[seconds * 16 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31 + counter);
        }
        CardFile video = new CardFile(folder + name + ".MP4", time, data, jpeg(160, 90, counter));
        files.add(video);
        StringBuilder track = new StringBuilder();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        for (int i = 0; i < seconds; i++) {
            track.append(String.format(Locale.US, "%s N:22.%06d E:113.%06d 42.00 km/h x:0.010 y:0.020 z:0.980 A:90.0 H:35.0 -\n",
                    format.format(new Date(time + i * 1000L)), 512345 + i * 10, 912345 + i * 10));
        }
        files.add(new CardFile(GPS + name + ".txt", time, track.toString().getBytes(), null));
        return video;
    }

    public synchronized CardFile addPhoto(long time) {
        byte[] data = jpeg(640, 360, counter);
        CardFile photo = new CardFile(PHOTO + fileName(time) + ".JPG", time, data, jpeg(160, 90, counter));
        files.add(photo);
        return photo;
    }

    /** A dash cam's file name without extension, F for the front camera: 2024_0315_101500_001F. */
    private String fileName(long time) {
        return new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.US).format(new Date(time))
                + String.format(Locale.US, "_%03dF", counter++);
    }

    /** A small valid JPEG with a pattern that differs by seed. */
    static byte[] jpeg(int w, int h, int seed) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, ((x * 255 / w) << 16) | ((y * 255 / h) << 8) | (((x ^ y) * seed * 7) & 0xff));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
