package app.camera.router;

import androidx.collection.ArrayMap;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Reads the state an AP-mode session reports for its camera.
 */
public class DeviceInfoHelper {
    public static class Info {
        // the stream status the camera reports
        public int status;
    }

    public static Info getInfo(Device device, DeviceManager.Session session) {
        // One session serves one camera, so the device selects nothing more.
        return session.info;
    }

    /** One parameter of a reply; null when it is absent. */
    public static String getParam(ArrayMap<String, String> params, String key) {
        return params.get(key);
    }
}
