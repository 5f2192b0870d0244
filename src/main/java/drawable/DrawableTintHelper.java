/*
 * Turns an optional tint list and blend mode into a color filter for a drawable, returning null
 * when either of them is missing.
 */
package drawable;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DrawableTintHelper
{
    public static @Nullable PorterDuffColorFilter createTintFilter(Drawable drawable, @Nullable ColorStateList tint, @Nullable PorterDuff.Mode tintMode)
    {
        if (tint == null || tintMode == null)
            return null;

        // The color is fixed for the drawable's current state, so a state change needs a new
        // filter; states the list does not cover fall back to transparent.
        final int color = tint.getColorForState(drawable.getState(), Color.TRANSPARENT);
        return new PorterDuffColorFilter(color, tintMode);
    }
}
