/*
 * Defaults for every command the app can send a camera, meant to be overridden per camera family.
 * The common commands name an AbsApi entry and go through ApiExecutor.execute or executeWithParam
 * against the device's command table; the rest return new CmdResult(-1) without touching the
 * camera. Some methods also update the device after a success: setMediaRecordStatus flips
 * device.recordInfo, and setConfigValue reads all settings back so device.params stays current.
 * Several setters only forward: setVoiceMicrophoneSetting to setVoiceMicrophone, and that one,
 * setVideoQuality and setDevWorkMode all to setConfigValue.
 */
package com.dalterex.app.core.modules.camera.service;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.libs.transport.model.CmdResult;

import app.menu.CgiCommand;
import w2.ApiExecutor;

/**
 * The commands the app sends a camera. The common ones go through the device's command table
 * (ApiExecutor); each family's sender overrides those it speaks otherwise; the rest answer a failed
 * result without sending anything.
 */
public abstract class AbsDevApiSender {

    /**
     * Returns nothing, so the execute result is dropped and callers cannot tell whether the camera
     * took the date.
     */
    public void setDeviceDatetime(Device device) {
        ApiExecutor.execute(device, AbsApi.Basic_Device_SetDate);
    }

    public CmdResult getDeviceBaseinfo(Device device) { return ApiExecutor.execute(device, AbsApi.Basic_Device_GetBaseinfo); }
    public CmdResult getMediaRecordDuration(Device device) { return new CmdResult(-1); }
    /**
     * HeartbeatMgr polls this every period and counts a reply through hasResponse();
     * CameraService.backToPreviewUI also calls it, so an override changes both the liveness check
     * and the preview's record state.
     */
    public CmdResult getMediaRecordStatus(Device device) { return ApiExecutor.execute(device, AbsApi.Media_Video_GetRecordStatus); }
    public CmdResult getUpdateUploadUrl(Device device) { return new CmdResult(-1); }
    public CmdResult gpsPresentQuery(Device device) { return new CmdResult(-1); }
    /** A camera without a login session is logged on once connected. */
    public CmdResult logon(Device device) { return new CmdResult(); }
    /**
     * Like logon, this returns a result made with the no-argument constructor instead of the -1
     * the unsupported commands return, and sends nothing.
     */
    public CmdResult logout(Device device) { return new CmdResult(); }
    public CmdResult sdcardPresentQuery(Device device) { return ApiExecutor.execute(device, AbsApi.DEV_SDCARD_STATUS_QUERY); }
    public CmdResult sendUpateCmd(Device device) { return ApiExecutor.execute(device, AbsApi.DEV_SEND_UPDATE_CMD); }
    public CmdResult setDeviceReset(Device device) { return ApiExecutor.execute(device, AbsApi.Manage_Reset_Config); }
    public CmdResult setLockVideo(Device device) { return new CmdResult(-1); }
    /**
     * device.recordInfo changes only when the camera accepts. Turning recording on also resets
     * times to 0; turning it off leaves times as it was. On failure recordInfo keeps its previous
     * state.
     */
    public CmdResult setMediaRecordStatus(Device device, boolean on) {
        CmdResult result = ApiExecutor.executeWithParam(device, AbsApi.Media_Video_SetRecordStatus, on);
        if (result.isSuccess()) {
            if (on) {
                device.recordInfo.started();
            } else {
                device.recordInfo.stoped();
            }
        }
        return result;
    }
    public CmdResult setMediaPreviewStatus(Device device, boolean on) { return new CmdResult(-1); }
    /**
     * Because this goes through setConfigValue, a success also reloads every setting from the
     * camera.
     */
    public CmdResult setVoiceMicrophone(Device device, boolean on) { return setConfigValue(device, AbsApi.Config_Voice_Microphone, on); }
    /**
     * Only an alias, so a family that overrides setVoiceMicrophone changes this path too.
     */
    public CmdResult setVoiceMicrophoneSetting(Device device, boolean on) { return setVoiceMicrophone(device, on); }
    public CmdResult setVideoWideDynamic(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setVideoMotionCheck(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setVideoAutoRecord(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setTimelapseRecMode(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setVideoWatermark(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setVideoHorMirror(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setVideoVerFlip(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setVideoAllMirror(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setVTone(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setTiltSnapshoot(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setPowerSave(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setRecOsdSpeed(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setParkProtect(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setAntiProtect(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setStartUpVoice(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setPowerOffVoice(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setSnapshotAssociateVideo(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setLDWS(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setFCWS(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setEmotionTip(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setEDogVoice(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setVoiceSpeakerSwitch(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setVoiceCtrlSwitch(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setAdas(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setHeadLightAlert(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setFormattingAlert(Device device, boolean on) { return new CmdResult(-1); }
    public CmdResult setDeviceSdcardFormat(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setSelectSdCard(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setRearMirror(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setVideoEncode(Device device, int value) { return new CmdResult(-1); }
    /**
     * The quality value is sent as the record-resolution setting of the command table.
     */
    public CmdResult setVideoQuality(Device device, int value) { return setConfigValue(device, AbsApi.Config_Video_RecordResolution, value); }
    public CmdResult setSnapshotSensor(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setParkingSensorLevel(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setSnapshotImageQuality(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setVideoRecordFileDuration(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setTimelapseRecDuration(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setAntiFlicker(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setVoiceSpeakerLevel(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setMovieExposure(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setTimelapseRecFrameRate(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setFormatType(Device device, int value) { return new CmdResult(-1); }
    /**
     * CameraService.swithchWorkMode uses the router's setMediaWorkMode instead, so overriding this
     * does not change that path.
     */
    public CmdResult setDevWorkMode(Device device, int value) { return setConfigValue(device, AbsApi.Media_Work_SetWorkMode, value); }
    public CmdResult setMicRecordSentivity(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setScreenLight(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setIntoScreenSaverDuration(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setAutoPowerOffDuration(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setTvMode(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setSnapshotImageRes(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setParkingModel(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setVideoWaterOsdItem(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setSnapshotGesture(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setUnitSpeed(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setFormatTimeDuration(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setDevTheme(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setAdasItem(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setParkingVoltageLevelSaving(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setDevLanguage(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setDrivingFatigueDuration(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setDevTimeZone(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setVideoFileFormat(Device device, int value) { return new CmdResult(-1); }
    public CmdResult setDevTimeFormat(Device device, int value) { return new CmdResult(-1); }
    /**
     * The three id-based actions take the setting id first and fail by default, like the fixed
     * setters.
     */
    public CmdResult setSimpleItemAction(int id, Device device, int value) { return new CmdResult(-1); }
    public CmdResult setNormalItemAction(int id, Device device, int value) { return new CmdResult(-1); }
    public CmdResult setNormalSwitchAction(int id, Device device, boolean on) { return new CmdResult(-1); }

    /**
     * The camera's Wi-Fi name alone (Manage_Wifi_Name), else name and password in the one command
     * of the table that takes both (Manage_Wifi_Name_And_Password, a template of the two).
     */
    public CmdResult setDeviceAccount(Device device, String ssid, String password, boolean nameOnly) {
        // The name-only change needs no template and passes ssid as the command's parameter.
        if (nameOnly) {
            return ApiExecutor.executeWithParam(device, AbsApi.Manage_Wifi_Name, ssid);
        }
        // The table is keyed by the enum constant's name. With no table or no such entry, the
        // result is -1 and nothing is sent.
        CgiCommand item = device.cmdMap == null ? null : device.cmdMap.getItems().get(AbsApi.Manage_Wifi_Name_And_Password.name());
        if (item == null) {
            return new CmdResult(-1);
        }
        // the shared command's template is filled for this change and restored right after it
        String template = item.url;
        // String.format fills the template's specifiers in order, ssid first and password second,
        // so the template must list the name before the password.
        item.url = String.format(template, ssid, password);
        // The command runs while the table entry holds the filled text.
        CmdResult result = ApiExecutor.execute(device, AbsApi.Manage_Wifi_Name_And_Password);
        // Without this restore, the next change would send the first call's ssid and password
        // again, because the entry's url would no longer contain its specifiers.
        item.url = template;
        return result;
    }

    /**
     * A setting sent through the device's command table (a failure when the table has no such
     * command); on success the settings are read back, so device.params shows the new value.
     */
    public CmdResult setConfigValue(Device device, AbsApi api, Object value) {
        // value is passed as Object, so the same path carries both the boolean and the int
        // setters.
        CmdResult result = ApiExecutor.executeWithParam(device, api, value);
        if (result.isSuccess()) {
            // The read-back runs only after a successful set, and its own result is ignored;
            // callers get the set command's result either way.
            ApiExecutor.execute(device, AbsApi.Config_All_Items_Value);
        }
        return result;
    }
}
