package permission;

import java.util.List;

/**
 * Stand-in for the result callback of the runtime-permission library the app was built with (not
 * served by any registry); see XXPermissions. onGranted: the permissions granted and whether all
 * asked were; onDenied: the permissions denied and whether one of them was denied for good.
 */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
