package com.dalterex.app.ui.widget.dialogs;

import android.view.LayoutInflater;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.dialog.BottomPopupDialog;
import util.Callback;

/**
 * The bottom sheet shown when no camera could be connected. The callback gets the choice: 0 open
 * the phone's Wi-Fi settings, 1 try again, 2 the connection guide.
 */
public class BottomConnectHelpDialog extends BottomPopupDialog {

    public BottomConnectHelpDialog(BaseActivity activity, Callback callback) {
        super(activity, LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_connect_help, null));
        int[] choices = {R.id.tv_help_wifi, R.id.tv_help_retry, R.id.tv_help_guide};
        for (int i = 0; i < choices.length; i++) {
            final Integer choice = i;
            contentView.findViewById(choices[i]).setOnClickListener(v -> {
                dismiss();
                callback.call(choice);
            });
        }
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    public void showDialog(BaseActivity activity) {
        this.activity = activity;
        show();
    }
}
