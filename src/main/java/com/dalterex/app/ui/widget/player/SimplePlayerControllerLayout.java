/*
 * Provides an overlay of playback controls for a primary Player and an optional secondary Player.
 * A single tap toggles the pause button and progress bar. While they are shown, uiHandler polls
 * the primary player and redraws the seek bar and time labels. Pause, resume, seek and speed
 * changes go to the primary player first and then to the secondary one. The speed grid and the
 * progress bar take turns in the same area. The sport panel's visible state is stored in
 * PrefStore, so it is restored when bindSportPanel runs again.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import b7.Logger;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.ui.activity.RemoteVideoPlayerActivity;
import com.dalterex.app.ui.fw.gpstpl.DadaTplViewLayout;
import com.dalterex.app.ui.utils.ViewPoster;

import config.AppConfigHolder;

import mediaplayer.Player;

import videoplayer.IjkPlayer;

import util.StringUtils;

/**
 * 视频回放控制View
 */
public class SimplePlayerControllerLayout extends PlayerControllerGestureLayout implements View.OnClickListener {
    /**
     * Scale between player time and seek bar units: a duration of 120 gives a bar max of 12000,
     * and dividing a bar position of 4550 by this seeks to 45, with the integer division dropping
     * the fraction.
     */
    public static final int MULTI = 100;
    public Context context;
    public TextView speedText;
    public View rootView;
    public View gridParent;
    public ImageView pauseButton;
    public TextView currentTimeText;
    public ImageView sportPanelSwitch;
    public TextView totalTimeText;
    /**
     * Written nowhere and read nowhere in this class.
     */
    public int lastSpeedIndex = -1;
    public SeekBar seekBar;
    public ImageView fitScreenButton;
    /**
     * Replaced by loadSpeedConfig, which initView calls, so this initial seven-entry array is not
     * the one the grid uses.
     */
    public float[] speedRates = new float[]{0.033f, 0.2f, 0.5f, 1, 3, 5, 10};
    public String[] speedLabels;
    public GridView gridView;
    /**
     * True from the first touch on the seek bar until the seek is sent, so refreshProgress does
     * not overwrite the thumb while the user drags it.
     */
    public boolean tracking;
    /**
     * Index into speedRates and speedLabels. The grid highlights this entry, and setSpeedIndex
     * returns early when it is asked for this same index again.
     */
    public int speedIndex = 3;
    public boolean remotePlay = false;
    //播放器引擎库
    public Player playerLib;
    //第二播放器
    public Player secondaryPlayerLib;
    public boolean playing = false;
    public boolean controlsShown = false;
    public SpeedAdapter speedAdapter;
    public ViewGroup progressLayout;
    public OsdVisibilityListener osdListener;
    public ImageView screenSwitchView;
    public DadaTplViewLayout dadaTplView;

    /**
     * Last seek bar value the user released, in seek bar units (player time multiplied by MULTI).
     */
    public int progressValue = 0;
    /**
     * Rate of the last speed change the player accepted. refreshProgress uses it to shorten the
     * polling delay.
     */
    public float speedRate = 1.0f;
    public boolean speedControlEnabled = true;

    public SimplePlayerControllerLayout(final Context context) {
        super(context);
    }

    /**
     * Expects index to be valid in both speedRates and speedLabels, so loadSpeedConfig must keep
     * the two the same length.
     */
    private void setSpeedIndex(int index) {
        if (speedIndex == index) {
            // 速度一样不刷新
            return;
        }
        float rate = speedRates[index];
        // Only 0.033 and 0.2 in the current tables fall below 0.5, so only those two rates turn on
        // slow motion.
        if (rate < 0.5) {
            playerLib.setSlowMotion(true);
        } else {
            playerLib.setSlowMotion(false);
        }
        boolean res = playerLib.setSpeed(rate);
        // speedRate and the label change only when the primary player accepts the rate, and the
        // secondary player is only asked in that case.
        if (res) {
            if (null != secondaryPlayerLib) {
                secondaryPlayerLib.setSpeed(rate);
            }
            speedRate = rate;
            speedText.setText(speedLabels[index]);
            Logger.w("SimplePlayerControllerLayout", "cur player speed is:" + playerLib.getSpeed());
        }
        speedIndex = index;
        // Reschedules polling right away, so the new speedRate sets the next delay.
        refreshProgress();
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        this.context = context;
        // Keeps a detector that the superclass may already have created, and otherwise makes one
        // that reports gestures back to this view.
        if (null == gestureDetector) {
            gestureDetector = new GestureDetector(context, this);
        }
        //初始化View
        rootView = inflate(context, R.layout.widget_play_simple_controller_layout, this);

        pauseButton = rootView.findViewById(R.id.iv_pause_video);
        speedText = rootView.findViewById(R.id.tv_play_speed);
        sportPanelSwitch = rootView.findViewById(R.id.tv_sport_panel_switch);
        fitScreenButton = rootView.findViewById(R.id.tv_fit_screen_switch);
        screenSwitchView = findViewById(R.id.tv_play_screen_switch);
        // The speed and scale flags come from app config once at init. setSpeedVisible and
        // setSecondaryPlayerLib can narrow them later.
        speedControlEnabled = AppConfigHolder.getInstance().config.playerConfig.isSpeedEnabled();
        scaleEnabled = AppConfigHolder.getInstance().config.playerConfig.isScaleEnabled();
        progressLayout = rootView.findViewById(R.id.ll_player_progress_layout);
        gridParent = rootView.findViewById(R.id.gridparent);
        gridView = rootView.findViewById(R.id.gridview);
        currentTimeText = rootView.findViewById(R.id.tv_current_video_time);
        totalTimeText = rootView.findViewById(R.id.tv_total_video_time);
        seekBar = rootView.findViewById(R.id.time_seek_bar);
        //设置点击事件
        gridParent.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        speedText.setOnClickListener(this);
        sportPanelSwitch.setOnClickListener(this);
        fitScreenButton.setOnClickListener(this);
        // playerLib is usually still null here, so this loads the non-Ijk tables. setPlayerLib
        // loads them again once the engine is known.
        loadSpeedConfig();
        speedAdapter = new SpeedAdapter();
        gridView.setAdapter(speedAdapter);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only drags by the user update the time label live. Changes made in code come
                    // from refreshProgress, which writes the label itself.
                    currentTimeText.setText(StringUtils.formatTime(progress / MULTI));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is only sent while the controls are shown, and tracking is cleared only
                // on this path.
                if (controlsShown) {
                    progressValue = seekBar.getProgress();
                    boolean pl = playerLib.isPaused();
                    if (pl) {
                        // Goes through onClick so a paused player and its secondary are resumed
                        // and the icon is updated before seeking.
                        pauseButton.performClick();
                    }
                    playerLib.seekTo(progressValue / MULTI);
                    if(null != secondaryPlayerLib){
                        secondaryPlayerLib.seekTo(progressValue / MULTI);
                    }
                    tracking = false;
                }
            }
        });
        rootView.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
        progressLayout.setVisibility(GONE);
    }

    @Override
    public void onGestureScale(int screenMode, int scale, float abs) {
        // Applies the screen mode and scale from the gesture superclass, then re-lays out the
        // render view.
        playerLib.setScreenMode(screenMode);
        playerLib.setScale(scale);
        playerLib.updateLayout();
    }

    @Override
    public boolean isControlsShown() {
        return controlsShown;
    }

    @Override
    public View getScaleView() {
        // Gestures scale the render view's parent container. Without a player or render view there
        // is nothing to scale.
        if (null != playerLib && null != playerLib.renderView) {
            return (ViewGroup) playerLib.renderView.getParent();
        }
        return null;
    }

    @Override
    public boolean onSingleTap(MotionEvent e) {
        setControlsShown(!controlsShown);
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.gridparent:
            case R.id.gridview:
                gridParent.setVisibility(GONE);
                progressLayout.setVisibility(VISIBLE);
                break;
            /**
             * 暂停播放录像
             */
            case R.id.iv_pause_video:
                // With no URL loaded, a tap on this button goes to the listener instead, so
                // osdListener must be set by then.
                if (!StringUtils.isEmpty(playerLib.url)) {
                    boolean isPlay = playerLib.isPlaying();
                    if (isPlay) {
                        playerLib.pause();
                        if(null != secondaryPlayerLib) {
                            secondaryPlayerLib.pause();
                        }
                        // The pause drawable marks the paused state and the play drawable the
                        // playing state, matching the mapping in refreshProgress.
                        pauseButton.setImageDrawable(context.getDrawable(R.drawable.video_btn_pause));
                    } else {
                        playerLib.resume();
                        if(null != secondaryPlayerLib) {
                            secondaryPlayerLib.resume();
                        }
                        pauseButton.setImageDrawable(context.getDrawable(R.drawable.video_btn_play));
                    }
                } else {
                    osdListener.onOsdTap();
                }
                break;
            case R.id.tv_play_speed:
                // Shows the speed grid in place of the progress bar and redraws it so the current
                // speed is highlighted.
                gridParent.setVisibility(VISIBLE);
                progressLayout.setVisibility(GONE);
                speedAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_sport_panel_switch:
                // The stored flag defaults to true, and the click flips it. This needs dadaTplView
                // to have been set through bindSportPanel.
                boolean shown = PrefStore.getBoolean("sport_data_osd_switch_tagboolean", Boolean.TRUE);
                applySportPanel(!shown);
                break;
            case R.id.tv_fit_screen_switch: {
                // For the remote player activity, the scale mode is left alone once playback has
                // ended.
                if (context instanceof RemoteVideoPlayerActivity && playerLib.getState() == Player.PlayerState.PLAYER_END) {
                    break;
                }
                int scaleModeProxy = playerLib.getScaleMode();
                // Toggles the scale mode between 1 and 8. Any other current mode goes to 1.
                playerLib.setScaleMode(scaleModeProxy == 1 ? 8 : 1);
                playerLib.updateLayout();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the current configuration from resources rather than newConfig, and swaps the
        // screen switch icon to match the orientation.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        screenSwitchView.setImageResource(isPortrait ? R.drawable.video_btn_recovery : R.drawable.video_btn_recovery02);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        Logger.w("SimplePlayerControllerLayout", "onWindowVisibilityChanged:" + visibility);
        super.onWindowVisibilityChanged(visibility);
        // Restarts polling when the window becomes visible and drops all queued refreshes when it
        // is hidden, so no timer runs off screen.
        if (visibility == VISIBLE) {
            refreshProgress();
        } else if (visibility == INVISIBLE || visibility == GONE) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Keeps the panel view for applySportPanel. When it is supported, the stored visibility is
     * reapplied. Otherwise the switch and the panel are both hidden.
     */
    public void bindSportPanel(boolean support, DadaTplViewLayout view) {
        dadaTplView = view;
        if (support) {
            sportPanelSwitch.setVisibility(VISIBLE);
            boolean shown = PrefStore.getBoolean("sport_data_osd_switch_tagboolean", Boolean.TRUE);
            applySportPanel(shown);
        } else {
            sportPanelSwitch.setVisibility(GONE);
            view.setVisibility(GONE);
        }
    }

    public void setOsdOnShowListener(OsdVisibilityListener listener) {
        this.osdListener = listener;
    }

    public interface OsdVisibilityListener {
        /**
         * 设置 osd 显示 状
         */
        void onOsdVisibilityChanged(boolean shown);

        /**
         * osd 显示的情况下, 收到点击事件
         */
        void onOsdTap();
    }

    /**
     * Reloads the speed tables, because IjkPlayer gets a different, shorter set.
     */
    public void setPlayerLib(Player playerLib) {
        this.playerLib = playerLib;
        loadSpeedConfig();
    }

    public void setSecondaryPlayerLib(Player player){
        this.secondaryPlayerLib = player;
        // With a second player attached, gesture scaling is turned off and the fit-screen button
        // is hidden.
        scaleEnabled = false;
        setFitScreenVisible(false);
    }

    /**
     * Remote playback uses a different rate table, so the grid is redrawn after reloading it.
     */
    public void setRemotePlay(boolean rp) {
        this.remotePlay = rp;
        loadSpeedConfig();
        speedAdapter.notifyDataSetChanged();
    }


    public void setSpeedVisible(boolean VISIBLE) {
        // The parameter shadows the VISIBLE constant, so View.VISIBLE is named in full. The button
        // shows only when the caller and the app config both allow speed control.
        speedText.setVisibility(VISIBLE && speedControlEnabled ? View.VISIBLE : View.GONE);
    }

    public void setFitScreenVisible(boolean visible) {
        fitScreenButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setScreenSwitchVisible(boolean visible) {
        screenSwitchView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the controls as playing, or paused, while the player itself reports nothing. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        pauseButton.setImageDrawable(context.getDrawable(playing ? R.drawable.video_btn_play : R.drawable.video_btn_pause));
    }

    /** The file can't be sought in: the seek bar only shows the progress. */
    public void disableSeek() {
        seekBar.setEnabled(false);
    }

    /**
     * The seek bar is made INVISIBLE rather than GONE, so it keeps its place in the layout while
     * the labels and speed button collapse.
     */
    public void hideProgressViews() {
        seekBar.setVisibility(View.INVISIBLE);
        currentTimeText.setVisibility(View.GONE);
        totalTimeText.setVisibility(View.GONE);
        speedText.setVisibility(View.GONE);
    }

    /**
     * UI更新Handler, 用于定时刷新播放进度
     */
    public ViewPoster<SimplePlayerControllerLayout> uiHandler = new ViewPoster<SimplePlayerControllerLayout>(this) {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0x01 is handled, and refreshProgress posts it to itself to form the
            // polling loop.
            switch (msg.what) {
                case 0x01:
                    refreshProgress();
                    break;
            }
        }
    };

    /**
     * 刷新进度条信息
     */
    public void refreshProgress() {
        // While the user drags, or before a player is set, nothing is drawn. The call retries
        // every 500 ms whether or not the controls are shown.
        if (!tracking && playerLib != null) {
            playing = playerLib.isPlaying();
            int duration = (int) playerLib.getDuration();
            pauseButton.setImageDrawable(playing ? context.getDrawable(R.drawable.video_btn_play) : context.getDrawable(R.drawable.video_btn_pause));
            final int max = duration * MULTI;
            if (max != seekBar.getMax()) {
                // Only updates the bar's max when the duration changes. A duration of 0 gives a
                // max of 0.
                seekBar.setMax(max);
            }
            long position = playerLib.getCurrentPosition();
            // Pins the thumb to the end once playback is over. For example, with duration 60 and
            // position 61 the position becomes 60, and progress becomes 6000.
            if ((position >= duration && duration > 0) || playerLib.getState() == Player.PlayerState.PLAYER_PLAYBACK_END
                    || playerLib.getState() == Player.PlayerState.PLAYER_END) {
                position = duration;
            }
            final int progress = (int) (position * MULTI);
            seekBar.setProgress(progress);
            long buffer = playerLib.getBufferedPosition();
            // A zero or negative buffered position leaves the previous secondary progress in
            // place.
            if (buffer > 0) {
                final int secondaryProgress = (int) (buffer * MULTI);
                seekBar.setSecondaryProgress(secondaryProgress);
            }
            currentTimeText.setText(StringUtils.formatTime(position));
            // A duration of 0 is shown as a placeholder in place of a time.
            totalTimeText.setText("/" + (duration == 0 ? "--:--" : StringUtils.formatTime(duration)));
            if (controlsShown) {
                uiHandler.removeMessages(0x01);
                // 按播放速度了倍数的更新
                float refreshSecond = 500f;
                // Polls faster at higher speeds but never slower than 500 ms. At rate 3 the delay
                // is 166 ms, at 10 it is 50 ms, and at 0.5 it would be 1000 ms, which is capped to
                // 500.
                long uiRefreshMs = (long) (refreshSecond / speedRate);
                if (uiRefreshMs > refreshSecond) {
                    uiRefreshMs = (long) refreshSecond;
                }
                uiHandler.sendEmptyMessageDelayed(0x01, uiRefreshMs);
            }
        } else {
            uiHandler.sendEmptyMessageDelayed(0x01, 500);
        }
    }

    /**
     * Tells the listener first, then shows or hides the controls. Showing them starts the polling
     * loop, and hiding them cancels every queued refresh.
     */
    public void setControlsShown(boolean shown) {
        controlsShown = shown;
        if (osdListener != null) {
            osdListener.onOsdVisibilityChanged(controlsShown);
        }
        pauseButton.setVisibility(shown ? View.VISIBLE : View.GONE);
        progressLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (controlsShown) {
            refreshProgress();
        } else {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Each branch pairs a label array from resources with a rate table, and resets the selected
     * index to the 1x entry: 1 of 3 for IjkPlayer, 3 of 6 otherwise. The player's current speed is
     * not changed here.
     */
    public final void loadSpeedConfig() {
        if (playerLib instanceof IjkPlayer) {
            speedLabels = context.getResources().getStringArray(R.array.ijk_video_speed_play);
            speedRates = new float[]{0.5f, 1, 2};
            speedIndex = 1;
        } else {
            speedIndex = 3;
            if (remotePlay) {
                speedLabels = context.getResources().getStringArray(R.array.remote_video_speed_play);
                speedRates = new float[]{0.033f, 0.2f, 0.5f, 1, 3, 5};
            } else {
                speedLabels = context.getResources().getStringArray(R.array.local_video_speed_play);
                speedRates = new float[]{0.033f, 0.2f, 0.5f, 1f, 3, 10};
            }
        }
    }

    public class SpeedAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            // The grid is sized by the labels. Every position shown is later used to index
            // speedRates, so the rate table must be at least this long.
            return speedLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return speedLabels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflate(getContext(), R.layout.video_speed_item, null);
            TextView speed = view.findViewById(R.id.tv_speed);
            speed.setText(getItem(position).toString());
            // Highlights the entry matching speedIndex, so the grid shows the last selected speed.
            if (speedIndex == position) {
                speed.setBackgroundResource(R.drawable.round_blue_small_nor);
            } else {
                speed.setBackgroundResource(R.drawable.round_black_small_nor);
            }
            // The position is stored as the view's tag so onClick can tell which speed was chosen.
            speed.setTag(position);
            speed.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            // Closes the grid and brings back the progress bar before applying the speed, which
            // also restarts polling.
            gridParent.setVisibility(GONE);
            progressLayout.setVisibility(VISIBLE);
            setSpeedIndex((Integer) v.getTag());
        }
    }

    public SimplePlayerControllerLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SimplePlayerControllerLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Saves the choice to the same preference key bindSportPanel reads, then shows or hides the
     * bound panel. dadaTplView must not be null here.
     */
    public final void applySportPanel(boolean shown) {
        PrefStore.putBoolean("sport_data_osd_switch_tagboolean", shown);
        dadaTplView.setVisibility(shown ? VISIBLE : GONE);
        // The switch icon shows the opposite of the panel's state: the off icon while the panel is
        // visible.
        sportPanelSwitch.setImageResource(shown ? R.drawable.video_btn_sr_off : R.drawable.video_btn_sr_on);
    }
}
