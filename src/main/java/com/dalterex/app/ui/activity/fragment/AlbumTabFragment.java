/*
 * Shows the album tab: a row of thumbnails and a total count for each of four groups, namely
 * videos, images, warning videos and pip videos. The first onVisible loads at once when the album
 * module is inited. Otherwise it shows a progress view until the AlbumEBusMsg arrives. Later
 * onVisible and onResume calls go through reloadIfChanged. loadAlbumData hands the work to
 * LoadAlbumTask, which fills this fragment's lists and counts and then calls back into
 * addFileItems through the static accessors. Taps on thumbnails or on a group's more row pass
 * through the storage permission request and end in openFileByTag.
 */
package com.dalterex.app.ui.activity.fragment;

import toast.ToastHelper;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b7.Logger;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.LocalAlbumActivity;
import com.dalterex.app.ui.activity.LocalImagePagerActivity;
import com.dalterex.app.ui.activity.LocalVideoPlayerActivity;
import com.dalterex.app.ui.activity.PipPlayerActivity;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;
import com.dalterex.app.ui.utils.DensityUtils;
import com.dalterex.app.ui.utils.PermissionUtils;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.detect.SocUtils;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import util.StringUtils;
import s5.TimeFormatter;

import z2.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlbumTabFragment extends BaseTabFragment implements View.OnClickListener {

    /**
     * Sets both the number of item columns a row is sized for and the cap LoadAlbumTask applies to
     * the image, warning and pip lists.
     */
    public static final int MAX_SHOW_NUM = 4;

    public ViewGroup tabContainer;
    /**
     * Shown while the first visible waits for the album module; LoadAlbumTask's updateViews hides
     * it again.
     */
    public View waitProgress;

    public LinearLayout videoListContainer;
    public ViewGroup videoArea;
    public TextView videoCountTxt;
    public RelativeLayout videoMoreLayout;

    public ViewGroup imageArea;
    public TextView imageCountTxt;
    public LinearLayout imageListContainer;
    public RelativeLayout imageMoreLayout;

    public ViewGroup warnArea;
    public TextView warnCountTxt;
    public LinearLayout warnListContainer;
    public RelativeLayout warnMoreLayout;

    public ViewGroup pipArea;
    public TextView pipCountTxt;
    public LinearLayout pipListContainer;
    public RelativeLayout pipMoreLayout;


    /**
     * Computed once in initViews from the screen width; every thumbnail and the empty placeholder
     * use this square size.
     */
    public int itemWidth;
    public int itemHeight;

    /**
     * firstLoad is cleared on the first onVisible. moduleReady is set there when the module is
     * already inited, or when its ready message arrives.
     */
    public boolean firstLoad = true;
    public boolean moduleReady = false;

    /**
     * Looked up lazily by loadAlbumData from the album module object and kept afterwards;
     * reloadIfChanged and addFileItems read it.
     */
    public LocalResService resService;

    /**
     * LoadAlbumTask.queryData fills these lists and its updateViews renders them; openFileByTag
     * also reads imageFiles to build the pager's path list.
     */
    public List<VVideo> videoFiles;
    public List<VImage> imageFiles;
    public List<VVideo> warnFiles;
    public List<VVideo> pipFiles;

    /**
     * Only reloadIfChanged advances this value; loadAlbumData leaves it untouched.
     */
    public long lastFileChangeDate = 0L;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Registration here and unregistration in onDestroy bracket the period in which
        // onReceiveMsg can be called.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.album_tab_fragment_layout, container,false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers these messages on the main thread, so loadAlbumData is started from the
     * main thread here as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(AlbumEBusMsg msg) {
        Logger.log(TAG, "[[eventBus]], new msg received:"+msg.msgId);
        // The first message after a first visible that found the module not inited loads the
        // album; from then on reloadIfChanged keeps it current.
        if(msg.msgId == 198657 && !moduleReady) {
            moduleReady = true;
            loadAlbumData();
        }
    }

    @Override
    public void onVisible() {
        if (firstLoad) {
            firstLoad = false;
            // Module already inited: load now. Otherwise the progress view stays up until
            // onReceiveMsg sets moduleReady and loads.
            if (DalterexSDK.isModuleInited("module_album")) {
                this.moduleReady = true;
                loadAlbumData();
            } else {
                waitProgress.setVisibility(View.VISIBLE);
            }

        } else {
            // Visibility changes after the first only reload when the service reports a newer
            // change date.
            reloadIfChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume before the first visible finds moduleReady still false, so reloadIfChanged
        // returns without doing anything.
        reloadIfChanged();
    }

    /**
     * This does nothing until the album module is ready (moduleReady). It reloads only when
     * fileChangDate has grown past the stored value. For example, stored 0 and service 1700 gives
     * one reload, and 1700 again gives none.
     */
    public final void reloadIfChanged() {
        if (!moduleReady) {
            return;
        }
        if (resService != null && resService.fileChangDate > lastFileChangeDate) {
            lastFileChangeDate = resService.fileChangDate;
            loadAlbumData();
        }
    }

    @Override
    public void initViews() {
        tabContainer = rootView.findViewById(R.id.album_tab_container);
        waitProgress = rootView.findViewById(R.id.wait_progress);

        // Both views start hidden; the first onVisible then shows either the progress view or,
        // through LoadAlbumTask, the tab content.
        tabContainer.setVisibility(View.GONE);
        waitProgress.setVisibility(View.GONE);

        videoArea = rootView.findViewById(R.id.video_area_layout);
        videoCountTxt = rootView.findViewById(R.id.album_video_group_num);
        videoListContainer = rootView.findViewById(R.id.video_file_list_container);
        videoMoreLayout = rootView.findViewById(R.id.album_video_group_more_layout);

        imageArea = rootView.findViewById(R.id.image_area_layout);
        imageCountTxt = rootView.findViewById(R.id.album_image_group_num);
        imageListContainer = rootView.findViewById(R.id.image_file_list_container);
        imageMoreLayout = rootView.findViewById(R.id.album_image_group_more_layout);

        warnArea = rootView.findViewById(R.id.warn_area_layout);
        warnCountTxt = rootView.findViewById(R.id.album_warn_group_num);
        warnListContainer = rootView.findViewById(R.id.warn_file_list_container);
        warnMoreLayout = rootView.findViewById(R.id.album_warn_group_more_layout);

        pipArea =  rootView.findViewById(R.id.pip_area_layout);
        pipCountTxt = rootView.findViewById(R.id.album_pip_group_num);
        pipListContainer = rootView.findViewById(R.id.pip_file_list_container);
        pipMoreLayout = rootView.findViewById(R.id.album_pip_group_more_layout);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int deviceWidth = dm.widthPixels;
        // Screen width minus two 10 dp margins, split into MAX_SHOW_NUM columns. Example: 1080 px
        // wide with dpToPx returning 30 gives (1080 - 60) / 4 = 255 px per square item.
        itemWidth = (deviceWidth - DensityUtils.dpToPx(getContext(), 10) * 2) / MAX_SHOW_NUM;
        itemHeight = itemWidth;

        // The more rows carry no FileTag, and openFileByTag relies on that to tell them from
        // thumbnails.
        videoMoreLayout.setOnClickListener(this);
        imageMoreLayout.setOnClickListener(this);
        warnMoreLayout.setOnClickListener(this);
        pipMoreLayout.setOnClickListener(this);
    }

    @Override
    public void bindData() {

        // These feature checks only hide the optional groups; LoadAlbumTask still queries and
        // renders their data.
        if (!NetworkUtils.isPipSupported()) {
            pipArea.setVisibility(View.GONE);
        }

        if (!SocUtils.isAlwaysEnabled(null)) {
            warnArea.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // handleClick runs only through the storage request; the second lambda shows the permission
        // tip instead.
        PermissionUtils.requestStoragePermission(activity,()->handleClick(v),()->showPermissionTip());
    }

    public static void showPermissionTip() {
        ToastHelper.show(R.string.request_permissions_result_tip);
    }

    private  void handleClick(View view) {
        openFileByTag(view);
    }

    /**
     * Requires the album module to be inited, because on first use it reads localResService from
     * the module object. Each call starts a new LoadAlbumTask with a fresh zeroed counts array, so
     * no count from an earlier run is carried over.
     */
    public final void loadAlbumData() {
        if (resService == null) {
            AlbumService albumService = (AlbumService)DalterexSDK.getModule("module_album");
            resService = albumService.localResService;
        }
        new LoadAlbumTask(this,new long[]{0,0,0,0}).start();
    }

    /**
     * Rebuilds the row from scratch. All children are removed first, so a reload replaces the row
     * instead of appending to it. Every file in the list is inflated; no cap is applied here.
     */
    public final void addFileItems(List<? extends VBaseFile> files,int fileType,ViewGroup container) {
        container.removeAllViews();

        // A null list and an empty list both get one placeholder image of item size. The pip group
        // relies on this when LoadAlbumTask sets pipFiles to null.
        if (files == null || files.isEmpty()) {
            //no files
            ImageView imageView = new ImageView(container.getContext());
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margin end is density plus 0.2, truncated. A density of 3.0 gives 3 px, and 2.75
            // gives 2.95, which becomes 2 px.
            linearLayoutParams.setMarginEnd((int) (getResources().getDisplayMetrics().density + 0.2f));
            linearLayoutParams.width = itemWidth;
            linearLayoutParams.height = itemHeight;
            int dimen = getAppResources().getDimensionPixelOffset(R.dimen.dp_26);
            imageView.setPadding(dimen, dimen, dimen, dimen);
            imageView.setBackgroundColor(getAppResources().getColor(R.color.color_table_head_bg));
            imageView.setImageResource(R.drawable.empty_data_album_no_file1);
            container.addView(imageView, linearLayoutParams);
            return;
        }
        final int showNum = files.size();
        for (int i = 0; i < showNum; i++) {
            VBaseFile vf = files.get(i);
            final View itemRoot = View.inflate(getContext(), R.layout.album_grid_list_item, null);
            ImageView fileCoverImg = itemRoot.findViewById(R.id.file_cover_img);
            TextView videoDuration = itemRoot.findViewById(R.id.video_duration_txt);
            TextView videoSizeTxt = itemRoot.findViewById(R.id.video_size_txt);
            ImageView typeIndImg = itemRoot.findViewById(R.id.video_type_ind);
            TextView posTxt = itemRoot.findViewById(R.id.position_ind);
            // Each thumbnail source comes from the service for that file. Glide's RESULT disk
            // strategy caches the transformed image.
            Glide.with(getContext()).load(resService.getFileThumbnail(vf)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(fileCoverImg);
            // Media type 2 entries are cast to VVideo, so any type 2 entry must be a VVideo. Only
            // this branch shows the duration, the type icon and the size text; other types hide
            // the duration and the icon.
            if (vf.getMediaType() == 2) {
                typeIndImg.setVisibility(View.VISIBLE);
                videoDuration.setVisibility(View.VISIBLE);
                VVideo vVideo = (VVideo) vf;
                // The duration is scaled by 1000 before formatting; for example 65 becomes 65000.
                String duration = TimeFormatter.formatDuration(vVideo.getDuration() * 1000L);
                videoDuration.setText(duration);
                videoSizeTxt.setVisibility(View.VISIBLE);
                String size = StringUtils.formatFileSize(vf.getFileSize());
                videoSizeTxt.setText(size);
            } else {
                videoDuration.setVisibility(View.GONE);
                typeIndImg.setVisibility(View.GONE);
            }

            // Positions 1, 2 and 3 select the front, rear and center label strings; any other
            // value hides the label.
            if (vf.getPostion() == 1) {
                posTxt.setVisibility(View.VISIBLE);
                posTxt.setText(getString(R.string.file_pos_front));
            } else if (vf.getPostion() == 2) {
                posTxt.setVisibility(View.VISIBLE);
                posTxt.setText(getString(R.string.file_pos_rear));
            } else if (vf.getPostion() == 3) {
                posTxt.setVisibility(View.VISIBLE);
                posTxt.setText(getString(R.string.file_pos_center));
            } else {
                posTxt.setVisibility(View.GONE);
            }


            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.setMarginEnd((int) (getResources().getDisplayMetrics().density + 0.2f));
            linearLayoutParams.width = itemWidth;
            linearLayoutParams.height = itemHeight;
            container.addView(itemRoot,linearLayoutParams);

            // The tag records the file, its index within this row and the group number passed by
            // the caller; openFileByTag reads all three.
            FileTag fileTag = new FileTag();
            fileTag.file = vf;
            fileTag.position = i;
            fileTag.groupType = fileType;
            itemRoot.setTag(fileTag);
            // Thumbnails share onClick with the more rows, so a tap on a thumbnail also goes
            // through the storage permission request first.
            itemRoot.setOnClickListener(this);
        }

    }

    /**
     * Views without a tag are the more rows and open LocalAlbumActivity on a tab index. Tagged
     * thumbnails are dispatched on groupType: videos and warning videos go to the video player,
     * images to the pager, and pip videos to the pip player.
     */
    public final void openFileByTag(View view) {
        FileTag fileTag = (FileTag)view.getTag();
        if (fileTag == null) {
            //[more]
            Intent intent = new Intent(getContext(), LocalAlbumActivity.class);
            switch (view.getId()) {
                case R.id.album_video_group_more_layout:
                    intent.putExtra("index_tab",0);
                    getContext().startActivity(intent);
                    break;
                case R.id.album_image_group_more_layout:
                    intent.putExtra("index_tab",1);
                    getContext().startActivity(intent);
                    break;
                case R.id.album_warn_group_more_layout:
                    intent.putExtra("index_tab",2);
                    getContext().startActivity(intent);
                    break;
                case R.id.album_pip_group_more_layout:
                    intent.putExtra("index_tab",4);
                    getContext().startActivity(intent);
                    break;
            }

        } else if(fileTag.groupType == 0 || fileTag.groupType == 2) {
            Intent intent = new Intent(getContext(), LocalVideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("img_pos",fileTag.position);
            // groupType 0 sends from 1 and groupType 2 sends from 2. The player receives only the
            // index and this value, not the file.
            int fileFrom = 1;
            if (fileTag.groupType == 0) {
                fileFrom = 1;
            } else if (fileTag.groupType == 2) {
                fileFrom = 2;
            }
            bundle.putInt("from",fileFrom);
            intent.putExtras(bundle);
            startActivity(intent);
            Logger.log(TAG, "play video:"+fileTag.file.getLocalUrl());
        } else if(fileTag.groupType == 1) {
            Logger.log(TAG, "view image:"+fileTag.file.getLocalUrl());
            // The pager gets the paths of the shown images only, so img_pos indexes this array.
            // Example: tapping the third thumbnail sends position 2 along with the paths of the
            // shown images.
            String[] imgs = new String[imageFiles.size()];
            for (int j = 0; j < imageFiles.size(); j++) {
                imgs[j] = imageFiles.get(j).getLocalUrl();
            }
            Intent intent = new Intent(getContext(), LocalImagePagerActivity.class);
            intent.putExtra("imgs_extr",imgs);
            intent.putExtra("img_pos",fileTag.position);
            intent.putExtra("from", 1);
            getContext().startActivity(intent);
        } else if(fileTag.groupType == 4) {
            Intent intent = new Intent(getContext(), PipPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("img_pos",fileTag.position);
            bundle.putInt("from",4);
            intent.putExtras(bundle);
            startActivity(intent);
            Logger.log(TAG, "play pip video:"+fileTag.file.getLocalUrl());
        }
    }

    // Accessors used by LoadAlbumTask.
    public static LocalResService getResService(AlbumTabFragment fragment) {
        return fragment.resService;
    }

    public static ViewGroup getTabContainer(AlbumTabFragment fragment) {
        return fragment.tabContainer;
    }

    public static TextView getPipCountTxt(AlbumTabFragment fragment) {
        return fragment.pipCountTxt;
    }

    public static LinearLayout getPipListContainer(AlbumTabFragment fragment) {
        return fragment.pipListContainer;
    }

    public static View getWaitProgress(AlbumTabFragment fragment) {
        return fragment.waitProgress;
    }

    public static TextView getVideoCountTxt(AlbumTabFragment fragment) {
        return fragment.videoCountTxt;
    }

    public static LinearLayout getVideoListContainer(AlbumTabFragment fragment) {
        return fragment.videoListContainer;
    }

    /**
     * Takes a raw List so LoadAlbumTask can pass any of its typed lists, including a null pip
     * list.
     */
    public static void addItems(AlbumTabFragment fragment, List list, int fileType, ViewGroup container) {
        fragment.addFileItems(list, fileType, container);
    }

    public static TextView getImageCountTxt(AlbumTabFragment fragment) {
        return fragment.imageCountTxt;
    }

    public static LinearLayout getImageListContainer(AlbumTabFragment fragment) {
        return fragment.imageListContainer;
    }

    public static TextView getWarnCountTxt(AlbumTabFragment fragment) {
        return fragment.warnCountTxt;
    }

    public static LinearLayout getWarnListContainer(AlbumTabFragment fragment) {
        return fragment.warnListContainer;
    }


    /**
     * Built by addFileItems as each item view's tag and read back by openFileByTag. As an inner
     * class, each instance holds a reference to the fragment.
     */
    public class FileTag {
        public VBaseFile file;
        public int position;
        // 0 video, 1 image, 2 warning video, 4 pip video
        public int groupType;

    }

}
