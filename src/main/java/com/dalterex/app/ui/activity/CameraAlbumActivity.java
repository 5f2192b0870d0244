/*
 * Album screen for files stored on the connected camera, built on AlbumActivity with albumMode 1.
 * On create it records the connected device and its type and registers for EventBus camera and
 * album messages. Loading the list switches the device into playback mode on a background task,
 * then refreshes the UI. Leaving goes through exitToPreview, which stops downloads, waits for
 * listing on type 8 devices, returns the device to preview and finishes. For type 2 devices, pause
 * and resume toggle playback mode through a generation counter and a lock, so only the latest
 * request is applied.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import b7.Logger;
import common.NamedTask;
import util.ThreadUtils;

import c7.BackgroundTask;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.detect.SocUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.dialog.WaitingDialog;

import app.devicesupport.ICatchMgr;

import z5.ActivityRegistry;

/**
 * 设备相册界面
 */
public class CameraAlbumActivity extends AlbumActivity {
    public static final String TAG = "CameraAlbumActivity";
    /**
     * Stays -1 when no device was connected at creation.
     */
    public int devType = -1;
    public CameraService cameraService;
    public View waitProgressView;
    public Device device;

    /**
     * Starts true and is set false only in onPause, so the first onResume skips re-entering
     * playback and every later one does not.
     */
    public boolean isForeground = true;

    /**
     * Incremented on every pause or resume request; a queued task acts only if its number is still
     * the latest.
     */
    private final AtomicInteger playbackGen = new AtomicInteger();
    private final Object playbackLock = new Object();

    @Override
    public void initViews() {
        super.initViews();
        cameraToolView.setVisibility(View.VISIBLE);
        waitProgressView = findViewById(R.id.wait_progress);
        waitDialog = WaitingDialog.show(this, getString(R.string.comm_loading_simple), Boolean.TRUE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // albumMode and the device fields are set before super.onCreate runs; devType is filled
        // only when a device is connected.
        albumMode = 1;
        cameraService = DalterexSDK.getModule(CameraService.class);
        device = cameraService.curConnectedDevice;
        if(cameraService.isCurDevConnected()){
            devType = cameraService.curConnectedDevice.devType;
        }
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean canShare() {
        // With a device connected, sharing also needs SocUtils support; without one, the base rule
        // alone applies.
        if(cameraService.isCurDevConnected()) {
            return SocUtils.supportsShare(cameraService.curConnectedDevice) &&
                    super.canShare();
        }else{
            return super.canShare();
        }
    }

    @Override
    public boolean canDownload() {
        if (cameraService.isCurDevConnected()) {
            // When a device is connected, permission to download comes only from SocUtils, not
            // from the base class.
            return SocUtils.supportsDownload(cameraService.curConnectedDevice);
        } else {
            return super.canDownload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the registry entry made in onResume and the EventBus registration made in
        // onCreate, and closes any open waiting dialog.
        ActivityRegistry.getInstance().unregister(this);
        EventBus.getDefault().unregister(this);
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
    }

    @Override
    public void initFileList() {
        boolean supportMultiVideoType = false;
        boolean supportDownloadQueue = false;
        // Timeout in seconds for the waiting dialog: 3 with no device, 60 in motocam mode, 30
        // otherwise, and 180 for devType 8 in any mode. For example, motocam with devType 8 gives
        // 180.
        int delaySecond = 3;
        if(cameraService.isCurDevConnected()){
            supportMultiVideoType = cameraService.curConnectedDevice.params.hasMultiStorage();
            if(cameraService.curConnectedDevice.devType == 7
                    || DalterexSDK.appMode == AppMode.papago
                    || DalterexSDK.appMode == AppMode.gocam
                    || DalterexSDK.appMode == AppMode.motocam){
                supportDownloadQueue = true;
            }
            if(DalterexSDK.appMode == AppMode.motocam){
                delaySecond = 60;
            }else{
                delaySecond = 30;
            }
            if(devType == 8){
                delaySecond = 180;
            }
        }
        if (!supportMultiVideoType && !supportDownloadQueue &&
                !DalterexSDK.getModule(AlbumService.class).remoteResService.getRecyclerVideoList().isEmpty()) {
            waitDialog.showWithTimeout(this, delaySecond);
        }else{
            waitDialog.showWithTimeout(this, delaySecond);
        }
        // Switching the device into playback and refreshing its file list run off the main thread.
        // Both steps and the UI update are skipped once the activity is finishing or destroyed.
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void input) {
                if (cameraService.isCurDevConnected()
                        && !CameraAlbumActivity.this.isDestroyed()
                        && !CameraAlbumActivity.this.isFinishing()) {
                    cameraService.deviceRouter.intoPlaybackUi(cameraService.curConnectedDevice, true);
                    DalterexSDK.getModule(AlbumService.class).remoteResService.
                            refreshCameraFileListAndChangModeToPlayback(true);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void ret) {
                if(!CameraAlbumActivity.this.isDestroyed() &&
                        !CameraAlbumActivity.this.isFinishing()) {
                    refreshFileList();
                    loadingView.setVisibility(View.GONE);
                }
            }
        }.execute();
        // The base list setup runs right after the task is queued, not after it completes.
        super.initFileList();
    }

    @Override
    public void exitToPreview() {
        // A new waiting dialog with a 6-second timeout covers the switch back to preview.
        waitDialog = WaitingDialog.show(CameraAlbumActivity.this,
                getString(R.string.comm_loading_simple), Boolean.TRUE);
        waitDialog.showWithTimeout(CameraAlbumActivity.this, 6);
        new BackgroundTask<Object, Boolean>("UI_Into_Playback_false"){
            @Override
            public Boolean doInBackground(Object input) {
                RemoteResService remoteResService = ((AlbumService)
                        DalterexSDK.getModule("module_album")).remoteResService;
                // Pending downloads are paused and cleared before leaving playback, so none keep
                // running against the device while it changes mode.
                remoteResService.downloadKeeper.pauseAndWait();
                remoteResService.downloadKeeper.clearJobs();
                //wait get resource finished.
                if(cameraService.isDevTypeConnected(8)){
                    // Polls in 300 ms steps while listing is still in progress and gives up after
                    // about 5 s: 5000 counts down past 200 over 17 sleeps.
                    int timeout = 5000;
                    while (ICatchMgr.getInstance().listing && timeout > 0){
                        ThreadUtils.sleep(300L);
                        timeout -= 300;
                    }
                }
                if(cameraService.isCurDevConnected()) {
                    cameraService.deviceRouter.intoPlaybackUi(cameraService.
                            curConnectedDevice, false);
                    cameraService.backToPreviewUI();
                }
                return Boolean.TRUE;
            }

            @Override
            public void onPostExecute(Boolean ret) {
                // Runs on the main thread once the background work returns, then closes the album.
                waitDialog.dismiss();
                finish();
            }
        }.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCameraMsg(CameraEBusMsg msg) {
        Logger.w(TAG, "[[eventBus]], new msg received:" + msg.msgId);
        switch (msg.msgId) {
            // This camera message id shows the disconnect toast and closes the album; every
            // message is logged first.
            case 263426: {
                showToast(R.string.comm_msg_camera_disconnect);
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlbumMsg(AlbumEBusMsg msg) {
        switch (msg.msgId) {
            // This album message id closes the waiting dialog, ending the loading wait before its
            // timeout.
            case 197893:
                waitDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        // Retry takes the same exit path as leaving the album, returning the device to preview.
        exitToPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityRegistry.getInstance().register(this);
        // Only devType 2 re-enters playback on resume, and only after an earlier pause.
        if(!isForeground && devType == 2){
            final int gen = playbackGen.incrementAndGet();
            new NamedTask("into_playback_ui"){
                @Override
                public void vrun() {
                    // The lock keeps two of these tasks from running intoPlaybackUi at once, and
                    // the generation check inside it drops a request made stale by a later pause
                    // or resume. For example, pause takes 1 and resume takes 2, so a late-running
                    // pause task sees 2 and skips.
                    synchronized (playbackLock) {
                        if (gen == playbackGen.get()) {
                            cameraService.deviceRouter.intoPlaybackUi(device, true);
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
        // A devType 2 device leaves playback mode while this screen is in the background.
        if(devType == 2){
            final int gen = playbackGen.incrementAndGet();
            new NamedTask("out_playback_ui"){
                @Override
                public void vrun() {
                    synchronized (playbackLock) {
                        if (gen == playbackGen.get()) {
                            cameraService.deviceRouter.intoPlaybackUi(device, false);
                        }
                    }
                }
            }.start();
        }
    }
}
