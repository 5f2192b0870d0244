/*
 * Plays a connected device's remote videos in a swipeable pager by extending the local-video
 * player with device playback, download, delete, share and edit actions. loadData copies the
 * shared pending-file list into remoteVideoList. rebuildPlayList then derives one play URL per
 * item into playList and keys remoteVideoMap by that URL, so index i means the same video in
 * remoteVideoList, playList and the pager. Page selection moves currentVideo and refreshes the
 * bottom menu, and startPlay either has the device start playback and opens its live stream after
 * a delay, or swaps in a local URL and defers to the parent. Deletion runs in a background task,
 * then shrinks the list, rebuilds the play list and reselects a page. EventBus registration starts
 * in onResume and ends in onDestroy.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b7.Logger;
import common.ViewUtils;
import common.NamedTask;
import util.ThreadUtils;

import c7.BackgroundTask;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.utils.DialogUtils;
import com.dalterex.app.ui.utils.PermissionUtils;
import com.dalterex.app.ui.utils.ShareHelper;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.PlayViewLayout;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;
import com.dalterex.libs.transport.model.HttpConnConfig;
import com.dalterex.libs.video.VideoLib;

import toast.ToastHelper;

import app.detect.DeviceUtils;
import app.detect.SocUtils;

import app.config.AppConfig;

import app.dialog.CommonDialog;
import app.dialog.WaitingDialog;

import z2.NetworkUtils;

import protocol.ProtocolConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteVideoPlayerActivity extends LocalVideoPlayerActivity {
    /**
     * Read from the "from_where" extra in loadData, defaulting to 0.
     */
    public int fromWhere = 0;

    /**
     * Filled in loadData by casting each entry of the shared pending-file list to RemoteVideo, so
     * a non-video entry there would throw a ClassCastException; pager positions index into it.
     */
    public List<RemoteVideo> remoteVideoList;

    // key: play url (local url if downloaded, else the device's playback url)
    // value: RemoteVideo
    public HashMap < String, RemoteVideo > remoteVideoMap;
    /**
     * Set from remoteVideoList in setupListeners when still null and again on every page
     * selection; track download, device playback and the transcode check all read it.
     */
    public RemoteVideo currentVideo;

    /**
     * Taken from CameraService in loadData and may be null; with no device or router the play list
     * is never built.
     */
    public Device device;
    public AbsDeviceRouter deviceRouter;

    /**
     * Formats an item's createTime in formatCreateTime, using the default locale.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Builds snapshot file names such as USER_IMG_PATH + "yyyy-MMdd-HHmmssZ" + "_snap.jpg", so two
     * snapshots taken within one second get the same name.
     */
    public final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MMdd-HHmmssZ", Locale.getDefault());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the parent's
        // creation steps run.
        layoutType = 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        // Falls back to the item at currentIndex from loadData; with an empty list the index is -1
        // and get throws.
        if(currentVideo == null) {
            currentVideo = remoteVideoList.get(currentIndex);
        }
        downloadLabel.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, and EventBus throws if the same
        // subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // For devApiType 7 the device is told to stop playback, through a NamedTask rather than
        // inline on the destroying thread.
        if (device != null && device.devApiType == 7) {
            NamedTask goPlusStopTask = new NamedTask(" GoPlusCmd.stopPlayback") {
                @Override
                public void vrun() {
                    AppConfig.stopPlayback();
                }
            };
            goPlusStopTask.start();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlbumMsg(AlbumEBusMsg evtMsg) {
        // activity paused or destroyed? ignore new msg
        if(isInactive()) {
            return;
        }
        Logger.warn(TAG, "[[eventBus]], new msg received:" + evtMsg.msgId);
        // a track was downloaded: reload the play view if it belongs to the current video
        if(evtMsg.msgId == 197636 && currentVideo != null
                && new VTrack(currentVideo.remoteUrl).equals(evtMsg.param)) {
            // Reapplying the view state before refresh makes the current play view reload while it
            // is still showing that video.
            applyViewState(currentViewState());
            ((AbsPlayView) playView).refresh();
        }
    }

    /**
     * Unlike the album handler it has no inactive check, so a disconnect closes the activity even
     * while paused, as long as it is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(CameraEBusMsg evtMsg) {
        Logger.warn(TAG, "[[eventBus]], new msg received:" + evtMsg.msgId);
        if(evtMsg.msgId == 263426) {
            // close and exit
            showTip(R.string.comm_msg_camera_disconnect);
            finish();
        }
    }

    @Override
    public void loadData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // tmpDownFileList is shared service state that openDownloadPage later clears and refills,
        // so it is copied into a list this activity owns.
        List<RemoteFile> tmpList = albumService.remoteResService.tmpDownFileList;
        remoteVideoList = new ArrayList<>(tmpList.size());
        for(RemoteFile file : tmpList) {
            remoteVideoList.add((RemoteVideo)file);
        }
        remoteVideoMap = new HashMap<>();
        playList = new ArrayList<>(remoteVideoList.size());
        // check out of bound
        initialIndex = currentIndex = Math.min(bundle.getInt("img_pos", 0), remoteVideoList.size() - 1);
        fromWhere = bundle.getInt("from_where", 0);

        // init device from CameraService
        device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        deviceRouter = DalterexSDK.getModule(CameraService.class).deviceRouter;
        // Without a device, a router or any video, playList stays empty.
        if( (device != null) && (deviceRouter != null) && remoteVideoList.size() > 0) {
            rebuildPlayList();
            Logger.warn(TAG, "prepare data:" + remoteVideoList.size());
        }
    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
        // Reads currentIndex, not position, to pick the video and update the bottom menu.
        currentVideo = remoteVideoList.get(currentIndex);
        updateBottomMenu(currentVideo);
    }

    @Override
    public void startPlay(final int position, final long startTime, final long playTimeMs) {
        // devType 7 plays back through its live stream url
        if(device != null && device.devType == 7) {
            String videoUrl = device.streamLiveUrl;
            new NamedTask("start_playback") {
                private void playAt(String url, long start) {
                    // The delay lets the activity be destroyed meanwhile, so playback is skipped
                    // then.
                    if(RemoteVideoPlayerActivity.this.isDestroyed()) return;
                    RemoteVideoPlayerActivity.this.applyViewState(RemoteVideoPlayerActivity.this.currentViewState());
                    ((AbsPlayView) playView).playVideo(url, start, null);
                }

                @Override
                public void vrun() {
                    // The device is first told which video index to play, then playAt runs
                    // playTimeMs later with the live stream URL and the requested start time.
                    AppConfig.startPlayback(currentVideo.index);
                    RemoteVideoPlayerActivity.this.runDelayed(()->playAt(videoUrl, startTime), playTimeMs);
                }
            }.start();
        } else {
            // Swaps in the local path first, so a video downloaded since the list was built plays
            // from the file rather than over HTTP.
            replaceLocalUrl(position);
            super.startPlay(position, startTime, playTimeMs);
        }
    }

    @Override
    public void playCurrentVideo() {
        // Devices other than devType 8 restart playback with start time -1 and a 1000 ms delay
        // argument; devType 8 or no device only marks the controller as playing.
        if(device != null && device.devType != 8) {
            startPlay(currentIndex, -1, 1000);
        } else {
            runDelayed(()->playCurrentView(), 0);
        }
    }

    @Override
    public void downloadCurrentTrack(String videoUrl) {
        // A track is fetched only for GPS-capable devices and spans the video's startTime to
        // startTime + duration; an existing track is not fetched again.
        if(!DeviceUtils.isGpsSupported(device)) {
            return;
        }
        VTrack track = VTrack.newVTrack(device, currentVideo.remoteUrl, currentVideo.startTime, currentVideo.startTime + currentVideo.duration);
        if(track.exist()) {
            return;
        }
        NamedTask task = new NamedTask("onPlayVideo_down_track") {
            @Override
            public void vrun() {
                // The connection is checked again inside the task because it may have dropped
                // between scheduling and running.
                if((device == null) || !device.isConnected()) {
                    return;
                }
                DalterexSDK.getModule(CameraService.class).deviceRouter.downloadTrack(device, currentVideo, track);
            }
        };
        task.start();
    }

    @Override
    public void checkCodec(String videoFile) {
        Logger.print(TAG, "remote play device codec:" + device.encodec);
        // An unknown codec on a devType 4 device is probed from the file; a positive id is stored
        // on the device and persisted through devDao, so later calls skip the probe.
        if((device.encodec == VideoLib.AV_CODEC_ID_UNKNOW) && (device.devType == 4)) {
            if(SocUtils.isTranscodableVideo(videoFile)) {
                int codec = VideoLib.getInstance().getVideoCodecId(videoFile);
                Logger.print(TAG, "remote play check ret codec:" + codec);
                if(codec > 0) {
                    device.encodec = codec;
                    CameraService cs = DalterexSDK.getModule(CameraService.class);
                    cs.devDao.save(device);
                }
            }
        }
        // A GL view is chosen for MJPEG streams, supported file types or devices that require it;
        // the player type becomes 3 for GL and 4 otherwise.
        boolean useMveGLView = false;
        if(device.encodec == VideoLib.AV_CODEC_ID_MJPEG || SocUtils.isSupportedVideoFile(videoFile)
                || SocUtils.needsGlView(device)) {
            useMveGLView = true;
        }

        // switch the player type when the needed view differs from the current one
        PlayViewLayout playViewLayout = (PlayViewLayout)playView;
        // The player is switched when the needed view differs from codecCheckEnabled, or when it
        // is type 3 on surface type 1.
        if(useMveGLView != codecCheckEnabled
                || (playViewLayout.playerType == 3
                && playViewLayout.surfaceType == 1)
                ) {
            playViewLayout.changePlayerType( (useMveGLView ? 3 : 4), device);
        }
    }

    @Override
    public void showDeleteDialog() {
        final CommonDialog dialog = DialogUtils.createConfirmDialog(this, getString(R.string.comm_confirm_delete), "DO_VIDEO_DLG");
        dialog.setConfirmText(getString(R.string.comm_btn_delete));
        dialog.setConfirmColor(R.color.color_front_warn);
        dialog.setOnConfirmListener(v -> confirmDelete(dialog, v));
        dialog.show(this);
    }

    private void confirmDelete(CommonDialog dialog, View v) {
        dialog.dismiss();
        // The delete only proceeds while currentIndex is a valid playList position; otherwise the
        // item is reported as already deleted.
        if (currentIndex < playList.size() - 0) {
            final WaitingDialog waitingDialog = WaitingDialog.show(RemoteVideoPlayerActivity.this, getString(R.string.comm_wait_simple), true);
            waitingDialog.setTimeout(RemoteVideoPlayerActivity.this, 10);
            // Play views are stopped before the device is asked to delete the file.
            stopAllPlayViews();
            final List<RemoteFile> delData = new ArrayList<>();
            new BackgroundTask<Object, Boolean>() {
                @Override
                public Boolean doInBackground(Object o) {
                    if(device != null && device.devType == 8
                            && playView != null)
                    {
                        // For devType 8 the current view is paused on the UI thread, since this
                        // runs on the background thread.
                        runOnUiThread(((AbsPlayView) playView)::pause);
                    }
                    // Waits two seconds before the delete request is sent.
                    ThreadUtils.sleep(2000);
                    String currentImg = playList.get(currentIndex);
                    // The map turns the current play URL back into its RemoteVideo, which is why
                    // playList and remoteVideoMap must stay in step.
                    RemoteFile delFile = remoteVideoMap.get(currentImg);
                    delData.add(delFile);
                    albumService.remoteResService.dealDoubleCamDelFile(remoteVideoList, delData);
                    return albumService.remoteResService.deleteFile(delData, false, null);
                }

                @Override
                public void onPostExecute(Boolean result) {
                    // When the activity is already gone, only the waiting dialog is dismissed and
                    // no list is touched.
                    if(isDestroyed()) {
                        waitingDialog.dismiss();
                        return;
                    }
                    if(result) {
                        // On success the list shrinks and the play list and map are rebuilt, on
                        // the UI thread that the adapters read them on.
                        remoteVideoList.removeAll(delData);
                        rebuildPlayList();
                        onFileDeleted();
                    } else {
                        showToast(R.string.comm_file_del_failed);
                    }
                    waitingDialog.dismiss();
                }
            }.execute();

        }
        else {
            showToast(R.string.album_con_deleted_file);
        }
    }

    @Override
    public String getSnapshotPath() {
        return StorageMgr.USER_IMG_PATH + dateTimeFormat.format(new Date(System.currentTimeMillis())) + "_snap.jpg";
    }

    @Override
    public void shareVideo() {
        // Casts localFile to VVideo, which needs the item to be downloaded; updateBottomMenu only
        // shows the share button for downloaded items.
        VVideo localVideo = (VVideo)remoteVideoList.get(currentIndex).localFile;
        ShareHelper.getInstance().share(RemoteVideoPlayerActivity.this, localVideo.getLocalUrl(), ShareHelper.SHARE_TYPE_VIDEO);
    }

    @Override
    public boolean isItemDownloaded(int position) {
        return remoteVideoList.get(position).isDownloaded();
    }

    @Override
    public boolean canTakeSnapshot() {
        return NetworkUtils.isSnapshotSupported(device);
    }

    @Override
    public boolean isNonTranscodePlay() {
        // When this returns false, createPageView disables seeking on the page's controller.
        return SocUtils.isNonStickDevice(device, currentVideo.remoteUrl);
    }

    @Override
    public long getFileSize(int position) {
        return remoteVideoList.get(position).fileSize;
    }

    @Override
    public String getThumbnailPath(int position) {
        return remoteVideoList.get(position).getThumbnailLocalPath();
    }

    @Override
    public View createPageView(ViewGroup container, LocalVideoPlayerActivity.PageScaleListener scaleListener, int position) {
        // Each page gets its own controller, stored as a view tag under play_controller_layout,
        // and is inserted at child index 0 of the container.
        PlayViewLayout layout = (PlayViewLayout) LayoutInflater.from(this)
                .inflate(R.layout.video_listitem_pager, container, false);
        SimplePlayerControllerLayout controllerLayout = (SimplePlayerControllerLayout) layout.findViewById(R.id.play_controller_layout);
        layout.setCacheParentLayout(true);
        layout.setHwDecodeMode(true);
        layout.setSupportPause(false);
        layout.setPlayLoop(false);
        layout.setShowPlayBtn(false);
        controllerLayout.setOnScaleListener(scaleListener);
        layout.controller = controllerLayout;
        // With codec checking on, the page starts with player type 3, the GL view that checkCodec
        // also selects.
        if (codecCheckEnabled) {
            layout.changePlayerType(3, device);
        }
        controllerLayout.setOsdOnShowListener(osdShowListener);
        controllerLayout.setRemotePlay(true);
        controllerLayout.setPlayerLib(layout.player);
        controllerLayout.setSnapshotEnabled(canTakeSnapshot());
        if (!isNonTranscodePlay()) {
            controllerLayout.disableSeek();
        }
        layout.setTag(R.id.play_controller_layout, controllerLayout);
        layout.setPlaybackCover(getThumbnailPath(position), true);
        container.addView(layout, 0);
        return layout;
    }

    public void updateBottomMenu(RemoteFile currItem) {
        if (currItem == null) {
            return;
        }
        Logger.warn(TAG, "updateBottomMenu img:" + currItem.remoteUrl);
        boolean down = currItem.isDownloaded();
        // The menu bar shows only for downloaded items and never in ibox mode; edit and share need
        // the local file, download needs its absence.
        ViewUtils.setVisible(down && DalterexSDK.appMode != AppMode.ibox, bottomMenu, menuBar);
        editButton.setVisibility(down ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(down ? View.VISIBLE : View.GONE);
        downloadButton.setVisibility(down ? View.GONE : View.VISIBLE);
        downloadLabel.setVisibility(down ? View.GONE : View.VISIBLE);

        // The playable field also drives the delete button and, together with canShowDownloadMenu,
        // the download menu item.
        playable = canPlayFile(currItem);
        deleteButton.setVisibility(playable ? View.VISIBLE : View.GONE);
        downloadMenuItem.setVisibility(playable && this.canShowDownloadMenu() ?
                View.VISIBLE : View.GONE);
        pageAdapter.notifyDataSetChanged();
    }

    public final boolean canPlayFile(RemoteFile file) {
        boolean result = true;
        // The only case that refuses is makeType 1 on a devType 1 device; with no device every
        // file counts as playable.
        if(file.makeType == 1
                && device != null && device.devType == 1) {
            result = false;
        }
        return result;
    }

    @Override
    public String formatCreateTime(int position) {
        RemoteVideo currItem = remoteVideoList.get(position);
        return timeFormat.format(currItem.createTime);
    }

    @Override
    public void onControlsVisibilityChanged(boolean shown, boolean animate) {
        super.onControlsVisibilityChanged(shown, animate);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        // Both download buttons, portrait and landscape, end here; storage permission is requested
        // first and a denial shows the permission tip.
        if(viewId == R.id.file_download_btn_lay
                || viewId == R.id.landscape_file_download)
        {
            RemoteVideo currVideo = remoteVideoList.get(currentIndex);
            if(!currVideo.isDownloaded()) {
                PermissionUtils.requestStoragePermission(this, () -> downloadVideo(currVideo), () -> showPermissionTip());
            } else {
                showTip(R.string.file_list_item_downloaded);
            }
        }
    }

    @Override
    public void openEditor() {
        // stop & clear cache
        stopAllPlayViews();
        // The editor needs the downloaded local file; its duration is multiplied by 1000 as a
        // long, so 12 becomes 12000.
        VVideo localVideo = (VVideo)remoteVideoList.get(currentIndex).localFile;
        Intent intent = new Intent(RemoteVideoPlayerActivity.this, VideoEditActivity.class);
        intent.putExtra("key_src_video_path", localVideo.getLocalUrl());
        intent.putExtra("key_video_duration", localVideo.getDuration() * 1000L);
        startActivity(intent);
    }

    @Override
    public void onFileDeleted() {
        showToast(R.string.comm_file_del_done);
        countBar.setCount(remoteVideoList.size());
        listAdapter.notifyDataSetChanged();
        pageAdapter.notifyDataSetChanged();
        // Clamps the index after a delete: removing item 2 of 3 leaves 2 items, so index 2 becomes
        // 1; an empty list closes the activity.
        if (playList.size() > 0) {
            if (currentIndex >= playList.size()) {
                currentIndex = playList.size() - 1;
            }
            listAdapter.notifyDataSetChanged();
            pageAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex);
            onPageSelected(currentIndex);
            // Playback restarts with a 50 ms delay argument, and the player is reloaded 100 ms
            // later.
            startPlay(currentIndex, -1, 50);
            runDelayed(()->refreshPlayback(), 100);
        } else {
            finish();
        }
    }

    private void refreshPlayback() {
        reloadPlayer();
    }

    @Override
    public void finish() {
        // Every exit through finish, including disconnect and the last delete, stops the attached
        // play views first.
        stopAllPlayViews();
        super.finish();
    }

    @Override
    public void exitPlayback() {
        if(device != null && device.devApiType == 7) {
            AppConfig.stopPlayback();
        }
        finish();
    }

    private void downloadVideo(final RemoteVideo video) {
        openDownloadPage(video);
    }

    public final void openDownloadPage(RemoteVideo video) {
        stopAllPlayViews();
        Intent intent = new Intent(this, FileDownloadActivity.class);
        Bundle bundle = new Bundle();
        // The shared list is replaced with only this video before the download page opens; this
        // activity's own list is a separate copy and stays unchanged.
        albumService.remoteResService.tmpDownFileList.clear();
        albumService.remoteResService.tmpDownFileList.add(video);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public static void showPermissionTip() {
        ToastHelper.show(R.string.request_permissions_result_tip);
    }

    public final void rebuildPlayList() {
        // Both collections are cleared and refilled together so index i of playList keys the video
        // at index i of remoteVideoList; two videos with the same URL would leave one map entry.
        playList.clear(); remoteVideoMap.clear();
        HttpConnConfig connConf = new HttpConnConfig();
        // Reads device.ipAddrStr, so this must only run with a non-null device.
        connConf.host = device.ipAddrStr;
        connConf.port = ProtocolConstants.HTTP_PORT;
        for (RemoteFile remoteFile : remoteVideoList) {
            RemoteVideo video = (RemoteVideo) remoteFile;
            String resPath = video.isDownloaded() ? video.localFile.getLocalUrl()
                : deviceRouter.getPlayBackFileUrl(connConf, remoteFile);
            remoteVideoMap.put(resPath, video);
            playList.add(resPath);
        }
    }

    // switch a downloaded item from its http url to the local file
    public final void replaceLocalUrl(int position) {
        RemoteVideo video = remoteVideoList.get(position);
        // Only HTTP entries are swapped, compared case-insensitively; e.g. a downloaded item still
        // at an http URL is re-keyed in the map under its local path at the same index.
        if(video.isDownloaded() && playList.get(position).toLowerCase().startsWith("http")) {
            RemoteVideo remoteFile = remoteVideoMap.remove(playList.get(position));
            playList.set(position, video.localFile.getLocalUrl());
            remoteVideoMap.put(video.localFile.getLocalUrl(), remoteFile);
        }
    }

    private void playCurrentView() {
        ((AbsPlayView) playView).controller.setPlaying(true);
    }

    private void stopAllPlayViews() {
        if (viewPager != null) {
            // Only pages currently attached to the pager are children, so only those are stopped.
            int childs = viewPager.getChildCount();
            for (int i = 0; i < childs; i++) {
                View child = viewPager.getChildAt(i);
                if (child != null && (child instanceof AbsPlayView)) {
                    ((AbsPlayView) child).stopPlay();
                    Logger.warn(TAG, "stop PlayTextureView :" + i);
                }
            }
        }
    }
}
