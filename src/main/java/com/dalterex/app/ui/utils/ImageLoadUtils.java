package com.dalterex.app.ui.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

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
        Glide.with(ctx).load(model)
                .into(imageView);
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

        Glide.with(ctx).load(url)
                .dontAnimate()
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .into(imageView);
    }

}
