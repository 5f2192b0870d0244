/*
 * Inflates one checked row per item into ll_select_items and gives each row its own index for the
 * listener. A tap does not dismiss the sheet; the listener gets the dialog so it can close it
 * itself. The cancel row is wired and then hidden, and enableCancel brings it back.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.dalterex.app.R;

import java.util.Arrays;
import java.util.List;

import app.dialog.BottomPopupDialog;

/** A bottom sheet listing items, the selected one checked; a tap hands the row to the listener. */
public class BottomSelectDialog extends BottomPopupDialog {

    public interface OnSelectListener {
        void onSelect(BottomSelectDialog dialog, List items, int index);
    }

    public BottomSelectDialog(Activity activity, OnSelectListener listener, int selected, String[] items) {
        // Arrays.asList wraps the array as a fixed-size list, and that list is what the listener
        // receives.
        this(activity, listener, selected, Arrays.asList(items));
    }

    public BottomSelectDialog(Activity activity, OnSelectListener listener, int selected, List items) {
        super(activity, LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_select_layout, null));
        ViewGroup rows = contentView.findViewById(R.id.ll_select_items);
        for (int i = 0; i < items.size(); i++) {
            CheckedTextView row = (CheckedTextView) LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_bottom_select_item, rows, false);
            // String.valueOf shows any item's toString; a null item shows the text "null".
            row.setText(String.valueOf(items.get(i)));
            // Only the row at index selected is checked; a selected of -1 or past the end checks
            // none.
            row.setChecked(i == selected);
            final int index = i;
            row.setOnClickListener(v -> listener.onSelect(this, items, index));
            rows.addView(row);
        }
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // Hidden only after its listener is set, so a later enableCancel(true) shows a working
        // button.
        enableCancel(false);
    }

    public void enableCancel(boolean enable) {
        contentView.findViewById(R.id.tv_cancel).setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void display() {
        show();
    }

    public void showOn(Activity activity) {
        // Replaces the inherited activity field before showing, so the sheet is shown on the
        // activity passed here.
        this.activity = activity;
        show();
    }

    public void show(Activity activity) {
        showOn(activity);
    }
}
