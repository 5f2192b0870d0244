package com.dalterex.app.ui.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

/** The content of the bottom share dialog: the share targets of the view containerId, and Cancel. */
public class ShareViewLayout extends LinearLayout {

    /** Told what is shared; no target is offered yet. */
    public interface ShareInfoListener {
    }

    public final int containerId;
    public final TextView cancelView;
    public ShareInfoListener shareInfoListener;

    public ShareViewLayout(BaseActivity activity, int containerId) {
        super(activity);
        this.containerId = containerId;
        setOrientation(VERTICAL);
        cancelView = new TextView(activity);
        cancelView.setText(R.string.comm_btn_cancel);
        addView(cancelView);
    }

    public void setCancelOnClickListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    public void setShareInfoListenser(ShareInfoListener listener) {
        this.shareInfoListener = listener;
    }
}
