/*
 * Adjusts permission decisions on API level 33 for background body sensors, notifications, nearby
 * Wi-Fi devices, the three media-read permissions and external-storage writes, deferring
 * everything else to PermissionPolicy.
 */
package permission;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * Android 13(Tiramisu) permission policy
 */
@RequiresApi(api = 33)
public class Android13PermissionPolicy extends PermissionPolicy {

    @Override
    public boolean shouldRequestPermission(@NonNull Activity activity, @NonNull String p) {
        if (PermissionUtils.equalsPermission(p, "android.permission.BODY_SENSORS_BACKGROUND")) {
            // Background body sensors depend on the state of "android.permission.BODY_SENSORS"
            if (PermissionUtils.checkSelfPermission(activity, "android.permission.BODY_SENSORS")) {
                // With BODY_SENSORS granted, request the background permission only when it is
                // neither granted nor flagged for a rationale.
                return PermissionUtils.checkSelfPermission(activity, p) ||
                        PermissionUtils.shouldShowRequestPermissionRationale(activity, p) ?
                        false : true;
            } else {
                // Without BODY_SENSORS, the answer follows the BODY_SENSORS rationale flag
                // instead, returning true when no rationale is due.
                return !PermissionUtils.shouldShowRequestPermissionRationale(activity, "android.permission.BODY_SENSORS");
            }
        }

        if (PermissionUtils.equalsPermission(p, "android.permission.POST_NOTIFICATIONS") ||
                PermissionUtils.equalsPermission(p, "android.permission.NEARBY_WIFI_DEVICES") ||
                PermissionUtils.equalsPermission(p, "android.permission.READ_MEDIA_IMAGES") ||
                PermissionUtils.equalsPermission(p, "android.permission.READ_MEDIA_VIDEO") ||
                PermissionUtils.equalsPermission(p, "android.permission.READ_MEDIA_AUDIO")) {
            // The same rule applies to these five: return true only if the permission is not
            // granted and shouldShowRequestPermissionRationale is false.
            return PermissionUtils.checkSelfPermission(activity, p) ||
                    PermissionUtils.shouldShowRequestPermissionRationale(activity, p) ?
                    false : true;
        }

        // On SDK 33 or higher WRITE_EXTERNAL_STORAGE is never requested, and isPermissionGranted
        // reports it granted, so the two methods agree.
        if (AndroidVersion.getSdkVersion(activity) >= 33 &&
                PermissionUtils.equalsPermission(p, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return false;
        }

        return super.shouldRequestPermission(activity, p);
    }

    @Override
    public boolean isPermissionGranted(@NonNull Context context, @NonNull String p) {
        if (PermissionUtils.equalsPermission(p, "android.permission.BODY_SENSORS_BACKGROUND")) {
            // Background access counts as granted only if both body-sensor permissions are held.
            return PermissionUtils.checkSelfPermission(context, "android.permission.BODY_SENSORS") &&
                    PermissionUtils.checkSelfPermission(context, "android.permission.BODY_SENSORS_BACKGROUND");
        }

        if (PermissionUtils.equalsPermission(p, "android.permission.POST_NOTIFICATIONS") ||
                PermissionUtils.equalsPermission(p, "android.permission.NEARBY_WIFI_DEVICES") ||
                PermissionUtils.equalsPermission(p, "android.permission.READ_MEDIA_IMAGES") ||
                PermissionUtils.equalsPermission(p, "android.permission.READ_MEDIA_VIDEO") ||
                PermissionUtils.equalsPermission(p, "android.permission.READ_MEDIA_AUDIO")) {
            // Granted state is read directly from checkSelfPermission, skipping the superclass.
            return PermissionUtils.checkSelfPermission(context, p);
        }

        if (AndroidVersion.getSdkVersion(context) >= 33 &&
                PermissionUtils.equalsPermission(p, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return true;
        }

        // Every other permission uses the superclass rules.
        return super.isPermissionGranted(context, p);
    }
}
