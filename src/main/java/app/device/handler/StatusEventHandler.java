/*
 * Turns the device's pushed status events and two query replies into updates of device.status and
 * device.recordInfo, and announces changes as CameraEBusMsg posts on the default EventBus. onEvent
 * handles GPS data, record start and stop, SD card insert and removal, and sensor-triggered
 * recording. applyResponse handles the battery and SD card replies. lastGpsInfo is kept between
 * events so each new GPS reading is built with the previous reported one.
 */
package app.device.handler;

import org.greenrobot.eventbus.EventBus;
import app.device.parser.SdcardHandler;
import gps.GpsInfo;
import location.GpsUtil;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiMailMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.RecordInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.CmdMapResponse;
import com.dalterex.libs.transport.model.CmdRequest;
import com.dalterex.libs.transport.model.CmdResponse;

import java.util.Map;

import org.json.JSONObject;

/**
 * 设备状态事件
 * SD卡状态/GPS/Rec录制状态/GSensor(碰撞录像)事件，以及电池工作模式与SD卡状态查询结果
 */
public class StatusEventHandler extends BaseDeviceHandler {

    /**
     * Receives the result map of each successful SD card status reply.
     */
    public SdcardHandler sdcardHandler = new SdcardHandler();
    /**
     * Holds the previous reportable GPS reading. It is null until the first one and is replaced
     * only when GpsUtil accepts a new reading.
     */
    public GpsInfo lastGpsInfo = null;

    @Override
    public void onEvent(Device device, Object eventType, Object param) {
        EventBus bus = EventBus.getDefault();
        // The event id must be a HisiMailMsg; any other type fails the cast.
        switch ((HisiMailMsg) eventType) {
            case GPS_RTDATA:
                JSONObject payloads = (JSONObject) param;
                String gpsInfo = payloads.optString("info");
                GpsInfo info = new GpsInfo(gpsInfo,lastGpsInfo);
                if (info.isValid()) {
                    // -99 is treated as no status recorded yet. The first valid reading stores its
                    // status and posts one message, and because the stored value then equals the
                    // reading, the change post below is skipped.
                    if (device.status.gpsStatus == -99) {
                        device.status.gpsStatus = info.gpsStatus;
                        bus.post(new CameraEBusMsg<>(589831, Integer.valueOf(device.status.gpsStatus)));
                    }
                    if (device.status.gpsStatus != info.gpsStatus) {
                        device.status.gpsStatus = info.gpsStatus;
                        bus.post(new CameraEBusMsg<>(265731, info));
                    }
                    // Only readings that GpsUtil reports become lastGpsInfo, so an invalid or
                    // unreportable reading never serves as the previous one.
                    if(GpsUtil.isReportable(info)){
                        lastGpsInfo = info;
                        bus.post(new CameraEBusMsg<>(265729, info));
                    }

                }
                break;
            case STATEMNG_START:
                // Start and stop events are ignored while isOperating is set, which leaves record
                // state to the operation in progress.
                if (!device.recordInfo.isOperating)
                    device.recordInfo.started();
                break;
            case STATEMNG_STOP:
                if (!device.recordInfo.isOperating)
                    device.recordInfo.stoped();
                break;
            case STORAGEMNG_MOUNTED://sd 卡插入
                // Nothing happens when the camera module is absent. Otherwise, card presence and
                // record status are queried again, and a TRUE message is posted if recording is
                // already marked as started.
                CameraService service = DalterexSDK.getModule(CameraService.class);
                if (service != null) {
                    service.cmdSender.sdcardPresentQuery(device);
                    service.cmdSender.getMediaRecordStatus(device);
                    if (device.recordInfo.isStarted) {
                        bus.post(new CameraEBusMsg<>(264449, Boolean.TRUE));
                    }
                }
                break;
            case STORAGEMNG_DEV_UNPLUGED://sd 卡拔出
                // Marks the card with state 2 at once. A running recording is stopped through
                // recordInfo; when none was running, a FALSE message is posted instead.
                device.status.sdcardState = 2;
                RecordInfo recordInfo = device.recordInfo;
                if (recordInfo.isStarted) {
                    recordInfo.stoped();
                } else {
                    bus.post(new CameraEBusMsg<>(589832, Boolean.FALSE));
                }
                break;
            case STATEMNG_EMR_BEGIN:
                // The begin and end events set the sensor recording flag and post the same message
                // with TRUE or FALSE.
                device.recordInfo.isSensorRecOn = true;
                bus.post(new CameraEBusMsg<>(264450, Boolean.TRUE));
                break;
            case STATEMNG_EMR_END:
                device.recordInfo.isSensorRecOn = false;
                bus.post(new CameraEBusMsg<>(264450, Boolean.FALSE));
                break;
            default:
                break;
        }
    }

    @Override
    public void applyResponse(AbsApi cmdKey, CmdResponse response) {
        if (response instanceof CmdMapResponse) {
            if (response.code == 0) {
                CmdMapResponse resp = (CmdMapResponse) response;
                Map<String, String> resultmap = resp.values;
                if (resultmap == null) {
                    return;
                }
                Device device = (Device) response.device;
                switch (cmdKey) {
                    case DEV_GET_BATTERY_STATUS:
                        // Stores the workmode entry as it is, so a reply without that entry stores
                        // null.
                        device.status.workMode = resp.values.get("workmode");
                        break;
                    case DEV_SDCARD_STATUS_QUERY:
                        sdcardHandler.update(device, resultmap);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public String getParamValue(AbsApi cmdKey, CmdRequest request) {
        // No status key sends a parameter, so every request gets an empty string.
        return "";
    }

}
