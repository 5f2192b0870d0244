package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Stand-in for the permission helpers of the runtime-permission library the app was built with
 * (see XXPermissions), on the platform's calls.
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean equalsPermission(String a, String b) {
        return a.equals(b);
    }

    public static boolean checkSelfPermission(Context context, String p) {
        return ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String p) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
    }
}
