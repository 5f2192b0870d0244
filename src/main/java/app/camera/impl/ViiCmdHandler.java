/*
 * resolveValue gives a command's text from the static COMMANDS table, and getParamValue builds the
 * suffix sent after that text. applyResponse then writes a successful reply into the Device,
 * either through the shared DeviceStateParser or by reflection into DeviceParamInfo. onEvent does
 * the same for messages the camera pushes and follows some of them with an EventBus post. The
 * table is shared by every instance; each instance has its own parser.
 */
package app.camera.impl;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.vii.ViiMailMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.CmdRequest;
import com.dalterex.libs.transport.model.CmdResponse;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import app.camera.router.MStarDeviceRouter;
import app.device.hook.DeviceCmdHook;
import app.devicestate.DeviceStateParser;

/**
 * The Vii/Eeasy family's command hook: the command texts of its /app/ JSON API, the value appended
 * to them, what a reply changes on the Device (through DeviceStateParser), and the messages of its
 * mail socket. A setting travels under its DeviceParamInfo field name: capability items
 * {"name","items":[labels],"index":[values]}, values {"name","value"}.
 */
public class ViiCmdHandler implements DeviceCmdHook {
    /**
     * An AbsApi with no entry is a command this family lacks. Texts ending in "=" expect
     * getParamValue to supply the value that follows.
     */
    private static final Map<AbsApi, String> COMMANDS = new EnumMap<>(AbsApi.class);
    private final DeviceStateParser parser = new DeviceStateParser();

    static {
        COMMANDS.put(AbsApi.Basic_GetModel, "getproductinfo");
        // Basic_Device_GetBaseinfo and DEV_GET_VERSION both send "getdeviceattr", and
        // applyResponse parses both replies with parseDeviceInfo.
        COMMANDS.put(AbsApi.Basic_Device_GetBaseinfo, "getdeviceattr");
        COMMANDS.put(AbsApi.Basic_Device_SetDate, "setsystime?date=");
        COMMANDS.put(AbsApi.DEV_SDCARD_STATUS_QUERY, "getsdinfo");
        COMMANDS.put(AbsApi.Media_Video_GetRecordStatus, "getrecstatus");
        COMMANDS.put(AbsApi.Media_Video_SetRecordStatus, "setparamvalue?param=rec&value=");
        COMMANDS.put(AbsApi.Media_Video_GetStreamUrl, "getmediainfo");
        COMMANDS.put(AbsApi.Media_Play_SwitchCamera, "setparamvalue?param=switchcam&value=");
        COMMANDS.put(AbsApi.Media_Snapshot_TakePhotoByLive, "snapshot");
        COMMANDS.put(AbsApi.Album_Event_FileList, "getfilelist");
        COMMANDS.put(AbsApi.Album_Event_DeleteFile, "deletefile?file=");
        COMMANDS.put(AbsApi.UI_Into_Setting, "setting?enter=");
        COMMANDS.put(AbsApi.UI_Into_Playback, "playback?enter=");
        COMMANDS.put(AbsApi.Config_All_Capability, "getparamitems");
        COMMANDS.put(AbsApi.Config_All_Items_Value, "getparamvalue");
        COMMANDS.put(AbsApi.Manage_Sdcard_Format, "sdformat");
        COMMANDS.put(AbsApi.Manage_Reset_Config, "reset");
        COMMANDS.put(AbsApi.DEV_GET_VERSION, "getdeviceattr");
        // settings are written back under the name they are read by (setField)
        COMMANDS.put(AbsApi.Config_Voice_Microphone, "setparamvalue?param=voiceMicrophone&value=");
        COMMANDS.put(AbsApi.Config_ANTI_FLICKER, "setparamvalue?param=antiFlicker&value=");
        COMMANDS.put(AbsApi.Config_PowerOff_Delay, "setparamvalue?param=autoPowerOffDuration&value=");
        COMMANDS.put(AbsApi.Config_Volgate_level_items, "setparamvalue?param=voltageIndex&value=");
    }

    @Override
    public String resolveValue(AbsApi cmdKey, Device device) {
        // The device is not consulted; commands outside the table resolve to null.
        return COMMANDS.get(cmdKey);
    }

    /** A file list page's folder and range, else the value for a command text ending in "=". */
    @Override
    public String getParamValue(AbsApi cmdKey, CmdRequest request) {
        Object value = request.value;
        // The cursor is checked before the table, so any command carrying a FileListCursor gets a
        // folder query. For example, a page named A with offset 40 and pageSize 20 gives
        // "?folder=A&start=40&count=20".
        if (value instanceof MStarDeviceRouter.FileListCursor) {
            MStarDeviceRouter.FileListCursor page = (MStarDeviceRouter.FileListCursor) value;
            return "?folder=" + page.name + "&start=" + page.offset + "&count=" + page.pageSize;
        }
        String cmd = COMMANDS.get(cmdKey);
        // Commands absent from the table, or complete texts such as "getsdinfo", take no value and
        // get an empty suffix.
        if (cmd == null || !cmd.endsWith("=")) {
            return "";
        }
        if (value == null && cmdKey == AbsApi.Basic_Device_SetDate) {
            // With no value given, the set-date command sends the phone's current time as fourteen
            // digits, year through second. Locale.US keeps those digits ASCII.
            value = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        }
        return DeviceCmdHook.valueText(value);
    }

    @Override
    public void applyResponse(AbsApi cmdKey, CmdResponse response) {
        Device device = (Device) response.device;
        // A nonzero code leaves the device unchanged.
        if (response.code != 0) {
            return;
        }
        // A reply is either an object or an array. The other form is replaced by an empty one, so
        // every case below can read without null checks.
        JSONObject json = response.data instanceof JSONObject ? (JSONObject) response.data : new JSONObject();
        JSONArray list = response.data instanceof JSONArray ? (JSONArray) response.data : new JSONArray();
        switch (cmdKey) {
            case Basic_GetModel:
                parser.parseModelInfo(device, json);
                break;
            case Basic_Device_GetBaseinfo:
            case DEV_GET_VERSION:
                parser.parseDeviceInfo(device, json);
                break;
            case DEV_SDCARD_STATUS_QUERY:
                parser.parseSdCard(device, json);
                break;
            case Media_Video_GetRecordStatus:
                parser.parseRecordStatus(device, json);
                break;
            case Media_Video_GetStreamUrl:
                parser.parseStreamInfo(device, json);
                break;
            case Config_All_Capability:
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    // Field names are the item name plus a suffix. An item named "antiFlicker"
                    // sets antiFlickerOptions from its "index" values and antiFlickerLabels from
                    // its "items"; a name with no matching field is skipped by setField.
                    setField(device.params, item.optString("name") + "Options", RemoteFileUtils.toIntStringArray(item.optJSONArray("index")));
                    setField(device.params, item.optString("name") + "Labels", RemoteFileUtils.toStringArray(item.optJSONArray("items")));
                }
                break;
            case Config_All_Items_Value:
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    // optInt is used, so an item without a "value" sets its field to 0.
                    setField(device.params, item.optString("name"), item.optInt("value"));
                }
                break;
            default:
                break;
        }
    }

    /** A message of the camera's mail socket: eventId is its ViiMailMsg, param its JSON. */
    @Override
    public void onEvent(Device device, Object eventId, Object param) {
        JSONObject json = (JSONObject) param;
        switch ((ViiMailMsg) eventId) {
            case REC:
                parser.parseRecordStatus(device, json);
                // The post comes after parsing, so subscribers read the updated
                // recordInfo.isStarted.
                EventBus.getDefault().post(new CameraEBusMsg<>(264449, device.recordInfo.isStarted));
                break;
            case SD:
                // posts 589832 itself
                parser.parseSdcardStatus(device, json);
                break;
            case BATTERY:
                parser.parseBattery(device, json);
                EventBus.getDefault().post(new CameraEBusMsg<>(264454, device));
                break;
            default:
                break;
        }
    }

    /** Sets the field of that name (when DeviceParamInfo has one) to value. */
    private static void setField(DeviceParamInfo params, String name, Object value) {
        try {
            // getField finds public fields only. A value of the wrong type throws
            // IllegalArgumentException, which is swallowed like an unknown name.
            Field field = DeviceParamInfo.class.getField(name);
            field.set(params, value);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            // a setting the app does not know
        }
    }
}
