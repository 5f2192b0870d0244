/*
 * Runs the iCatch path end to end through CameraService: discovery, connect, camera switch, file
 * listing, thumbnail and video download, and delete, against a StandInCamera on 127.0.0.1. Each
 * test starts a new camera and restricts probing to device type 8 before the SDK init reads that
 * setting. tearDown disconnects the connected device, stops the camera and resets both static
 * settings. One test fills the camera until the router's page size is hit exactly, and another
 * stops the camera before discovery.
 */
package app.devicesupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import http.HttpConnection;
import standin.camera.StandInCamera;

/** An iCatch camera through CameraService and the SDK stand-in, against the stand-in camera on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ICatchDeviceRouterTest {
    private StandInCamera camera;
    private CameraService service;

    @Before
    public void setUp() {
        HttpConnection.cameraHost = "127.0.0.1";
        // only the iCatch probe
        DalterexSDK.appMode.supportedDevTypes = new Integer[]{8};
        DalterexSDK.init(RuntimeEnvironment.getApplication());
        service = DalterexSDK.getModule(CameraService.class);
        camera = StandInCamera.start("icatch");
    }

    @After
    public void tearDown() {
        service.deviceDisconnect(service.curConnectedDevice);
        camera.stop();
        DalterexSDK.appMode.supportedDevTypes = null;
        HttpConnection.cameraHost = null;
    }

    @Test
    public void detectsConnectsAndSwitchesTheCamera() {
        Device device = service.deviceDiscover(null);
        assertEquals(8, device.devApiType);
        assertEquals(camera.state.ssid, device.ssid);
        assertEquals(camera.state.model, device.model);
        assertEquals(camera.state.brand, device.brand);
        assertEquals(camera.state.version, device.version);
        // The device UUID is built as the model and the SSID joined by "_".
        assertEquals(camera.state.model + "_" + camera.state.ssid, device.devUuid);

        assertEquals(0, service.deviceConnect(device));
        // settings come from the camera's properties; the router starts recording
        assertEquals("1920x1080 30", device.params.videoGraphicQC.value);
        assertArrayEquals(new String[]{"1MIN", "3MIN", "5MIN"}, device.params.recordFileDurationLabels);
        // Index 1 selects "3MIN" from the labels checked above, and the G-sensor index has to land
        // on "MIDDLE".
        assertEquals(1, device.params.recordFileDuration);
        assertEquals("MIDDLE", device.params.gSensorLabels[device.params.gSensor]);
        // Connecting turns recording on in the camera's own state as well as in the device's
        // record info.
        assertTrue(camera.state.recording);
        assertTrue(device.recordInfo.isStarted);

        assertEquals(0, service.switchCamera(device));
        assertEquals(1, camera.state.camera);
    }

    @Test
    public void listsDownloadsAndDeletesFiles() {
        Device device = service.deviceDiscover(null);
        service.deviceConnect(device);

        service.deviceRouter.handleDeviceRemoteFileList(device);
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        assertEquals(1, remote.eventFileList.size());
        assertEquals(2, remote.playbackFileList.size());
        assertEquals(1, remote.warnFileList.size());
        RemoteVideo video = (RemoteVideo) remote.playbackFileList.get(0);
        // startTime is createTime converted from milliseconds to seconds, and the video's span
        // comes out as 4 s.
        assertEquals(video.createTime / 1000, video.startTime);
        assertEquals(4, video.endTime - video.startTime);

        assertTrue(service.deviceRouter.downloadFileThumbnail(device, video));
        assertTrue(new File(video.getThumbnailLocalPath()).length() > 0);
        // downloadVideo declares a checked exception, so it is rewrapped as an AssertionError to
        // fail the test with its cause.
        try {
            service.deviceRouter.downloadVideo(device, video, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertEquals(video.fileSize, new File(video.getDownloadDestPath()).length());

        // an event recording is protected on the card: the router lifts that first
        RemoteFile event = remote.warnFileList.get(0);
        assertTrue(service.deviceRouter.deleteRemoteFile(device, event));
        service.deviceRouter.handleDeviceRemoteFileList(device);
        // Listing again after the delete shows the protected event file is really gone from the
        // camera.
        assertTrue(remote.warnFileList.isEmpty());
    }

    @Test
    public void aFullLastPageOfFilesIsListed() {
        Device device = service.deviceDiscover(null);
        service.deviceConnect(device);
        // 496 photos more than its 4 files: one whole page of the router's 500
        for (int i = 0; i < 496; i++) {
            camera.state.addPhoto(1700000000000L + i * 60000L);
        }

        // 496 extra photos bring the camera to 500 files, so the last page the router fetches is
        // completely full.
        service.deviceRouter.handleDeviceRemoteFileList(device);
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // 497 means the original photo plus all 496 new ones; none are lost at the page boundary,
        // and the two videos are unaffected.
        assertEquals(497, remote.eventFileList.size());
        assertEquals(2, remote.playbackFileList.size());
    }

    @Test
    public void aCameraThatIsNotThereIsNotFound() {
        // The camera is stopped before discovery so the probe gets no reply, and deviceDiscover
        // must then return null.
        camera.stop();

        assertNull(service.deviceDiscover(null));
    }
}
