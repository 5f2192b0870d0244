/*
 * Builds four RemoteAlbumListLayout pages and a matching row of tab labels, shows one page at a
 * time and refreshes all pages on open and on retry. onCreate reads the starting tab, initViews
 * builds pages and tabs in the same index order and selects one, then initFileList refreshes every
 * page. A tab index is a position in both pages and tabs.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumListLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumUrgentViewLayout;

import app.dialog.WaitingDialog;

/**
 * The album of a camera's files (albumMode 1): one page per list (0 videos, 1 photos, 2 urgent,
 * 3 parking), opened on the page the "index_tab" extra names. Back leaves through exitToPreview.
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {
    /**
     * canDownload answers true only for 1; this class never assigns it, so it stays 0 unless set
     * from outside.
     */
    public int albumMode;
    public int tabIndex;
    public View cameraToolView;
    public View loadingView;
    public WaitingDialog waitDialog;
    /**
     * Index order is videos, photos, urgent, parking, the same as the index_tab values; tabs[i]
     * labels pages[i].
     */
    public RemoteAlbumListLayout[] pages;
    public TextView[] tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // Read before initViews, which uses it to pick the first page shown.
        tabIndex = getIntent().getIntExtra("index_tab", 0);
        initViews();
        // Must follow initViews, since refreshing walks pages.
        initFileList();
    }

    public void initViews() {
        cameraToolView = findViewById(R.id.album_camera_tool);
        loadingView = findViewById(R.id.wait_progress);
        RemoteAlbumListLayout videos = new RemoteAlbumListLayout(this);
        videos.albumType = 0;
        videos.title = getString(R.string.select_file_video_title);
        RemoteAlbumListLayout images = new RemoteAlbumListLayout(this);
        images.albumType = 1;
        images.title = getString(R.string.select_file_image_title);
        RemoteAlbumListLayout parking = new RemoteAlbumListLayout(this);
        parking.albumType = 3;
        parking.title = getString(R.string.select_file_park_title);
        // The urgent page is its own RemoteAlbumUrgentViewLayout, and its albumType and title are
        // not set here; the other three differ only by albumType and title.
        pages = new RemoteAlbumListLayout[]{videos, images, new RemoteAlbumUrgentViewLayout(this), parking};
        tabs = new TextView[pages.length];
        ViewGroup pageContainer = findViewById(R.id.album_pages);
        LinearLayout tabBar = findViewById(R.id.album_tabs);
        for (int i = 0; i < pages.length; i++) {
            pageContainer.addView(pages[i]);
            tabs[i] = new TextView(this);
            tabs[i].setText(pages[i].title);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setOnClickListener(this);
            // Width 0 with weight 1 splits the bar evenly, so each of the four tabs gets a
            // quarter.
            tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        findViewById(R.id.album_back).setOnClickListener(this);
        // An index_tab of 4 or more falls back to the first page.
        selectTab(tabIndex < pages.length ? tabIndex : 0);
    }

    public void selectTab(int index) {
        tabIndex = index;
        for (int i = 0; i < pages.length; i++) {
            // Hidden pages are GONE, so they take no room in the container.
            pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            tabs[i].setSelected(i == index);
        }
    }

    /** Shows the lists as they are; a camera album first reads them from the camera. */
    public void initFileList() {
        refreshFileList();
    }

    public void refreshFileList() {
        for (RemoteAlbumListLayout page : pages) {
            page.refresh();
        }
    }

    public boolean canShare() {
        return true;
    }

    public boolean canDownload() {
        return albumMode == 1;
    }

    public void exitToPreview() {
        finish();
    }

    public void onRetry() {
        initFileList();
    }

    @Override
    public void onBackPressed() {
        exitToPreview();
    }

    @Override
    public void onClick(View v) {
        // Tabs have no ids, so after the back button's id check they are matched by identity.
        if (v.getId() == R.id.album_back) {
            onBackPressed();
            return;
        }
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                selectTab(i);
            }
        }
    }
}
