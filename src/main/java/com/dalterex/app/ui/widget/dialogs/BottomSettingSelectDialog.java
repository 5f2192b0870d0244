package com.dalterex.app.ui.widget.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;

import java.util.Arrays;
import java.util.List;

import app.dialog.CommonDialog;

/** A list of options at the bottom of the screen, the selected one marked; a tap picks one. */
public class BottomSettingSelectDialog extends CommonDialog {

    public interface OnSelectListener {
        void onSelect(BottomSettingSelectDialog dialog, List<String> items, int which);
    }

    public BottomSettingSelectDialog(Context context, OnSelectListener listener, int selected, String[] items) {
        this(context, listener, selected, Arrays.asList(items));
    }

    public BottomSettingSelectDialog(Context context, OnSelectListener listener, int selected, List<String> items) {
        super(context, R.style.widget_dialog_bottom_style, "bottom_setting_select");
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            View row = View.inflate(context, R.layout.dialog_multi_choice_item, null);
            ((ImageView) row.findViewById(R.id.iv_item_check)).setImageResource(
                    i == selected ? R.drawable.comm_icon_radiobtn_on : R.drawable.comm_icon_radiobtn_off);
            ((TextView) row.findViewById(R.id.tv_item_name)).setText(items.get(i));
            final int which = i;
            row.setOnClickListener(v -> listener.onSelect(this, items, which));
            list.addView(row);
        }
        TextView cancel = new TextView(context);
        cancel.setText(R.string.comm_btn_cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(v -> dismiss());
        list.addView(cancel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(list);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
