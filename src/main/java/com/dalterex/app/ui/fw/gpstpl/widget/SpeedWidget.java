/*
 * Draws a speedometer for the latest speed in one of two styles chosen by layoutType. Type 1 is a
 * half dial: an optional dial image, a colored arc from the left over the top, the converted speed
 * and unit text, and an optional needle image rotated with the arc. Any other type is a round
 * gauge with a track ring and an arc sweeping from the bottom. setGnrmcData only stores the speed
 * and requests a redraw; drawContent reads the unit from the SDK configuration on every draw.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.utils.DensityUtils;

import app.overlay.DataPresenter;

import style.SpeedStyle;

import utils.FlagParser;
import util.StringUtils;

/**
 * 车速表
 */
public class SpeedWidget extends AbsGpsWidget<SpeedStyle> {

    public SpeedWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpeedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedWidget(Context context) {
        super(context);
    }

    public Paint trackPaint;
    public Paint bitmapPaint;
    public Paint arcPaint;
    public RectF arcBounds;
    public TextPaint textPaint;
    public Matrix matrix = new Matrix();

    public Bitmap dialBitmap;
    public Bitmap needleBitmap;

    public String unitText = "km/h";
    public String unitTemplate = "km/h";
    /**
     * The speed that fills the 180 degree arc in layout type 1; the round gauge does not use it.
     */
    public int maxSpeed = 340;
    /**
     * 当前速度
     */
    public float speed = 0;
    /**
     * The half-dial pivot coordinate, taken from the view height in initialize.
     */
    public float size = 0;


    @Override
    public void initialize() {
        trackPaint = new Paint();
        arcPaint = new Paint();
        bitmapPaint = new Paint();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        trackPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(styleData.arcWidth);
        bitmapPaint.setStyle(Paint.Style.FILL);
        textPaint.setStyle(Paint.Style.FILL);
        trackPaint.setAntiAlias(true);
        bitmapPaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        if (styleData.layoutType == 1) {
            // initialize runs from the first draw, after layout, so height is already known here.
            size = height;
            int padding = 4;
            // For height 100 the bounds are (4, 4, 192, 192), a circle centered at (98, 98) whose
            // top half fills the view height.
            arcBounds = new RectF(padding, padding, (size - padding) * 2, (size - padding) * 2);
            // 解析仪表盘图片
            if (!StringUtils.isEmpty(styleData.dialImage)) {
                dialBitmap = BitmapFactory.decodeFile(styleData.resolvePath(styleData.dialImage));
            }
            if (!StringUtils.isEmpty(styleData.needleImage)) {
                needleBitmap = BitmapFactory.decodeFile(styleData.resolvePath(styleData.needleImage));
            }
            arcPaint.setColor(styleData.arcColor);
        }
        initialized = true;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (styleData.layoutType == 1) {
            if (dialBitmap != null) {
                // The dial image is scaled by the view width only, keeping its aspect ratio.
                float scaleFactor = (float) width / dialBitmap.getWidth();
                matrix.reset();
                matrix.setScale(scaleFactor, scaleFactor);
                canvas.drawBitmap(dialBitmap, matrix, bitmapPaint);
            }
            // The sweep grows linearly from the left: speed 170 with maxSpeed 340 gives 90
            // degrees, ending straight up.
            float arc = speed * 180.0f / maxSpeed;
            canvas.drawArc(arcBounds, -180, arc, false, arcPaint);

            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(styleData.speedColor);
            textPaint.setTextSkewX(-0.2f);
            textPaint.setTextSize(DensityUtils.dpToPx(context, styleData.speedTextSize));
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            int baseline = fontMetricsInt.bottom - fontMetricsInt.descent;
            // Speed is rounded to a whole number before FlagParser.convertSpeed converts it for
            // the configured unit; the value ends 5 pixels left of the pivot and the unit starts 5
            // pixels right of it.
            canvas.drawText(String.format("%.1f",
                    FlagParser.convertSpeed((int)(speed+0.5), DalterexSDK.configMgr.config.speedUnit)), size - 5, size * 0.9f - baseline, textPaint);

            textPaint.setColor(styleData.unitColor);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSkewX(-0.2f);
            textPaint.setTextSize(DensityUtils.dpToPx(context, styleData.unitTextSize));
            Paint.FontMetricsInt fontMetricsInt2 = textPaint.getFontMetricsInt();
            int baseline2 = fontMetricsInt2.bottom - fontMetricsInt2.descent;
            String str = DalterexSDK.configMgr.config.speedUnit;
            canvas.drawText(str, size + 5, size * 0.9f - baseline2, textPaint);

            if (needleBitmap != null) {
                // 绘制指针
                matrix.reset();

                float scaleFactor2 = size * 0.8f / needleBitmap.getWidth();
                matrix.postScale(scaleFactor2, scaleFactor2, 0, 0);
                // Unrotated, the scaled needle spans 0.8 of size starting at x = size / 8 and is
                // vertically centered on y = size; rotating it by the arc sweep about (size, size)
                // turns it with the arc.
                matrix.postTranslate(size * 1 / 8, size - (needleBitmap.getHeight() * scaleFactor2) / 2);
                matrix.postRotate(arc, size, size);
                canvas.drawBitmap(needleBitmap, matrix, bitmapPaint);
            }

            return;
        }


        int margin = styleData.bandWidth;
        // The local width is the arc stroke width and hides the view width field in this branch.
        int width = styleData.arcWidth;
        int m = width / 2;
        bitmapPaint.setColor(styleData.backgroundColor);
        // 绘制整个背景
        canvas.drawCircle(centerX, centerY, radius, bitmapPaint);
        // 绘制轨道
        trackPaint.setColor(styleData.trackColor);
        trackPaint.setStrokeWidth(styleData.trackWidth);
        canvas.drawCircle(centerX, centerY, radius - margin, trackPaint);
        // The inner disc in the background color covers the center, leaving the track ring at
        // radius - margin visible.
        canvas.drawCircle(centerX, centerY, radius - 3 * margin, bitmapPaint);


        // 构造矩形区域
        RectF arcBounds = new RectF(centerX - (radius - 3 * margin) + m,
                centerY - (radius - 3 * margin) + m, centerX + (radius - 3 * margin) - m,
                centerY + (radius - 3 * margin) - m);
        // The arc bounds are inset by half the stroke width so the thick arc stays within the
        // inner disc radius.
        trackPaint.setColor(styleData.arcColor);
        trackPaint.setStrokeWidth(styleData.arcWidth);
        // The sweep starts at the bottom at two degrees per unit of speed, so 90 gives a half
        // circle and 180 a full one.
        canvas.drawArc(arcBounds, 90, speed * 2, false, trackPaint);
        // 绘制车速
        textPaint.setColor(styleData.speedColor);
        textPaint.setTextSize(styleData.speedTextSize);
        canvas.drawText(String.format("%.1f",FlagParser.convertSpeed((int)(speed+0.5),
                        DalterexSDK.configMgr.config.speedUnit)),
                centerX, centerY + styleData.speedTextSize / 2, textPaint);

        textPaint.setColor(styleData.unitColor);
        textPaint.setTextSize(styleData.unitTextSize);
        canvas.drawText(DalterexSDK.configMgr.config.speedUnit, centerX,
                centerY + styleData.speedTextSize + styleData.unitTextSize / 2, textPaint);
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setGnrmcData(DataPresenter gnrmcData) {
        speed = gnrmcData.speed;
        postInvalidate();
    }

    @Override
    public void resolveText() {
        // unitText is resolved from the fixed template when the style is set.
        unitText = styleData.resolver.resolve(unitTemplate);
    }
}
