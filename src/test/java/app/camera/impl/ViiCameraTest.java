/*
 * Drives CameraService against a camera started by StandInCamera in its "vii" state, with type 10
 * the only supported device type, and checks detection, connect, the album, the download screen,
 * pushed messages, setting writes and the settings rows. setUp gives each test a fresh SDK init, a
 * running camera, an EventBus subscription and a device found by discovery. Every test except the
 * settings-rows one connects that device itself, and tearDown disconnects whatever device is
 * current. Work done after a call returns is awaited with waitFor before it is asserted.
 */
package app.camera.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.FileDownloadActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import config.AppConfigHolder;
import http.HttpConnection;
import standin.camera.StandInCamera;
import util.ThreadUtils;
import y2.DeviceCapability;

/** The Vii/Eeasy family (type 10) through CameraService against the stand-in camera on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ViiCameraTest {
    /**
     * Events are added from the EventBus while the test thread reads, so a copy-on-write list is
     * used; the pushed-message test clears it to see only later events.
     */
    private final List<CameraEBusMsg<?>> messages = new CopyOnWriteArrayList<>();
    private StandInCamera camera;
    private CameraService service;
    private Device device;

    @Before
    public void setUp() {
        // Set before init and discovery so the HTTP layer reaches the local camera; tearDown sets
        // it back to null.
        HttpConnection.cameraHost = "127.0.0.1";
        // Only type 10 is supported while this class runs; tearDown clears it again.
        DalterexSDK.appMode.supportedDevTypes = new Integer[]{10};
        DalterexSDK.init(RuntimeEnvironment.getApplication());
        service = DalterexSDK.getModule(CameraService.class);
        // Started before discovery below, which has to find it.
        camera = StandInCamera.start("vii");
        // Registered before discovery and connect so no event they post is missed.
        EventBus.getDefault().register(this);
        // Discovery only; whether to connect is left to each test.
        device = service.deviceDiscover(null);
    }

    @After
    public void tearDown() {
        // Reverse order of setUp: stop listening, drop the connection while the camera still
        // answers, then stop the camera and clear the static settings.
        EventBus.getDefault().unregister(this);
        service.deviceDisconnect(service.curConnectedDevice);
        camera.stop();
        DalterexSDK.appMode.supportedDevTypes = null;
        HttpConnection.cameraHost = null;
    }

    @Subscribe
    public void onCameraMsg(CameraEBusMsg<?> msg) {
        messages.add(msg);
    }

    private List<Object> recordStates() {
        // The params of messages with id 264449, in arrival order; each "rec" mail the camera
        // pushes is expected to add one Boolean here.
        return messages.stream().filter(m -> m.msgId == 264449).map(m -> m.param).collect(Collectors.toList());
    }

    private static void waitFor(BooleanSupplier condition) {
        // At most 50 rounds of 100 ms, about five seconds; on timeout it just returns, so the
        // assert after it reports the failure.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            ThreadUtils.sleep(100);
        }
    }

    @Test
    public void detectionAndConnectReadTheCamerasIdentityAndState() {
        // Discovery alone fills the identity; devUuid is "EE" plus the MAC without colons in upper
        // case, so a:b style aa:bb:cc:00:11:22 gives EEAABBCC001122.
        assertEquals(10, device.devApiType);
        assertEquals(camera.state.ssid, device.ssid);
        assertEquals(camera.state.mac, device.bssid);
        assertEquals(camera.state.version, device.version);
        assertEquals("EE" + camera.state.mac.replace(":", "").toUpperCase(), device.devUuid);

        // 0 is the success code; model and brand are only filled by the connect.
        assertEquals(0, service.deviceConnect(device));
        assertEquals(camera.state.model, device.model);
        assertEquals(camera.state.brand, device.brand);
        assertTrue(RemoteFileUtils.isEeasytechSoc(device));
        assertTrue(device.status.isStorageCanWork());
        assertTrue(device.params.sdFree > 0);
        // Anti-flicker labels and microphone state arrive after connect returns, and
        // voiceMicrophone stays below 0 until the camera reports it, so both are polled for.
        waitFor(() -> device.params.antiFlickerLabels != null && device.params.voiceMicrophone >= 0);
        assertArrayEquals(new String[]{"50HZ", "60HZ"}, device.params.antiFlickerLabels);
        assertEquals(1, device.params.voiceMicrophone);
        // the stream info names the message port
        waitFor(() -> camera.mailClients() > 0);
        // Exactly one message socket is opened, and the device records that it supports one.
        assertEquals(1, camera.mailClients());
        assertEquals(1, device.supportMailSocket);
    }

    @Test
    public void albumListsByFolderDownloadsAndDeletes() throws Exception {
        service.deviceConnect(device);
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // Fills the playback, warn, park and event lists from the camera's card; the first three
        // are expected to hold one file each.
        remote.refreshCameraFileListAndChangModeToPlayback(false);
        assertEquals(1, remote.playbackFileList.size());
        assertEquals(1, remote.warnFileList.size());
        assertEquals(1, remote.parkFileList.size());
        RemoteFile photo = remote.eventFileList.get(0);
        RemoteFile video = remote.playbackFileList.get(0);

        service.deviceRouter.downloadImage(device, photo, null);
        // The photo must match the camera's bytes exactly, and the thumbnail file must have the
        // length of the camera's thumbnail.
        assertArrayEquals(camera.state.find(photo.remoteUrl).data, Files.readAllBytes(new File(photo.getDownloadDestPath()).toPath()));
        assertTrue(service.deviceRouter.downloadFileThumbnail(device, video));
        assertEquals(camera.state.find(video.remoteUrl).thumb.length, new File(video.getThumbnailLocalPath()).length());

        // The first delete removes the file from the camera; deleting it again returns false, and
        // a fresh listing leaves the playback list empty.
        assertTrue(remote.deleteFile(video, false, null));
        assertNull(camera.state.find(video.remoteUrl));
        assertFalse(remote.deleteFile(video, false, null));
        remote.refreshCameraFileListAndChangModeToPlayback(false);
        assertTrue(remote.playbackFileList.isEmpty());
    }

    @Test
    public void theDownloadScreenMakesAVideoAnAlbumFile() throws Exception {
        service.deviceConnect(device);
        AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
        albumService.initDelay(); // the launcher's delayed start
        RemoteResService remote = albumService.remoteResService;
        remote.refreshCameraFileListAndChangModeToPlayback(false);
        RemoteFile video = remote.playbackFileList.get(0);
        // as the player's download button leaves it
        remote.tmpDownFileList.clear();
        remote.tmpDownFileList.add(video);
        Robolectric.buildActivity(FileDownloadActivity.class).setup();
        // Waits up to about five seconds for the download the screen runs.
        waitFor(video::isDownloaded);

        // Once isDownloaded is true, downStatus is 4, the file matches the camera's bytes, no
        // "_tmp.mp4" file is left and the video's localFile heads the local video list.
        assertEquals(4, video.downStatus);
        assertArrayEquals(camera.state.find(video.remoteUrl).data, Files.readAllBytes(new File(video.getDownloadDestPath()).toPath()));
        assertFalse(new File(video.getDownloadDestPath() + "_tmp.mp4").exists());
        assertEquals(video.localFile, albumService.localResService.dbAllVideos.get(0));
    }

    @Test
    public void pushedMessagesArriveAsEventsUntilDisconnect() {
        service.deviceConnect(device);
        // Pushed mails need the message socket, so the test waits until the camera has a client.
        waitFor(() -> camera.mailClients() > 0);

        // Removing the card must clear the device's storage state and post a message with id
        // 589832 carrying false.
        camera.setCardInserted(false);
        waitFor(() -> messages.stream().anyMatch(m -> m.msgId == 589832));
        assertFalse(device.status.isStorageCanWork());
        assertTrue(messages.stream().anyMatch(m -> m.msgId == 589832 && Boolean.FALSE.equals(m.param)));

        // mails joined in one read, and a mail split over two reads, arrive whole
        messages.clear();
        // Two mails in one push and one mail split over two pushes must give exactly three record
        // states: true, false, true in that order.
        camera.pushMessage(0, "{\"msgid\":\"rec\",\"value\":1}{\"msgid\":\"rec\",\"value\":0}");
        camera.pushMessage(0, "{\"msgid\":\"rec\",");
        camera.pushMessage(0, "\"value\":1}");
        waitFor(() -> recordStates().size() == 3);
        assertEquals(Arrays.asList(true, false, true), recordStates());

        // a disconnect closes the message socket at once, though the camera sends nothing
        service.deviceDisconnect(device);
        waitFor(() -> camera.mailClients() == 0);
        assertEquals(0, camera.mailClients());
    }

    @Test
    public void settingsAreWrittenBackUnderTheNamesTheyAreReadBy() {
        service.deviceConnect(device);

        // Each setter returns code 0 and stores the value on the camera under the key it is read
        // by: false as "0", indices as their digits.
        assertEquals(0, service.cmdSender.setVoiceMicrophone(device, false).code);
        assertEquals(0, service.cmdSender.setAntiFlicker(device, 1).code);
        assertEquals(0, service.cmdSender.setAutoPowerOffDuration(device, 2).code);
        assertEquals("0", camera.state.settings.get("voiceMicrophone"));
        assertEquals("1", camera.state.settings.get("antiFlicker"));
        assertEquals("2", camera.state.settings.get("autoPowerOffDuration"));
        // The written duration is also kept in device.params.
        assertEquals(2, device.params.autoPowerOffDuration);
    }

    @Test
    public void settingsRowsFollowTheCommandsTheCameraHas() {
        // The device is only discovered here, not connected; SD format, factory reset and firmware
        // version rows are offered but not the Wi-Fi name.
        DeviceCapability capability = AppConfigHolder.getInstance().capabilityProvider.getCapability(device);

        assertTrue(capability.supportsSdcardFormat());
        assertTrue(capability.supportsRestoreFactory());
        assertTrue(capability.supportsFirmwareVersion());
        assertFalse(capability.supportsWifiName());
    }

    @Test
    public void parkingVoltageIsReadAndItsLevelWrittenBack() {
        service.deviceConnect(device);
        // The voltage labels and reading come after connect, so both are polled for before the 12
        // V reading is checked.
        waitFor(() -> device.params.voltageLabels != null && device.params.voltage > 0);

        assertEquals(12f, device.params.voltage, 0f);
        // Level index 2 is written under "voltageIndex" and kept in device.params.
        assertEquals(0, service.cmdSender.setParkingVoltageLevelSaving(device, 2).code);
        assertEquals("2", camera.state.settings.get("voltageIndex"));
        assertEquals(2, device.params.voltageIndex);
    }
}
