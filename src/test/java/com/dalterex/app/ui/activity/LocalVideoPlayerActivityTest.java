package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.widget.player.AbsPlayView;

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
import java.time.Duration;

import mediaplayer.Player;

/** A video of the phone's album, opened as the Album tab opens it, plays. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoPlayerActivityTest {

    @Test
    public void playsAVideoOfTheAlbum() throws IOException {
        File video = new File(StorageMgr.DOWNLOAD_PATH, "2024_0101_120000.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3});
        }
        DalterexSDK.getModule(AlbumService.class).localResService.scanDownloads();
        // MediaPlayer under Robolectric plays a source it is told the length of
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalVideoPlayerActivity.class)
                .putExtra("img_pos", 0).putExtra("from", 1);
        LocalVideoPlayerActivity activity = Robolectric.buildActivity(LocalVideoPlayerActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Player player = ((AbsPlayView) activity.playView).getMediaPlayer();
        assertEquals(Player.PlayerState.PLAYER_PLAYING, player.getState());
        assertEquals(60, player.getDuration());
    }
}
