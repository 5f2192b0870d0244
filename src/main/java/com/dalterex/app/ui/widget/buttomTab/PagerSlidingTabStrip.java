/*
 * Builds one equal-width text tab per adapter page in setViewPager, each tap moving the pager to
 * that page, and re-marks the tabs on every page change. A listener given to
 * setOnPageChangeListener before a pager exists is held and attached when setViewPager runs; after
 * that, listeners go straight to the pager. setViewPager reads the adapter at once, so it must
 * come after the pager has one.
 */
package com.dalterex.app.ui.widget.buttomTab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs (icon over title) for a ViewPager: tapping a tab shows its page, and the tab of
 * the shown page is marked selected. Page changes also reach the listener set on the strip.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    /** Supplies each tab's icon, selected or not. */
    public interface IconTabProvider {
        int getPageIconResId(int position, boolean selected);
    }

    private ViewPager pager;
    /**
     * Holds only one listener; a second call before setViewPager replaces the first.
     */
    private ViewPager.OnPageChangeListener pendingPageListener;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        PagerAdapter adapter = pager.getAdapter();
        // Old tabs are removed so a repeated call does not stack a second row.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Width 0 with weight 1 shares the row equally, e.g. four pages give each tab a
            // quarter.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        if (pendingPageListener != null) {
            pager.addOnPageChangeListener(pendingPageListener);
            pendingPageListener = null;
        }
        // Marks the initial page, since onPageSelected fires only on a change.
        updateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pager == null) {
            pendingPageListener = listener;
            return;
        }
        pager.addOnPageChangeListener(listener);
    }

    private void updateTabs() {
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == pager.getCurrentItem();
            tab.setSelected(selected);
            // Icons are set only when the adapter implements IconTabProvider; otherwise the tabs
            // show text only.
            if (adapter instanceof IconTabProvider) {
                // The icon goes in the top slot, above the title; selected picks the icon variant
                // for the current page.
                tab.setCompoundDrawablesWithIntrinsicBounds(0,
                        ((IconTabProvider) adapter).getPageIconResId(i, selected), 0, 0);
            }
        }
    }
}
