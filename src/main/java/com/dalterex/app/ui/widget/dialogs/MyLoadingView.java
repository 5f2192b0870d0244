/*
 * A vertically centred layout built in code, with a ProgressBar above a TextView. Every setter
 * acts only on the text. reset clears a background and brings back a message that callers may have
 * set or hidden.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/** A spinning progress with a message under it. */
public class MyLoadingView extends LinearLayout {

    /**
     * Public so that callers can style the message view directly.
     */
    public final TextView textView;

    public MyLoadingView(Context context) {
        this(context, null);
    }

    public MyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        textView = new TextView(context);
        addView(textView);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int colorRes) {
        // colorRes is a color resource id resolved through the view's context, not a raw ARGB
        // value.
        textView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setTextVisibility(int visibility) {
        textView.setVisibility(visibility);
    }

    /** Back to a plain view: no background, message shown. */
    public void reset() {
        setBackground(null);
        textView.setVisibility(VISIBLE);
    }
}
