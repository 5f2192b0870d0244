/*
 * Routes every touch to a ScaleGestureDetector, used only when scaleEnabled is set and initView
 * has run, and to gestureDetector, which nothing here assigns, so a subclass must create it.
 * Tap-ups go to onSingleTap, while scroll and fling return false. scaleValue persists between
 * pinches, so each pinch continues from the previous zoom, and onGestureScale hears only the final
 * value of each pinch.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Player controls that take taps and pinches over the video. A pinch zooms getScaleView (when
 * scaleEnabled); at its end the zoom goes to onGestureScale. Subclasses call initView themselves.
 */
public abstract class PlayerControllerGestureLayout extends FrameLayout implements GestureDetector.OnGestureListener {

    /** A pinch as it happens (state STATE_SCALING) and as it ends (STATE_END); scaleValue 1 = unzoomed. */
    public interface OnScaleGestureListener {
        /**
         * This class always passes false for isFling.
         */
        void onScale(ScaleGestureDetector detector, int state, float scaleValue, boolean isFling);
    }

    public static final int STATE_SCALING = 1;
    public static final int STATE_END = 2;
    public static final float MAX_SCALE = 4f;

    /**
     * Never assigned here; while it is null, taps reach no handler.
     */
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    public boolean scaleEnabled = true;
    /**
     * Only stored here, through setSnapshotEnabled.
     */
    public boolean snapshotEnabled;
    public float scaleValue = 1f;
    public OnScaleGestureListener scaleListener;

    public PlayerControllerGestureLayout(Context context) {
        super(context);
    }

    public PlayerControllerGestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerControllerGestureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps to the range 1 to MAX_SCALE: 1.0 times 0.8 stays at 1, and 3.5 times 1.2
                // = 4.2 becomes 4.
                scaleValue = Math.max(1f, Math.min(MAX_SCALE, scaleValue * detector.getScaleFactor()));
                View view = getScaleView();
                if (view != null) {
                    // Scales about the view's pivot, which is its centre unless it has been moved.
                    view.setScaleX(scaleValue);
                    view.setScaleY(scaleValue);
                }
                if (scaleListener != null) {
                    scaleListener.onScale(detector, STATE_SCALING, scaleValue, false);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Example: 2.5 gives onGestureScale(8, 250, 1.5) and 1.0 gives (1, 100, 0); the
                // int cast truncates, so 1.999 becomes 199.
                onGestureScale(scaleValue > 1f ? 8 : 1, (int) (scaleValue * 100), Math.abs(scaleValue - 1f));
                if (scaleListener != null) {
                    scaleListener.onScale(detector, STATE_END, scaleValue, false);
                }
            }
        });
    }

    /** A pinch ended: screenMode 8 (fill) when zoomed in, else 1 (fit); scale in percent; abs the zoom beyond 1. */
    public abstract void onGestureScale(int screenMode, int scale, float abs);

    public abstract boolean isControlsShown();

    /** The view a pinch zooms, or null. */
    public abstract View getScaleView();

    public abstract boolean onSingleTap(MotionEvent e);

    public void setOnScaleListener(OnScaleGestureListener listener) {
        scaleListener = listener;
    }

    public void setSnapshotEnabled(boolean enabled) {
        snapshotEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors may be null until initView runs or a subclass sets gestureDetector; the
        // checks skip them until then.
        if (scaleEnabled && scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        // Returns true even when neither detector exists, so this layout keeps receiving the rest
        // of every gesture.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return onSingleTap(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
