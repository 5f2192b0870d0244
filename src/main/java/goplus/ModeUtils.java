package goplus;

import app.detect.SocConfig;

/**
 * The GoPlus camera's address and modes.
 */
public class ModeUtils {

    /** The camera's address: the GoPlus library's command address. */
    public static String getDeviceIp() {
        return SocConfig.DFT_IPADDR_GOPLUS;
    }
}
