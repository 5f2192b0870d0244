/*
 * Registers parking-mode commands: time-lapse switch, parking mode, recording-duration limit,
 * speaker volume and two sound queries. It then runs its onInit hook and finally applies overrides
 * for the S60 model. Later puts replace earlier ones with the same key, so the order of steps
 * decides which command a key ends up with.
 */
package devicecommand;

import app.menu.CgiCommand;
import util.StringUtils;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public class ParkingModeCommandTable extends DeviceCommandTable {

    @Override
    public void buildCommands(Device device) {
        this.items.put(AbsApi.Config_Query_Parking_TimeLapseSwitch.name(), new CgiCommand("getcommparam.cgi?&-type=RECORD_LAPSE_SWITCH"));
        this.items.put(AbsApi.Config_Parking_TimeLapseSwitch.name(), new CgiCommand("setcommparam.cgi?&-type=RECORD_LAPSE_SWITCH&-value="));

        this.items.put(AbsApi.Config_Query_Parking_Mode_Capability.name(), new CgiCommand("getcommparamcapability.cgi?&-type=GSR_PARKING_PPG"));
        this.items.put(AbsApi.Config_Query_Parking_Mode.name(), new CgiCommand("getcommparam.cgi?&-type=GSR_PARKING_PPG"));
        this.items.put(AbsApi.Config_Parking_Mode.name(), new CgiCommand("setcommparam.cgi?&-type=GSR_PARKING_PPG&-value="));

        // Unlike the base table, the duration limit here uses LOW_FPS_REC_TIME instead of
        // LOW_FPS_REC.
        this.items.put(AbsApi.Config_Parking_DurationLimit_Capability.name(), new CgiCommand("getcommparamcapability.cgi?&-type=LOW_FPS_REC_TIME"));
        this.items.put(AbsApi.Config_Query_Parking_DurationLimit.name(), new CgiCommand("getcommparam.cgi?&-type=LOW_FPS_REC_TIME"));
        this.items.put(AbsApi.Config_Parking_DurationLimit.name(), new CgiCommand("setcommparam.cgi?&-type=LOW_FPS_REC_TIME&-value="));

        // 监听音量大小
        int max = 100;
        // There is one slot per level from 0 to max, so the array holds 101 strings, "0" through
        // "100".
        String args[] = new String[max + 1];
        for (int i = 0; i < args.length; i++) {
            args[i] = "" + i;
        }

        // The capability is given locally as the VOLUME_PROGERESSBAR option list with an empty CGI
        // path, rather than through a getcommparamcapability request.
        this.items.put(AbsApi.Config_Voice_SpeakerLevelCapability.name(), new CgiCommand("", "VOLUME_PROGERESSBAR", args));
        this.items.put(AbsApi.Config_QUERY_Voice_SpeakerLevel.name(), new CgiCommand("getcommparam.cgi?&-type=VOLUME_PROGERESSBAR"));
        this.items.put(AbsApi.Config_Voice_SpeakerLevel.name(), new CgiCommand("setcommparam.cgi?&-type=VOLUME_PROGERESSBAR&-value="));


        this.items.put(AbsApi.Config_QUERY_Voice_StartUp.name(), new CgiCommand("getcommparam.cgi?&-type=BOOTSOUND"));
        this.items.put(AbsApi.Config_QUERY_Voice_Tone.name(), new CgiCommand("getcommparam.cgi?&-type=KEYTONE"));

        String model = device.model;
        if (StringUtils.isNotEmpty(model)) {
            if ("ExampleBrand".equalsIgnoreCase(model)) {
            }
        }

        onInit();

        // This runs after onInit so that, for model S60, the KEYTONE query put above is replaced
        // by an empty command, along with the screen-light query.
        if (!StringUtils.isEmpty(device.model)) {
            if ("S60".equals(device.model)) {
                this.items.put(AbsApi.Config_Query_Device_ScreenLight.name(), new CgiCommand(""));
                this.items.put(AbsApi.Config_QUERY_Voice_Tone.name(), new CgiCommand(""));
            }
        }
    }

    @Override
    public void onInit() {
        this.items.put(AbsApi.Config_Query_Video_WideDynamic.name(), new CgiCommand(""));
    }
}
