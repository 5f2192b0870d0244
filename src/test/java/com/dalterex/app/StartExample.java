package com.dalterex.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import api.ApiUrls;
import http.HttpConnection;
import standin.camera.StandInCamera;
import standin.server.StandInServer;
import util.ThreadUtils;

/**
 * The README's start example (not one of the tests): Robolectric plays the phone. It starts the
 * stand-in camera and app server, points the address settings at them, puts the phone on the
 * camera's Wi-Fi and grants what the user would, opens the launcher and prints what the screen
 * shows as the user agrees and adds the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        StandInCamera camera = StandInCamera.start("nvt");
        StandInServer server = StandInServer.start();
        HttpConnection.cameraHost = "127.0.0.1";
        ApiUrls.baseUrl = server.baseUrl();
        PhoneWifi.join(camera.state.ssid, camera.state.mac);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        print("Launcher: consent", consent.getWindow().getDecorView());
        consent.findViewById(R.id.tv_confirm).performClick();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        idle(1000);
        print("Main screen", main.getWindow().getDecorView());

        // Add camera: the guide sends the user to the Wi-Fi settings (the phone is on the camera's
        // Wi-Fi already) and reports back; the tab then finds and connects the camera.
        main.findViewById(R.id.btn_add_camera).performClick();
        Intent guide = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(guide, Activity.RESULT_OK, null);
        controller.pause().stop().restart().resume();
        idle(8000);
        print("Camera tab after Add camera", main.getWindow().getDecorView());
        camera.stop();
        server.stop();
    }

    /** Runs the main looper while the app's background work goes on. */
    private static void idle(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            ThreadUtils.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String title, View root) {
        StringBuilder out = new StringBuilder("== " + title + " ==\n");
        collect(root, out);
        System.out.println(out);
    }

    /** The text of every TextView on screen (buttons included), in layout order. */
    private static void collect(View view, StringBuilder out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
