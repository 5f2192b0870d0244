/*
 * Shows one group of the phone's album files in a grid, lets the tabs switch groups and opens a
 * tapped file in its viewer. showTab refills the shared files list from LocalResService and
 * redraws; the adapter and openFile both index into that list. The grid position goes to the
 * viewer as img_pos, which points at the same file only while the viewer's own query returns the
 * same list. The list is rebuilt on each resume, so files deleted in a viewer are gone on return.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import s5.TimeFormatter;

/**
 * The phone's album, one group at a time (extra index_tab: 0 videos, 1 photos, 2 events, 4
 * picture-in-picture); a tab switches the group, a file opens in its viewer.
 */
public class LocalAlbumActivity extends BaseActivity implements View.OnClickListener {
    public static final int[] TABS = {R.id.tab_video, R.id.tab_image, R.id.tab_warn, R.id.tab_pip};
    /**
     * Parallel to TABS: the i-th tab view opens group TAB_INDEX[i]. There is no group 3 tab, so
     * tab_pip, the fourth view, opens group 4.
     */
    public static final int[] TAB_INDEX = {0, 1, 2, 4};

    public LocalResService resService;
    public int tabIndex;
    public final List<VBaseFile> files = new ArrayList<>();
    public FileGridAdapter adapter;
    public TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_album);
        resService = DalterexSDK.getModule(AlbumService.class).localResService;
        emptyView = findViewById(R.id.tv_empty);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        for (int id : TABS) {
            findViewById(id).setOnClickListener(this);
        }
        adapter = new FileGridAdapter();
        GridView grid = findViewById(R.id.album_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> openFile(position));
        // On first start the list is built here and again in onResume.
        showTab(getIntent().getIntExtra("index_tab", 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        showTab(tabIndex);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TABS.length; i++) {
            if (v.getId() == TABS[i]) {
                // For example, tab_warn, the third view, opens group 2.
                showTab(TAB_INDEX[i]);
            }
        }
    }

    /** Lists the group's files the way their viewers load them: photos all, videos those on the phone. */
    public void showTab(int index) {
        tabIndex = index;
        files.clear();
        // Photos come from the image table; every other group goes through queryResTopSizeExist
        // with a type mapped from the index.
        if (index == 1) {
            files.addAll(resService.getDbAllImages());
        } else {
            // Group 2 uses type 3, group 4 uses type 4, and any other group, including 0, uses
            // type 2; LocalVideoPlayerActivity.loadData maps its from extra the same way.
            files.addAll(resService.queryResTopSizeExist(Integer.MAX_VALUE, index == 2 ? 3 : index == 4 ? 4 : 2));
        }
        for (int i = 0; i < TABS.length; i++) {
            // Only the tab whose group is shown is marked selected.
            findViewById(TABS[i]).setSelected(TAB_INDEX[i] == index);
        }
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    public void openFile(int position) {
        Intent intent;
        // Each viewer gets a from value naming the group: tab 0 sends 1, which the video player
        // maps back to type 2, the same list built here.
        if (tabIndex == 1) {
            intent = new Intent(this, LocalImagePagerActivity.class);
            intent.putExtra("from", 1);
        } else if (tabIndex == 4) {
            intent = new Intent(this, PipPlayerActivity.class);
            intent.putExtra("from", 4);
        } else {
            intent = new Intent(this, LocalVideoPlayerActivity.class);
            intent.putExtra("from", tabIndex == 2 ? 2 : 1);
        }
        // img_pos is the grid position in the list this screen built.
        intent.putExtra("img_pos", position);
        startActivity(intent);
    }

    public class FileGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.album_grid_list_item, parent, false);
            VBaseFile file = files.get(position);
            // Glide ties the load to this activity's lifecycle.
            Glide.with(LocalAlbumActivity.this).load(resService.getFileThumbnail(file))
                    .into((ImageView) item.findViewById(R.id.file_cover_img));
            TextView duration = item.findViewById(R.id.video_duration_txt);
            if (file instanceof VVideo) {
                duration.setVisibility(View.VISIBLE);
                // The duration is multiplied by 1000 as a long, e.g. 65 becomes 65000, before
                // formatting; a recycled cell shown for a photo has the overlay hidden again.
                duration.setText(TimeFormatter.formatDuration(((VVideo) file).getDuration() * 1000L));
            } else {
                duration.setVisibility(View.GONE);
            }
            return item;
        }
    }
}
