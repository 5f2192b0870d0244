package goplus;

import app.detect.SocDetectInfo;

/**
 * Turns the GoPlus settings read at detection into the camera's identity.
 */
public class GoPlusInfoHelper {

    /** values[1..4] hold settings 768 (model), 36866 (Wi-Fi name), 36873 (firmware version), 36867 (Wi-Fi key). */
    public static void fillInfo(SocDetectInfo info, String[] values) {
        info.model = values[1];
        info.ssid = values[2];
        info.firmwareVersion = values[3];
        info.password = values[4];
    }
}
