package com.dalterex.app.core.modules.album.service;

import android.content.Context;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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

    /** The local album is ready: AlbumEBusMsg 198657. */
    public void initDelay() {
        EventBus.getDefault().post(new AlbumEBusMsg(198657, null));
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

    /** Records a file just downloaded from the camera, and returns its local record. */
    public VBaseFile newFileDownload(RemoteFile remoteFile) {
        VBaseFile file;
        if (remoteFile.mediaType == 2) {
            VVideo video = new VVideo();
            video.duration = ((RemoteVideo) remoteFile).duration;
            dbAllVideos.add(0, video);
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
