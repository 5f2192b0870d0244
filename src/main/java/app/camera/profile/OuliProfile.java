/*
 * Builds the CGI command map for Ouli cameras and tailors it from a version code held in
 * OuliConfig. init fills items with stream, heartbeat, firmware, G-sensor, parking, album, format
 * and reset commands. It then lets applyOuliCodeSettings put new entries or pass keys to
 * DeviceChecker, one code character per feature, and runs onInit last. addBaseSettings follows the
 * same path with only the stream and heartbeat commands. bind picks a brand subclass for a device
 * and falls back to a plain OuliProfile.
 */
package app.camera.profile;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.device.menu.H2980Menu;
import device.LicensedBrandMenu;
import device.PartnerBrandMenu;
import device.RetailBrandMenu;
import app.camera.router.DeviceChecker;
import app.camera.router.OuliConfig;
import app.menu.CameraMenu;
import app.menu.CgiCommand;
import b7.Logger;
import util.StringUtils;

public class OuliProfile extends CameraMenu {

    /**
     * Runs the base onInit first, then passes the wide-dynamic and screen-light keys to
     * DeviceChecker; init calls this last, so the checker sees the map as the version code left
     * it.
     */
    @Override
    public void onInit(){
        super.onInit();
        DeviceChecker.apply(items,AbsApi.Config_Video_WideDynamic);
        DeviceChecker.apply(items,AbsApi.Config_Device_ScreenLight);
    }
    @Override
    public void init(){
        super.init();
        // Stream start, preview status query and heartbeat are the same three commands that
        // addBaseSettings puts.
        items.put(AbsApi.Basic_Msg_MailBox.name(), new CgiCommand("set&property=StreamStatus&value=ON"));
        items.put(AbsApi.Basic_Msg_MailBox_2.name(), new CgiCommand("get&property=Camera.Preview.MJPEG.status.*"));
        items.put(AbsApi.Basic_Msg_MailBox_3.name(), new CgiCommand("set&property=Heartbeat"));

        items.put(AbsApi.DEV_GET_VERSION.name(), new CgiCommand("get&property=Camera.menu.FWVersion"));
        // Values and titles pair by position, so LEVEL4 is shown as High and OFF as OFF; index 8
        // of the version code may put this command again or pass the key to DeviceChecker.
        items.put(AbsApi.Config_Snapshot_SensorLevel.name(),new CgiCommand("set&property=GSensor&value=","Camera.Menu.GSensor",new String[]{"LEVEL4","LEVEL2","LEVEL0","OFF"},new String[]{"High","Middle","Low","OFF"}));
        // Default clip lengths: a file-duration character of 0, 1 or 2 puts a LoopingVideo command
        // under this key instead, and 3 puts an empty command.
        items.put(AbsApi.Config_Video_FileDuration.name(),new CgiCommand("set&property=VideoClipTime&value=","Camera.Menu.VideoClipTime",new String[]{"1MIN","2MIN","3MIN"}));
        // These parking lists match what parking character 1 puts; other characters put different
        // lists or pass the keys to DeviceChecker.
        items.put(AbsApi.Config_Parking_RecFrame.name(),new CgiCommand("set&property=Timelapse&value=","Camera.Menu.Timelapse",new String[]{"1fps/s","2fps/s","5fps/s"}));
        items.put(AbsApi.Config_Parking_DurationLimit.name(),new CgiCommand("set&property=TimelapsePowerOff&value=","Camera.Menu.TimelapsePowerOff",new String[]{"OFF","12H","24H",}));

        // Front listings use dir and rear ones use reardir, one pair each for the Event, Normal,
        // Photo and Parking folders.
        items.put(AbsApi.Album_Event_FileList.name(),new CgiCommand("dir&property=Event&format=all"));
        items.put(AbsApi.Album_Event_Rear_FileList.name(),new CgiCommand("reardir&property=Event&format=all"));
        items.put(AbsApi.Album_Video_FileList.name(),new CgiCommand("dir&property=Normal&format=all"));
        items.put(AbsApi.Album_Video_Rear_FileList.name(),new CgiCommand("reardir&property=Normal&format=all"));
        items.put(AbsApi.Album_Photo_FileList.name(),new CgiCommand("dir&property=Photo&format=all"));
        items.put(AbsApi.Album_Photo_Rear_FileList.name(),new CgiCommand("reardir&property=Photo&format=all"));
        items.put(AbsApi.Album_Park_FileList.name(),new CgiCommand("dir&property=Parking&format=all"));
        items.put(AbsApi.Album_Park_Rear_FileList.name(),new CgiCommand("reardir&property=Parking&format=all"));

        // Card format and factory reset carry their value inside the command string, so no option
        // list is given.
        items.put(AbsApi.Manage_Sdcard_Format.name(),new CgiCommand("set&property=SD0&value=format"));
        items.put(AbsApi.Manage_Reset_Config.name(),new CgiCommand("set&property=FactoryReset&value=FactoryReset"));

        // Must run after the defaults above so that its puts under the same keys come later.
        applyOuliCodeSettings();
        // Called last so DeviceChecker works on the map the version code produced.
        onInit();
    }

    /**
     * Starts from a new plain OuliProfile and swaps in a brand subclass only when model and brand
     * are both non-empty. The brand match is exact and case-sensitive, so hp keeps the plain
     * profile. Each subclass must extend OuliProfile to be assigned to this variable.
     */
    @Override
    public CameraMenu bind(Device device){
        OuliProfile profile = new OuliProfile();
        if (!StringUtils.isEmpty(device.model) && !StringUtils.isEmpty(device.brand)) {
            switch (device.brand) {
                case "PEZTIO":
                    profile = new RetailBrandMenu();
                    break;
                case "pasens":
                    profile = new PartnerBrandMenu();
                    break;
                case "HP":
                    profile = new LicensedBrandMenu();
                    break;
                case "WJC":
                    profile = new H2980Menu();
                    break;
            }
        }
        return profile;
    }

    /**
     * Puts the same three stream and heartbeat commands as init, then the version-code settings;
     * unlike init, it does not call onInit afterwards.
     */
    @Override
    public void addBaseSettings() {
        super.addBaseSettings();
        items.put(AbsApi.Basic_Msg_MailBox.name(), new CgiCommand("set&property=StreamStatus&value=ON"));
        items.put(AbsApi.Basic_Msg_MailBox_2.name(), new CgiCommand("get&property=Camera.Preview.MJPEG.status.*"));
        items.put(AbsApi.Basic_Msg_MailBox_3.name(), new CgiCommand("set&property=Heartbeat"));

       applyOuliCodeSettings();
    }

    // Single characters of the version code select the options the camera supports.
    public void applyOuliCodeSettings() {
        // Reads a static field, so every instance sees the same code. A non-empty code must hold
        // at least ten characters, because index 9 is read below; a shorter one makes substring or
        // charAt throw StringIndexOutOfBoundsException.
        String ouliCode = OuliConfig.ouliCode;
        Logger.w(tag, " ouli ver code:" + ouliCode);
        // An empty code leaves every entry from init or addBaseSettings untouched and adds no
        // resolution command.
        if (!StringUtils.isEmpty(ouliCode)) {
            Logger.w(tag, "use ouli's ver code.");
            // Characters at index 2 and 3 form the resolution key; for example, '1' at index 2 and
            // '4' at index 3 give "14", which offers 1600P, 1080P and 720P.
            String charCode = ouliCode.substring(2,4);
            // These starting arrays equal case "00", so a pair with no case, such as "07", still
            // gets the 1080P@30 and 720P@30 list.
            String[] resolutions = new String[]{"1080P@30","720P@30"};
            String[] resolutionsTitle = new String[]{"1080P@30","720P@30"};
            switch (charCode){
                case "00":
                    resolutions = new String[]{"1080P@30","720P@30"};
                    resolutionsTitle = new String[]{"1080P@30","720P@30"};
                    break;
                case "01":
                    resolutions = new String[]{"1080P@30","1080P@25","720P@30","720P@25"};
                    resolutionsTitle = new String[]{"1080P@30","1080P@25","720P@30","720P@25"};
                    break;
                case "02":
                    resolutions = new String[]{"1296P@30","1080P@30","720P@30"};
                    resolutionsTitle = new String[]{"1296P@30","1080P@30","720P@30"};
                    break;
                case "03":
                    resolutions = new String[]{"1080P@30","720P@30","1080P@27.5","720P@27.5"};
                    resolutionsTitle = new String[]{"1080P@30","720P@30","1080P@27.5","720P@27.5"};
                    break;
                case "04":
                    resolutions = new String[]{"1080P@30","720P@29.1"};
                    resolutionsTitle = new String[]{"1080P","720P"};
                    break;
                case "05":
                    resolutions = new String[]{"1296P@30","720P@30"};
                    resolutionsTitle = new String[]{"1296P","720P"};
                    break;
                case "13":
                    resolutions = new String[]{"2160P30fps","1440P30fps","1080P30fps"};
                    resolutionsTitle = new String[]{"2160P","1440P","1080P"};
                    break;
                case "14":
                    resolutions = new String[]{"1600P30fps","1080P30fps","720P30fps"};
                    resolutionsTitle = new String[]{"1600P","1080P","720P"};
                    break;
                case "15":
                    resolutions = new String[]{"2160P30FPS","1440P30FPS","1080P30FPS","2160P25FPS","1440P25FPS","1080P25FPS"};
                    resolutionsTitle = new String[]{"2160P 30fps","1440P 30fps","1080P 30fps","2160P 25fps","1440P 25fps","1080P 25fps"};
                    break;
                case "16":
                    resolutions = new String[]{"1600P30FPS","1440P30FPS","1080P30FPS","720P30FPS"};
                    resolutionsTitle = new String[]{"1600P","1440P","1080P","720P"};
                    break;
                case "17":
                    resolutions = new String[]{"1440P30FPS","1080P30FPS","720P30FPS"};
                    resolutionsTitle = new String[]{"1440P","1080P","720P"};
                    break;
                case "18":
                    resolutions = new String[]{"1296P","1080P"};
                    resolutionsTitle = new String[]{"1296P","1080P"};
                    break;
                default:
                    break;
            }
            // Put for any non-empty code, since every branch above leaves both arrays set.
            items.put(AbsApi.Config_Video_RecordResolution.name(),new CgiCommand("set&property=Videores&value=","Camera.Menu.VideoRes",resolutions,resolutionsTitle));

            // parking timelapse options
            char eCode = ouliCode.charAt(4);
            // Index 4 picks the parking timelapse options: 0 passes both parking keys to
            // DeviceChecker, 1 to 4 put their own lists, and any other character keeps the lists
            // init put.
            switch (eCode){
                case '0':
                    DeviceChecker.apply(items,AbsApi.Config_Parking_RecFrame);
                    DeviceChecker.apply(items,AbsApi.Config_Parking_DurationLimit);
                    break;
                case '1':
                    items.put(AbsApi.Config_Parking_RecFrame.name(),new CgiCommand("set&property=Timelapse&value=","Camera.Menu.Timelapse",new String[]{"1fps/s","2fps/s","5fps/s"}));
                    items.put(AbsApi.Config_Parking_DurationLimit.name(),new CgiCommand("set&property=TimelapsePowerOff&value=","Camera.Menu.TimelapsePowerOff",new String[]{"OFF","12H","24H"}));
                    break;
                case '2':
                    // Option 2 puts OFF first in the frame list; 3 puts OFF last and tops
                    // power-off at 12H; 4 offers only OFF and 1fps/s but adds 48H.
                    items.put(AbsApi.Config_Parking_RecFrame.name(),new CgiCommand("set&property=Timelapse&value=","Camera.Menu.Timelapse",new String[]{"OFF","1fps/s","2fps/s","5fps/s"}));
                    items.put(AbsApi.Config_Parking_DurationLimit.name(),new CgiCommand("set&property=TimelapsePowerOff&value=","Camera.Menu.TimelapsePowerOff",new String[]{"OFF","12H","24H"}));
                    break;
                case '3':
                    items.put(AbsApi.Config_Parking_RecFrame.name(),new CgiCommand("set&property=Timelapse&value=","Camera.Menu.Timelapse",new String[]{"1fps/s","2fps/s","5fps/s","OFF"}));
                    items.put(AbsApi.Config_Parking_DurationLimit.name(),new CgiCommand("set&property=TimelapsePowerOff&value=","Camera.Menu.TimelapsePowerOff",new String[]{"OFF","8H","12H"}));
                    break;
                case '4':
                    items.put(AbsApi.Config_Parking_RecFrame.name(),new CgiCommand("set&property=Timelapse&value=","Camera.Menu.Timelapse",new String[]{"OFF","1fps/s"}));
                    items.put(AbsApi.Config_Parking_DurationLimit.name(),new CgiCommand("set&property=TimelapsePowerOff&value=","Camera.Menu.TimelapsePowerOff",new String[]{"OFF","12H","24H","48H"}));
                    break;
                default:
                    break;
            }

            // video watermark options
            char fCode = ouliCode.charAt(7);
            // Index 7 picks the watermark style, and every branch uses the RecStamp property.
            // Cases 0, 2, 3 and 5 put Watermark_Items and pass the Watermark key to DeviceChecker,
            // while 1 does the reverse with an ON/OFF switch. Case 4 and any unknown character
            // change nothing.
            switch (fCode){
                case '0':
                    items.put(AbsApi.Config_Video_Watermark_Items.name(),new CgiCommand("set&property=RecStamp&value=","Camera.Menu.RecStamp",new String[]{"DATE","DATELOGO","OFF"}));
                    DeviceChecker.apply(items, AbsApi.Config_Video_Watermark);
                    break;
                case '1':
                    items.put(AbsApi.Config_Video_Watermark.name(),new CgiCommand("set&property=RecStamp&value=","Camera.Menu.RecStamp",new String[]{"ON","OFF"}));
                    DeviceChecker.apply(items, AbsApi.Config_Video_Watermark_Items);
                    break;
                case '2':
                    items.put(AbsApi.Config_Video_Watermark_Items.name(),new CgiCommand("set&property=RecStamp&value=","Camera.Menu.RecStamp",new String[]{"DATE","OFF"}));
                    DeviceChecker.apply(items, AbsApi.Config_Video_Watermark);
                    break;
                case '3':
                    items.put(AbsApi.Config_Video_Watermark_Items.name(),new CgiCommand("set&property=RecStamp&value=","Camera.Menu.RecStamp",new String[]{"DATELOGO","DATELOGOSPEED"}));
                    DeviceChecker.apply(items, AbsApi.Config_Video_Watermark);
                    break;
                case '5':
                    items.put(AbsApi.Config_Video_Watermark_Items.name(),new CgiCommand("set&property=RecStamp&value=","Camera.Menu.RecStamp",new String[]{"OFF","LOGO","DATE","DATELOGO"}));
                    DeviceChecker.apply(items, AbsApi.Config_Video_Watermark);
                    break;
                default:
                    break;
            }

            // parking guard and G-sensor options
            char gCode = ouliCode.charAt(8);
            // Index 8 sets parking guard and G-sensor: 0 passes both keys to DeviceChecker and 1
            // puts both. Case 2 passes the guard key to DeviceChecker and puts the G-sensor. Case
            // 3 does the same and also adds a ParkingMonitor level setting.
            switch (gCode){
                case '0':
                    DeviceChecker.apply(items,AbsApi.Config_Parking_Guard);
                    DeviceChecker.apply(items, AbsApi.Config_Snapshot_SensorLevel);
                    break;
                case '1':
                    items.put(AbsApi.Config_Parking_Guard.name(),new CgiCommand("set&property=ParkingGuard&value=","Camera.Menu.ParkingGuard"));
                    items.put(AbsApi.Config_Snapshot_SensorLevel.name(),new CgiCommand("set&property=GSensor&value=","Camera.Menu.GSensor",new String[]{"LEVEL4","LEVEL2","LEVEL0","OFF"},new String[]{"High","Middle","Low","OFF"}));
                    break;
                case '2':
                    DeviceChecker.apply(items,AbsApi.Config_Parking_Guard);
                    items.put(AbsApi.Config_Snapshot_SensorLevel.name(),new CgiCommand("set&property=GSensor&value=","Camera.Menu.GSensor",new String[]{"LEVEL4","LEVEL2","LEVEL0","OFF"},new String[]{"High","Middle","Low","OFF"}));
                    break;
                case '3':
                    DeviceChecker.apply(items,AbsApi.Config_Parking_Guard);
                    // ParkingMonitor runs LEVEL2, LEVEL1, LEVEL0 before OFF, while the G-sensor
                    // list uses LEVEL4, LEVEL2, LEVEL0.
                    items.put(AbsApi.Config_Parking_Sensor.name(),new CgiCommand("set&property=ParkingMonitor&value=","Camera.Menu.ParkingMonitor",new String[]{"LEVEL2","LEVEL1","LEVEL0","OFF"},new String[]{"High","Middle","Low","Off"}));
                    items.put(AbsApi.Config_Snapshot_SensorLevel.name(),new CgiCommand("set&property=GSensor&value=","Camera.Menu.GSensor",new String[]{"LEVEL4","LEVEL2","LEVEL0","OFF"},new String[]{"High","Middle","Low","OFF"}));
                    break;
                default:
                    break;
            }

            // loop recording file duration options
            char hCode = ouliCode.charAt(9);
            Logger.w(tag, "set file duration hide code:" + hCode);
            // Index 9 sets file duration: 0 to 2 switch the property from init's VideoClipTime to
            // LoopingVideo with different lengths; for example, 2 offers 1MIN, 3MIN and 5MIN.
            switch (hCode) {
                case '0':
                    items.put(AbsApi.Config_Video_FileDuration.name(),new CgiCommand("set&property=LoopingVideo&value=","Camera.Menu.LoopingVideo",new String[]{"30S","1MIN", "3MIN"}));
                    break;
                case '1':
                    items.put(AbsApi.Config_Video_FileDuration.name(),new CgiCommand("set&property=LoopingVideo&value=","Camera.Menu.LoopingVideo",new String[]{"1MIN", "2MIN", "3MIN"}));
                    break;
                case '2':
                    items.put(AbsApi.Config_Video_FileDuration.name(),new CgiCommand("set&property=LoopingVideo&value=","Camera.Menu.LoopingVideo",new String[]{"1MIN", "3MIN", "5MIN"}));
                    break;
                case '3':
                    // Keeps the key, but with an empty command string and no option list.
                    items.put(AbsApi.Config_Video_FileDuration.name(), new CgiCommand(""));
                    break;
                // Any other character keeps the VideoClipTime command that init put.
                default:
                    break;
            }
        }
    }

    /**
     * Only delegates to the base loadMenu and adds no Ouli step.
     */
    @Override
    public void loadMenu(Device device) {
        super.loadMenu(device);
    }


}
