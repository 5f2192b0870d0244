// Stand-in for the GoPlus (GeneralPlus) camera library, which no registry serves: the camera's
// default address (a value chosen here), which SocConfig reads as the GoPlus default IP, and the
// message listener and parameter request the detection uses. The library's own link to a camera is
// not written here, so a request is sent nowhere and no message arrives.
package tortenia.com.GPCamLib;

public class CamWrapper {
    public static final String COMMAND_URL = "192.168.100.1";

    private static final CamWrapper INSTANCE = new CamWrapper();

    /** Receives the camera's messages: index, type, mode, command id, payload length and payload. */
    public interface GoPlusMsgListener {
        void onMessage(int cmdIndex, int type, int mode, int cmdId, int length, byte[] data);
    }

    private volatile GoPlusMsgListener listener;

    public static CamWrapper getComWrapperInstance() {
        return INSTANCE;
    }

    public void setGoPlusMsgListener(GoPlusMsgListener l) {
        listener = l;
    }

    public void removeDevMsgListener() {
        listener = null;
    }

    /** Asks the camera for one setting; with no camera link nothing is sent. Returns -1 then. */
    public int GPCamSendGetParameter(int settingId) {
        return -1;
    }
}
