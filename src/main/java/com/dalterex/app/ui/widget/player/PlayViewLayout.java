/*
 * Hosts a video playback surface with its overlay views (play button, wait spinner, cover image,
 * sport watermark, map) and drives a Player whose type depends on the connected camera. init
 * inflates the layout, creates one surface view according to surfaceType, registers messageHandler
 * with the shared EventHandler and builds the player. playVideo then loads a URL either through a
 * local HTTP proxy (FileUtil), when a request listener is given, or directly through
 * playLocalFile, and afterwards may schedule a GPS track check. Player events come back as
 * Messages to processMessage, which resizes the surface, toggles the spinner and play button,
 * rebuilds the player once on 4097 and runs the track check. player, proxy and videoUrl are shared
 * by all these paths until stop resets them or destroy releases them.
 */
package com.dalterex.app.ui.widget.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import utils.FileUtils;
import b7.Logger;
import util.StringUtils;

import com.android.filecache.widget.VNetworkImageView;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.RemoteVideoPlayerActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.fw.gpstpl.DadaTplViewLayout;
import com.dalterex.app.ui.utils.ImageLoadUtils;
import com.dalterex.app.ui.utils.ViewPoster;
import com.dalterex.app.ui.widget.sport.views.VerticalMapView;
import com.dalterex.libs.player.EventHandler;
import com.dalterex.libs.player.PlayerPaths;


import com.bumptech.glide.Glide;

import f5.TemplateManager;

import mediaplayer.Player;

import app.streaming.FileUtil;

import tortenia.com.GPCamLib.CamWrapper;

import app.detect.DeviceUtils;

import java.io.File;

import app.player.PlayerFactory;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import s5.SnapshotUtils;

import z2.NetworkUtils;

/**
 * Acts as click listener for both the surface parent and the play button, but onClick only reacts
 * to the play button's id.
 */
public class PlayViewLayout extends AbsPlayView implements View.OnClickListener{

    private static final String TAG = "PlayViewLayout";

    /**
     * Message code posted with a delay by playVideo; processMessage answers it by calling
     * checkGpsTrack.
     */
    public static final int CHECK_TRACK = 999;

    /**
     * Set by setPlayVideoParameters and used by onClick when the player is idle, so a tap on the
     * play button starts at this offset.
     */
    public long seekPosition; // 初始化时跳转的位置

    /**
     * fitWidth, videoWidth and videoHeight keep the last values accepted by updateSurfaceLayout;
     * changePlayerType reuses them to lay out a newly built surface.
     */
    public boolean fitWidth = true; // 视频是横向还是纵向, 默认横向
    public int videoWidth = 0;
    public int videoHeight = 0;
    /**
     * Replaced by changePlayerType when it swaps the TextureView, so its value can differ from the
     * view built in init.
     */
    public View surfaceView;
    public TextView waitingText;
    /**
     * Only the first MSG_BUFFERING message triggers updateSurfaceSize; this class never sets the
     * flag back to true.
     */
    public boolean firstCacheReport = true;

    public LinearLayout surfaceParentLayout;
    public ImageView playButton;
    public View cacheButtonLayout;
    public ProgressBar waitProgress;
    public VNetworkImageView playbackCover;
    public boolean supportPause = true;
    /**
     * Gates updatePlayButton; while false, player state changes never show or hide the button.
     */
    public boolean showPlayBtn = false;
    /**
     * Applies to local files only; network streams and proxied URLs are always set not to loop.
     */
    public boolean playLoop = true;
    /**
     * Limits the 4097 rebuild in processMessage to one per instance.
     */
    public boolean playerRebuilt = false;

    /**
     * Size of this view as recorded by the last updateSurfaceSize call.
     */
    public int surfaceWidth;
    public int surfaceHeight;
    public DadaTplViewLayout sportWatermark;
    /**
     * Built by checkGpsTrack from videoUrl and handed to the watermark and the map.
     */
    public VTrack track = null;


    public VerticalMapView verticalMapView;

    /**
     * Guards init, which is public, so a second call does not inflate the layout or build a player
     * twice.
     */
    public boolean initialized = false;

    // 用于通过本地代理播放远程文件
    public FileUtil proxy;
    /**
     * Non-null exactly while messageHandler is registered, which makes register and unregister
     * safe to call repeatedly.
     */
    public EventHandler eventHandler;


    /**
     * Set by destroy; checkGpsTrack bails out on it, so a CHECK_TRACK message still queued after
     * destroy does nothing.
     */
    public boolean destroyed = false;

    /**
     * GpCam
     */
    public boolean isGpCam = false;

    /**
     * Every constructor goes through init, which casts the context to BaseActivity and Activity,
     * so the view must be created with such an activity as its context.
     */
    public PlayViewLayout(Context context) {
        super(context);
        init(context);
    }

    public PlayViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        if (initialized) return;
        initialized = true;

        // Throws ClassCastException if the context is not a BaseActivity.
        this.activity = (BaseActivity) context;
        View contentView = View.inflate(context, R.layout.widget_play_textureview_layout, this);
        surfaceParentLayout = contentView.findViewById(R.id.surface_parent_layout);

        // Each surface type gets its own view class; the player is later bound to whichever one
        // exists here.
        if (surfaceType == 0) {
            surfaceView = new SurfaceView(context);
        } else if (surfaceType == 2) {
            surfaceView = new GLSurfaceView(context);
        } else if (surfaceType == 1) {
            surfaceView = new TextureView(context);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceParentLayout.addView(surfaceView, lp);

        sportWatermark = (DadaTplViewLayout) contentView.findViewById(R.id.sport_watermark);
        // Looked up in the whole activity window, not in this layout, so it is null when the
        // activity has no such view.
        verticalMapView = ((Activity) getContext()).findViewById(R.id.sport_vermap);

        playButton = (ImageView) contentView.findViewById(R.id.play_btn);
        cacheButtonLayout = findViewById(R.id.play_cache_btn_layout);

        waitProgress = (ProgressBar) contentView.findViewById(R.id.wait_progress);
        waitingText = (TextView) contentView.findViewById(R.id.waitting_text);

        playbackCover = (VNetworkImageView)contentView.findViewById(R.id.iv_playback_cover);

        surfaceParentLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // register eventHandler
        registerEventHandler();

        // initialize player
        player = createPlayer();
    }

    /**
     * Overrides playerType from the connected device: GpCam on a GLSurfaceView with device API
     * type 7 gives type 5, a non-GpCam connection with API type 8 gives type 3, and otherwise the
     * current playerType is kept. The override is written to the field, so later rebuilds keep it.
     */
    public final Player createPlayer() {
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        if (isGpCam) {
            // curConnectedDevice is read only after isCurDevConnected returns true, thanks to
            // short-circuit evaluation.
            if (surfaceView instanceof GLSurfaceView && cameraService.isCurDevConnected()
                    && cameraService.curConnectedDevice.devApiType == 7) {
                playerType = 5;
            }
        } else {
            if (cameraService.isCurDevConnected() && cameraService.curConnectedDevice.devApiType == 8) {
                playerType = 3;
            }

        }
        return PlayerFactory.createPlayer(surfaceView, activity, playerType);
    }

    /**
     * Adds messageHandler at most once per registration, because eventHandler stays non-null until
     * unregisterEventHandler.
     */
    public final void registerEventHandler() {
        if (eventHandler == null) {
            eventHandler = EventHandler.getInstance();
            eventHandler.addHandler(messageHandler);
        }
    }

    public final void unregisterEventHandler() {
        if (eventHandler != null) {
            eventHandler.removeHandler(messageHandler);
            eventHandler = null;
        }
    }

    @Override
    public void playVideo(String url, long seekTo, final FileUtil.OnRequestListener l) {
        Logger.w(TAG, player.hashCode() + ":playVideo--videoUrl:" + url + ",seekTo:" + seekTo + ",listener:" + l);
        if (StringUtils.isEmpty(url)) return;

        if (!url.equals(videoUrl) || !player.isReady()) {
            this.videoUrl = url;
            if (l != null) {
                // A listener selects the proxy path; without one the URL goes straight to
                // playLocalFile, which also handles network URLs.
                playProxiedUrl(url, l, true);
            } else {
                playLocalFile(url);
            }
        }

        if (seekTo >= 0) {
            player.seekTo(seekTo);
        }

        // The prefix test also matches https. Remote files wait 1000 ms and need the connected
        // device to support the feature; local files wait 100 ms and are checked with no device.
        if (videoUrl.startsWith("http")) { // 是否是远程文件
            // check current file have gps data
            CameraService service = DalterexSDK.getModule(CameraService.class);
            Device curDevice = service.curConnectedDevice;
            if (DeviceUtils.isFeatureSupported(curDevice)) {
                messageHandler.sendEmptyMessageDelayed(CHECK_TRACK, 1000);
            }
        } else {
            if (DeviceUtils.isFeatureSupported(null)) {
                messageHandler.sendEmptyMessageDelayed(CHECK_TRACK, 100);
            }
        }
    }

    @Override
    public Player getMediaPlayer() {
        return player;
    }

    public void setPlayCacheBtnBackground(int backgroundResId) { playButton.setBackgroundResource(backgroundResId); }

    /**
     * When highDefinition is false the cover is only hidden, and nothing is loaded.
     */
    public void setPlaybackCover(String hdUrl, boolean highDefinition) {
        if(highDefinition){
            Glide.with(activity).load(hdUrl).diskCacheStrategy(DiskCacheStrategy.RESULT).into(playbackCover);
        }
        playbackCover.setVisibility(highDefinition ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_btn) {
            if (player == null) return;

            if (player.getState() == Player.PlayerState.PLAYER_IDLE) {
                playVideo(videoUrl, seekPosition, null);
            } else if (player.getState() == Player.PlayerState.PLAYER_PAUSE) {
                player.start();
            } else if (player.getState() == Player.PlayerState.PLAYER_PLAYING) {
                player.pause();
            }

            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 切换屏幕要处理快照
        try {
            if (TextUtils.isEmpty(videoUrl)) return;

            // 预览界面不用
            if(activity instanceof RemoteVideoPlayerActivity && player != null) {
                if(player.getState() == Player.PlayerState.PLAYER_END) {
                    // 设置播放完成后变成封面
                    String snapshot = SnapshotUtils.getSnapshotPath(videoUrl);
                    boolean snapOk = FileUtils.exists(snapshot);
                    if (!snapOk) {
                        snapOk = player.takeSnapshot(snapshot);
                    }
                    if (snapOk) {
                        Logger.w(TAG, "onConfigurationChanged snapshot:" + snapshot);

                        playbackCover.setVisibility(VISIBLE);
                        ImageLoadUtils.loadImage(activity, snapshot, playbackCover);
                    }

                }
            }

        } catch (Exception e) {
            Logger.exception(TAG, e);
        }

    }

    @Override
    public void updateSurfaceLayout(boolean fitWidth, int videoWidth, int videoHeight) {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        this.fitWidth = fitWidth;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        View surface = this.surfaceParentLayout;
        // Assumes the parent supplies MarginLayoutParams; the start and top margins are cleared so
        // the sizes below take effect from the corner.
        MarginLayoutParams layoutParams = (MarginLayoutParams) surface.getLayoutParams();
        layoutParams.setMarginStart(0);
        layoutParams.topMargin = 0;
        final int width = Math.min(videoWidth, videoHeight);
        final int height = Math.max(videoWidth, videoHeight);

        player.setScaleMode(8);
        if (fitWidth) {
            // 配置surfaceView需要绘画的视频尺寸
            player.setSurfaceWidth(width);
            player.setSurfaceHeight(width * 9 / 16);

            layoutParams.width = width;
            layoutParams.height = width * 9 / 16;
        } else {
            // 配置surfaceView需要绘画的视频尺寸
            player.setSurfaceHeight(width);

            layoutParams.height = width;
            if (verticalMapView != null && verticalMapView.getVisibility() == View.VISIBLE && (NetworkUtils.isNetworkAvailable())) {
                layoutParams.width = height / 2;
                player.setSurfaceWidth(height / 2);
                player.setScaleMode(1);
            } else {
                layoutParams.width = height;
                player.setSurfaceWidth(height);
            }
        }
        Logger.w(TAG, player.hashCode() + ":surface parent:" + layoutParams.width + "/" + layoutParams.height);

        surface.setLayoutParams(layoutParams);
        surface.invalidate();

        // Called last, after the layout params are applied, so the player redraws with the new
        // surface sizes.
        player.updateSurface();
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setHwDecodeMode(boolean hwDecode) {
        player.setHwDecodeMode(hwDecode);
    }

    /**
     * Only stores the URL and the offset and ignores the listener; playback starts later through
     * onClick while the player is idle.
     */
    public void setPlayVideoParameters(String url, long seekTo, FileUtil.OnRequestListener listener) {
        this.videoUrl = url;
        this.seekPosition = seekTo;
    }

    @Override
    public void stop() {
        if (null != player) {
            player.reset();
        }
        if (null != proxy) {
            proxy.stop();
            proxy = null;
        }

        waitProgress.setVisibility(GONE);
        if (sportWatermark != null) {
            sportWatermark.reset();
        }
        if (controller != null) {
            controller.setControlsShown(false);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void destroy() {
        Logger.w(TAG, "destroy");
        destroyed = true;
        unregisterEventHandler();
        playButton.setVisibility(View.GONE);
        if (player != null) {
            player.release();
        }
        if (proxy != null) {
            proxy.stop();
            proxy = null;
        }
    }

    // match the surface size to this view
    public final void updateSurfaceSize() {
        // getWidth and getHeight are 0 before the first layout pass, which is why processMessage
        // calls this only once the player is prepared or first buffers.
        surfaceWidth = this.getWidth();
        surfaceHeight = this.getHeight();
        player.setSurfaceWidth(surfaceWidth);
        player.setSurfaceHeight(surfaceHeight);
        player.updateSurface();
    }

    public void setCacheParentLayout(boolean show) {
        cacheButtonLayout.setVisibility(show ? VISIBLE: GONE);
    }

    public void setShowPlayBtn(boolean showPlayBtn_) {
        showPlayBtn = showPlayBtn_;
    }

    /**
     * Shows the button for IDLE, PAUSE, END, ERR and PLAYBACK_END, and hides it for PREPARED and
     * PLAYING; other states leave it as it is. The visibility checks only change GONE or VISIBLE,
     * so a button set INVISIBLE elsewhere stays untouched.
     */
    public void updatePlayButton() {
        if (!showPlayBtn) return;

        Player.PlayerState playerPlayState = player.getState();
        if (playerPlayState == Player.PlayerState.PLAYER_IDLE) { // 未开始，显示play Button
            if (playButton.getVisibility() == GONE) {
                playButton.setVisibility(View.VISIBLE);
            }
        } else if (playerPlayState == Player.PlayerState.PLAYER_PREPARED) { // 已经就绪，隐藏playButton
            if (playButton.getVisibility() == VISIBLE) {
                playButton.setVisibility(View.GONE);
            }
        } else if (playerPlayState == Player.PlayerState.PLAYER_PLAYING) { // 播放
            if (playButton.getVisibility() == VISIBLE) {
                playButton.setVisibility(View.GONE);
            }
        } else if (playerPlayState == Player.PlayerState.PLAYER_PAUSE) { // 暂停，应该显示
            if (playButton.getVisibility() == GONE) {
                playButton.setVisibility(View.VISIBLE);
            }
        } else if (playerPlayState == Player.PlayerState.PLAYER_END) { // 退出，应该显示palbutton
            if (playButton.getVisibility() == GONE) {
                playButton.setVisibility(View.VISIBLE);
            }
        } else if (playerPlayState == Player.PlayerState.PLAYER_ERR) { // 播放出错，应该显示playbutton
            if (playButton.getVisibility() == GONE) {
                playButton.setVisibility(View.VISIBLE);
            }
        } else if (playerPlayState == Player.PlayerState.PLAYER_PLAYBACK_END) { // 完成回放，应该显示playbutton
            if (playButton.getVisibility() == GONE) {
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setSupportPause(boolean supportPause_) {
        this.supportPause = supportPause_;
    }

    public void setPlayLoop(boolean loop) {
        playLoop = loop;
    }

    // 检查播放视频的gps数据
    @Override
    public void checkGpsTrack() {
        // Both guards are needed because the check arrives as a delayed message that can outlive
        // the layout.
        if (sportWatermark == null || destroyed) {
            Logger.info(TAG, "sportDataView= "+sportWatermark + " isDestroy= "+destroyed) ;
            return;
        }
        // A new VTrack is built on every call, so the result follows the current videoUrl and not
        // the one at scheduling time.
        track = new VTrack(videoUrl); // 可能是本地文件，也可能是远程文件
        boolean isShowGpsDataAndMap = track.exist();
        Logger.w(TAG, "check gps track of this video:" + track.localUrl + ",isShowGpsDataAndMap:" + isShowGpsDataAndMap);
        updateSportDataView(isShowGpsDataAndMap);
        if(isShowGpsDataAndMap && verticalMapView != null) {
            verticalMapView.setTrack(track, player);
        }
    }

    /**
     * Shows or hides the watermark and binds or unbinds it on the controller in step; nothing
     * happens when the layout has no watermark view.
     */
    public void updateSportDataView(boolean isShowSportDataView) {
        if (isShowSportDataView) {
            if (sportWatermark != null) {
                sportWatermark.setVisibility(VISIBLE);
                Logger.w(TAG, "check gps track of this video ok.");
                sportWatermark.setDataTpl(TemplateManager.getInstance().getTemplate(),
                        track, player);
                if (controller != null) {
                    controller.bindSportPanel(true, sportWatermark);
                }
            }
        } else {

            if (sportWatermark != null) {
                sportWatermark.setVisibility(GONE);
                if (controller != null) {
                    controller.bindSportPanel(false, sportWatermark);
                }
            }
        }
    }

    /**
     * Receives player events from EventHandler as well as the delayed messages this class posts to
     * itself, and hands them all to processMessage.
     */
    public ViewPoster<PlayViewLayout> messageHandler = new ViewPoster<PlayViewLayout>(this) {
        @Override
        public void handleMessage(Message msg) {
            processMessage(msg);
        }
    };

    /**
     * Messages whose Bundle names a non-empty URL different (ignoring case) from player.currentUrl
     * are dropped as events from an earlier source. Messages without a Bundle, such as
     * CHECK_TRACK, always pass.
     */
    public final void processMessage(Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        if (bundle != null) {
            String url = bundle.getString("PARAM_KEY_1");
            if (!StringUtils.isEmpty(url)) {
                if (!url.equalsIgnoreCase(player.currentUrl)) {
                    return;
                }
            }
        }

        switch (msg.what) {
            case Player.MSG_PREPARED: // player prepared
                // The player is prepared, so the surface is matched to this view and the spinner
                // and cover give way to video.
                updateSurfaceSize();

                waitProgress.setVisibility(GONE);
                playbackCover.setVisibility(GONE);
                break;
            case Player.MSG_PLAYING:
            case Player.MSG_PAUSED:
                updatePlayButton();
                break;
            // A cache_value below 100 shows the spinner; 100 or more hides it one second later
            // through message 515, and only if it is visible. For example 45 shows it and a later
            // 100 hides it after a second.
            case Player.MSG_BUFFERING: { // buffering progress
                if (firstCacheReport) {
                    firstCacheReport = false;
                    updateSurfaceSize();
                }
                Object o = msg.obj;
                if (o != null) {
                    int value = ((Bundle) o).getInt("cache_value");
                    if (value >= 100) {
                        if (waitProgress.getVisibility() == VISIBLE) {
                            messageHandler.sendEmptyMessageDelayed(515, 1000);
                        }
                        return;
                    }
                    if (waitProgress.getVisibility() != VISIBLE) {
                        waitProgress.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }

            case 515: // hide the wait progress
                if (waitProgress.getVisibility() == VISIBLE) {
                    waitProgress.setVisibility(GONE);
                }
                break;
            // Only the first rebuild switches to player type 3, updates the controller and
            // restarts videoUrl from 0 without a proxy; on later 4097 messages the player is
            // released and not replaced.
            case 4097: // release the player and rebuild it once
                if (player != null) {
                    player.reset();
                    player.release();
                }
                if(!playerRebuilt) {
                    playerRebuilt = true;
                    playerType = 3;
                    player = createPlayer();
                    if (controller != null) {
                        controller.playerLib = player;
                    }
                    playVideo(videoUrl, 0, null);
                }
                break;
            case CHECK_TRACK: {
                checkGpsTrack();
            }
            break;
            case Player.MSG_STATE:
                updatePlayButton();
                break;
        }
    }

    /**
     * Posts message 266 to messageHandler when the proxy stops.
     */
    public FileUtil.OnStopListener proxyListener = new FileUtil.OnStopListener() {
        @Override
        public void onStop() {
            // 停止播放远程文件的操作
            Message message = Message.obtain();
            message.what = 266;
            messageHandler.sendMessage(message);
        }
    };

    /**
     * Synchronized with playProxiedUrl so two source changes cannot interleave reset and
     * setDataSource. Failures are logged and leave the player as it was after reset.
     */
    public final synchronized void playLocalFile(String url) {
        // 网络流
        if (StringUtils.isUrl(url)) {
            try {
                // For a connected GpCam with device API type 7 the camera is told to stop its own
                // playback before the player is reset.
                if (isGpCam) {
                    CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                    if (cameraService.isCurDevConnected() && cameraService.curConnectedDevice.devApiType == 7) {
                        CamWrapper.getComWrapperInstance().GPCamSendStopPlayback();
                    }
                }
                player.reset();
                player.setDataSource(url, 1); // 网络流
                player.setLooping(false);

            } catch (Exception e) {
                Logger.exception(TAG, e);
            }
        } else {
            // A missing file returns before the player is reset, so the previous source stays
            // loaded.
            File localFile = new File(url);
            if (!localFile.exists()) {
                Logger.w(TAG, "localFile don't exist:" + url);
                return;
            }

            // Turns a plain path into a file URL with an absolute path, the form that is passed to
            // setDataSource for a local file stream.
            url = "file://" + localFile.getAbsolutePath();
            try {
                if (isGpCam) {
                    CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                    if (cameraService.isCurDevConnected() && cameraService.curConnectedDevice.devApiType == 7) {
                        CamWrapper.getComWrapperInstance().GPCamSendStopPlayback();
                    }
                }
                player.reset();
                player.setDataSource(url, 2); // 本地文件流
                player.setLooping(playLoop);

            } catch (Exception e) {
                Logger.exception(TAG, e);
            }
        }
    }

    public FileUtil getProxy() {
        return proxy;
    }

    /**
     * Any earlier proxy is stopped first. Non-http URLs go to playLocalFile and the listener is
     * told right away with the same URL as source and target. A cached copy under the player
     * root's tmp directory is played instead of the network file.
     */
    public final synchronized void playProxiedUrl(String url, final FileUtil.OnRequestListener listener, boolean autoPlay) {
        if (proxy != null) {
            proxy.stop();
            proxy = null;
        }

        if (!url.startsWith("http")) {
            playLocalFile(url);
            if (listener != null) {
                listener.onRequest(url, url, true);
            }
            return;
        }

        String localCachePath = PlayerPaths.getRootDir() + "tmp/" + StringUtils.toCacheFileName(url);
        File localFile = new File(localCachePath);
        // An already cached copy (where the proxy writes it) is played as a local file, and no
        // proxy is started.
        if (localFile.exists()) {
            playLocalFile(localFile.getAbsolutePath());
            if (listener != null) {
                listener.onRequest(url, localFile.getAbsolutePath(), true);
            }
            return;
        }
        player.reset();
        proxy = new FileUtil(url, this.proxyListener);

        proxy.setPaused(true);
        proxy.setListener(listener);

        try {
            player.setLooping(false);
            int proxyPort = proxy.getPort();
            String playUrl = String.format("http://127.0.0.1:%s/%s", proxyPort, url);
            player.setDataSource(playUrl, 3); // 远程文件

            // With autoPlay false the source set just above is dropped again by reset, leaving
            // only the proxy in place.
            if (!autoPlay) {
                player.reset();
            }
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }

    }

    public FileUtil.OnRequestListener getProxyDownListener() {
        return null;
    }

    public void changePlayerType(int type, Device device) {
        // This branch replaces the TextureView and creates a player of the given type, but leaves
        // playerType unchanged. controller must be non-null in both branches. Both release the old
        // player first.
        if(this.playerType == 3 && this.surfaceType == 1) {
            player.release();
            // 切换渲染
            surfaceParentLayout.removeAllViews();
            surfaceView = new TextureView(activity);
            surfaceParentLayout.addView(surfaceView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            player = PlayerFactory.createPlayer(surfaceView, activity, type);
            updateSurfaceLayout(fitWidth, videoWidth, videoHeight);
            controller.setPlayerLib(player);

        } else if (this.playerType != type) {
            player.release();
            this.playerType = type;
            player = PlayerFactory.createPlayer(surfaceView, activity, type);
            controller.setPlayerLib(player);
        }
    }

    public void setOnPlayClickListener(OnPlayClickListener l) {

    }


    public interface OnPlayClickListener {

    }
    
}
