/*
 * Registers the time-lapse switch, recording-duration limit, key-tone and boot-sound queries and
 * speaker volume commands, then runs onInit, whose entries are added last.
 */
package devicecommand;

import app.menu.CgiCommand;
import util.StringUtils;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public class TimeLapseCommandTable extends DeviceCommandTable {

    @Override
    public void buildCommands(Device device) {
        this.items.put(AbsApi.Config_Query_Parking_TimeLapseSwitch.name(), new CgiCommand("getcommparam.cgi?&-type=RECORD_LAPSE_SWITCH"));
        this.items.put(AbsApi.Config_Parking_TimeLapseSwitch.name(), new CgiCommand("setcommparam.cgi?&-type=RECORD_LAPSE_SWITCH&-value="));

        // This uses LOW_FPS_REC_TIME, as in the parking-mode table, not the LOW_FPS_REC used by
        // the base and low-power tables.
        this.items.put(AbsApi.Config_Parking_DurationLimit_Capability.name(), new CgiCommand("getcommparamcapability.cgi?&-type=LOW_FPS_REC_TIME"));
        this.items.put(AbsApi.Config_Query_Parking_DurationLimit.name(), new CgiCommand("getcommparam.cgi?&-type=LOW_FPS_REC_TIME"));
        this.items.put(AbsApi.Config_Parking_DurationLimit.name(), new CgiCommand("setcommparam.cgi?&-type=LOW_FPS_REC_TIME&-value="));

        this.items.put(AbsApi.Config_QUERY_Voice_Tone.name(), new CgiCommand("getcommparam.cgi?&-type=KEYTONE"));
        this.items.put(AbsApi.Config_QUERY_Voice_StartUp.name(), new CgiCommand("getcommparam.cgi?&-type=BOOTSOUND"));

        // 监听音量大小
        int max = 100;
        // Options run from "0" to "100", so there are max + 1 entries because both ends are
        // included.
        String args[] = new String[max + 1];
        for (int i = 0; i < args.length; i++) {
            args[i] = "" + i;
        }

        // The volume capability comes from this local list with an empty CGI path, while query and
        // set go through VOLUME_PROGERESSBAR.
        this.items.put(AbsApi.Config_Voice_SpeakerLevelCapability.name(), new CgiCommand("", "VOLUME_PROGERESSBAR", args));
        this.items.put(AbsApi.Config_QUERY_Voice_SpeakerLevel.name(), new CgiCommand("getcommparam.cgi?&-type=VOLUME_PROGERESSBAR"));
        this.items.put(AbsApi.Config_Voice_SpeakerLevel.name(), new CgiCommand("setcommparam.cgi?&-type=VOLUME_PROGERESSBAR&-value="));

        if (!StringUtils.isEmpty(device.model)) {
            if ("H9875".equals(device.model)) {
            }
        }

        // Called last so its entries overwrite any same-named keys set above.
        onInit();
    }

    /**
     * Registers empty CGI commands for the wide-dynamic, vertical-flip and horizontal-mirror
     * queries, going beyond the single entry the parking-mode table adds.
     */
    @Override
    public void onInit() {
        this.items.put(AbsApi.Config_Query_Video_WideDynamic.name(), new CgiCommand(""));

        this.items.put(AbsApi.Config_Query_Video_Vertical_FLIP.name(), new CgiCommand(""));
        this.items.put(AbsApi.Config_Query_Video_Horizontal_MIRROR.name(), new CgiCommand(""));
    }
}
