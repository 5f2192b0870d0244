package app.camera.router;

import androidx.collection.ArrayMap;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads the state an AP-mode session reports for its camera, and saves thumbnails cameras send.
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

    /** Writes the thumbnail (image bytes) the camera sent for the file to path; the file, or null. */
    public static File saveThumbnail(RemoteFile file, byte[] thumb, String path) {
        File dest = new File(path);
        try (OutputStream out = new FileOutputStream(dest)) {
            out.write(thumb);
            return dest;
        } catch (IOException e) {
            return null;
        }
    }
}
