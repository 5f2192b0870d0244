package allwin;

import com.dalterex.app.core.modules.camera.model.Device;

import app.detect.SettingsModel;
import app.detect.SocDetectInfo;
import jsonparser.HuiyingParser;

/**
 * An AllWin camera's command table and the identity read at detection.
 */
public class AllWinConfig {

    /** No AllWin command is named in the code yet: an empty table. */
    public static SettingsModel buildCmdMap(Device device) {
        return new SettingsModel() {
        };
    }

    /** The device-info reply detection parses is all the code reads of this family so far. */
    public static void fillInfo(SocDetectInfo info, HuiyingParser parser) {
    }
}
