package e6;

import com.dalterex.app.core.modules.camera.model.Device;

import app.detect.SettingsTable;

/**
 * Makes the settings table for a camera about to connect; its camera menu fills the table while
 * it connects (CameraMenu.loadMenu), and the settings screen lists it (DalterexSDK.settingTable).
 */
public class SettingTableLoader {
    private static final SettingTableLoader INSTANCE = new SettingTableLoader();

    public static SettingTableLoader getInstance() {
        return INSTANCE;
    }

    /** An empty table of the device, so no setting of a camera connected before stays in it. */
    public SettingsTable load(Device device) {
        return new SettingsTable(device);
    }
}
