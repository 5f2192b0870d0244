/*
 * Wraps single device commands, each a call to ApiExecutor with an AbsApi id, on top of the
 * inherited sender. SD card formatting is the one multi-step flow. It stops recording, sends the
 * format command and polls the card state until it changes or a time budget runs out. It then
 * refreshes base info and posts an EventBus message. The three config setters hand their value to
 * the inherited setConfigValue under different config keys.
 */
package app.camera.impl;

import util.ThreadUtils;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.CmdResult;
import com.dalterex.libs.transport.model.TransportResponse;

import w2.ApiExecutor;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends commands to the device.
 */
public class DeviceApiSender extends AbsDevApiSender {
    public final String tag = "ViiDevApiSender";

    @Override
    public TransportResponse setDeviceSdcardFormat(Device device, int timeout) {
        // stop recording
        setMediaRecordStatus(device, false);
        // Recording is switched off first, so the format runs on an idle card; the caller's
        // timeout applies only to this command.
        TransportResponse response = ApiExecutor.executeWithParam(device, AbsApi.Manage_Sdcard_Format, timeout);
        if (response.isSuccess()) {
            // This is the polling budget: an initial 2 s sleep, then up to 33 polls 2 s apart
            // while the state stays 13 (65000, 63000, … 1000 all pass the > 0 test). That adds up
            // to at most about 68 s of sleeping.
            int waitFormatTime = 65 * 1000;
            // sdcard wait format
            ThreadUtils.sleep(2000);
            sdcardPresentQuery(device);
            while (waitFormatTime > 0 && device.status.sdcardState == 13) {
                ThreadUtils.sleep(2000);
                waitFormatTime -= 2000;
                sdcardPresentQuery(device);
            }
            // Used space is cleared locally before base info is fetched again.
            device.params.sdUsed = 0;
            getDeviceBaseinfo(device);
            // The event is posted only after a successful format, and the device object has
            // already been refreshed when it goes out.
            EventBus.getDefault().post(new CameraEBusMsg<Device>(263169, device));
        }
        return response;
    }

    @Override
    public TransportResponse getMediaRecordStatus(Device device) {
        return ApiExecutor.execute(device, AbsApi.Media_Video_GetRecordStatus);
    }

    @Override
    public void setDeviceDatetime(Device device) {
        ApiExecutor.execute(device, AbsApi.Basic_Device_SetDate);
    }

    @Override
    public CmdResult setAntiFlicker(Device device, int value) { return setConfigValue(device, AbsApi.Config_ANTI_FLICKER, value); }
    @Override
    public CmdResult setAutoPowerOffDuration(Device device, int value) { return setConfigValue(device, AbsApi.Config_PowerOff_Delay, value); }
    @Override
    public CmdResult setParkingVoltageLevelSaving(Device device, int value) { return setConfigValue(device, AbsApi.Config_Volgate_level_items, value); }
}
