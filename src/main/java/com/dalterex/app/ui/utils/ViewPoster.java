package com.dalterex.app.ui.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/** A main-thread Handler for a view or dialog, which it holds weakly so pending messages don't keep it alive. */
public class ViewPoster<T> extends Handler {

    public final WeakReference<T> owner;

    public ViewPoster(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }
}
