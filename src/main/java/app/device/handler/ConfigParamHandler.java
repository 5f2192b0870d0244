/*
 * Keeps a device's configuration parameters in step with its replies and outgoing requests.
 * applyResponse reads the "value" entry of a successful map reply and stores it in device.params,
 * turning the text into a plain number, a 1/0/-1 flag or a position in the matching options array.
 * getParamValue does the reverse and turns stored indexes and flags back into the text a request
 * sends. The two methods switch on the same AbsApi keys, so a stored index must stay inside its
 * options array for the reverse lookup to work. Replies for one enum position are handed on to the
 * shared parkingHandler.
 */
package app.device.handler;

import config.AppConfigHolder;
import app.device.parser.ParkingHandler;
import util.StringUtils;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.CmdMapResponse;
import com.dalterex.libs.transport.model.CmdRequest;
import com.dalterex.libs.transport.model.CmdResponse;

import java.util.Map;

public class ConfigParamHandler extends BaseDeviceHandler {

    /**
     * Receives the result maps that applyResponse's default branch routes to it, and only while
     * parking is enabled in the app config.
     */
    public ParkingHandler parkingHandler = new ParkingHandler();

    /**
     * Only a successful CmdMapResponse with a non-null result map updates device.params. Any other
     * response leaves the device untouched. The target device travels in response.device.
     */
    @Override
    public void applyResponse(AbsApi cmdKey, CmdResponse response) {
        // Non-map replies and nonzero codes are ignored, so a failed query leaves the last known
        // value in place.
        if (response instanceof CmdMapResponse
                && response.code == 0) {
            CmdMapResponse resp = (CmdMapResponse) response;
            Map<String, String> resultmap = resp.values;
            if (resultmap == null) {
                return;
            }
            // The reply carries its own device, and the cast has no null check, so every
            // successful map reply reaching this point must carry one.
            Device device = (Device) response.device;
            switch (cmdKey) {
                case Config_Video_Watermark_Items://水印选择
                    // Stores what DeviceParamInfo.indexOf returns for the reply text over the item
                    // options; getParamValue later reads the same array at this stored position.
                    device.params.videoOsdItem = DeviceParamInfo.indexOf(device.params.videoOsdItemOptions, resultmap.get("value"));
                    break;
                case Config_Video_Watermark://水印开关
                    // Integer.parseInt throws NumberFormatException on a missing or non-numeric
                    // value, which leaves the field unchanged and propagates out of applyResponse.
                    device.params.videoOsd = Integer.parseInt(resultmap.get("value"));
                    break;
                case Config_Video_Vertical_FLIP:
                    // Three-way mapping: "ON" gives 1, "OFF" gives 0, and anything else, including
                    // a missing value, gives -1. getParamValue sends "ON" only for 1, so a stored
                    // -1 goes back out as "OFF".
                    device.params.verticalMirrorMode = "ON".equals(resultmap.get("value")) ? 1 : "OFF".equals(resultmap.get("value")) ? 0 : -1;
                    break;
                case Config_Video_Horizontal_MIRROR:
                    device.params.horizontalMirrorMode = "ON".equals(resultmap.get("value")) ? 1 : "OFF".equals(resultmap.get("value")) ? 0 : -1;
                    break;
                case Config_Video_WideDynamic://宽动态
                    // Only "ON" sets 1 and any other reply sets 0; getParamValue then uses this
                    // value as a position in wdrSwitchOptions.
                    device.params.wdrSwitch = "ON".equals(resultmap.get("value")) ? 1 : 0;
                    break;
                case Config_Video_ENC://视频编码
                    device.params.videoEncode = DeviceParamInfo.indexOf(device.params.videoEncodeOptions, resultmap.get("value"));
                    break;
                case Config_Snapshot_ImageSize://分辨率
                    device.params.captureResolution = DeviceParamInfo.indexOf(device.params.captureResolutionOptions, resultmap.get("value"));
                    break;
                case Config_ANTI_FLICKER:
                    device.params.antiFlicker = DeviceParamInfo.indexOf(device.params.antiFlickerOptions, resultmap.get("value"));
                    break;
                case Config_Voice_Ctrl_Switch:
                    device.params.voiceCtrlSwitch = Integer.parseInt(resultmap.get("value"));
                    break;
                case Config_Voice_Microphone://麦克风
                    device.params.voiceMicrophone = Integer.parseInt(resultmap.get("value"));
                    break;
                case Config_Voice_SpeakerLevel://扬声器
                    device.params.voiceSpeaker = DeviceParamInfo.indexOf(device.params.voiceSpeakerOptions, resultmap.get("value"));
                    break;
                case Config_Device_ScreenLight://背光亮度
                    device.params.screenLight = DeviceParamInfo.indexOf(device.params.screenLightOptions, resultmap.get("value"));
                    break;
                case Config_Voice_Tone://按键音
                    // "1" gives 1 and anything else gives 0, so an unexpected reply reads as
                    // switched off.
                    device.params.toneSwitch = "1".equals(resultmap.get("value")) ? 1 : 0;
                    break;
                case Config_Voice_StartUp://开机音
                    device.params.startupVoiceSwitch = "1".equals(resultmap.get("value")) ? 1 : 0;
                    break;
                case Config_Volgate_level_items:
                    device.params.voltageIndex = DeviceParamInfo.indexOf(device.params.voltageOptions,resultmap.get("value"));
                    break;
                case Config_Video_RecordResolution://录制分辨率查询
                    // Builds a fresh record resolution holding only the reply name, then searches
                    // the option list for the same name and copies its position. With no match,
                    // the index keeps the new object's default. The option list must be non-null
                    // before this reply arrives.
                    DeviceParamInfo.RecordResolutionInfo recordResolution = new DeviceParamInfo.RecordResolutionInfo();
                    recordResolution.name = resultmap.get("value");
                    device.params.videoGraphicQC = recordResolution;
                    for (int i = 0; i < device.params.videoGraphicQCOptions.size(); i++) {
                        if (device.params.videoGraphicQCOptions.get(i).name.equals(recordResolution.name)) {
                            device.params.videoGraphicQC.index = i;
                            break;
                        }
                    }
                    break;
                case Config_Parking_TimeLapseSwitch:
                    // For this sp value the device replies "ON"/"OFF" and the mode is stored as
                    // 1/0. Other devices reply with a number that is parsed directly.
                    // getParamValue applies the same split when sending.
                    if("JUNTAIDA".equalsIgnoreCase(device.sp)){
                        device.params.timelapseRecMode = "ON".equals(resultmap.get("value")) ? 1 : 0;
                    }else{
                        device.params.timelapseRecMode = Integer.parseInt(resultmap.get("value"));
                    }
                    break;
                case Config_Snapshot_SensorLevel://g-sensor
                    device.params.gSensor = DeviceParamInfo.indexOf(device.params.gSensorOptions, resultmap.get("value"));
                    break;
                case Config_Parking_Guard:
                    device.params.parkProtect = "1".equals(resultmap.get("value")) ? 1 : 0;
                    break;
                case Config_Parking_Sensor:
                    device.params.parkingSensor = DeviceParamInfo.indexOf(device.params.parkingSensorOptions, resultmap.get("value"));
                    break;
                // Both duration keys share this one branch.
                case Config_Parking_DurationLimit_1:
                case Config_Parking_DurationLimit:
                    final String value = resultmap.get("value");
                    // A numeric reply is stored as the raw number, so "30" becomes 30, and any
                    // other text is stored as its position in timelapseRecDurationLabels.
                    // getParamValue picks between these two forms by app mode and soc, not by this
                    // check, so both sides must agree for a given device.
                    if (StringUtils.isNumeric(value)) {
                        device.params.timelapseRecDuration = Integer.parseInt(value);
                    } else {
                        device.params.timelapseRecDuration = DeviceParamInfo.indexOf(device.params.timelapseRecDurationLabels, value);
                    }
                    break;
                case Config_Parking_Mode:
                    device.params.parkMode = DeviceParamInfo.indexOf(device.params.parkModeOptions, resultmap.get("value"));
                    break;
                case Config_Video_FileDuration:
                    device.params.recordFileDuration = DeviceParamInfo.indexOf(device.params.recordFileDurationOptions, resultmap.get("value"));
                    break;
                case Config_Rear_Mirror://副机镜像 后视
                    // "1" gives 1, "0" gives 0, and anything else gives -1; getParamValue sends
                    // "1" only for 1.
                    device.params.rearMirror = "1".equals(resultmap.get("value")) ? 1 : "0".equals(resultmap.get("value")) ? 0 : -1;
                    break;
                case Config_Power_Supply:
                    // Uses StringUtils.toInt here rather than Integer.parseInt as the other
                    // numeric keys do.
                    device.params.powerSupplyMode = StringUtils.toInt(resultmap.get("value"));
                    break;
                default:
                    // 16 是交给停车处理器解析的接口序号
                    if (cmdKey.ordinal() == 16 && AppConfigHolder.getInstance().config.parking.isEnabled()) {
                        parkingHandler.update(device, resultmap);
                    }
                    break;
            }
        }
    }

    @Override
    public String getParamValue(AbsApi cmdKey, CmdRequest request) {
        // The request target is cast to Device. Stored indexes are used directly as array
        // positions, so each must lie inside its options array; for example, videoOsdItem 2
        // returns videoOsdItemOptions[2].
        Device device = (Device) request.target;
        switch (cmdKey) {
            case Config_Video_Watermark_Items:
                return device.params.videoOsdItemOptions[device.params.videoOsdItem];
            case Config_Video_Watermark:
                return String.valueOf(device.params.videoOsd);
            case Config_Video_FileDuration:
                return device.params.recordFileDurationOptions[device.params.recordFileDuration];
            case Config_Video_Vertical_FLIP:
                return device.params.verticalMirrorMode == 1 ? "ON" : "OFF";
            case Config_ANTI_FLICKER:
                return device.params.antiFlickerOptions[device.params.antiFlicker];
            case Config_Video_Horizontal_MIRROR:
                return device.params.horizontalMirrorMode == 1 ? "ON" : "OFF";
            case Config_Video_WideDynamic:
                return device.params.wdrSwitchOptions[device.params.wdrSwitch];
            case Config_Video_ENC:
                return device.params.videoEncodeOptions[device.params.videoEncode];
            case Config_Snapshot_ImageSize:
                return device.params.captureResolutionOptions[device.params.captureResolution];
            case Config_Voice_Microphone:
                return String.valueOf(device.params.voiceMicrophone);
            case Config_Voice_SpeakerLevel:
                // Unlike the other keys, the speaker level comes from the request's own value,
                // which must be an Integer index into voiceSpeakerOptions. The stored voiceSpeaker
                // is not read.
                int index = (Integer) request.value;
                return device.params.voiceSpeakerOptions[index];
            case Config_Device_ScreenLight:
                return device.params.screenLightOptions[device.params.screenLight];
            case Config_Voice_Ctrl_Switch:
                return String.valueOf(device.params.voiceCtrlSwitch);
            case Config_Voice_Tone:
                return String.valueOf(device.params.toneSwitch);
            case Config_Voice_StartUp:
                return String.valueOf(device.params.startupVoiceSwitch);
            case Config_Volgate_level_items:
                return device.params.voltageOptions[device.params.voltageIndex];
            case Config_Snapshot_SensorLevel:
                return device.params.gSensorOptions[device.params.gSensor];
            case Config_Parking_Guard:
                return String.valueOf(device.params.parkProtect);
            case Config_Parking_Sensor:
                return device.params.parkingSensorOptions[device.params.parkingSensor];
            case Config_Parking_TimeLapseSwitch:
                if("JUNTAIDA".equalsIgnoreCase(device.sp)){
                    return device.params.timelapseRecMode == 1 ? "ON" : "OFF";
                }else{
                    return String.valueOf(device.params.timelapseRecMode);
                }

            case Config_Parking_DurationLimit:
            case Config_Parking_DurationLimit_1:
                // In two app modes, or for the matching soc, the device expects label text, so
                // index 1 sends timelapseRecDurationLabels[1]. Otherwise the stored number is sent
                // as text.
                if (DalterexSDK.appMode == AppMode.papago
                        || AppMode.gocam == DalterexSDK.appMode
                        ||
                        "GK".equalsIgnoreCase(device.soc)) {
                    return device.params.timelapseRecDurationLabels[device.params.timelapseRecDuration];
                }
                return String.valueOf(device.params.timelapseRecDuration);
            case Config_Parking_Mode:
                return device.params.parkModeOptions[device.params.parkMode];
            case Config_Rear_Mirror:
                return device.params.rearMirror == 1 ? "1" : "0";
            case Config_Parking_RecFrame:
                String[] strings = device.params.timelapseRecFrameRateOptions;
                // A null frame-rate option array yields an empty string instead of a lookup.
                if(strings != null){
                    return strings[device.params.timelapseRecFrameRate];
                }
                return "";
            case Config_Video_RecordResolution:
                return device.params.videoGraphicQC.name;
            default:
                break;
        }

        // Keys with no case here, including Config_Power_Supply, send an empty string.
        return "";
    }


}
