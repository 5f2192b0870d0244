/*
 * Lets the user pick a feedback issue type before the feedback form opens. onCreate sets up a
 * vertical RecyclerView, and loadIssueTypes then fetches the type list from the messaging module,
 * sorts it and shows one ConfigTableView row per type. Tapping a row, or getting no types at all,
 * calls finishWithType, which finishes this screen and opens the feedback form for that type id.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.msger.model.IssueType;
import com.dalterex.app.core.modules.msger.model.IssueTypeList;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.config.ConfigTableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import feedback.FeedbackNavigator;

import util.StringUtils;

public class AppFeedbackOptionActivity extends AbsActionbarActivity {

    public RecyclerView recyclerView;

    /**
     * Starts empty so getItemCount works before loading; loadIssueTypes replaces it with the
     * fetched list, which the adapter reads at bind time.
     */
    public List<IssueType> issueTypes = new ArrayList<>();

    /**
     * Declared as an inner class so a row click can call the activity's finishWithType directly.
     */
    public class IssueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public IssueType issueType;
        public int position;

        public IssueViewHolder(final ConfigTableView itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * Called again each time the holder is recycled, so a click always uses the IssueType the
         * row currently shows.
         */
        public void bind(IssueType issueType, int position) {
            this.issueType = issueType;
            this.position = position;
            ((ConfigTableView) itemView).setName(issueType.des);
        }

        @Override
        public void onClick(View v) {
            // The type id is narrowed to int and handed on as the feedback type.
            finishWithType((int) issueType.id);
        }
    }

    public class IssueAdapter extends RecyclerView.Adapter<IssueViewHolder> {
        /**
         * Fixed row height in pixels, read once per adapter in the instance initializer.
         */
        public int itemHeight;

        {
            itemHeight = getResources().getDimensionPixelSize(R.dimen.dp_56);
        }

        @Override
        public IssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are built in code rather than inflated, at full width with the fixed height
            // above.
            ConfigTableView configTableView = new ConfigTableView(parent.getContext());
            configTableView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            configTableView.setBackgroundResource(R.drawable.row_selector_bg_radius0);

            configTableView.setNextIcon(getDrawable(R.drawable.common_btn_next));
            return new IssueViewHolder(configTableView);
        }

        @Override
        public void onBindViewHolder(IssueViewHolder holder, int position) {
            holder.bind(issueTypes.get(position), position);
        }

        @Override
        public int getItemCount() {
            return issueTypes.size();
        }
    }

    public final void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    public final void loadIssueTypes() {
        MsgerService msgerService = DalterexSDK.getModule(MsgerService.class);
        IssueTypeList feedbackTypes = msgerService.feedbackNao.getFeedbackTypes(false);
        // A null response, a null list and an empty list are all handled the same way.
        if (feedbackTypes == null || feedbackTypes.data == null || feedbackTypes.data.isEmpty()) {
            // no issue types available: go straight to the suggestion form
            finishWithType(1);
            return;
        }

        issueTypes = feedbackTypes.data;
        // Sorts the fetched list in place, in the order defined by IssueType's own comparison.
        Collections.sort(issueTypes);
        IssueAdapter adapter = new IssueAdapter();
        recyclerView.setAdapter(adapter);
    }

    public final void finishWithType(int type) {
        // finish only marks the activity to close; the navigation below still runs with this
        // activity as its context.
        finish();
        FeedbackNavigator.open(this, type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_feedback_option);

        boolean isBlack = !StringUtils.isEmpty(getString(R.string.status_bar_black));
        setStatusBarStyle(0, isBlack);

        // The recycler view must be set up before loadIssueTypes attaches its adapter.
        initRecyclerView();
        loadIssueTypes();
    }

}
