/*
 * Builds a horizontal settings row entirely in code: a weighted label column, then the seek icons
 * and bar, then the value text, flag icon, next arrow and check box. All of these are added once
 * in the constructor, and setType only switches which of them are visible, so a caller can change
 * a row's type at any time. The check box never takes clicks itself. Instead, performClick flips
 * it for a switch row before the normal click listener runs, so a listener reading isChecked sees
 * the new state. A title given in the layout is read once, in the constructor.
 */
package com.dalterex.app.ui.widget.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * One row of a settings table: name (android:title in a layout) and hint on the left, then the
 * value text, a flag icon and a "next" arrow. type 0 is an option row, 1 a switch that flips on
 * each click before the row's listener runs, 4 a seek bar between two icons.
 */
public class ConfigTableView extends LinearLayout {
    /**
     * Holds the last value passed to setType, and performClick reads it; assigning it directly
     * changes click behaviour without changing which views are shown.
     */
    public int type;
    public SeekBar seekBar;

    private final TextView nameView;
    private final TextView hintView;
    private final TextView textView;
    private final ImageView flagIcon;
    private final ImageView nextIcon;
    private final CheckBox switchView;
    private final ImageView seekLeftIcon;
    private final ImageView seekRightIcon;
    private final LinearLayout labels;

    public ConfigTableView(Context context) {
        this(context, null);
    }

    public ConfigTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 12 dp to pixels; for example, density 2.0 gives 24 px of padding on each side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setClickable(true);

        labels = new LinearLayout(context);
        labels.setOrientation(VERTICAL);
        nameView = new TextView(context);
        hintView = new TextView(context);
        hintView.setVisibility(GONE);
        labels.addView(nameView);
        labels.addView(hintView);
        // Zero width with weight 1 gives the labels the width left over after the unweighted
        // views.
        addView(labels, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        seekLeftIcon = new ImageView(context);
        seekBar = new SeekBar(context);
        seekRightIcon = new ImageView(context);
        addView(seekLeftIcon);
        // Weight 2 against the labels' weight 1 gives the bar two thirds of the free width in a
        // seek row; when the bar is GONE its weight drops out and the labels take all of it.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        addView(seekRightIcon);

        textView = new TextView(context);
        flagIcon = new ImageView(context);
        nextIcon = new ImageView(context);
        switchView = new CheckBox(context);
        // the row takes the click; the box only shows the state
        switchView.setClickable(false);
        switchView.setFocusable(false);
        addView(textView);
        addView(flagIcon);
        addView(nextIcon);
        addView(switchView);
        // Both icons start hidden; setFlagIcon and setNextIcon show them only when given a
        // non-null drawable.
        flagIcon.setVisibility(GONE);
        nextIcon.setVisibility(GONE);

        if (attrs != null) {
            // Reads only android:title, and recycles the TypedArray straight after the single
            // read.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
            CharSequence title = a.getText(0);
            a.recycle();
            if (title != null) {
                setName(title.toString());
            }
        }
        // Runs after every child field is assigned, because setType touches all of them.
        setType(0);
    }

    public void setType(int type) {
        this.type = type;
        // Only types 0, 1 and 4 show a value control; any other type hides the seek bar, the
        // switch and the text together.
        int seek = type == 4 ? VISIBLE : GONE;
        seekLeftIcon.setVisibility(seek);
        seekBar.setVisibility(seek);
        seekRightIcon.setVisibility(seek);
        switchView.setVisibility(type == 1 ? VISIBLE : GONE);
        textView.setVisibility(type == 0 ? VISIBLE : GONE);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setHint(String hint) {
        hintView.setText(hint);
        // A null or empty hint hides the second line, so the label column shrinks to the name
        // alone.
        hintView.setVisibility(hint == null || hint.isEmpty() ? GONE : VISIBLE);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setNextIcon(Drawable icon) {
        nextIcon.setImageDrawable(icon);
        nextIcon.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setFlagIcon(Drawable icon) {
        flagIcon.setImageDrawable(icon);
        flagIcon.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setSeekBarLeftIcon(int resId) {
        seekLeftIcon.setImageResource(resId);
    }

    public void setSeekBarRightIcon(int resId) {
        seekRightIcon.setImageResource(resId);
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    /** A disabled row is greyed and takes no clicks; a disabled option row shows no value. */
    public void setTableViewDisable(boolean disable, int type) {
        // The clearing below tests the type argument, not the row's type field; the cleared text
        // is not restored on re-enable, so the caller must call setText again.
        setEnabled(!disable);
        setAlpha(disable ? 0.5f : 1f);
        if (disable && type == 0) {
            textView.setText("");
        }
    }

    /** A row that only shows its value: no click, no arrow. */
    public void setTableViewOnlyShow(boolean onlyShow) {
        setClickable(!onlyShow);
        // Turning only-show off brings the arrow back only if a drawable was set earlier through
        // setNextIcon.
        nextIcon.setVisibility(onlyShow ? GONE : (nextIcon.getDrawable() == null ? GONE : VISIBLE));
    }

    @Override
    public boolean performClick() {
        // The flip happens before super.performClick so the click listener already reads the new
        // checked state.
        if (type == 1) {
            switchView.setChecked(!switchView.isChecked());
        }
        return super.performClick();
    }
}
