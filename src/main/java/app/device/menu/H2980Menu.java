/*
 * Adapts the Ouli profile for one camera family. onInit drops the startup-voice and mirror
 * commands, and init adds stream, version, record-status, stamp and parking commands. Thumbnails
 * are mapped from the SD path to a thumb path. loadMenu either swaps in a DefaultMenu's whole item
 * map for one brand, or runs the parent load and, for the H2980II model, adds mirror and flicker
 * commands.
 */
package app.device.menu;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.profile.DefaultMenu;
import app.camera.profile.OuliProfile;
import app.camera.router.DeviceChecker;
import app.menu.CgiCommand;
import util.StringUtils;

public class H2980Menu extends OuliProfile {

    public static final String H2980_2 = "H2980II";

    @Override
    public void onInit() {
        super.onInit();
        DeviceChecker.removeApi(items, AbsApi.Config_Voice_StartUp);
        DeviceChecker.removeApi(items, AbsApi.Config_Video_ALL_MIRROR);
    }

    @Override
    public void init() {
        super.init();
        // These are put after the parent's init, so they replace any entries the parent registered
        // under the same keys.
        items.put(AbsApi.Basic_Msg_MailBox.name(), new CgiCommand("set&property=StreamStatus&value=ON"));
        items.put(AbsApi.Basic_Msg_MailBox_2.name(), new CgiCommand("get&property=Camera.Preview.MJPEG.status.*"));
        items.put(AbsApi.Basic_Device_GetBaseinfo.name(), new CgiCommand("get&property=Net.WIFI_AP.SSID"));
        items.put(AbsApi.DEV_GET_VERSION.name(), new CgiCommand("get&property=Camera.menu.FWVersion"));
        items.put(AbsApi.Media_Video_GetRecordStatus.name(), new CgiCommand("get&property=Camera.Preview.MJPEG.status.*",null,new String[]{"Recording","Standby"}));
        items.put(AbsApi.Config_Video_Watermark_Items.name(),new CgiCommand("set&property=RecStamp&value=","Camera.Menu.RecStamp", new String[]{"DATE", "DATELOGO", "OFF"}));
        items.put(AbsApi.Config_Parking_Guard.name(),new CgiCommand("set&property=ParkingGuard&value=","Camera.Menu.ParkingGuard"));
        items.put(AbsApi.Config_Parking_DurationLimit.name(),
                new CgiCommand("set&property=TimelapsePowerOff&value=","Camera.Menu.TimelapsePowerOff",
                        new String[]{"OFF","12H","24H","48H"}));
    }

    @Override
    public String getThumbUrl(RemoteFile item, Device device) {
        // Every /SD/ in the URL is replaced, so /SD/Normal/a.mp4 becomes /thumb/Normal/a.mp4; a
        // URL without it, such as /DCIM/a.mp4, is prefixed to give /thumb/DCIM/a.mp4.
        if (item.remoteUrl.contains("/SD/")) {
            return item.remoteUrl.replace("/SD/", "/thumb/");
        } else {
            return "/thumb" + item.remoteUrl;
        }
    }

    @Override
    public void loadMenu(Device device) {
        String brand = device.getBrand();
        // For the matching brand the parent load is skipped and items is replaced by DefaultMenu's
        // map, so none of this profile's commands apply; a null or empty brand takes the other
        // branch.
        if (!StringUtils.isEmpty(brand) && brand.equalsIgnoreCase("HUIYING")) {
            DefaultMenu menu = new DefaultMenu();
            menu.loadMenu(device);
            this.items = menu.getItems();
        } else {
            super.loadMenu(device);
            // Comparing from the constant's side makes a null model simply fail to match. The
            // mirror key put here is one that onInit removes, so for this model it is present once
            // this call returns.
            if (H2980_2.equalsIgnoreCase(device.getModel())) {
                items.put(AbsApi.Basic_Msg_MailBox.name(), new CgiCommand("set&property=StreamStatus&value=ON"));
                items.put(AbsApi.Basic_Msg_MailBox_2.name(), new CgiCommand("get&property=Camera.Preview.MJPEG.status.*"));
                items.put(AbsApi.Config_Video_ALL_MIRROR.name(), new CgiCommand("set&property=MirrorFlip&value=", "Camera.Menu.MirrorFlip"));
                items.put(AbsApi.Config_ANTI_FLICKER.name(), new CgiCommand("set&property=Flicker&value=","Camera.Menu.Flicker", new String[]{"50HZ", "60HZ"}));
            }
        }
    }
}
