/*
 * Loads settings for this device type. The capability and item-value queries are each sent once
 * more if the first attempt fails, and labels are updated after capabilities load.
 */
package app.camera.impl;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.TransportResponse;

import w2.ApiExecutor;

public class DeviceSettingRouter extends AbsDeviceSettingRouter {

    public DeviceSettingRouter(Context context) {
        super(context);
    }

    @Override
    public void loadingSettingCapability(Device device) {
        super.loadingSettingCapability(device);
        // The retry's result is not checked; updateLabels runs either way.
        TransportResponse response = ApiExecutor.execute(device, AbsApi.Config_All_Capability);
        if (!response.isSuccess()) {
            ApiExecutor.execute(device, AbsApi.Config_All_Capability);
        }
        updateLabels(device);
    }

    @Override
    public void updateLabels(Device device) {
        // no labels to update
    }

    @Override
    public TransportResponse loadingSettingItems(Device device) {
        TransportResponse response = ApiExecutor.execute(device, AbsApi.Config_All_Items_Value);
        if (!response.isSuccess()) {
            // The caller gets the second response when the first failed, otherwise the first.
            response = ApiExecutor.execute(device, AbsApi.Config_All_Items_Value);
        }
        return response;
    }
}
