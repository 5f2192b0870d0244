package paint;

import android.graphics.Color;
import android.text.TextPaint;

public class PaintUtils {

    /** "#RRGGBB" or "#AARRGGBB". */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }

    /** Sets the largest text size at which sample fits in width x height. */
    public static void setupPaint(TextPaint paint, int width, int height, String sample) {
        float size = Math.max(1, height);
        paint.setTextSize(size);
        float w = paint.measureText(sample);
        if (w > width && w > 0) {
            paint.setTextSize(Math.max(1, size * width / w));
        }
    }
}
