package com.dalterex.app.ui.widget.config;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A group of settings rows (ConfigTableView) under an optional heading, stacked vertically. */
public class ConfigTableGroup extends LinearLayout {

    public ConfigTableGroup(Context context) {
        this(context, null);
    }

    public ConfigTableGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
