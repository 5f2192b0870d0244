/*
 * Connects to an NVT StandInCamera the way the camera tab does (discover, connect, set as stick
 * device), then opens the preview, settings, camera album and remote viewer screens on it.
 * Assertions read both the screens and the camera's state object, so each action is checked at
 * both ends. waitFor runs main-looper tasks while waiting for the camera's threads. Any screen
 * stored in the screen field is destroyed in tearDown before the camera is disconnected and
 * stopped.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import com.dalterex.app.PhoneWifi;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.dialog.CommonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import http.HttpConnection;
import mediaplayer.Player.PlayerState;
import standin.camera.CameraState;
import standin.camera.StandInCamera;
import util.ThreadUtils;

/** The screens the camera tab opens for a connected camera: preview, settings, camera album. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {
    private StandInCamera camera;
    private CameraService service;
    private Device device;
    /**
     * Set by each test that leaves a screen open; tearDown destroys it before disconnecting, so no
     * screen talks to a stopped camera.
     */
    private ActivityController<?> screen;

    @Before
    public void setUp() {
        HttpConnection.cameraHost = "127.0.0.1";
        DalterexSDK.appMode.supportedDevTypes = new Integer[]{1};
        DalterexSDK.init(RuntimeEnvironment.getApplication());
        service = DalterexSDK.getModule(CameraService.class);
        camera = StandInCamera.start("nvt");
        PhoneWifi.join(camera.state.ssid, camera.state.mac);
        // as the camera tab does before it opens the preview
        device = service.deviceDiscover(null);
        assertEquals(0, service.deviceConnect(device));
        service.setDeviceStick(device);
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // The screen is taken through pause, stop and destroy in that order, as Android does.
            screen.pause().stop().destroy();
        }
        service.deviceDisconnect(service.curConnectedDevice);
        camera.stop();
        DalterexSDK.appMode.supportedDevTypes = null;
        HttpConnection.cameraHost = null;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Sleeps 50 ms then idles the main looper, for up to 10 s; unlike a plain poll it asserts
        // the condition at the end, so a timeout fails right here.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ThreadUtils.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Collects the text of every TextView under view, depth first in child order; views that are
     * neither a TextView nor a ViewGroup add nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void previewOpensAndSwitchesRecordingOnTheCamera() {
        ActivityController<CameraPreviewActivity> c = Robolectric.buildActivity(CameraPreviewActivity.class).setup();
        screen = c;
        CameraPreviewActivity preview = c.get();
        // canOperate must be true before a record tap, or the tap would reach a screen that cannot
        // act on it yet.
        waitFor(() -> preview.canOperate);
        // The camera's starting state is read rather than assumed, so the test works whether or
        // not it starts recording.
        boolean wasRecording = camera.state.recording;

        preview.onActionRecord(preview.findViewById(R.id.iv_record_ver));
        // Both the camera and the app's device.recordInfo must flip, so the command was sent and
        // its result was read back.
        waitFor(() -> camera.state.recording != wasRecording && device.recordInfo.isStarted != wasRecording);
        waitFor(() -> preview.canOperate);
        // The record indicator shows only while the camera records.
        assertEquals(wasRecording ? View.GONE : View.VISIBLE, preview.recStatusRecord.getVisibility());

        preview.onActionRecord(preview.findViewById(R.id.iv_record_ver));
        waitFor(() -> camera.state.recording == wasRecording);
    }

    @Test
    public void thePreviewPlaysOnAfterTheCameraIsSwitched() {
        // Every source reports a 60000 ms duration, so preparing the player succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // as a real MediaPlayer, which refuses a call made in the wrong state
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ActivityController<CameraPreviewActivity> c = Robolectric.buildActivity(CameraPreviewActivity.class).setup();
        screen = c;
        CameraPreviewActivity preview = c.get();
        // Playback must be running before the switch, so the later check shows that it resumed.
        waitFor(() -> preview.canOperate && preview.player.state == PlayerState.PLAYER_PLAYING);
        // Remembers which camera is shown, so the switch is confirmed when this index changes.
        int shown = device.params.camNumIndex;

        preview.onActionSwitchCamera(null);
        waitFor(() -> preview.canOperate && device.params.camNumIndex != shown);
        waitFor(() -> preview.player.state == PlayerState.PLAYER_PLAYING);
    }

    @Test
    public void settingsShowTheCamerasValuesAndSendAChange() {
        ActivityController<CameraSettingActivity> c = Robolectric.buildActivity(CameraSettingActivity.class).setup();
        screen = c;
        CameraSettingActivity settings = c.get();
        View resolution = settings.recordResolutionItem.view;
        // loaded: the camera's value shows and the loading dialog is gone
        waitFor(() -> texts(resolution).contains("1080P") && !ShadowDialog.getLatestDialog().isShowing());

        resolution.performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ViewGroup rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.ll_select_items);
        // indexOf on the rows' texts serves as the child index, which holds while each row
        // contains exactly one TextView.
        rows.getChildAt(texts(rows).indexOf("720P")).performClick();

        // The change must reach the camera's own settings before the screen is checked for the new
        // value.
        waitFor(() -> "2".equals(camera.state.settings.get("2002")));
        waitFor(() -> texts(resolution).contains("720P"));
    }

    @Test
    public void cameraAlbumListsTheCamerasVideos() {
        // Adds a one-minute video that ended a minute ago, so the list holds at least one file.
        camera.state.addVideo(CameraState.MOVIE, camera.state.now() - 60000, 60);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraAlbumActivity.class).putExtra("index_tab", 0);
        ActivityController<CameraAlbumActivity> c = Robolectric.buildActivity(CameraAlbumActivity.class, intent).setup();
        screen = c;
        CameraAlbumActivity album = c.get();
        waitFor(() -> album.loadingView.getVisibility() == View.GONE);

        List<String> expected = new ArrayList<>();
        // Expected names come from the camera's own list, so the check does not depend on which
        // files it starts with.
        for (CameraState.CardFile f : camera.state.list(CameraState.MOVIE)) {
            expected.add(f.name());
        }
        ListAdapter shown = album.pages[0].listView.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < shown.getCount(); i++) {
            names.add((String) shown.getItem(i));
        }
        assertFalse(expected.isEmpty());
        assertEquals(expected.size(), names.size());
        // With equal sizes, containsAll shows the same names in any order.
        assertTrue(names.containsAll(expected));
        assertEquals(View.VISIBLE, album.pages[0].getVisibility());
    }

    @Test
    public void cameraAlbumHasAPageOfTheParkingRecordings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraAlbumActivity.class).putExtra("index_tab", 3);
        ActivityController<CameraAlbumActivity> c = Robolectric.buildActivity(CameraAlbumActivity.class, intent).setup();
        screen = c;
        CameraAlbumActivity album = c.get();
        waitFor(() -> album.loadingView.getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, album.pages[3].getVisibility());
        ListAdapter shown = album.pages[3].listView.getAdapter();
        // Exactly one entry, the camera's first parking file.
        assertEquals(1, shown.getCount());
        assertEquals(camera.state.list(CameraState.PARK).get(0).name(), shown.getItem(0));
    }

    @Test
    public void remotePlayerShowsTheDownloadButtonOfAFileNotDownloaded() {
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        remote.refreshCameraFileListAndChangModeToPlayback(false);
        // tmpDownFileList is left holding just the first playback file, so img_pos 0 can only be
        // that file.
        remote.tmpDownFileList.clear();
        remote.tmpDownFileList.add(remote.playbackFileList.get(0));
        ActivityController<RemoteVideoPlayerActivity> c = Robolectric.buildActivity(RemoteVideoPlayerActivity.class,
                new Intent().putExtra("img_pos", 0)).setup();
        screen = c;
        assertTrue(c.get().downloadButton.isShown());

        // Granting the media permissions lets the click go straight on to the download screen
        // instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The button has to be visible before it is clicked; a file not yet downloaded shows it.
        c.get().downloadButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FileDownloadActivity.class.getName(),
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhotoDeleteThatEndsAfterTheViewerClosedIsDoneQuietly() {
        // A photo from two minutes ago lands in eventFileList after the refresh.
        camera.state.addPhoto(camera.state.now() - 120000);
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        remote.refreshCameraFileListAndChangModeToPlayback(false);
        remote.tmpDownFileList.clear();
        remote.tmpDownFileList.addAll(remote.eventFileList);
        // Kept as a remote URL so the camera's state can be searched for it after the viewer is
        // gone.
        String photo = remote.eventFileList.get(0).remoteUrl;
        ActivityController<RemoteImagePagerActivity> c = Robolectric.buildActivity(RemoteImagePagerActivity.class,
                new Intent().putExtra("img_pos", 0)).setup();
        c.get().findViewById(R.id.iv_delete).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
        // Destroyed right after confirming, so the delete result arrives after the viewer has
        // closed; screen stays unset, and tearDown does not destroy it twice.
        c.pause().stop().destroy();

        // the delete's result comes back to the closed viewer
        waitFor(() -> camera.state.find(photo) == null);
        // Runs the main looper for about a second so the late result is delivered; the test passes
        // only if handling it throws nothing.
        for (int i = 0; i < 10; i++) {
            ThreadUtils.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aDownloadedEventVideoIsInThePhonesEventsGroup() {
        AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
        albumService.initDelay(); // the launcher's delayed start
        albumService.remoteResService.refreshCameraFileListAndChangModeToPlayback(false);
        // The first file of warnFileList is the only one queued for download.
        RemoteFile event = albumService.remoteResService.warnFileList.get(0);
        albumService.remoteResService.tmpDownFileList.clear();
        albumService.remoteResService.tmpDownFileList.add(event);
        // Stored in screen so tearDown destroys the download screen after the file is in place.
        screen = Robolectric.buildActivity(FileDownloadActivity.class).setup();
        waitFor(event::isDownloaded);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalAlbumActivity.class).putExtra("index_tab", 2);
        LocalAlbumActivity phone = Robolectric.buildActivity(LocalAlbumActivity.class, intent).setup().get();
        // Tab 2 of the local album must list exactly the downloaded file, at its localFile path.
        assertEquals(1, phone.adapter.getCount());
        assertEquals(event.localFile, phone.adapter.getItem(0));
    }
}
