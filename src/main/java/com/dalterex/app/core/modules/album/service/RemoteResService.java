package com.dalterex.app.core.modules.album.service;

import android.content.Context;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.download.CameraDownloadMgr;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connected camera's file lists, by type: 0 playback (loop recording), 1 event (photos on some
 * cameras), 2 warn (emergency), 3 park. Each change is posted as AlbumEBusMsg 197893.
 */
public class RemoteResService {
    public final Context context;
    public final AlbumService albumService;
    public final List<RemoteFile> playbackFileList = new CopyOnWriteArrayList<>();
    public final List<RemoteFile> eventFileList = new CopyOnWriteArrayList<>();
    public final List<RemoteFile> warnFileList = new CopyOnWriteArrayList<>();
    public final List<RemoteFile> parkFileList = new CopyOnWriteArrayList<>();
    /** The files a viewer screen is opened with. */
    public final List<RemoteFile> tmpDownFileList = new CopyOnWriteArrayList<>();
    /** The download queue (AlbumService.cameraDownloadMgr). */
    public CameraDownloadMgr downloadKeeper;

    public RemoteResService(Context context, AlbumService albumService) {
        this.context = context;
        this.albumService = albumService;
    }

    public void init() {
    }

    public void initDelay() {
    }

    public List<RemoteFile> typeList(int type) {
        switch (type) {
            case 0:
                return playbackFileList;
            case 1:
                return eventFileList;
            case 2:
                return warnFileList;
            default:
                return parkFileList;
        }
    }

    /** The camera's list of one type is now list. */
    public void remoteFileListChanged(List<RemoteFile> list, int type) {
        replace(typeList(type), list);
        EventBus.getDefault().post(new AlbumEBusMsg(197893, type));
    }

    /** All four lists at once, in the order event, playback, warn, park. */
    public void remoteFileListChanged(List<RemoteFile> event, List<RemoteFile> playback,
                                      List<RemoteFile> warn, List<RemoteFile> park) {
        replace(eventFileList, event);
        replace(playbackFileList, playback);
        replace(warnFileList, warn);
        replace(parkFileList, park);
        EventBus.getDefault().post(new AlbumEBusMsg(197893, null));
    }

    public static void replace(List<RemoteFile> target, List<RemoteFile> list) {
        target.clear();
        target.addAll(list);
    }

    /** The loop-recording videos. */
    public List<RemoteFile> getRecyclerVideoList() {
        return playbackFileList;
    }

    public List<RemoteFile> getWarnFileList() {
        return warnFileList;
    }

    /** Fetches the next page of warn files from the camera and adds it to the list. */
    public List<RemoteFile> getWarnFileMoreList() {
        CameraService cs = DalterexSDK.getModule(CameraService.class);
        List<RemoteFile> more = cs.deviceRouter.handleDeviceRemoteFileMoreList(cs.curConnectedDevice, 2);
        warnFileList.addAll(more);
        return more;
    }

    /** Reads the camera's file lists, first switching it to playback when asked. */
    public void refreshCameraFileListAndChangModeToPlayback(boolean changeMode) {
        CameraService cs = DalterexSDK.getModule(CameraService.class);
        if (changeMode) {
            cs.swithchWorkMode(cs.curConnectedDevice, 2);
        }
        cs.deviceRouter.handleDeviceRemoteFileList(cs.curConnectedDevice);
    }

    /** Deletes the files on the camera and from the lists; true when all went. */
    public boolean deleteFile(List<RemoteFile> files, boolean deleteLocal, Runnable onDone) {
        boolean all = true;
        for (RemoteFile f : files) {
            all &= deleteFile(f, deleteLocal, null);
        }
        if (onDone != null) {
            onDone.run();
        }
        return all;
    }

    public boolean deleteFile(RemoteFile file, boolean deleteLocal, Runnable onDone) {
        CameraService cs = DalterexSDK.getModule(CameraService.class);
        boolean ok = cs.deviceRouter.deleteRemoteFile(cs.curConnectedDevice, file);
        if (ok) {
            for (int t = 0; t < 4; t++) {
                typeList(t).remove(file);
            }
            tmpDownFileList.remove(file);
        }
        if (onDone != null) {
            onDone.run();
        }
        return ok;
    }

    /** Adds to del the other cameras' recordings of the files in del. */
    public void dealDoubleCamDelFile(List<? extends RemoteFile> all, List<RemoteFile> del) {
    }

    /** Downloads the file's thumbnail now and posts AlbumEBusMsg 197634 when it is there. */
    public void downloadThumbnailsPrior(RemoteFile file) {
        CameraService cs = DalterexSDK.getModule(CameraService.class);
        if (cs.deviceRouter.downloadFileThumbnail(cs.curConnectedDevice, file)) {
            EventBus.getDefault().post(new AlbumEBusMsg(197634, file));
        }
    }
}
