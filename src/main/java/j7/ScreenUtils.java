/*
 * Reads display metrics through a Context's resources, so callers need just a Context.
 */
package j7;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics(Context ctx) {
        return ctx.getResources().getDisplayMetrics();
    }
}
