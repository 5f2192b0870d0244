/*
 * Writes two .jpg files and one .mp4 into the download folder, has the album service rescan that
 * folder, then opens LocalAlbumActivity on tab index 1. It checks the adapter's contents, clicks
 * the video tab, and checks them again. The scan runs before the activity is built so that the
 * files are already known when the activity sets up.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The phone's album lists its files by type: the tab the Album tab's "more" asks for, then another. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumActivityTest {

    /**
     * Writes three bytes under the given name; the listing is checked only by count and media
     * type, so any content will do.
     */
    private static void download(String name) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(StorageMgr.DOWNLOAD_PATH, name))) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    @Test
    public void listsTheFilesOfEachType() throws IOException {
        download("2024_0101_120000.jpg");
        download("2024_0101_120100.jpg");
        download("2024_0101_120000.mp4");
        DalterexSDK.getModule(AlbumService.class).localResService.scanDownloads();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalAlbumActivity.class)
                .putExtra("index_tab", 1);
        LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class, intent).setup().get();
        // Tab index 1 is expected to list the two photos, each of media type 1, and to leave the
        // .mp4 out.
        assertEquals(2, album.adapter.getCount());
        assertEquals(1, ((VBaseFile) album.adapter.getItem(0)).getMediaType());

        // After the video tab is clicked, the single .mp4 is expected on its own, with media type
        // 2.
        album.findViewById(R.id.tab_video).performClick();
        assertEquals(1, album.adapter.getCount());
        assertEquals(2, ((VBaseFile) album.adapter.getItem(0)).getMediaType());
    }
}
