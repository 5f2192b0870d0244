/*
 * Uses MATRIX scaling and builds the whole image matrix in applyMatrix from three things: a fit
 * scale derived from the view and bitmap sizes, the zoom and the pan. A pinch changes zoom, a drag
 * changes pan, and displayPhoto and size changes recompute the matrix; applyMatrix clamps the pan
 * each time so the photo cannot drift off-screen. Touches are handled here only while zoom is
 * enabled and a photo is set.
 */
package com.dalterex.app.ui.widget.photoviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.dalterex.app.ui.widget.player.PlayerControllerGestureLayout;

/**
 * Shows one photo fitted to the view (never enlarged beyond maxInitialScale); with zoom enabled a
 * pinch zooms it up to MAX_ZOOM and a drag pans the zoomed photo. The listener hears each pinch.
 */
public class PhotoView extends ImageView {
    public static final float MAX_ZOOM = 4f;

    public Bitmap photo;
    /**
     * Caps the fit scale: at 1, a photo smaller than the view shows at its pixel size instead of
     * being enlarged.
     */
    public float maxInitialScale = 1f;
    public boolean zoomEnabled;
    public float zoom = 1f;
    public float panX;
    public float panY;
    public PlayerControllerGestureLayout.OnScaleGestureListener scaleListener;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector panDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies setImageMatrix only with MATRIX scale type, which applyMatrix depends
        // on.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps to the range 1 to 4: zoom 3 times a factor of 1.5 gives 4.5, stored as 4,
                // and pinching in at 1 stays at 1.
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                applyMatrix();
                if (scaleListener != null) {
                    // This view always reports isFling as false.
                    scaleListener.onScale(detector, PlayerControllerGestureLayout.STATE_SCALING, zoom, false);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scaleListener != null) {
                    scaleListener.onScale(detector, PlayerControllerGestureLayout.STATE_END, zoom, false);
                }
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At zoom 1 the drag is consumed but nothing moves. dx and dy are the distance
                // scrolled since the last event, so subtracting them makes the photo follow the
                // finger.
                if (zoom > 1f) {
                    panX -= dx;
                    panY -= dy;
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setMaxInitialScale(float scale) {
        maxInitialScale = scale;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setEnabledZoom(boolean enabled) {
        setZoomEnabled(enabled);
    }

    public void setOnScaleListener(PlayerControllerGestureLayout.OnScaleGestureListener listener) {
        scaleListener = listener;
    }

    public void displayPhoto(Bitmap bitmap) {
        photo = bitmap;
        setImageBitmap(bitmap);
        // Each new photo starts unzoomed and centred.
        resetScale();
    }

    public void setPhoto(Bitmap bitmap) {
        displayPhoto(bitmap);
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void resetScale() {
        zoom = 1f;
        panX = 0;
        panY = 0;
        // If the view is not laid out yet, applyMatrix returns at once and onSizeChanged applies
        // the matrix later.
        applyMatrix();
    }

    /** Drops the photo; the caller recycles the bitmap. */
    public void releaseResources() {
        setImageDrawable(null);
        photo = null;
    }

    public void release() {
        releaseResources();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled || photo == null) {
            // Falls back to ImageView handling, so with zoom off the parent, such as a pager,
            // still receives swipes.
            return super.onTouchEvent(event);
        }
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // here.
        scaleDetector.onTouchEvent(event);
        panDetector.onTouchEvent(event);
        return true;
    }

    /** Fits the photo centred, then zooms about the centre and pans, kept inside the view. */
    public final void applyMatrix() {
        if (photo == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: in a 1080x1920 view a 4000x3000 photo gives min(0.27, 0.64) = 0.27, below the
        // cap of 1; a 500x400 photo gives min(2.16, 4.8) = 2.16, capped to 1.
        float fit = Math.min(maxInitialScale, Math.min((float) getWidth() / photo.getWidth(),
                (float) getHeight() / photo.getHeight()));
        float s = fit * zoom;
        // The allowed pan is half the overflow: 4000 px at s = 0.54 is 2160 px, which overflows
        // 1080 px by 1080, so panX stays within ±540. A photo narrower than the view gets 0 and
        // stays centred.
        float maxPanX = Math.max(0, (photo.getWidth() * s - getWidth()) / 2);
        float maxPanY = Math.max(0, (photo.getHeight() * s - getHeight()) / 2);
        panX = Math.max(-maxPanX, Math.min(maxPanX, panX));
        panY = Math.max(-maxPanY, Math.min(maxPanY, panY));
        Matrix m = new Matrix();
        m.postScale(s, s);
        // Centres the scaled photo, then shifts it by the clamped pan.
        m.postTranslate((getWidth() - photo.getWidth() * s) / 2 + panX, (getHeight() - photo.getHeight() * s) / 2 + panY);
        setImageMatrix(m);
    }
}
