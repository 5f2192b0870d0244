/*
 * Builds the command table for devices with no specific profile, all inside loadMenu. It replaces
 * items with a new map and puts fixed commands for storage status, recording, camera switching,
 * album listing, copy, delete and device management. It then fetches the camera's cammenu.xml
 * through RemoteMenuLoader. A non-empty result is merged over the fixed entries, and an empty one
 * brings in a built-in set of settings commands. init and onInit have empty bodies, and
 * getThumbUrl builds a thumbnail path from a file's remote URL.
 */
package app.camera.profile;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import loader.RemoteMenuLoader;
import app.menu.CameraMenu;
import app.menu.CgiCommand;

import java.util.HashMap;
import java.util.Map;

public class DefaultMenu extends CameraMenu {

    /**
     * Left empty, so no checks run on the finished map.
     */
    @Override
    public void onInit() {

    }

    @Override
    public void loadMenu(Device info) {
        this.device = info;
        items = new HashMap<>();
        // Queries every card property but names CardStatus as the key string, while BrandMenu uses
        // the wildcard itself.
        items.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new CgiCommand("get&property=Camera.Menu.CardInfo.*", "Camera.Menu.CardInfo.CardStatus"));
        // The EMMC query follows the same pattern as the SD card query above.
        items.put(AbsApi.DEV_EMMC_STATUS_QUERY.name(), new CgiCommand("get&property=Camera.Menu.EmmcInfo.*", "Camera.Menu.EmmcInfo.EmmcStatus"));
        items.put(AbsApi.Media_Video_SetRecordStatus.name(), new CgiCommand("set&property=Video&value=", null, new String[]{"recordoff", "recordon"}));
        items.put(AbsApi.Media_Video_GetRecordStatus.name(), new CgiCommand("get&property=Camera.Preview.MJPEG.status.*", null, new String[]{"Recording", "Standby"}));
        // Shares the Video property with the record toggle and sends the fixed value capture.
        items.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(), new CgiCommand("set&property=Video&value=capture"));
        items.put(AbsApi.Media_Play_GetCameraNum.name(), new CgiCommand("get&property=Camera.Preview.*"));
        items.put(AbsApi.Media_Play_GetCameraPresentInfo.name(), new CgiCommand("get&property=Camera.Menu.RearStarus"));
        // Two sources only, front and rear; ResolutionMenu adds mid.
        items.put(AbsApi.Media_Play_SwitchCamera.name(), new CgiCommand("setcamid&property=Camera.Preview.Source.1.Camid&value=",null, new String[]{"front", "rear"}));
        items.put(AbsApi.Basic_Msg_MailBox.name(), new CgiCommand("set&property=Heartbeat"));
        items.put(AbsApi.Basic_Msg_MailBox_2.name(),new CgiCommand("get&property=Camera.Menu.CardInfo.*","Camera.Menu.CardInfo.CardStatus"));
        items.put(AbsApi.Basic_Msg_MailBox_3.name(),new CgiCommand("get&property=Camera.Preview.MJPEG.status.*"));
        items.put(AbsApi.Basic_Device_GetBaseinfo.name(), new CgiCommand("get&property=Camera.Menu.DevInfo.*"));
        items.put(AbsApi.Album_Event_FileList.name(), new CgiCommand("dir&property=Event&format=all"));
        items.put(AbsApi.Album_Photo_FileList.name(), new CgiCommand("dir&property=Photo&format=all"));
        items.put(AbsApi.Album_Video_FileList.name(), new CgiCommand("dir&property=Normal&format=all"));
        items.put(AbsApi.Album_Park_FileList.name(), new CgiCommand("dir&property=Parking&format=all"));
        items.put(AbsApi.Album_Event_Rear_FileList.name(), new CgiCommand("reardir&property=Event&format=all"));
        items.put(AbsApi.Album_Photo_Rear_FileList.name(), new CgiCommand("reardir&property=Photo&format=all"));
        items.put(AbsApi.Album_Video_Rear_FileList.name(), new CgiCommand("reardir&property=Normal&format=all"));
        items.put(AbsApi.Album_Park_Rear_FileList.name(), new CgiCommand("reardir&property=Parking&format=all"));
        // Copy and delete end open at property= rather than value=.
        items.put(AbsApi.Album_Emmc_copyto_sdcard.name(), new CgiCommand("copy&property="));
        items.put(AbsApi.Album_Event_DeleteFile.name(), new CgiCommand("del&property="));
        items.put(AbsApi.Manage_Wifi_Name.name(),new CgiCommand("set&property=Net.WIFI_AP.SSID&value="));
        // The password key string is Camera.Menu.PWD, unlike BrandMenu's Net.WIFI_AP.CryptoKey.
        items.put(AbsApi.Manage_Wifi_Password.name(),new CgiCommand("set&property=Net.WIFI_AP.CryptoKey&value=","Camera.Menu.PWD"));
        items.put(AbsApi.Manage_Reboot_Wifi.name(),new CgiCommand("set&property=Net&value=reset"));
        items.put(AbsApi.Manage_Sdcard_Format.name(),new CgiCommand("set&property=SD0&value=format"));
        items.put(AbsApi.Manage_EMMC_Format.name(),new CgiCommand("set&property=EMMC&value=format"));
        // Reset uses reset_to_default=1 rather than BrandMenu's FactoryReset value.
        items.put(AbsApi.Manage_Reset_Config.name(),new CgiCommand("set&property=reset_to_default&value=1"));

        // Settings come from the camera's own menu file; fall back to built-in defaults if it yields nothing
        String menuUrl = String.format("http://%s/cammenu.xml", device.ipAddrStr);
        // The URL depends on device, which must already be set from info above, since it reads
        // device.ipAddrStr.
        RemoteMenuLoader loader = new RemoteMenuLoader();
        Map<String, CgiCommand> cgiCommandMap = loader.loadCommands(menuUrl, info);
        // putAll lets loaded entries win over fixed ones with the same key; for example, a loaded
        // Manage_Wifi_Password replaces the one put above.
        if (cgiCommandMap.size()>0){
            items.putAll(cgiCommandMap);
        }else {
            // The fallback offers a single resolution value, 1080P30.
            items.put(AbsApi.Config_Video_RecordResolution.name(), new CgiCommand("set&property=VideoRes&value=",
                    "Camera.Menu.VideoRes", new String[]{"1080P30"}));
            items.put(AbsApi.Config_Video_FileDuration.name(), new CgiCommand("set&property=VideoClipTime&value=",
                    "Camera.Menu.VideoClipTime", new String[]{"1MIN", "3MIN", "5MIN"}));
            items.put(AbsApi.Config_Video_Watermark_Items.name(), new CgiCommand("set&property=RecStamp&value=",
                    "Camera.Menu.RecStamp", new String[]{"datelogo","off"}));
            // Levels run high to low, so LEVEL2 sits with High and OFF comes last.
            items.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CgiCommand("set&property=GSensor&value=",
                    "Camera.Menu.GSensor", new String[]{"LEVEL2", "LEVEL1", "LEVEL0","OFF"}, new String[]{"High","Middle","Low","OFF"}));
            items.put(AbsApi.Config_Parking_Sensor.name(), new CgiCommand("set&property=ParkingMonitor&value=",
                    "Camera.Menu.ParkingMonitor", new String[]{"LEVEL2", "LEVEL1", "LEVEL0", "OFF"},new String[]{"High", "Middle", "Low", "Off"}));
            // The trailing comma adds no element, so there are five durations from OFF to 48H.
            items.put(AbsApi.Config_Parking_DurationLimit.name(), new CgiCommand("set&property=Timelapse&value=",
                    "Camera.Menu.Timelapse", new String[]{"OFF", "10MIN", "12H", "24H", "48H",}));
            items.put(AbsApi.Config_Parking_RecFrame.name(), new CgiCommand("set&property=Timelapsefps&value=",
                    "Camera.Menu.Timelapsefps", new String[]{"1fps", "3fps", "5fps"}));
            items.put(AbsApi.Config_Volgate_level_items.name(), new CgiCommand("set&property=BatProtect&value=",
                    "Camera.Menu.BatProtect", new String[]{"LEVEL0", "LEVEL1", "LEVEL2",}, new String[]{"LOW(11.8V)", "MIDDLE(12.0V)", "HIGH(12.2V)"}));
            items.put(AbsApi.Config_Voice_SpeakerLevel.name(), new CgiCommand("set&property=VoiceSwitch&value=",
                    "Camera.Menu.VoiceSwitch", new String[]{"OFF", "LEVEL0", "LEVEL1", "LEVEL2",},new String[]{"OFF", "LOW", "MIDDLE", "HIGH"}));
            // Anti-flicker appears only in this fallback set, not among the fixed entries.
            items.put(AbsApi.Config_ANTI_FLICKER.name(), new CgiCommand("set&property=Flicker&value=",
                    "Camera.Menu.Flicker", new String[]{"50Hz", "60Hz"}));
            // Microphone and vertical flip carry no value arrays, only a prefix and a key string.
            items.put(AbsApi.Config_Voice_Microphone.name(), new CgiCommand("set&property=RecordWithAudio&value=",
                    "Camera.Menu.RecordWithAudio"));
            items.put(AbsApi.Config_Video_Vertical_FLIP.name(), new CgiCommand("set&property=UpsideDown&value=",
                    "Camera.Menu.UpsideDown"));
        }
    }

    @Override
    public String getThumbUrl(RemoteFile file, Device info) {
        // Returns a path with no host; for example, a remoteUrl of /SD/Normal/a.MP4 gives
        // /thumb/SD/Normal/a.MP4, and info is not used.
        return "/thumb" + file.remoteUrl;
    }

    /**
     * Left empty because loadMenu builds the whole map itself.
     */
    @Override
    public void init() {

    }
}
