/*
 * Shows acceleration as a bubble level: a dot offset inside a disc by the sideways readings, plus
 * the overall magnitude as text above a "G" label. setGnrmcData clamps the x and y readings into
 * tiltX and tiltY, formats the magnitude into valueText and requests a redraw. drawContent turns
 * those fields into positions using the radius that onLayout stored.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import app.overlay.DataPresenter;

import style.GsensorStyle;

import gps.GpsInfo;

/**
 * Gsensor
 */
public class GsensorWidget extends AbsGpsWidget<GsensorStyle> {

    public GsensorWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GsensorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GsensorWidget(Context context) {
        super(context);
    }

    public Paint ringPaint;
    public Paint dotPaint;
    public TextPaint textPaint;
    public float tiltX = 0;
    public float tiltY = 0;
    public String valueText = "-.-";

    @Override
    public void initialize() {
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(styleData.labelColor);
        textPaint.setTextSize(styleData.labelTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        initialized = true;
    }

    @Override
    public void drawContent(Canvas canvas) {
        // dotPaint is reused for the background, the moving dot and the center mark, so its color
        // is set before each of them.
        dotPaint.setColor(styleData.backgroundColor);

        canvas.drawCircle(centerX, centerY, radius, dotPaint);

        ringPaint.setColor(styleData.ringColor);
        ringPaint.setStrokeWidth(styleData.ringWidth);
        canvas.drawCircle(centerX, centerY, styleData.ringRadius, ringPaint);
        // A full tilt of 0.5 reaches the edge minus the dot radius; with radius 100 and dotRadius
        // 10 the range is 90, and tiltX 0.25 moves the dot 45 pixels right.
        float range = radius - styleData.dotRadius;
        float curX = tiltX *  range / 0.5f;
        float curY = tiltY *  range / 0.5f;
        dotPaint.setColor(styleData.dotColor);
        canvas.drawCircle(curX + centerX, curY + centerY, styleData.dotRadius, dotPaint);
        dotPaint.setColor(styleData.centerColor);
        canvas.drawCircle(centerX, centerY, styleData.centerRadius, dotPaint);

        canvas.drawText(valueText, centerX, centerY, textPaint);
        canvas.drawText("G", centerX, centerY + styleData.labelTextSize, textPaint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setGnrmcData(DataPresenter gnrmcData) {
        // Without a fix the view is hidden and the readings are not used.
        if(!gnrmcData.hasFix){
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        GpsInfo gpsInfo = gnrmcData.lastSample;
        float x = gpsInfo.accelX;
        float y = gpsInfo.accelY;
        float z = gpsInfo.accelZ;
        // -999 marks a missing axis.
        if (x != -999 && y != -999 && z != -999) {
            // x and y are clamped to the range -0.5 to 0.5 so the dot stays inside the disc; when
            // any axis is missing, the old tilt and text stay and no redraw is requested.
            if (x > 0.5f) {
                tiltX = 0.5f;
            } else if (x < -0.5f) {
                tiltX = -0.5f;
            } else {
                tiltX = x;

            }
            if (y > 0.5f) {
                tiltY = 0.5f;
            } else if (y < -0.5f) {
                tiltY = -0.5f;
            } else {
                tiltY = y;
            }

            // The magnitude uses the clamped x and y with the raw z: x 0.3, y 0.4 and z 0 give
            // 0.5, shown as "0.5".
            double g = Math.sqrt(tiltX * tiltX + tiltY * tiltY);
            double cg = Math.sqrt(g * g + z * z);

            valueText = String.format("%.1f", cg);
            postInvalidate();
        }
    }

    @Override
    public void resolveText() {
    }
}
