/*
 * Sets the dialog's layout, then inflates one row per PermissionItem into permission_items,
 * showing only its icon and label; the permissions arrays are not read here. Confirm closes the
 * dialog and then runs the callback with null, while cancel only closes it.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterex.app.R;

import java.util.List;

import app.dialog.CommonDialog;
import util.Callback;

/**
 * Tells what the app is about to ask for (each item a label, an icon and its permissions); confirm
 * runs the request callback, cancel closes it.
 */
public class PermissionRequestDialog extends CommonDialog {

    public static class PermissionItem {
        public final int labelRes;
        public final int iconRes;
        public final String[] permissions;

        /**
         * The varargs array is stored as the field itself, with no copy made here.
         */
        public PermissionItem(int labelRes, int iconRes, String... permissions) {
            this.labelRes = labelRes;
            this.iconRes = iconRes;
            this.permissions = permissions;
        }
    }

    public PermissionRequestDialog(Activity activity, List<PermissionItem> items, Callback requestCallback) {
        super(activity, "permission_request");
        setContentView(R.layout.dialog_permission_request_layout);
        ViewGroup list = findViewById(R.id.permission_items);
        for (PermissionItem item : items) {
            // The check-image slot of the multi-choice row is reused to show the item's icon.
            View row = View.inflate(activity, R.layout.dialog_multi_choice_item, null);
            ((ImageView) row.findViewById(R.id.iv_item_check)).setImageResource(item.iconRes);
            ((TextView) row.findViewById(R.id.tv_item_name)).setText(item.labelRes);
            list.addView(row);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, so whatever the callback opens
            // appears without this dialog still showing.
            dismiss();
            requestCallback.call(null);
        });
    }
}
