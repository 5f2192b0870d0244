/*
 * Reads a context's display metrics, converts dp to pixels by its density, keeps an activity's
 * screen on, and copies the application's density back onto an activity.
 */
package com.dalterex.app.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** Screen sizes and dp conversion. */
public class DensityUtils {

    public static DisplayMetrics getDisplayMetrics(Context ctx) {
        return ctx.getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context ctx, float dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.75 is 27.5 and becomes 28 px.
        return Math.round(dp * getDisplayMetrics(ctx).density);
    }

    public static int dp2px(Context ctx, float dp) {
        return dpToPx(ctx, dp);
    }

    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Gives the activity the application's density again (showing a dialog can leave another). */
    public static void apply(Activity activity) {
        DisplayMetrics app = activity.getApplication().getResources().getDisplayMetrics();
        DisplayMetrics own = activity.getResources().getDisplayMetrics();
        // The activity's own DisplayMetrics object is changed in place, so later reads through the
        // activity's resources see the application's values.
        own.density = app.density;
        own.scaledDensity = app.scaledDensity;
        own.densityDpi = app.densityDpi;
    }
}
