/*
 * Shows a swipeable full-screen pager of images held on a connected camera, reusing the local
 * image pager but backed by a list of remote files. loadImageList copies the album service's
 * temporary download list into remoteFiles and builds imagePaths so that entry i is the remote URL
 * of file i; currentIndex and currentImage track the visible page and are refreshed in
 * updatePageInfo. Each page's PhotoView carries its list index as a tag, and loadPhotoBitmap
 * decodes the best available local source on a background task, or requests a thumbnail download
 * whose arrival comes back as an EventBus message that reloads the visible page. Delete and
 * download also run on background tasks and update the lists, adapters and bottom menu when they
 * finish, ignoring results that arrive after the activity is destroyed.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import b7.Logger;
import common.ViewUtils;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsFilePagerActivity;
import com.dalterex.app.ui.utils.DialogUtils;
import com.dalterex.app.ui.utils.PermissionUtils;
import com.dalterex.app.ui.utils.ShareHelper;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.app.ui.widget.photoviewer.PhotoViewPager;

import app.detect.SocUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import s5.BitmapDecoder;
import util.StringUtils;
import s5.TimeFormatter;

import app.dialog.CommonDialog;

import toast.ToastHelper;
import c7.BackgroundTask;
import z2.NetworkUtils;
import z5.ActivityRegistry;

/**
 * 远程图像播放器
 */
public class RemoteImagePagerActivity extends LocalImagePagerActivity {

    /**
     * Looked up from the SDK in loadImageList; used for deleting, downloading and thumbnail
     * requests.
     */
    public AlbumService albumService;
    public CameraService cameraService;
    public View progressView;
    public RemoteImage  currentImage;
    /**
     * Private copy of the files being paged; entries are the shared objects, but later changes to
     * the service's list do not add or remove pages here.
     */
    public List<RemoteFile> remoteFiles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place for anything the base class
        // runs during creation.
        contentMode = 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the add done in onResume.
        ActivityRegistry.getInstance().remove(this);
        // Pairs with the register call in loadImageList.
        EventBus.getDefault().unregister(this);
        if (viewPager != null) {
            viewPager.destroyDrawingCache();
            // Each attached page view has its PhotoView as tag (set in instantiateItem); its
            // bitmap is recycled unless already recycled, then the view is released.
            int count = viewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                Object tag = viewPager.getChildAt(i).getTag();
                if (tag != null && tag instanceof PhotoView) {
                    PhotoView photoView = (PhotoView) tag;
                    if (photoView.getPhoto() != null && !photoView.getPhoto().isRecycled()) {
                        photoView.getPhoto().recycle();
                    }
                    photoView.release();
                }
            }
            viewPager.removeAllViews();
            viewPager = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityRegistry.getInstance().add(this);
    }

    @Override
    public void loadImageList() {
        // Registered here so onReceiveMsg receives thumbnail messages for the pages built below.
        EventBus.getDefault().register(this);
        // Start page comes from the "img_pos" extra, defaulting to 0.
        currentIndex = getIntent().getExtras().getInt("img_pos", 0);
        initialIndex = currentIndex;
        albumService = DalterexSDK.getModule(AlbumService.class);
        // Copied rather than referenced, so clearing tmpDownFileList (as a failed download does)
        // leaves these pages unchanged.
        remoteFiles.addAll(albumService.remoteResService.tmpDownFileList);
        cameraService = DalterexSDK.getModule(CameraService.class);
        // The entry at the start position must be a RemoteImage, or this cast throws.
        this.currentImage = (RemoteImage) remoteFiles.get(currentIndex);
        imagePaths = new ArrayList<>(remoteFiles.size());
        for (RemoteFile file : remoteFiles) {
            imagePaths.add(file.remoteUrl);
        }
    }

    @Override
    public boolean isItemDownloaded(int index) {
        // Reports whether the full file for this page exists locally.
        return remoteFiles.get(index).isDownloaded();
    }

    @Override
    public String getItemThumbnailPath(int index) {
        RemoteFile image = null;
        // An index past the end falls back to the first file; e.g. with 3 files, index 5 reads
        // entry 0.
        if (index >= remoteFiles.size()) {
            index = 0;
        }
        image = remoteFiles.get(index);
        String thumbnailPath = image.getThumbnailLocalPath();
        File thumbnail = new File(thumbnailPath);
        // Uses the local file's thumbnail only when the remote thumbnail is missing and the full
        // image is downloaded; otherwise the remote thumbnail path is returned even if that file
        // does not exist yet.
        if (!thumbnail.exists() && image.isDownloaded()) {
            return image.localFile.getThumbnailPath();
        } else {
            return image.getThumbnailLocalPath();
        }
    }

    @Override
    public void updatePageInfo(int prevIndex) {
        super.updatePageInfo(prevIndex);
        // Re-read after the base class updates the page so the menu, share, edit, delete and
        // download all act on the visible file.
        this.currentImage = (RemoteImage) remoteFiles.get(currentIndex);
        updateBottomMenu(this.currentImage);
    }

    public void updateBottomMenu(RemoteImage remoteImage) {
        if (remoteImage == null) {
            return;
        }
        // Looked up lazily on first use and kept for later calls.
        if (progressView == null) {
            progressView = findViewById(R.id.wait_progress);
        }
        boolean isDownloaded = remoteImage.isDownloaded();
        // The spinner shows only while neither a large thumbnail nor the downloaded file is
        // available; either one hides it.
        progressView.setVisibility(!remoteImage.isSomeThumbnailBigExists() && !isDownloaded ? View.VISIBLE : View.GONE);
        Logger.debug(logTag, "updateBottomMenu img:" + remoteImage.remoteUrl);
        // The whole menu is hidden in the ibox app mode; edit and download below are mutually
        // exclusive on the downloaded state.
        ViewUtils.setVisible(DalterexSDK.appMode != AppMode.ibox, menuView);
        editButton.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        downloadButton.setVisibility(!isDownloaded ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(AlbumEBusMsg msg) {
        // Both message ids are handled the same way; only messages carrying a RemoteImage are
        // used, and nothing happens before a primary page exists.
        switch (msg.msgId) {
            case 197635:
            case 197634:
                if (msg.param instanceof RemoteImage) {
                    if (primaryView == null) {
                        break;
                    }
                    RemoteImage remoteImage = (RemoteImage) msg.param;
                    Logger.debug(logTag, "img thumb msg come:" + remoteImage.remoteUrl);
                    // The file strip is refreshed for any image, since any visible item may have
                    // gained a thumbnail.
                    fileAdapter.notifyDataSetChanged();

                    // Matched by remoteUrl, so a different RemoteImage object for the same file
                    // still reloads the visible page.
                    if (currentImage.remoteUrl.equals(remoteImage.remoteUrl)) {
                        loadPhotoBitmap((PhotoView) primaryView.getTag());
                        progressView.setVisibility(currentImage.isSomeThumbnailBigExists() ? View.GONE : View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void onShareClicked() {
        // Shares the downloaded local copy, so it relies on localFile being set for the current
        // image.
        ShareHelper.getInstance().share(this, currentImage.localFile.getLocalUrl(), ShareHelper.SHARE_TYPE_IMG);
    }

    @Override
    public void onEditClicked() {
        // Passes the local path of the downloaded image to the editor under
        // "key_filter_image_path".
        String path = currentImage.localFile.getLocalUrl();
        Intent intent = new Intent(this, ImageEditActivity.class);
        intent.putExtra("key_filter_image_path", path);
        startActivity(intent);
    }

    @Override
    public void onDeleteClicked() {
        final CommonDialog commonDialog = DialogUtils.showConfirmDialog(this,
                getString(R.string.comm_confirm_delete), "DO_VIDEO_DLG");
        commonDialog.setPositiveText(getString(R.string.comm_btn_delete));
        commonDialog.setPositiveTextColor(R.color.color_front_warn);
        commonDialog.setPositiveClickListener(view -> {
            commonDialog.dismiss();
            // Checked when the user confirms, since the list may have shrunk after the dialog
            // opened.
            if (currentIndex >= imagePaths.size() || currentIndex < 0) {
                showMessage(R.string.album_con_deleted_file);
                return;
            }
            progressView.setVisibility(View.VISIBLE);
            // Index and image are captured now so that swiping to another page during the
            // background delete does not change which entry is removed.
            final int deleteIndex = currentIndex;
            final RemoteImage deleteImage = currentImage;
            new BackgroundTask<Object, Boolean>() {
                @Override
                public Boolean doInBackground(Object object) {
                    boolean result = false;
                    // Rechecked on the worker thread against remoteFiles in case it shrank in the
                    // meantime.
                    if (deleteIndex >= remoteFiles.size() || deleteIndex < 0) {
                        return false;
                    }

                    result =
                        albumService.remoteResService.deleteFile(deleteImage, false, null);

                    return result;
                }

                @Override
                public void onPostExecute(Boolean result) {
                    // Results arriving after the activity is destroyed are dropped without
                    // touching views.
                    if (isDestroyed()) {
                        return;
                    }
                    if (result) {
                        // remoteFiles drops the captured index and imagePaths drops the same file
                        // by its URL, so the two lists stay aligned.
                        remoteFiles.remove(deleteIndex);
                        imagePaths.remove(deleteImage.remoteUrl);
                        refreshAfterDelete();
                    } else {
                        showMessage(R.string.comm_file_del_failed);
                    }
                    // Spinner is hidden after both success and failure.
                    progressView.setVisibility(View.GONE);
                }
            }.execute();
        });
        commonDialog.setListener(this);
    }

    public void refreshAfterDelete() {
        showMessage(R.string.comm_file_del_done);
        // Deleting the last remaining file closes the pager.
        if (remoteFiles.size() <= 0) {
            finish();
            return;
        }
        // Keeps the index in range; e.g. deleting index 4 of 5 files leaves 4 files and moves to
        // index 3.
        if (currentIndex >= remoteFiles.size()) {
            currentIndex = remoteFiles.size() - 1;
        }
        // The pager adapter returns POSITION_NONE, so this rebuilds every page and their index
        // tags match the shortened list.
        pagerAdapter.notifyDataSetChanged();
        fileAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentIndex);
        updatePageInfo(currentIndex);
    }

    public void downloadCurrentImage() {
        // Shown for the whole download and hidden in onPostExecute whatever the outcome.
        progressView.setVisibility(View.VISIBLE);

        new BackgroundTask<Object, Boolean>() {
            @Override
            public Boolean doInBackground(Object o) {
                try {
                    // Pause other download tasks when download a high priority file
                    if (!SocUtils.supportsParallelDownload(cameraService.curConnectedDevice)) {
                        // Other downloads are paused and resumed in the finally block, so the
                        // queue restarts even if this download throws; 200 ms pauses surround the
                        // transfer.
                        RemoteResService remoteResService = ((AlbumService) DalterexSDK.getModule("module_album")).remoteResService;
                        remoteResService.downloadKeeper.pauseAndWait();
                        try {
                            TimeFormatter.sleep(200L);
                            remoteResService.downloadKeeper.download(currentImage);
                            TimeFormatter.sleep(200L);
                        } finally {
                            remoteResService.downloadKeeper.resume();
                        }
                    } else {
                        albumService.remoteResService.downloadKeeper.download(currentImage);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Success is judged by the image's downloaded state afterwards, so a caught
                // exception yields false unless the file was already downloaded.
                return currentImage.isDownloaded();
            }

            @Override
            public void onPostExecute(Boolean result) {
                if (isDestroyed()) {
                    return;
                }
                if (result) {
                    showMessage(R.string.dialog_save_to_local_album_des);
                    updateBottomMenu(currentImage);
                    // Reloads the visible page so it switches from thumbnail to the full
                    // downloaded image.
                    loadPhotoBitmap((PhotoView) getPageViewForTag(RemoteImagePagerActivity.this).getTag());
                    fileAdapter.notifyDataSetChanged();
                } else {
                    // 如果下载失败，则通过进入文件下载界面进行下载
                    Intent intent = new Intent(RemoteImagePagerActivity.this, FileDownloadActivity.class);
                    Bundle bundle = new Bundle();
                    // The shared list is replaced by just this image before opening the download
                    // screen; this activity's own remoteFiles copy is unaffected.
                    albumService.remoteResService.tmpDownFileList.clear();
                    albumService.remoteResService.tmpDownFileList.add(currentImage);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                progressView.setVisibility(View.GONE);
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.file_download_btn_lay) {
            // Acts only for an image not yet downloaded, and only after storage permission is
            // granted; a refusal shows a tip toast.
            if (currentImage != null && currentImage.isDownloaded() == false) {

                PermissionUtils.requestStoragePermission(this,
                    this::downloadCurrentImage,
                    () -> showPermissionTip());
            }
        }
    }

    public static void showPermissionTip() {
        ToastHelper.show(R.string.request_permissions_result_tip);
    }

    @Override
    public void updateControlVisibility() {
        super.updateControlVisibility();
        // Share and delete are hidden when the connected device is not reachable.
        if (!NetworkUtils.isConnected(cameraService.curConnectedDevice)) {
            shareButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        // Routes the download button to onClick above.
        downloadButton.setOnClickListener(this);
    }

    /**
     * Posted from loadScaledBitmap, which runs inside a background task, instead of setting
     * progressView there directly.
     */
    public Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDestroyed()) {
                progressView.setVisibility(
                    getCurrentImage(RemoteImagePagerActivity.this).isSomeThumbnailBigExists() ? View.GONE : View.VISIBLE);
            }
        }
    };

    /**
     * Load bitmap scaled with the specified ratio of device's screen.
     *
     * @param scale divisor applied to the screen size
     */
    public Bitmap loadScaledBitmap(int scale, RemoteImage image) {
        // Source order: downloaded full file, then big thumbnail, then small thumbnail; with none,
        // a priority thumbnail download is requested and null is returned, leaving the reload to
        // the thumbnail message.
        String imagePath = null;
        if (image.isDownloaded()) {
            imagePath = image.localFile.getLocalUrl();
        } else {
            if (image.isThumbnailBigExists()) {
                imagePath = image.getBigThumbnailLocalPath();
            } else if (image.isThumbnailExists()) {
                imagePath = image.getThumbnailLocalPath();
            } else {
                post(updateProgressRunnable);
                // Download the thumbnail
                albumService.remoteResService.downloadThumbnailsPrior(image);
            }
        }
        if (StringUtils.isEmpty(imagePath)) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // Target size is the screen divided by scale; e.g. a 1080x1920 screen with scale 1
            // asks for 1080x1920.
            int reqL = displayMetrics.widthPixels / scale;
            int reqH = displayMetrics.heightPixels / scale;
            bitmap = BitmapDecoder.decode(imagePath, reqL, reqH, false);
        } catch (OutOfMemoryError e) {
            // On running out of memory, one retry at half that size (e.g. 540x960 for scale 1); a
            // second failure returns null.
            System.gc();
            try {
                Bitmap b = null;
                int nRatio = scale * 2;
                int reqL = displayMetrics.widthPixels / nRatio;
                int reqH = displayMetrics.heightPixels / nRatio;
                b = BitmapDecoder.decode(imagePath, reqL, reqH, false);
                bitmap = b;
            } catch (OutOfMemoryError except) {

            }
        }
        return bitmap;
    }

    public final void loadPhotoBitmap(final PhotoView photo) {
        // The PhotoView's tag must be the Integer page index set in instantiateItem.
        final RemoteImage image = (RemoteImage) remoteFiles.get((Integer) photo.getTag());
        new BackgroundTask<Object, Bitmap>() {
            @Override
            public Bitmap doInBackground(Object data) {
                Bitmap bitmap = null;
                try {
                    bitmap = loadScaledBitmap(1, image);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    Logger.error(logTag, e);
                }
                return bitmap;
            }

            @Override
            public void onPostExecute(Bitmap result) {
                // A null result leaves whatever the page already shows.
                if (result != null) {
                    photo.setPhoto(result);
                }
            }
        }.execute();
    }

    @Override
    public void onPageChanged(int position) {

    }

    @Override
    public PagerAdapter createPagerAdapter() {
        return new RemoteImagePagerAdapter();
    }

    /**
     * Builds one zoomable PhotoView page per remote file and drives reloading and zoom reset as
     * the visible page changes.
     */
    public class RemoteImagePagerAdapter extends PagerAdapter {

        /**
         * Starts at -1 so the first setPrimaryItem call always does its work.
         */
        public int currentPosition = -1;

        @Override
        public int getCount() {
            return remoteFiles == null ? 0 : remoteFiles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.debug(logTag, "instantiateItem:" + position);

            View view = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.image_listitem_pager, container, false);
            PhotoView photo = (PhotoView) view.findViewById(R.id.image);
            photo.setMaxInitialScale(1.0f);
            photo.setEnabledZoom(true);
            // The PhotoView holds its page index, and the page view holds the PhotoView, so both
            // loadPhotoBitmap and cleanup can find what they need.
            photo.setTag(position);
            loadPhotoBitmap(photo);
            view.setTag(photo);
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Releases the page's bitmap before removing the view, the same cleanup onDestroy
            // applies to pages still attached.
            View view = (View) object;
            Object tag = view.getTag();
            if (tag != null && tag instanceof PhotoView) {
                PhotoView photoView = (PhotoView) tag;
                if (photoView.getPhoto() != null && !photoView.getPhoto().isRecycled()) {
                    photoView.getPhoto().recycle();
                }
                photoView.release();
            }
            container.removeView(view);
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // ViewPager calls setPrimaryItem many times for the same page; this guard runs the
            // work below once per change of page or page view.
            if (currentPosition == position && getPrimaryView(RemoteImagePagerActivity.this) == object) {
                return;
            }
            currentPosition = position;
            // Resets zoom on the page that was primary before this change.
            if (getFocusedView(RemoteImagePagerActivity.this) != null
                && getDisplayedView(RemoteImagePagerActivity.this).getTag() != null
                && getPrimaryView(RemoteImagePagerActivity.this).getTag() instanceof PhotoView) {
                PhotoView primaryPhoto = (PhotoView) getPrimaryViewForTag(RemoteImagePagerActivity.this).getTag();
                primaryPhoto.resetScale();
            }
            // Scrolling is re-enabled whenever the primary page view changes.
            if (getPrimaryViewForScroll(RemoteImagePagerActivity.this) != object) {
                getViewPager(RemoteImagePagerActivity.this).setScrollEnable(true);
            }

            // After storing the new primary view, its photo is reloaded and a toast warns if this
            // position is among the deleted indexes.
            setPrimaryView(RemoteImagePagerActivity.this, (View) object);
            PhotoView curPhoto = (PhotoView) getSelectedView(RemoteImagePagerActivity.this).getTag();
            loadIntoPhotoView(RemoteImagePagerActivity.this, curPhoto);
            if (position < remoteFiles.size() && getDeletedPositions(RemoteImagePagerActivity.this).contains(position)) {
                ToastHelper.showLong(R.string.album_con_deleted_file);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState below ignores what it is given.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes ViewPager treat every page as gone on notifyDataSetChanged, so all pages are
            // rebuilt after a delete.
            return POSITION_NONE;
        }
    }

    /**
     * Static accessors used by the inner adapter; several return the same primaryView or
     * currentIndex under different names.
     */
    public static CameraService getCameraService(RemoteImagePagerActivity object) {
        return object.cameraService;
    }

    public static View getPrimaryView(RemoteImagePagerActivity object) {
        return object.primaryView;
    }

    public static View getPrimaryViewForTag(RemoteImagePagerActivity object) {
        return object.primaryView;
    }

    public static View getPrimaryViewForScroll(RemoteImagePagerActivity object) {
        return object.primaryView;
    }

    public static PhotoViewPager getViewPager(RemoteImagePagerActivity object) {
        return object.viewPager;
    }

    /**
     * Assigns primaryView and returns the assigned view.
     */
    public static View setPrimaryView(RemoteImagePagerActivity object, View value) {
        return object.primaryView=value;
    }

    public static View getSelectedView(RemoteImagePagerActivity object) {
        return object.primaryView;
    }

    /**
     * Returns the base class's set of deleted indexes, checked in setPrimaryItem.
     */
    public static Set getDeletedPositions(RemoteImagePagerActivity object) {
        return object.deletedIndexes;
    }

    public static int getCurrentPosition(RemoteImagePagerActivity object) {
        return object.currentIndex;
    }

    public static int getPositionIndex(RemoteImagePagerActivity object) {
        return object.currentIndex;
    }

    public static int getPositionValue(RemoteImagePagerActivity object) {
        return object.currentIndex;
    }

    public static RemoteImage getCurrentImage(RemoteImagePagerActivity object) {
        return object.currentImage;
    }

    public static List getRemoteUrls(RemoteImagePagerActivity object) {
        return object.imagePaths;
    }

    public static View getPageViewForTag(RemoteImagePagerActivity object) {
        return object.primaryView;
    }

    /**
     * Delegates to loadPhotoBitmap, so the photo is decoded on a background task.
     */
    public static void loadIntoPhotoView(RemoteImagePagerActivity object, PhotoView photoView) {
        object.loadPhotoBitmap(photoView);
    }

    public static AbsFilePagerActivity.FileAdapter getPagerAdapter(RemoteImagePagerActivity object) {
        return object.fileAdapter;
    }

    public static AlbumService getAlbumService(RemoteImagePagerActivity object) {
        return object.albumService;
    }

    public static List getRemoteFiles(RemoteImagePagerActivity object) {
        return object.remoteFiles;
    }

    public static View getFocusedView(RemoteImagePagerActivity object) {
        return object.primaryView;
    }

    public static View getDisplayedView(RemoteImagePagerActivity object) {
        return object.primaryView;
    }
}
