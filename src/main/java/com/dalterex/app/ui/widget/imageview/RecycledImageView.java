/*
 * ImageView whose onDraw catches any Exception from the default drawing and logs it, so the
 * failure does not propagate out of the draw pass.
 */
package com.dalterex.app.ui.widget.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import b7.Logger;

@SuppressLint("AppCompatCustomView")
public class RecycledImageView extends ImageView {

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    public String tag = this.getClass().getSimpleName();

    public RecycledImageView(Context context) {
        super(context);
    }

    public RecycledImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycledImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            Logger.logException(tag,e);
        }
    }
}
