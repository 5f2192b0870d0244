/*
 * Narrows the Ouli profile by removing seven settings; thumbnail URLs and loading are passed
 * straight to the parent.
 */
package app.device.menu;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.profile.OuliProfile;
import app.camera.router.DeviceChecker;

/**
 *@description video config menu
 */
public class VideoConfigMenu extends OuliProfile {
    @Override
    public void onInit() {
        // super.onInit is not called, so only these removals run here and the parent's onInit is
        // skipped. Each removal acts on the items present when this runs.
        DeviceChecker.removeApi(items, AbsApi.Config_Video_Exposure);
        DeviceChecker.removeApi(items, AbsApi.Config_Video_DisplayMode);
        DeviceChecker.removeApi(items, AbsApi.Config_Voice_StartUp);
        DeviceChecker.removeApi(items, AbsApi.Config_Motion_Detect);
        DeviceChecker.removeApi(items,AbsApi.Config_Snapshot_ImageSize);
        DeviceChecker.removeApi(items,AbsApi.Config_PowerOff_Delay);
        DeviceChecker.removeApi(items,AbsApi.Config_Video_WideDynamic);
    }


    @Override
    public String getThumbUrl(RemoteFile item, Device device) {
        return super.getThumbUrl(item,device);
    }

    @Override
    public void loadMenu(Device device) {
        super.loadMenu(device);
    }


}
