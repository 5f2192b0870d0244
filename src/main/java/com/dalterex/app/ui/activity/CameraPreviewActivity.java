/*
 * Drives the live-preview screen for the device returned by CameraService.getStickDevice. It picks
 * a rendering surface and player in onCreate, starts the stream on a background task in onResume,
 * and stops it in onPause, on back press, and before opening the album or settings. Every user
 * action (record, snapshot, microphone, camera switch, mirror, video lock) takes the shared
 * canOperate flag, runs its device commands in a BackgroundTask, and gives the flag back in the
 * result callback or a delayed task. Device state changes arrive as CameraEBusMsg events on the
 * main thread. The inner handler serves message 1 (record duration text), 2 (delayed live restart)
 * and 3 (a once-a-second OSD clock). livePending tells whether startLivePreview ran more recently
 * than stopPreview, and onPause reads it to decide whether the stream still needs stopping.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b7.Logger;
import common.NamedTask;
import common.NamedTimer;
import util.ThreadUtils;

import app.camera.router.DeviceManager;

import app.player.PlayerFactory;

import c7.BackgroundTask;

import com.tortenia.ffmpegLib.ffmpegWrapper;
import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;
import com.dalterex.app.ui.activity.abs.AbsPlayerUiActivity;
import com.dalterex.app.ui.utils.DensityUtils;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;
import com.dalterex.app.ui.widget.dialogs.MyLoadingView;
import com.dalterex.app.ui.widget.imageview.RecycledImageView;
import com.dalterex.app.ui.widget.sport.views.VerticalPanelView;
import com.dalterex.libs.player.EventHandler;
import com.dalterex.libs.transport.model.CmdResult;

import mediaplayer.CameraPlayer;
import mediaplayer.Player;

import app.update.UpdateHandler;

import app.detect.SocUtils;

import rtsp.StreamMcPlayer;

import j7.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimerTask;

import app.config.AppConfig;
import goplus.ModeUtils;

import org.greenrobot.eventbus.ThreadMode;

import location.GpsUtil;

import app.camera.router2.NvtUtils;

import util.StringUtils;
import s5.TimeFormatter;

import config.AppConfigHolder;

import app.dialog.WaitingDialog;

import w2.ApiExecutor;

import app.player.PreviewController;

import z2.NetworkUtils;

import z5.ActivityRegistry;
import z5.LabelTranslator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The layout holds three control sets: horizontal views for landscape, vertical views for
 * portrait, and a sport panel. Most visibility code toggles them together and chooses by
 * isLandscape, dualCamera and device capability checks. The player callbacks onPlayerError,
 * onPlayerOutput, onPlayerBuffering and onPlayerEnd override the base player-UI activity.
 */
public class CameraPreviewActivity extends AbsPlayerUiActivity<PreviewController> {
    /**
     * Cap on consecutive retries for player errors 1 and 2 in onPlayerError. The field is static
     * and mutable, so all instances share it. playRetryCount is compared against it and goes back
     * to 0 on the first rendered frame in onPlayerOutput.
     */
    public static int maxRetryCount = 5;

    public RelativeLayout mediaLayout;
    public LinearLayout surfaceLayout;
    public RelativeLayout mediaLoadingLayout;
    public SurfaceView surfaceView;
    public GLSurfaceView glSurfaceView;
    public TextureView textureSurfaceView;
    public RecycledImageView surfaceThumb;
    public LinearLayout snapshotRecLayoutHor;
    public TextView previewResWarnText;
    public TextView playErrorInfo;
    public ImageView micIconVer;
    public ImageView micIconHor;
    public ImageView recordIconVer;
    public ImageView recordIconHor;
    public ImageView recordIconSport;
    public ImageView mirrorVer;
    public View mirrorLayoutHor;
    public ImageView snapshotThumb;
    public ImageView switchCamBtnVer;
    public ImageView switchCamBtnHor;
    public ViewGroup snapshotLayoutHor;
    public ImageView snapshotProgressHor;
    public ViewGroup snapshotLayoutVer;
    public ImageView snapshotProgressVer;
    public ViewGroup snapshotLayoutSport;
    public ImageView snapshotProgressSport;

    public ViewGroup osdLayout;
    public TextView osdDateText;

    public ImageView recProgressHor;
    public ImageView recProgressVer;
    public ImageView recProgressSport;
    public View recordStatusLayout;
    public View recStatusUnrecord;
    public View recStatusRecord;
    public TextView recDurationText;
    /**
     * Created lazily by updateRecordStatusUi while recording, and ticks once a second. It is
     * cancelled and set to null when recording stops and in onPause, so a non-null value means a
     * tick loop may still be scheduled.
     */
    public NamedTimer recDurationTimer;
    public ImageView recStatusNormalIcon;
    public ImageView recSensorIcon;

    /**
     * Built in initPreviewOverlay with a single shutter sample. onDestroy pauses, unloads and
     * releases it, then sets it to null.
     */
    public SoundPool soundPool;

    public PreviewController previewController;
    public CameraService cameraService;
    public Device device;
    /**
     * Formats wall-clock time for the OSD date text. Only handler message 3 uses it, once a second
     * while the OSD loop runs.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public Player player;
    public RelativeLayout actionBarHor;
    public UpdateHandler deviceUpgradeHelper;
    /**
     * Busy flag shared by every user action. While it is false, an action shows a "please wait"
     * toast and returns. An action sets it false before starting work and back to true when its
     * result arrives or after a delay. onResume also holds it false until the first preview start
     * finishes.
     */
    public boolean canOperate = true;
    /**
     * Stays -1 until initPreviewOverlay loads the shutter sample. onDestroy unloads this id.
     */
    public int snapshotSoundId = -1;
    public VerticalPanelView sportPanel;
    public View noSportPanel;

    /**
     * True until the first onResume preview task finishes. While true, that task closes the RTSP
     * demuxer, clears isArValid, logs on and may query the microphone state. Later resumes skip
     * this setup and only start live again.
     */
    public boolean previewPending = true;
    /**
     * True while onActionMicSwitch's command runs. It stops the 589830 event branch from showing a
     * second microphone toast and redrawing icons for the app's own change.
     */
    public boolean micOperating = false;
    /**
     * Landscape-only show/hide state of the overlay controls. A tap on the surface flips it.
     * Switching to landscape forces it false.
     */
    public boolean controlsVisible = true;
    /**
     * Mirrors the feature config's hasSportPanel for this device. It is recomputed in onResume,
     * initPreviewOverlay and on events 265731 and 589831. Besides swapping sportPanel and
     * noSportPanel, it keeps the horizontal switch-camera and mic buttons usable in portrait.
     */
    public boolean dualCamera = false;
    /**
     * The initial 9 is overwritten in bindViews by SocUtils.getDecodeMode. 8 selects the
     * GLSurfaceView path, 10 the TextureView path, and any other value the SurfaceView path.
     */
    public int previewMode = 9;
    /**
     * Retries used since the last good frame. onPlayerError increments it for errors 1 and 2, and
     * onPlayerOutput resets it.
     */
    public int playRetryCount = 0;
    /**
     * Set by startLivePreview and cleared by stopPreview. onPause uses it so that a preview
     * already stopped for album or settings is not stopped again on devices where
     * SocUtils.needStopPreview holds.
     */
    public boolean livePending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The device must be fetched before bindViews, which reads its params
        // and decode mode. bindViews must run before initPreviewOverlay, which uses previewMode
        // and the bound views. EventBus registration comes last, so onDeviceMsgReceive cannot
        // touch views or the player before they exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);
        setStatusBar(0, !StringUtils.isTrue(getString(R.string.status_bar_black)));

        sportPanel = findViewById(R.id.sport_panel);
        sportPanel.setCycleSpeedVisiable(View.GONE);
        deviceUpgradeHelper = new UpdateHandler(this);
        cameraService = DalterexSDK.getModule(CameraService.class);
        device = cameraService.getStickDevice();
        // Clears any in-progress marker left from an earlier screen. Otherwise the 264449
        // record-status event, which is skipped while isOperating is true, would never refresh the
        // UI.
        device.recordInfo.isOperating = false;
        bindViews();
        initPreviewOverlay();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Pending handler messages are dropped first. A delayed message 2 or 3 would otherwise
        // reach previewController after it is released and set to null below.
        handler.removeCallbacksAndMessages(null);
        ActivityRegistry.getInstance().remove(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        // The SoundPool is torn down step by step: pause playing streams, unload the shutter
        // sample, then release the native pool.
        if (null != soundPool) {
            soundPool.autoPause();
            soundPool.unload(snapshotSoundId);
            soundPool.release();
            soundPool = null;
        }
        previewController.release();
        previewController = null;
        // Restores the flag that the first onResume preview task cleared before logging on.
        cameraService.isArValid = true;
    }

    @Override
    public Player getPlayer() {
        // The base-class accessor gets null here. Code in this class uses the player field
        // directly.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Actions stay blocked until the background preview start below reports back in onResult.
        canOperate = false;
        EventHandler.getInstance().addHandler(previewController.eventHandler);
        ActivityRegistry.getInstance().add(this);
        HeartbeatMgr.isGpsPaused = false;
        DensityUtils.keepScreenOn(this);
        // Shows the last cached frame as a placeholder over the surface. hidePlayerOverlay hides
        // it again 200 ms after the first decoded frame arrives.
        Bitmap b = cameraService.cachePriviewBitmap;
        if (null != b && !b.isRecycled()) {
            surfaceThumb.setVisibility(View.VISIBLE);
            surfaceThumb.setImageBitmap(b);
        }

        // The waiting dialog gets a timeout of 10 (unit as defined by WaitingDialog), so it does
        // not stay up if the preview start stalls.
        this.waitingDialog = WaitingDialog.show(this, getString(R.string.comm_wait_simple), true);
        this.waitingDialog.startTimeout(this, 10);
        new BackgroundTask<Object, Boolean>("start_preview_iCatch") {
            // Captured when the task object is built on the main thread, before the background
            // query can change voiceMicrophone. onResult then redraws the mic icons only when the
            // state was unknown at launch.
            boolean micUnknown = device.params.voiceMicrophone == -1;

            @Override
            public Boolean runInBackground(Object src) {
                Logger.info(TAG, "start preview first.");
                // One-time session setup, in this order: close the RTSP demuxer, clear isArValid,
                // log on, and query the microphone only if its state is still -1.
                if (previewPending) {
                    cameraService.closeRtspDemuxer();
                    cameraService.isArValid = false;
                    cameraService.cmdSender.logon(device);
                    if (micUnknown) {
                        cameraService.deviceRouter.queryMicStatus(device);
                    }
                }
                // Runs on every resume, not only the first, so the stream restarts after onPause
                // stopped it.
                startLivePreview();
                return true;
            }

            @Override
            public void onResult(Boolean src) {
                // Returns without touching the dialog, views or flags if the activity is already
                // closing.
                if(isClosing()) {
                    return;
                }
                previewPending = false;
                waitingDialog.dismiss();
                canOperate = true;
                if (micUnknown) {
                    micIconVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on : R.drawable.mic_off));
                    micIconHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on_w: R.drawable.mic_off_w));
                    // Portrait-only vertical mic button, shown only for devices that support a
                    // microphone.
                    micIconVer.setVisibility(NetworkUtils.supportsMic(device) && !isLandscape() ? View.VISIBLE : View.GONE);
                }
            }
        }.launch();
        // Runs right away on the main thread with the state as it is now. An unknown microphone
        // state (-1) shows as off until the background task's onResult redraws it.
        refreshRecordAndSdcardUi();
        micIconVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on : R.drawable.mic_off));
        micIconHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on_w : R.drawable.mic_off_w));
        // Heartbeat pausing applies only to devType 7. onPause sets the same flag back to true.
        if(device.devType == 7){
            HeartbeatMgr.isPaused = false;
        }
        if(device.devType == 1){
            // For devType 1, the camera count is fetched again asynchronously before the switch
            // buttons are decided.
            updateCamSwitchVisibility();
        }
        dualCamera = AppConfigHolder.getInstance().featureConfig.forDevice(device).hasSportPanel();
        sportPanel.setVisibility(dualCamera? View.VISIBLE: View.GONE);
        noSportPanel.setVisibility(dualCamera? View.GONE: View.VISIBLE);
        // In portrait with the sport panel, the horizontal switch-camera and mic buttons stand in
        // for the vertical ones.
        if (dualCamera && !isLandscape()) {
            switchCamBtnHor.setVisibility(device.params.getCamCount(device) > 1 ? View.VISIBLE : View.GONE);
            micIconHor.setVisibility(NetworkUtils.supportsMic(device) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventHandler.getInstance().removeHandler(previewController.eventHandler);
        // The stream is stopped when the device does not need an explicit stop, or when it does
        // and no stopPreview has run since the last start. Album and settings navigation call
        // stopPreview first, which clears livePending and skips a second stop.
        if (!SocUtils.needStopPreview(device) || livePending) {
            // stopLive runs synchronously on the main thread here, so the loading layout is shown
            // and hidden around it within the same call.
            mediaLoadingLayout.setVisibility(View.VISIBLE);
            previewController.stopLive();
            mediaLoadingLayout.setVisibility(View.GONE);
        }

        if(device.devType == 7) {
            HeartbeatMgr.isPaused = true;
        }

        // The duration ticker is cancelled and its text reset. updateRecordStatusUi recreates the
        // ticker on the next resume if recording is still on.
        if (null != recDurationTimer) {
            if (!recDurationTimer.isCancelled()) {
                recDurationTimer.cancel();
                recDurationText.setText("--:--");
            }
            recDurationTimer = null;
        }
        // Pauses GPS heartbeat handling and drops the live GPS check points collected while this
        // screen was visible.
        HeartbeatMgr.isGpsPaused = true;
        GpsUtil.liveCheckGpsPointList.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called from initPreviewOverlay and onConfigurationChanged. It swaps the horizontal and
     * vertical control sets, resizes the media area for the current orientation, and pushes the
     * new size to previewController.
     */
    public final void updateOrientationLayout() {
        boolean land = isLandscape();
        DisplayMetrics dm = ScreenUtils.getDisplayMetrics(this);

        findViewById(R.id.acitonbar_layout_hor).setVisibility(land? View.VISIBLE : View.GONE);
        findViewById(R.id.acitonbar_layout_ver).setVisibility(land? View.GONE : View.VISIBLE);
        snapshotRecLayoutHor.setVisibility(land ? View.VISIBLE : View.GONE);
        mirrorLayoutHor.setVisibility(SocUtils.isAllowedForAppMode(device) && land ? View.VISIBLE : View.GONE);
        mirrorVer.setVisibility(SocUtils.isAllowedForAppMode(device) && !land ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_orientation_ver).setVisibility(land ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv_orientation_hor).setVisibility(land ? View.VISIBLE : View.GONE);

        // Switch-camera buttons are touched only when the device reports more than one camera.
        // With one camera, bindViews has already hidden both.
        if (device.params.getCamCount(device) > 1) {
            switchCamBtnHor.setVisibility((land || dualCamera) ? View.VISIBLE : View.GONE);
            switchCamBtnVer.setVisibility((land || dualCamera) ? View.GONE : View.VISIBLE);
        }
        findViewById(R.id.rl_ctrl_ver).setVisibility(land ? View.GONE : View.VISIBLE);
        setStatusBar(0, !StringUtils.isTrue(getString(R.string.status_bar_black)) && !land);

        RelativeLayout.LayoutParams mediaLayoutParams = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
        RelativeLayout.LayoutParams recordStatusParams = (RelativeLayout.LayoutParams) recordStatusLayout.getLayoutParams();
        RelativeLayout.LayoutParams snapshotThumbParams = (RelativeLayout.LayoutParams) snapshotThumb.getLayoutParams();
        // Portrait gives a 16:9 box across the short screen edge. For a 1080x2340 display the
        // width is 1080 and the height is 1080*9/16 = 607, with integer division dropping the .5.
        if (isPortrait()) {
            mediaLayoutParams.width = Math.min(dm.widthPixels, dm.heightPixels);
            mediaLayoutParams.height = mediaLayoutParams.width * 9 / 16;
            recordStatusParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dp_8));
            recordStatusParams.topMargin = recordStatusParams.getMarginStart();
            snapshotThumbParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_80);
            micIconVer.setVisibility(NetworkUtils.supportsMic(device) ? View.VISIBLE : View.GONE);
            micIconHor.setVisibility(dualCamera && NetworkUtils.supportsMic(device) ? View.VISIBLE : View.GONE);
        } else {
            mediaLayoutParams.width = Math.max(dm.widthPixels, dm.heightPixels);
            mediaLayoutParams.height = Math.min(dm.widthPixels, dm.heightPixels);
            recordStatusParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dp_48));
            recordStatusParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_38);
            snapshotThumbParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_20);
            micIconVer.setVisibility(View.GONE);
            controlsVisible = false;
            setControlsVisible(false);
        }
        mediaLayout.setLayoutParams(mediaLayoutParams);
        recordStatusLayout.setLayoutParams(recordStatusParams);
        snapshotThumb.setLayoutParams(snapshotThumbParams);
        // The null check covers a call after onDestroy has released the controller. In
        // initPreviewOverlay the controller is assigned before this method runs.
        if (null != previewController) {
            previewController.resize(mediaLayoutParams.width, mediaLayoutParams.height, isPortrait());
        }
        refreshRecordAndSdcardUi();
        updateBatteryUi();
        // The album guide runs only in portrait and only until the user has dismissed it once.
        showAlbumGuide();
    }

    /**
     * Refreshes the record indicator and duration ticker first, then the SD-card warning.
     */
    public final void refreshRecordAndSdcardUi() {
        updateRecordStatusUi();
        updateSdcardWarning();
    }

    /**
     * When storage cannot work, only the label for the current orientation shows. Its text is the
     * "needs format" message if isTFExpNeedFormat holds, and the generic card error otherwise.
     */
    public final void updateSdcardWarning() {
        if (device.status.isStorageCanWork()) {
            findViewById(R.id.tv_sdcard_hor).setVisibility(View.GONE);
            findViewById(R.id.tv_sdcard_ver).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_sdcard_hor).setVisibility(isLandscape() ? View.VISIBLE : View.GONE);
            findViewById(R.id.tv_sdcard_ver).setVisibility(!isLandscape() ? View.VISIBLE : View.GONE);
            ((TextView) findViewById(R.id.tv_sdcard_hor)).setText(getString(device.status.isTFExpNeedFormat() ? R.string.comm_lable_sdcard_exp : R.string.comm_lable_sdcard_error));
            ((TextView) findViewById(R.id.tv_sdcard_ver)).setText(getString(device.status.isTFExpNeedFormat() ? R.string.comm_lable_sdcard_exp : R.string.comm_lable_sdcard_error));
        }
    }

    @Override
    public void onPlayerError(int what) {
        // Only error codes 1 and 2 are handled. Any other value is ignored.
        switch (what) {
            case 1:
            case 2:
                if (this.playRetryCount < maxRetryCount) {
                    this.playRetryCount++;
                    if (device.devType == 7) {
                        // For devType 7, each retry flips the static AppConfig.previewMode between
                        // 0 and 1, and TCP is used when it is 1. For example, from 0 the first
                        // error sets 1 and TCP, and the second sets 0 and UDP. The value persists
                        // after this screen closes.
                        AppConfig.previewMode = AppConfig.previewMode == 0 ? 1 : 0;
                        player.useTcp = AppConfig.previewMode == 1;
                        Logger.debug(TAG, "onPlayerError.isUnsupport, change to udp:" + (AppConfig.previewMode == 0));
                    }
                    Logger.debug(TAG, "onPlayerError: " + what + ", try count :" + this.playRetryCount);
                    // Case 2 also stops the player's running state, then falls through to case 1.
                    // Both clear isPreviewRunning and post message 2 after 300 ms, and
                    // handleMessage restarts live only if it is still active then.
                    switch (what) {
                        case 2:
                            cameraService.isPreviewRunning = false;
                            player.setRunning(false);
                            // falls through
                        case 1:
                            cameraService.isPreviewRunning = false;
                            handler.sendEmptyMessageDelayed(2, 300);
                            break;
                        default:
                            mediaLoadingLayout.setVisibility(View.GONE);
                            playErrorInfo.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    mediaLoadingLayout.setVisibility(View.GONE);
                    playErrorInfo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onPlayerOutput() {
        // A decoded frame proves the stream works, so the retry budget is restored.
        playRetryCount = 0;
        UpdateHandler.isCameraJumpOpenWifiPanel = false;
        Logger.debug(TAG, "onPlayerOutput...");
        // Grabs the current frame to refresh the cached preview bitmap. The cache is not updated
        // while a snapshot thumbnail is on screen.
        Bitmap playerScreenBitmap = previewController.captureFrame();
        if (null != playerScreenBitmap && snapshotThumb.getVisibility() == View.GONE) {
            cameraService.updatePreviewCachedBitmap(playerScreenBitmap);
        }
        // Overlays are hidden 200 ms later rather than immediately.
        postDelayed(this::hidePlayerOverlay, 200);
    }

    /**
     * Removes the placeholder, spinner and error text. For OSD-capable devices it shows the OSD
     * and starts the message-3 clock loop.
     */
    private void hidePlayerOverlay() {
        surfaceThumb.setVisibility(View.GONE);
        mediaLoadingLayout.setVisibility(View.GONE);
        playErrorInfo.setVisibility(View.GONE);
        if(NetworkUtils.supportsOsd(device)) {
            osdLayout.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(3);
        } else {
            osdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayerEnd(String str) {
        Logger.debug(TAG, "onPlayerEnd.fileName: " + str);
    }

    @Override
    public void onPlayerBuffering(int cache) {
        // Devices that need an explicit preview stop get no spinner on buffering. The event is
        // still logged.
        if(!SocUtils.needStopPreview(device)) {
            mediaLoadingLayout.setVisibility(View.VISIBLE);
        }
        Logger.debug(TAG, "onPlayerBuffering.cache: " + cache);
    }

    /**
     * Sets titles and the shutter sound, chooses which snapshot and sport controls to show,
     * creates the player for previewMode, wraps it in a PreviewController, and then lays out for
     * the current orientation.
     */
    public final void initPreviewOverlay() {
        ((TextView)findViewById(R.id.tv_title_hor)).setText(device.deviceName);
        ((TextView)findViewById(R.id.tv_title_ver)).setText(device.deviceName);
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        // Up to three shutter sounds can overlap. They play through the media usage with music
        // content type.
        soundPool = new SoundPool.Builder().setMaxStreams(3).setAudioAttributes(audioAttributes).build();
        snapshotSoundId = soundPool.load(this, R.raw.snapshot, 1);

        // A single capability check governs all three snapshot button groups.
        boolean isShowSnapshot = SocUtils.isSupportedModel(device);

        snapshotLayoutHor.setVisibility(isShowSnapshot ? View.VISIBLE : View.GONE);
        snapshotLayoutVer.setVisibility(isShowSnapshot ? View.VISIBLE : View.GONE);

        snapshotLayoutSport.setVisibility(isShowSnapshot ? View.VISIBLE : View.GONE);

        dualCamera = AppConfigHolder.getInstance().featureConfig.forDevice(device).hasSportPanel();
        sportPanel.setVisibility(dualCamera? View.VISIBLE: View.GONE);
        noSportPanel.setVisibility(dualCamera? View.GONE: View.VISIBLE);

        if (dualCamera && !isLandscape()) {
            switchCamBtnHor.setVisibility(device.params.getCamCount(device) > 1 ? View.VISIBLE : View.GONE);
            micIconHor.setVisibility(NetworkUtils.supportsMic(device) ? View.VISIBLE : View.GONE);
        }

        // The GL path creates its player with mode 8 and skips the parameter block below, so
        // startMode, useTcp, neverSupported, autoRetry and setOption are left at the player's
        // defaults.
        if (8 == previewMode){
            player = PlayerFactory.createPlayer(glSurfaceView, this, 8);
            glSurfaceView.setZOrderMediaOverlay(true);
        } else {
            // The TextureView path needs no z-order change. The SurfaceView is put on the media
            // overlay layer so it draws above other surfaces in the window.
            boolean useTextureView = 10 == previewMode;
            if(!useTextureView){
                surfaceView.setZOrderMediaOverlay(true);
            }
            player = PlayerFactory.createPlayer(useTextureView ? textureSurfaceView : surfaceView, this, previewMode);

            //通用参数设置
            player.startMode = 0;
            // Transport is TCP when the stream check fails for the device. onPlayerError may later
            // change useTcp for devType 7.
            player.useTcp = !SocUtils.isStreamSupported(device);
            player.neverSupported = SocUtils.isNeverSupported(device);
            player.autoRetry = true;

            //特殊参数设置
            if (SocUtils.isAlwaysEnabled(device)) {
                ((CameraPlayer) player).setOption(8, 4);
            } else if(SocUtils.isDisabledForDevice()) {
                ((CameraPlayer) player).setOption(24, 6);
                player.autoRetry = true;
            } else if(device.devType == 8) {
                ((CameraPlayer) player).setOption(16, 4);
                player.autoRetry = true;
            } else {
                ((CameraPlayer) player).setOption(6, 3);
            }
            // For devType 4 with a StreamMcPlayer, its decoder is handed to DeviceManager for use
            // outside this screen.
            if (player instanceof StreamMcPlayer && device.devType == 4) {
                DeviceManager.getInstance().streamDecoder = ((StreamMcPlayer) player).getStreamDecoder();
            }
        }

        // The controller must exist before updateOrientationLayout so the resize reaches the
        // player.
        previewController = new PreviewController(this, player, this);
        updateOrientationLayout();

        // Taps on the video area toggle the landscape controls. In portrait, toggleControls does
        // nothing.
        surfaceLayout.setOnClickListener(v -> toggleControls(v));
    }

    private void toggleControls(View v) {
        if(isLandscape()) {
            // Flips the stored state and applies it in one step.
            setControlsVisible(controlsVisible = !controlsVisible);
        }
    }

    /**
     * Shows or hides the system bars and the landscape-only controls. The mic, mirror and
     * switch-camera buttons additionally require device support or more than one camera.
     */
    public final void setControlsVisible(boolean isShow) {
        setSystemBarsVisible(isShow);
        actionBarHor.setVisibility(isShow ? View.VISIBLE : View.GONE);
        snapshotRecLayoutHor.setVisibility(isShow ? View.VISIBLE : View.GONE);
        micIconHor.setVisibility(NetworkUtils.supportsMic(device) && isShow ? View.VISIBLE : View.GONE);
        mirrorLayoutHor.setVisibility(SocUtils.isAllowedForAppMode(device) && isShow ? View.VISIBLE : View.GONE);
        if (device.params.getCamCount(device) > 1) {
            switchCamBtnHor.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Binds views and makes their first visibility choices from device state. It also sets
     * previewMode, so it must run before initPreviewOverlay.
     */
    public final void bindViews() {
        mediaLayout = findViewById(R.id.rl_media_layout);
        surfaceLayout = findViewById(R.id.ll_surface_layout);
        mediaLoadingLayout = findViewById(R.id.rl_media_loading_layout);
        playErrorInfo = findViewById(R.id.play_err_info);
        MyLoadingView mWaitProgress = findViewById(R.id.wait_progress);
        mWaitProgress.setTextVisibility(View.GONE);

        surfaceView = findViewById(R.id.surface_view);
        glSurfaceView = findViewById(R.id.gl_surface_view);
        textureSurfaceView = findViewById(R.id.texture_surface_view);

        previewMode = SocUtils.getDecodeMode(device);

        // Only the surface matching the decode mode is made visible. The GL surface gets an OpenGL
        // ES 2 context that is kept across pauses, and is rendered by the shared ffmpegWrapper
        // instance.
        if (8 == previewMode) {
            glSurfaceView.setVisibility(View.VISIBLE);
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setPreserveEGLContextOnPause(true);
            glSurfaceView.setRenderer(ffmpegWrapper.getInstance());
        } else if (10 == previewMode) {
            textureSurfaceView.setVisibility(View.VISIBLE);
        } else {
            surfaceView.setVisibility(View.VISIBLE);
        }

        surfaceThumb = findViewById(R.id.iv_surface_thumb);
        snapshotRecLayoutHor = findViewById(R.id.iv_snapshot_rec_hor);
        previewResWarnText = findViewById(R.id.preview_res_warn_txt);
        // The preview resolution warning depends only on a global check, not on this device.
        previewResWarnText.setVisibility(NetworkUtils.showResWarning() ? View.VISIBLE : View.GONE);
        noSportPanel = findViewById(R.id.no_sport_panel);

        micIconVer = findViewById(R.id.iv_mic_ver);
        micIconHor = findViewById(R.id.iv_mic_hor);
        recordIconVer = findViewById(R.id.iv_record_ver);
        recordIconHor = findViewById(R.id.iv_record_hor);
        recordIconSport = findViewById(R.id.iv_record_sport);
        snapshotThumb = findViewById(R.id.iv_snapshot_thumb);
        switchCamBtnHor = findViewById(R.id.switch_camera_btn_hor);
        switchCamBtnVer = findViewById(R.id.switch_camera_btn_ver);
        // Single-camera devices lose both switch buttons here. The later layout code only touches
        // these buttons when there is more than one camera.
        if (device.params.getCamCount(device) <= 1) {
            switchCamBtnHor.setVisibility(View.GONE);
            switchCamBtnVer.setVisibility(View.GONE);
        }
        mirrorVer = findViewById(R.id.iv_mirror_ver);
        mirrorLayoutHor = findViewById(R.id.iv_mirror_ly_hor);
        mirrorLayoutHor.setVisibility(SocUtils.isAllowedForAppMode(device)
                && isLandscape() ? View.VISIBLE : View.GONE);
        mirrorVer.setVisibility(SocUtils.isAllowedForAppMode(device)
                && !isLandscape() ? View.VISIBLE : View.GONE);
        micIconVer.setVisibility(NetworkUtils.supportsMic(device) && !isLandscape() ? View.VISIBLE : View.GONE);
        micIconHor.setVisibility(NetworkUtils.supportsMic(device) && isLandscape() ? View.VISIBLE : View.GONE);

        snapshotLayoutHor = findViewById(R.id.layout_snapshot_hor);
        snapshotProgressHor = findViewById(R.id.iv_snapshot_progress_hor);
        snapshotLayoutVer = findViewById(R.id.layout_snapshot_ver);
        snapshotProgressVer = findViewById(R.id.iv_snapshot_progress_ver);
        snapshotLayoutSport = findViewById(R.id.iv_snapshot_sport);
        snapshotProgressSport = findViewById(R.id.iv_snapshot_progress_sport);

        osdLayout = findViewById(R.id.preview_osd_ly);
        osdDateText = findViewById(R.id.preview_osd_date_txt);

        recProgressHor = findViewById(R.id.iv_rec_progress_hor);
        recProgressVer = findViewById(R.id.iv_rec_progress_ver);
        recProgressSport = findViewById(R.id.iv_rec_progress_sport);
        recordStatusLayout = findViewById(R.id.record_status_layout);
        recStatusNormalIcon = findViewById(R.id.iv_record_normal_status);
        recSensorIcon = findViewById(R.id.iv_record_sensor_status);
        // Initial sensor-recording indicator. Event 264450 updates it afterwards.
        recSensorIcon.setVisibility(device.recordInfo.isSensorRecOn ? View.VISIBLE : View.GONE);
        recStatusUnrecord = findViewById(R.id.rec_status_unrecord);
        recStatusRecord = findViewById(R.id.rec_status_record);
        recDurationText = findViewById(R.id.tv_rec_duration);

        // Devices whose feature config lacks record support lose both record button groups and the
        // vertical divider.
        if(!AppConfigHolder.getInstance().featureConfig.forDevice(device).supportRecord()) {
            findViewById(R.id.layout_rec_hor).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver_line).setVisibility(View.GONE);
        }

        actionBarHor = findViewById(R.id.acitonbar_layout_hor);

        // The lock-video controls (vertical, horizontal, divider and sport icon) are shown or
        // hidden together from the feature config.
        if(AppConfigHolder.getInstance().featureConfig.forDevice(device).supportLockVideo) {
            findViewById(R.id.layout_video_lock_ver).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_video_lock_hor).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_rec_ver_line2).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_lock_sport).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_video_lock_hor).setVisibility(View.GONE);
            findViewById(R.id.layout_video_lock_ver).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver_line2).setVisibility(View.GONE);
            findViewById(R.id.iv_lock_sport).setVisibility(View.GONE);
        }
    }

    /**
     * Blocked while another action runs or while uiHistoryStatus holds a saved record state (any
     * value other than -1).
     */
    public synchronized void onActionRecord(final View view) {
        if (!canOperate || device.recordInfo.uiHistoryStatus != -1) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        canOperate = false;

        // Devices without a work mode (and not devType 8) record directly. Otherwise recording
        // needs work mode 1, and the mode is switched first when it is 0.
        if (!ModeUtils.usesWorkMode(device)
                && !NvtUtils.usesWorkMode(device) && device.devType != 8)
            startRecordFromUi(view);
        else {
            if (cameraService.curWorkMode == 1) {
                startRecordFromUi(view);
                return;
            }
            switchWorkModeThen(()-> startRecordFromUi(view));
        }
    }

    private void startRecordFromUi(View view) {
        startRecord(view);
    }

    /**
     * Toggles recording on the device. canOperate is expected to be false on entry. Every path
     * gives it back: directly on a storage error, or one second after the result.
     */
    public final void startRecord(final View view) {
        if (!device.status.isStorageCanWork()) {
            showToast(device.status.isTFExpNeedFormat() ? R.string.comm_lable_sdcard_exp : R.string.comm_lable_sdcard_error);
            canOperate = true;
            return;
        }

        // Starts the spinner that belongs to the tapped button. A view id matching none of the
        // three starts no spinner.
        if (view.getId() == R.id.iv_record_hor) {
            Animation animHor = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            animHor.setInterpolator(new LinearInterpolator());
            recProgressHor.setAnimation(animHor);
            recProgressHor.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.iv_record_ver) {
            Animation animVer = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            animVer.setInterpolator(new LinearInterpolator());
            recProgressVer.setAnimation(animVer);
            recProgressVer.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.iv_record_sport) {
            Animation animSport = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            animSport.setInterpolator(new LinearInterpolator());
            recProgressSport.setAnimation(animSport);
            recProgressSport.setVisibility(View.VISIBLE);
        }

        // Some devices need the live stream stopped around the record command. The loading layout
        // covers the surface meanwhile.
        final boolean needRestartPreview = SocUtils.needRestartPreviewOnRecord(device);
        if (needRestartPreview) {
            mediaLoadingLayout.setVisibility(View.VISIBLE);
        }
        new BackgroundTask<Object, CmdResult>() {
            boolean previewStopped = false;

            @Override
            public CmdResult runInBackground(Object src) {
                // Set on the background thread. While it is true, the 264449 event does not
                // refresh the record UI mid-command.
                device.recordInfo.isOperating = true;
                CmdResult result;
                // With sensor recording on (outside one specific app mode), no command is sent. A
                // local result with code 8199 is built instead, and onResult shows the
                // emergency-record failure toast for it.
                if (device.recordInfo.isSensorRecOn && DalterexSDK.appMode != AppMode.wuling) {
                    // sensor recording is on: reported as an emergency record failure
                    result = new CmdResult();
                    result.code = 8199;
                } else {
                    if (needRestartPreview) {
                        previewController.stopLive();
                        previewStopped = true;
                    }
                    // Sends the opposite of the current isStarted, which turns recording off when
                    // on and on when off.
                    result = cameraService.cmdSender.setMediaRecordStatus(device, !device.recordInfo.isStarted);
                    // devApiType 3 gets an extra one-second pause after the command.
                    if (device.devApiType == 3) {
                        ThreadUtils.sleep(1000);
                    }
                }
                // Live restarts only if this task stopped it. The 8199 shortcut never stops it.
                if (previewStopped) {
                    previewController.startLive(device);
                }
                return result;
            }

            @Override
            public void onResult(CmdResult result) {
                // If the screen is gone, only isOperating is cleared. canOperate is left as is,
                // since this instance is closing.
                if (isDestroyed() || isFinishing()) {
                    device.recordInfo.isOperating = false;
                    return;
                }
                int code = result.code;
                if (code == 0) {
                    // The toast reads isStarted as it stands after the command, so it reports the
                    // resulting state.
                    showToast(device.recordInfo.isStarted ? R.string.comm_msg_rec_on_success : R.string.comm_msg_rec_off_success);
                    refreshRecordAndSdcardUi();
                } else if (code == 8199) {
                    showToast(R.string.comm_msg_rec_on_emr_failed);
                    // On 8199, only devTypes 1 and 4 hide the loading layout here.
                    if (device.devType == 1 || device.devType == 4) {
                        mediaLoadingLayout.setVisibility(View.GONE);
                    }
                } else if (device.devType == 7 && AppConfig.isNoSdCard) {
                    showToast(R.string.comm_lable_sdcard_error);
                } else {
                    showToast(R.string.comm_msg_rec_on_failed);
                }
                // The sport spinner is cleared for any view that is not the horizontal or vertical
                // record button.
                if (view.getId() == R.id.iv_record_hor) {
                    recProgressHor.clearAnimation();
                    recProgressHor.setVisibility(View.GONE);
                } else if (view.getId() == R.id.iv_record_ver) {
                    recProgressVer.clearAnimation();
                    recProgressVer.setVisibility(View.GONE);
                } else {
                    recProgressSport.clearAnimation();
                    recProgressSport.setVisibility(View.GONE);
                }
                // Holds the busy flags one more second after the result. The 264449 record-status
                // event stays suppressed during that time, and canOperate is written from this
                // task's thread.
                new NamedTask("clean_isAllowedOptionMenu") {
                    @Override
                    public void vrun() {
                        ThreadUtils.sleep(1000);
                        canOperate = true;
                        device.recordInfo.isOperating = false;
                    }
                }.start();
            }
        }.launch();
    }

    /**
     * Unlike record, uiHistoryStatus does not block snapshots. Only canOperate is checked.
     */
    public synchronized void onActionSnapshot(final View view) {
        if (!canOperate){
            showToast(R.string.comm_wait_simple);
            return;
        }

        if (!device.status.isStorageOk()) {
            showToast(R.string.comm_lable_sdcard_error);
            // devType 1 continues past the storage toast. takeSnapshot then applies its own
            // isStorageCanWork check.
            if (device.devType != 1) {
                return;
            }
        }
        canOperate = false;

        if (!ModeUtils.usesWorkMode(device)
                && !NvtUtils.usesWorkMode(device) && device.devType != 8) {
            takeSnapshotFromUi(view);
        } else {
            // Snapshots need work mode 0. The mode is switched first when it is 1.
            if (cameraService.curWorkMode == 0) {
                takeSnapshotFromUi(view);
                return;
            }
            switchWorkModeThen(()-> takeSnapshotFromUi(view));
        }
    }

    private void takeSnapshotFromUi(View view) {
        takeSnapshot(view);
    }

    public final void playShutterSound() {
        // Left and right volume are 1.0, priority 0, no loop, normal rate. This only works while
        // soundPool is non-null, before onDestroy.
        soundPool.play(snapshotSoundId, 1.0f, 1.0f, 0, 0, 1);
    }

    public void onActionSnapshotThumb(View v) {
        // Passes snapshotThumb itself, so gotoAlbumPage treats the tap as coming from the
        // thumbnail (fromSnapshot false) and opens the file from its tag.
        onActionGotoAlbum(snapshotThumb);
        snapshotThumb.setVisibility(View.GONE);
    }

    public void onActionCheckDevVersion(View v) {
        deviceUpgradeHelper.checkDeviceUpdate(device);
    }

    /**
     * Chooses a storage if several are usable, then hands off to gotoAlbumPage. Every early return
     * leaves canOperate unchanged.
     */
    public void onActionGotoAlbum(View view) {
        if (!canOperate || device.recordInfo.uiHistoryStatus != -1) {
            showToast(R.string.comm_wait_simple);
            return;
        }

        final boolean hasMultiSdcard = device.params.hasMultiStorage();
        // A missing card blocks only single-storage devices. Multi-storage devices go on to the
        // selection below.
        if (device.status.isTFUnPlugin() && !hasMultiSdcard) {
            showToast(R.string.storage_con_dev_sdcard_format_unplugin);
            return;
        }
        // A non-working card always shows the toast, but blocks the album only for the listed
        // device types, API type and app modes. Others continue.
        if(!device.status.isStorageCanWork()) {
            showToast(R.string.comm_lable_sdcard_exp);
            if (device.devType == 8
                    || DalterexSDK.appMode == AppMode.papago
                    || DalterexSDK.appMode == AppMode.gocam
                    || device.devApiType == 1
                    || device.devType == 7) {
                return;
            }
        }

        // Opening the album dismisses the guide banner and records that it has been seen.
        if(findViewById(R.id.ll_album_guide).getVisibility() == View.VISIBLE){
            onActionGuideAlbum(null);
        }
        if (device.devType == 8 && device.recordInfo.isStarted) {
            showToastText(getString(R.string.comm_msg_rec_stop_first));
            return;
        }

        // True for any view other than the snapshot thumbnail, including the album buttons.
        final boolean fromSnapshot = view != snapshotThumb;
        if (fromSnapshot && hasMultiSdcard) {
            int validCount = 0;
            int defaultSelectIndex = 0;
            // Counts storages whose status is not 2 and remembers the last such index. For
            // statuses [0,2,1], the count is 2, so the dialog opens. For [2,0,2], the count is 1
            // and index 1 is used directly.
            for (int i = 0; i < device.params.storageList.size(); i++) {
                if (device.params.storageList.get(i).getStatus(device) != 2) {
                    defaultSelectIndex = i;
                    validCount++;
                }
            }
            // The dialog lists every label in sdcardLabels, including storages the loop skipped.
            // The chosen index goes to onStorageSelected.
            if (1 < validCount) {
                String[] sdcardList = new String[device.params.sdcardLabels.length];
                for (int i = 0; i < device.params.sdcardLabels.length; i++) {
                    sdcardList[i] = LabelTranslator.translate(device.params.sdcardLabels[i]);
                }
                new BottomSelectDialog(this, (dialog, items, index) -> onStorageSelected(dialog, items, index), -1, sdcardList).display();
                return;
            }

            gotoAlbumPage(fromSnapshot, hasMultiSdcard, defaultSelectIndex);
        } else {
            gotoAlbumPage(fromSnapshot, hasMultiSdcard, -1);
        }
    }

    /**
     * Always treated as a multi-storage album entry from a button, with the index the user picked.
     */
    private void onStorageSelected(BottomSelectDialog dialog, List items, int index) {
        dialog.dismiss();
        gotoAlbumPage(true, true, index);
    }

    /**
     * Saves the recording state in uiHistoryStatus (1 recording, 0 not). That blocks record, mic,
     * settings and album actions in this class until it returns to -1. This class resets it only
     * on the -13 path.
     */
    public final void gotoAlbumPage(final boolean fromSnapshot, final boolean hasMultiStorage, int defaultSelectIndex) {
        canOperate = false;
        device.recordInfo.uiHistoryStatus = device.recordInfo.isStarted ? 1 : 0;

        this.waitingDialog = WaitingDialog.show(this, getString(R.string.comm_wait_simple), true);
        this.waitingDialog.startTimeout(this, 10);
        device.recordInfo.isOperating = true;
        new BackgroundTask<Object, Integer>() {
            boolean stoppedRecord = false;
            boolean stoppedPreview = false;

            @Override
            public Integer runInBackground(Object src) {
                // Devices that need it have preview stopped before the album opens. stopPreview
                // also clears livePending.
                if(SocUtils.needStopPreview(device)) {
                    Logger.info(TAG, "into album stop preview first.");
                    stopPreview();
                    stoppedPreview = true;
                }

                int ret = 0;
                // Recording is stopped before browsing. stoppedRecord is set only when the device
                // returns 0, so the success toast and the rollback depend on it.
                if (device.recordInfo.isStarted) {
                    ret = cameraService.cmdSender.setMediaRecordStatus(device, false).code;
                    if (ret == 0) {
                        stoppedRecord = true;
                    }
                }
                // Overwrites ret with the storage-selection result. On -13 (reported as an
                // unplugged card), recording and preview are restarted here, but only if this task
                // stopped them.
                if (fromSnapshot && hasMultiStorage) {
                    ret = cameraService.cmdSender.setSelectSdCard(cameraService.curConnectedDevice, defaultSelectIndex).code;
                    if (ret == -13) {
                        if(stoppedRecord) {
                            cameraService.cmdSender.setMediaRecordStatus(device, true);
                            device.recordInfo.uiHistoryStatus = -1;
                        }
                        if(stoppedPreview) {
                            startLivePreview();
                        }
                    }
                }
                return ret;
            }

            @Override
            public void onResult(Integer src) {
                if (isDestroyed() || isFinishing()) {
                    device.recordInfo.isOperating = false;
                    return;
                }

                // -13 shows the unplugged-card message and clears the saved record state. No page
                // is opened.
                if (src == -13) {
                    showToastText( getString(R.string.storage_con_dev_sdcard_format_unplugin));
                    device.recordInfo.uiHistoryStatus = -1;
                } else {
                    // Button entries open the album on tab 0. A thumbnail tap with a tagged file
                    // opens the download page for that one file. A thumbnail tap without a tag
                    // opens album tab 1.
                    if (fromSnapshot) {
                        Intent intent = new Intent(CameraPreviewActivity.this, CameraAlbumActivity.class);
                        intent.putExtra("index_tab", 0);
                        startActivity(intent);
                    } else {
                        AlbumService albumModule = DalterexSDK.getModule(AlbumService.class);
                        if (snapshotThumb.getTag() != null) {
                            // The tag is expected to be the RemoteFile that playSnapshotThumbAnim
                            // stored. Its datetime is replaced by the "just now" label before the
                            // file is queued as the only download.
                            RemoteFile file = (RemoteFile) snapshotThumb.getTag();
                            file.datetime = getString(R.string.just_now);
                            //clear last selected files
                            albumModule.remoteResService.tmpDownFileList.clear();
                            albumModule.remoteResService.tmpDownFileList.add(file);
                            Intent intent = new Intent(CameraPreviewActivity.this, FileDownloadActivity.class);
                            Bundle bundle = new Bundle();
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(CameraPreviewActivity.this, CameraAlbumActivity.class);
                            intent.putExtra("index_tab", 1);
                            startActivity(intent);
                        }
                    }
                    if(stoppedRecord) {
                        showToast(R.string.comm_msg_rec_off_success);
                    }
                }
                // Runs on both the success and the -13 path. The destroyed path above skips it.
                waitingDialog.dismiss();
                canOperate = true;
                device.recordInfo.isOperating = false;
            }
        }.launch();
    }

    /**
     * Toggles the device microphone. Icons flip before the command and revert if it fails.
     */
    public synchronized void onActionMicSwitch(View v) {
        if (!canOperate || device.recordInfo.uiHistoryStatus != -1) {
            showToast(R.string.comm_wait_simple);
            return;
        }

        // devType 7 accepts the change only while AppConfig.curMode is 0.
        if (device.devType == 7 && AppConfig.curMode != 0) {
            showToast(R.string.mic_need_switch_to_rec);
            return;
        }

        if (device.devType == 8 && device.recordInfo.isStarted) {
            showToastText( getString(R.string.comm_msg_rec_stop_first));
            return;
        }

        canOperate = false;
        // On devTypes 1 and 4 the stream is stopped around the command. The last frame is frozen
        // on the placeholder with the spinner over it.
        final boolean needHideProgress = device.devType == 1
                || device.devType == 4;
        // Uses the live frame if one can be captured, falling back to the cached preview bitmap.
        // The cache is refreshed only when no snapshot thumbnail is showing.
        Bitmap playerScreenBitmap = previewController.captureFrame();
        if (null == playerScreenBitmap) {
            playerScreenBitmap = cameraService.cachePriviewBitmap;
        } else {
            if (snapshotThumb.getVisibility() == View.GONE) {
                cameraService.updatePreviewCachedBitmap(playerScreenBitmap);
            }
        }
        if (needHideProgress) {
            if (null != playerScreenBitmap && !playerScreenBitmap.isRecycled()) {
                surfaceThumb.setVisibility(View.VISIBLE);
                surfaceThumb.setImageBitmap(playerScreenBitmap);
            }
            mediaLoadingLayout.setVisibility(View.VISIBLE);
        }

        // The recording state is captured before anything changes. The icons are then set to the
        // opposite of the current mic state, for example mic_off when voiceMicrophone is 1.
        final boolean isStarted = device.recordInfo.isStarted;
        micIconVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_off : R.drawable.mic_on));
        micIconHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_off_w : R.drawable.mic_on_w));
        new BackgroundTask<Object, CmdResult>("switchMic") {

            @Override
            public CmdResult runInBackground(Object src) {
                // Both flags are set from the background thread. micOperating suppresses the
                // 589830 event's toast and icon update until onResult.
                micOperating = true;
                device.recordInfo.isOperating = true;
                if (isStarted) {
                    // Some devices need recording stopped before the mic can change. This happens
                    // only if recording was on.
                    if(NetworkUtils.needStopRecForMic(device)) {
                        cameraService.cmdSender.setMediaRecordStatus(device, false);
                    }
                }
                if (needHideProgress) {
                    previewController.stopLive();
                }

                // Two specific app modes wait 200 ms before the mic command.
                if (DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gocam) {
                    Logger.info(TAG, "papago before set mic, sleep 100ms.");
                    ThreadUtils.sleep(200);
                }
                // Asks for the opposite of the current state: off when voiceMicrophone is 1, on
                // for 0 or any other value.
                CmdResult result = cameraService.cmdSender.setVoiceMicrophone(device, device.params.voiceMicrophone == 1 ? false : true);
                // If recording changed during the sequence, it is set back to the state captured
                // at the start, for example restarted after the forced stop above.
                if (isStarted != device.recordInfo.isStarted) {
                    cameraService.cmdSender.setMediaRecordStatus(device, isStarted);
                }
                if (needHideProgress) {
                    previewController.startLive(device);
                }
                // A fixed one-second settle time before the result goes back to the UI.
                ThreadUtils.sleep(1000);
                return result;
            }

            @Override
            public void onResult(CmdResult result) {
                // If the screen is gone, canOperate, micOperating and isOperating stay as they
                // were.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                canOperate = true;
                micOperating = false;
                device.recordInfo.isOperating = false;
                // On success the toast reads the updated voiceMicrophone. On failure the icons are
                // redrawn from the unchanged value, which undoes the flip made before launch.
                if (result.isSuccess()) {
                    showToast(device.params.voiceMicrophone == 1 ? R.string.comm_msg_mic_on_success : R.string.comm_msg_mic_off_success);
                } else {
                    micIconVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on : R.drawable.mic_off));
                    micIconHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on_w : R.drawable.mic_off_w));
                    showToast(R.string.comm_msg_set_failed);
                }
            }
        }.launch();
    }

    public void onActionSwitchCamera(View v) {
        if (!canOperate) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        canOperate = false;
        // The stream is stopped and restarted around the switch unless the device is devType 1 or
        // its sp matches one of two vendor strings. Those devices get a 500 ms wait instead.
        final boolean needHideProgress = device.devType != 1
                && !"BOTAI".equalsIgnoreCase(device.sp)
                && !"Yeestek".equalsIgnoreCase(device.sp);
        if (needHideProgress) {
            mediaLoadingLayout.setVisibility(View.VISIBLE);
        }
        new BackgroundTask<Object, Integer>("switchCamera") {

            @Override
            public Integer runInBackground(Object src) {
                if (needHideProgress) {
                    previewController.stopLive();
                }
                // devType 3 waits an extra three seconds after switching before live restarts.
                int ret = cameraService.switchCamera(device);
                if (device.devType == 3) {
                    ThreadUtils.sleep(3000);
                }
                if (needHideProgress) {
                    previewController.startLive(device);
                } else {
                    ThreadUtils.sleep(500);
                }
                return ret;
            }

            @Override
            public void onResult(Integer retCode) {
                if (isDestroyed() || isFinishing()) return;
                // 0 tells the player about the switch and recomputes mirror visibility for the new
                // camera. 8200 shows the camera-unplugged toast. The loading layout stays until
                // hidePlayerOverlay runs after the next frame.
                if (retCode == 0) {
                    player.onCameraSwitched();
                    mirrorLayoutHor.setVisibility(SocUtils.isAllowedForAppMode(device) && isLandscape() ? View.VISIBLE : View.GONE);
                    mirrorVer.setVisibility(SocUtils.isAllowedForAppMode(device) && isPortrait() ? View.VISIBLE : View.GONE);
                } else if (8200 == retCode) {
                    showToast(R.string.camera_msg_cam_unplugin);
                }
                canOperate = true;
            }
        }.launch();
    }

    public void onActionMirror(View view) {
        if (!canOperate) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        canOperate = false;
        // With camera index 1 and at most two cameras, mirroring is done on the device. Otherwise
        // the player mirrors locally and the busy flag is released at once.
        if(null != device
                && device.params.camNumIndex == 1
                && device.params.getCamCount(device) <= 2) {
            toggleRearMirror();
        } else {
            player.toggleMirror();
            canOperate = true;
            Logger.info(TAG, "rearMirrorStatus1 = " + player.mirrorStatus);
        }
    }

    public final void toggleRearMirror() {
        // The stream is stopped around the command only when the device reports a rear mirror
        // state and its sp matches one vendor string.
        boolean needHideProgress = device.params.rearMirror != -1
                && "HUAXIN".equalsIgnoreCase(device.sp);
        if (needHideProgress) {
            mediaLoadingLayout.setVisibility(View.VISIBLE);
        }

        new BackgroundTask<Object, CmdResult>() {
            @Override
            public CmdResult runInBackground(Object src) {
                // A rearMirror of -1 means no command is sent. The local -1 result makes onResult
                // fall back to mirroring in the player.
                if (device.params.rearMirror != -1) {
                    if (needHideProgress) {
                        stopPreview();
                    }
                    // Sends 1 when the current value is 0, and 0 for any other value.
                    CmdResult ret = cameraService.cmdSender.setRearMirror(device, device.params.rearMirror == 0 ? 1 : 0);
                    if (needHideProgress) {
                        startLivePreview();
                    }
                    return ret;
                }
                return new CmdResult(-1);
            }

            @Override
            public void onResult(CmdResult result) {
                if (isDestroyed() || isFinishing())
                    return;
                // Any non-zero code, including the local -1, mirrors the picture in the player
                // instead.
                if(result.code != 0) {
                    player.toggleMirror();
                    Logger.info(TAG, "rearMirrorStatus2 = " + player.mirrorStatus);
                }
                canOperate = true;
            }
        }.launch();
    }

    public void onActionGuideAlbum(View v) {
        // Stores false under the guide key, so showAlbumGuide will not show the banner again.
        PrefStore.putBoolean("need_guide_into_camera_album_tagboolean", false);
        findViewById(R.id.ll_album_guide).setVisibility(View.GONE);
    }

    public final void refreshRecordStatus() {
        Logger.info(TAG, "--updateRecStatus--");
        updateRecordStatusUi();
    }

    /**
     * Resets to the not-recording look first, then switches to the recording look if isStarted
     * holds. The record icons are redrawn at the end either way.
     */
    public final void updateRecordStatusUi() {
        recStatusUnrecord.setVisibility(View.VISIBLE);
        recStatusRecord.setVisibility(View.GONE);
        recDurationText.setVisibility(View.GONE);

        boolean isStarted = device.recordInfo.isStarted;
        if (isStarted) {
            recStatusRecord.setVisibility(View.VISIBLE);
            recStatusUnrecord.setVisibility(View.GONE);
            // The duration text and ticker appear only for devices that support it. An existing
            // timer is reused, not rescheduled.
            if (SocUtils.supportRecDuration(device)) {
                recDurationText.setVisibility(View.VISIBLE);
                if(null == recDurationTimer) {
                    recDurationTimer = new NamedTimer("rec_duration");
                    recDurationTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Each one-second tick either asks the device for the duration (when
                            // times is a multiple of 10000 ms, including 0) or adds 1000 locally.
                            // For example, 3000 becomes 4000, and after 9000→10000 the next tick
                            // queries the device. Both paths post message 1 to redraw the text.
                            if (device.recordInfo.times % 10000 == 0) {
                                cameraService.cmdSender.getMediaRecordDuration(device);
                                handler.sendEmptyMessage(1);
                            } else {
                                device.recordInfo.times += 1000;
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }, 0, 1000);
                }
            }
            // AnimationDrawable.start does nothing while the animation is running, so stopping
            // first restarts it from the first frame. The cast assumes the icon's drawable is an
            // AnimationDrawable.
            AnimationDrawable recStatusAnimDrawable = (AnimationDrawable) recStatusNormalIcon.getDrawable();
            recStatusAnimDrawable.stop();
            recStatusAnimDrawable.start();
        } else {
            if (null != recDurationTimer) {
                if(!recDurationTimer.isCancelled()) {
                    recDurationTimer.cancel();
                    recDurationText.setText("--:--");
                }
                recDurationTimer = null;
            }
        }

        recordIconVer.setImageDrawable(getDrawable(isStarted ? R.drawable.camer_ic_video_02 : R.drawable.camer_ic_novideo_02));
        recordIconHor.setImageDrawable(getDrawable(isStarted ? R.drawable.camer_ic_video_03 : R.drawable.camer_ic_novideo_03));
        // The horizontal record icon is fully opaque while recording and about half transparent
        // (127 of 255) otherwise.
        recordIconHor.setImageAlpha(isStarted? 0xff : 127);
        recordIconSport.setImageDrawable(getDrawable(isStarted ? R.drawable.camer_icon_video_01 : R.drawable.camer_ic_novideo_01));
    }

    public void onActionGotoSetting(View view) {
        if (!canOperate || device.recordInfo.uiHistoryStatus != -1) {
            showToast(R.string.comm_wait_simple);
            return;
        }

        if (device.devType == 8 && device.recordInfo.isStarted) {
            showToastText( getString(R.string.comm_msg_rec_stop_first));
            return;
        }
        canOperate = false;
        // Saves recording state for the settings page. It blocks later actions here until
        // something resets uiHistoryStatus to -1.
        device.recordInfo.uiHistoryStatus = device.recordInfo.isStarted ? 1 : 0;
        if(SocUtils.needStopPreview(device)) {
            this.waitingDialog = WaitingDialog.show(this, getString(R.string.comm_wait_simple), true);
            this.waitingDialog.startTimeout(this, 10);
            new BackgroundTask<Object, Boolean>("stop_preview_icatch") {
                @Override
                public Boolean runInBackground(Object src) {
                    Logger.info(TAG, "into setting stop preview first.");
                    // Preview is stopped before settings open. Devices with a ModeUtils work mode
                    // are also moved to work mode 1.
                    stopPreview();

                    // ModeUtils work-mode devices are moved to work mode 1 before settings open.
                    if (ModeUtils.usesWorkMode(device) && cameraService.curWorkMode != 1) {
                        cameraService.swithchWorkMode(device, 1);
                    }
                    return true;
                }

                @Override
                public void onResult(Boolean src) {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    // The dialog is dismissed and canOperate restored when the result arrives. The
                    // settings activity then starts over this one.
                    waitingDialog.dismiss();
                    if (src) {
                        startActivity(new Intent(CameraPreviewActivity.this, CameraSettingActivity.class));
                    } else {
                        showToast(R.string.comm_msg_set_failed);
                    }
                    canOperate = true;
                }
            }.launch();
        } else {
            // Devices that keep preview running open settings at once, without a background step.
            startActivity(new Intent(this, CameraSettingActivity.class));
            canOperate = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientationLayout();
    }

    /**
     * Captures the current frame for the thumbnail before anything else, then checks storage,
     * starts the spinner, plays the shutter sound and sends the photo command. canOperate is
     * expected to be false on entry.
     */
    public final void takeSnapshot(final View v) {
        Bitmap playerScreenBitmap = previewController.captureFrame();
        if (null == playerScreenBitmap) {
            playerScreenBitmap = cameraService.cachePriviewBitmap;
        } else {
            if (snapshotThumb.getVisibility() == View.GONE) {
                cameraService.updatePreviewCachedBitmap(playerScreenBitmap);
            }
        }

        if (!device.status.isStorageCanWork()) {
            if (!device.status.isStorageCanWork()) {
                showToast(device.status.isTFExpNeedFormat() ? R.string.comm_lable_sdcard_exp : R.string.comm_lable_sdcard_error);
            }
            canOperate = true;
            return;
        }

        if (v.getId() == R.id.iv_snapshot_hor) {
            Animation animHor = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            animHor.setInterpolator(new LinearInterpolator());
            snapshotProgressHor.setAnimation(animHor);
            snapshotProgressHor.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.iv_snapshot_ver) {
            Animation animVer = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            animVer.setInterpolator(new LinearInterpolator());
            snapshotProgressVer.setAnimation(animVer);
            snapshotProgressVer.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.iv_snapshot_sport) {
            Animation animSport = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            animSport.setInterpolator(new LinearInterpolator());
            snapshotProgressSport.setAnimation(animSport);
            snapshotProgressSport.setVisibility(View.VISIBLE);
        }

        // On devApiType 1 without a work mode, a hint toast is shown when not recording. The
        // snapshot is still sent.
        if (!device.recordInfo.isStarted && device.devApiType == 1) {
            if(!NvtUtils.usesWorkMode(device)) {
                showToast(R.string.comm_msg_rec_when_snapshot);
            }
        }

        // The shutter plays as soon as the command is issued, not when the device confirms it.
        playShutterSound();
        final Bitmap snapshotBitmap = playerScreenBitmap;
        new BackgroundTask<Object, CmdResult>() {
            @Override
            public CmdResult runInBackground(Object src) {
                CmdResult result = cameraService.takePhoto(device);
                // A 1.5 s wait after the photo command before the UI is updated.
                ThreadUtils.sleep(1500);
                return result;
            }

            @Override
            public void onResult(CmdResult result) {
                if (isDestroyed() || isFinishing()) return;
                // On success, the captured frame goes into the thumbnail, which is laid out but
                // invisible. The tag records whether a usable bitmap was set, and
                // playSnapshotThumbAnim checks that tag first.
                if (result.code == 0) {
                    showToast(R.string.comm_msg_snapshot_success);
                    if (null != snapshotBitmap && !snapshotBitmap.isRecycled()) {
                        snapshotThumb.setVisibility(View.INVISIBLE);
                        snapshotThumb.setImageBitmap(snapshotBitmap);
                        snapshotThumb.setTag(true);
                    } else {
                        snapshotThumb.setTag(false);
                    }
                    // A RemoteFile in the result is passed on and stored as the thumbnail's tag,
                    // so a tap on the thumbnail can open that file for download.
                    if(result.data != null && result.data instanceof RemoteFile) {
                        RemoteFile remoteFile = (RemoteFile) result.data;
                        if (remoteFile != null) {
                            playSnapshotThumbAnim(remoteFile);
                        }
                    } else {
                        playSnapshotThumbAnim(null);
                    }
                    // Work-mode and devApiType 5 devices refresh the record and SD-card UI after a
                    // photo.
                    if (ModeUtils.usesWorkMode(device) || device.devApiType == 5) {
                        refreshRecordAndSdcardUi();
                    }
                } else {
                    snapshotThumb.setVisibility(View.GONE);
                }
                // Spinner cleanup mirrors the start. Any view other than the horizontal or
                // vertical button clears the sport spinner.
                if (v.getId() == R.id.iv_snapshot_hor) {
                    snapshotProgressHor.clearAnimation();
                    snapshotProgressHor.setVisibility(View.GONE);
                } else if (v.getId() == R.id.iv_snapshot_ver) {
                    snapshotProgressVer.clearAnimation();
                    snapshotProgressVer.setVisibility(View.GONE);
                } else {
                    snapshotProgressSport.clearAnimation();
                    snapshotProgressSport.setVisibility(View.GONE);
                }

                canOperate = true;
            }
        }.launch();
    }

    /**
     * Zooms the thumbnail from the size of the video area down to its own corner position, shows
     * it for about three seconds, then hides it and clears its tag.
     */
    public final void playSnapshotThumbAnim(RemoteFile remoteFile){
        // Runs only when takeSnapshot tagged the thumbnail true. A false or missing tag means no
        // usable bitmap.
        if(snapshotThumb.getTag() == null || (Boolean)snapshotThumb.getTag() == false) {
            return;
        }
        AnimationSet mScaleAnimation = new AnimationSet(false);
        mScaleAnimation.setDuration(isPortrait() ? 350 : 200);
        int imageWidth = snapshotThumb.getWidth();
        int imageHeight = snapshotThumb.getHeight();
        // Before the first layout the thumbnail measures 0. It then falls back to 88x49 dp, for
        // example 264x147 px at density 3.
        if(imageWidth == 0 || imageHeight == 0) {
            imageWidth = DensityUtils.dp2px(this, 88);
            imageHeight = DensityUtils.dp2px(this, 49);
        }
        if(isPortrait()) {
            View actionBarView = findViewById(R.id.acitonbar_layout_ver);
            View rootView = findViewById(R.id.root_view);
            // In portrait the thumbnail also starts shifted upward and slides back to 0. The start
            // offset is measured in its own height. For a 2340 px root, a 607 px surface and a 150
            // px action bar: (2340-607-150)/607 ≈ 2.61.
            float translate = (1.0f * rootView.getHeight() - surfaceLayout.getHeight() - actionBarView.getHeight())/ surfaceLayout.getHeight();
            mScaleAnimation.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -translate,
                    Animation.RELATIVE_TO_SELF, 0f));
        }
        // Start scale factors are the video area divided by the thumbnail size. For 1080x607
        // against 264x147 they are about 4.09 and 4.13, so the thumbnail starts roughly covering
        // the preview.
        float toX = surfaceLayout.getWidth() * 1.0f / imageWidth;
        float toY = surfaceLayout.getHeight() * 1.0f / imageHeight;
        // Scales from the start factors down to 1.0, pivoting on the thumbnail's bottom-left
        // corner (x 0, y 1.0 of its own size).
        ScaleAnimation scaleAnimation = new ScaleAnimation(toX, 1.0f, toY, 1.0f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setDuration(isPortrait() ? 350 : 200);
        mScaleAnimation.addAnimation(scaleAnimation);
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The Boolean tag is replaced by the RemoteFile (or null), which gotoAlbumPage reads when
        // the thumbnail is tapped.
        snapshotThumb.setTag(remoteFile);
        snapshotThumb.setAnimation(mScaleAnimation);
        snapshotThumb.setVisibility(View.VISIBLE);

        // After three seconds the thumbnail is hidden and its tag cleared, so a later tap on the
        // album button no longer opens this file.
        new BackgroundTask<Object, Object>() {
            @Override
            public Object runInBackground(Object src) {
                ThreadUtils.sleep(3000);
                return null;
            }

            @Override
            public void onResult(Object src) {
                if (isDestroyed() || isFinishing())return;
                snapshotThumb.setVisibility(View.GONE);
                snapshotThumb.setTag(null);
            }
        }.launch();
    }


    /**
     * Flips the device between work modes 0 and 1, then runs r on the main thread if the switch
     * succeeds. The dialog text is chosen from the mode before the switch. canOperate is restored
     * on every path except a destroyed activity.
     */
    public final void switchWorkModeThen(Runnable r) {
        WaitingDialog dialog = WaitingDialog.show(this,
                getString(cameraService.curWorkMode == 0 ? R.string.comm_msg_mode_rec_success : R.string.comm_msg_mode_photo_success), true);
        dialog.applyTheme();
        dialog.startTimeout(this, 10);
        // The storage check runs after the dialog is shown, so the dialog is dismissed on this
        // early return.
        if (!device.status.isStorageCanWork()) {
            showToast(device.status.isTFExpNeedFormat() ? R.string.comm_lable_sdcard_exp : R.string.comm_lable_sdcard_error);
            dialog.dismiss();
            canOperate = true;
            return;
        }

        // Every device type except 7 has live stopped and restarted around the mode change.
        final boolean needHideProgress = device.devType != 7;

        new BackgroundTask<Object, Boolean>() {
            @Override
            public Boolean runInBackground(Object src) {
                if (needHideProgress) {
                    previewController.stopLive();
                }
                boolean ret = cameraService.swithchWorkMode(device, cameraService.curWorkMode == 0 ? 1 : 0);
                if (needHideProgress) {
                    previewController.startLive(device);
                }
                return ret;
            }

            @Override
            public void onResult(Boolean result) {
                if (isDestroyed() || isFinishing()) return;
                dialog.dismiss();
                canOperate = true;
                if(result) {
                    // curWorkMode is read after swithchWorkMode, so the toast names the mode the
                    // device is now in.
                    if (cameraService.curWorkMode == 0) {
                        showToast(R.string.comm_msg_mode_photo_success);
                    } else {
                        showToast(R.string.comm_msg_mode_rec_success);
                    }
                    r.run();
                } else {
                    showToast(R.string.comm_msg_mode_switch_failed);
                }
            }
        }.launch();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait and leaves the screen open.
        if (isLandscape()) {
            switchToPortrait();
            return;
        }
        final WaitingDialog dialog = WaitingDialog.show(this, getString(R.string.comm_wait_simple), true);
        dialog.startTimeout(this, 10);
        // Before leaving, preview is stopped and the session is logged out in the background. The
        // real back navigation runs only after that finishes, unless the activity is already
        // finishing.
        new BackgroundTask<Object, Boolean>("stop_preview_icath") {
            @Override
            public Boolean runInBackground(Object src) {
                Logger.info(TAG, "leave page stop preview first.");
                stopPreview();
                cameraService.cmdSender.logout(device);
                return true;
            }

            @Override
            public void onResult(Boolean src) {
                if (isDestroyed() || isFinishing()) return;
                dialog.dismiss();
                CameraPreviewActivity.super.onBackPressed();
                canOperate = true;
            }
        }.launch();
    }

    public void onActionOrientationSwitch(View v) {
        // Flips to the other orientation. onConfigurationChanged then relays out the screen.
        if (isLandscape()) {
            switchToPortrait();
        } else {
            switchToLandscape();
        }
    }

    /**
     * Checks run in this order: feature support, storage, recording state, then the busy flag. The
     * first two show a toast, and a not-recording device returns silently.
     */
    public void onActionLockVideo(View v) {
        if(!AppConfigHolder.getInstance().featureConfig.forDevice(device).supportLockVideo) {
            showToast(R.string.comm_dev_unsupport);
            return;
        }
        if (!device.status.isStorageCanWork()) {
            showToast(device.status.isTFExpNeedFormat() ? R.string.comm_lable_sdcard_exp : R.string.comm_lable_sdcard_error);
            return;
        }

        if(!device.recordInfo.isStarted) {
            return;
        }

        if (!canOperate) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        canOperate = false;
        new BackgroundTask() {
            @Override
            public Object runInBackground(Object src) {
                return cameraService.cmdSender.setLockVideo(device);
            }

            @Override
            public void onResult(Object result) {
                // canOperate is restored before the destroyed check, unlike most other results
                // here.
                canOperate = true;
                if (isDestroyed() || isFinishing())
                    return;
                if (((CmdResult)result).code == 0) {
                    showToast(R.string.comm_msg_video_lock_success);
                } else {
                    showToast(R.string.comm_msg_video_lock_failed);
                }
            }
        }.launch();
    }

    /**
     * Requests every config value from the device, then uses the refreshed camera count to show or
     * hide the switch buttons. The vertical button shows only in portrait, the horizontal one in
     * landscape or with the sport panel.
     */
    public final void updateCamSwitchVisibility() {
        new BackgroundTask<Object, CmdResult>() {
            @Override
            public CmdResult runInBackground(Object src) {
                return ApiExecutor.execute(device, AbsApi.Config_All_Items_Value);
            }

            @Override
            public void onResult(CmdResult result) {
                if (isDestroyed() || isFinishing()) return;
                if (device.params.getCamCount(device) <= 1) {
                    switchCamBtnHor.setVisibility(View.GONE);
                    switchCamBtnVer.setVisibility(View.GONE);
                } else {
                    switchCamBtnHor.setVisibility(isLandscape() || dualCamera ? View.VISIBLE : View.GONE);
                    switchCamBtnVer.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
                }
            }
        }.launch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        // Events arriving while the screen is closing are dropped.
        if (isDestroyed() || isFinishing()) return;
        Logger.info(TAG, "rev msg:" + msg.msgId);
        switch (msg.msgId) {
            case 263426:
                // Event 263426 marks the player as errored and closes this screen.
                player.notifyState(Player.PlayerState.PLAYER_ERR);
                finish();
                break;
            case 264449:
                // The record UI is refreshed only in the foreground and only when no record
                // command from this screen is in flight. startRecord keeps isOperating set for one
                // second past its result.
                if (isForeground() && !device.recordInfo.isOperating) {
                    refreshRecordStatus();
                }
                break;
            case 264450:
                // The event's param is cast to Boolean and sets the sensor-recording icon.
                recSensorIcon.setVisibility((Boolean) msg.param ? View.VISIBLE : View.GONE);
                break;
            case 264452:
            case 264453:
            case 264454:
                // Three event ids share the battery redraw.
                updateBatteryUi();
                break;
            case 589830:
                // Mic changes made elsewhere show a toast and redraw the icons. During
                // onActionMicSwitch, micOperating suppresses this so its own result handling
                // applies.
                if (isForeground() && !micOperating) {
                    showToast(device.params.voiceMicrophone == 1 ? R.string.comm_msg_mic_on_success : R.string.comm_msg_mic_off_success);
                    micIconVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on : R.drawable.mic_off));
                    micIconHor.setImageDrawable(getDrawable(device.params.voiceMicrophone != 1 ? R.drawable.mic_off_w : R.drawable.mic_on_w));
                }
                break;
            case 589832:
                updateSdcardWarning();
                break;
            case 589833:
                // A pending camera switch is handled only in the foreground. The flag is cleared
                // even if reconnectAfterCamSwitch returns early because another action holds
                // canOperate.
                if(isForeground() && device.params.camNeedSwitchByPlugin) {
                    reconnectAfterCamSwitch();
                    device.params.camNeedSwitchByPlugin = false;
                }
                if(device.params.getCamCount(device) <= 1) {
                    switchCamBtnHor.setVisibility(View.GONE);
                    switchCamBtnVer.setVisibility(View.GONE);
                } else {
                    switchCamBtnHor.setVisibility(isLandscape() || dualCamera ? View.VISIBLE : View.GONE);
                    switchCamBtnVer.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
                }
                break;
            case 589834:
                if (isForeground()) {
                    Logger.info(TAG, "DEVICE_NEED_RESTART_PREVIEW msg come.");
                    // Restarts live through the controller, only while this screen is in the
                    // foreground.
                    previewController.restartLive(device);
                }
                break;
            case 265731:
            case 589831:
                // Two event ids recompute the sport-panel flag. In portrait, the horizontal mic
                // and switch buttons follow it as well.
                dualCamera = AppConfigHolder.getInstance().featureConfig.forDevice(device).hasSportPanel();
                sportPanel.setVisibility(dualCamera ? View.VISIBLE : View.GONE);
                noSportPanel.setVisibility(dualCamera ? View.GONE : View.VISIBLE);
                if (!isLandscape()) {
                    micIconHor.setVisibility(dualCamera && NetworkUtils.supportsMic(device) ? View.VISIBLE : View.GONE);
                    switchCamBtnHor.setVisibility(!dualCamera || device.params.getCamCount(device) <= 1 ? View.GONE : View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // Message 1 shows recordInfo.times formatted by TimeFormatter. The duration ticker
                // posts it once a second.
                recDurationText.setText(TimeFormatter.formatDuration(device.recordInfo.times));
                break;
            case 2:
                // Message 2 is the delayed retry from onPlayerError. It is skipped if live has
                // stopped in the meantime.
                if (isLiveActive()) {
                    Logger.info(TAG, "toPlayLive");
                    previewController.startLive(device);
                }
                break;
            case 3:
                // Message 3 updates the OSD clock and posts itself again one second later. The
                // loop ends once the error text is visible or live is inactive, and
                // hidePlayerOverlay starts it again.
                if(playErrorInfo.getVisibility() != View.VISIBLE && isLiveActive()) {
                    osdDateText.setText(dateFormat.format(System.currentTimeMillis()));
                    handler.sendEmptyMessageDelayed(3, 1000);
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        // Only devType 8 stops preview and runs the base retry. Other types ignore the retry
        // request.
        if(device.devType == 8) {
            stopPreview();
            super.onRetry();
        }
    }

    public final void startLivePreview() {
        // livePending is set before the start call, so onPause treats the stream as running even
        // if the start is still in progress.
        livePending = true;
        previewController.startLive(device);
    }

    /**
     * Stops live through the controller, then clears livePending.
     */
    public final void stopPreview() {
        previewController.stopLive();
        livePending = false;
    }

    /**
     * Reconnects the stream on a background task with the spinner shown. The result callback hides
     * the spinner and restores canOperate without checking whether the activity is still alive.
     */
    public final synchronized void reconnectAfterCamSwitch() {
        if (!canOperate) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        canOperate = false;
        mediaLoadingLayout.setVisibility(View.VISIBLE);
        new BackgroundTask<Object, Boolean>() {
            @Override
            public Boolean runInBackground(Object src) {
                previewController.reconnectLive(device);
                return true;
            }

            @Override
            public void onResult(Boolean src) {
                mediaLoadingLayout.setVisibility(View.GONE);
                canOperate = true;
            }
        }.launch();
    }

    public final void updateBatteryUi() {
        // A negative battery status hides both battery groups.
        if (device.status.getBatteryStatus() < 0) {
            findViewById(R.id.ll_battery_layout_ver).setVisibility(View.GONE);
            findViewById(R.id.ll_battery_layout_hor).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.ll_battery_layout_ver).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_battery_layout_hor).setVisibility(View.VISIBLE);
        TextView batterTextVer = findViewById(R.id.tv_camera_battery_ver);
        TextView batterTextHor = findViewById(R.id.tv_camera_battery_hor);
        TextView batteryTextValueVer = findViewById(R.id.tv_camera_battery_value_ver);
        TextView batteryTextValueHor = findViewById(R.id.tv_camera_battery_value_hor);
        ImageView mBatteryIconVer = findViewById(R.id.iv_camera_battery_ver);
        ImageView mBatteryIconHor = findViewById(R.id.iv_camera_battery_hor);

        batterTextVer.setText(R.string.setting_table_name_battery);
        batterTextHor.setText(R.string.setting_table_name_battery);

        // The percentage text is shown only for devices that report a value. Charging (status 5)
        // hides it again below.
        if (NetworkUtils.supportsBatteryValue(device)) {
            batteryTextValueVer.setText(device.status.batteryCapactiy + "%");
            batteryTextValueHor.setText(device.status.batteryCapactiy + "%");
            batteryTextValueVer.setVisibility(View.VISIBLE);
            batteryTextValueHor.setVisibility(View.VISIBLE);
        }
        // Statuses 0–5 and 8 each select an icon pair. Any other value keeps the previous icon.
        switch (device.status.getBatteryStatus()) {
            case 0:
                mBatteryIconVer.setImageResource(R.drawable.battery_full_gray);
                mBatteryIconHor.setImageResource(R.drawable.battery_full_white);
                break;
            case 1:
                mBatteryIconVer.setImageResource(R.drawable.battery_med_gray);
                mBatteryIconHor.setImageResource(R.drawable.battery_med_white);
                break;
            case 2:
                mBatteryIconVer.setImageResource(R.drawable.battery_low_gray);
                mBatteryIconHor.setImageResource(R.drawable.battery_low_white);
                break;
            case 3:
                mBatteryIconVer.setImageResource(R.drawable.battery_empty_gray);
                mBatteryIconHor.setImageResource(R.drawable.battery_empty_white);
                break;
            // Charging uses the same green icon in both orientations, switches the label to
            // "charging" and hides the percentage.
            case 5:
                mBatteryIconVer.setImageResource(R.drawable.battery_charge_green);
                mBatteryIconHor.setImageResource(R.drawable.battery_charge_green);
                batterTextVer.setText(R.string.setting_table_name_battery_charging);
                batterTextHor.setText(R.string.setting_table_name_battery_charging);
                batteryTextValueVer.setVisibility(View.GONE);
                batteryTextValueHor.setVisibility(View.GONE);
                break;
            case 4:
                mBatteryIconVer.setImageResource(R.drawable.battery_exhausted_red);
                mBatteryIconHor.setImageResource(R.drawable.battery_exhausted_red);
                break;
            case 8:
                mBatteryIconVer.setImageResource(R.drawable.battery_high_gray);
                mBatteryIconHor.setImageResource(R.drawable.battery_high_white);
                break;
        }
    }

    /**
     * The guide shows only in portrait and only while the stored flag is still true (true by
     * default). Otherwise the banner is hidden.
     */
    public final void showAlbumGuide() {
        if (isPortrait() && PrefStore.getBoolean("need_guide_into_camera_album_tagboolean", true)) {
            // The banner bobs vertically between -5 and +5 px. CycleInterpolator(6) over 6000 ms
            // gives six one-second oscillations.
            TranslateAnimation bannerAnim = new TranslateAnimation(0, 0, -5, 5);
            bannerAnim.setInterpolator(new CycleInterpolator(6));
            bannerAnim.setDuration(6000);
            findViewById(R.id.ll_album_guide).setAnimation(bannerAnim);
            findViewById(R.id.ll_album_guide).setVisibility(View.VISIBLE);

            // After six seconds the banner is dismissed on its own, and the flag is stored as
            // false, so it never shows again.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onActionGuideAlbum(findViewById(R.id.ll_album_guide));
                }
            }, 6000);
        } else {
            findViewById(R.id.ll_album_guide).setVisibility(View.GONE);
        }
    }

}
