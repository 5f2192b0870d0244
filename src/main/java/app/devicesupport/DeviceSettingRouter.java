/*
 * Loads a device's setting options and items by running the base router's steps and then
 * delegating to the shared manager's deviceCapability.
 */
package app.devicesupport;

import android.content.Context;

import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.SettingItems;

public class DeviceSettingRouter extends AbsDeviceSettingRouter {
    public DeviceSettingRouter(Context context) {
        super(context);
    }
    @Override
    public void loadingSettingCapability(Device device) {
        super.loadingSettingCapability(device);

        ICatchMgr.getInstance().deviceCapability.populateOptions(device);

        // Labels are refreshed only after deviceCapability has loaded the options for this device.
        updateLabels(device);
    }

    /**
     * A call made while another is loading returns an empty SettingItems. The finally block clears
     * the flag even if loading throws, so later calls are not locked out.
     */
    public boolean loadingItemsInProgress = false;
    @Override
    public SettingItems loadingSettingItems(Device device) {
        if (loadingItemsInProgress) {
            return new SettingItems();
        }
        loadingItemsInProgress = true;
        try {
            // The base call runs only for its effects; the returned items come from loadParams.
            super.loadingSettingItems(device);

            return ICatchMgr.getInstance().deviceCapability.loadParams(device);
        } finally {
            loadingItemsInProgress = false;
        }
    }

    @Override
    public void updateLabels(Device device) {
        ICatchMgr.getInstance().deviceCapability.populateWhiteBalanceLabels(device);
    }
}
