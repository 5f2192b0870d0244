/*
 * Sets the feature flags for this device type. Preview, playback and download are always on,
 * papago mode is on only in papago or gocam app mode, and both capability queries always return
 * true.
 */
package app.camera.impl;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import y2.BaseDeviceFeatures;

public class DeviceFeatures extends BaseDeviceFeatures {

    public DeviceFeatures(Device device) {
        super(device);
        supportsPreview = true;
        supportsPlayback = true;
        supportsDownload = true;
        if (DalterexSDK.appMode == AppMode.papago || AppMode.gocam == DalterexSDK.appMode)
            supportsPapagoMode = true;
    }

    @Override
    public boolean supportsExtraCapability() {
        return true;
    }

    @Override
    public boolean supportsAdvancedCapability() {
        return true;
    }
}
