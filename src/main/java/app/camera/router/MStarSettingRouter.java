/*
 * loadingSettingCapability first copies the choices of the device's command table into
 * DeviceParamInfo through updateLabels, then asks the camera for its record-resolution capability.
 * loadingSettingItems reads every current value. The LISTS table drives updateLabels: each row
 * pairs a command with the Options field it fills, and the matching Labels field name is derived
 * from it.
 */
package app.camera.router;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.CmdResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.menu.CgiCommand;
import w2.ApiExecutor;

/**
 * Loads an MStar camera's settings: the choices its command table (its cammenu.xml) lists become
 * the settings' Options and Labels, then the camera's current values are read.
 */
public class MStarSettingRouter extends AbsDeviceSettingRouter {
    /** The command of each list setting and the DeviceParamInfo field of its options. */
    private static final Object[][] LISTS = {
            {AbsApi.Config_Video_ENC, "videoEncodeOptions"},
            {AbsApi.Config_Snapshot_ImageSize, "captureResolutionOptions"},
            {AbsApi.Config_Snapshot_SensorLevel, "gSensorOptions"},
            {AbsApi.Config_Parking_Sensor, "parkingSensorOptions"},
            {AbsApi.Config_ANTI_FLICKER, "antiFlickerOptions"},
            {AbsApi.Config_Video_Exposure, "movieExposureOptions"},
            {AbsApi.Config_Video_FileDuration, "recordFileDurationOptions"},
            {AbsApi.Config_Volgate_level_items, "voltageOptions"},
            {AbsApi.Config_Video_DisplayMode, "displayModeOptions"},
            {AbsApi.Config_Device_ScreenLight, "screenLightOptions"},
            {AbsApi.Config_Voice_SpeakerLevel, "voiceSpeakerOptions"},
            {AbsApi.Config_Video_Watermark_Items, "videoOsdItemOptions"},
            {AbsApi.Config_PowerOff_Delay, "autoPowerOffDurationOptions"},
            {AbsApi.Config_Parking_RecFrame, "timelapseRecFrameRateOptions"},
            {AbsApi.Config_Motion_Detect, "motionDetectOptions"},
            {AbsApi.Config_Parking_DurationLimit, "timelapseRecDurationOption"},
            {AbsApi.Config_Parking_Mode, "parkModeOptions"},
            {AbsApi.Config_UNIT_SPEED, "speedUnitOptions"},
            {AbsApi.Config_Driving_Fatigue, "drivingFatigueDurationOptions"},
            {AbsApi.Config_Microphone_Record_Sentivity, "micSensitivityOptions"},
            {AbsApi.Config_Time_Zone, "timeZoneOptions"},
            {AbsApi.Basic_Device_SetTimeFormat, "timeFormatOptions"},
            {AbsApi.Config_Device_ScreenSaverMode, "screenSaverModeOptions"},
            {AbsApi.Config_Scene, "sceneOptions"},
            {AbsApi.Config_Video_color, "videoColorOptions"},
            {AbsApi.Basic_Device_SetLanguage, "languageOptions"},
    };

    public MStarSettingRouter(Context context) {
        super(context);
    }

    /** The choices of the command table, then the resolutions the camera reports, if it does. */
    @Override
    public void loadingSettingCapability(Device device) {
        // The table's choices are written first. The capability request runs afterwards, and its
        // result is not examined here.
        updateLabels(device);
        ApiExecutor.execute(device, AbsApi.Config_Video_RecordResolution_Capability);
    }

    /** Every current value ("Camera.Menu.*"), applied by the family's hook. */
    @Override
    public CmdResult loadingSettingItems(Device device) {
        // The reply is applied to the device by the family's hook, not here; the result is
        // returned only for its code.
        return ApiExecutor.execute(device, AbsApi.Config_All_Items_Value);
    }

    @Override
    public void updateLabels(Device device) {
        Map<String, CgiCommand> items = device.cmdMap.getItems();
        DeviceParamInfo params = device.params;
        // Each row's command is looked up by its AbsApi name. A command that is missing or has no
        // values leaves both fields as they were.
        for (Object[] list : LISTS) {
            CgiCommand cmd = items.get(((AbsApi) list[0]).name());
            if (cmd != null && cmd.values != null) {
                String field = (String) list[1];
                set(params, field, cmd.values);
                set(params, field.replaceAll("Options?$", "Labels"), cmd.labels != null ? cmd.labels : cmd.values);
            }
        }
        // Resolution needs RecordResolutionInfo objects, not strings, so it is handled apart from
        // LISTS.
        CgiCommand res = items.get(AbsApi.Config_Video_RecordResolution.name());
        if (res != null && res.values != null) {
            List<DeviceParamInfo.RecordResolutionInfo> options = new ArrayList<>();
            for (int i = 0; i < res.values.length; i++) {
                DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
                info.name = res.values[i];
                info.value = res.values[i];
                // Name and value are both the raw value, and index is the position in the list.
                // For example, values {"1080P","720P"} give entries with index 0 and 1.
                info.index = i;
                options.add(info);
            }
            params.videoGraphicQCOptions = options;
            params.videoGraphicQCLabels = res.labels != null ? res.labels : res.values;
        }
    }

    private static void set(DeviceParamInfo params, String field, String[] value) {
        try {
            DeviceParamInfo.class.getField(field).set(params, value);
        } catch (ReflectiveOperationException e) {
            // Unlike ViiCmdHandler.setField, an unknown field name here throws. A LISTS entry
            // without a public DeviceParamInfo field stops updateLabels partway through, and a
            // field that is not a String[] throws IllegalArgumentException uncaught.
            throw new IllegalStateException(e);
        }
    }
}
