/*
 * Runs NvtDeviceRouter's settings, album and mail-socket work against a StandInCamera started once
 * for the whole class on 127.0.0.1. Each test gets a fresh Device with NVT values, and the
 * CameraService module gets a command sender built for that device, so the router and the direct
 * set calls share one sender. The settings test writes a value and reloads it to show the camera
 * stored it. The album test lists, downloads and deletes files, then lists again. The mail test
 * waits for the socket handshake and then checks that a record change arrives on EventBus.
 */
package app.camera.router2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.detect.SocConfig;
import app.detect.SocDetector;
import http.HttpConnection;
import standin.camera.StandInCamera;

/** The NVT router's jobs against the stand-in camera on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NvtDeviceRouterTest {
    private static StandInCamera camera;
    private Device device;
    private CameraService cameraService;
    private NvtDeviceRouter router;

    @BeforeClass
    public static void startCamera() {
        // The host is set before the camera starts and is only cleared after it stops, so no test
        // runs without it.
        HttpConnection.cameraHost = "127.0.0.1";
        camera = StandInCamera.start("nvt");
    }

    @AfterClass
    public static void stopCamera() {
        camera.stop();
        HttpConnection.cameraHost = null;
    }

    @Before
    public void setUp() {
        DalterexSDK.init(RuntimeEnvironment.getApplication());
        device = new Device();
        device.devType = device.devApiType = 1;
        device.ipAddrStr = SocConfig.DFT_IPADDR_NVT;
        device.mailSocketPort = NvtUtils.MAIL_SOCKET_PORT;
        cameraService = DalterexSDK.getModule(CameraService.class);
        // The sender is stored on the shared CameraService module, which is where the router's
        // setting calls pick it up.
        cameraService.cmdSender = new SocDetector().createApiSender(device);
        router = new NvtDeviceRouter(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsLoadAndASetReachesTheCamera() {
        // The capability load has to run first, since loadingSettingItems fills the label arrays
        // that the assertions below rely on.
        router.settingRouter.loadingSettingCapability(device);
        assertTrue(router.settingRouter.loadingSettingItems(device).isSuccess());
        DeviceParamInfo params = device.params;
        assertArrayEquals(new String[]{"Photo", "Video", "Playback"}, params.devWorkModeLabels);
        assertNotNull(params.screenLightLabels);
        // Steps to the next screen-light option and wraps at the end: with three labels and a
        // current value of 2, next is (2 + 1) % 3 = 0.
        int next = (params.screenLight + 1) % params.screenLightLabels.length;

        assertEquals(0, cameraService.cmdSender.setScreenLight(device, next).code);
        // Writing -1 here means the assertion after the reload can only pass if the reload read
        // the value back from the camera.
        params.screenLight = -1;
        router.settingRouter.loadingSettingItems(device);
        assertEquals(next, params.screenLight);
    }

    @Test
    public void albumListsDownloadsAndDeletes() throws Exception {
        router.handleDeviceRemoteFileList(device);
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        assertFalse(remote.warnFileList.isEmpty());
        RemoteFile photo = remote.eventFileList.get(0);
        RemoteFile video = remote.playbackFileList.get(0);

        router.downloadImage(device, photo, null);
        // The size reported in the listing must match the bytes written to the download path,
        // which shows the whole file arrived.
        assertEquals(photo.fileSize, new File(photo.getDownloadDestPath()).length());
        assertTrue(router.downloadFileThumbnail(device, photo));
        assertTrue(new File(photo.getThumbnailLocalPath()).exists());

        // Deletes the first playback video; the listing is then run again and must no longer
        // contain that name.
        assertTrue(router.deleteRemoteFile(device, video));
        router.handleDeviceRemoteFileList(device);
        for (RemoteFile f : remote.playbackFileList) {
            assertFalse(f.name.equals(video.name));
        }
    }

    @Test
    public void mailSocketMessagesReachTheEventBus() throws Exception {
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        CountDownLatch stopped = new CountDownLatch(1);
        TcpSocketShakeHandler mail = new TcpSocketShakeHandler();
        try {
            // The callback counts down `stopped` when the connection ends, and the assertion after
            // the finally block waits for that.
            mail.connect(device, error -> stopped.countDown());
            // Polls every 100 ms for up to 50 rounds (5 s) until the handshake marks the device as
            // supporting the mail socket; after that, the camera's messages can reach EventBus.
            for (int i = 0; i < 50 && device.supportMailSocket != 1; i++) {
                Thread.sleep(100);
            }
            assertTrue(cameraService.cmdSender.setMediaRecordStatus(device, true).isSuccess());
            assertTrue(listener.record.await(5, TimeUnit.SECONDS));
            assertTrue(device.recordInfo.isStarted);
        } finally {
            EventBus.getDefault().unregister(listener);
            // Turns recording back off even when an assertion fails, so the shared camera does not
            // stay recording for the other tests.
            cameraService.cmdSender.setMediaRecordStatus(device, false);
            mail.disconnect();
        }
        assertTrue(stopped.await(2, TimeUnit.SECONDS));
    }

    public static class Listener {
        final CountDownLatch record = new CountDownLatch(1);

        @Subscribe
        public void onMsg(CameraEBusMsg msg) {
            // Only counts down when that message id arrives with a param of Boolean.TRUE; any
            // other message is ignored, so the latch shows that recording turned on.
            if (msg.msgId == 264449 && Boolean.TRUE.equals(msg.param)) {
                record.countDown();
            }
        }
    }
}
