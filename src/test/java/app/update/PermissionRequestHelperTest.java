/*
 * Checks PermissionRequestHelper's first request. After the user confirms its dialog, the helper
 * asks for the two media read permissions and fine location. On the result, it records a denial
 * time only for the group that was refused. Those times live in PrefStore under keys ending in
 * taglong and are read with 0 as the default.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestHelperTest {

    @Test
    public void theStartRequestAsksForStorageAndLocationAndADenialIsKept() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        PermissionRequestHelper helper = new PermissionRequestHelper(activity);

        helper.requestOnce();
        // The system request is expected only after the dialog's confirm view is clicked.
        ShadowDialog.getLatestDialog().findViewById(com.dalterex.app.R.id.tv_confirm).performClick();

        String[] asked = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.ACCESS_FINE_LOCATION"};
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        int denied = PackageManager.PERMISSION_DENIED;
        // 1024 is passed as the request code. With both media permissions denied and location
        // granted, a positive time should land under the storage key while the location key keeps
        // its default 0.
        helper.onRequestPermissionsResult(1024, asked, new int[]{denied, denied, PackageManager.PERMISSION_GRANTED});
        assertTrue(PrefStore.get("permission_deny_storage_taglong", 0L) > 0);
        assertEquals(0L, PrefStore.get("permission_deny_location_taglong", 0L));
    }
}
