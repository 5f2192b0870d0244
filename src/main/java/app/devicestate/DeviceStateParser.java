/*
 * Copies fields from device JSON replies into a Device and its params, status and recordInfo
 * objects, one reply type per method. JSON opt getters are used, so missing keys give 0, "" or the
 * stated default instead of throwing. parseSdcardStatus also sends an SD card query and posts an
 * event-bus message.
 */
package app.devicestate;

import org.greenrobot.eventbus.EventBus;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.json.JSONObject;

public class DeviceStateParser {

    public void parseDeviceInfo(Device device, JSONObject deviceInfo) {
        device.devUuid = deviceInfo.optString("uuid");
        device.version = deviceInfo.optString("softver");
        device.hardversion = deviceInfo.optString("hwver");
        device.ssid = deviceInfo.optString("ssid");
        device.bssid = deviceInfo.optString("bssid");
        // camnum 2 or 3 sets that many option indices starting at "0"; any other value, including
        // a missing key, leaves the existing options as they were.
        int camNum = deviceInfo.optInt("camnum");
        if (camNum == 2) {
            device.params.camNumOptions = new String[]{"0", "1"};
        } else if (camNum == 3) {
            device.params.camNumOptions = new String[]{"0", "1", "2"};
        }
        device.params.camNumIndex = deviceInfo.optInt("curcamid", 0);
        device.params.needRebootWifi = (deviceInfo.optInt("wifireboot", 0) == 1);
    }

    public void parseModelInfo(Device device, JSONObject modelInfo) {
        device.model = modelInfo.optString("model");
        device.brand = modelInfo.optString("company");
        device.sp = modelInfo.optString("sp");
        device.soc = modelInfo.optString("soc");
    }

    public void parseBattery(Device device, JSONObject batteryInfo) {
        int capacity = batteryInfo.optInt("capacity");
        device.status.setBatteryCapactiy(capacity);
        int chargeFlag = batteryInfo.optInt("charge");
        // Only charge 1 maps to status 5; every other value, including a missing key, maps to -1.
        int batteryState = chargeFlag == 1 ? 5 : -1;
        device.status.setBatteryStatus(batteryState);
    }

    public void parseSdcardStatus(Device device, JSONObject sdcardInfo) {
        device.status.sdcardState = sdcardInfo.optInt("status", 0);
        // Status 0, which is also the default for a missing key, counts as present and sends a
        // presence query before the event is posted; the event carries the same boolean in both
        // cases.
        boolean presentValue = device.status.sdcardState == 0;
        if (presentValue) {
            DalterexSDK.getModule(CameraService.class).cmdSender.sdcardPresentQuery(device);
        }
        EventBus.getDefault().post(new CameraEBusMsg<Boolean>(589832, presentValue));
    }

    public void parseSdCard(Device device, JSONObject sdInfo) {
        device.status.sdcardState = sdInfo.optInt("status");
        // Sizes are scaled by 1024 * 1024, so total 1000 and free 400 give sdCapacity 1048576000
        // and sdFree 419430400, and sdUsed is the difference. Any other status keeps the old
        // values.
        if (device.status.sdcardState == 0) {
            device.sdCapacity = sdInfo.optInt("total") * 1024 * 1024L;
            device.params.sdFree = sdInfo.optInt("free") * 1024 * 1024L;
            device.params.sdUsed = device.sdCapacity - device.params.sdFree;
        }
    }

    public void parseRecordStatus(Device device, JSONObject recordStatus) {
        int video = recordStatus.optInt("value");
        // started is called only while isStarted is false and stoped only while it is true; values
        // other than 0 and 1 are ignored. parseRecordStart below calls them without this check.
        if (video == 1) {
            if (!device.recordInfo.isStarted) {
                device.recordInfo.started();
            }
        } else if (video == 0) {
            if (device.recordInfo.isStarted) {
                device.recordInfo.stoped();
            }
        }
    }

    public void parseRecordStart(Device device, JSONObject recordStatus) {
        int video = recordStatus.optInt("value");
        if (video == 1) {
            device.recordInfo.started();
        } else if (video == 0) {
            device.recordInfo.stoped();
        }
    }

    public void parseRecordDuration(Device device, JSONObject recordDuration) {
        int duration = recordDuration.optInt("duration");
        // duration is multiplied by 1000, so 90 becomes 90000.
        device.recordInfo.times = duration * 1000;
    }

    public void parseStreamInfo(Device device, JSONObject streamInfo) {
        device.streamLiveUrl = streamInfo.optString("rtsp");
        device.streamTransport = streamInfo.optString("transport");
        device.mailSocketPort = streamInfo.optInt("port");
    }

}
