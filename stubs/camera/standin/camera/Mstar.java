package standin.camera;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.camera.CameraState.CardFile;
import standin.camera.StandInCamera.Reply;
import standin.camera.StandInCamera.Request;

/**
 * The MStar family of the stand-in camera: GET /cgi-bin/Config.cgi?action=get|set|dir|reardir|
 * del|setcamid... answered as "code\nOK\nkey=value" lines or the file-list XML, its /cammenu.xml
 * built from its settings (its radar's Alarm.* among them), file and thumbnail (/thumb/...)
 * downloads, and status datagrams (the same key=value lines) sent to 127.0.0.1:49142 when its
 * card or recording changes. Two cameras: a file of the rear one ends in R, of the front one in F.
 */
class Mstar extends Family {
    static final int UDP_PORT = 49142;
    /** Each setting's id, title, default, values and labels, as its menu lists them. */
    private static final String[][] MENU = {
            {"Videores", "Video resolution", "1080P30", "1440P30,1080P30,720P30", "1440P,1080P,720P"},
            {"LoopingVideo", "Loop recording", "3MIN", "1MIN,3MIN,5MIN", "1 min,3 min,5 min"},
            {"GSensor", "G-sensor", "MID", "OFF,LOW,MID,HIGH", "Off,Low,Middle,High"},
            {"SoundRecord", "Sound recording", "ON", "ON,OFF", "On,Off"},
            {"Flicker", "Flicker", "50Hz", "50Hz,60Hz", "50Hz,60Hz"},
            // its radar detector's settings, under their own keys
            {"Alarm.RadarMode", "Radar mode", "5", "1,3,4,5,6", "Highway,City1,City2,Auto,Signature"},
            {"Alarm.RadarMuteSpeed", "Radar mute speed", "30", "0,10,20,30,40,50,60,70", "0,10,20,30,40,50,60,70"},
    };
    private static final Map<String, String> FOLDERS = new LinkedHashMap<>();

    static {
        FOLDERS.put("Normal", "/SD/Normal/");
        FOLDERS.put("Event", "/SD/Event/");
        FOLDERS.put("Parking", "/SD/Parking/");
        FOLDERS.put("Photo", "/SD/Photo/");
    }

    Mstar(CameraState state) {
        super(state);
        state.cameras = 2;
        state.files.clear();
        long now = state.now();
        rearCopy(state.addVideo("/SD/Parking/", now - 60 * 60000, 4));
        rearCopy(state.addVideo("/SD/Normal/", now - 10 * 60000, 4));
        state.addVideo("/SD/Event/", now - 7 * 60000, 4);
        CardFile photo = state.addPhoto(now - 5 * 60000);
        state.files.remove(photo);
        state.files.add(new CardFile("/SD/Photo/" + photo.name(), photo.time, photo.data, photo.thumb));
        resetSettings();
    }

    @Override
    int httpPort() {
        return 80;
    }

    /** A card taken out ends a recording; the camera tells its new status. */
    @Override
    void cardChanged() {
        synchronized (state) {
            if (!state.cardInserted) {
                state.recording = false;
            }
            sendStatus();
        }
    }

    @Override
    Reply answer(Request request) {
        String path = request.path;
        if ("/cammenu.xml".equals(path)) {
            return text(200, "text/xml", menu());
        }
        if (path.startsWith("/thumb/")) {
            return file("/SD/" + path.substring(7), true);
        }
        if (!"/cgi-bin/Config.cgi".equals(path)) {
            return file(path, false);
        }
        Map<String, String> q = request.query;
        String action = String.valueOf(q.get("action"));
        String property = q.get("property");
        synchronized (state) {
            switch (action) {
                case "get":
                    return get(property);
                case "set":
                    // a command may set several properties, each to the value that follows it
                    boolean ok = q.containsKey("value");
                    for (int i = 0; i + 1 < request.pairs.size(); i++) {
                        if ("property".equals(request.pairs.get(i)[0]) && "value".equals(request.pairs.get(i + 1)[0])) {
                            ok &= set(request.pairs.get(i)[1], request.pairs.get(i + 1)[1]);
                        }
                    }
                    return reply(ok, "");
                case "setcamid":
                    int cam = "rear".equals(q.get("value")) ? 1 : "front".equals(q.get("value")) ? 0 : -1;
                    if (cam < 0 || cam >= state.cameras) {
                        return reply(false, "");
                    }
                    state.camera = cam;
                    return reply(true, "");
                case "dir":
                case "reardir":
                case "middir":
                    char lens = action.equals("dir") ? 'F' : action.equals("reardir") ? 'R' : 'M';
                    return dir(property, lens, q.get("from"), q.get("count"));
                case "del":
                    return reply(state.cardInserted && state.delete(property), "");
                default:
                    return reply(false, "");
            }
        }
    }

    /** The properties a get names: one, or all under a prefix ending in ".*". */
    private Reply get(String property) {
        StringBuilder lines = new StringBuilder();
        String prefix = property != null && property.endsWith("*") ? property.substring(0, property.length() - 1) : null;
        for (Map.Entry<String, String> e : properties().entrySet()) {
            if (prefix != null ? e.getKey().startsWith(prefix) : e.getKey().equals(property)) {
                lines.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
        }
        return reply(lines.length() > 0, lines.toString());
    }

    /** Everything the camera reports, from its state. */
    private Map<String, String> properties() {
        CameraState s = state;
        Map<String, String> p = new LinkedHashMap<>();
        p.put("Net.WIFI_AP.SSID", s.ssid);
        p.put("Net.WIFI_AP.CryptoKey", s.passphrase);
        p.put("Camera.Menu.PWD", s.passphrase);
        for (Map.Entry<String, String> e : s.settings.entrySet()) {
            p.put(e.getKey().contains(".") ? e.getKey() : "Camera.Menu." + e.getKey(), e.getValue());
        }
        p.put("Camera.Menu.FWVersion", s.version);
        p.put("Camera.Menu.MacAddr", s.mac);
        p.put("Camera.Menu.SD0", s.cardInserted ? "ready" : "NONE");
        p.put("Camera.Menu.RearStarus", s.cameras >= 2 ? "ON" : "OFF");
        p.putAll(status());
        p.put("Camera.Preview.RTSP.av", s.cameras >= 2 ? "4/5" : "4");
        p.put("Camera.Preview.Source.1.Camid", s.camera == 1 ? "rear" : "front");
        return p;
    }

    /** What a status message tells: recording, card, battery. */
    private Map<String, String> status() {
        CameraState s = state;
        Map<String, String> p = new LinkedHashMap<>();
        p.put("Camera.Preview.MJPEG.status.record", s.recording ? "Recording" : "Standby");
        p.put("Camera.Menu.CardInfo.CardStatus", s.cardInserted ? "NORMAL" : "NONE");
        if (s.cardInserted) {
            p.put("Camera.Menu.CardInfo.LifeTimeTotal", CameraState.CAPACITY / (1024 * 1024) + "M");
            p.put("Camera.Menu.CardInfo.RemainLifeTime", s.free() / (1024 * 1024) + "M");
        }
        p.put("Camera.Battery.Level", String.valueOf(s.battery));
        return p;
    }

    private boolean set(String property, String value) {
        CameraState s = state;
        if (property == null || value == null) {
            return false;
        }
        switch (property) {
            case "Video":
                if ("capture".equals(value)) {
                    if (s.cardInserted) {
                        photo(s.now());
                    }
                    return s.cardInserted;
                }
                // no recording without a card or while in playback
                if (!"recordon".equals(value) && !"recordoff".equals(value)
                        || "recordon".equals(value) && (!s.cardInserted || s.workMode == 2)) {
                    return false;
                }
                record("recordon".equals(value));
                return true;
            case "SD0":
                if (!"format".equals(value) || !s.cardInserted) {
                    return false;
                }
                record(false);
                s.format();
                return true;
            case "FactoryReset":
                resetSettings();
                return true;
            case "Playback":
                if ("enter".equals(value)) {
                    record(false);
                }
                s.workMode = "enter".equals(value) ? 2 : 1;
                return true;
            case "TimeSettings":
                try {
                    s.setClock(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(value).getTime());
                    return true;
                } catch (ParseException e) {
                    return false;
                }
            case "Net.WIFI_AP.SSID":
                s.ssid = value;
                return true;
            case "Net.WIFI_AP.CryptoKey":
                s.passphrase = value;
                return true;
            case "Setting":
            case "Net":
            case "StreamStatus":
            case "Heartbeat":
                return true;
            default:
                for (String[] m : MENU) {
                    if (m[0].equalsIgnoreCase(property) && indexOf(m[3].split(","), value) >= 0) {
                        s.settings.put(m[0], m[3].split(",")[indexOf(m[3].split(","), value)]);
                        return true;
                    }
                }
                return false;
        }
    }

    /** Recording on or off; a stopped recording leaves its videos on the card. */
    private void record(boolean on) {
        CameraState s = state;
        if (on == s.recording) {
            return;
        }
        if (!on) {
            rearCopy(s.addVideo("/SD/Normal/", s.recordStart, (int) Math.max(1, (s.now() - s.recordStart) / 1000)));
        }
        s.recordStart = s.now();
        s.recording = on;
        sendStatus();
    }

    private void photo(long time) {
        CardFile photo = state.addPhoto(time);
        state.files.remove(photo);
        state.files.add(new CardFile("/SD/Photo/" + photo.name(), photo.time, photo.data, photo.thumb));
    }

    /**
     * The rear camera's copy of a front video, on a two-camera card. It has no track file: it
     * carries the fixes inside, as MStar cameras write them near the end of a video: "gps0", a
     * 32-byte record a second (double lat, double lon, float alt, short speed, then year-2000,
     * month, day, hour, minute, second, direction, avail, lock bytes), 32 bytes, "gsen". The
     * app looks for that block in the last 100 KiB of a longer file, so the copy is twice as long.
     */
    private void rearCopy(CardFile front) {
        if (state.cameras >= 2) {
            int seconds = front.data.length / (16 * 1024);
            ByteBuffer data = ByteBuffer.wrap(Arrays.copyOf(front.data, 2 * front.data.length)).order(ByteOrder.LITTLE_ENDIAN);
            data.position(data.capacity() - 32 * seconds - 100);
            data.put("gps0".getBytes(StandardCharsets.US_ASCII));
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(front.time);
            for (int i = 0; i < seconds; i++, c.add(Calendar.SECOND, 1)) {
                data.putDouble(22.412345 + i * 0.0001).putDouble(113.812345 + i * 0.0001).putFloat(28f).putShort((short) (60 + i));
                data.put(new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                        (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                        (byte) c.get(Calendar.SECOND), 90, 1, 0, 0});
            }
            data.position(data.position() + 32).put("gsen".getBytes(StandardCharsets.US_ASCII));
            state.files.add(new CardFile(front.path.replace("F.MP4", "R.MP4"), front.time, data.array(), front.thumb));
        }
    }

    /** One page (from, count) of a folder's files of one camera, newest first. */
    private Reply dir(String property, char lens, String from, String count) {
        String folder = FOLDERS.get(property);
        if (folder == null) {
            return reply(false, "");
        }
        List<CardFile> files = new ArrayList<>();
        if (state.cardInserted) {
            for (CardFile f : state.list(folder)) {
                String name = f.name();
                if (name.charAt(name.lastIndexOf('.') - 1) == lens) {
                    files.add(0, f);
                }
            }
        }
        int start = from == null ? 0 : Math.min(files.size(), Integer.parseInt(from.trim()));
        int end = count == null ? files.size() : Math.min(files.size(), start + Integer.parseInt(count.trim()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        for (CardFile f : files.subList(start, end)) {
            boolean video = f.path.endsWith(".MP4");
            xml.append("<file><name>").append(f.path).append("</name><format")
                    .append(video ? " time=\"" + f.data.length / (16 * 1024) + "\">mp4" : ">jpeg").append("</format><size>")
                    .append(f.data.length).append("</size><time>").append(format.format(new Date(f.time)))
                    .append("</time></file>\n");
        }
        xml.append("<amount>").append(end - start).append("</amount>\n</DCIM>\n");
        return text(200, "text/xml", xml.toString());
    }

    /** The menu file: each setting with its choices, and where the version, password and battery are read. */
    private String menu() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<camera>\n");
        for (String[] m : MENU) {
            String[] values = m[3].split(",");
            String[] labels = m[4].split(",");
            xml.append("<menu id=\"").append(m[0]).append("\" title=\"").append(m[1]).append("\">");
            for (int i = 0; i < values.length; i++) {
                xml.append("<item id=\"").append(values[i]).append("\">").append(labels[i]).append("</item>");
            }
            xml.append("</menu>\n");
        }
        return xml.append("<menu id=\"FWVersion\" title=\"version\"/>\n<menu id=\"PWD\" title=\"wifi passwd\"/>\n")
                .append("<menu id=\"Camera.Battery.Level\" title=\"battery\"/>\n</camera>\n").toString();
    }

    private void resetSettings() {
        state.settings.clear();
        for (String[] m : MENU) {
            state.settings.put(m[0], m[2]);
        }
    }

    /** Sends the camera's status to the app's UDP port. */
    private void sendStatus() {
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, String> e : status().entrySet()) {
            lines.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        byte[] data = lines.toString().getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), UDP_PORT));
        } catch (IOException e) {
            // nobody listens
        }
    }

    private static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    private static Reply reply(boolean ok, String lines) {
        return text(200, "text/plain", ok ? "0\nOK\n" + lines : "1\nERROR\n");
    }
}
