package permission;

import android.content.Context;

/**
 * Stand-in for the version helper of the runtime-permission library the app was built with (see
 * XXPermissions): the Android level the app targets, which decides what some permissions mean.
 */
public final class AndroidVersion {
    private AndroidVersion() {
    }

    public static int getSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
