/*
 * Builds the command table for one camera family, keyed by AbsApi names, in a fixed order.
 * loadMenu stores the device and starts a fresh items map, and init fills it with settings
 * commands and ends by calling onInit. loadMenu then calls loadMenuFile and adds status,
 * recording, album listing and Wi-Fi reset commands, so these replace any entry already under the
 * same key. getMenuUrlFormat supplies the menu file address pattern, and bind hands back this
 * instance unchanged.
 */
package app.camera.profile;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.menu.CameraMenu;
import app.menu.CgiCommand;
import app.camera.router.DeviceChecker;

import java.util.HashMap;

import util.StringUtils;

public class BrandMenu extends CameraMenu {

    /**
     * Runs last in init, after every entry below has been put, so DeviceChecker.checkApi gets the
     * filled map along with each of three keys that this class never puts itself.
     */
    @Override
    public void onInit() {
        DeviceChecker.checkApi(items, AbsApi.Config_Video_DisplayMode);
        DeviceChecker.checkApi(items, AbsApi.Config_Video_WideDynamic);
        DeviceChecker.checkApi(items, AbsApi.Config_Device_ScreenLight);
    }

    /**
     * Default setting commands for this menu
     */
    @Override
    public void init() {
        // The base entries go in first, so any key reused below is overwritten by this class's
        // command.
        super.init();
        // The prefix ends open at value=, and the two arrays have two entries each, with
        // 1080P30fps standing alongside 1080P.
        items.put(AbsApi.Config_Video_RecordResolution.name(), new CgiCommand( "set&property=Videores&value=",
                "Camera.Menu.VideoRes", new String[]{"1080P30fps", "720P30fps"},new String[]{"1080P","720P"}));
        // The key string is the same wildcard as the queried property; DefaultMenu names
        // CardStatus here instead.
        items.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new CgiCommand("get&property=Camera.Menu.CardInfo.*", "Camera.Menu.CardInfo.*"));
        items.put(AbsApi.Config_Voice_Microphone.name(), new CgiCommand("set&property=SoundRecord&value=",
                "Camera.Menu.SoundRecord"));
        items.put(AbsApi.Config_Video_FileDuration.name(), new CgiCommand("set&property=LoopingVideo&value=",
                "Camera.Menu.LoopingVideo", new String[]{"1MIN", "3MIN", "5MIN"}));
        items.put(AbsApi.Config_Parking_RecFrame.name(), new CgiCommand("set&property=Timelapse&value=",
                "Camera.Menu.Timelapse", new String[]{"1SEC", "2SEC", "5SEC"},new String[]{"1fps/s","2fps/s","5fps/s"}));
        items.put(AbsApi.Config_Video_Watermark_Items.name(), new CgiCommand("set&property=DateLogoStamp&value=",
                "Camera.Menu.DateLogoStamp", new String[]{"DATE", "OFF"}));
        // The two arrays match except where MID stands beside MIDDLE.
        items.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CgiCommand("set&property=GSensor&value=",
                "Camera.Menu.GSensor", new String[]{"OFF", "LOW", "MID", "HIGH"}, new String[]{"OFF", "LOW", "MIDDLE", "HIGH"}));
        // The device values here (OFF, LEVEL0 to LEVEL2) and their labels are the same four used
        // for VoiceSwitch below.
        items.put(AbsApi.Config_Parking_Sensor.name(), new CgiCommand("set&property=PowerOnGSensor&value=",
                "Camera.Menu.PowerOnGSensor", new String[]{"OFF", "LEVEL0", "LEVEL1", "LEVEL2"}, new String[]{ "OFF","LOW", "MIDDLE", "HIGH"}));
        items.put(AbsApi.Config_Parking_DurationLimit.name(), new CgiCommand("set&property=TimelapseTime&value=",
                "Camera.Menu.TimelapseTime", new String[]{"OFF", "12H", "24H", "48H"}));
        items.put(AbsApi.Config_Voice_SpeakerLevel.name(), new CgiCommand("set&property=VoiceSwitch&value=",
                "Camera.Menu.VoiceSwitch", new String[]{"OFF", "LEVEL0", "LEVEL1", "LEVEL2"}, new String[]{ "OFF","LOW", "MIDDLE", "HIGH"}));
        // Three levels with no OFF, and each label carries a voltage.
        items.put(AbsApi.Config_Volgate_level_items.name(), new CgiCommand("set&property=BatProtect&value=",
                "Camera.Menu.BatProtect", new String[]{"LEVEL0", "LEVEL1", "LEVEL2"}, new String[]{"LOW(11.8V)", "MIDDLE(12.0V)", "HIGH(12.2V)"}));
        // Unlike the password entry below, the SSID command has no key string.
        items.put(AbsApi.Manage_Wifi_Name.name(), new CgiCommand("set&property=Net.WIFI_AP.SSID&value="));
        items.put(AbsApi.Manage_Wifi_Password.name(), new CgiCommand("set&property=Net.WIFI_AP.CryptoKey&value=",
                "Camera.Menu.Net.WIFI_AP.CryptoKey"));
        // Format and factory reset carry their full value in the command, so nothing is left open
        // after value=.
        items.put(AbsApi.Manage_Sdcard_Format.name(),new CgiCommand("set&property=SD0&value=format"));
        items.put(AbsApi.Manage_Reset_Config.name(),new CgiCommand("set&property=FactoryReset&value=FactoryReset"));
        // Must stay after the puts so checkApi sees the complete map.
        onInit();
    }

    /**
     * For an empty model or brand it returns early; otherwise the switch on brand has no cases, so
     * the result is this in every case.
     */
    @Override
    public CameraMenu bind(Device info){
        if (StringUtils.isEmpty(info.model)||StringUtils.isEmpty(info.brand)){
            return  this;
        }
        switch (info.brand){

        }
        return this;
    }

    @Override
    public void loadMenu(Device info) {
        this.device = info;
        // A fresh map drops entries from any earlier load before init refills it.
        items = new HashMap<>();
        init();
        // Runs after init, so its entries can replace init's defaults, and it comes before the
        // puts below, which in turn take precedence over it.
        loadMenuFile(info);
        items.put(AbsApi.Basic_Msg_MailBox.name(), new CgiCommand("set&property=StreamStatus&value=ON"));
        items.put(AbsApi.Basic_Msg_MailBox_2.name(), new CgiCommand("get&property=Camera.Menu.CardInfo.*", "Camera.Menu.CardInfo.*"));
        items.put(AbsApi.Basic_Msg_MailBox_3.name(), new CgiCommand("get&property=Camera.Preview.MJPEG.status.*"));
        // The property is "Camera.Menu." followed by the value of versionKey.
        items.put(AbsApi.Basic_Device_GetBaseinfo.name(), new CgiCommand("get&property=Camera.Menu."+versionKey));
        // Device values go off then on here, while the status strings below list Recording before
        // Standby.
        items.put(AbsApi.Media_Video_SetRecordStatus.name(), new CgiCommand("set&property=Video&value=", null, new String[]{"recordoff", "recordon"}));
        items.put(AbsApi.Media_Video_GetRecordStatus.name(), new CgiCommand("get&property=Camera.Preview.MJPEG.status.*", null, new String[]{"Recording", "Standby"}));
        items.put(AbsApi.Album_Event_FileList.name(), new CgiCommand("dir&property=Event&format=all"));
        items.put(AbsApi.Album_Photo_FileList.name(), new CgiCommand("dir&property=Photo&format=all"));
        items.put(AbsApi.Album_Video_FileList.name(), new CgiCommand("dir&property=Normal&format=all"));
        items.put(AbsApi.Album_Park_FileList.name(), new CgiCommand("dir&property=Parking&format=all"));
        // Rear listings repeat the four front folder names but use the reardir command.
        items.put(AbsApi.Album_Event_Rear_FileList.name(), new CgiCommand("reardir&property=Event&format=all"));
        items.put(AbsApi.Album_Photo_Rear_FileList.name(), new CgiCommand("reardir&property=Photo&format=all"));
        items.put(AbsApi.Album_Video_Rear_FileList.name(), new CgiCommand("reardir&property=Normal&format=all"));
        items.put(AbsApi.Album_Park_Rear_FileList.name(), new CgiCommand("reardir&property=Parking&format=all"));
        items.put(AbsApi.Manage_Reboot_Wifi.name(),new CgiCommand("set&property=Net&value=reset"));

    }

    @Override
    public String getMenuUrlFormat() {
        // One %s slot, filled with the device host to give the menu file URL under /cdv.
        return "http://%s/cdv/cammenu.xml";
    }
}
