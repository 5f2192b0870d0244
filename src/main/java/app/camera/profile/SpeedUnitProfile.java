/*
 * Configures a camera menu in which init adds firmware, SD-card, sound, time format, volume,
 * G-sensor, speed unit, parking timelapse and reset commands. onInit passes the mirror,
 * display-mode and wide-dynamic keys to DeviceChecker without calling the base onInit. usesMenuXml
 * answers false for this profile.
 */
package app.camera.profile;

import com.dalterex.app.core.custom.api.AbsApi;

import app.camera.router.DeviceChecker;
import app.menu.CameraMenu;
import app.menu.CgiCommand;

public class SpeedUnitProfile extends CameraMenu {

    @Override
    public void onInit() {
        DeviceChecker.apply(items, AbsApi.Config_Video_ALL_MIRROR);
        DeviceChecker.apply(items, AbsApi.Config_Video_DisplayMode);
        DeviceChecker.apply(items, AbsApi.Config_Video_WideDynamic);
    }

    @Override
    public void init() {
        super.init();
        items.put(AbsApi.DEV_GET_VERSION.name(), new CgiCommand("get&property=Camera.Menu.FWversion"));
        items.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new CgiCommand("get&property=Camera.Menu.SD0",
                "Camera.Menu.SD0"));
        items.put(AbsApi.Config_Voice_StartUp.name(), new CgiCommand("set&property=SoundIndicator&value=",
                "Camera.Menu.SoundIndicator"));
        // Six formats, T0 to T5, pair with titles by position; each title after the first is a
        // sample timestamp in that layout.
        items.put(AbsApi.Basic_Device_SetTimeFormat.name(), new CgiCommand("set&property=TimeFormat&value=",
                "Camera.Menu.TimeFormat", new String[]{"T0", "T1", "T2", "T3", "T4", "T5"},
                new String[]{"f-language", "2022-01-19 16:24:02", "2022/01/19 PM4:24:02",
                        "1/19/2022 4:24:02 PM", "19.01.2022 16:24:02", "19/01/2022 16:24:02"}));
        items.put(AbsApi.Config_Voice_SpeakerLevel.name(), new CgiCommand("set&property=Volume&value=", "Camera.Menu.Volume",
                new String[]{"OFF", "Low", "Middle", "High"}, new String[]{"Off", "Low", "Middle", "High"}));
        // Only values are given, with no separate titles.
        items.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CgiCommand("set&property=GSensor&value=",
                "Camera.Menu.GSensor", new String[]{"OFF", "Low", "Middle", "High"}));
        items.put(AbsApi.Config_UNIT_SPEED.name(), new CgiCommand("set&property=SpeedUint&value=",
                "Camera.Menu.SpeedUint", new String[]{"km/h", "mph"}, new String[]{"KM/H", "MPH"}));
        // The values sent differ from the titles shown, for example 1FPS is shown as 1fps/s.
        items.put(AbsApi.Config_Parking_RecFrame.name(), new CgiCommand("set&property=Timelapse&value=",
                "Camera.Menu.Timelapse", new String[]{"OFF","1FPS", "2FPS", "5FPS"}, new String[]{"OFF","1fps/s", "2fps/s", "5fps/s"}));
        // Unlike the Ouli lists, this power-off limit has no OFF choice; 12H is shown as 12HOUR.
        items.put(AbsApi.Config_Parking_DurationLimit.name(), new CgiCommand("set&property=TimelapsePowerOff&value=",
                "Camera.Menu.TimelapsePowerOff", new String[]{"12H", "24H","48H"}, new String[]{"12HOUR", "24HOUR","48HOUR"}));
        items.put(AbsApi.Manage_Reset_Config.name(), new CgiCommand("set&property=FactoryReset&value=FactoryReset"));
    }

    /**
     * Returns a constant false for whatever device is bound.
     */
    @Override
    public boolean usesMenuXml() {
        return false;
    }


}
