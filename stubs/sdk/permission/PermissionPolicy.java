package permission;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the rules base of the runtime-permission library the app was built with (see XXPermissions):
 * a permission is granted when the platform says so, and is to be asked for while it is neither
 * granted nor due a rationale. Policies for newer Android versions override it.
 */
public class PermissionPolicy {

    public boolean shouldRequestPermission(Activity activity, String p) {
        return !PermissionUtils.checkSelfPermission(activity, p)
                && !PermissionUtils.shouldShowRequestPermissionRationale(activity, p);
    }

    public boolean isPermissionGranted(Context context, String p) {
        return PermissionUtils.checkSelfPermission(context, p);
    }
}
