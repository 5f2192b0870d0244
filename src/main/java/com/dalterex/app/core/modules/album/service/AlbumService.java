/*
 * Sets up the album's local and remote resource services in two phases: init builds and
 * initialises them, and initDelay runs their delayed setup and then creates the camera download
 * manager. That manager is shared with the remote service as its downloadKeeper and is torn down
 * with the local service in onDestroy.
 */
package com.dalterex.app.core.modules.album.service;

import android.content.Context;

import b7.Logger;

import com.dalterex.app.core.modules.album.service.download.CameraDownloadMgr;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;

public class AlbumService extends AbsService {
    public CameraDownloadMgr cameraDownloadMgr;
    public LocalResService localResService;
    public RemoteResService remoteResService;

    @Override
    public void init() {
        // The remote service is given this AlbumService as well as the context.
        localResService = new LocalResService(context);
        remoteResService = new RemoteResService(context,this);
        localResService.init();
        remoteResService.init();
    }

    @Override
    public void initDelay() {
        // Failures are only logged, so the download manager below is still created; if local setup
        // throws, remote's delayed setup is skipped.
        try {
          Logger.w(TAG, "init local and remote resource start");
          localResService.initDelay();
          remoteResService.initDelay();

            Logger.w(TAG, "init local and remote resource done");
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        cameraDownloadMgr = new CameraDownloadMgr(DalterexSDK.getModule(CameraService.class));
        // The remote service's downloadKeeper stays unset until this step of initDelay runs.
        remoteResService.downloadKeeper = cameraDownloadMgr;
    }

    @Override
    public void initInnerDelay() {
    }

    @Override
    public void onDestroy() {
        // Relies on init and initDelay having assigned both fields.
        localResService.onDestroy();
        cameraDownloadMgr.onDestroy();
    }

    public AlbumService(Context context) {
        super(context);
    }
}
