package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.player.PlayerFactory;
import app.streaming.FileUtil;
import mediaplayer.Player;

/** A page that plays one video: its render surface, its player and its controls. */
public abstract class AbsPlayView extends FrameLayout {
    public BaseActivity activity;
    /** 0 SurfaceView, 1 TextureView, 2 GLSurfaceView. */
    public int surfaceType = 1;
    public Player player;
    public int playerType = PlayerFactory.MP_TYPE_EXO_PLAYER;
    public String videoUrl;
    public SimplePlayerControllerLayout controller;

    public AbsPlayView(Context context) {
        super(context);
    }

    public AbsPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Plays url from seekTo seconds (negative: from the start); a listener sends a remote url through the caching proxy. */
    public abstract void playVideo(String url, long seekTo, FileUtil.OnRequestListener l);

    public abstract Player getMediaPlayer();

    public abstract void updateSurfaceLayout(boolean fitWidth, int videoWidth, int videoHeight);

    public abstract void stop();

    public abstract void pause();

    public abstract void destroy();

    public abstract void checkGpsTrack();

    /** The video's GPS track may have arrived: check it again. */
    public void refresh() {
        checkGpsTrack();
    }

    public void stopPlay() {
        stop();
    }
}
