package y2;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import api.ApiConfig;
import api.ApiConfigRegistry;

/**
 * The rows the camera settings screen may offer a camera: each is there when the camera's command
 * table (or, without one, its family's command hook) holds its command.
 */
public class DeviceCapability {
    public final Device device;

    public DeviceCapability(Device device) {
        this.device = device;
    }

    private boolean has(AbsApi api) {
        // a family without a table (Vii) has the commands its hook names
        ApiConfig conf = ApiConfigRegistry.getInstance().getConfig(device.devApiType);
        return device.cmdMap != null ? device.cmdMap.getItems().containsKey(api.name())
                : conf != null && conf.hook.resolveValue(api, device) != null;
    }

    public boolean supportsWideDynamic() {
        return has(AbsApi.Config_Video_WideDynamic);
    }

    public boolean supportsWifiName() {
        return has(AbsApi.Manage_Wifi_Name);
    }

    public boolean supportsWifiPassword() {
        return has(AbsApi.Manage_Wifi_Password);
    }

    public boolean supportsEdogRadar() {
        return has(AbsApi.Alarm_RadarMode);
    }

    public boolean supportsSdcardFormat() {
        return has(AbsApi.Manage_Sdcard_Format);
    }

    public boolean supportsFirmwareVersion() {
        return has(AbsApi.DEV_GET_VERSION);
    }

    public boolean supportsRestoreFactory() {
        return has(AbsApi.Manage_Reset_Config);
    }
}
