/*
 * onInit fills the inherited items map under each AbsApi name with a CgiCommand whose url is PRE
 * plus the command text; plain commands get only a url, settings also a property. Subclasses for
 * app modes override onInit, call super and put again only the entries that differ, as NeoCmdMap
 * does for the file list. init only calls the inherited getItems.
 */
package cmdmap;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.detect.SettingsModel;
import app.menu.CgiCommand;

/**
 * The NVT command table (AbsApi name → command text), the protocol in
 * /work/tools/status/nvt-protocol.md. A text ending in "=" takes the command's value; a setting's
 * property is its DeviceParamInfo field. The maps of the app modes hold only what differs.
 */
public class CmdMap extends SettingsModel {
    /**
     * Every url starts with this, e.g. Basic_GetModel becomes /?custom=1&cmd=9090.
     */
    public static final String PRE = "/?custom=1&cmd=";

    /** Builds the table for the device. */
    public void init(Device device) {
        getItems();
    }

    @Override
    public void onInit() {
        // Commands with no trailing = are sent as they stand, with no value.
        put(AbsApi.Basic_Device_GetSupportCmd, "3002");
        put(AbsApi.Basic_GetModel, "9090");
        put(AbsApi.Basic_Device_GetCapability, "9101");
        put(AbsApi.Basic_Device_GetMac, "9102");
        put(AbsApi.DEV_GET_VERSION, "3012");
        put(AbsApi.DEV_GET_BATTERY_STATUS, "8003");
        put(AbsApi.DEV_GET_BATTERY_VALUE, "8004");
        // Entries ending in &str= or &par= have the value appended, e.g.
        // Media_Video_SetRecordStatus with 1 gives /?custom=1&cmd=2001&par=1.
        put(AbsApi.Basic_Device_SetDate, "3005&str=");
        put(AbsApi.Manage_Sdcard_List, "9103");
        put(AbsApi.DEV_SDCARD_STATUS_QUERY, "3024");
        put(AbsApi.Basic_Device_GetBaseinfo, "3017");
        put(AbsApi.Media_Play_GetCameraNum, "9104");
        put(AbsApi.Media_Play_SwitchCamera, "9105&par=");
        put(AbsApi.Media_Video_GetRecordStatus, "2016");
        put(AbsApi.Media_Video_SetRecordStatus, "2001&par=");
        put(AbsApi.Media_Video_GetStreamUrl, "2019");
        put(AbsApi.Media_Start_Live, "2015&par=");
        put(AbsApi.Media_Snapshot_TakePhotoByLiveSimple, "1001");
        put(AbsApi.Media_Snapshot_TakePhotoByLive, "1503");
        put(AbsApi.Album_Event_FileList, "3015");
        put(AbsApi.Album_Event_FileCount, "3501&par=");
        put(AbsApi.Album_Event_DeleteFile, "4003&str=");
        put(AbsApi.Album_Emmc_copyto_sdcard_check_plugin, "9950");
        // Unlike the others, a String.format template: the %s is filled in rather than appended
        // to.
        put(AbsApi.Album_Emmc_copyto_sdcard, "9949&str=%s");
        put(AbsApi.Album_Emmc_copyto_sdcard_progress, "8018");
        put(AbsApi.Manage_Reset_Config, "3011");
        put(AbsApi.DEV_SEND_UPDATE_CMD, "3013");
        put(AbsApi.Config_All_Capability, "9106");
        put(AbsApi.Config_Video_RecordResolution_Capability, "9107");
        put(AbsApi.Config_All_Items_Value, "3014");
        put(AbsApi.Config_All_Save_Value, "9111");
        put(AbsApi.UI_Into_Playback, "9110&par=");
        // settings: the value is the option index
        items.put(AbsApi.Config_Video_RecordResolution.name(), new CgiCommand(PRE + "2002&par=", "videoGraphicQC"));
        items.put(AbsApi.Config_Voice_Microphone.name(), new CgiCommand(PRE + "2007&par=", "voiceMicrophone"));
        items.put(AbsApi.Config_PowerOff_Delay.name(), new CgiCommand(PRE + "3007&par=", "autoPowerOffDuration"));
        items.put(AbsApi.Config_Device_ScreenLight.name(), new CgiCommand(PRE + "9108&par=", "screenLight"));
        items.put(AbsApi.Config_Device_ScreenSaverDuration.name(), new CgiCommand(PRE + "9109&par=", "autoScreenSaverDuration"));
        items.put(AbsApi.Manage_Sdcard_Format.name(), new CgiCommand(PRE + "3010&par=", "formateType"));
        items.put(AbsApi.Media_Work_SetWorkMode.name(), new CgiCommand(PRE + "3001&par=", "devWorkMode"));
    }

    public void put(AbsApi api, String cmd) {
        // Only url is set, so these commands have no property, values or labels.
        items.put(api.name(), new CgiCommand(PRE + cmd));
    }
}
