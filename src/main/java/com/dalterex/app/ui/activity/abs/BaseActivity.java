package com.dalterex.app.ui.activity.abs;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;

import com.dalterex.app.core.fw.db.PrefStore;

import app.dialog.CommonDialog;
import app.dialog.WaitingDialog;

/**
 * Base of the app's screens: toasts, status bar, orientation and work posted to the UI thread.
 * Callers use several names for each of these; the extra names are one-line delegates.
 */
public class BaseActivity extends AppCompatActivity {

    public final String TAG = getClass().getSimpleName();
    public final String tag = TAG;
    public final String logTag = TAG;

    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** The dialogs a screen and its helpers (update, waiting) keep open on it. */
    public CommonDialog dialog;
    public CommonDialog progressDialog;
    public WaitingDialog waitingDialog;

    /** A short toast; safe from any thread. */
    public void showToast(String text) {
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showMessage(String text) {
        showToast(text);
    }

    public void showMessage(int resId) {
        showToast(resId);
    }

    public void showTextToast(String text) {
        showToast(text);
    }

    public void showToastText(String text) {
        showToast(text);
    }

    public void showErrorToast(int resId) {
        showToast(resId);
    }

    public void showTip(int resId) {
        showToast(resId);
    }

    /** color 0 leaves the bar transparent; darkIcons draws its icons dark for a light background. */
    public void setStatusBar(int color, boolean darkIcons) {
        getWindow().setStatusBarColor(color);
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void setStatusBarStyle(int color, boolean darkIcons) {
        setStatusBar(color, darkIcons);
    }

    public void initStatusBar(int color, boolean darkIcons) {
        setStatusBar(color, darkIcons);
    }

    public boolean isPageDestroyed() {
        return isFinishing() || isDestroyed();
    }

    public boolean isClosing() {
        return isPageDestroyed();
    }

    public boolean isInactive() {
        return isPageDestroyed();
    }

    public boolean isForeground() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isPortrait() {
        return !isLandscape();
    }

    public void switchToPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void switchToLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public void postDelayed(Runnable r, long delayMs) {
        uiHandler.postDelayed(r, delayMs);
    }

    public void post(Runnable r) {
        postDelayed(r, 0);
    }

    public void postToUi(Runnable r) {
        postDelayed(r, 0);
    }

    public void postToUiDelayed(Runnable r, long delayMs) {
        postDelayed(r, delayMs);
    }

    public void runDelayed(Runnable r, long delayMs) {
        postDelayed(r, delayMs);
    }

    /** Closes the screen with the platform's closing animation. */
    public void exitPage() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** index 0 follows the system, 1 is light, 2 dark; the choice is kept under dark_mode_index_tagint. */
    public void applyDarkMode(int index) {
        PrefStore.put("dark_mode_index_tagint", index);
        AppCompatDelegate.setDefaultNightMode(index == 1 ? AppCompatDelegate.MODE_NIGHT_NO
                : index == 2 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
