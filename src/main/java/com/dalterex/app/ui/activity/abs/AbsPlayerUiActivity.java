package com.dalterex.app.ui.activity.abs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.player.PreviewController;

import mediaplayer.Player;

/**
 * A screen that shows a player: its messages run on handler, and it hears the player's events
 * (PreviewController.Listener). T is the controller that drives the player.
 */
public abstract class AbsPlayerUiActivity<T> extends BaseActivity implements PreviewController.Listener {

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            AbsPlayerUiActivity.this.handleMessage(msg);
        }
    };

    public abstract Player getPlayer();

    public void handleMessage(Message msg) {
    }

    /** The user asks to play again after an error. */
    public void onRetry() {
    }

    /** True while the screen is in front and not closing, so live work may go on. */
    public boolean isLiveActive() {
        return isForeground() && !isClosing();
    }

    /** Shows or hides the status and navigation bars (landscape full screen). */
    public void setSystemBarsVisible(boolean visible) {
        View decor = getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(visible ? decor.getSystemUiVisibility() & ~flags
                : decor.getSystemUiVisibility() | flags);
    }
}
