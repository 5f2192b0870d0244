package permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the runtime-permission library the app was built with (not served by any
 * registry), with only the members the app calls: isGranted, with/permission/request (ask for
 * these, answer through OnPermissionCallback) and startPermissionActivity (open the app's settings
 * page). Built on the platform's calls; the
 * request goes through a headless platform fragment, so the result reaches it whatever the
 * activity does with its own results. A permission the running Android does not have (newer
 * than it, or storage writing from Android 13 on, which has no effect there) counts as granted.
 */
public class XXPermissions {

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static boolean isGranted(Context ctx, String... permissions) {
        for (String p : permissions) {
            if (!granted(ctx, p)) {
                return false;
            }
        }
        return true;
    }

    public static XXPermissions with(Context ctx) {
        return new XXPermissions(ctx);
    }

    public XXPermissions permission(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (!granted(context, p)) {
                denied.add(p);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(permissions, true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.asked = permissions;
        fragment.callback = callback;
        fragment.pending = denied.toArray(new String[0]);
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, "permission_request")
                .commitAllowingStateLoss();
    }

    /** Opens the app's page in the system settings, where the user can grant what was refused. */
    public static void startPermissionActivity(Context ctx, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + ctx.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    private static boolean granted(Context ctx, String p) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 33 && p.startsWith("android.permission.READ_MEDIA_")
                || sdk < 31 && p.startsWith("android.permission.BLUETOOTH_")
                || sdk >= 33 && p.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
            return true;
        }
        return ContextCompat.checkSelfPermission(ctx, p) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permissions once attached, answers the callback and removes itself. */
    public static class RequestFragment extends Fragment {
        List<String> asked;
        String[] pending;
        OnPermissionCallback callback;

        @Override
        public void onResume() {
            super.onResume();
            if (pending != null) {
                requestPermissions(pending, 1025);
                pending = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String p : asked) {
                (granted(getActivity(), p) ? granted : denied).add(p);
            }
            boolean never = false;
            for (String p : denied) {
                never |= !shouldShowRequestPermissionRationale(p);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                callback.onGranted(granted, true);
                return;
            }
            if (!granted.isEmpty()) {
                callback.onGranted(granted, false);
            }
            callback.onDenied(denied, never);
        }
    }
}
