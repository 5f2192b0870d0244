/*
 * Runs a camera's live preview: it puts the camera in a fitting work mode and record state, opens
 * its stream in the player, stops it, and relays player events to a screen's Listener. Start, stop
 * and release run as tasks on the shared TaskPool, and start and stop first clear pending tasks.
 * Each start or stop task sets playerStarted when it finishes. The AndWait methods poll that flag
 * and block their caller for up to about five seconds. Player events reach the listener through
 * eventHandler.
 */
package app.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.TextureView;

import b7.Logger;
import common.NamedTask;
import util.StringUtils;
import util.TaskPool;
import util.ThreadUtils;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.CmdResult;

import mediaplayer.CameraPlayer;
import mediaplayer.Player;

import app.config.AppConfig;
import goplus.ModeUtils;

import app.detect.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

public class PreviewController {
    public String tag = getClass().getSimpleName();
    public Player player;
    /**
     * Volatile because task threads set it and waiting threads poll it. It marks the end of the
     * last start or stop task, not that playback began.
     */
    public volatile boolean playerStarted = false;
    public CameraService cameraService;

    public Listener listener;
    /** Hears the players' events (EventHandler) for this player and tells the listener. */
    public Handler eventHandler;

    public PreviewController(Player player, CameraService cameraService) {
        this.player = player;
        this.cameraService = cameraService;
    }

    public PreviewController(Activity activity, Player player, Listener listener) {
        this(player, DalterexSDK.getModule(CameraService.class));
        this.listener = listener;
        // Bound to the main looper, so every Listener callback runs on the main thread.
        this.eventHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onPlayerEvent(msg);
            }
        };
    }

    /** What a screen showing the preview hears from its player. */
    public interface Listener {
        void onPlayerError(int what);

        void onPlayerOutput();

        void onPlayerEnd(String url);

        void onPlayerBuffering(int cache);
    }

    /** 274 prepared, 259 buffering, 260/261/265 a new state, 4097 the decoder failed (stop and retry). */
    public void onPlayerEvent(Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        String url = bundle == null ? null : bundle.getString("PARAM_KEY_1");
        // Drops events when there is no player or when the event names a different URL, compared
        // ignoring case; events without a URL pass.
        if (player == null || (!StringUtils.isEmpty(url) && !url.equalsIgnoreCase(player.currentUrl))) {
            return;
        }
        switch (msg.what) {
            case Player.MSG_PREPARED:
                listener.onPlayerOutput();
                break;
            case Player.MSG_BUFFERING:
                listener.onPlayerBuffering(bundle == null ? 0 : bundle.getInt("cache_value"));
                break;
            case Player.MSG_PLAYING:
            case Player.MSG_PAUSED:
            case Player.MSG_STATE:
                // The new state is read from the player itself, not from the message.
                if (player.getState() == Player.PlayerState.PLAYER_ERR) {
                    listener.onPlayerError(1);
                } else if (player.getState() == Player.PlayerState.PLAYER_END
                        || player.getState() == Player.PlayerState.PLAYER_PLAYBACK_END) {
                    listener.onPlayerEnd(player.currentUrl);
                }
                break;
            case 4097:
                listener.onPlayerError(2);
                break;
        }
    }

    public void startLive(Device targetDevice) {
        playLive(targetDevice);
    }

    /** Stops and plays again, off the caller's thread. */
    public void restartLive(final Device targetDevice) {
        new NamedTask("restartLive") {
            @Override
            public void vrun() {
                reconnectLive(targetDevice);
            }
        }.start();
    }

    /** Stops and plays again, waiting for both (a camera was plugged or unplugged). */
    public void reconnectLive(Device targetDevice) {
        // Each step blocks until its task has set playerStarted or about 5 s pass, so the start is
        // queued only after the stop has run or timed out.
        stopLiveAndWait();
        startLiveAndWait(targetDevice);
    }

    public void resize(int width, int height, boolean portrait) {
        player.setSurfaceWidth(width);
        player.setSurfaceHeight(height);
        player.updateSurface();
    }

    /** The frame on screen; only a TextureView can give it back, else null. */
    public Bitmap captureFrame() {
        return player.renderView instanceof TextureView ? ((TextureView) player.renderView).getBitmap() : null;
    }

    /** Frees the player after any stop still queued. */
    public void release() {
        TaskPool.submit(new NamedTask("toRelease") {
            @Override
            public void vrun() {
                player.release();
            }
        });
    }

    public final void restoreRecordStatus(final Device targetDevice) {
        // uiHistoryStatus -1 means no remembered state, 1 asks for recording and 0 for none. A
        // command goes out only when that differs from the device's current state.
        if (targetDevice.recordInfo.uiHistoryStatus != -1
                && targetDevice.recordInfo.uiHistoryStatus != (targetDevice.recordInfo.isStarted ? 1 : 0)) {
            Logger.info(tag, "player resume rec status 1");
            CmdResult resultVo = cameraService.cmdSender.setMediaRecordStatus(targetDevice, targetDevice.recordInfo.uiHistoryStatus == 1);
            // retry 1 time
            if (!resultVo.isSuccess()) {
                // One retry after 300 ms; a second failure leaves the state as it is and posts
                // nothing.
                ThreadUtils.sleep(300);
                resultVo = cameraService.cmdSender
                        .setMediaRecordStatus(targetDevice, targetDevice.recordInfo.uiHistoryStatus == 1);
            }
            if (resultVo.isSuccess()) {
                CameraEBusMsg<Boolean> msg = new CameraEBusMsg<>(264449, targetDevice.recordInfo.isStarted);
                EventBus.getDefault().post(msg);
            }
        }
        // Cleared whether or not a command was sent, so a remembered state is applied at most
        // once.
        targetDevice.recordInfo.uiHistoryStatus = -1;
        Logger.info(tag, "player resume rec status 2");
    }

    /**
     * wait play live finish
     */
    public void startLiveAndWait(Device targetDevice) {
        // Cleared first so only the task queued below can set it.
        playerStarted = false;
        cameraService.isPreviewRunning = false;
        playLive(targetDevice);
        // Polls every 300 ms while maxWaitTime stays positive: at most 17 sleeps, about 5.1 s,
        // before the timeout is logged.
        int maxWaitTime = 5000;
        int waitIntervalTime = 300;
        while (maxWaitTime > 0 && !playerStarted) {
            ThreadUtils.sleep(waitIntervalTime);
            maxWaitTime -= waitIntervalTime;
        }
        if (maxWaitTime <= 0) {
            Logger.error(tag, "wait player start task pool timeout !");
        }
    }

    /**
     * stop player
     */
    public void stopLive() {
        // Set to true before queueing the stop; the stop task sets it back to false once it has
        // stopped the player.
        cameraService.isPreviewRunning = true;
        TaskPool.clearPending();
        TaskPool.submit(new NamedTask("toStop") {
            @Override
            public void vrun() {
                // Without a player nothing happens and playerStarted is never set, so
                // stopLiveAndWait then waits out its full timeout.
                if (player != null) {
                    player.stop();
                    cameraService.cmdSender
                            .setMediaPreviewStatus(
                                    DalterexSDK.getModule(CameraService.class).curConnectedDevice
                                    , false);
                    DalterexSDK.getModule(CameraService.class).isPreviewRunning = false;
                    playerStarted = true;
                }
            }
        });
    }

    /**
     * start stop player task ,and wait it
     */
    public void stopLiveAndWait() {
        playerStarted = false;
        stopLive();
        int maxWaitTime = 5000;
        int waitIntervalTime = 300;
        while (maxWaitTime > 0 && !playerStarted) {
            ThreadUtils.sleep(waitIntervalTime);
            maxWaitTime -= waitIntervalTime;
        }
        if (maxWaitTime <= 0) {
            Logger.error(tag, "wait player stop task pool timeout !");
        }
    }

    /**
     * start player
     */
    public void playLive(final Device targetDevice) {
        TaskPool.clearPending();
        TaskPool.submit(new NamedTask("toPlayLive") {
            @Override
            public void vrun() {
                try {
                    // API type 1 always switches to work mode 1, and pauses 2 s after a real mode
                    // change for one particular brand and model. Other types switch only when
                    // leaving mode 2: type 7 goes to the mode derived from the app's capture or
                    // record setting, and the rest go to 1.
                    if (targetDevice.devApiType == 1) {
                        boolean isModeChanged = cameraService.curWorkMode != 1;
                        cameraService.swithchWorkMode(targetDevice,
                                1);

                        if (isModeChanged && !StringUtils.isEmpty(targetDevice.brand) && targetDevice.brand.equals("WJC") && !StringUtils.isEmpty(targetDevice.model) && targetDevice.model.equals("3970")) {
                            ThreadUtils.sleep(2000);
                        }
                    } else {
                        if (cameraService.curWorkMode == 2) {
                            if (targetDevice.devApiType == 7) {
                                cameraService.swithchWorkMode(targetDevice,
                                        ModeUtils.toWorkMode(AppConfig.curCaptureOrRecordMode, false));
                            } else {
                                cameraService.swithchWorkMode(targetDevice,
                                        1);
                            }
                        }
                    }
                    // Devices that must pause recording for preview stop it now and get their
                    // remembered state back 2 s after play starts. API type 9 always starts
                    // recording and forgets any remembered state, and other types restore it right
                    // away.
                    if (DeviceUtils.needPauseRecordForPreview(targetDevice)) {
                        if (targetDevice.recordInfo.isStarted) {
                            cameraService.cmdSender.setMediaRecordStatus(targetDevice,
                                    false);
                        }
                    } else {
                        if (targetDevice.devApiType == 9) {
                            cameraService.cmdSender
                                    .setMediaRecordStatus(targetDevice, true);
                            targetDevice.recordInfo.uiHistoryStatus = -1;
                        } else {
                            restoreRecordStatus(targetDevice);
                        }
                    }
                    // Enables preview on the camera before the player is prepared. The player must
                    // be a CameraPlayer or the cast throws, and that exception is only logged.
                    cameraService.cmdSender.setMediaPreviewStatus(
                            targetDevice, true);
                    ((CameraPlayer) player).setDataPort(
                            targetDevice.avDataPort);
                    player.prepare();
                    String playbackUrl = targetDevice.getLiveUrl();
                    if (!StringUtils.isEmpty(playbackUrl)) {
                        int ret = player.play(playbackUrl, 0);
                        if (ret == 0) {
                            // Preview counts as running only when play returns 0.
                            cameraService.isPreviewRunning = true;
                        }
                    } else {
                        Logger.error(tag,
                                "get url failed:" + playbackUrl);
                    }
                    // resume record status
                    if (DeviceUtils.needPauseRecordForPreview(targetDevice)) {
                        ThreadUtils.sleep(2000);
                        restoreRecordStatus(targetDevice);
                    }
                } catch (Exception e) {
                    Logger.exception(tag, e);
                } finally {
                    // Set even after a failure, so a waiting caller is released at once rather
                    // than timing out.
                    playerStarted = true;
                }
            }
        });
    }
}
