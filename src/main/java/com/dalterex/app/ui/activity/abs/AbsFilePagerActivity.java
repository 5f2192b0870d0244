/*
 * Builds the pager screen from activity_file_pager and leaves the content to subclasses. onCreate
 * calls loadImageList to fill imagePaths and only then createPagerAdapter, so the list has to be
 * ready before the adapter is made. On each page change, currentIndex is set, the subclass reacts
 * through onPageChanged, and then the title, the count and the thumbnail strip are refreshed. The
 * pager, the strip and the count all read the shared currentIndex and imagePaths, and a tap on the
 * strip moves the pager, which drives that same refresh. The four bar buttons go through onClick
 * to the subclass's handlers.
 */
package com.dalterex.app.ui.activity.abs;

import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.widget.photoviewer.PhotoViewPager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A full-screen pager over files (imagePaths), with a title bar, a strip of thumbnails, a count and
 * the edit / share / delete / download buttons. contentMode 0 shows local files, 1 a camera's.
 */
public abstract class AbsFilePagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read only by updateControlVisibility at the end of onCreate; any value other than 1 hides
     * the download button.
     */
    public int contentMode = 0;
    public PhotoViewPager viewPager;
    public List<String> imagePaths;
    /**
     * The page on screen; the title, the count and the strip's mark all read it. If it is set
     * before the pager is built, as in loadImageList, onCreate opens on that page without
     * animation.
     */
    public int currentIndex;
    public int initialIndex;
    public View primaryView;
    public Set<Integer> deletedIndexes = new HashSet<>();
    public DisplayMetrics displayMetrics;
    public PagerAdapter pagerAdapter;
    /** The thumbnail strip's adapter, under both names its users give it. */
    public FileAdapter fileAdapter;
    public FileAdapter fileListAdapter;
    public CountIndicator fileCountIndicator;
    public LocalResService fileManager;

    public View actionBarLayoutView;
    public TextView titleText;
    public ImageView backButton;
    public View menuView;
    public View editButton;
    public View downloadButton;
    public View shareButton;
    public View deleteButton;

    public abstract void loadImageList();

    public abstract PagerAdapter createPagerAdapter();

    public abstract void onPageChanged(int position);

    public abstract void onShareClicked();

    public abstract void onEditClicked();

    public abstract void onDeleteClicked();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_pager);
        displayMetrics = getResources().getDisplayMetrics();
        fileManager = DalterexSDK.getModule(AlbumService.class).localResService;
        viewPager = findViewById(R.id.view_pager);
        actionBarLayoutView = findViewById(R.id.title_bar_layout);
        titleText = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        menuView = findViewById(R.id.menu_bar);
        editButton = findViewById(R.id.iv_edit);
        shareButton = findViewById(R.id.iv_share);
        deleteButton = findViewById(R.id.iv_delete);
        downloadButton = findViewById(R.id.file_download_btn_lay);
        fileCountIndicator = new CountIndicator(findViewById(R.id.tv_file_count));
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // This has to come before createPagerAdapter and before anything else that reads
        // imagePaths, because the first page, the title and the count all depend on the list.
        loadImageList();
        pagerAdapter = createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // prev is taken before currentIndex moves, so updatePageInfo gets the page being
                // left. currentIndex is set first so that onPageChanged and the refresh see the
                // new page.
                int prev = currentIndex;
                currentIndex = position;
                onPageChanged(position);
                updatePageInfo(prev);
            }
        });
        // One adapter is kept under both names, so a notify through either one redraws the same
        // strip.
        fileAdapter = fileListAdapter = new FileAdapter();
        RecyclerView fileList = findViewById(R.id.file_list);
        fileList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fileList.setAdapter(fileAdapter);
        // Jumps to the starting page without animation. If that is page 0, the pager is already
        // there and onPageSelected may not fire, so the next line refreshes the title, count and
        // strip directly.
        viewPager.setCurrentItem(currentIndex, false);
        updatePageInfo(currentIndex);
        updateControlVisibility();
    }

    /** After the page changed from prevIndex to currentIndex: the title, count and strip follow. */
    public void updatePageInfo(int prevIndex) {
        // imagePaths must be non-empty and currentIndex within it. The title is only the last path
        // segment, so /sdcard/DCIM/a.jpg shows as a.jpg.
        titleText.setText(new java.io.File(imagePaths.get(currentIndex)).getName());
        fileCountIndicator.setCount(imagePaths.size());
        // Rebinds every thumbnail so the selected mark moves to the new current one.
        fileAdapter.notifyDataSetChanged();
    }

    public boolean isItemDownloaded(int index) {
        return true;
    }

    /**
     * The strip loads each thumbnail from this path, which by default is the file itself.
     */
    public String getItemThumbnailPath(int index) {
        return imagePaths.get(index);
    }

    /** Download is offered for a camera's files only. */
    public void updateControlVisibility() {
        downloadButton.setVisibility(contentMode == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the four buttons registered in onCreate reach this method, and any other id falls
        // through with no action.
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_edit) {
            onEditClicked();
        } else if (id == R.id.iv_share) {
            onShareClicked();
        } else if (id == R.id.iv_delete) {
            onDeleteClicked();
        }
    }

    /** "n/total" for the page shown. */
    public class CountIndicator {
        public final TextView view;

        public CountIndicator(TextView view) {
            this.view = view;
        }

        public void setCount(int count) {
            // The position is 1-based: with currentIndex 2 and 5 files it shows 3/5.
            view.setText((currentIndex + 1) + "/" + count);
        }
    }

    /** The thumbnail strip: a tap shows that file; the current one is marked. */
    public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = getLayoutInflater().inflate(R.layout.file_pager_thumb_item, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView thumb = holder.itemView.findViewById(R.id.iv_thumb);
            // Glide is bound to the activity, so its loads stop when the screen is destroyed.
            Glide.with(AbsFilePagerActivity.this).load(getItemThumbnailPath(position)).into(thumb);
            // The selected state draws the current-item mark, which moves only when the strip is
            // rebound, as updatePageInfo does.
            holder.itemView.setSelected(position == currentIndex);
            // The position is read when the tap happens rather than when the row is bound, so a
            // recycled or moved row opens the file it shows now. The page change then runs the
            // refresh through onPageSelected.
            holder.itemView.setOnClickListener(v -> viewPager.setCurrentItem(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            // The count is zero until loadImageList has filled the list, so the strip can be bound
            // early without failing.
            return imagePaths == null ? 0 : imagePaths.size();
        }
    }
}
