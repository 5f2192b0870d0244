package goplus;

import com.dalterex.app.core.modules.camera.model.Device;

import app.detect.SocConfig;

/**
 * The GoPlus camera's address and modes.
 */
public class ModeUtils {

    /** The camera's address: the GoPlus library's command address. */
    public static String getDeviceIp() {
        return SocConfig.DFT_IPADDR_GOPLUS;
    }

    /** A GoPlus camera records and takes photos each in its own work mode. */
    public static boolean usesWorkMode(Device device) {
        return device.devApiType == 7;
    }

    /** The work mode (0 photo, 1 video, 2 playback) for the app's capture-or-record mode (0 record). */
    public static int toWorkMode(int captureOrRecordMode, boolean playback) {
        return playback ? 2 : captureOrRecordMode == 0 ? 1 : 0;
    }
}
