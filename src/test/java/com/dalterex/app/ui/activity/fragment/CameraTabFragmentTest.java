/*
 * Drives the camera tab of MainActivity under Robolectric against a StandInCamera on loopback,
 * through connecting, the connect-help retry, the add-camera guide and the my-cameras list. setUp
 * sends camera addresses to loopback, grants permissions, agrees the policy and starts the camera.
 * Tests save their known devices with knownCamera before start(), which launches splash and main
 * and reads tab 0. Background work is awaited by waitFor, which polls while idling the paused main
 * looper; started() pops launched intents until one matches. tearDown relies on start() having set
 * main, and resets the static host and device types that all tests share.
 */
package com.dalterex.app.ui.activity.fragment;

import static org.junit.Assert.assertEquals;
import com.dalterex.app.PhoneWifi;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraGuideActivity;
import com.dalterex.app.ui.activity.CameraListActivity;
import com.dalterex.app.ui.activity.CameraPreviewActivity;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.activity.SplashActivity;
import com.dalterex.app.ui.widget.dialogs.BottomConnectHelpDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.dialog.CommonDialog;
import http.HttpConnection;
import standin.camera.StandInCamera;
import util.ThreadUtils;

/** The camera tab as the launcher opens it: connect, connect help, my cameras, add camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraTabFragmentTest {
    private StandInCamera camera;
    private CameraService service;
    private ActivityController<MainActivity> main;
    private CameraTabFragment tab;

    @Before
    public void setUp() {
        // HttpConnection.mapUrl rewrites camera addresses to this host and keeps their ports, so
        // the app's camera requests reach the local StandInCamera.
        HttpConnection.cameraHost = "127.0.0.1";
        // only the NVT probe: a camera that is not there is then known gone without the 8 s wait
        DalterexSDK.appMode.supportedDevTypes = new Integer[]{1};
        // Granting these up front makes the screens' permission checks pass instead of stopping at
        // a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the policy agreed, SplashActivity starts MainActivity, which start() picks up as
        // its next started activity.
        PrefStore.put(SplashActivity.POLICY_AGREE_KEY, true);
        // The same module instance the screens use, so the tests can assert on its connection and
        // device list.
        service = DalterexSDK.getModule(CameraService.class);
        // Starting a camera here means a test that wants it absent must stop it itself, as the
        // connect-help test does.
        camera = StandInCamera.start("nvt");
    }

    @After
    public void tearDown() {
        // Uses the controller set in start(), so every test has to call start().
        main.pause().stop().destroy();
        // Drops any connection a test made so the next test begins unconnected.
        service.deviceDisconnect(service.curConnectedDevice);
        // Stops whichever camera the field holds, including one a test restarted and assigned.
        camera.stop();
        // These are static, so they are cleared rather than left to leak into other test classes.
        DalterexSDK.appMode.supportedDevTypes = null;
        HttpConnection.cameraHost = null;
    }

    private void start() {
        // setup() runs the splash through create, start and resume so it launches its next screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // Runs the work the fragments posted while starting, so tab 0 exists with its views before
        // it is read.
        idle();
        tab = (CameraTabFragment) main.get().tabs.get(0).getFragment();
    }

    /** A camera known from an earlier run, the current one when stick. */
    private Device knownCamera(String name, String ssid, boolean stick) {
        // devUuid takes the name, so each known camera needs a distinct name to be a distinct
        // device.
        Device device = new Device();
        device.devUuid = name;
        device.deviceName = name;
        device.ssid = ssid;
        // Weight 1 is what the tests then expect getStickDevice to return; 0 leaves the device
        // only in the list.
        device.weight = stick ? 1 : 0;
        // Saved before start() so the tab finds it when it first loads.
        service.devDao.save(device);
        return device;
    }

    private static void idle() {
        // Runs the tasks queued on the paused main looper, including those posted from background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screens' background work finish, running what it hands to the main thread. */
    private static void waitFor(BooleanSupplier condition) {
        // A 20 s deadline: on timeout the loop just ends and the caller's assertions report the
        // failure.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            // Sleeping between polls gives the background threads time to post their results.
            ThreadUtils.sleep(100);
        }
        // One last idle runs whatever was posted after the condition became true.
        idle();
    }

    private View view(int id) {
        // Looks only inside the fragment's own view tree, not the whole activity.
        return tab.rootView.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The first screen started since the last call that is the class or action named. */
    private Intent started(String name) {
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each call pops one intent, so intents that do not match are consumed and lost.
            Intent i = shadowOf(main.get()).getNextStartedActivity();
            // Settings screens are matched by action, app screens by component class name.
            if (i != null && (name.equals(i.getAction()) || i.getComponent() != null
                    && name.equals(i.getComponent().getClassName()))) {
                next[0] = i;
            }
            return next[0] != null;
        });
        // Null if nothing matched within waitFor's 20 s.
        return next[0];
    }

    @Test
    public void connectFindsTheCameraOnThePhonesWifiAndShowsItConnected() {
        camera.state.batteryStatus = 8;
        // Saved with the camera's own SSID and as current, so connecting should reuse this device.
        Device known = knownCamera("Car", camera.state.ssid, true);
        start();
        // The label before any connection; it turns to "Enter camera" once connected.
        assertEquals("Connect camera", text(R.id.btn_camera_conn));

        // The phone is put on the camera's Wi-Fi with its SSID and MAC, which the connect flow
        // then finds.
        PhoneWifi.join(camera.state.ssid, camera.state.mac);
        view(R.id.btn_camera_conn).performClick();
        // A successful connect opens the preview screen; waiting for it also waits for the connect
        // to finish.
        assertTrue(started(CameraPreviewActivity.class.getName()) != null);

        assertTrue(service.isCurDevConnected());
        // assertSame shows the service kept the saved object instead of creating a new device.
        assertSame(known, service.getStickDevice());
        assertEquals("Enter camera", text(R.id.btn_camera_conn));
        assertEquals(View.VISIBLE, view(R.id.ll_rec_info_layout).getVisibility());
        assertEquals("Recording", text(R.id.tv_record_status));
        assertEquals(View.VISIBLE, view(R.id.ll_battery_layout).getVisibility());
        // 90% is CameraState's default battery value, read from the camera and shown on the tab.
        assertEquals("90%", text(R.id.tv_camera_battery_value));
    }

    @Test
    public void aCameraThatIsNotThereShowsTheConnectHelpAndTryAgainConnectsItOnceThere() {
        Device known = knownCamera("Car", camera.state.ssid, true);
        // Stopped before start(), so the connect finds no camera and the tab falls back to help.
        camera.stop();
        start();

        PhoneWifi.join(camera.state.ssid, camera.state.mac);
        view(R.id.btn_camera_conn).performClick();
        // The help appears as a popup window after the probe fails, so the test waits for it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

        assertTrue(help instanceof BottomConnectHelpDialog && help.isShowing());
        assertEquals(View.VISIBLE, view(R.id.iv_camera_conn_exp_right).getVisibility());
        assertEquals("Connect camera", text(R.id.btn_camera_conn));

        // Assigned to the field so tearDown stops this new camera and not the old one.
        camera = StandInCamera.start("nvt");
        // The retry button inside the popup repeats the connect, now against a running camera.
        help.getContentView().findViewById(R.id.tv_help_retry).performClick();
        // The label change is the sign the retried connect succeeded.
        waitFor(() -> "Enter camera".equals(text(R.id.btn_camera_conn)));

        assertTrue(!help.isShowing() && service.isCurDevConnected());
        assertSame(known, service.getStickDevice());
    }

    @Test
    public void addCameraStepsThroughTheGuideAndItsResultConnectsTheNewCamera() {
        start();
        // With no saved cameras the tab shows its empty layout.
        assertEquals(View.VISIBLE, view(R.id.empty_camera_layout).getVisibility());

        view(R.id.btn_add_camera).performClick();
        // The guide is started for a result; its request intent is kept to hand the result back
        // later.
        Intent request = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // Robolectric does not run started activities, so the guide is built from the request.
        ActivityController<CameraGuideActivity> guide = Robolectric.buildActivity(CameraGuideActivity.class, request).setup();
        TextView title = guide.get().findViewById(R.id.iv_hint_title);
        // The first click moves the guide to its second step, whose title is
        // dlg_add_camera_title2.
        guide.get().findViewById(R.id.btn_add_camera).performClick();
        assertEquals(guide.get().getString(R.string.dlg_add_camera_title2), title.getText().toString());
        // Back returns to the first step instead of leaving the guide.
        guide.get().onBackPressed();
        assertEquals(guide.get().getString(R.string.dlg_add_camera_title1), title.getText().toString());
        guide.get().findViewById(R.id.btn_add_camera).performClick();
        // Two clicks pass both steps; the second opens the Wi-Fi settings and finishes the guide.
        guide.get().findViewById(R.id.btn_add_camera).performClick();
        assertTrue(started(Settings.ACTION_WIFI_SETTINGS) != null);
        assertTrue(guide.get().isFinishing());

        // the user joined the camera's Wi-Fi in the settings and comes back
        main.pause().stop();
        // Joined while main is stopped, as if in the settings screen.
        PhoneWifi.join(camera.state.ssid, camera.state.mac);
        // Delivers the guide's result to main the way the system would on return.
        shadowOf(main.get()).receiveResult(request, shadowOf(guide.get()).getResultCode(),
                shadowOf(guide.get()).getResultIntent());
        main.restart().resume();
        // The new camera is only current once the tab has connected it, so both are awaited.
        waitFor(() -> service.getStickDevice() != null && "Enter camera".equals(text(R.id.btn_camera_conn)));

        assertEquals(camera.state.ssid, service.getStickDevice().ssid);
        assertTrue(service.isCurDevConnected());
        // A camera added this way is named after its SSID.
        assertEquals(camera.state.ssid, text(R.id.tv_camera_name));
        assertEquals(View.VISIBLE, view(R.id.exist_camera_layout).getVisibility());
    }

    @Test
    public void myCamerasListsTheKnownCamerasAndChoosingOneMakesItCurrent() {
        knownCamera("Car", "CAR-1", true);
        Device van = knownCamera("Van", "VAN-1", false);
        start();
        // The current camera's name is what the tab shows.
        assertEquals("Car", text(R.id.tv_camera_name));

        view(R.id.bar_my_camera).performClick();
        // The list screen is built from the intent the tab launched.
        CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class,
                started(CameraListActivity.class.getName())).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(2, rows.getChildCount());
        // Rows follow save order, so Van, saved second, is the row at index 1.
        View vanRow = rows.getChildAt(1);
        assertEquals("Van", ((TextView) vanRow.findViewById(R.id.tv_camera_name)).getText().toString());
        // The select mark is hidden on a camera that is not current.
        assertEquals(View.GONE, vanRow.findViewById(R.id.iv_camera_select).getVisibility());

        // Choosing a row makes it current and closes the list.
        vanRow.performClick();
        assertTrue(list.isFinishing());
        // Cycling main to resume makes the tab reload the current camera.
        main.pause().stop().restart().resume();
        idle();

        assertSame(van, service.getStickDevice());
        assertEquals("Van", text(R.id.tv_camera_name));
        // a restart reads the choice back
        assertEquals("Van", new CameraService(RuntimeEnvironment.getApplication()).getStickDevice().deviceName);
    }

    @Test
    public void myCamerasDeletesOneAfterConfirmingAndCleansAll() {
        // Six cameras Cam0..Cam5 with only Cam0 current.
        for (int i = 0; i < 6; i++) {
            knownCamera("Cam" + i, "CAM-" + i, i == 0);
        }
        start();
        view(R.id.bar_my_camera).performClick();
        CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class,
                started(CameraListActivity.class.getName())).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);

        // Deletes the third row, Cam2, which asks for confirmation first.
        rows.getChildAt(2).findViewById(R.id.iv_camera_delete).performClick();
        CommonDialog confirm = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cancel Confirm", confirm.leftButton.getText() + " " + confirm.rightButton.getText());
        // The right button confirms; after the delete Cam3 moves up into index 2.
        confirm.rightButton.performClick();
        idle();
        assertEquals(5, service.getDeviceList().size());
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("Cam3", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_camera_name)).getText().toString());

        list.findViewById(R.id.tv_clean_all).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
        assertTrue(service.getDeviceList().isEmpty());
        assertTrue(list.isFinishing());
        main.pause().stop().restart().resume();
        idle();
        // With no cameras left the resumed tab falls back to its empty layout.
        assertEquals(View.VISIBLE, view(R.id.empty_camera_layout).getVisibility());
    }
}
