/*
 * Plots speed or altitude against time as a line with a gradient-filled area beneath it, a dot on
 * the newest sample and a boxed value label. setDataSource scans a whole playback track once to
 * fix the time span and the value scale. setGnrmcData appends live samples to points, and
 * drawContent rebuilds both paths from points on every redraw using that scale. The style's
 * valueKind picks which reading getValue and formatValue use, and setDataSource must run before
 * drawing for the scale to be set.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import app.overlay.DataPresenter;
import app.overlay.TrackPlayback;

import style.CurveStyle;

import gps.GpsInfo;

import measure.TextMeasurer;

import java.util.ArrayList;
import java.util.List;

import util.StringUtils;

/**
 * 曲线
 */
public class CommCurveWidget extends AbsGpsWidget<CurveStyle> {

    public CommCurveWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CommCurveWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommCurveWidget(Context context) {
        super(context);
    }

    public TextPaint labelPaint;
    public Paint linePaint, dotPaint, areaPaint;
    public Shader gradientShader;
    public Path linePath, areaPath;
    public float valueRange;
    public float maxValue;
    public float minValue;
    /**
     * -999 means no first value yet; setDataSource sets it from the first usable sample, and the
     * curve starts from it.
     */
    public float firstValue = -999;
    public float labelWidth;
    public Bitmap backgroundBitmap;
    public List<GpsInfo> points = new ArrayList<>();
    public GpsInfo lastPoint;
    public long startTime;
    public long timeSpan;
    public int padding = 0;

    @Override
    public void initialize() {
        // Padding is the style width, and it caps the plot width and height in drawContent.
        padding = styleData.width;
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(styleData.dotColor);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(styleData.lineWidth);
        linePaint.setColor(styleData.lineColor);

        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);
        areaPaint.setStyle(Paint.Style.FILL);

        // Both x coordinates are equal, so the gradient runs vertically from y 0 to the style
        // height through the style's gradientEnd colors, spaced evenly because positions are null.
        gradientShader = new LinearGradient((styleData.width - padding)/2, 0, (styleData.width - padding)/2,
                styleData.height, styleData.gradientEnd, null, Shader.TileMode.CLAMP);
        areaPaint.setShader(gradientShader);

        linePath = new Path();
        areaPath = new Path();

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(styleData.labelColor);
        labelPaint.setTextSize(styleData.labelSize);
        // The label box width comes from this fixed sample text, not from the value being shown.
        labelWidth = TextMeasurer.measureWidth(labelPaint, "120 km/h");

        if (!StringUtils.isEmpty(styleData.backgroundImage)) {
            backgroundBitmap = BitmapFactory.decodeFile(styleData.resolvePath(styleData.backgroundImage));
            setBackground(new BitmapDrawable(backgroundBitmap));
        }

        initialized = true;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void drawContent(Canvas canvas) {
        int count = points.size();
        // The plot area is clamped in the style object itself, so the clamp persists across draws.
        styleData.plotWidth = Math.min(padding, styleData.plotWidth);
        styleData.plotHeight = Math.min(padding, styleData.plotHeight);
        int w = styleData.plotWidth;
        int h = styleData.plotHeight;
        // 水平和垂直方向使用相同的偏移
        int offset = (styleData.height - styleData.plotHeight) / 2;
        // 绘制波形
        if (count > 0) {
            // 每次重绘重新构造路径
            linePath.reset();
            areaPath.reset();
            int startX = offset;
            // Example: style height 200 and plotHeight 160 give offset 20; with maxValue 100,
            // firstValue 40 and valueRange 100, startY is 20 + 0.6 * 160 = 116, so larger values
            // sit higher.
            int startY = offset + (int) ((maxValue - firstValue) / valueRange * h);
            int endX = offset;

            linePath.moveTo(startX, startY);
            areaPath.moveTo(startX, startY);
            // The loop starts at index 1 because the first vertex is firstValue at the left edge;
            // x is the sample's share of timeSpan, so a sample halfway through with w 160 lands at
            // 20 + 80 = 100.
            for (int i = 1; i < count; i++) {
                endX = offset + (int) ((double) (points.get(i).time - startTime) / timeSpan * w);
                int endY = offset + (int) ((double) (maxValue - getValue(points.get(i))) / valueRange * h);
                linePath.lineTo(endX, endY);
                // The fill edge is lowered by half the stroke width so the area starts under the
                // line instead of over it.
                areaPath.lineTo(endX, endY + styleData.lineWidth / 2);
            }
            // Closing down to the plot bottom and back to the start turns the area path into a
            // filled region under the curve.
            areaPath.lineTo(endX, offset + styleData.plotHeight);
            areaPath.lineTo(startX, offset + styleData.plotHeight);
            areaPath.lineTo(startX, startY + styleData.lineWidth / 2);
            canvas.drawPath(linePath, linePaint);
            canvas.drawPath(areaPath, areaPaint);
            // The dot marks lastPoint, placed at the time of the last list entry, which
            // setGnrmcData keeps equal to it.
            canvas.drawCircle(
                    offset + (int) ((double) (points.get(count - 1).time - startTime) / timeSpan * w),
                    offset + (int) ((double) (maxValue - getValue(lastPoint)) / valueRange * h),
                    styleData.dotRadius, dotPaint);
            // The box is centered on the style width, starts 10 pixels below the top and has 10
            // pixels of padding on each side; it is filled with the dot color, and the label
            // baseline sits at its lower padding.
            canvas.drawRect(styleData.width / 2 - labelWidth / 2 - 10, 10,
                    styleData.width / 2 + labelWidth / 2 + 10,
                    10 + styleData.labelSize * 3 / 2 + 10, dotPaint);

            String format = formatValue(lastPoint);
            canvas.drawText(format, styleData.width / 2, 10 + styleData.labelSize * 3 / 2, labelPaint);
        }
    }

    /**
     * Kinds other than speed and altitude read as 0.
     */
    public final float getValue(GpsInfo gpsInfo) {
        switch (styleData.valueKind) {
            case "speed":
                return gpsInfo.speed;
            case "altitude":
                return gpsInfo.altitude;
            default:
                return 0F;
        }
    }

    public final String formatValue(GpsInfo gpsInfo) {
        // Speed is rounded half up, so 63.6 shows as "64 km/h"; altitude is truncated, so 12.9
        // shows as "12"; other kinds show "--".
        switch (styleData.valueKind) {
            case "speed":
                return (int) (gpsInfo.speed + 0.5) + " km/h";
            case "altitude":
                return String.valueOf((int) gpsInfo.altitude);
        }
        return "--";
    }

    @Override
    public void setDataSource(TrackPlayback trackPlayback) {
        if (null == trackPlayback.samples)
            return;
        // firstValue, maxValue and minValue are not reset here, so on the first call they start
        // from their field values of -999, 0 and 0.
        points.clear();
        int size = trackPlayback.samples.size();
        startTime = trackPlayback.samples.get(0).time;
        // timeSpan is the first-to-last time difference that drawContent divides each sample's
        // time offset by.
        timeSpan = trackPlayback.samples.get(size - 1).time - startTime;
        switch (styleData.valueKind) {
            case "speed":
                for (int i = 0; i < size; i++) {
                    GpsInfo gpsInfo = trackPlayback.samples.get(i);
                    // In both branches, samples with altitude -1 are skipped and the first sample
                    // with altitude -999 ends the scan.
                    if (gpsInfo.altitude != -1) {
                        if (gpsInfo.altitude != -999) {
                            if (firstValue == -999) {
                                firstValue = gpsInfo.speed;
                            }
                            if (gpsInfo.speed > maxValue) {
                                maxValue = gpsInfo.speed;
                            }
                        } else {
                            break;
                        }
                    }
                }
                // maxValue starts at 0, so speed is scaled from 0 up to the fastest sample.
                valueRange = maxValue;
                break;
            case "altitude":
                for (int i = 0; i < size; i++) {
                    GpsInfo gpsInfo = trackPlayback.samples.get(i);
                    if (gpsInfo.altitude != -1) {
                        if (gpsInfo.altitude != -999) {
                            if (firstValue == -999) {
                                firstValue = gpsInfo.altitude;
                            }
                            if (maxValue < gpsInfo.altitude) {
                                maxValue = gpsInfo.altitude;
                            }
                            if (minValue > gpsInfo.altitude) {
                                minValue = gpsInfo.altitude;
                            }
                        } else {
                            break;
                        }
                    }
                }
                // 都大于零不需要补
                if (minValue > 0) {
                    valueRange = maxValue;
                } else {
                    // minValue starts at 0 and only decreases, so this equals maxValue when no
                    // altitude is negative; altitudes from -20 to 80 give a range of 100.
                    valueRange = maxValue - minValue;
                }
                break;
            default:
                return;
        }
    }

    @Override
    public void setGnrmcData(DataPresenter gnrmcData) {
        // A sample older than the newest stored one means playback went back in time, so the
        // plotted history restarts from it.
        if (points.size() > 0 && gnrmcData.lastSample.time < points.get(points.size() - 1).time) {
            // 时间回归重新开始
            points.clear();
        }
        lastPoint = gnrmcData.lastSample;
        points.add(gnrmcData.lastSample);
        // postInvalidate lets this run off the UI thread; the redraw rebuilds the paths from
        // points.
        postInvalidate();
    }

    @Override
    public void resolveText() {
    }
}
