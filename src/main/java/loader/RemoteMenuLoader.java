package loader;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.HashMap;
import java.util.Map;

import app.menu.CameraMenu;
import app.menu.CgiCommand;

/** Reads the commands of a camera's menu file at a given URL, as CameraMenu reads cammenu.xml. */
public class RemoteMenuLoader {

    /** The commands the file maps to; empty when it cannot be fetched or parsed. */
    public Map<String, CgiCommand> loadCommands(final String url, Device device) {
        CameraMenu menu = new CameraMenu() {
            @Override
            public String getMenuUrlFormat() {
                return url;
            }
        };
        menu.items = new HashMap<>();
        menu.loadMenuFile(device);
        return menu.items;
    }
}
