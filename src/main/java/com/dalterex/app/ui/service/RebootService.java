/*
 * Restarts the app from a started service. onCreate waits 100 ms and then calls restartApp, which
 * starts a splash activity through startLauncherActivity and stops the service. onDestroy then
 * schedules exitProcess for 1000 ms later, so the current process ends after the new launch intent
 * has been sent. startLauncherActivity picks a splash component by its enabled state and then
 * walks a chain of fallbacks, using canResolveActivity at each step, before it copies any extras
 * and starts the activity.
 */
package com.dalterex.app.ui.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;

import b7.Logger;

import java.io.Serializable;
import java.util.Map;

/**
 * describe 重启服务
 */
public class RebootService extends Service {

    /**
     * Created in onCreate and used again in onDestroy to post the delayed exit, so onDestroy
     * depends on onCreate having run first.
     */
    public Handler handler;


    @Override
    public void onCreate() {
        super.onCreate();
        // The no-argument Handler binds to the looper of the calling thread, which for onCreate is
        // the main thread, so both delayed posts run there.
        handler = new Handler();
        // 延迟重启应用
        handler.postDelayed(this::scheduleRestart, 100);
    }

    /**
     * Starts the launch with no extras, then stopSelf ends the service, which leads to onDestroy
     * and the delayed process exit.
     */
    public final void restartApp() {
        startLauncherActivity(this, null);
        // 停止服务
        stopSelf();
    }

    /**
     * 启动应用进行重启
     * @param context context
     */
    public static void startLauncherActivity(Context context, Map<String, Object> data) {

        // NEW_TASK is needed because the context may be this service rather than an activity, and
        // starting an activity from a non-activity context requires a new task.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String packageName = context.getPackageName();
        ComponentName componentDefaultName = new ComponentName(packageName, "com.dalterex.app.ui.activity.SplashDefaultActivity");
        ComponentName componentNewIconName = new ComponentName(packageName, "com.dalterex.app.ui.activity.SplashUpdateIconActivity");
        // 启动的组件默认为 componentDefaultName，如果该组件未处于启用状态，则使用 componentNewIconName
        int enabledState = context.getPackageManager().getComponentEnabledSetting(componentDefaultName);
        // Only an explicitly enabled state counts here. A component left at its manifest default
        // reports COMPONENT_ENABLED_STATE_DEFAULT, so it takes the else branch and the update-icon
        // splash is tried first.
        if (enabledState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            launchIntent.setComponent(componentDefaultName);
        } else {
            launchIntent.setComponent(componentNewIconName);
        }

        // 检测此组件是否存在
        final boolean resolves = canResolveActivity(context, launchIntent);
        // The fallback order depends on the first pick. From the update-icon splash it goes to the
        // default splash, then SplashActivity, then the home screen. From the default splash it
        // goes straight to SplashActivity, then the home screen.
        if (!resolves) {
            // 如果不存在，改用 SplashActivity
            Logger.log("RebootService", "componentName = " + launchIntent.getComponent().getClassName() + " not found");
            ComponentName oldComponentName = new ComponentName(packageName, "com.dalterex.app.ui.activity.SplashActivity");
            // 如果当前的组件是 SplashUpdateIconActivity，则先切换回 componentDefaultName
            if (launchIntent.getComponent().getClassName().equals("com.dalterex.app.ui.activity.SplashUpdateIconActivity")) {
                launchIntent.setComponent(componentDefaultName);
                final boolean res = canResolveActivity(context, launchIntent);
                if (!res) {
                    Logger.log("RebootService", "componentName = " + launchIntent.getComponent().getClassName() + " not found");
                    // 如果都不存在，则使用 SplashActivity
                    launchIntent.setComponent(oldComponentName);
                    final boolean re = canResolveActivity(context, launchIntent);
                    if (!re) {
                        Logger.log("RebootService", "componentName = " + launchIntent.getComponent().getClassName() + "not found, exit app");
                        // Reached only when none of the three splash components resolve; the
                        // intent is still started below. setFlags replaces all flags added above
                        // with NEW_TASK and CLEAR_TOP.
                        launchIntent.setComponent(null);
                        launchIntent.removeCategory(Intent.CATEGORY_LAUNCHER);
                        launchIntent.setAction(Intent.ACTION_MAIN);
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        launchIntent.addCategory(Intent.CATEGORY_HOME);
                    }
                }
            } else {
                // Reached when the default splash was enabled but did not resolve, so only
                // SplashActivity is left to try before the home screen.
                launchIntent.setComponent(oldComponentName);
                final boolean res = canResolveActivity(context, launchIntent);
                // 两个都不存在，则只回到 launcher
                if (!res) {
                    Logger.log("RebootService", "componentName = " + launchIntent.getComponent().getClassName() + " not found, exit app");
                    launchIntent.setComponent(null);
                    launchIntent.removeCategory(Intent.CATEGORY_LAUNCHER);
                    launchIntent.setAction(Intent.ACTION_MAIN);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.addCategory(Intent.CATEGORY_HOME);
                }
            }
        }
        // Each extra is copied with the putExtra overload for its runtime type. Integer and String
        // are tested before Serializable because both are also Serializable. A value matching none
        // of the tested types, such as a Double, is not added. A null map adds nothing.
        if (data != null) {
            for (Map.Entry<String, Object> item : data.entrySet()) {
                Object value = item.getValue();
                if (value instanceof Integer) {
                    launchIntent.putExtra(item.getKey(), (int) value);
                } else if (value instanceof Short) {
                    launchIntent.putExtra(item.getKey(), (short) value);
                } else if (value instanceof Long) {
                    launchIntent.putExtra(item.getKey(), (long) value);
                } else if (value instanceof Byte) {
                    launchIntent.putExtra(item.getKey(), (byte) value);
                } else if (value instanceof Boolean) {
                    launchIntent.putExtra(item.getKey(), (boolean) value);
                } else if (value instanceof String) {
                    launchIntent.putExtra(item.getKey(), (String) value);
                } else if (value instanceof Parcelable) {
                    launchIntent.putExtra(item.getKey(), (Parcelable) value);
                } else if (value instanceof Parcelable) {
                    launchIntent.putExtra(item.getKey(), (Parcelable) value);
                } else if (value instanceof Serializable) {
                    launchIntent.putExtra(item.getKey(), (Serializable) value);
                }
            }
        }
        // Whichever component or home intent survived the checks above is started here.
        context.startActivity(launchIntent);
    }

    /**
     * 指定的 activity 是否可以解析
     * @param ctx ctx
     * @param intent intent
     * @return 是否可以解析
     */
    public static boolean canResolveActivity(Context ctx, Intent intent) {
        // resolveActivity with flags 0 returns null when no activity matches the intent, so a null
        // result means the component cannot be launched.
        final PackageManager packageManager = ctx.getPackageManager();
        final ResolveInfo info = packageManager.resolveActivity(intent, 0);
        return info != null;
    }


    private void scheduleRestart() {
        restartApp();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // exitProcess is posted 1000 ms after destruction, which gives the launch intent started
        // in restartApp time to be dispatched before System.exit ends the process.
        super.onDestroy();
        // 服务销毁后延迟退出进程
        handler.postDelayed(RebootService::exitProcess, 1000);
    }

    /**
     * 退出
     */
    public static void exitProcess() {
        // Exit status 0 ends the whole process, including any of its activities still running in
        // it.
        System.exit(0);
    }
}
