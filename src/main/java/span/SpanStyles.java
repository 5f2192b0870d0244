/*
 * Holds one typeface, fixed once StyleBuilder builds it; SpanTextHelper uses only that typeface's
 * style flags.
 */
package span;

import android.graphics.Typeface;

/** How SpanTextHelper marks the parts it finds in a text. */
public class SpanStyles {

    public final Typeface typeface;

    private SpanStyles(Typeface typeface) {
        this.typeface = typeface;
    }

    public static class StyleBuilder {
        /**
         * Typeface.DEFAULT unless typeface() is called, which gives spans with a normal style.
         */
        private Typeface typeface = Typeface.DEFAULT;

        public StyleBuilder typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public SpanStyles build() {
            return new SpanStyles(typeface);
        }
    }
}
