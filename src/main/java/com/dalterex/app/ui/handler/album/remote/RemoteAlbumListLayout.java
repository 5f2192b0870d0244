/*
 * Shows one camera file list by name and opens a tapped file in the image pager or the video
 * player. refresh copies the list for albumType into shownFiles, so row positions index
 * shownFiles, and switches between the list and the empty tip. openFile hands the viewer only the
 * files of the tapped kind through the shared tmpDownFileList, with the position among them.
 * loadMore runs getMoreFileList off the UI thread and then refreshes; since that returns an empty
 * list, it only redraws.
 */
package com.dalterex.app.ui.handler.album.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.RemoteImagePagerActivity;
import com.dalterex.app.ui.activity.RemoteVideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import c7.BackgroundTask;

/**
 * One page of the camera album: the files of one of the camera's lists (albumType, as
 * RemoteResService numbers them), by name. A tap opens the file's viewer; "more" pages further files
 * in where the camera pages them.
 */
public class RemoteAlbumListLayout extends LinearLayout {
    /**
     * Which camera list this page shows; 2 is the only value that makes the "more" footer visible.
     */
    public int albumType;
    public String title;
    public Context context;
    public RemoteResService remoteAlbumService;
    public TextView emptyTipView;
    public View headerView;
    public View footerView;
    public View urgentView;
    public View deviceOptionView;
    public ListView listView;
    /**
     * Copy of the list taken at the last refresh; taps index into it, so it must match the
     * adapter's rows.
     */
    public final List<RemoteFile> shownFiles = new ArrayList<>();

    public RemoteAlbumListLayout(Context context) {
        this(context, null);
    }

    public RemoteAlbumListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.remote_album_list_layout, this, true);
        // Fetched once; every list read and the hand-off to the viewers go through this service.
        remoteAlbumService = ((AlbumService) DalterexSDK.getModule(AlbumService.class)).remoteResService;
        emptyTipView = findViewById(R.id.album_empty_tip);
        headerView = findViewById(R.id.album_list_header);
        footerView = findViewById(R.id.album_list_more);
        urgentView = findViewById(R.id.album_urgent_empty);
        deviceOptionView = findViewById(R.id.album_device_option);
        listView = findViewById(R.id.album_file_list);
        listView.setOnItemClickListener((parent, view, position, id) -> openFile(position));
        footerView.setOnClickListener(v -> loadMore());
    }

    public String getResString(int resId) {
        return context.getString(resId);
    }

    public List<RemoteFile> getFileList() {
        return remoteAlbumService.typeList(albumType);
    }

    /** Only the urgent list is paged by the camera. */
    public List<RemoteFile> getMoreFileList() {
        // Returns a fresh empty list, so loadMore adds nothing.
        return new ArrayList<>();
    }

    public List<String> getAllImagesUrls() {
        return urlsOf(true);
    }

    public List<String> getAllVideoUrls() {
        return urlsOf(false);
    }

    private List<String> urlsOf(boolean images) {
        List<String> urls = new ArrayList<>();
        for (RemoteFile f : getFileList()) {
            // Splits by type: a RemoteImage counts as an image, and every other RemoteFile as a
            // video.
            if ((f instanceof RemoteImage) == images) {
                urls.add(f.remoteUrl);
            }
        }
        return urls;
    }

    /** Shows the list as the camera last gave it. */
    public void refresh() {
        shownFiles.clear();
        // Holding a copy keeps positions tied to the rows now drawn.
        shownFiles.addAll(getFileList());
        List<String> names = new ArrayList<>();
        for (RemoteFile f : shownFiles) {
            names.add(f.name);
        }
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        if (shownFiles.isEmpty()) {
            // An empty list hides the list and shows the tip; the header and footer are left as
            // they were.
            showUrgentEmptyState();
        } else {
            emptyTipView.setVisibility(GONE);
            urgentView.setVisibility(GONE);
            // These undo what the empty state hid, for when files arrive after an empty refresh.
            listView.setVisibility(VISIBLE);
            headerView.setVisibility(VISIBLE);
            // only the urgent list is paged by the camera
            footerView.setVisibility(albumType == 2 ? VISIBLE : GONE);
        }
    }

    /** The empty list: the tip instead of the files. */
    public void showUrgentEmptyState() {
        listView.setVisibility(GONE);
        emptyTipView.setVisibility(VISIBLE);
    }

    public void loadMore() {
        new BackgroundTask<Object, List<RemoteFile>>() {
            @Override
            public List<RemoteFile> doInBackground(Object param) {
                return getMoreFileList();
            }

            @Override
            public void onPostExecute(List<RemoteFile> more) {
                // The result more is not used; the page redraws from getFileList.
                refresh();
            }
        }.execute();
    }

    /** The viewers take their files from tmpDownFileList and the position from "img_pos". */
    public void openFile(int position) {
        // position comes from the list row and is valid for shownFiles as of the last refresh.
        RemoteFile file = shownFiles.get(position);
        boolean image = file instanceof RemoteImage;
        List<RemoteFile> same = new ArrayList<>();
        for (RemoteFile f : shownFiles) {
            if ((f instanceof RemoteImage) == image) {
                same.add(f);
            }
        }
        remoteAlbumService.tmpDownFileList.clear();
        // The shared list is replaced, not appended to, so the viewer gets only this tap's files.
        remoteAlbumService.tmpDownFileList.addAll(same);
        Intent intent = new Intent(context, image ? RemoteImagePagerActivity.class : RemoteVideoPlayerActivity.class);
        // The index is among same, not among shownFiles: with rows video, image, image and the
        // second image tapped, it is 1.
        intent.putExtra("img_pos", same.indexOf(file));
        // Carries albumType, so the viewer knows which camera list the files came from.
        intent.putExtra("from_where", albumType);
        ((Activity) context).startActivity(intent);
    }
}
