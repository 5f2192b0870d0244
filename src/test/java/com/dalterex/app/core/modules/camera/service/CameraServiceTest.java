package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertEquals;
import com.dalterex.app.PhoneWifi;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import app.camera.router2.NvtSocketMailDataPhraser;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import http.HttpConnection;
import standin.camera.StandInCamera;
import util.ThreadUtils;

@RunWith(RobolectricTestRunner.class)
public class CameraServiceTest {
    /**
     * A thread-safe list, as waitFor polls it from the test thread while messages may arrive from
     * other threads.
     */
    private final List<Integer> messages = new CopyOnWriteArrayList<>();
    private StandInCamera camera;
    private CameraService service;

    @Before
    public void setUp() {
        HttpConnection.cameraHost = "127.0.0.1";
        // only the NVT probe: a camera that is not there is then known gone without the 8 s wait
        DalterexSDK.appMode.supportedDevTypes = new Integer[]{1};
        DalterexSDK.init(RuntimeEnvironment.getApplication());
        service = DalterexSDK.getModule(CameraService.class);
        camera = StandInCamera.start("nvt");
        // The camera's MAC is passed as BSSID, so the phone's current network carries both of the
        // camera's identifiers.
        PhoneWifi.join(camera.state.ssid, camera.state.mac);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        service.deviceDisconnect(service.curConnectedDevice);
        camera.stop();
        // Static settings are reset so later test classes do not inherit the loopback host or the
        // one-type restriction.
        DalterexSDK.appMode.supportedDevTypes = null;
        HttpConnection.cameraHost = null;
    }

    @Subscribe
    public void onCameraMsg(CameraEBusMsg<?> msg) {
        messages.add(msg.msgId);
    }

    /**
     * Polls every 100 ms until the condition holds or the time is up, and returns silently on
     * timeout; the assertions after it are what fail.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ThreadUtils.sleep(100);
        }
    }

    @Test
    public void discoveryFindsTheCameraOnThePhonesWifi() {
        Device device = service.deviceDiscover(null);

        // The device gets type 1, the only one enabled in setUp, and its SSID, passphrase, model
        // and brand from the camera's state.
        assertEquals(1, device.devApiType);
        assertEquals(camera.state.ssid, device.ssid);
        assertEquals(camera.state.passphrase, device.wifiPwd);
        assertEquals(camera.state.model, device.model);
        assertEquals(camera.state.brand, device.brand);
        assertSame(device, service.getDeviceOfCurWiFi());
    }

    @Test
    public void connectReadsTheCameraStateAndOpensItsMessageSocket() {
        Device device = service.deviceDiscover(null);

        // 0 is the expected result of a successful connect; the camera's message-socket client
        // appears asynchronously, so its count is checked only after a wait.
        assertEquals(0, service.deviceConnect(device));
        assertTrue(service.isCurDevConnected());
        // the NVT router starts recording on a camera that is not recording
        assertTrue(device.recordInfo.isStarted);
        assertTrue(camera.state.recording);
        // Battery level and status are expected to be copied from the camera's state into
        // device.status.
        assertEquals(camera.state.battery, device.status.batteryCapactiy);
        assertEquals(camera.state.batteryStatus, device.status.getBatteryStatus());
        assertTrue(messages.contains(264705));
        waitFor(() -> camera.mailClients() > 0, 3000);
        assertEquals(1, camera.mailClients());
    }

    @Test
    public void disconnectClosesTheLinkAndTellsTheScreens() {
        Device device = service.deviceDiscover(null);
        service.deviceConnect(device);
        waitFor(() -> camera.mailClients() > 0, 3000);

        service.deviceDisconnect(device);

        assertFalse(device.isConnected());
        // After disconnect the device reports not connected, id 263426 is among the posted
        // messages, and the client count falls to 0 once the socket closes.
        assertTrue(messages.contains(263426));
        waitFor(() -> camera.mailClients() == 0, 3000);
        assertEquals(0, camera.mailClients());
    }

    @Test
    public void theCamerasOwnPowerOffMessageEndsTheLink() {
        Device device = service.deviceDiscover(null);
        service.deviceConnect(device);
        waitFor(() -> camera.mailClients() > 0, 3000);

        // The camera pushes command 3020 with status 6 on its message socket, and the service is
        // expected to end the link without a call from the test.
        camera.pushMessage(3020, 6);
        waitFor(() -> messages.contains(263426), 3000);

        assertFalse(device.isConnected());
        waitFor(() -> camera.mailClients() == 0, 3000);
        assertEquals(0, camera.mailClients());
    }

    @Test
    public void messagesJoinedOrSplitInTheStreamArriveWhole() {
        Device device = service.deviceDiscover(null);
        service.deviceConnect(device);
        // The first read holds a whole message with status 9 and the start of a second; the second
        // read completes that one with status 6, which should disconnect as in the test before.
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>3020</Cmd>\n<Status>";
        byte[] firstRead = (head + "9</Status>\n</Function>\n" + head).getBytes();
        byte[] secondRead = "6</Status>\n</Function>\n".getBytes();
        // A new phraser is fed directly instead of through the socket, so the test chooses where
        // the stream splits.
        NvtSocketMailDataPhraser mail = new NvtSocketMailDataPhraser(device);
        mail.onDataReceived(firstRead, firstRead.length);
        mail.onDataReceived(secondRead, secondRead.length);
        waitFor(() -> messages.contains(263426), 3000);

        assertFalse(device.isConnected());
    }

    @Test
    public void aCameraThatStopsAnsweringIsDisconnected() {
        Device device = service.deviceDiscover(null);
        service.deviceConnect(device);

        camera.stop();
        // Allows MAX_MISSES + 1 heartbeat periods for the service to notice the stopped camera and
        // post 263426.
        waitFor(() -> messages.contains(263426), HeartbeatMgr.PERIOD_MS * (HeartbeatMgr.MAX_MISSES + 1));

        assertFalse(device.isConnected());
    }

    @Test
    public void aCameraThatIsNotThereIsNotFound() {
        camera.stop();

        // The camera is stopped before discovery, so discovery is expected to return null.
        assertNull(service.deviceDiscover(null));
    }

    @Test
    public void knownCamerasSurviveARestart() {
        Device device = service.deviceDiscover(null);

        // A new CameraService on the same application acts as a restart; its stored list should
        // hold the device just discovered as its first entry, with the same id, UUID, SSID, model
        // and type.
        Device stored = new CameraService(RuntimeEnvironment.getApplication()).getDeviceList().get(0);
        assertEquals(device.id, stored.id);
        assertEquals(device.devUuid, stored.devUuid);
        assertEquals(device.ssid, stored.ssid);
        assertEquals(device.model, stored.model);
        assertEquals(1, stored.devApiType);
    }
}
