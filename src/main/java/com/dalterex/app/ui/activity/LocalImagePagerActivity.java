/*
 * Shows local image files one per page in a swipeable pager. Each page's bitmap is decoded on a
 * background task at screen size and recycled when its page is destroyed. The path list comes from
 * the launching intent: either every image from the album database or a string array of paths. The
 * inherited currentIndex tracks the visible page. Share, edit and delete act on the path at
 * currentIndex, and each change to the list is followed by refreshing the count indicator, both
 * adapters and the pager position.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import toast.ToastHelper;

import app.config.AppConfig;
import util.StringUtils;

import c7.BackgroundTask;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.AbsFilePagerActivity;
import com.dalterex.app.ui.utils.DialogUtils;
import com.dalterex.app.ui.utils.ShareHelper;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.app.ui.widget.player.PlayerControllerGestureLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import s5.BitmapDecoder;
import utils.FileUtils;

import app.dialog.CommonDialog;

public class LocalImagePagerActivity extends AbsFilePagerActivity {

    /**
     * Request code for the edit screen; onActivityResult matches it to insert the saved path of
     * the edited image.
     */
    public static final int KEY_FILTER_REQUEST = 1022;

    /**
     * Builds one PhotoView page per path and keeps pager swiping in step with pinch zoom, so a
     * zoomed photo can be panned without flipping pages.
     */
    public class ImagePagerAdapter extends PagerAdapter implements PlayerControllerGestureLayout.OnScaleGestureListener {

        @Override
        public void onScale(ScaleGestureDetector detector, int state, float scaleValue, boolean isFling) {
            // Paging is allowed only when the scale is back at 1 or the gesture ended in a fling;
            // e.g. at scaleValue 2.5 without a fling, swiping stays locked.
            boolean canChildScaled = scaleValue == 1 || isFling;
            viewPager.setScrollEnable(canChildScaled);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view carries its PhotoView as its tag, set in instantiateItem, which is how
            // the bitmap is found again for recycling.
            View v = (View) object;
            Object obj = v.getTag();
            if (obj != null && obj instanceof PhotoView) {
                PhotoView image = (PhotoView) obj;
                // The listener is cleared only when a live bitmap was recycled, while
                // releaseResources runs in either case.
                if (image.getPhoto() != null && !image.getPhoto().isRecycled()) {
                    image.getPhoto().recycle();
                    image.setOnScaleListener(null);
                }
                image.releaseResources();
            }
            container.removeView(v);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // A null path list, before loadImageList fills it, gives an empty pager.
            return imagePaths == null ? 0 : imagePaths.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which
            // deletes, inserts and the orientation restyle rely on to show the shifted paths.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.image_listitem_pager,
                    container, false);
            final PhotoView photoView = (PhotoView) v.findViewById(R.id.image);
            photoView.setOnScaleListener(this);
            photoView.setMaxInitialScale(1);
            photoView.setZoomEnabled(true);
            // The path is read now so the background decode works on this page's file even if the
            // list changes before it finishes.
            final String imagePath = imagePaths.get(position);
            // decode the image off the main thread
            new BackgroundTask<Object, Bitmap>() {
                @Override
                public Bitmap doInBackground(Object param) {
                    Bitmap bitmap = null;
                    try {
                        // Decodes at screen size (scale 1); loadBitmap already retries at half
                        // size on running out of memory, and this catch leaves the page blank if
                        // an error still escapes.
                        bitmap = loadBitmap(position, 1, imagePath);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                    }
                    return bitmap;
                }

                @Override
                public void onPostExecute(final Bitmap bitmap) {
                    // A null result (missing file or failed decode) leaves the page without a
                    // photo.
                    if (bitmap != null) {
                        photoView.displayPhoto(bitmap);
                    }
                }
            }.execute();
            v.setTag(photoView);
            container.addView(v, 0);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This matches because instantiateItem returns the page view itself as the key object.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved or restored by the adapter, so pages come only from imagePaths.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // When the visible page changes, the page being left is reset to its unzoomed scale
            // and swiping is unlocked, since any zoom lock from onScale belonged to that page.
            if (primaryView != null && primaryView != object && primaryView.getTag() != null
                    && primaryView.getTag() instanceof PhotoView) {
                ((PhotoView) primaryView.getTag()).resetScale();
            }
            if (primaryView != object) {
                viewPager.setScrollEnable(true);
            }
            primaryView = (View) object;
            // Positions recorded in deletedIndexes show a deleted-file notice when they become the
            // visible page.
            if (position < imagePaths.size()) {
                if (deletedIndexes.contains(position)) {
                    ToastHelper.show(R.string.album_con_deleted_file);
                }
            }
        }
    }

    @Override
    public void onPageChanged(int position) {
    }

    @Override
    public PagerAdapter createPagerAdapter() {
        return new ImagePagerAdapter();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The flag passed to setStatusBar is true only in portrait and when the status_bar_black
        // resource is non-empty.
        setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)) && isPortrait());
        updateActionBarStyle();
    }

    /**
     * Deletes the file at currentIndex and drops it from the list. isIANS marks a call returning
     * from the delete permission request, where result tells whether it was granted;
     * onDeleteConfirmed calls with result true and isIANS false.
     */
    public final void deleteCurrentImage(boolean result, boolean isIANS) {
        // A refused permission request returns silently, without the failure toast.
        if (isIANS && !result) {
            return;
        }
        if ((!isIANS || result) && fileManager.deleteFile(imagePaths.get(currentIndex), 1)) {
            showToast(R.string.comm_file_del_done);
            imagePaths.remove(currentIndex);
            fileCountIndicator.setCount(imagePaths.size());
            pagerAdapter.notifyDataSetChanged();
            fileListAdapter.notifyDataSetChanged();
            if (!imagePaths.isEmpty()) {
                // Removing the last page leaves currentIndex one past the end, so it is pulled
                // back; e.g. with 3 paths and index 2 deleted, 2 remain and the index becomes 1.
                if (currentIndex >= imagePaths.size()) {
                    currentIndex = imagePaths.size() - 1;
                }
                viewPager.setCurrentItem(currentIndex);
            } else {
                // With no images left there is nothing to show, so the screen closes.
                finish();
            }
        } else {
            showToast(R.string.comm_file_del_failed);
        }
    }

    /**
     * Decodes a file at the screen's pixel size divided by scale. Returns null for a missing file
     * or when both attempts run out of memory.
     */
    public Bitmap loadBitmap(int position, int scale, String filePath) {
        if (!new File(filePath).exists()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // E.g. on a 1080x2340 screen with scale 1 the target is 1080x2340; after an
            // out-of-memory failure, scale becomes 2 and the retry asks for 540x1170.
            bitmap = BitmapDecoder.decode(filePath, displayMetrics.widthPixels / scale,
                    displayMetrics.heightPixels / scale, false);
        } catch (OutOfMemoryError e) {
            System.gc();
            // retry at half the resolution
            scale *= 2;
            try {
                bitmap = BitmapDecoder.decode(filePath, displayMetrics.widthPixels / scale,
                        displayMetrics.heightPixels / scale, false);
            } catch (OutOfMemoryError e2) {
            }
        }

        return bitmap;
    }

    @Override
    public void loadImageList() {
        // A "from" value of 1 loads every image path from the album database, and any other value
        // reads the imgs_extr string array; both branches set currentIndex and initialIndex to
        // img_pos, which defaults to 0.
        BaseBundle bundle = getIntent().getExtras();
        int extrType = bundle.getInt("from");
        if (extrType == 1) {
            List<VImage> images = DalterexSDK.getModule(AlbumService.class).localResService.getDbAllImages();
            imagePaths = new ArrayList<>(images.size());
            currentIndex = initialIndex = bundle.getInt("img_pos", 0);
            for (VImage image : images) {
                imagePaths.add(image.getLocalUrl());
            }
        } else {
            String[] imgPaths = bundle.getStringArray("imgs_extr");
            currentIndex = initialIndex = bundle.getInt("img_pos", 0);
            imagePaths = new ArrayList<>(imgPaths.length);
            for (int i = 0; i < imgPaths.length; i++) {
                imagePaths.add(imgPaths[i]);
            }
        }
    }

    /**
     * Portrait shows the action bar layout on a cleared background with a dark title and back
     * icon. Landscape hides that layout and gives acitonbar_layout a rounded gray background with
     * a white title and icon. The pager is then refreshed so its pages are recreated.
     */
    public final void updateActionBarStyle() {
        if (isPortrait()) {
            actionBarLayoutView.setVisibility(View.VISIBLE);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(0);
            titleText.setTextColor(getColor(R.color.color_2b2f33));
            backButton.setImageResource(R.drawable.common_nav_back_black);
        } else {
            actionBarLayoutView.setVisibility(View.GONE);
            titleText.setTextColor(getColor(R.color.white_full));
            backButton.setImageResource(R.drawable.common_nav_back_white);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(
                    R.drawable.round_gray_preview_action);
        }
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pages still attached to the pager have their bitmaps recycled and resources released
        // here, the same steps destroyItem takes, before the pager is emptied and nulled.
        View mImageView = viewPager;
        if (mImageView != null) {
            mImageView.destroyDrawingCache();
            int count = viewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = viewPager.getChildAt(i);
                Object tag = v.getTag();
                if (tag != null && tag instanceof PhotoView) {
                    PhotoView iView = (PhotoView) tag;
                    if (iView.getPhoto() != null && !iView.getPhoto().isRecycled()) {
                        iView.getPhoto().recycle();
                    }
                    iView.releaseResources();
                }
            }
            viewPager.removeAllViews();
            viewPager = null;
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first returns to portrait instead of leaving the screen.
        if (isLandscape()) {
            onActionOrientation(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onShareClicked() {
        ShareHelper.getInstance().share(this, imagePaths.get(currentIndex),
                ShareHelper.SHARE_TYPE_IMG);
    }

    @Override
    public void onEditClicked() {
        String currentImgPath = imagePaths.get(currentIndex);
        Intent intent = new Intent(this, ImageEditActivity.class);
        intent.putExtra("key_filter_image_path", currentImgPath);
        // The edit screen's result comes back through onActivityResult under KEY_FILTER_REQUEST.
        startActivityForResult(intent, KEY_FILTER_REQUEST);
    }

    /**
     * Confirm-button handler: closes the dialog, then deletes through the direct path rather than
     * the permission-result path.
     */
    private void onDeleteConfirmed(CommonDialog dialog, View v) {
        dialog.dismiss();
        deleteCurrentImage(true, false);
    }

    @Override
    public void onDeleteClicked() {
        // An index outside the list is treated as an already deleted file.
        if (currentIndex < imagePaths.size() && currentIndex >= 0) {
            // When AppConfig.needsDeletePermission holds, FileUtils.requestDelete is called with
            // request code 13666, and the dialog shows only if that call returns false; otherwise
            // the answer arrives in onActivityResult. Without that need, the dialog always shows.
            boolean isNeedSuAuth =
                    AppConfig.needsDeletePermission() && !FileUtils.requestDelete(this,
                            13666,
                            imagePaths.get(currentIndex),
                            1);
            if (isNeedSuAuth || !AppConfig.needsDeletePermission()) {
                CommonDialog dialog = DialogUtils.createDialog(this,
                        getString(R.string.comm_confirm_delete), "needPermission_DLG");
                dialog.setConfirmText(getString(R.string.comm_btn_delete));
                dialog.setConfirmTextColor(R.color.color_front_warn);
                dialog.setOnConfirmClickListener(v -> onDeleteConfirmed(dialog, v));
                dialog.show(this);
            }
        } else {
            showToast(R.string.album_con_deleted_file);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == KEY_FILTER_REQUEST && data != null) {
            String newImgFiled = data.getStringExtra("key_save_image_path");
            // The saved copy of the edited image is put first and shown, shifting every other path
            // one place to the right.
            imagePaths.add(0, newImgFiled);
            fileCountIndicator.setCount(imagePaths.size());
            pagerAdapter.notifyDataSetChanged();
            fileListAdapter.notifyDataSetChanged();
            currentIndex = 0;
            viewPager.setCurrentItem(0);
        } else if (requestCode == 13666) {
            // Result of the delete permission request; any non-zero result code counts as granted.
            deleteCurrentImage(resultCode != 0, true);
        }
    }

    /**
     * Toggles orientation; onBackPressed also calls it, with a null view.
     */
    public void onActionOrientation(View v) {
        if (isLandscape()) {
            switchToPortrait();
        } else {
            switchToLandscape();
        }
    }
}
