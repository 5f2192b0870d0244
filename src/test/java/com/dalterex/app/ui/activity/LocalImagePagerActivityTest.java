/*
 * Builds LocalImagePagerActivity over two real JPEGs in the download folder, opened at position 1.
 * It checks the page count, the current page and its "n/m" counter, and that the shown page's
 * PhotoView gets a photo. It also checks that confirming a delete removes both the file and its
 * page. Each test writes the files, rescans through the album service and only then builds the
 * activity.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;

import app.dialog.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import util.ThreadUtils;

/** The photos of the phone's album, opened at the one tapped in the Album tab, page by page. */
@RunWith(RobolectricTestRunner.class)
public class LocalImagePagerActivityTest {

    /**
     * Encodes a 40×30 bitmap as a JPEG at quality 90, so that the file decodes as an image rather
     * than holding a few raw bytes.
     */
    private static void photo(String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(StorageMgr.DOWNLOAD_PATH, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * The two names differ by one minute; img_pos 1 asks for page 1, the second of the two photos.
     */
    private static LocalImagePagerActivity openAtTheSecondOfTwoPhotos() throws IOException {
        photo("2024_0101_120000.jpg");
        photo("2024_0101_120100.jpg");
        DalterexSDK.getModule(AlbumService.class).localResService.scanDownloads();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalImagePagerActivity.class)
                .putExtra("img_pos", 1).putExtra("from", 1);
        return Robolectric.buildActivity(LocalImagePagerActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheImages() throws IOException {
        LocalImagePagerActivity pager = openAtTheSecondOfTwoPhotos();
        PhotoView shown = null;
        // Drains the main looper and sleeps 50 ms each round, for up to 10 seconds, until
        // primaryView's tag holds a PhotoView with a photo; primaryView may still be null on early
        // rounds.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            ThreadUtils.sleep(50);
            shown = pager.primaryView == null ? null : (PhotoView) pager.primaryView.getTag();
        } while ((shown == null || shown.getPhoto() == null) && System.currentTimeMillis() < end);

        assertEquals(2, pager.pagerAdapter.getCount());
        assertEquals(1, pager.viewPager.getCurrentItem());
        // The counter reads position plus one over the count, so page 1 of 2 reads 2/2 and page 0
        // below reads 1/2.
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.tv_file_count)).getText().toString());
        assertNotNull(shown.getPhoto());

        pager.viewPager.setCurrentItem(0);
        assertEquals("1/2", ((TextView) pager.findViewById(R.id.tv_file_count)).getText().toString());
    }

    @Test
    public void deletingAPhotoAsksAQuestionTrueForAPhotoAndRemovesIt() throws IOException {
        LocalImagePagerActivity pager = openAtTheSecondOfTwoPhotos();
        // Taken before the delete so the file can be checked afterwards; index 1 is the page on
        // screen.
        File shown = new File(pager.imagePaths.get(1));
        pager.findViewById(R.id.iv_delete).performClick();
        CommonDialog confirm = (CommonDialog) ShadowDialog.getLatestDialog();
        // The question must be worded for a photo and must not mention the camera; rightButton
        // confirms it.
        assertFalse(confirm.titleView.getText().toString().contains("camera"));
        confirm.rightButton.performClick();
        assertFalse(shown.exists());
        assertEquals("1/1", ((TextView) pager.findViewById(R.id.tv_file_count)).getText().toString());
    }
}
