package item;

import android.graphics.Paint;

/** A text of a TxtImgStyle: fixed, translated (resolveFlag) or a data value (valueKey). */
public class TextItem {
    public Paint.Align align = Paint.Align.LEFT;
    /** -1 keeps the paint's colour. */
    public int color = -1;
    /** Characters the text is sized for. */
    public int length;
    public String text;
    public String resolveFlag;
    public String valueKey;
    public int x;
    public int y;
    public int drawX;
    public int drawY;
}
