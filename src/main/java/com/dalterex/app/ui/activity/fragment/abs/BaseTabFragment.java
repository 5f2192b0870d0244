/*
 * Adds tab visibility to BaseFragment. tabSelected records whether the main screen has this tab
 * chosen, and onVisible and onPageHidden run only once a view exists. A selection made before the
 * view is built is remembered and replayed by onCreateView, after initViews and bindData have run.
 */
package com.dalterex.app.ui.activity.fragment.abs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * A page of the main screen's tabs. The main screen calls onTabSelected/onTabUnselected; a tab
 * selected before its view exists is shown once the view is built.
 */
public class BaseTabFragment extends BaseFragment {

    public String title;
    public String tabName;
    /**
     * Set by onTabSelected and onTabUnselected whether or not the view exists yet.
     */
    public boolean tabSelected;

    public BaseTabFragment bindActivity(BaseActivity activity) {
        this.activity = activity;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (tabSelected) {
            onVisible();
        }
        return view;
    }

    @Override
    public void initEvents() {
        // Overrides the base chain at initEvents, so subclasses hook in through initMachineBt and
        // then bindClicks, in that order.
        initMachineBt();
        bindClicks();
    }

    public void initMachineBt() {
    }

    public void bindClicks() {
    }

    public void onTabSelected() {
        tabSelected = true;
        // rootView is null until onCreateView runs; until then the flag alone carries the
        // selection.
        if (rootView != null) {
            onVisible();
        }
    }

    public void onTabUnselected() {
        tabSelected = false;
        if (rootView != null) {
            onPageHidden();
        }
    }

    public void onVisible() {
        onTabRefresh();
    }

    public void onTabRefresh() {
    }

    public void onPageHidden() {
    }

    /** True when the tab consumed Back. */
    public boolean handleBackPressed() {
        return false;
    }

    public String getTitle() {
        return title;
    }

    public String getTabName() {
        return tabName;
    }
}
