package platform;

/**
 * Wi-Fi names as the platform reports them: quoted, or "<unknown ssid>" when it cannot tell.
 */
public class SsidUtils {

    /** The SSID without quotes; empty when it is unknown. */
    public static String normalizeSsid(String ssid) {
        if (ssid == null) {
            return "";
        }
        String s = ssid.replace("\"", "");
        return "<unknown ssid>".equals(s) ? "" : s;
    }
}
