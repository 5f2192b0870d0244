/*
 * Base view for overlay widgets that draw from a style object and live GPS samples. A caller first
 * passes the style to setStyleData, which resolves its text and marks the view ready; until then
 * onDraw draws nothing. On the first draw after that, onDraw calls the subclass's initialize,
 * which sets initialized so it runs once, and every draw then goes to drawContent. onLayout keeps
 * the size, center and radius that subclasses draw with, and new samples arrive through
 * setGnrmcData.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.overlay.DataPresenter;
import app.overlay.TrackPlayback;

import style.Widget;

/**
 * 支持GPS数据的界面控件基类
 */
public abstract class AbsGpsWidget<T extends Widget> extends View {

    public AbsGpsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbsGpsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsGpsWidget(Context context) {
        super(context);
    }

    public final String className = getClass().getSimpleName();
    public Context context;

    /**
     * 样式数据
     */
    public T styleData;

    /**
     * 宽度
     */
    public int width;
    /**
     * 高度
     */
    public int height;
    /**
     * 中心点X
     */
    public int centerX;
    /**
     * 中心点Y
     */
    public int centerY;
    /**
     * 半径
     */
    public int radius;

    /**
     * 准备好绘制
     */
    public boolean ready = false;

    /**
     * 初始化完毕
     */
    public boolean initialized = false;

    /**
     * 当前GNRMC数据
     */
    public DataPresenter gnrmcData;

    /**
     * Caches geometry on each layout; for a 300 by 200 view the center is (150, 100) and the
     * radius is 100, the shorter half.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
        centerX = width / 2;
        centerY = height / 2;
        radius = Math.min(centerX, centerY);
    }

    /**
     * 绘制文字的解析语法
     */
    public abstract void resolveText();

    /**
     * 初始化
     */
    public abstract void initialize();

    /**
     * 设置样式文件
     */
    public void setStyleData(T styleData) {
        this.styleData = styleData;
        // The context field is filled here and not in the constructors, so subclasses that use it
        // need the style set first.
        this.context = getContext();
        // 解析样式
        styleData.resolvedText = styleData.resolver.resolve(styleData.rawText);
        resolveText();
        // Ready is set last so onDraw cannot reach initialize before the style and its resolved
        // text exist.
        ready = true;
    }

    /**
     * 设置当前的GNR
     */
    public abstract void setGnrmcData(DataPresenter gnrmcData);

    /**
     * 绘制内容实现
     */
    public abstract void drawContent(Canvas canvas);

    @Override
    public void onDraw(Canvas canvas) {
        if (!ready) {
            return;
        }

        // Initializing inside the first draw means layout has already run, so width and height are
        // known to initialize.
        if (!initialized) {
            initialize();
        }

        drawContent(canvas);
    }

    public void setDataSource(TrackPlayback trackPlayback) {
    }
}
