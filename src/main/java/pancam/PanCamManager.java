package pancam;

/**
 * The PanCam (iCatch panorama) camera session: connects, and holds the SSID the camera reports.
 */
public class PanCamManager {
    private static final PanCamManager INSTANCE = new PanCamManager();

    /** Set when the connected camera reports its SSID. */
    public volatile String deviceSsid;

    public static PanCamManager getInstance() {
        return INSTANCE;
    }

    /** No PanCam SDK session is opened in this build yet, so the connect fails. */
    public boolean connect(Object param) {
        return false;
    }
}
