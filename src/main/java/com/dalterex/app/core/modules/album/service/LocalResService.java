package com.dalterex.app.core.modules.album.service;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The files downloaded from cameras, newest first. Query types: 1 image, 2 video, 3 warn, 4 pip.
 */
public class LocalResService {
    public final Context context;
    /** When the files last changed (ms). */
    public volatile long fileChangDate = 0;
    public final List<VImage> dbAllImages = new CopyOnWriteArrayList<>();
    public final List<VVideo> dbAllVideos = new CopyOnWriteArrayList<>();
    public final List<VVideo> warnVideoFiles = new CopyOnWriteArrayList<>();
    public final List<VVideo> pipVideoFiles = new CopyOnWriteArrayList<>();

    public LocalResService(Context context) {
        this.context = context;
    }

    public void init() {
    }

    /** The local album is ready once the download folder is listed: AlbumEBusMsg 198657. */
    public void initDelay() {
        scanDownloads();
        EventBus.getDefault().post(new AlbumEBusMsg(198657, null));
    }

    /** Lists the photos and videos in StorageMgr.DOWNLOAD_PATH, newest first. */
    public void scanDownloads() {
        File[] files = new File(StorageMgr.DOWNLOAD_PATH).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<VImage> images = new ArrayList<>();
        List<VVideo> videos = new ArrayList<>();
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.US);
            VBaseFile file;
            if (name.matches(".+\\.(jpg|jpeg|png)")) {
                file = new VImage();
                images.add((VImage) file);
            } else if (name.matches(".+\\.(mp4|mov|ts|avi|mkv)")) {
                file = new VVideo();
                ((VVideo) file).duration = durationOf(f);
                videos.add((VVideo) file);
            } else {
                continue;
            }
            file.localUrl = f.getAbsolutePath();
            file.fileSize = f.length();
        }
        dbAllImages.clear();
        dbAllImages.addAll(images);
        dbAllVideos.clear();
        dbAllVideos.addAll(videos);
        fileChangDate = System.currentTimeMillis();
    }

    /** The video's length in seconds, 0 when it can't be read. */
    private static int durationOf(File video) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(video.getAbsolutePath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    public void onDestroy() {
    }

    public List<VImage> getDbAllImages() {
        return dbAllImages;
    }

    public List<? extends VBaseFile> typeList(int type) {
        switch (type) {
            case 1:
                return dbAllImages;
            case 2:
                return dbAllVideos;
            case 3:
                return warnVideoFiles;
            default:
                return pipVideoFiles;
        }
    }

    /** The first limit files of the type that are still on disk. */
    public List<? extends VBaseFile> queryResTopSizeExist(int limit, int type) {
        List<VBaseFile> list = new ArrayList<>();
        for (VBaseFile f : typeList(type)) {
            if (list.size() >= limit) {
                break;
            }
            if (new File(f.getLocalUrl()).exists()) {
                list.add(f);
            }
        }
        return list;
    }

    public long queryResCount(int type) {
        return typeList(type).size();
    }

    /** The image to show for the file: its thumbnail when there is one, else the file. */
    public String getFileThumbnail(VBaseFile file) {
        String thumb = file.getThumbnailPath();
        return thumb != null && new File(thumb).exists() ? thumb : file.getLocalUrl();
    }

    /** Deletes a local file (mediaType 1 image, else video) and its record; false when the file stays. */
    public boolean deleteFile(String path, int mediaType) {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            return false;
        }
        if (mediaType == 1) {
            dbAllImages.removeIf(f -> path.equals(f.getLocalUrl()));
        } else {
            dbAllVideos.removeIf(f -> path.equals(f.getLocalUrl()));
            warnVideoFiles.removeIf(f -> path.equals(f.getLocalUrl()));
            pipVideoFiles.removeIf(f -> path.equals(f.getLocalUrl()));
        }
        fileChangDate = System.currentTimeMillis();
        return true;
    }

    /** Records a file just downloaded from the camera, and returns its local record. */
    public VBaseFile newFileDownload(RemoteFile remoteFile) {
        VBaseFile file;
        if (remoteFile.mediaType == 2) {
            VVideo video = new VVideo();
            video.duration = ((RemoteVideo) remoteFile).duration;
            dbAllVideos.add(0, video);
            // a recording from the camera's event list goes to the Events group too
            if (remoteFile.makeType == 1) {
                warnVideoFiles.add(0, video);
            }
            file = video;
        } else {
            VImage image = new VImage();
            dbAllImages.add(0, image);
            file = image;
        }
        file.localUrl = remoteFile.getDownloadDestPath();
        file.mediaType = remoteFile.mediaType;
        file.fileSize = remoteFile.fileSize;
        file.postion = remoteFile.postion;
        fileChangDate = System.currentTimeMillis();
        return file;
    }
}
