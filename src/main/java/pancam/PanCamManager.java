package pancam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import app.detect.SocDetector;
import common.NamedTask;
import http.HttpConnection;

/**
 * The PanCam camera session: a TCP link of this app's own on PORT, in lines of text. The camera
 * reports "ssid NAME" when the link opens and whenever the app writes "ssid".
 */
public class PanCamManager {
    public static final int PORT = 7070;

    private static final PanCamManager INSTANCE = new PanCamManager();

    /** Set when the connected camera reports its SSID. */
    public volatile String deviceSsid;
    private Socket socket;

    public static PanCamManager getInstance() {
        return INSTANCE;
    }

    /** Opens a new session to the camera at ip (null: the PanCam default address); true when open. */
    public synchronized boolean connect(String ip) {
        disconnect();
        deviceSsid = null;
        try {
            final Socket s = new Socket();
            s.connect(new InetSocketAddress(HttpConnection.mapHost(ip != null ? ip : new SocDetector().getDetectIp(5)), PORT), 5000);
            socket = s;
            new NamedTask("PanCam-session") {
                @Override
                public void vrun() {
                    read(s);
                }
            }.start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Asks the camera to report its SSID again; false when no session is open. */
    public synchronized boolean requestSsid() {
        if (socket == null) {
            return false;
        }
        deviceSsid = null;
        try {
            socket.getOutputStream().write("ssid\n".getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            disconnect();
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

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("ssid ")) {
                    deviceSsid = line.substring(5);
                }
            }
        } catch (IOException e) {
            // the session closed
        }
        synchronized (this) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
            if (socket == s) {
                socket = null;
            }
        }
    }
}
