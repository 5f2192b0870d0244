package goplus;

/**
 * The GoPlus library's link to a camera: which address it is connected to, if any.
 */
public class ConnectionManager {
    private static final State STATE = new State();

    public static State getState() {
        return STATE;
    }

    public static class State {
        /** The camera address the library is connected to; null when none. */
        public volatile String connectedIp;

        public boolean isConnectedTo(String ip) {
            return ip != null && ip.equals(connectedIp);
        }

        public void reset() {
            connectedIp = null;
        }
    }
}
