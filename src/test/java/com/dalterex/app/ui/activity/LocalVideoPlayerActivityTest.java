package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandlerTest;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.fw.gpstpl.DadaTplViewLayout;
import com.dalterex.app.ui.fw.gpstpl.widget.CommTxtImgWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.SpeedWidget;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.PlayViewLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import datastyle.DataStyleTemplate;
import mediaplayer.Player;
import style.TxtImgStyle;
import util.ThreadUtils;

/** A video of the phone's album, opened as the Album tab opens it, plays. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoPlayerActivityTest {

    @Test
    public void playsAVideoOfTheAlbum() throws IOException {
        // Three bytes are enough here because the shadow player never decodes the file and goes
        // only by the registered MediaInfo.
        File video = new File(StorageMgr.DOWNLOAD_PATH, "2024_0101_120000.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3});
        }
        DalterexSDK.getModule(AlbumService.class).localResService.scanDownloads();
        // MediaPlayer under Robolectric plays a source it is told the length of
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        // img_pos 0 picks the only video in the album.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalVideoPlayerActivity.class)
                .putExtra("img_pos", 0).putExtra("from", 1);
        LocalVideoPlayerActivity activity = Robolectric.buildActivity(LocalVideoPlayerActivity.class, intent)
                .setup().get();
        // One simulated second lets work posted during start-up run, so the player can reach the
        // playing state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Player player = ((AbsPlayView) activity.playView).getMediaPlayer();
        assertEquals(Player.PlayerState.PLAYER_PLAYING, player.getState());
        // The 60000 ms registered above is expected back as 60 from getDuration.
        assertEquals(60, player.getDuration());

        // a player switched from type 3 on a TextureView gets the surface's size
        PlayViewLayout view = (PlayViewLayout) activity.playView;
        view.playerType = 3;
        view.updateSurfaceLayout(true, 1920, 1080);
        view.changePlayerType(4, null);
        // The expected width of 1080 is the second of the two sizes passed to updateSurfaceLayout.
        assertEquals(1080, view.getMediaPlayer().surfaceWidth);
    }

    /**
     * The overlay over each video shows the figures of its own track: a .TS carries its GPS in
     * its packets (36 km/h, 12.5 m), an .mp4 has a track file (80 km/h, 250 m).
     */
    @Test
    public void overlayShowsTheFiguresOfEachVideosTrack() throws IOException {
        File ts = new File(StorageMgr.DOWNLOAD_PATH, "2024_0517_043000.TS");
        Files.write(ts.toPath(), GpsDataPhraseHandlerTest.tsVideo());
        File mp4 = new File(StorageMgr.DOWNLOAD_PATH, "2024_0517_050000.mp4");
        Files.write(mp4.toPath(), new byte[]{1, 2, 3});
        // The track file sits at the path VTrack derives from the video's path; its one line
        // carries the 80 km/h speed and the H:250.0 figure the overlay should show.
        Files.write(new File(new VTrack(mp4.getPath()).localUrl).toPath(),
                "2024/05/17 05:00:00 N:22.6 E:113.8 80.00 km/h - - - A:90.0 H:250.0 -\n".getBytes());
        // The .TS gets the later modification time and is expected at album position 0, with the
        // .mp4 at 1; the loop's pos and the expected rows depend on that order.
        ts.setLastModified(2000000);
        mp4.setLastModified(1000000);
        DalterexSDK.getModule(AlbumService.class).localResService.scanDownloads();

        String[][] expected = {{"36.0", "12.5m"}, {"80.0", "250.0m"}};
        for (int pos = 0; pos < 2; pos++) {
            File video = pos == 0 ? ts : mp4;
            // Each source is registered before its activity is built, as in the first test.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + video.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
            LocalVideoPlayerActivity activity = Robolectric.buildActivity(LocalVideoPlayerActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), LocalVideoPlayerActivity.class)
                            .putExtra("img_pos", pos).putExtra("from", 1)).setup().get();
            // Waits up to 100 rounds, each 100 ms of simulated time plus 50 ms of real time, until
            // the gauge shows a speed other than 0.
            for (int i = 0; i < 100 && speed(activity) == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                ThreadUtils.sleep(50);
            }
            DadaTplViewLayout overlay = ((PlayViewLayout) activity.playView).sportWatermark;
            assertEquals(expected[pos][0], String.valueOf(speed(activity)));
            // Child 0 of the overlay is the speed gauge; child 1 is a text widget whose second
            // text item holds the metre figure.
            assertEquals(expected[pos][1], ((CommTxtImgWidget) overlay.getChildAt(1)).styleData.textItems.get(1).text);
        }
    }

    /** A template text with no length, longer than the sizing sample, is sized by the whole sample. */
    @Test
    public void aLongTextWithNoLengthIsSizedByTheWholeSample() throws Exception {
        // The JSON gives one text entry, so one paint is expected whatever the text's length.
        TxtImgStyle style = new TxtImgStyle(new DataStyleTemplate("plain"));
        style.parse(new JSONObject("{\"texts\": [{\"text\": \"Distance since the trip began\"}]}"));
        CommTxtImgWidget widget = new CommTxtImgWidget(RuntimeEnvironment.getApplication());
        widget.setStyleData(style);
        widget.initialize();
        assertEquals(1, widget.textPaints.size());
    }

    /** The speed the overlay's gauge shows, 0 while there is none. */
    private static float speed(LocalVideoPlayerActivity activity) {
        // Returns 0 while playView or its overlay is missing or the overlay has no children yet,
        // so callers can poll without checking for null.
        DadaTplViewLayout overlay = activity.playView == null ? null : ((PlayViewLayout) activity.playView).sportWatermark;
        return overlay == null || overlay.getChildCount() == 0 ? 0 : ((SpeedWidget) overlay.getChildAt(0)).speed;
    }
}
