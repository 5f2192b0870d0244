/*
 * Registers the parking duration and low-power-protection capability, query and set commands for
 * every device, with no check of the device's sp.
 */
package devicecommand;

import app.menu.CgiCommand;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public class LowPowerCommandTable extends DeviceCommandTable {

    /**
     * This override never calls onInit, and it writes into items without creating it, so it relies
     * on initCommands having set up the map first.
     */
    @Override
    public void buildCommands(Device device) {
        this.items.put(AbsApi.Config_Parking_DurationLimit_Capability.name(), new CgiCommand("getcommparamcapability.cgi?&-type=LOW_FPS_REC"));
        this.items.put(AbsApi.Config_Query_Parking_DurationLimit.name(), new CgiCommand("getcommparam.cgi?&-type=LOW_FPS_REC"));
        this.items.put(AbsApi.Config_Parking_DurationLimit.name(), new CgiCommand("setcommparam.cgi?&-type=LOW_FPS_REC&-value="));

        this.items.put(AbsApi.Config_Volgate_level_items_Capability.name(), new CgiCommand("getcommparamcapability.cgi?&-type=LOW_POWER_PROTECT"));
        this.items.put(AbsApi.Config_Query_Volgate_level_items.name(), new CgiCommand("getcommparam.cgi?&-type=LOW_POWER_PROTECT"));
        this.items.put(AbsApi.Config_Volgate_level_items.name(), new CgiCommand("setcommparam.cgi?&-type=LOW_POWER_PROTECT&-value="));
    }

}
