/*
 * Maps API operation names to CGI command objects in the inherited items map. initCommands starts
 * a fresh map and then runs buildCommands, which subclasses override to register their own
 * commands before the onInit hook runs.
 */
package devicecommand;

import app.detect.SettingsModel;
import app.menu.CgiCommand;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.HashMap;

public class DeviceCommandTable extends SettingsModel {

    public void initCommands(Device device) {
        this.items = new HashMap<>();

        buildCommands(device);
    }

    public void buildCommands(Device device) {
        // Only devices whose sp equals EXAMPLESP, ignoring case, get these entries. For any other
        // sp, or a null sp, the map holds only what onInit adds.
        if ("EXAMPLESP".equalsIgnoreCase(device.sp)) {
            this.items.put(AbsApi.Config_Parking_DurationLimit_Capability.name(), new CgiCommand("getcommparamcapability.cgi?&-type=LOW_FPS_REC"));
            this.items.put(AbsApi.Config_Query_Parking_DurationLimit.name(), new CgiCommand("getcommparam.cgi?&-type=LOW_FPS_REC"));
            // Set commands end in an empty -value= so the new value can be appended after it.
            this.items.put(AbsApi.Config_Parking_DurationLimit.name(), new CgiCommand("setcommparam.cgi?&-type=LOW_FPS_REC&-value="));

            this.items.put(AbsApi.Config_Volgate_level_items_Capability.name(), new CgiCommand("getcommparamcapability.cgi?&-type=LOW_POWER_PROTECT"));
            this.items.put(AbsApi.Config_Query_Volgate_level_items.name(), new CgiCommand("getcommparam.cgi?&-type=LOW_POWER_PROTECT"));
            this.items.put(AbsApi.Config_Volgate_level_items.name(), new CgiCommand("setcommparam.cgi?&-type=LOW_POWER_PROTECT&-value="));
        }

        onInit();
    }
}
