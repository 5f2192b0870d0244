package com.dalterex.app.ui.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import d7.Callback;

/**
 * Runs a callback once when the whole app returns to the foreground. The first ON_START is
 * skipped, because the lifecycle delivers it on registration when the app is already started. The
 * callback runs on the next ON_START, and then the observer removes itself.
 */
public class ProcessUtil {

    public static void observeAppForeground(Callback callback) {

        LifecycleOwner lifecycleOwner = ProcessLifecycleOwner.get();

        lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {
            public boolean isFirstStart = true;

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            private void onAppForeground() {
                if (isFirstStart) {
                    isFirstStart = false;
                    return;
                }
                if (callback != null) callback.call();
                // Removing the observer after the call makes the callback run at most once for
                // each registration.
                lifecycleOwner.getLifecycle().removeObserver(this);
            }
        });
    }

}
