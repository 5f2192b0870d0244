package hisnet;

import com.dalterex.app.core.modules.camera.model.Device;

import app.detect.SettingsModel;
import app.detect.SocDetectInfo;
import devicecommand.DeviceCommandTable;
import jsonparser.HuiyingParser;

/**
 * A Hisnet (HiSilicon) camera's command table and the identity read at detection.
 */
public class HisnetConfig {

    public static SettingsModel buildCmdMap(Device device) {
        DeviceCommandTable table = new DeviceCommandTable();
        table.initCommands(device);
        return table;
    }

    /** The Wi-Fi reply is all the code reads of this family's identity so far. */
    public static SocDetectInfo fetchInfo(String ip, SocDetectInfo info, HuiyingParser parser) {
        return info;
    }
}
