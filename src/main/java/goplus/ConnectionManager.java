package goplus;

import http.HttpConnection;
import tortenia.com.GPCamLib.CamWrapper;

/**
 * The GoPlus library's link to a camera.
 */
public class ConnectionManager {
    private static final State STATE = new State();

    public static State getState() {
        return STATE;
    }

    public static class State {

        /** True when the library is linked to the camera at ip; links it first when it is not. */
        public boolean isConnectedTo(String ip) {
            return ip != null && CamWrapper.getComWrapperInstance().connect(HttpConnection.mapHost(ip));
        }

        /** Ends the link; the next isConnectedTo opens it again. */
        public void reset() {
            CamWrapper.getComWrapperInstance().disconnect();
        }
    }
}
