package jsaction;

import android.app.Activity;
import android.content.Intent;

/** Opens one of the app's own screens, named by its class in data.view. */
public class InnerViewAction {

    public String execute(Activity activity, ActionParams params) {
        activity.startActivity(new Intent().setClassName(activity, params.data.optString("view")));
        return "true";
    }
}
