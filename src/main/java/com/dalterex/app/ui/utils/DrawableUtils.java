package com.dalterex.app.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * Puts icons on the four sides of a TextView. A resource id of 0 means no icon on that side, and
 * each loaded drawable is given bounds equal to its minimum size before being attached.
 */
public class DrawableUtils {

    /**
     * 设置文本框的上下左右图标
     *
     * @param textView   文本框
     * @param leftDrawableId 左边
     * @param topDrawableId 上边
     * @param rightDrawableId 右边
     * @param bottomDrawableId 下边
     */
    public static void setCompoundDrawables(Context ctx, TextView textView, int leftDrawableId, int topDrawableId, int rightDrawableId, int bottomDrawableId) {
        Drawable leftDrawable = null;
        Drawable topDrawable = null;
        Drawable rightDrawable = null;
        Drawable bottomDrawable = null;
        // A zero id leaves that side null, which removes any icon already on that side.
        if (leftDrawableId != 0) {
            Drawable drawable = ContextCompat.getDrawable(ctx, leftDrawableId);
            // setCompoundDrawables draws with the drawable's own bounds. Without these bounds it
            // would have an empty rectangle and not appear. For example, a drawable with a minimum
            // size of 24 by 24 gets bounds (0, 0, 24, 24).
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            leftDrawable = drawable;
        }
        if (topDrawableId != 0) {
            Drawable drawable = ContextCompat.getDrawable(ctx, topDrawableId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            topDrawable = drawable;
        }
        if (rightDrawableId != 0) {
            Drawable drawable = ContextCompat.getDrawable(ctx, rightDrawableId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rightDrawable = drawable;
        }
        if (bottomDrawableId != 0) {
            Drawable drawable = ContextCompat.getDrawable(ctx, bottomDrawableId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            bottomDrawable = drawable;
        }
        // All four sides are set in one call, so every side not given here is cleared.
        textView.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
    }

    /**
     * 设置文本框底部图标
     * @param ctx ctx
     * @param textView 文本框
     * @param bottomDrawableId 底部图标
     */
    public static void setBottomDrawable(Context ctx, @NonNull TextView textView, @DrawableRes int bottomDrawableId) {
        // Clears the left, top and right icons too, since they are passed as 0.
        setCompoundDrawables(ctx, textView, 0, 0, 0, bottomDrawableId);
    }

    /**
     * 清除图标
     * @param ctx ctx
     * @param textView 文本框
     */
    public static void clearCompoundDrawables(Context ctx, @NonNull TextView textView) {
        // All four ids are 0, so every side becomes null and no drawable is loaded.
        setCompoundDrawables(ctx, textView, 0, 0, 0, 0);
    }
}
