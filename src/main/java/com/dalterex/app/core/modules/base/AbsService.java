package com.dalterex.app.core.modules.base;

import android.content.Context;

/**
 * A module of the app, registered in DalterexSDK: init() at start, initDelay() and initInnerDelay()
 * after it, onDestroy() at exit.
 */
public abstract class AbsService {
    public final String TAG = getClass().getSimpleName();
    public Context context;

    public AbsService(Context context) {
        this.context = context;
    }

    public void init() {
    }

    public void initDelay() {
    }

    public void initInnerDelay() {
    }

    public void onDestroy() {
    }
}
