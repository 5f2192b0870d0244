package app.camera.router;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

import app.camera.router2.NvtUtils;
import app.menu.CameraMenu;
import app.menu.CgiCommand;
import util.StringUtils;

/** Per-device checks for MStar cameras, and the removal of commands a device lacks from its table. */
public class DeviceChecker {

    /** Drops the command of api from the table. */
    public static void remove(Map<String, CgiCommand> items, AbsApi api) {
        items.remove(api.name());
    }

    public static void removeApi(Map<String, CgiCommand> items, AbsApi api) {
        remove(items, api);
    }

    public static void apply(Map<String, CgiCommand> items, AbsApi api) {
        remove(items, api);
    }

    public static void checkApi(Map<String, CgiCommand> items, AbsApi api) {
        remove(items, api);
    }

    /** An event recording by its name: "emr" in it, or "event" in any case. */
    public static boolean isEmergencyFile(String name) {
        return !StringUtils.isEmpty(name) && (name.contains("emr") || name.toLowerCase().contains("event"));
    }

    /** Whether the camera reported a park album (capability flag 1). */
    public static boolean isSupported(Device device) {
        return device.capacity.cameraParkAlbum == 1;
    }

    /** Every MStar camera is listened to on UDP; nothing in the code singles any out. */
    public static boolean supportsUdpListening(Device device) {
        return true;
    }

    /** Fetches the thumbnail from the path the device's menu gives for the file. */
    public static boolean downloadThumbnail(Device device, RemoteFile file) {
        if (StringUtils.isEmpty(file.thumbnailRemotePath) && device.cmdMap instanceof CameraMenu) {
            file.thumbnailRemotePath = ((CameraMenu) device.cmdMap).getThumbUrl(file, device);
        }
        return NvtUtils.downloadThumbnail(device, file);
    }
}
