// Stand-in for the GoPlus (GeneralPlus) camera library, which no registry serves. It links to the
// camera over TCP (COMMAND_PORT, a port of this stand-in's own) and speaks a small frame format of
// its own, which the stand-in camera's GoPlus family speaks too: an 8-byte header (command index,
// type, mode, command id, payload length as 4 little-endian bytes) and the payload. Requests are
// type 1, the camera's replies type 2 with the request's command id. Command 0 gets a setting: the
// payload is its 4-byte little-endian id, the reply that id and then the value, one byte a char.
// Command 1 stops the camera's playback. Each message the camera sends goes to the listener.
package tortenia.com.GPCamLib;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CamWrapper {
    public static final String COMMAND_URL = "192.168.100.1";
    public static final int COMMAND_PORT = 8081;

    private static final CamWrapper INSTANCE = new CamWrapper();

    /** Receives the camera's messages: index, type, mode, command id, payload length and payload. */
    public interface GoPlusMsgListener {
        void onMessage(int cmdIndex, int type, int mode, int cmdId, int length, byte[] data);
    }

    private volatile GoPlusMsgListener listener;
    private Socket socket;
    private String host;
    private int cmdIndex;

    public static CamWrapper getComWrapperInstance() {
        return INSTANCE;
    }

    public void setGoPlusMsgListener(GoPlusMsgListener l) {
        listener = l;
    }

    public void removeDevMsgListener() {
        listener = null;
    }

    /** Links to the camera at host, unless linked to it already; true when linked. */
    public synchronized boolean connect(String host) {
        if (socket != null && host.equals(this.host)) {
            return true;
        }
        disconnect();
        try {
            final Socket s = new Socket();
            s.connect(new InetSocketAddress(host, COMMAND_PORT), 5000);
            socket = s;
            this.host = host;
            Thread reader = new Thread(() -> read(s), "GPCam-link");
            reader.setDaemon(true);
            reader.start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
        }
    }

    /** Asks the camera for one setting; its reply comes to the listener. -1 when there is no link. */
    public int GPCamSendGetParameter(int settingId) {
        return send(0, new byte[] {(byte) settingId, (byte) (settingId >> 8), (byte) (settingId >> 16), (byte) (settingId >> 24)});
    }

    public int GPCamSendStopPlayback() {
        return send(1, new byte[0]);
    }

    private synchronized int send(int cmdId, byte[] payload) {
        if (socket == null) {
            return -1;
        }
        byte[] frame = new byte[8 + payload.length];
        frame[0] = (byte) cmdIndex++;
        frame[1] = 1;
        frame[3] = (byte) cmdId;
        frame[4] = (byte) payload.length;
        frame[5] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, frame, 8, payload.length);
        try {
            socket.getOutputStream().write(frame);
            return 0;
        } catch (IOException e) {
            disconnect();
            return -1;
        }
    }

    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[8];
            while (true) {
                in.readFully(head);
                int length = (head[4] & 0xff) | (head[5] & 0xff) << 8 | (head[6] & 0xff) << 16 | (head[7] & 0xff) << 24;
                byte[] data = new byte[length];
                in.readFully(data);
                GoPlusMsgListener l = listener;
                if (l != null) {
                    l.onMessage(head[0] & 0xff, head[1], head[2], head[3], length, data);
                }
            }
        } catch (IOException e) {
            // the link closed
        }
        synchronized (this) {
            if (socket == s) {
                socket = null;
            }
        }
    }
}
