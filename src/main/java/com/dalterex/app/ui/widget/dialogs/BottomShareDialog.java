package com.dalterex.app.ui.widget.dialogs;

import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.ShareViewLayout;

import app.dialog.BottomPopupDialog;

/** The bottom sheet that offers the share targets of a ShareViewLayout. */
public class BottomShareDialog extends BottomPopupDialog {

    public BottomShareDialog(BaseActivity activity, ShareViewLayout contentView, boolean fullScreen) {
        super(activity, contentView, fullScreen);
    }
}
