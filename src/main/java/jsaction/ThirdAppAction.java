package jsaction;

import android.app.Activity;
import android.content.Intent;

/** Opens another installed app, named by data.package; answers "true" when it was started. */
public class ThirdAppAction {

    public String execute(Activity activity, ActionParams params) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(params.data.optString("package"));
        if (intent == null) {
            return "false";
        }
        activity.startActivity(intent);
        return "true";
    }
}
