/*
 * Extends the base menu by replacing the resolution and camera switching entries after
 * super.loadMenu fills the map, with resolution values chosen by model.
 */
package app.camera.profile;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.menu.CameraMenu;
import app.menu.CgiCommand;

public class ResolutionMenu extends CameraMenu {

    @Override
    public void loadMenu(Device info) {
        // Runs first so that the puts below overwrite base entries.
        super.loadMenu(info);
        items.put(AbsApi.Config_Video_RecordResolution.name(), new CgiCommand("set&property=Videores&value=",
                "Camera.Menu.VideoRes", new String[]{"1080p30fps", "720p30fps"}));
        // Some models offer other resolution values than the default pair
        switch (info.model){
            case "A301":
                items.put(AbsApi.Config_Video_RecordResolution.name(), new CgiCommand("set&property=Videores&value=",
                        "Camera.Menu.VideoRes", new String[]{"4K", "2K"}));
                break;
            case "A6":
                items.put(AbsApi.Config_Video_RecordResolution.name(), new CgiCommand("set&property=Videores&value=",
                        "Camera.Menu.VideoRes", new String[]{"1440P30FPS", "1080P30FPS"}));
                break;
        }
        // Three camera sources, adding mid.
        items.put(AbsApi.Media_Play_SwitchCamera.name(), new CgiCommand("setcamid&" +
                "property=Camera.Preview.Source.1.Camid&value=", null, new String[]{"front", "rear", "mid"}));
    }
}
