/*
 * Turns each setting call into one AbsApi command sent through ApiExecutor. Most settings go
 * through set, which sends the command with its parameter. Only when that succeeds does set also
 * send Config_All_Items_Value, and it returns the first result either way. SD card formatting
 * sends its command without a parameter and, on success, updates the local state and posts an
 * EventBus event. The video quality setting alone looks up a resolution name for its index before
 * sending.
 */
package mstar;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.CmdResult;

import org.greenrobot.eventbus.EventBus;

import w2.ApiExecutor;

/**
 * The commands sent to a MStar camera (devApiType 2): a setting goes as the value its command
 * lists at the chosen index (or ON/OFF), after which the camera's values are read again.
 */
public class MStarApiSender extends AbsDevApiSender {

    /**
     * The refresh's own outcome is not checked, so a failed refresh still returns the set
     * command's success.
     */
    private static CmdResult set(Device device, AbsApi api, Object value) {
        CmdResult result = ApiExecutor.executeWithParam(device, api, value);
        // A failed command skips the refresh and leaves the device's values as they were.
        if (result.isSuccess()) {
            ApiExecutor.execute(device, AbsApi.Config_All_Items_Value);
        }
        return result;
    }

    /** The SD card is formatted; its state is then read again and the format reported done. */
    @Override
    public CmdResult setDeviceSdcardFormat(Device device, int value) {
        CmdResult result = ApiExecutor.execute(device, AbsApi.Manage_Sdcard_Format);
        if (result.isSuccess()) {
            // Used space is zeroed locally right away, before the card is queried again.
            device.params.sdUsed = 0;
            sdcardPresentQuery(device);
            // The event carries the device so a receiver knows which camera finished formatting;
            // it is posted only after a successful format.
            EventBus.getDefault().post(new CameraEBusMsg<>(263169, device));
        }
        return result;
    }

    /** value is the index of the record resolution (RecordResolutionInfo.index). */
    @Override
    public CmdResult setVideoQuality(Device device, int value) {
        // With no options known yet, nothing is sent and the result is -1.
        if (device.params.videoGraphicQCOptions != null) {
            for (DeviceParamInfo.RecordResolutionInfo info : device.params.videoGraphicQCOptions) {
                // The first entry whose index matches sends its name, so duplicate indexes resolve
                // to the earlier entry.
                if (info.index == value) {
                    return set(device, AbsApi.Config_Video_RecordResolution, info.name);
                }
            }
        }
        // An index absent from the list, for example 7 when only 0 to 3 are listed, gets -1
        // without contacting the camera.
        return new CmdResult(-1);
    }

    /**
     * Each switch passes its boolean as the command parameter, and a successful switch is followed
     * by the refresh.
     */
    @Override
    public CmdResult setVoiceMicrophoneSetting(Device device, boolean on) { return set(device, AbsApi.Config_Voice_Microphone, on); }
    @Override
    public CmdResult setVideoWideDynamic(Device device, boolean on) { return set(device, AbsApi.Config_Video_WideDynamic, on); }
    @Override
    public CmdResult setParkProtect(Device device, boolean on) { return set(device, AbsApi.Config_Parking_Guard, on); }
    @Override
    public CmdResult setStartUpVoice(Device device, boolean on) { return set(device, AbsApi.Config_Voice_StartUp, on); }
    @Override
    public CmdResult setVTone(Device device, boolean on) { return set(device, AbsApi.Config_Voice_Tone, on); }
    @Override
    public CmdResult setVideoVerFlip(Device device, boolean on) { return set(device, AbsApi.Config_Video_Vertical_FLIP, on); }
    @Override
    public CmdResult setVoiceCtrlSwitch(Device device, boolean on) { return set(device, AbsApi.Config_Voice_Ctrl_Switch, on); }
    /**
     * Level, duration and mode settings pass value unchanged as the parameter, unlike
     * setVideoQuality, which looks a name up first.
     */
    @Override
    public CmdResult setSnapshotSensor(Device device, int value) { return set(device, AbsApi.Config_Snapshot_SensorLevel, value); }
    @Override
    public CmdResult setParkingSensorLevel(Device device, int value) { return set(device, AbsApi.Config_Parking_Sensor, value); }
    @Override
    public CmdResult setVideoRecordFileDuration(Device device, int value) { return set(device, AbsApi.Config_Video_FileDuration, value); }
    /**
     * The timelapse duration goes out as Config_Parking_DurationLimit.
     */
    @Override
    public CmdResult setTimelapseRecDuration(Device device, int value) { return set(device, AbsApi.Config_Parking_DurationLimit, value); }
    @Override
    public CmdResult setAntiFlicker(Device device, int value) { return set(device, AbsApi.Config_ANTI_FLICKER, value); }
    @Override
    public CmdResult setVoiceSpeakerLevel(Device device, int value) { return set(device, AbsApi.Config_Voice_SpeakerLevel, value); }
    @Override
    public CmdResult setMovieExposure(Device device, int value) { return set(device, AbsApi.Config_Video_Exposure, value); }
    /**
     * The timelapse frame rate goes out as Config_Parking_RecFrame.
     */
    @Override
    public CmdResult setTimelapseRecFrameRate(Device device, int value) { return set(device, AbsApi.Config_Parking_RecFrame, value); }
    @Override
    public CmdResult setMicRecordSentivity(Device device, int value) { return set(device, AbsApi.Config_Microphone_Record_Sentivity, value); }
    @Override
    public CmdResult setScreenLight(Device device, int value) { return set(device, AbsApi.Config_Device_ScreenLight, value); }
    @Override
    public CmdResult setAutoPowerOffDuration(Device device, int value) { return set(device, AbsApi.Config_PowerOff_Delay, value); }
    /**
     * The TV mode setting goes out as Config_Video_DisplayMode.
     */
    @Override
    public CmdResult setTvMode(Device device, int value) { return set(device, AbsApi.Config_Video_DisplayMode, value); }
    @Override
    public CmdResult setSnapshotImageRes(Device device, int value) { return set(device, AbsApi.Config_Snapshot_ImageSize, value); }
    @Override
    public CmdResult setParkingModel(Device device, int value) { return set(device, AbsApi.Config_Parking_Mode, value); }
    @Override
    public CmdResult setVideoWaterOsdItem(Device device, int value) { return set(device, AbsApi.Config_Video_Watermark_Items, value); }
    @Override
    public CmdResult setVideoEncode(Device device, int value) { return set(device, AbsApi.Config_Video_ENC, value); }
    @Override
    public CmdResult setUnitSpeed(Device device, int value) { return set(device, AbsApi.Config_UNIT_SPEED, value); }
    /**
     * Language, time format and time zone follow the same set path, refresh included.
     */
    @Override
    public CmdResult setDevLanguage(Device device, int value) { return set(device, AbsApi.Basic_Device_SetLanguage, value); }
    @Override
    public CmdResult setDrivingFatigueDuration(Device device, int value) { return set(device, AbsApi.Config_Driving_Fatigue, value); }
    @Override
    public CmdResult setDevTimeZone(Device device, int value) { return set(device, AbsApi.Config_Time_Zone, value); }
    @Override
    public CmdResult setDevTimeFormat(Device device, int value) { return set(device, AbsApi.Basic_Device_SetTimeFormat, value); }
}
