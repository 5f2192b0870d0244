package com.dalterex.app.core.modules.base.model;

import androidx.fragment.app.Fragment;

/** A tab of the main screen: its title, its icons when selected and when not, and its page. */
public class FragmentCommonTab {
    public final int titleRes;
    public final int selIcon;
    public final int preIcon;
    private final Fragment fragment;

    public FragmentCommonTab(int titleRes, int selIcon, int preIcon, Fragment fragment) {
        this.titleRes = titleRes;
        this.selIcon = selIcon;
        this.preIcon = preIcon;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
