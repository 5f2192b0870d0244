package com.dalterex.app.ui.utils;

import android.content.Context;
import android.widget.ImageView;

import f.g_2;
import l.b_2;

public class ImageLoadUtils {

    /**
     * 加载图片
     * @param ctx ctx
     * @param model uri/ String 等
     * @param imageView ImageView
     */
    public static <T> void loadImage(Context ctx, T model, ImageView imageView) {
        // A null imageView returns without loading; ctx and model are passed on unchecked.
        if (imageView == null) return;
        g_2.s(ctx).q(model)
                .m(imageView);
    }

    /**
     * 以不缓存的方式加载
     * @param ctx ctx
     * @param url url
     * @param imageView ImageView
     */
    public static void loadUrl(Context ctx, String url, ImageView imageView) {
        // Same null guard as loadImage.
        if (imageView == null) return;

        g_2.s(ctx).r(url)
                .I()
                .q(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .h(b_2.NONE).B()
                .m(imageView);
    }

}
