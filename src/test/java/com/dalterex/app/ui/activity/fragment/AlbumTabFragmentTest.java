/*
 * Opens MainActivity and switches its pager to the Album tab. The tab shows a progress view until
 * DalterexSDK.initDelay runs, then lists the downloaded files in video, image and warning groups
 * with their counts. A newly downloaded photo is then fed through the tab's resService. Opening a
 * shown photo is expected to pass only the listed photos to LocalImagePagerActivity, and a pause
 * and resume should bring the image count to three.
 */
package com.dalterex.app.ui.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.LocalImagePagerActivity;
import com.dalterex.app.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import util.ThreadUtils;

/** The Album tab: the downloaded files, by group, with counts, once the album is ready. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTabFragmentTest {
    /**
     * Set in the test and read by the helpers below.
     */
    private AlbumTabFragment tab;

    private static void download(String name) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(StorageMgr.DOWNLOAD_PATH, name))) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    /**
     * Drains the main looper every 100 ms until the image list holds count children or 20 seconds
     * pass; it does not fail on timeout and leaves that to the assertions.
     */
    private void waitForImages(int count) {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            ThreadUtils.sleep(100);
        } while (tab.imageListContainer.getChildCount() < count && System.currentTimeMillis() < end);
    }

    private String count(int id) {
        return ((TextView) tab.rootView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDownloadedFilesByGroupWithCounts() throws IOException {
        download("2024_0101_120000.jpg");
        download("2024_0101_120100.JPG");
        download("2024_0101_120000.mp4");
        // The .txt is expected in no group, and the upper-case .JPG counts as a photo, giving 2
        // images and 1 video.
        download("2024_0101_120000.txt");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(1);
        tab = (AlbumTabFragment) main.get().tabs.get(1).getFragment();
        assertEquals(View.VISIBLE, tab.waitProgress.getVisibility());
        // the core's delayed start, which the launcher runs once the user has agreed
        DalterexSDK.initDelay();
        waitForImages(2);

        assertEquals(View.VISIBLE, tab.tabContainer.getVisibility());
        assertEquals("1 files", count(R.id.album_video_group_num));
        assertEquals("2 files", count(R.id.album_image_group_num));
        assertEquals(1, tab.videoListContainer.getChildCount());
        assertEquals(2, tab.imageListContainer.getChildCount());
        assertEquals("0 files", count(R.id.album_warn_group_num));
        assertEquals(View.GONE, tab.pipArea.getVisibility());

        // a photo downloaded while the tab shows: a shown photo still opens the pager with the shown
        // ones, and the new photo is there when the app comes back
        RemoteFile photo = new RemoteFile();
        photo.name = "2024_0101_130000.jpg";
        photo.mediaType = 1;
        download(photo.name);
        tab.resService.newFileDownload(photo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Child 1 is the second shown photo; the pager is expected to get the two shown paths, not
        // the three files on disk, and to open at position 1.
        tab.imageListContainer.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pager = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LocalImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(2, pager.getStringArrayExtra("imgs_extr").length);
        assertEquals(1, pager.getIntExtra("img_pos", -1));
        // Pausing and resuming the activity is expected to bring in the photo added after the
        // first listing, making three.
        main.pause().resume();
        waitForImages(3);
        assertEquals("3 files", count(R.id.album_image_group_num));
    }
}
