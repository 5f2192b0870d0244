package com.dalterex.app.ui.widget.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dalterex.app.R;

public class StretchTextview extends AppCompatTextView {
    public CharSequence text;
    public float lineSpacingMultiplier = 1;
    public float lineSpacingExtra = 0;
    public Layout.Alignment alignment;
    public int contentWidth, contentHeight;
    public float textSize;

    public int alignMode = 0;
    public float minTextSize = 1;
    public float fittedTextSize = 0;

    public StretchTextview(Context context) {
        this(context, null);
    }

    public StretchTextview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StretchTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attribute indices: 0 is the align mode, 1 the extra spacing, 2 the multiplier. Defaults
        // when absent are mode 0, extra 0 and multiplier 1.
        TypedArray typed = context.obtainStyledAttributes(attrs,R.styleable.stretchtextview);
        // attribute indices within R.styleable.stretchtextview
        alignMode = typed.getInteger(0,0);
        lineSpacingMultiplier = typed.getInteger(2,1);
        lineSpacingExtra = typed.getInteger(1,0);

        // Any align mode other than 0, 1 or 2 leaves alignment null.
        switch (alignMode) {
            case 0:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case 1:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case 2:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }
        typed.recycle();
        // The text is read once here and read again in onSizeChanged.
        text = getText();
    }

    public final StaticLayout buildLayout(CharSequence text, Layout.Alignment alignment, TextPaint paint, int boxWidth, float textSize) {
        paint.setTextSize(textSize);
        // Multipliers below 1 are raised to 1 and written back to the field, so every later layout
        // uses the raised value.
        lineSpacingMultiplier = lineSpacingMultiplier >= 1 ? lineSpacingMultiplier : 1;
        return new StaticLayout(text, paint, boxWidth, alignment, lineSpacingMultiplier, lineSpacingExtra, true);
    }

    /**Applies the given text size in pixels*/
    public void applyTextSize(float textSize) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    /**
     * Shrinks the text until it fits inside the given box and calls {@link #applyTextSize(float)}
     * with the last fitted size.
     *
     * @param width  max width
     * @param height max height
     */
    public final void fitText(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        // If the text is empty or a size is negative, the fit is skipped and the text size stays
        // as it is.
        if(contentWidth >= 0 && contentHeight >= 0 && text != null && text.length() > 0) {
            // A copy, so setTextSize in buildLayout changes only the copy and not the view's own
            // paint.
            TextPaint textPaint = new TextPaint(getPaint());
            // Leading and trailing whitespace is trimmed, so it never counts toward the fitted
            // height.
            fittedTextSize = measureTextSize(text.toString().trim(), contentWidth, contentHeight, textPaint, alignment);

            applyTextSize(fittedTextSize);
        }

    }

    /**
     * Starts from the paint's text size and lowers it one pixel at a time until the laid out text
     * is no higher than maxHeight or the minimum size is reached. Draws the text onto the canvas
     * when one is given.
     * @return the resulting text size
     */
    public float shrinkToFit(final String text, final int boxWidth, final int maxHeight, final TextPaint paint, final Layout.Alignment alignment, @Nullable final Canvas canvas) {
        // The paint comes from the view's current size, so each fit can only keep or lower an
        // earlier fitted size.
        textSize = paint.getTextSize();

        StaticLayout layout = buildLayout(text, alignment, paint, boxWidth, textSize);
        int height = layout.getHeight();
        // For example, a 20px start that fits only at 18px runs 20, 19, 18 and returns 18. The
        // result never goes below minTextSize.
        while (height > maxHeight && textSize > minTextSize) { // height > maxHeight strictly maintains text within view's borders
            textSize = Math.max(textSize - 1, minTextSize);
            layout = buildLayout(text, alignment, paint, boxWidth, textSize);
            height = layout.getHeight();

        }
        if (canvas != null) {
            layout = buildLayout(text, alignment, paint, boxWidth, textSize);
            layout.draw(canvas);

        }
        return textSize;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        text = getText();
        // Compound padding covers both the padding and any compound drawables.
        contentWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        contentHeight = height - getCompoundPaddingBottom() - getCompoundPaddingTop();
        fitText(contentWidth, contentHeight);
    }

    public final float measureTextSize(String text, int boxWidth, int maxHeight, TextPaint paint, Layout.Alignment alignment) {
        // The result is also stored in the textSize field.
        return textSize = shrinkToFit(text, boxWidth, maxHeight, paint, alignment, null);
    }
}
