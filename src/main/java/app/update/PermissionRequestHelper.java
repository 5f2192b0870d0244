/*
 * Decides which runtime permissions (storage and fine location) to ask for, and remembers denials.
 * loadPending rebuilds the pending list from PrefStore, skipping any group denied within the last
 * 48 hours. refreshPending then drops groups already granted and shows a PermissionRequestDialog
 * whose callback requests all that remain under code 1024. The activity must forward
 * onRequestPermissionsResult here. That handler removes granted groups, re-initialises storage
 * paths once storage is granted, and stamps a deny time for whatever is still pending.
 */
package app.update;

import android.content.pm.PackageManager;
import android.os.Build;

import util.Callback;
import b7.Logger;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.utils.PermissionUtils;
import com.dalterex.app.ui.widget.dialogs.PermissionRequestDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PermissionRequestHelper {

    public static final String TAG = "b";

    public final BaseActivity activity;

    /**
     * Shared by the dialog callback and the result handler. loadPending clears and refills it.
     */
    public final List<PermissionRequestDialog.PermissionItem> pending = new ArrayList<>();

    /**
     * Only requestOnce sets or reads this; direct refreshPending calls ignore it.
     */
    public boolean requested = false;

    public PermissionRequestHelper(BaseActivity activity) {
        this.activity = activity;
        loadPending();
    }

    // check current
    public void refreshPending(boolean temp) {
        // Rebuilt on every call, so a group whose 48-hour window has passed is offered again.
        loadPending();
        Iterator<PermissionRequestDialog.PermissionItem> iterator = pending.iterator();
        while (iterator.hasNext()) {
            PermissionRequestDialog.PermissionItem item = iterator.next();
            if (PermissionUtils.hasPermissions(activity, item.permissions)) {
                iterator.remove();
            }
        }
        // Example: storage already granted and location denied ten hours ago leaves the list
        // empty, so no dialog is shown.
        if (pending.size() > 0) new PermissionRequestDialog(activity, pending, requestCallback).show(activity);
    }

    public void requestOnce() {
        if (requested) {
            return;
        }
        requested = true;
        refreshPending(true);
    }

    /**
     * All pending groups are flattened into one system request. On API 33+ the storage group alone
     * contributes two permission strings.
     */
    public final Callback requestCallback = new Callback() {
        @Override
        public Object call(Object input) {
            List<String> p = new ArrayList<>();
            for (PermissionRequestDialog.PermissionItem item : pending) {
                p.addAll(Arrays.asList(item.permissions));
            }
            activity.requestPermissions(p.toArray(new String[0]), 1024);
            return null;
        }
    };

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored, as are the empty arrays Android reports for an
        // interrupted request.
        if (requestCode != 1024 || permissions == null || permissions.length == 0) {
            return;
        }
        //remove granted
        for (int i = 0; i < grantResults.length; i++) {
            String permission = permissions[i];
            // Each granted result removes at most one pending group: the first whose permissions
            // are all held now, found through hasPermissions rather than by matching this
            // permission string.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Iterator<PermissionRequestDialog.PermissionItem> iterator = pending.iterator();
                while (iterator.hasNext()) {
                    PermissionRequestDialog.PermissionItem item = iterator.next();
                    if (PermissionUtils.hasPermissions(activity, item.permissions)) {
                        iterator.remove();
                        if (Arrays.asList(item.permissions).contains("android.permission.WRITE_EXTERNAL_STORAGE") || Arrays.asList(item.permissions).contains("android.permission.READ_MEDIA_IMAGES")) {
                            //It is necessary to re-initialize the global path after obtaining storage permission
                            Logger.w(TAG, "gain storage permission, update global path");
                            // Storage-based paths are rebuilt only after the storage group is
                            // confirmed granted.
                            StorageMgr.reInitGlobalPath(activity);
                        }
                        break;
                    }
                }
            }
        }
        //Record the deny time so the remaining permissions are not requested again within 48 hours
        for (PermissionRequestDialog.PermissionItem item : pending) {
            List<String> list = Arrays.asList(item.permissions);
            if (list.contains("android.permission.WRITE_EXTERNAL_STORAGE") || list.contains("android.permission.READ_MEDIA_IMAGES")) {
                PrefStore.put("permission_deny_storage_taglong", System.currentTimeMillis());
            } else if (list.contains("android.permission.ACCESS_FINE_LOCATION")) {
                PrefStore.put("permission_deny_location_taglong", System.currentTimeMillis());
            }
        }
    }

    public final void loadPending() {
        pending.clear();
        long lastDeny = PrefStore.get("permission_deny_storage_taglong", 0L);
        // 172800000 ms is 48 × 60 × 60 × 1000. With the default of 0 (never denied), the
        // difference is always larger, so the group is added.
        if ((System.currentTimeMillis() - lastDeny) > 172800000L) {
            String[] writeStorage;
            // TIRAMISU is API 33. From there on, image and video media permissions stand in for
            // WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                writeStorage = new String[]{
                        "android.permission.READ_MEDIA_IMAGES",
                        "android.permission.READ_MEDIA_VIDEO"
                };
            } else {
                writeStorage = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
            }
            pending.add(new PermissionRequestDialog.PermissionItem(R.string.permission_lable_storage, R.drawable.permission_icon_album, writeStorage));
        }
        long lastLocationDeny = PrefStore.get("permission_deny_location_taglong", 0L);
        if ((System.currentTimeMillis() - lastLocationDeny) > 172800000L) {
            pending.add(new PermissionRequestDialog.PermissionItem(R.string.permission_lable_location, R.drawable.permission_icon_location,
                    "android.permission.ACCESS_FINE_LOCATION"));
        }
    }
}
