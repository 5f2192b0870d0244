/*
 * Builds the table of camera command strings the app sends, keyed by an API constant's name, and
 * picks the subclass to use from a device code or an app mode. loadMenu is the entry point: it
 * runs init to fill a built-in table, then tries to download the camera's menu XML so its menu
 * elements replace every keyed entry, and falls back to the built-in table when that fails. During
 * a load, parseMenuItem turns each menu element into a command and putMenuItem files it under an
 * API key or, for subclasses that opt in, into the shared setting table. The device, versionKey
 * and the items map are shared state, so init, loadMenuFile and addBaseSettings must run in the
 * order loadMenu uses.
 */
package app.menu;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.XmlResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import utils.FileUtils;
import b7.Logger;
import app.detect.SettingItem;
import app.detect.SettingsModel;
import app.camera.router.DeviceChecker;
import app.device.menu.AmberMenu;
import app.device.menu.AzureMenu;
import app.device.menu.CobaltMenu;
import app.device.menu.CoralMenu;
import app.device.menu.CrimsonMenu;
import app.device.menu.EmberMenu;
import app.device.menu.IndigoMenu;
import app.device.menu.IvoryMenu;
import app.device.menu.JadeMenu;
import app.device.menu.MapleMenu;
import app.device.menu.OliveMenu;
import app.device.menu.OnyxMenu;
import app.device.menu.PearlMenu;
import app.device.menu.EDogMenu;
import app.device.menu.SableMenu;
import app.device.menu.SlateMenu;
import app.device.menu.TopazMenu;
import app.camera.profile.BrandMenu;
import app.camera.profile.DefaultMenu;
import app.camera.profile.Mt28Profile;
import app.camera.profile.RecordOffProfile;
import app.camera.profile.ResolutionMenu;
import app.camera.profile.SoundProfile;
import app.camera.profile.SpeedUnitProfile;
import app.camera.profile.OuliProfile;
import app.camera.router2.NvtUtils;
import util.StringUtils;
import download.FileDownloader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Subclasses tune this base by overriding init, onInit, useSettingTable, usesMenuXml,
 * getMenuUrlFormat or bind. Every command lives in the inherited items map, keyed by an AbsApi
 * constant's name().
 */
public class CameraMenu extends SettingsModel {

    /**
     * Created on the first successful download in loadMenuFile and reused by later loads.
     */
    public xml.XmlParser menuParser;

    /**
     * Set by loadMenu before init runs, so init's device-code checks see it. It stays null until
     * the first load.
     */
    public Device device;

    /**
     * parseMenuItem fills the slot with a menu id, e.g. id Flicker gives
     * set&property=Flicker&value=, which ends at value= for the setting's value.
     */
    public String setCommandTemplate = "set&property=%s&value=";

    /**
     * Property suffix for the version query built in addBaseSettings; the default gives
     * get&property=Camera.Menu.FWVersion. parseMenuItem swaps in the id of a menu element titled
     * version.
     */
    public String versionKey = "FWVersion";



    public static CameraMenu createForName(String name) {
        switch (DalterexSDK.appMode) {
            default:
                return null;
        }
    }


    /**
     * Chooses a profile subclass from the device's sp code, matched case-sensitively, and binds
     * the device to it. Returns null when sp is empty or matches none of the nine codes; device
     * itself must not be null.
     */
    public static CameraMenu createForDevice(Device device) {

        if (!StringUtils.isEmpty(device.sp)) {
            switch (device.sp) {
                case "YF":
                    return new RecordOffProfile().bind(device);
                case "WEIYIKE":
                    return new Mt28Profile().bind(device);
                case "HUIYING":
                    return new DefaultMenu().bind(device);
                case "ROADRAY":
                    return new SoundProfile().bind(device);
                case "FSZX":
                    return new ResolutionMenu().bind(device);
                case "LELIAN":
                    return new BrandMenu().bind(device);
                case "Yeestek":
                    return new SpeedUnitProfile().bind(device);
                case "OULI":
                    return new OuliProfile().bind(device);
                case "HALO":
                    return new CrimsonMenu().bind(device);
            }
        }
        return null;
    }

    /**
     * Maps an app mode to its menu subclass; several modes share one class, and any mode not
     * listed returns null. Unlike createForDevice, the instance is not bound to a device.
     */
    public static CameraMenu createForMode(AppMode appMode) {
        switch (appMode) {
            case xiaoshuai:
            case yilu:
            case lenovo:
                return new TopazMenu();

            case motocam:
                return new IvoryMenu();
            case luzhitong:
                return new EmberMenu();
            case hpmizhi:
                return new IndigoMenu();
            case carpotato:
                return new AmberMenu();
            case ruicam:
            case ibox:
                return new EDogMenu();
            case kinta:
            case finalcamx:
                return new CobaltMenu();
            case feichang:
                return new AzureMenu();
            case mufuvideo:
                return new JadeMenu();
            case kycam2:
                return new CoralMenu();
            case navycrest:
            case peztio:
                return new PearlMenu();
            case papago:
            case gocam:
                return new OliveMenu();
            case wolfbox:
            case redtiger:
                return new SableMenu();
            case pasens:
                return new OnyxMenu();
            case xbhk:
            case kaedear:
                return new SlateMenu();
            case onreal:
                return new MapleMenu();
        }
        return null;
    }

    /**
     * Default false, so putMenuItem drops menu items it cannot file instead of adding them to the
     * setting table; a subclass returns true to collect them.
     */
    public boolean useSettingTable() {
        return false;
    }

    /**
     * The base version ignores device and returns this, so the chain in createForDevice still
     * yields the instance; the device field is set later by loadMenu.
     */
    public CameraMenu bind(Device device) {
        return this;
    }

    /**
     * Runs last in init, so its removals act on the finished table. The base drops the
     * display-mode and motion-detect entries that init has just added; a subclass that overrides
     * it can keep or trim others.
     */
    @Override
    public void onInit() {
        DeviceChecker.remove(items, AbsApi.Config_Video_DisplayMode);
        DeviceChecker.remove(items, AbsApi.Config_Motion_Detect);
    }

    /**
     * Fills items with the built-in command set. A later put under the same key replaces the
     * earlier one, which is how the device-code branches below and addBaseSettings override
     * entries.
     */
    @Override
    public void init() {
        items.put(AbsApi.Basic_Device_GetBaseinfo.name(), new CgiCommand("get&property=Net.WIFI_AP.SSID"));
        items.put(AbsApi.Basic_Device_GetCapability.name(), new CgiCommand("get&property=Camera.Menu.DeviceCapability","Camera.Menu.DeviceCapability"));
        items.put(AbsApi.DEV_GET_BATTERY_STATUS.name(), new CgiCommand("get&property=Camera.Battery.Level","Camera.Battery.Level"));
        items.put(AbsApi.DEV_GET_REALTIME_GPS_POS.name(), new CgiCommand("get&property=Camera.Menu.Pos","Camera.Menu.Pos"));
        items.put(AbsApi.DEV_SEND_UPDATE_CMD.name(), new CgiCommand("set&property=UIMode&value=SD_UPDATE"));
        items.put(AbsApi.Basic_Device_SetDate.name(), new CgiCommand("set&property=TimeSettings&value="));
        items.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(),new CgiCommand("get&property=Camera.Menu.SDInfo", "Camera.Menu.SDInfo"));
        items.put(AbsApi.Config_All_Items_Value.name(), new CgiCommand("get&property=Camera.Menu.*"));
        items.put(AbsApi.Config_Video_RecordResolution.name(),new CgiCommand("set&property=Videores&value=", "Camera.Menu.VideoRes", new String[]{"1080P30", "720P30"}));
        items.put(AbsApi.Config_Video_RecordResolution_Capability.name(), new CgiCommand("get&property=Camera.Menu.VideoresCapability","Camera.Menu.VideoresCapability"));
        items.put(AbsApi.Config_Video_ENC.name(),new CgiCommand("set&property=Camera.Menu.EncodeType&value=", "Camera.Menu.EncodeType", new String[]{"H264", "H265"}));
        items.put(AbsApi.Config_Video_FileDuration.name(),new CgiCommand("set&property=LoopingVideo&value=", "Camera.Menu.LoopingVideo", new String[]{"1MIN", "3MIN", "5MIN"}));
        items.put(AbsApi.Config_PowerOff_Delay.name(), new CgiCommand("set&property=PowerOffDelay&value=", "Camera.Menu.PowerOffDelay", new String[]{"OFF", "5SEC", "10SEC", "30SEC"}));
        items.put(AbsApi.Config_Motion_Detect.name(), new CgiCommand("set&property=MTD&value=", "Camera.Menu.MTD", new String[]{"OFF", "LOW", "MIDDLE", "HIGH"}));
        items.put(AbsApi.Config_Parking_DurationLimit.name(),new CgiCommand("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12HOUR", "24HOUR"}));
        items.put(AbsApi.Config_Parking_RecFrame.name(),new CgiCommand("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"OFF", "1fps/s", "2fps/s", "5fps/s"}));
        items.put(AbsApi.Config_Video_WideDynamic.name(),new CgiCommand("set&property=Hdr&value=", "Camera.Menu.HDR"));
        // Thirteen exposure steps whose value and label arrays run in parallel: index 3 sends
        // EVN100 and shows -1.0, and index 6 sends EV0 for +0.0.
        items.put(AbsApi.Config_Video_Exposure.name(), new CgiCommand("set&property=Exposure&value=", "Camera.Menu.EV", new String[]{"EVN200", "EVN167", "EVN133", "EVN100", "EVN067", "EVN033", "EV0", "EVP033", "EVP067", "EVP100", "EVP133", "EVP167", "EVP200"}, new String[]{"-2.0", "-1.6", "-1.3", "-1.0", "-0.6", "-0.3", "+0.0", "+0.3", "+0.6", "+1.0", "+1.3", "+1.6", "+2.0"}));
        items.put(AbsApi.Config_Snapshot_ImageSize.name(),new CgiCommand("set&property=Imageres&value=", "Camera.Menu.ImageRes", new String[]{"1.2MP", "2MP"}));
        items.put(AbsApi.Config_Voice_Ctrl_Switch.name(),new CgiCommand("set&property=VoiceControl&value=", "Camera.Menu.VoiceControl"));
        // Held in a local so the branch below can change its url after it is stored. The map keeps
        // the same object, so the change shows through.
        CgiCommand soundRecordCmd = new CgiCommand("set&property=SoundRecord&value=", "Camera.Menu.SoundRecord");
        items.put(AbsApi.Config_Voice_Microphone.name(), soundRecordCmd);

        // For the one device code tested here, the command uses the full Camera.Menu.SoundRecord
        // property name. This match ignores case, unlike the switch in createForDevice.
        if (device != null && StringUtils.isNotEmpty(device.sp) && "YF".equalsIgnoreCase(device.sp)) {
            soundRecordCmd.url ="set&property=Camera.Menu.SoundRecord&value=";
        }
        items.put(AbsApi.Config_QUERY_Voice_Microphone.name(), new CgiCommand("get&property=Camera.Menu.SoundRecord","Camera.Menu.SoundRecord"));
        items.put(AbsApi.Config_Voice_Tone.name(),new CgiCommand("set&property=Tone&value=", "Camera.Menu.Tone"));
        items.put(AbsApi.Config_Voice_StartUp.name(),new CgiCommand("set&property=SoundIndicator&value=", "Camera.Menu.SoundIndicator"));
        items.put(AbsApi.Config_Video_Vertical_FLIP.name(),new CgiCommand("set&property=UpsideDown&value=", "Camera.Menu.UpsideDown"));
        items.put(AbsApi.Config_Snapshot_SensorLevel.name(),new CgiCommand("set&property=GSensor&value=", "Camera.Menu.GSensor", new String[]{"OFF", "LEVEL0", "LEVEL2", "LEVEL4"}, new String[]{"OFF", "Low", "Middle", "High"}));
        // Two device codes get G-sensor commands with different wire values for the same four
        // labels. Each put replaces the entry made just above.
        if (device != null && StringUtils.isNotEmpty(device.sp)) {
            if ("Yeestek".equalsIgnoreCase(device.sp)) {
                items.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CgiCommand("set&property=GSensor&value=", "Camera.Menu.GSensor", new String[]{"OFF", "Low", "Middle", "High"}, new String[]{"OFF", "Low", "Middle", "High"}));
            } else if ("LELIAN".equalsIgnoreCase(device.sp)) {
                items.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CgiCommand("set&property=GSensor&value=", "Camera.Menu.GSensor", new String[]{"OFF", "LOW", "MID", "HIGH"}, new String[]{"OFF", "Low", "Middle", "High"}));
            }
        }

        // Values run from high to low here, so index 0 sends LEVEL2, shown as High, and index 3
        // turns it off.
        items.put(AbsApi.Config_Parking_Sensor.name(),new CgiCommand("set&property=ParkingMonitor&value=", "Camera.Menu.ParkingMonitor", new String[]{"LEVEL2", "LEVEL1", "LEVEL0", "OFF"}, new String[]{"High", "Middle", "Low", "Off"}));
        items.put(AbsApi.Config_Device_ScreenLight.name(),new CgiCommand("set&property=LCDPower&value=", "Camera.Menu.LCDPower", new String[]{"On", "7SEC", "1MIN", "3MIN"}));
        items.put(AbsApi.Config_ANTI_FLICKER.name(),new CgiCommand("set&property=Flicker&value=", "Camera.Menu.Flicker", new String[]{"50Hz", "60Hz"}));
        items.put(AbsApi.Config_UNIT_SPEED.name(),new CgiCommand("set&property=SpeedUint&value=", "Camera.Menu.SpeedUint", new String[]{"km/h", "mph"}, new String[]{"KM/H", "MPH"}));
        items.put(AbsApi.Config_Volgate_level_items.name(), new CgiCommand("set&property=BatProtect&value=", "Camera.Menu.BatProtect", new String[]{"LEVEL0", "LEVEL1", "LEVEL2"}, new String[]{"LOW(11.8V)", "MIDDLE(12.0V)", "HIGH(12.2V)"}));
        items.put(AbsApi.Config_Video_DisplayMode.name(),new CgiCommand("set&property=TVSystem&value=", "Camera.Menu.TVSystem", new String[]{"PAL", "NTSC"}));
        // These DVRSetConfig commands carry an empty key, so loadMenuFile's sweep of keyed entries
        // leaves them in place when menu.xml is used.
        items.put(AbsApi.Config_Snapshot_Gesture_level.name(),new CgiCommand("set&property=DVRSetConfig&value=", "", new String[]{"1", "2", "3", "0"}, new String[]{"High", "Middle", "Low", "Off"}));
        items.put(AbsApi.Config_UNIT_SPEED.name(), new CgiCommand("set&property=DVRSetConfig&value=", "", new String[]{"0", "1"}, new String[]{"km/h", "MPH"}));
        items.put(AbsApi.Config_ALARM_LDWS.name(), new CgiCommand("set&property=DVRSetConfig&value=", ""));
        items.put(AbsApi.Config_ALARM_FCWS.name(), new CgiCommand("set&property=DVRSetConfig&value=", ""));
        items.put(AbsApi.Config_VOICE_GPS.name(), new CgiCommand("set&property=DVRSetConfig&value=", ""));
        items.put(AbsApi.Config_VOICE_GESTURE_SNAPSHOT.name(), new CgiCommand("set&property=DVRSetConfig&value=", ""));
        items.put(AbsApi.Config_VOICE_GSENSOR_SNAPSHOT.name(), new CgiCommand("set&property=DVRSetConfig&value=", ""));
        items.put(AbsApi.Config_VOICE_PHONE_SNAPSHOT.name(), new CgiCommand("set&property=DVRSetConfig&value=", ""));
        items.put(AbsApi.Config_VOICE_MONITOR.name(), new CgiCommand("set&property=DVRSetConfig&value=", ""));
        items.put(AbsApi.Config_EDOG_SWITCH.name(),new CgiCommand("set&property=Edog&value=", "Camera.Menu.Edog"));
        // Two %s slots, SSID first and key second, so both are sent in one command string.
        items.put(AbsApi.Manage_Wifi_Name_And_Password.name(), new CgiCommand("set&property=Net.WIFI_AP.SSID&value=%s&property=Net.WIFI_AP.CryptoKey&value=%s"));
        items.put(AbsApi.Manage_Wifi_Name.name(), new CgiCommand("set&property=Net.WIFI_AP.SSID&value="));
        items.put(AbsApi.Manage_Wifi_Password.name(), new CgiCommand("set&property=Net.WIFI_AP.CryptoKey&value=","Camera.Menu.PWD"));
        items.put(AbsApi.Manage_Reboot_Wifi.name(), new CgiCommand("set&property=Net.Dev.1.Type&value=AP&property=Net&value=reset"));
        items.put(AbsApi.Manage_Sdcard_Format.name(), new CgiCommand("set&property=SD0&value=format"));
        items.put(AbsApi.Manage_Reset_Config.name(), new CgiCommand("set&property=FactoryReset&value=FactoryReset"));
        // Volume levels are sparse: Off sends 0, Low 1, Middle 5 and High 9.
        items.put(AbsApi.Config_Voice_SpeakerLevel.name(),new CgiCommand("set&property=Volume&value=", "Camera.Menu.Volume", new String[]{"0", "1", "5", "9"}, new String[]{"Off", "Low", "Middle", "High"}));
        items.put(AbsApi.Config_Video_Watermark_Items.name(),new CgiCommand("set&property=RecStamp&value=", "Camera.Menu.RecStamp", new String[]{"DATE", "DATELOGO", "OFF"}));
        items.put(AbsApi.Config_Parking_Guard.name(),new CgiCommand("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));
        items.put(AbsApi.Config_Video_Emr_Rec_Lock.name(),new CgiCommand("set&property=EmerRec&value=", "Camera.Menu.EmerRec"));
        // Radar modes skip 2: Highway sends 1, City1 3, City2 4, Auto 5 and Signature 6.
        items.put(AbsApi.Alarm_RadarMode.name(), new CgiCommand("set&property=Alarm.RadarMode&value=", "Alarm.RadarMode", new String[]{"1", "3", "4", "5", "6"}, new String[]{"Highway", "City1", "City2", "Auto", "Signature"}));
        items.put(AbsApi.Alarm_HighwaySpeedLimit.name(),new CgiCommand("set&property=Alarm.HighwaySpeedLimit&value=", "Alarm.HighwaySpeedLimit"));
        items.put(AbsApi.Alarm_City1SpeedLimit.name(),new CgiCommand("set&property=Alarm.City1SpeedLimit&value=", "Alarm.City1SpeedLimit"));
        items.put(AbsApi.Alarm_City2SpeedLimit.name(),new CgiCommand("set&property=Alarm.City2SpeedLimit&value=", "Alarm.City2SpeedLimit"));
        items.put(AbsApi.Alarm_RadarSpeedLimit.name(),new CgiCommand("set&property=Alarm.RadarSpeedLimit&value=", "Alarm.RadarSpeedLimit"));
        items.put(AbsApi.Alarm_RadarMuteSpeed.name(),new CgiCommand("set&property=Alarm.RadarMuteSpeed&value=", "Alarm.RadarMuteSpeed", new String[]{"0", "10", "20", "30", "40", "50", "60", "70"}));
        items.put(AbsApi.Alarm_RadarOffSpeed.name(),new CgiCommand("set&property=Alarm.RadarOffSpeed&value=", "Alarm.RadarOffSpeed", new String[]{"0", "10", "20", "30", "40", "50", "60", "70"}));
        // Value 0 is shown as Auto; the other values show as they are sent.
        items.put(AbsApi.Alarm_AREA.name(),new CgiCommand("set&property=Alarm.AREA&value=", "Alarm.AREA", new String[]{"0", "400", "500", "600", "700", "800", "900", "1000"}, new String[]{"Auto", "400", "500", "600", "700", "800", "900", "1000"}));
        items.put(AbsApi.Alarm_OverspeedOffset.name(), new CgiCommand("set&property=Alarm.OverspeedOffset&value=", "Alarm.OverspeedOffset", new String[]{"Off", "5", "10", "15", "20", "30", "40"}));
        items.put(AbsApi.Alarm_AutoMute.name(), new CgiCommand("set&property=Alarm.AutoMute&value=", "Alarm.AutoMute"));
        items.put(AbsApi.Alarm_HumanVoice.name(), new CgiCommand("set&property=Alarm.HumanVoice&value=","Alarm.HumanVoice"));
        items.put(AbsApi.Alarm_ExtraMute.name(), new CgiCommand("set&property=Alarm.ExtraMute&value=","Alarm.ExtraMute"));
        items.put(AbsApi.Alarm_DemoMode.name(), new CgiCommand("set&property=Alarm.DemoMode&value=", "Alarm.DemoMode"));
        items.put(AbsApi.Alarm_SpeedCam.name(), new CgiCommand("set&property=Alarm.SpeedCam&value=","Alarm.SpeedCam"));
        items.put(AbsApi.Alarm_GPS.name(), new CgiCommand("set&property=Alarm.GPS&value=", "Alarm.GPS"));
        items.put(AbsApi.Alarm_XBand.name(), new CgiCommand("set&property=Alarm.XBand&value=","Alarm.XBand"));
        items.put(AbsApi.Alarm_Kband.name(), new CgiCommand("set&property=Alarm.Kband&value=", "Alarm.Kband"));
        items.put(AbsApi.Alarm_Laser.name(), new CgiCommand("set&property=Alarm.Laser&value=", "Alarm.Laser"));
        items.put(AbsApi.Alarm_KRIS.name(), new CgiCommand("set&property=Alarm.KRIS&value=","Alarm.KRIS"));
        items.put(AbsApi.Alarm_BINAR.name(), new CgiCommand("set&property=Alarm.BINAR&value=", "Alarm.BINAR"));
        items.put(AbsApi.Alarm_CORDON.name(), new CgiCommand("set&property=Alarm.CORDON&value=", "Alarm.CORDON"));
        items.put(AbsApi.Alarm_KRECHET.name(), new CgiCommand("set&property=Alarm.KRECHET&value=", "Alarm.KRECHET"));
        items.put(AbsApi.Alarm_ROBOT.name(), new CgiCommand("set&property=Alarm.ROBOT&value=", "Alarm.ROBOT"));
        items.put(AbsApi.Alarm_RADIS.name(), new CgiCommand("set&property=Alarm.RADIS&value=","Alarm.RADIS"));
        items.put(AbsApi.Alarm_VIZIR.name(), new CgiCommand("set&property=Alarm.VIZIR&value=", "Alarm.VIZIR"));
        items.put(AbsApi.Alarm_ARENA.name(), new CgiCommand("set&property=Alarm.ARENA&value=", "Alarm.ARENA"));
        items.put(AbsApi.Alarm_SKAT.name(), new CgiCommand("set&property=Alarm.SKAT&value=", "Alarm.SKAT"));
        items.put(AbsApi.Alarm_OSKON.name(), new CgiCommand("set&property=Alarm.OSKON&value=", "Alarm.OSKON"));
        items.put(AbsApi.Alarm_CYCLOPE.name(), new CgiCommand("set&property=Alarm.CYCLOPE&value=","Alarm.CYCLOPE"));
        items.put(AbsApi.Alarm_VOCORD.name(), new CgiCommand("set&property=Alarm.VOCORD&value=", "Alarm.VOCORD"));
        items.put(AbsApi.Alarm_CW.name(), new CgiCommand("set&property=Alarm.CW&value=", "Alarm.CW"));
        items.put(AbsApi.Alarm_SOKOL.name(), new CgiCommand("set&property=Alarm.SOKOL&value=", "Alarm.SOKOL"));
        items.put(AbsApi.Alarm_POLISCAN.name(), new CgiCommand("set&property=Alarm.POLISCAN&value=","Alarm.POLISCAN"));
        items.put(AbsApi.Alarm_LISD.name(), new CgiCommand("set&property=Alarm.LISD&value=", "Alarm.LISD"));
        items.put(AbsApi.Alarm_AMATA.name(), new CgiCommand("set&property=Alarm.AMATA&value=","Alarm.AMATA"));
        items.put(AbsApi.Alarm_Strelka.name(), new CgiCommand("set&property=Alarm.Strelka&value=","Alarm.Strelka"));
        // Runs after the entries above, so its versions of shared keys win. For example,
        // Basic_Device_GetBaseinfo becomes the version query and Manage_Reboot_Wifi becomes the
        // short Net reset.
        addBaseSettings();
        onInit();
    }

    /**
     * Turns a menu command into a SettingItem in settingTable, keyed by its property. A command
     * with one value or none adds nothing, while two values that are not an ON/OFF pair, such as
     * 50Hz and 60Hz, become a list. cmd.property must be set; parseMenuItem always sets it for the
     * commands that putMenuItem passes in.
     */
    public void addSettingItem(CgiCommand cmd, Map<Integer, SettingItem> settingTable) {
        // a two-value ON/OFF item is shown as a switch, anything longer as a list
        final boolean isSwitch = cmd.values != null && cmd.values.length == 2
                && (cmd.values[0].equalsIgnoreCase("ON") || cmd.values[1].equalsIgnoreCase("ON"))
                && (cmd.values[0].equalsIgnoreCase("OFF") || cmd.values[1].equalsIgnoreCase("OFF"));
        if (isSwitch) {
            // The map is keyed by the hash of cmd.property, so two keys with equal hash codes share one
            // slot and the later one replaces the earlier. The third argument is 1 for a switch
            // and 0 for a list.
            settingTable.put(cmd.property.hashCode(), new SettingItem(cmd.property, 9002, 1, cmd.title, cmd.description, cmd.values, cmd.labels));
            Logger.w(tag, "settingTable add switch:" + cmd.property);
        } else {
            if (cmd.values != null && cmd.values.length >= 2) {
                settingTable.put(cmd.property.hashCode(), new SettingItem(cmd.property, 9002, 0, cmd.title, cmd.description, cmd.values, cmd.labels));
                Logger.w(tag, "settingTable add item:" + cmd.property);
            }
        }
    }

    /**
     * Derives the thumbnail path from the remote path: /SD/Normal/a.mp4 becomes
     * /thumb/Normal/a.mp4, and a path without /SD/, such as /Photo/b.jpg, gets /thumb in front to
     * give /thumb/Photo/b.jpg. Every /SD/ in the path is replaced, not only the first.
     */
    public String getThumbUrl(RemoteFile file, Device device) {
        if (file.remoteUrl.contains("/SD/")) {
            return file.remoteUrl.replace("/SD/", "/thumb/");
        }
        return "/thumb" + file.remoteUrl;
    }


    /**
     * Puts the commands every menu source shares: stream and heartbeat calls, the version query,
     * album listings for each camera (dir, reardir, middir), and the record, capture,
     * camera-switch and mode toggles. loadMenu runs it again after a menu.xml load.
     */
    public void addBaseSettings() {
        items.put(AbsApi.Basic_Msg_MailBox.name(), new CgiCommand("set&property=StreamStatus&value=ON"));
        items.put(AbsApi.Basic_Msg_MailBox_2.name(), new CgiCommand("get&property=Camera.Preview.MJPEG.status.*"));
        items.put(AbsApi.Basic_Msg_MailBox_3.name(), new CgiCommand("set&property=Heartbeat"));
        items.put(AbsApi.DEV_GET_VERSION.name(), new CgiCommand("get&property=Camera.Menu." + versionKey));
        items.put(AbsApi.Basic_Device_GetBaseinfo.name(), new CgiCommand("get&property=Camera.Menu." + versionKey));
        items.put(AbsApi.Media_Play_GetCameraNum.name(), new CgiCommand("get&property=Camera.Preview.*"));
        items.put(AbsApi.Media_Play_GetCameraPresentInfo.name(),new CgiCommand("get&property=Camera.Menu.RearStarus"));
        items.put(AbsApi.Manage_Reboot_Wifi.name(), new CgiCommand("set&property=Net&value=reset"));
        items.put(AbsApi.Album_Event_DeleteFile.name(), new CgiCommand("del&property="));
        items.put(AbsApi.Album_Event_FileList.name(), new CgiCommand("dir&property=Event&format=all"));
        items.put(AbsApi.Album_Photo_FileList.name(), new CgiCommand("dir&property=Photo&format=all"));
        items.put(AbsApi.Album_Video_FileList.name(), new CgiCommand("dir&property=Normal&format=all"));
        items.put(AbsApi.Album_Event_Rear_FileList.name(), new CgiCommand("reardir&property=Event&format=all"));
        items.put(AbsApi.Album_Photo_Rear_FileList.name(), new CgiCommand("reardir&property=Photo&format=all"));
        items.put(AbsApi.Album_Video_Rear_FileList.name(), new CgiCommand("reardir&property=Normal&format=all"));
        items.put(AbsApi.Album_Event_Mid_FileList.name(), new CgiCommand("middir&property=Event&format=all"));
        items.put(AbsApi.Album_Photo_Mid_FileList.name(), new CgiCommand("middir&property=Photo&format=all"));
        items.put(AbsApi.Album_Video_Mid_FileList.name(), new CgiCommand("middir&property=Normal&format=all"));
        // Index 0 sends recordoff and index 1 sends recordon.
        items.put(AbsApi.Media_Video_SetRecordStatus.name(), new CgiCommand("set&property=Video&value=", null, new String[]{"recordoff", "recordon"}));
        items.put(AbsApi.Media_Video_GetRecordStatus.name(), new CgiCommand("get&property=Camera.Preview.MJPEG.status.record", null, new String[]{"Recording", "Standby"}));
        items.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(), new CgiCommand("set&property=Video&value=capture"));
        // Index 0 selects the front camera and index 1 the rear.
        items.put(AbsApi.Media_Play_SwitchCamera.name(),new CgiCommand("setcamid&property=Camera.Preview.Source.1.Camid&value=", null, new String[]{"front", "rear"}));
        items.put(AbsApi.UI_Into_Setting.name(), new CgiCommand("set&property=Setting&value=", null, new String[]{"exit", "enter"}));
        items.put(AbsApi.UI_Into_Playback.name(),new CgiCommand("set&property=Playback&value=", null, new String[]{"exit", "enter"}));
    }


    /**
     * Default true: loadMenu tries the camera's menu.xml before settling on init's table. A
     * subclass returning false skips the download.
     */
    public boolean usesMenuXml() {
        return true;
    }


    /**
     * Rebuilds items for device in this order: the built-in table, then menu.xml when used, then
     * the base commands, then a rebind of the shared setting table. The fallback path returns
     * straight after init.
     */
    public void loadMenu(Device device) {
        this.device = device;
        // A fresh map, so no entry from an earlier device survives the reload.
        items = new HashMap<>();
        boolean menuLoaded = false;
        if (this.usesMenuXml()) {
            Logger.w(tag, "try load from menu.xml");
            // the app-defined table first: loadMenuFile keeps its unkeyed commands
            init();
            menuLoaded = loadMenuFile(device);
        }
        // Falls back to the app-defined table when the download or parse fails (after init() the
        // map always holds more than five entries). The setting table is rebound only on the
        // menu.xml path below.
        if (!menuLoaded || items.size() <= 5) {
            Logger.w(tag, "menu.xml is so few, use app defined.");
            init();
            return;
        }

        Logger.w(tag, "use menu.xml and base map");
        // Re-adding the base commands after parsing lets DEV_GET_VERSION and
        // Basic_Device_GetBaseinfo use a versionKey the file may have changed.
        addBaseSettings();

        // Hidden settings that putMenuItem collected during parsing become the visible settings
        // after the clear, and then the table binds to this menu.
        if (DalterexSDK.settingTable != null) {
            DalterexSDK.settingTable.clearSettings();
            DalterexSDK.settingTable.settings.putAll(DalterexSDK.settingTable.hiddenSettings);
            DalterexSDK.settingTable.bindModel(this);
        }

    }

    /**
     * Overridable address of the menu file; loadMenuFile puts the device's IP address in the %s.
     */
    public String getMenuUrlFormat() {
        return "http://%s/cammenu.xml";
    }

    /**
     * Downloads the menu file into the temp cache, parses it and replaces every keyed built-in
     * entry with the file's menu items. Returns true once the document parses, even if it holds no
     * menu element. Returns false when the file is missing, the parse fails or an IOException
     * occurs, and in those cases items stays as init built it.
     */
    public boolean loadMenuFile(Device device) {
        final String url = String.format(this.getMenuUrlFormat(), device.ipAddrStr);
        File to = new File(StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.getNameFromUrl(url));
        // Deleting any stale copy first means the exists check below reflects only this download.
        if (to.exists() && to.isFile())
            to.delete();
        final FileDownloader fd = new FileDownloader();
        try {
            fd.download(url, to, null, false);
            if (to.exists()) {
                Logger.w(tag, "handle menu file:" + to.getAbsolutePath());
                if (menuParser == null) {
                    menuParser = new xml.XmlParser();
                }
                XmlResult doc = menuParser.parse(to);
                if (doc.isSuccess()) {
                    // When the file gives a non-empty livePath, it becomes the device's live
                    // stream URL.
                    String livePath = NvtUtils.getElementString(doc, "livePath");
                    if (!StringUtils.isEmpty(livePath)) {
                        device.streamLiveUrl = livePath;
                        Logger.w(tag, "rtsp path:" + device.streamLiveUrl);
                    }

                    // drop every entry bound to a menu key; the menu file supplies those
                    Map<String, CgiCommand> builtIn = new HashMap<>(items);
                    Iterator<Map.Entry<String, CgiCommand>> iterator = items.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, CgiCommand> entry = iterator.next();
                        if (!StringUtils.isEmpty(entry.getValue().property)) {
                            iterator.remove();
                        }
                    }

                    // getElementsByTagName matches menu elements at any depth, in document order,
                    // so a later element filed under the same key replaces an earlier one.
                    NodeList menuList = doc.document.getElementsByTagName("menu");
                    if (menuList != null && menuList.getLength() > 0) {
                        for (int i = 0; i < menuList.getLength(); i++) {
                            Node node = menuList.item(i);
                            CgiCommand item = parseMenuItem(node);
                            putMenuItem(item);
                            // a menu item named by a dropped entry's key (Alarm.RadarMode,
                            // Camera.Battery.Level) keeps that entry
                            for (Map.Entry<String, CgiCommand> entry : builtIn.entrySet()) {
                                // The match is against the full property, so a menu id such as
                                // VideoRes does not equal Camera.Menu.VideoRes and that built-in
                                // stays removed. A restored entry is put after putMenuItem, so it
                                // wins over a menu item filed under the same key.
                                if (item.id.equals(entry.getValue().property)) {
                                    items.put(entry.getKey(), entry.getValue());
                                }
                            }
                        }
                    }
                    return true;
                }
            }
        } catch (IOException exception) {
            Logger.logException(tag, exception);
        }
        return false;
    }

    /**
     * Turns one menu element into a set command whose property is Camera.Menu. plus the element's
     * id. Five titles, matched ignoring case, instead write a dedicated entry into items or change
     * versionKey. For those the returned command has no title or values, so putMenuItem's
     * setting-table branch skips it.
     */
    public CgiCommand parseMenuItem(Node menuNode) {

        final Node id = menuNode.getAttributes().getNamedItem("id");
        final String nodeValue = id.getNodeValue();
        CgiCommand command = new CgiCommand(String.format(setCommandTemplate, nodeValue));
        command.property = "Camera.Menu." + nodeValue;
        command.id = nodeValue;

        Logger.w(tag, "the id is:" + nodeValue);
        // A missing title attribute, like a missing id above, throws a NullPointerException, so
        // every menu element needs both.
        final Node title = menuNode.getAttributes().getNamedItem("title");
        final String titleValue = title.getNodeValue();
        if (titleValue.equalsIgnoreCase("wifi ssid")) {
            // Example: an element with id SSID titled wifi ssid gives set&property=SSID&value=
            // under Manage_Wifi_Name.
            items.put(AbsApi.Manage_Wifi_Name.name(), new CgiCommand(String.format(setCommandTemplate, nodeValue), "Camera.Menu." + nodeValue));
        } else if (titleValue.equalsIgnoreCase("wifi passwd")) {
            items.put(AbsApi.Manage_Wifi_Password.name(), new CgiCommand(String.format(setCommandTemplate, nodeValue), "Camera.Menu." + nodeValue));
        } else if (titleValue.equalsIgnoreCase("tfcard info")) {
            // The SD-card query uses the bare id as both request property and key, without the
            // Camera.Menu. prefix.
            items.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new CgiCommand("get&property=" + nodeValue, nodeValue));
        } else if (titleValue.equalsIgnoreCase("factoryreset")) {
            // The id fills both slots: id Reset gives set&property=Reset&value=Reset.
            items.put(AbsApi.Manage_Reset_Config.name(), new CgiCommand(String.format("set&property=%s&value=%s", nodeValue, nodeValue)));
        } else if (titleValue.equalsIgnoreCase("version")) {
            // Only stored here. addBaseSettings, which loadMenu runs after the parse, builds the
            // version query from it.
            this.versionKey = nodeValue;
        } else {
            final NodeList children = menuNode.getChildNodes();
            if (children != null && children.getLength() > 0) {
                List<String> ids = new ArrayList<>();
                List<String> labels = new ArrayList<>();
                for (int j = 0; j < children.getLength(); j++) {
                    Node item = children.item(j);
                    // Only element children count, so whitespace text and comments between them
                    // are skipped. Each element other than description must have an id attribute.
                    // Its id becomes a value and its text becomes the matching label.
                    if (item instanceof Element) {
                        // An element named description only fills command.description.
                        if (item.getNodeName().equalsIgnoreCase("description")) {
                            command.description = item.getTextContent();
                        } else {
                            Node subId = item.getAttributes().getNamedItem("id");
                            if (subId == null) {
                                continue;
                            }
                            final String subIdValue = subId.getNodeValue();
                            final String text = item.getTextContent();
                            ids.add(subIdValue);
                            labels.add(text);
                        }
                    }
                }
                // The title is set only on this branch, and only when the element has child nodes.
                final Node nTitle = menuNode.getAttributes().getNamedItem("title");
                if (nTitle != null) {
                    command.title = nTitle.getNodeValue();
                }
                // When no child element carries an id, values and labels stay null, and
                // addSettingItem would add nothing for this command.
                if (ids.size() > 0) {
                    // an ON/OFF pair is stored as OFF first
                    if (ids.size() == 2
                            && ids.get(0).equalsIgnoreCase("ON") && ids.get(1).equalsIgnoreCase("OFF")) {
                        command.values = new String[]{ids.get(1), ids.get(0)};
                        command.labels = new String[]{labels.get(1), labels.get(0)};

                    } else {
                        command.values = ids.toArray(new String[0]);
                        command.labels = labels.toArray(new String[0]);
                    }
                }
            }
        }
        return command;
    }

    /**
     * Files a parsed menu item under the AbsApi key its id names, compared in lower case, so
     * SpeedUint and speedunit both reach Config_UNIT_SPEED. Several ids share a key, and the last
     * one put wins. An id with no case is not stored in items; it goes to the hidden settings only
     * when the subclass uses a setting table, the item has a title and the table exists.
     */
    public void putMenuItem(CgiCommand item) {
        String sId = item.id.toLowerCase();
        switch (sId) {
            case "scene":
                items.put(AbsApi.Config_Scene.name(), item);
                break;
            case "imageres":
                items.put(AbsApi.Config_Snapshot_ImageSize.name(), item);
                break;
            case "videores":
                items.put(AbsApi.Config_Video_RecordResolution.name(), item);
                break;
            case "timelapsetime":
                items.put(AbsApi.Config_Parking_DurationLimit.name(), item);
                break;
            case "timelapse":
                items.put(AbsApi.Config_Parking_RecFrame.name(), item);
                break;
            case "gesture":
                items.put(AbsApi.Config_VOICE_GESTURE_SNAPSHOT.name(), item);
                break;
            case "datelogostamp":
                items.put(AbsApi.Config_Video_Watermark_Items.name(), item);
                break;
            case "loopingvideo":
                items.put(AbsApi.Config_Video_FileDuration.name(), item);
                break;
            case "micsensitivity":
                items.put(AbsApi.Config_Microphone_Record_Sentivity.name(), item);
                break;
            case "volume":
            case "voiceswitch":
                items.put(AbsApi.Config_Voice_SpeakerLevel.name(), item);
                break;
            case "powerongsensor":
                items.put(AbsApi.Config_Parking_Sensor.name(), item);
                break;
            case "screensaver":
            case "lcdpowersave":
                items.put(AbsApi.Config_Device_ScreenSaverMode.name(), item);
                break;
            case "lcdpower":
                items.put(AbsApi.Config_Device_ScreenLight.name(), item);
                break;
            case "flicker":
                items.put(AbsApi.Config_ANTI_FLICKER.name(), item);
                break;
            case "speeduint":
            case "speedunit":
                items.put(AbsApi.Config_UNIT_SPEED.name(), item);
                break;
            case "upsidedown":
                items.put(AbsApi.Config_Video_Vertical_FLIP.name(), item);
                break;
            case "language":
                items.put(AbsApi.Basic_Device_SetLanguage.name(), item);
                break;
            case "gsensor":
                items.put(AbsApi.Config_Snapshot_SensorLevel.name(), item);
                break;
            case "soundrecord":
            case "soundrecording":
                items.put(AbsApi.Config_Voice_Microphone.name(), item);
                break;
            case "voicecontrol":
                items.put(AbsApi.Config_Voice_Ctrl_Switch.name(), item);
                break;
            case "ev":
            case "exposure":
                items.put(AbsApi.Config_Video_Exposure.name(), item);
                break;
            case "color":
                items.put(AbsApi.Config_Video_color.name(), item);
                break;
            case "timezone":
                items.put(AbsApi.Config_Time_Zone.name(), item);
                break;
            default:
                if (useSettingTable() && StringUtils.isNotEmpty(item.title)) {
                    if (DalterexSDK.settingTable != null) {
                        addSettingItem(item, DalterexSDK.settingTable.hiddenSettings);
                    }
                }
                break;
        }
    }


}
