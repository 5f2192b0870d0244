package mstar;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.BaseResult;

import app.detect.SettingsModel;
import app.detect.SocConfig;
import app.detect.SocDetectInfo;
import app.detect.SocDetector;
import app.menu.CameraMenu;
import mstarparser.MstarParser;
import util.StringUtils;

/**
 * An MStar camera's command table and the identity read at detection.
 */
public class MStarConfig {

    /** The menu of the device's supplier, else of the app mode, else the plain one, loaded from the camera. */
    public static SettingsModel buildCmdMap(Device device) {
        CameraMenu menu = CameraMenu.createForDevice(device);
        if (menu == null) {
            menu = CameraMenu.createForMode(DalterexSDK.appMode);
        }
        if (menu == null) {
            menu = new CameraMenu();
        }
        menu.loadMenu(device);
        return menu;
    }

    /** Adds the firmware version from the camera's menu values ("0001" counts as none). */
    public static SocDetectInfo fetchDeviceConfig(SocDetectInfo info, MstarParser parser) {
        String url = "http://" + info.ipaddr + SocConfig.HTTP_URL_PRE_MSTAR + "get&property=Camera.Menu.*";
        BaseResult result = SocDetector.request(url, parser);
        if (result == null || !result.isSuccess() || result.values == null) {
            return info;
        }
        String version = result.values.get("camera.menu.fwversion");
        if (StringUtils.isEmpty(version) || "0001".equals(version)) {
            version = result.values.get("camera.menu.devinfo.ver");
        }
        if (!StringUtils.isEmpty(version)) {
            info.firmwareVersion = version;
        }
        return info;
    }
}
