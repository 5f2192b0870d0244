/*
 * Draws a background, a set of text items and a set of images described by the style, with item
 * text filled from live data values. When the style is set, resolveText substitutes resolver
 * output into flagged items. initialize then builds one paint per text item and one drawable per
 * image, and drawContent draws them in that order. setGnrmcData copies data values into item text
 * and shows or hides the whole view based on a visibility key or a hide marker in an item's value.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import app.overlay.DataPresenter;

import paint.PaintUtils;

import item.ImageItem;
import item.TextItem;

import measure.TextMeasurer;

import style.TxtImgStyle;

import java.util.ArrayList;
import java.util.List;

import util.StringUtils;

/**
 * 通用文字和图片显示控件
 */
public class CommTxtImgWidget extends AbsGpsWidget<TxtImgStyle> {

    public CommTxtImgWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CommTxtImgWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommTxtImgWidget(Context context) {
        super(context);
    }

    public List<TextPaint> textPaints;
    public List<Drawable> imageDrawables;
    public Drawable background;
    /**
     * Set when data hid the view; while it is set, samples flagged as unchanged are ignored.
     */
    public boolean hidden = false;

    @Override
    public void initialize() {
        // 背景
        if (!StringUtils.isEmpty(styleData.imagePath)) {
            // An image path takes precedence over a background color; with neither, no background
            // is drawn.
            Bitmap bitmap = BitmapFactory.decodeFile(styleData.resolvePath(styleData.imagePath));
            background = new BitmapDrawable(bitmap);
        } else if (!StringUtils.isEmpty(styleData.backgroundColor)) {
            background = new ColorDrawable(PaintUtils.parseColor(styleData.backgroundColor));
        }
        // 解析文字
        textPaints = new ArrayList<>(styleData.textItems.size());
        // textPaints is filled in the same order as textItems, and drawContent pairs them by
        // index.
        for (TextItem item : styleData.textItems) {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(item.align);
            if (item.color != -1) {
                textPaint.setColor(item.color);
            }
            // A zero length falls back to the text length. A prefix of FULL_STR is the sample used
            // to size the paint; a longer text is sized by the whole of it.
            if(item.length == 0 && !StringUtils.isEmpty(item.text)){
                item.length = item.text.length();
            }
            String eg = FULL_STR.substring(0,Math.min(item.length, FULL_STR.length()));
            PaintUtils.setupPaint(textPaint, item.x, item.y, eg);
            // The position is worked out once from the sized paint's font metrics and stored on
            // the item as its draw point.
            int[] coord = TextMeasurer.measureBounds(textPaint.getFontMetrics(), item);
            item.drawX = coord[0];
            item.drawY = coord[1];
            textPaints.add(textPaint);
        }
        // 解析图片
        imageDrawables = new ArrayList<>(styleData.imageItems.size());
        for (ImageItem item : styleData.imageItems) {
            Bitmap bitmap = BitmapFactory.decodeFile(styleData.resolvePath(item.path));
            Drawable drawable = new BitmapDrawable(bitmap);
            // Each image keeps the rectangle given by its item, so drawContent only has to draw
            // it.
            drawable.setBounds(item.x, item.y, item.x + item.width, item.y + item.height);
            imageDrawables.add(drawable);
        }
        initialized = true;
    }

    public static final String FULL_STR = "DDDDDDDDDDDDDDDDDDDDDDD";

    @Override
    public void drawContent(Canvas canvas) {
        // 设置背景
        if (null != background) {
            // The background bounds are reset to the style size on every draw.
            background.setBounds(0, 0, styleData.width, styleData.height);
            background.draw(canvas);
        }
        if (styleData.textItems != null && styleData.textItems.size() > 0) {
            // 绘制文字
            for (int i = 0; i < textPaints.size(); i++) {
                // Items with empty text are skipped, so a blank value draws nothing for that item.
                TextItem item = styleData.textItems.get(i);
                if (!StringUtils.isEmpty(item.text)) {
                    canvas.drawText(item.text, item.drawX, item.drawY, textPaints.get(i));
                }
            }
        }
        if (styleData.imageItems != null && styleData.imageItems.size() > 0) {
            // 绘制图片
            for (Drawable drawable : imageDrawables) {
                drawable.draw(canvas);
            }
        }
    }

    @Override
    public void resolveText() {
        if (styleData.textItems.size() > 0) {
            for (TextItem item : styleData.textItems) {
                // Only items carrying a resolve flag are resolved, and the result replaces their
                // text; this runs from setStyleData before initialize, so the length fallback sees
                // the resolved text.
                if (!StringUtils.isEmpty(item.resolveFlag)) {
                    item.text = styleData.resolver.resolve(item.text);
                }
            }
        }
    }

    @Override
    public void setGnrmcData(DataPresenter gnrmcData) {
        if (hidden && !gnrmcData.changed) {
            // 只要求隐藏,不变不处理
            return;
        }

        if (!StringUtils.isEmpty(styleData.visibilityKey)) {
            // With a visibility key, the view shows only when that key's value equals UI_SHOW; any
            // other value hides it and skips the text updates.
            boolean visible = DataPresenter.UI_SHOW.equals(gnrmcData.values.get(styleData.visibilityKey));
            setVisibility(visible ? VISIBLE : GONE);
            if (!visible) {
                hidden = true;
                this.gnrmcData = gnrmcData;
                return;
            }
        }
        hidden = false;
        if (styleData.textItems.size() > 0) {
            for (TextItem item : styleData.textItems) {
                // Each keyed item takes its text directly from the data; the first item whose
                // value is UI_HIDE hides the whole view and leaves later items unchanged.
                if (!StringUtils.isEmpty(item.valueKey)) {
                    String value = gnrmcData.values.get(item.valueKey);
                    // 根据键值控制隐藏
                    if (DataPresenter.UI_HIDE.equals(value)) {
                        // 隐藏该控件
                        setVisibility(GONE);
                        hidden = true;
                        break;
                    }
                    item.text = value;
                }
            }
        }
        if (!hidden) {
            setVisibility(VISIBLE);
        }
        this.gnrmcData = gnrmcData;
        postInvalidate();
    }
}
