/*
 * Refreshes the album tab in two steps. queryData fills the fragment's four file lists and the
 * counts array from LocalResService. updateViews then shows the tab, hides the progress view, and
 * renders each group's count text and thumbnail row. The fragment's fields are shared state:
 * updateViews reads what queryData wrote, and openFileByTag later reads imageFiles. Images and
 * warning videos prefer the service's in-memory lists trimmed to MAX_SHOW_NUM, and fall back to
 * queryResTopSizeExist when those lists are empty.
 */
package com.dalterex.app.ui.activity.fragment;

import c7.BackgroundTask;

import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class LoadAlbumTask extends BackgroundTask<Void,Void> {
    public final AlbumTabFragment albumFragment;
    /**
     * Four slots in the order video, image, warning, pip. queryData writes them and updateViews
     * reads them; the caller passes a zeroed array.
     */
    public final long[] counts;

    public LoadAlbumTask(AlbumTabFragment fragment,long[] counts) {
        this.albumFragment = fragment;
        this.counts = counts;
    }

    @Override
    public Void queryData(Void aVoid) {
        // Videos come only from the query, with no in-memory list consulted.
        albumFragment.videoFiles = (List<VVideo>) AlbumTabFragment.getResService(albumFragment).queryResTopSizeExist(AlbumTabFragment.MAX_SHOW_NUM,2);

        // Trim rule: a list of 6 gives subList(0, 4), and a list of 3 gives subList(0, 3), which
        // is the whole list.
        int imageFilesCount = AlbumTabFragment.getResService(albumFragment).dbAllImages.size();
        if (imageFilesCount > 0) {
            albumFragment.imageFiles = imageFilesCount > AlbumTabFragment.MAX_SHOW_NUM ?
                    AlbumTabFragment.getResService(albumFragment).dbAllImages.subList(0, AlbumTabFragment.MAX_SHOW_NUM) :
                    AlbumTabFragment.getResService(albumFragment).dbAllImages.subList(0, imageFilesCount);
        } else {
            albumFragment.imageFiles = (List<VImage>) AlbumTabFragment.getResService(albumFragment).queryResTopSizeExist(AlbumTabFragment.MAX_SHOW_NUM,1);
        }
        // A copy: a sub list of the service's list fails once a download adds to that list.
        albumFragment.imageFiles = new ArrayList<>(albumFragment.imageFiles);
        int warnVideoCount = AlbumTabFragment.getResService(albumFragment).warnVideoFiles.size();
        if (warnVideoCount > 0) {
            albumFragment.warnFiles = new ArrayList<>(warnVideoCount > AlbumTabFragment.MAX_SHOW_NUM ?
                    AlbumTabFragment.getResService(albumFragment).warnVideoFiles.subList(0, AlbumTabFragment.MAX_SHOW_NUM) :
                    AlbumTabFragment.getResService(albumFragment).warnVideoFiles.subList(0, warnVideoCount));
        } else {
            albumFragment.warnFiles = (List<VVideo>) AlbumTabFragment.getResService(albumFragment).queryResTopSizeExist(AlbumTabFragment.MAX_SHOW_NUM,3);
        }
        int pipCount = AlbumTabFragment.getResService(albumFragment).pipVideoFiles.size();
        // Pip has no query fallback. With an empty list, pipFiles is set to null,
        // and null renders the placeholder.
        if (pipCount > 0) {
            albumFragment.pipFiles = new ArrayList<>(pipCount > AlbumTabFragment.MAX_SHOW_NUM ?
                    AlbumTabFragment.getResService(albumFragment).pipVideoFiles.subList(0, AlbumTabFragment.MAX_SHOW_NUM) :
                    AlbumTabFragment.getResService(albumFragment).pipVideoFiles.subList(0, pipCount));
        } else {
            albumFragment.pipFiles = null;
        }
        counts[0] = AlbumTabFragment.getResService(albumFragment).queryResCount(2);
        counts[1] = AlbumTabFragment.getResService(albumFragment).queryResCount(1);
        counts[2] = AlbumTabFragment.getResService(albumFragment).queryResCount(3);
        counts[3] = AlbumTabFragment.getResService(albumFragment).queryResCount(4);
        return null;
    }

    @Override
    public void updateViews(Void aVoid) {
        // The tab is shown, and the progress view from the first wait is hidden, before the rows
        // are filled.
        AlbumTabFragment.getTabContainer(albumFragment).setVisibility(View.VISIBLE);
        AlbumTabFragment.getWaitProgress(albumFragment).setVisibility(View.GONE);

        // Each count is formatted into the album_file_num string. The group number passed to
        // addItems becomes that row's FileTag.groupType.
        AlbumTabFragment.getVideoCountTxt(albumFragment).setText(MessageFormat.format(albumFragment.getString(R.string.album_file_num), counts[0]));
        AlbumTabFragment.addItems(albumFragment,albumFragment.videoFiles, 0, AlbumTabFragment.getVideoListContainer(albumFragment));

        AlbumTabFragment.getImageCountTxt(albumFragment).setText(MessageFormat.format(albumFragment.getString(R.string.album_file_num), counts[1]));
        AlbumTabFragment.addItems(albumFragment,albumFragment.imageFiles, 1, AlbumTabFragment.getImageListContainer(albumFragment));

        AlbumTabFragment.getWarnCountTxt(albumFragment).setText(MessageFormat.format(albumFragment.getString(R.string.album_file_num), counts[2]));
        AlbumTabFragment.addItems(albumFragment,albumFragment.warnFiles,2,AlbumTabFragment.getWarnListContainer(albumFragment));

        AlbumTabFragment.getPipCountTxt(albumFragment).setText(MessageFormat.format(albumFragment.getString(R.string.album_file_num), counts[3]));
        AlbumTabFragment.addItems(albumFragment,albumFragment.pipFiles,4,AlbumTabFragment.getPipListContainer(albumFragment));

    }
}
