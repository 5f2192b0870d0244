/*
 * Drives CameraService against a camera started by StandInCamera in its "mstar" state, with type 2
 * the only supported device type: detection and connect, menu-driven settings, the album, a rear
 * video's GPS track, camera switching, recording, formatting, pushed status, the Wi-Fi account,
 * battery and radar. setUp starts the SDK, the camera and the EventBus subscription, and each test
 * calls connect() to discover and connect. Only the ids of posted events are kept, and asserts
 * check them with contains. tearDown disconnects the current device before stopping the camera.
 */
package app.camera.router;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import gps.GpsInfo;
import http.HttpConnection;
import standin.camera.StandInCamera;
import util.ThreadUtils;
import y2.DeviceCapability;

/** An MStar camera (the stand-in on 127.0.0.1) found, connected and used through CameraService. */
@RunWith(RobolectricTestRunner.class)
public class MStarDeviceRouterTest {
    /**
     * Filled from the EventBus while the test reads, hence copy-on-write; order and repeats are
     * not checked.
     */
    private final List<Integer> messages = new CopyOnWriteArrayList<>();
    private StandInCamera camera;
    private CameraService service;

    @Before
    public void setUp() {
        // Set before init so the HTTP layer reaches the local camera; tearDown sets it back to
        // null.
        HttpConnection.cameraHost = "127.0.0.1";
        // Only type 2 is supported while this class runs; tearDown clears it again.
        DalterexSDK.appMode.supportedDevTypes = new Integer[]{2};
        DalterexSDK.init(RuntimeEnvironment.getApplication());
        service = DalterexSDK.getModule(CameraService.class);
        camera = StandInCamera.start("mstar");
        // Registered before any test connects, so events from connect on are kept.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Disconnects before camera.stop so the session ends while the camera still answers.
        service.deviceDisconnect(service.curConnectedDevice);
        camera.stop();
        DalterexSDK.appMode.supportedDevTypes = null;
        HttpConnection.cameraHost = null;
    }

    @Subscribe
    public void onCameraMsg(CameraEBusMsg<?> msg) {
        messages.add(msg.msgId);
    }

    private static void waitFor(BooleanSupplier condition) {
        // A five-second deadline by the clock; on timeout it returns and the asserts after it
        // report the failure.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ThreadUtils.sleep(100);
        }
    }

    /** Finds and connects the camera, and waits for its settings to be read. */
    private Device connect() {
        Device device = service.deviceDiscover(null);
        // 0 is the success code.
        assertEquals(0, service.deviceConnect(device));
        // camOnlineOptions stays null until the camera's settings have been read, which goes on
        // after deviceConnect returns.
        waitFor(() -> device.params.camOnlineOptions != null);
        return device;
    }

    @Test
    public void detectsConnectsAndTakesItsSettingsFromTheCamerasMenu() {
        // left in playback: connecting brings it back to recording
        camera.state.workMode = 2;
        Device device = connect();

        assertEquals(2, device.devApiType);
        assertEquals(camera.state.ssid, device.ssid);
        assertEquals(camera.state.version, device.version);
        // Connect must restart recording on the camera, and the device's recordInfo must show it.
        assertTrue(camera.state.recording);
        assertTrue(device.recordInfo.isStarted);
        // Options keep the camera's own values and labels the texts shown for them: "1MIN" shows
        // as "1 min"; recordFileDuration 1 is options[1], "3MIN".
        assertArrayEquals(new String[]{"1MIN", "3MIN", "5MIN"}, device.params.recordFileDurationOptions);
        assertArrayEquals(new String[]{"1 min", "3 min", "5 min"}, device.params.recordFileDurationLabels);
        assertEquals(1, device.params.recordFileDuration);
        assertEquals("1080P30", device.params.videoGraphicQC.name);

        // Index 2 picks options[2], so "5MIN" is written under "LoopingVideo"; quality index 0
        // writes "1440P30" under "Videores" while 1080P30 was current.
        assertEquals(0, service.cmdSender.setVideoRecordFileDuration(device, 2).code);
        assertEquals("5MIN", camera.state.settings.get("LoopingVideo"));
        assertEquals(2, device.params.recordFileDuration);
        assertEquals(0, service.cmdSender.setVideoQuality(device, 0).code);
        assertEquals("1440P30", camera.state.settings.get("Videores"));
    }

    @Test
    public void albumListsDownloadsAndDeletesTheCardsFiles() throws Exception {
        Device device = connect();
        RemoteResService album = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // Puts the camera into playback before the files are listed.
        service.deviceRouter.intoPlaybackUi(device, true);
        album.refreshCameraFileListAndChangModeToPlayback(false);

        // front and rear loop videos, events, photos (this menu lists no parking folder)
        assertEquals(camera.state.list("/SD/Normal/").size(), album.playbackFileList.size());
        assertEquals(1, album.warnFileList.size());
        assertEquals(1, album.eventFileList.size());

        RemoteFile video = album.playbackFileList.get(0);
        // downloadVideo on its own is expected to leave the data at the "_tmp.mp4" name, so that
        // file is compared.
        service.deviceRouter.downloadVideo(device, video, null);
        assertArrayEquals(camera.state.find(video.remoteUrl).data,
                Files.readAllBytes(new File(video.getDownloadDestPath() + "_tmp.mp4").toPath()));
        RemoteFile photo = album.eventFileList.get(0);
        service.deviceRouter.downloadImage(device, photo, null);
        assertArrayEquals(camera.state.find(photo.remoteUrl).data,
                Files.readAllBytes(new File(photo.getDownloadDestPath()).toPath()));
        assertTrue(service.deviceRouter.downloadFileThumbnail(device, video));

        // After the delete the file is gone from the camera and from playbackFileList without a
        // new listing.
        assertTrue(album.deleteFile(video, false, null));
        assertNull(camera.state.find(video.remoteUrl));
        assertFalse(album.playbackFileList.contains(video));
    }

    /** A rear video has no track file on the card: its track is read from the GPS it carries inside. */
    @Test
    public void aRearVideoGivesTheTrackItCarriesInside() {
        Device device = connect();
        RemoteResService album = DalterexSDK.getModule(AlbumService.class).remoteResService;
        service.deviceRouter.intoPlaybackUi(device, true);
        album.refreshCameraFileListAndChangModeToPlayback(false);
        // Keeps the last playback file whose URL ends in R.MP4; rear stays null when none does.
        RemoteVideo rear = null;
        for (RemoteFile f : album.playbackFileList) {
            rear = f.remoteUrl.endsWith("R.MP4") ? (RemoteVideo) f : rear;
        }

        // as the remote player asks for the track of the video it plays
        VTrack track = VTrack.newVTrack(device, rear.remoteUrl, rear.startTime, rear.startTime + rear.duration);
        assertTrue(service.deviceRouter.downloadTrack(device, rear, track));
        // getGnrmcs(false) gives the fixes read from the video; the second must carry the camera's
        // latitude and speed within the given tolerances.
        List<GpsInfo> fixes = track.getGnrmcs(false);
        assertEquals(4, fixes.size());
        assertEquals(22.412445, fixes.get(1).latitude, 1e-6);
        assertEquals(61f, fixes.get(1).speed, 0.01f);
    }

    @Test
    public void switchesTheCameraRecordsAndFormats() {
        Device device = connect();

        // switchCamera toggles: the first call selects camera 1 on the camera and camNumIndex 1 on
        // the device, the second goes back to 0.
        assertEquals(0, service.switchCamera(device));
        assertEquals(1, camera.state.camera);
        assertEquals(1, device.params.camNumIndex);
        assertEquals(0, service.switchCamera(device));
        assertEquals(0, camera.state.camera);

        // Recording stop and start are checked with isSuccess, the other setters by code 0.
        assertTrue(service.cmdSender.setMediaRecordStatus(device, false).isSuccess());
        assertFalse(camera.state.recording);
        assertTrue(service.cmdSender.setMediaRecordStatus(device, true).isSuccess());
        assertTrue(camera.state.recording);

        // Formatting must empty the camera's files and post an event with id 263169.
        assertEquals(0, service.cmdSender.setDeviceSdcardFormat(device, 0).code);
        assertTrue(camera.state.files.isEmpty());
        assertTrue(messages.contains(263169));
    }

    @Test
    public void aStatusTheCameraSendsIsApplied() {
        Device device = connect();

        // Because both ids are awaited, the status fields can be asserted right after: sdcardState
        // 99 and recording stopped.
        camera.setCardInserted(false);
        // the state is set before its messages are posted
        waitFor(() -> messages.contains(589832) && messages.contains(264449));

        assertEquals(99, device.status.sdcardState);
        assertFalse(device.recordInfo.isStarted);
        assertTrue(messages.contains(589832));
        assertTrue(messages.contains(264449));
    }

    @Test
    public void wifiNameAndPasswordChangeReachesTheCamera() {
        Device device = connect();
        // The password row is offered for this camera before the account setter is used.
        assertTrue(new DeviceCapability(device).supportsWifiPassword());

        // Both calls return 0 and rename the camera, whether the last argument is false or true.
        assertEquals(0, service.cmdSender.setDeviceAccount(device, "CARDV-NEW", "87654321", false).code);
        assertEquals("CARDV-NEW", camera.state.ssid);
        assertEquals("87654321", camera.state.passphrase);
        assertEquals(0, service.cmdSender.setDeviceAccount(device, "CARDV-TWO", "87654321", true).code);
        assertEquals("CARDV-TWO", camera.state.ssid);
    }

    @Test
    public void batteryAndRadarSettingsComeFromTheCamerasMenu() {
        Device device = connect();
        // The battery level can arrive after connect, so the test waits until it equals the
        // camera's value.
        waitFor(() -> device.status.batteryCapactiy == camera.state.battery);

        assertEquals(camera.state.battery, device.status.batteryCapactiy);
        assertTrue(new DeviceCapability(device).supportsEdogRadar());
        // A value set through AbsApi.Alarm_RadarMode reaches the camera as the given text under
        // the menu key "Alarm.RadarMode".
        assertEquals(0, service.cmdSender.setConfigValue(device, AbsApi.Alarm_RadarMode, "3").code);
        assertEquals("3", camera.state.settings.get("Alarm.RadarMode"));
    }
}
