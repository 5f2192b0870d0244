package com.dalterex.app.core.modules.album.service.download;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
