/*
 * Maps the device's generic API keys to NVT command text and values, and folds command replies and
 * mail-socket messages back into the Device. resolveValue takes the text from the device's CmdMap
 * when the map lists the key, else NvtUtils' built-in text. getParamValue calls resolveValue and
 * adds a value only when that text ends in "=". applyResponse reads the XML reply document. For
 * setting lists it matches each Item's Cmd number to the CgiCommand whose url has the same cmd=
 * number, then writes options or values into DeviceParamInfo by reflection on that command's
 * property name. onEvent updates the same Device state from socket messages and posts each change
 * on the EventBus.
 */
package app.camera.router2;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtMailMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.DeviceSdCard;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.CmdRequest;
import com.dalterex.libs.transport.model.CmdResponse;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.detect.SocUtils;
import app.device.handler.BaseDeviceHandler;
import app.device.hook.DeviceCmdHook;
import app.menu.CgiCommand;
import gps.GpsInfo;
import location.GpsUtil;
import util.StringUtils;

/**
 * The NVT family's command hook: the command text from the device's CmdMap, the value appended to
 * it, what a reply changes on the Device, and the messages of the mail socket. A setting's
 * CgiCommand.property names its DeviceParamInfo field (value index, and its Options/Labels).
 */
public class NvtCmdHandler extends BaseDeviceHandler {
    /**
     * Captures the digits after the first "cmd=" in a command url; a url containing
     * "cmd=3001&par=" gives "3001", which commandOf compares with a reply Item's Cmd text.
     */
    private static final Pattern CMD_NO = Pattern.compile("cmd=(\\d+)");
    /**
     * The last GPS fix that was posted; it is passed into each new GpsInfo, and only a valid,
     * reportable fix replaces it.
     */
    private GpsInfo lastGps;

    @Override
    public String resolveValue(AbsApi cmdKey, Device device) {
        // A device without a CmdMap, or whose map lacks this key's name, falls back to the API
        // key's own command text.
        CgiCommand cmd = device.cmdMap == null ? null : device.cmdMap.getItems().get(cmdKey.name());
        return cmd != null ? NvtUtils.resolveCmdEntry(cmd) : NvtUtils.resolveApiCmd(cmdKey);
    }

    /** The value for a command text ending in "=": the caller's, else the setting's current one. */
    @Override
    public String getParamValue(AbsApi cmdKey, CmdRequest request) {
        Device device = (Device) request.target;
        String url = resolveValue(cmdKey, device);
        Object value = request.value;
        // Only a text ending in "=" takes a value; any other command is sent as it is, so the
        // value part is empty.
        if (url == null || !url.endsWith("=")) {
            return "";
        }
        // SetDate with no value sends the phone's current local time, formatted as yyyy-MM-dd
        // HH:mm:ss with US digits.
        if (value == null && cmdKey == AbsApi.Basic_Device_SetDate) {
            value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        } else if (value == null) {
            // Otherwise a missing value is read back from the DeviceParamInfo field that the
            // command's property names, so the setting's current value is sent again. No property,
            // or no such public field, gives null and so an empty value.
            CgiCommand cmd = device.cmdMap.getItems().get(cmdKey.name());
            value = cmd.property == null ? null : getParam(device.params, cmd.property);
        }
        return DeviceCmdHook.valueText(value);
    }

    @Override
    public void applyResponse(AbsApi cmdKey, CmdResponse response) {
        Device device = (Device) response.device;
        // A reply without a document, or with a nonzero code, changes nothing on the device.
        if (response.document == null || response.code != 0) {
            return;
        }
        DeviceParamInfo params = device.params;
        // Both readings are taken up front; each case uses the one that fits its reply.
        String text = NvtUtils.getStringValue(response);
        long value = NvtUtils.getValue(response);
        switch (cmdKey) {
            case Basic_Device_GetSupportCmd:
                ArrayList<String> codes = new ArrayList<>();
                for (Element item : items(response)) {
                    codes.add(child(item, "Cmd"));
                }
                // The shared support set is cleared before it is filled, so only this reply's
                // commands remain in it.
                CameraService.supportCmdSet.clear();
                CameraService.supportCmdSet.addAll(codes);
                SettingsFactory.applyDeviceCapabilities(device, codes);
                break;
            case Basic_GetModel:
                // The text is "model@brand". Each part is kept only when both parts are present
                // and that part is not "NA"; "X1@NA" sets the model only.
                String[] arr = text.split("@");
                if (arr.length >= 2 && !"NA".equalsIgnoreCase(arr[0])) {
                    device.model = arr[0];
                }
                if (arr.length >= 2 && !"NA".equalsIgnoreCase(arr[1])) {
                    device.brand = arr[1];
                }
                break;
            case Basic_Device_GetCapability:
                SocUtils.parseCapacityFlags(device, text);
                break;
            case Basic_Device_GetMac:
                // The MAC only fills an empty bssid; a bssid already known is kept.
                if (StringUtils.isEmpty(device.bssid)) {
                    device.bssid = text;
                }
                break;
            case DEV_GET_VERSION:
                device.version = text;
                break;
            case DEV_GET_BATTERY_STATUS:
                device.status.setBatteryStatus((int) value);
                break;
            case DEV_GET_BATTERY_VALUE:
                device.status.setBatteryCapactiy((int) value);
                break;
            case DEV_SDCARD_STATUS_QUERY:
                device.status.sdcardState = (int) value;
                break;
            case Basic_Device_GetBaseinfo:
                // The first reply value is stored as sdFree and the second as sdUsed; capacity is
                // their sum, so 3000 and 1000 give 4000.
                params.sdFree = value;
                params.sdUsed = NvtUtils.getValue2(response);
                device.sdCapacity = params.sdFree + params.sdUsed;
                break;
            case Manage_Sdcard_List:
                List<DeviceSdCard> storages = new ArrayList<>();
                for (Element item : items(response)) {
                    DeviceSdCard card = new DeviceSdCard();
                    card.index = child(item, "Index");
                    card.type = child(item, "Type");
                    card.name = child(item, "Name");
                    storages.add(card);
                }
                params.storageList = storages;
                // Options hold each card's Index and Labels its Name, in reply order, so position
                // i of both arrays describes the same card.
                params.sdcardOptions = new String[storages.size()];
                params.sdcardLabels = new String[storages.size()];
                for (int i = 0; i < storages.size(); i++) {
                    params.sdcardOptions[i] = storages.get(i).index;
                    params.sdcardLabels[i] = storages.get(i).name;
                }
                break;
            case Media_Play_GetCameraNum:
                device.camCount = (int) value;
                // Camera numbers are offered as "0" up to count-1; a count of 2 gives {"0","1"}.
                params.camNumOptions = new String[device.camCount];
                for (int i = 0; i < device.camCount; i++) {
                    params.camNumOptions[i] = String.valueOf(i);
                }
                break;
            case Media_Video_GetRecordStatus:
                // Only 1 means recording; any other value reads as stopped.
                device.recordInfo.isStarted = value == 1;
                break;
            case Media_Video_GetStreamUrl:
                // An empty URL leaves the previous stream URL in place.
                if (!StringUtils.isEmpty(text)) {
                    device.streamLiveUrl = text;
                }
                break;
            case Config_All_Capability:
            case Config_Video_RecordResolution_Capability:
                // Each Item pairs a command number with its Option elements. Items whose number no
                // mapped command has, or whose command has no property, are skipped.
                for (Element item : items(response)) {
                    CgiCommand cmd = commandOf(device, child(item, "Cmd"));
                    if (cmd == null || cmd.property == null) {
                        continue;
                    }
                    NodeList nodes = item.getElementsByTagName("Option");
                    String[] options = new String[nodes.getLength()];
                    for (int i = 0; i < options.length; i++) {
                        options[i] = nodes.item(i).getTextContent();
                    }
                    setOptions(params, cmd.property, options);
                }
                break;
            case Config_All_Items_Value:
                for (Element item : items(response)) {
                    CgiCommand cmd = commandOf(device, child(item, "Cmd"));
                    if (cmd != null && cmd.property != null) {
                        // Status is the chosen option's index. Capability replies must be applied
                        // first, because videoGraphicQC's index is looked up in the options they
                        // store.
                        setValue(params, cmd.property, Integer.parseInt(child(item, "Status")));
                    }
                }
                break;
            default:
                break;
        }
    }

    /** A message of the camera's mail socket: eventId is its NvtMailMsg, param its JSON or null. */
    @Override
    public void onEvent(Device device, Object eventId, Object param) {
        EventBus bus = EventBus.getDefault();
        // A missing or non-JSON param becomes an empty object, so optInt and optString give 0 or
        // "" instead of failing.
        JSONObject json = param instanceof JSONObject ? (JSONObject) param : new JSONObject();
        // eventId must be an NvtMailMsg; the cast fails on anything else.
        switch ((NvtMailMsg) eventId) {
            case REC_STARTED:
            case REC_STOPPED:
            case WIFIAPP_RET_MOVIE_FULL:
            case WIFIAPP_RET_MOVIE_WR_ERROR:
            case WIFIAPP_RET_MOVIE_SLOW:
            case WIFIAPP_RET_BATTERY_LOW:
                // While recordInfo.isOperating is set, the message does not change the state and
                // the current state is posted again. Otherwise only REC_STARTED counts as
                // recording, so each of the other messages here reads as stopped.
                if (!device.recordInfo.isOperating) {
                    device.recordInfo.isStarted = eventId == NvtMailMsg.REC_STARTED;
                }
                bus.post(new CameraEBusMsg<>(264449, device.recordInfo.isStarted));
                break;
            case SENSOR_REC_STARTED:
            case SENSOR_REC_STOPPED:
                device.recordInfo.isSensorRecOn = eventId == NvtMailMsg.SENSOR_REC_STARTED;
                bus.post(new CameraEBusMsg<>(264450, device.recordInfo.isSensorRecOn));
                break;
            case WIFIAPP_RET_MIC_ON:
            case WIFIAPP_RET_MIC_OFF:
                device.params.voiceMicrophone = eventId == NvtMailMsg.WIFIAPP_RET_MIC_ON ? 1 : 0;
                bus.post(new CameraEBusMsg<>(589830, device.params.voiceMicrophone));
                break;
            case TF_PLUGED:
            case TF_UNPLUGED:
                // Plugged sets state 0 and unplugged sets 2; the posted flag comes from
                // isStorageCanWork for that state.
                device.status.sdcardState = eventId == NvtMailMsg.TF_PLUGED ? 0 : 2;
                bus.post(new CameraEBusMsg<>(589832, device.status.isStorageCanWork()));
                break;
            case WIFIAPP_BATTERY_STATUS:
                // The battery and GPS plug-in messages carry their number under "status"; a
                // missing key gives 0.
                device.status.setBatteryStatus(json.optInt("status"));
                bus.post(new CameraEBusMsg<>(264453, device));
                break;
            case WIFIAPP_BATTERY_VALUE:
                device.status.setBatteryCapactiy(json.optInt("status"));
                bus.post(new CameraEBusMsg<>(264454, device));
                break;
            case WIFIAPP_GPS_PLUGIN_STATUS:
                device.status.gpsStatus = json.optInt("status");
                bus.post(new CameraEBusMsg<>(589831, device.status.gpsStatus));
                break;
            case WIFIAPP_GPS_GNRMC:
                // A sentence that is invalid or not reportable is dropped and lastGps stays as it
                // was.
                GpsInfo info = new GpsInfo(json.optString("gnrmc"), lastGps);
                if (info.isValid() && GpsUtil.isReportable(info)) {
                    lastGps = info;
                    bus.post(new CameraEBusMsg<>(265729, info));
                }
                break;
            case WIFIAPP_RET_DISCONNET:
            case WIFIAPP_RET_POWER_OFF:
            case OTHER_USER_LOGIN:
                // the camera ends the link: close it here too, which tells the screens (263426)
                DalterexSDK.getModule(CameraService.class).deviceDisconnect(device);
                break;
            default:
                break;
        }
    }

    /** The Item elements of a reply. */
    private static List<Element> items(CmdResponse response) {
        // Collects every Item element in the document, nested ones included, in document order.
        List<Element> list = new ArrayList<>();
        NodeList nodes = response.document.getElementsByTagName("Item");
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static String child(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        // The trimmed text of the first descendant with this tag, or "" when there is none. So a
        // missing Cmd matches no command, and a missing Status fails parseInt.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    /** The device's command whose text has the given command number. */
    private static CgiCommand commandOf(Device device, String cmdNo) {
        // Returns the first command, in the map's iteration order, whose url's first cmd= number
        // equals cmdNo; urls without one never match.
        for (CgiCommand cmd : device.cmdMap.getItems().values()) {
            Matcher m = CMD_NO.matcher(cmd.url);
            if (m.find() && m.group(1).equals(cmdNo)) {
                return cmd;
            }
        }
        return null;
    }

    private static Object getParam(DeviceParamInfo params, String field) {
        try {
            // Reads a public field by name; a missing or inaccessible field gives null.
            return DeviceParamInfo.class.getField(field).get(params);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Sets field (when DeviceParamInfo has it) to value. */
    private static void setParam(DeviceParamInfo params, String field, Object value) {
        try {
            // Writes a public field by name; the boxed int from setValue is unboxed by Field.set
            // into an int field.
            DeviceParamInfo.class.getField(field).set(params, value);
        } catch (ReflectiveOperationException e) {
            // a setting without that field
        }
    }

    /** The camera's option texts of a setting become its Options and Labels. */
    private static void setOptions(DeviceParamInfo params, String property, String[] options) {
        // videoGraphicQC keeps objects: option i becomes a RecordResolutionInfo with index i and
        // value "i", so {"4K","1080P"} gives values "0" and "1". The texts themselves become its
        // labels.
        if ("videoGraphicQC".equals(property)) {
            params.videoGraphicQCOptions = new ArrayList<>();
            for (int i = 0; i < options.length; i++) {
                DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
                info.name = options[i];
                info.index = i;
                info.value = String.valueOf(i);
                params.videoGraphicQCOptions.add(info);
            }
            params.videoGraphicQCLabels = options;
            return;
        }
        // Any other property p gets the same texts in both its pOptions and pLabels fields; a
        // missing field is silently skipped.
        setParam(params, property + "Options", options);
        setParam(params, property + "Labels", options);
    }

    private static void setValue(DeviceParamInfo params, String property, int index) {
        if ("videoGraphicQC".equals(property)) {
            List<DeviceParamInfo.RecordResolutionInfo> options = params.videoGraphicQCOptions;
            // The index picks the stored option object; with no options yet, or an index outside
            // them, the value becomes null.
            params.videoGraphicQC = options != null && index >= 0 && index < options.size() ? options.get(index) : null;
            return;
        }
        // Any other setting stores the bare index in the field its property names.
        setParam(params, property, index);
    }
}
