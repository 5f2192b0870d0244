package span;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

/** Builds a text in which each occurrence of the given parts carries the style. */
public class SpanTextHelper {

    public static SpannableString build(String text, SpanStyles style, String... parts) {
        SpannableString result = new SpannableString(text);
        for (String part : parts) {
            for (int i = text.indexOf(part); i >= 0 && !part.isEmpty(); i = text.indexOf(part, i + part.length())) {
                result.setSpan(new StyleSpan(style.typeface.getStyle()), i, i + part.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
