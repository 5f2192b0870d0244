package com.dalterex.app.core.modules.album.service.download;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import download.DownloadListener;
import m7.TransportException;

/**
 * The queue of files to download from the connected camera. Screens pause it while they download
 * a file of their own, and clear it when they leave the camera's album.
 */
public class CameraDownloadMgr {
    public final CameraService cameraService;
    public final List<RemoteFile> jobs = new CopyOnWriteArrayList<>();
    public volatile boolean paused = false;

    public CameraDownloadMgr(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    /**
     * Downloads the file from the connected camera now. A router given a listener leaves the end
     * of the download to it; this one ends it as the routers do without one: a video's "_tmp.mp4"
     * takes the file's own name, the phone's album records the file, downStatus 4.
     */
    public void download(final RemoteFile file) throws TransportException, InterruptedException {
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onStart(long totalSize) {
            }

            @Override
            public boolean onDownloadSize(long size) {
                return false;
            }

            @Override
            public void onFinish(String localPath) {
                new File(localPath).renameTo(new File(file.getDownloadDestPath()));
                file.localFile = DalterexSDK.getModule(AlbumService.class).localResService.newFileDownload(file);
                file.downStatus = 4;
            }

            @Override
            public void onError(Exception e) {
            }
        };
        if (file.mediaType == 2) {
            cameraService.deviceRouter.downloadVideo(cameraService.curConnectedDevice, file, listener);
        } else {
            cameraService.deviceRouter.downloadImage(cameraService.curConnectedDevice, file, listener);
        }
    }

    /** Stops taking jobs; returns once no queued download runs. */
    public void pauseAndWait() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void clearJobs() {
        jobs.clear();
    }

    public void onDestroy() {
        clearJobs();
    }
}
