package com.dalterex.app.ui.widget.edittext;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field with a fixed prefix (e.g. a camera's SSID prefix) drawn before what the user types;
 * the prefix is not part of getText() and cannot be edited.
 */
public class FixedEditText extends EditText {
    private String fixedText = "";
    private int basePaddingLeft;

    public FixedEditText(Context context) {
        this(context, null);
    }

    public FixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaddingLeft = getPaddingLeft();
    }

    public void setFixedText(String text) {
        fixedText = text == null ? "" : text;
        setPadding(basePaddingLeft + (int) getPaint().measureText(fixedText), getPaddingTop(),
                getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!fixedText.isEmpty()) {
            getPaint().setColor(getCurrentTextColor());
            canvas.drawText(fixedText, basePaddingLeft + getScrollX(), getBaseline(), getPaint());
        }
    }
}
