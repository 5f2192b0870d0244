package huiying;

import com.dalterex.app.core.modules.camera.model.Device;

import app.detect.SettingsModel;
import app.detect.SocDetectInfo;
import jsonparser.HuiyingParser;

/**
 * A Huiying camera's command table and the identity read at detection.
 */
public class HuiyingConfig {

    /** No Huiying command is named in the code yet: an empty table. */
    public static SettingsModel buildCmdMap(Device device) {
        return new SettingsModel() {
        };
    }

    /** The network reply (ssid:password) is all the code reads of this family's identity so far. */
    public static SocDetectInfo fetchInfo(String ip, SocDetectInfo info, HuiyingParser parser) {
        return info;
    }
}
