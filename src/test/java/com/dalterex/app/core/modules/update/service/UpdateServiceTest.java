/*
 * Exercises UpdateService against a StandInServer whose address replaces ApiUrls.baseUrl for each
 * test, plus an NVT StandInCamera for the firmware upload. One test publishes app and firmware
 * records and checks that the version check offers only those that match each saved device.
 * Another checks that a failing reply leaves serviceNetWorkSuccess false. A third follows a
 * firmware file through upload and install, with listener events recorded in order. The last
 * checks that the firmware dialogs are gone after their activity is recreated.
 */
package com.dalterex.app.core.modules.update.service;

import static org.junit.Assert.assertEquals;
import com.dalterex.app.PhoneWifi;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.dalterex.app.ui.activity.AppAboutActivity;
import com.dalterex.app.ui.widget.dialogs.UpdateDevDownloadDialog;
import com.dalterex.app.ui.widget.dialogs.UpdateDevInstallDialog;

import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import api.ApiUrls;
import callback.UploadListener;
import http.HttpConnection;
import standin.camera.StandInCamera;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private StandInServer server;
    private UpdateService service;
    private CameraService cameras;

    @Before
    public void setUp() {
        DalterexSDK.init(RuntimeEnvironment.getApplication());
        service = DalterexSDK.getModule(UpdateService.class);
        cameras = DalterexSDK.getModule(CameraService.class);
        server = StandInServer.start();
        // Every request built from ApiUrls goes to the local server until tearDown restores the
        // default.
        ApiUrls.baseUrl = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
        ApiUrls.baseUrl = ApiUrls.DEFAULT_BASE_URL;
    }

    /**
     * Builds an unsaved Device with only the fields that the version matching reads.
     */
    private static Device device(String uuid, String brand, String model, String version) {
        Device d = new Device();
        d.devUuid = uuid;
        d.brand = brand;
        d.model = model;
        d.version = version;
        return d;
    }

    /** checkVersion never queries on the main thread (the test's); this runs it as the app's worker does. */
    private void checkVersion() throws InterruptedException {
        // join blocks until the check has finished, so its results can be read right after.
        Thread t = new Thread(() -> service.checkVersion(false));
        t.start();
        t.join();
    }

    @Test
    public void theCheckOffersTheNewerAppAndTheFirmwareForTheDevicesVersions() throws Exception {
        Device camera = device("cam", "Brand", "X1", "V1.1");
        Device edogCamera = device("edog", "", "J1", "V1.0");
        edogCamera.sp = "JIUDI";
        edogCamera.edogModel = "E1";
        edogCamera.edogVersion = "3";
        cameras.devDao.save(camera);
        cameras.devDao.save(edogCamera);
        // The file is written into the device file folder before the check runs.
        Files.write(new File(StorageMgr.DEV_FILE_PATH + "param_pvlt.txt").toPath(),
                "{\"machine_id\":\"J1-0001\"}".getBytes(StandardCharsets.UTF_8));
        String app = DalterexSDK.appMode.getModelName();
        // The arguments are category, model name, version, previous version, file name and
        // content; the app record uses category 2 and the firmware records category 1.
        server.update.publish(2, app, "9.0", null, "app.apk", new byte[]{1});
        server.update.publish(1, "Brand@@X1", "V1.2", "V1.1", "x1_v12.bin", new byte[]{2});
        server.update.publish(1, "Brand@@X1", "V1.1", "V1.0", "x1_v11.bin", new byte[]{3});
        // Brand@@Y2 matches neither saved device, so it must not be offered.
        server.update.publish(1, "Brand@@Y2", "V5.0", "V1.1", "y2.bin", new byte[]{4});
        // Goes with the edog camera's sp of "JIUDI" and its edog model and version: edog version
        // "3" is offered "4".
        server.update.publishJiudi("3", "4", "edog4.bin", new byte[]{5});

        checkVersion();

        assertTrue(service.serviceNetWorkSuccess());
        assertEquals("9.0", service.getNewAppVersion().version);
        List<Version> offered = service.getNewDevVersion(Arrays.asList(camera, edogCamera));
        // One offer for each saved device, in the order of the list passed: the X1 camera first,
        // then the edog.
        assertEquals(2, offered.size());
        assertEquals("V1.2", offered.get(0).version);
        assertEquals("E1", offered.get(1).model);
        assertEquals("4", offered.get(1).version);
        assertTrue(offered.get(1).downloadPath.endsWith("/files/edog4.bin"));
    }

    @Test
    public void aRefusedReplyIsNoNetworkSuccess() throws Exception {
        // An unknown path on the same server makes the reply fail while the connection itself
        // succeeds.
        ApiUrls.baseUrl = server.baseUrl() + "/nothing";

        checkVersion();

        assertFalse(service.serviceNetWorkSuccess());
    }

    @Test
    public void firmwareIsUploadedToTheCameraAndInstalled() throws Exception {
        HttpConnection.cameraHost = "127.0.0.1";
        DalterexSDK.appMode.supportedDevTypes = new Integer[]{1};
        StandInCamera nvt = StandInCamera.start("nvt");
        try {
            // Puts the phone on the camera's Wi-Fi by SSID and MAC so that deviceDiscover finds
            // it.
            PhoneWifi.join(nvt.state.ssid, nvt.state.mac);
            Device camera = cameras.deviceDiscover(null);
            assertEquals(0, cameras.deviceConnect(camera));
            File fw = File.createTempFile("FW96660A", ".bin");
            // 20000 zero bytes; the same count must reach the camera and the onStart callback.
            Files.write(fw.toPath(), new byte[20000]);
            Version version = new Version();
            version.category = Version.CAT_FIRMWARE;
            version.localPath = fw.getAbsolutePath();
            StringBuilder events = new StringBuilder();

            // Events are asserted as soon as updateDev returns, so every callback must have run by
            // then.
            service.updateDev(camera, version, new UploadListener() {
                public void onStart(long totalSize) {
                    events.append("start ").append(totalSize).append(';');
                }

                // Progress is ignored, so the event string does not depend on how the upload is
                // split into chunks.
                public void onUploadSize(long size) {
                }

                public void onFinish(String rsp, String logData) {
                    events.append("sent;");
                }

                public void onUpError(Exception e) {
                    events.append("error ").append(e.getMessage()).append(';');
                }

                public void onUpgradeFinish(boolean sent, boolean succeed) {
                    events.append("installed ").append(sent).append(' ').append(succeed).append(';');
                }
            });

            assertEquals("start 20000;sent;installed true true;", events.toString());
            assertEquals(20000, nvt.state.firmwareSize);
            // recording is stopped before the upload
            assertFalse(nvt.state.recording);
        } finally {
            // In finally so the camera, the connection and the static fields are reset even when
            // an assertion fails.
            cameras.deviceDisconnect(cameras.curConnectedDevice);
            nvt.stop();
            DalterexSDK.appMode.supportedDevTypes = null;
            HttpConnection.cameraHost = null;
        }
    }

    @Test
    public void theFirmwareDialogsCloseWhenTheirScreenIsRebuilt() {
        // setup() takes the activity through create, start and resume so the dialogs have a live
        // screen to attach to.
        ActivityController<AppAboutActivity> screen = Robolectric.buildActivity(AppAboutActivity.class).setup();
        Device camera = device("NVT1", "DC", "DC100", "1.0");
        camera.devType = 2;
        camera.sp = "LELIAN"; // its card is out, so the install ends before any upload
        new UpdateDevDownloadDialog(screen.get(), service, new ArrayList<>(), null).showDialog();
        new UpdateDevInstallDialog(screen.get(), service, camera, new Version(), null).showDialog();
        // Idling the main looper lets both dialogs finish showing before the recreate.
        shadowOf(Looper.getMainLooper()).idle();

        // a rotation rebuilds the screen and its dialogs, which lost their camera and versions
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty fragment list means neither dialog came back after the rebuild.
        assertTrue(screen.get().getSupportFragmentManager().getFragments().isEmpty());
        screen.pause().stop().destroy();
    }
}
