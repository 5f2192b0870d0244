package app.camera.router;

import androidx.collection.ArrayMap;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.detect.SocDetector;
import command.ApiCommand;
import command.CommandResult;
import http.HttpConnection;

/**
 * Holds the AP-mode camera session (devApiType 4): a TCP link on the port the code gives that
 * type (8080), one line a command, "NAME k=v&k=v" (values URL-encoded), answered by one line
 * "NAME code k=v&k=v". The session is opened at the AP-mode address at first need.
 */
public class DeviceManager {
    public static final int PORT = 8080;

    private static final DeviceManager INSTANCE = new DeviceManager();

    public Session session;
    /** The live decoder the ApMode preview's player shares (CameraPreviewActivity sets it). */
    public Object streamDecoder;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    /** True when the session is open; opens it first when it is not. */
    public synchronized boolean isConnected() {
        if (session == null || session.getState() != 1) {
            session = Session.open(new SocDetector().getDetectIp(4));
        }
        return session.getState() == 1;
    }

    /** Sends the command and waits for the camera's answer; code -1 when the session fails. */
    public synchronized CommandResult send(ApiCommand command) {
        if (session == null || session.getState() != 1) {
            return new CommandResult(-1, null);
        }
        try {
            return session.exchange(command);
        } catch (IOException e) {
            session.close();
            return new CommandResult(-1, null);
        }
    }

    public synchronized void disconnect() {
        if (session != null) {
            session.close();
        }
    }

    public static class Session {
        // 1 once connected.
        int state;
        final DeviceInfoHelper.Info info = new DeviceInfoHelper.Info();
        private Socket socket;
        private BufferedReader in;
        private Writer out;

        public int getState() {
            return state;
        }

        static Session open(String ip) {
            Session s = new Session();
            try {
                s.socket = new Socket();
                s.socket.connect(new InetSocketAddress(HttpConnection.mapHost(ip), PORT), 5000);
                s.socket.setSoTimeout(5000);
                s.in = new BufferedReader(new InputStreamReader(s.socket.getInputStream(), StandardCharsets.UTF_8));
                s.out = new OutputStreamWriter(s.socket.getOutputStream(), StandardCharsets.UTF_8);
                s.state = 1;
            } catch (IOException e) {
                s.close();
            }
            return s;
        }

        CommandResult exchange(ApiCommand command) throws IOException {
            StringBuilder line = new StringBuilder(command.name);
            for (int i = 0; i < command.params.size(); i++) {
                line.append(i == 0 ? ' ' : '&').append(command.params.keyAt(i)).append('=')
                        .append(command.params.valueAt(i) == null ? "" : URLEncoder.encode(command.params.valueAt(i), "UTF-8"));
            }
            out.write(line.append('\n').toString());
            out.flush();
            String reply = in.readLine();
            if (reply == null) {
                throw new EOFException();
            }
            String[] parts = reply.split(" ", 3);
            return new CommandResult(Integer.parseInt(parts[1]), new ApiCommand(parts[0], params(parts.length > 2 ? parts[2] : "")));
        }

        void close() {
            state = 0;
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                // already closed
            }
        }

        private static ArrayMap<String, String> params(String text) throws UnsupportedEncodingException {
            ArrayMap<String, String> params = new ArrayMap<>();
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return params;
        }
    }
}
