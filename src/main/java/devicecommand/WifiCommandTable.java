/*
 * Registers Wi-Fi name and password set commands plus a key-tone query, then onInit adds an empty
 * boot-sound query.
 */
package devicecommand;

import app.menu.CgiCommand;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public class WifiCommandTable extends DeviceCommandTable {

    @Override
    public void buildCommands(Device device) {
        this.items.put(AbsApi.Manage_Wifi_Name.name(), new CgiCommand("setwifi.cgi?&-wifissid="));
        this.items.put(AbsApi.Manage_Wifi_Password.name(), new CgiCommand("setwifi.cgi?&-wifikey="));
        // Holds two %s placeholders, the first for the SSID and the second for the key, matching
        // their parameter names.
        this.items.put(AbsApi.Manage_Wifi_Name_And_Password.name(), new CgiCommand("setwifi.cgi?&-wifissid=%s&-wifikey=%s"));
        this.items.put(AbsApi.Config_QUERY_Voice_Tone.name(), new CgiCommand("getcamparam.cgi?&-workmode=NORM_REC&-type=KEYTONE"));
        onInit();
    }

    @Override
    public void onInit() {
        this.items.put(AbsApi.Config_QUERY_Voice_StartUp.name(), new CgiCommand(""));
    }
}
