package measure;

import android.graphics.Paint;

import item.TextItem;

public class TextMeasurer {

    public static float measureWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    /** Where to draw the item's text so its top is at the item's y: {x, baseline}. */
    public static int[] measureBounds(Paint.FontMetrics fm, TextItem item) {
        return new int[]{item.x, (int) (item.y - fm.ascent)};
    }
}
