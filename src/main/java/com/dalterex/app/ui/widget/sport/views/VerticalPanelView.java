package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The sport data panel beside the live preview; its cycle speed row can be hidden. */
public class VerticalPanelView extends LinearLayout {
    public final TextView cycleSpeedView;

    public VerticalPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        cycleSpeedView = new TextView(context);
        addView(cycleSpeedView);
    }

    public void setCycleSpeedVisiable(int visibility) {
        cycleSpeedView.setVisibility(visibility);
    }
}
