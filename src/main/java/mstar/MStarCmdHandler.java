/*
 * Builds the text appended to an MStar command from a request's value, and copies successful
 * replies and camera status messages onto the Device. getParamValue looks up the command's allowed
 * values in the device's cmdMap by the AbsApi constant's name. applyResponse picks a helper
 * updater by command key. onEvent runs three updaters, then posts an EventBus message when the
 * recording state has flipped.
 */
package mstar;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.CmdRequest;
import com.dalterex.libs.transport.model.CmdResponse;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import app.camera.router.MStarDeviceRouter;
import app.device.handler.BaseDeviceHandler;
import app.device.msg.MStarDeviceMsgHelper;
import app.menu.CgiCommand;

/**
 * The MStar family's command hook: the command text from the device's command table (CameraMenu),
 * the value appended to it, and the key=value replies and status messages applied to the device
 * through MStarDeviceMsgHelper's updaters.
 */
public class MStarCmdHandler extends BaseDeviceHandler {
    /**
     * One helper per handler, used by both applyResponse and onEvent.
     */
    private final MStarDeviceMsgHelper helper = new MStarDeviceMsgHelper();

    /**
     * A list page as count and start, a file as its path, a switch or a choice (index) as the
     * command's own value when it lists them (a switch else ON/OFF), anything else as it is.
     */
    @Override
    public String getParamValue(AbsApi cmdKey, CmdRequest request) {
        // A target that is not a Device throws ClassCastException here.
        Device device = (Device) request.target;
        Object value = request.value;
        // With no cmdMap or no entry for this name, values stays null, so switches fall back to
        // ON/OFF and integers to their decimal text.
        CgiCommand cmd = device.cmdMap == null ? null : device.cmdMap.getItems().get(cmdKey.name());
        String[] values = cmd == null ? null : cmd.values;
        if (value instanceof MStarDeviceRouter.FileListCursor) {
            MStarDeviceRouter.FileListCursor cursor = (MStarDeviceRouter.FileListCursor) value;
            // Example: pageSize 20 and offset 40 give "&count=20&from=40".
            return "&count=" + cursor.pageSize + "&from=" + cursor.offset;
        }
        if (value instanceof RemoteFile) {
            return ((RemoteFile) value).remoteUrl;
        }
        if (value instanceof Boolean) {
            boolean on = (Boolean) value;
            // Only a two-entry list is used: false picks values[0] and true picks values[1]. Any
            // other length, or no list, yields "ON" or "OFF".
            return values != null && values.length == 2 ? values[on ? 1 : 0] : on ? "ON" : "OFF";
        }
        // A negative or too-large index falls through to the last return, so 5 with three values
        // sends "5".
        if (value instanceof Integer && values != null && (Integer) value >= 0 && (Integer) value < values.length) {
            return values[(Integer) value];
        }
        // Only SetDate with no value sends the phone's current local time as fourteen digits, year
        // to second; Locale.US keeps the digits ASCII.
        if (value == null && cmdKey == AbsApi.Basic_Device_SetDate) {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        }
        // A null value for any other command sends an empty string.
        return value == null ? "" : String.valueOf(value);
    }

    @Override
    public void applyResponse(AbsApi cmdKey, CmdResponse response) {
        Device device = (Device) response.device;
        Map<String, String> values = response.values;
        // Failed or value-less replies leave the device untouched; MstarParser sets code 0 for
        // HTTP 200 unless the body's first line gives another code.
        if (values == null || response.code != 0) {
            return;
        }
        switch (cmdKey) {
            case Config_All_Items_Value:
                helper.updateParams(device, values);
                break;
            case Basic_Device_GetBaseinfo:
                helper.updateDevUuid(device, values);
                break;
            case DEV_GET_VERSION:
                helper.updateVersion(device, values);
                break;
            case DEV_GET_EDOG_VERSION:
                helper.updateEdogVersion(device, values);
                break;
            case Basic_Device_GetCapability:
                helper.updateCapability(device, values);
                break;
            case DEV_GET_BATTERY_STATUS:
                helper.updateBattery(device, values);
                break;
            case DEV_SDCARD_STATUS_QUERY:
            case DEV_SDCARD_STATUS_QUERY1:
                helper.updateSdCard(device, values);
                break;
            case DEV_EMMC_STATUS_QUERY:
                helper.updateEmmcStatus(device, values);
                break;
            case DEV_GET_REALTIME_GPS_POS:
                // The GPS updater also receives the whole response, not just its values.
                helper.updateGps(device, values, response);
                break;
            case Config_Video_RecordResolution_Capability:
                helper.updateResolutionCapability(device, values);
                break;
            // The camera-count reply feeds two updaters: the stream type and the record status.
            case Media_Play_GetCameraNum:
                helper.updateStreamType(device, values);
                helper.updateRecordStatus(cmdKey, device, values);
                break;
            case Media_Play_GetCameraPresentInfo:
                helper.updateCamStatus(device, values);
                break;
            case Media_Video_GetRecordStatus:
            // Both keys share the record-status updater, which also receives cmdKey.
            case Basic_Msg_MailBox_2:
                helper.updateRecordStatus(cmdKey, device, values);
                break;
            // Replies to any other command are ignored.
            default:
                break;
        }
    }

    /** A status message the camera sent (its key=value pairs): the state it names, and a record change told. */
    @Override
    public void onEvent(Device device, Object eventId, Object param) {
        // A param that is not a Map throws ClassCastException; the key and value types themselves
        // go unchecked.
        @SuppressWarnings("unchecked")
        Map<String, String> values = (Map<String, String>) param;
        // Captured before the updaters run, so a change made by any of them can be detected
        // afterwards.
        boolean recording = device.recordInfo.isStarted;
        helper.updateRecordStatus((AbsApi) eventId, device, values);
        helper.updateBattery(device, values);
        helper.updateCamStatus(device, values);
        // Posts only when the state flips, in either direction, and carries the new state;
        // repeated messages with the same state post nothing.
        if (recording != device.recordInfo.isStarted) {
            EventBus.getDefault().post(new CameraEBusMsg<>(264449, device.recordInfo.isStarted));
        }
    }
}
