/*
 * Plays the phone's album videos in a ViewPager with one player page per video, plus a horizontal
 * thumbnail strip over the same list. loadData fills playList and videos in step, and PageAdapter
 * builds each page through createPageView and records it in pageViews by position. On a page
 * change the previous page's player stops and onPageSelected updates the title, count, strip and
 * buttons. startPlay then plays the new page after a short delay, skipping it if the page is gone
 * or no longer current. Deleting removes the entry from both lists and rebuilds every page.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.utils.DialogUtils;
import com.dalterex.app.ui.utils.ShareHelper;
import com.dalterex.app.ui.widget.photoviewer.PhotoViewPager;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.PlayViewLayout;
import com.dalterex.app.ui.widget.player.PlayerControllerGestureLayout;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;
import com.dalterex.app.ui.widget.sport.views.VerticalMapView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.dialog.CommonDialog;
import app.streaming.FileUtil;
import b7.Logger;
import common.NamedTask;
import util.StringUtils;

/**
 * Plays the phone's album videos one page each (extras img_pos, and from: 1 videos, 2 events,
 * 4 picture-in-picture), with a thumbnail strip and share / edit / snapshot / delete. layoutType 1
 * (RemoteVideoPlayerActivity) plays a camera's files instead.
 */
public class LocalVideoPlayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 0 for the phone's files; 1 switches the controllers to remote play and shows the download
     * menu.
     */
    public int layoutType = 0;
    /**
     * Position of the page shown; delayed play requests compare against it to drop stale ones, and
     * CountBar and the strip read it.
     */
    public int currentIndex;
    /**
     * The position the screen opened at, after clamping in loadData.
     */
    public int initialIndex;
    /**
     * File URLs to play; index i here and in videos is the same video, so both lists must change
     * together.
     */
    public List<String> playList = new ArrayList<>();
    public List<VVideo> videos = new ArrayList<>();
    /**
     * The page whose player was last started; pause, snapshot and the OSD tap act on it, and it is
     * null until the first play runs.
     */
    public View playView;
    /**
     * Holds only the pages the pager currently keeps, keyed by position, so a lookup for a page
     * far away returns null.
     */
    public final SparseArray<View> pageViews = new SparseArray<>();
    public AlbumService albumService;
    public boolean codecCheckEnabled = false;
    public boolean playable = true;

    public PhotoViewPager viewPager;
    public PagerAdapter pageAdapter;
    public RecyclerView.Adapter<RecyclerView.ViewHolder> listAdapter;
    public CountBar countBar;
    public VerticalMapView verticalMapView;
    public View titleBar;
    public TextView titleText;
    public View bottomMenu;
    public View menuBar;
    public View editButton;
    public View shareButton;
    public View snapshotButton;
    public View deleteButton;
    public View downloadButton;
    public View downloadLabel;
    public View downloadMenuItem;

    /**
     * One listener object serves every page's controller.
     */
    public final PageScaleListener pageScaleListener = new PageScaleListener();

    public final SimplePlayerControllerLayout.OsdVisibilityListener osdShowListener =
            new SimplePlayerControllerLayout.OsdVisibilityListener() {
                @Override
                public void onOsdVisibilityChanged(boolean shown) {
                    // The title bar and bottom menu follow the player's on-screen controls.
                    onControlsVisibilityChanged(shown, true);
                }

                @Override
                public void onOsdTap() {
                    SimplePlayerControllerLayout c = ((AbsPlayView) playView).controller;
                    // A tap on the video toggles the controls of the active player.
                    c.setControlsShown(!c.isControlsShown());
                }
            };

    /** A remote file plays through the caching proxy; nothing is asked of the file it writes. */
    public final FileUtil.OnRequestListener proxyListener = (uri, filePath, isDownloadClick) ->
            Logger.info(TAG, "cached " + uri + " at " + filePath);

    /** A zoomed video pans instead of paging. */
    public class PageScaleListener implements PlayerControllerGestureLayout.OnScaleGestureListener {
        @Override
        public void onScale(ScaleGestureDetector detector, int state, float scaleValue, boolean isFling) {
            // Paging is allowed only at scale 1 or on a fling; at scale 2, for example, a drag
            // pans the frame instead of turning the page.
            viewPager.setScrollEnable(scaleValue == 1 || isFling);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video_player);
        albumService = DalterexSDK.getModule(AlbumService.class);
        viewPager = findViewById(R.id.view_pager);
        verticalMapView = findViewById(R.id.sport_vermap);
        titleBar = findViewById(R.id.title_bar_layout);
        titleText = findViewById(R.id.tv_title);
        countBar = new CountBar(findViewById(R.id.tv_file_count));
        bottomMenu = findViewById(R.id.ll_bottom_menu);
        menuBar = findViewById(R.id.menu_bar);
        editButton = findViewById(R.id.iv_edit);
        shareButton = findViewById(R.id.iv_share);
        snapshotButton = findViewById(R.id.iv_snapshot);
        deleteButton = findViewById(R.id.iv_delete);
        downloadMenuItem = findViewById(R.id.download_menu_layout);
        downloadButton = findViewById(R.id.file_download_btn_lay);
        downloadLabel = findViewById(R.id.landscape_file_download);

        // Must run before the adapters are set, since their counts read playList; with an empty
        // list the screen closes before any listener is attached.
        loadData();
        if (playList.isEmpty()) {
            finish();
            return;
        }
        setupListeners();
        pageAdapter = new PageAdapter();
        viewPager.setAdapter(pageAdapter);
        listAdapter = new ListAdapter();
        RecyclerView fileList = findViewById(R.id.file_list);
        // Thumbnails run horizontally, one per entry of playList.
        fileList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fileList.setAdapter(listAdapter);
        // The pager moves to the opened video before it listens, so that video starts once, below.
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page at the old currentIndex is stopped before onPageSelected overwrites
                // that index, so this order must stay.
                View previous = pageViews.get(currentIndex);
                if (previous != null) {
                    ((AbsPlayView) previous).stopPlay();
                }
                LocalVideoPlayerActivity.this.onPageSelected(position);
                playCurrentVideo();
            }
        });
        // The opening page gets no callback, because the listener was added after setCurrentItem,
        // so it is set up and started here.
        onPageSelected(currentIndex);
        playCurrentVideo();
    }

    /** The videos of the group "from" names that are on the phone, in the album tab's order. */
    public void loadData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras the group is the plain videos, from 1.
        int from = bundle == null ? 1 : bundle.getInt("from", 1);
        // from 2 (events) reads type 3, from 4 (picture-in-picture) reads type 4, and anything
        // else reads type 2, the same mapping LocalAlbumActivity uses, so img_pos points at the
        // same file.
        int type = from == 2 ? 3 : from == 4 ? 4 : 2;
        for (Object f : albumService.localResService.queryResTopSizeExist(Integer.MAX_VALUE, type)) {
            // Each result is cast to VVideo, and its local URL and the object go in at the same
            // index.
            VVideo video = (VVideo) f;
            videos.add(video);
            playList.add(video.getLocalUrl());
        }
        int pos = bundle == null ? 0 : bundle.getInt("img_pos", 0);
        // Clamped into the list: with 5 videos, img_pos 9 gives 4 and -3 gives 0; an empty list
        // gives 0, and onCreate then closes.
        initialIndex = currentIndex = Math.max(0, Math.min(pos, playList.size() - 1));
    }

    public void setupListeners() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        editButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        snapshotButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    public void onReceiveAlbumMsg(AlbumEBusMsg msg) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the active player is paused, since a page change stops the previous one.
        if (playView != null) {
            ((AbsPlayView) playView).pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pages the pager already destroyed were removed from pageViews, so each remaining player
        // is destroyed here once.
        for (int i = 0; i < pageViews.size(); i++) {
            ((AbsPlayView) pageViews.valueAt(i)).destroy();
        }
    }

    /** The page at position is now shown: title, count, strip and buttons follow it. */
    public void onPageSelected(int position) {
        // Set first, because CountBar and the strip's selection both read currentIndex.
        currentIndex = position;
        // The title is the file's time of day and its size.
        titleText.setText(formatCreateTime(position) + "  " + StringUtils.formatFileSize(getFileSize(position)));
        countBar.setCount(playList.size());
        // Rebinding the strip moves the selection mark to the new position.
        listAdapter.notifyDataSetChanged();
        // isItemDownloaded is true here, so the download button stays hidden for phone files.
        downloadButton.setVisibility(isItemDownloaded(position) ? View.GONE : View.VISIBLE);
        downloadMenuItem.setVisibility(canShowDownloadMenu() ? View.VISIBLE : View.GONE);
        snapshotButton.setVisibility(canTakeSnapshot() ? View.VISIBLE : View.GONE);
    }

    public void playCurrentVideo() {
        // Plays from the start (-1) after 100 ms.
        startPlay(currentIndex, -1, 100);
    }

    /** After playTimeMs, plays the page at position from startTime seconds (negative: the start). */
    public void startPlay(final int position, final long startTime, final long playTimeMs) {
        runDelayed(() -> {
            View page = pageViews.get(position);
            // A request does nothing if its page is no longer current, has not been created, or
            // the screen has gone inactive; swiping fast from 2 to 4 schedules plays for 3 and 4,
            // and only 4 plays.
            if (isInactive() || page == null || position != currentIndex) {
                return;
            }
            playView = page;
            String url = playList.get(position);
            // The map is shown or hidden for this video before playback starts.
            applyViewState(currentViewState());
            downloadCurrentTrack(url);
            checkCodec(url);
            AbsPlayView view = (AbsPlayView) playView;
            // Only http URLs get proxyListener; phone files play with null.
            view.playVideo(url, startTime, url.startsWith("http") ? proxyListener : null);
            // Runs after playVideo so the controller drives the media player the page holds at
            // that moment.
            reloadPlayer();
            view.controller.setControlsShown(true);
        }, playTimeMs);
    }

    /** The controls follow the player of the page shown (it may have been rebuilt). */
    public void reloadPlayer() {
        View page = pageViews.get(currentIndex);
        if (page != null) {
            playView = page;
            AbsPlayView view = (AbsPlayView) page;
            view.controller.setPlayerLib(view.getMediaPlayer());
        }
    }

    /** Portrait (true) shows the map beside the video while the video has a GPS track. */
    public boolean currentViewState() {
        // Only the device orientation decides this; applyViewState adds the track check.
        return isPortrait();
    }

    public void applyViewState(boolean portrait) {
        // exist is true when the track of the current page's video is present.
        boolean hasTrack = new VTrack(playList.get(currentIndex)).exist();
        verticalMapView.setVisibility(portrait && hasTrack ? View.VISIBLE : View.GONE);
    }

    /** A video of the phone without a track file: its track is read from the GPS it carries inside. */
    public void downloadCurrentTrack(String videoUrl) {
        VTrack track = new VTrack(videoUrl);
        // A present track needs no work; otherwise the video is parsed on a background task.
        if (track.exist()) {
            return;
        }
        new NamedTask("local_video_track") {
            @Override
            public void vrun() {
                // The screen is updated only when the parse succeeds and the track then exists.
                if (new GpsDataPhraseHandler().phraseLocalVideoFile(videoUrl, track, 0) && track.exist()) {
                    // Posted to the UI thread and skipped if the screen went inactive meanwhile;
                    // applyViewState re-checks whichever page is current at that time.
                    post(() -> {
                        if (!isInactive()) {
                            applyViewState(currentViewState());
                            ((AbsPlayView) playView).refresh();
                        }
                    });
                }
            }
        }.start();
    }

    public void checkCodec(String videoFile) {
    }

    public boolean canShowDownloadMenu() {
        // Only layoutType 1 shows the download menu item.
        return layoutType == 1;
    }

    public boolean isItemDownloaded(int position) {
        // Phone files count as downloaded, which hides the download button in onPageSelected.
        return true;
    }

    public boolean canTakeSnapshot() {
        // Shows the snapshot button and turns snapshots on in each page's controller.
        return true;
    }

    public boolean isNonTranscodePlay() {
        // True keeps seeking enabled; createPageView disables seek only when this is false.
        return true;
    }

    public long getFileSize(int position) {
        // Reads videos at the same index as playList.
        return videos.get(position).getFileSize();
    }

    public String getThumbnailPath(int position) {
        return albumService.localResService.getFileThumbnail(videos.get(position));
    }

    public String formatCreateTime(int position) {
        // Shows only the time of day of the file's last change, e.g. 14:05:09, in the device's
        // time zone; a path that is not an existing file has lastModified 0.
        return new SimpleDateFormat("HH:mm:ss").format(new File(playList.get(position)).lastModified());
    }

    public String getSnapshotPath() {
        // Named by the current millisecond count, so each snapshot goes to a new file.
        return StorageMgr.USER_IMG_PATH + System.currentTimeMillis() + "_snap.jpg";
    }

    public View createPageView(ViewGroup container, PageScaleListener scaleListener, int position) {
        // Inflated without attaching, then added once by addView below.
        PlayViewLayout layout = (PlayViewLayout) LayoutInflater.from(this)
                .inflate(R.layout.video_listitem_pager, container, false);
        SimplePlayerControllerLayout controllerLayout = layout.findViewById(R.id.play_controller_layout);
        layout.controller = controllerLayout;
        controllerLayout.setOnScaleListener(scaleListener);
        controllerLayout.setOsdOnShowListener(osdShowListener);
        // Remote play is on only for layoutType 1.
        controllerLayout.setRemotePlay(layoutType == 1);
        // The controller starts bound to the page's own player, and reloadPlayer binds it again
        // once playback starts.
        controllerLayout.setPlayerLib(layout.player);
        controllerLayout.setSnapshotEnabled(canTakeSnapshot());
        if (!isNonTranscodePlay()) {
            controllerLayout.disableSeek();
        }
        layout.setPlaybackCover(getThumbnailPath(position), true);
        // Index 0 puts the page beneath the views already in the container.
        container.addView(layout, 0);
        return layout;
    }

    /** Shows or hides the title bar and the bottom menu with the player's controls. */
    public void onControlsVisibilityChanged(boolean shown, boolean animate) {
        titleBar.setVisibility(shown ? View.VISIBLE : View.GONE);
        bottomMenu.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            exitPlayback();
        } else if (id == R.id.iv_share) {
            shareVideo();
        } else if (id == R.id.iv_edit) {
            openEditor();
        } else if (id == R.id.iv_delete) {
            showDeleteDialog();
        } else if (id == R.id.iv_snapshot) {
            takeSnapshot();
        }
    }

    public void shareVideo() {
        ShareHelper.getInstance().share(this, playList.get(currentIndex), ShareHelper.SHARE_TYPE_VIDEO);
    }

    public void openEditor() {
        Intent intent = new Intent(this, VideoEditActivity.class);
        intent.putExtra("key_src_video_path", playList.get(currentIndex));
        // The duration is multiplied by 1000 in long arithmetic, as in the album grid.
        intent.putExtra("key_video_duration", videos.get(currentIndex).getDuration() * 1000L);
        startActivity(intent);
    }

    public void takeSnapshot() {
        AbsPlayView view = (AbsPlayView) playView;
        // Nothing happens before a player is active, or when its controller has snapshots turned
        // off.
        if (view == null || !view.controller.snapshotEnabled) {
            return;
        }
        // The player writes the frame to a new file in the user image folder, and the toast
        // reports the result.
        boolean ok = view.getMediaPlayer().takeSnapshot(getSnapshotPath());
        showToast(ok ? R.string.comm_msg_snapshot_success : R.string.player_snapshot_failed);
    }

    public void showDeleteDialog() {
        final CommonDialog dialog = DialogUtils.createConfirmDialog(this, getString(R.string.player_confirm_delete_file), "DO_VIDEO_DLG");
        dialog.setConfirmText(getString(R.string.comm_btn_delete));
        dialog.setOnConfirmListener(v -> {
            dialog.dismiss();
            // The path is read before anything is removed, while currentIndex still names the
            // file.
            String path = playList.get(currentIndex);
            ((AbsPlayView) pageViews.get(currentIndex)).stopPlay();
            // On success the entry at currentIndex leaves both lists together, keeping them
            // aligned; on failure only the toast shows.
            if (albumService.localResService.deleteFile(path, 2)) {
                playList.remove(currentIndex);
                videos.remove(currentIndex);
                onFileDeleted();
            } else {
                showToast(R.string.comm_file_del_failed);
            }
        });
        dialog.show(this);
    }

    public void onFileDeleted() {
        showToast(R.string.comm_file_del_done);
        // Deleting the last remaining video closes the player.
        if (playList.isEmpty()) {
            finish();
            return;
        }
        // Only deleting the final entry moves back: with 3 videos, deleting index 2 shows index 1,
        // while deleting index 1 stays at 1, now the former third video.
        if (currentIndex >= playList.size()) {
            currentIndex = playList.size() - 1;
        }
        // getItemPosition answers POSITION_NONE, so every page is destroyed and built again for
        // the shortened list.
        pageAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentIndex, false);
        // The page now at currentIndex is set up and started as on opening.
        onPageSelected(currentIndex);
        playCurrentVideo();
    }

    public void exitPlayback() {
        finish();
    }

    /** "n/total" for the page shown. */
    public class CountBar {
        public final TextView view;

        public CountBar(TextView view) {
            this.view = view;
        }

        public void setCount(int count) {
            // Counts from 1: currentIndex 0 with 5 videos gives 1/5.
            view.setText((currentIndex + 1) + "/" + count);
        }
    }

    public class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return playList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = createPageView(container, pageScaleListener, position);
            // Registered so startPlay, reloadPlayer and onDestroy can find the page by its
            // position.
            pageViews.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((AbsPlayView) object).destroy();
            // The entry is removed only when it still maps to this view, so a newer page at the
            // same position is kept.
            if (pageViews.get(position) == object) {
                pageViews.remove(position);
            }
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so notifyDataSetChanged rebuilds them all after a
            // deletion shifts positions.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view.
            return view == object;
        }
    }

    /** The thumbnail strip: a tap shows that video; the current one is marked. */
    public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = getLayoutInflater().inflate(R.layout.file_pager_thumb_item, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView thumb = holder.itemView.findViewById(R.id.iv_thumb);
            Glide.with(LocalVideoPlayerActivity.this).load(getThumbnailPath(position)).into(thumb);
            // Marks the cell at currentIndex; onPageSelected rebinds the strip whenever that index
            // changes.
            holder.itemView.setSelected(position == currentIndex);
            // The position is read at click time, so a rebound cell opens the right video; the
            // pager's change listener then stops the old video and plays this one.
            holder.itemView.setOnClickListener(v -> viewPager.setCurrentItem(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return playList.size();
        }
    }
}
