package common;

import android.view.View;

public class ViewUtils {

    /** Shows the views, or hides them (GONE). */
    public static void setVisible(boolean visible, View... views) {
        for (View v : views) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
