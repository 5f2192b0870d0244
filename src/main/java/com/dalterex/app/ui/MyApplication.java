package com.dalterex.app.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import com.dalterex.app.core.modules.base.DalterexSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * The app: starts the core (DalterexSDK and its modules; their delayed, network-facing part runs
 * once the user has agreed to the privacy terms, see SplashActivity) and keeps its open screens,
 * so that exit can close them all.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static MyApplication instance;

    public final List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        DalterexSDK.init(this);
    }

    /** Ends the app: every open screen closes, then the process. */
    public void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    public void exit() {
        exitApp();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
