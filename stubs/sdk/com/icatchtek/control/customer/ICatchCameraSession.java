// Stand-in for the iCatch camera SDK (not served by any registry): a session with one camera over
// a transport. prepareSession opens it on the camera, which then answers only requests that name
// it; the clients send their requests through it.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.exception.IchTransportException;
import com.icatchtek.reliant.customer.transport.ICatchITransport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ICatchCameraSession {
    private ICatchITransport transport;
    private String id;

    public static ICatchCameraSession createSession() {
        return new ICatchCameraSession();
    }

    public boolean prepareSession(ICatchITransport transport) throws IchTransportException {
        this.transport = transport;
        id = call("open").get("session");
        return id != null;
    }

    public boolean destroySession() throws IchInvalidSessionException {
        if (id == null) {
            throw new IchInvalidSessionException("no session");
        }
        try {
            call("close");
        } catch (IchTransportException e) {
            // the camera is gone, and the session with it
        }
        id = null;
        return true;
    }

    public ICatchCameraControl getControlClient() {
        return new ICatchCameraControl(this);
    }

    public ICatchCameraInfo getInfoClient() {
        return new ICatchCameraInfo(this);
    }

    public ICatchCameraProperty getPropertyClient() {
        return new ICatchCameraProperty(this);
    }

    public ICatchCameraState getStateClient() {
        return new ICatchCameraState(this);
    }

    public ICatchCameraPlayback getPlaybackClient() {
        return new ICatchCameraPlayback(this);
    }

    public static ICatchCameraAssist getCameraAssist(ICatchITransport transport) {
        return new ICatchCameraAssist();
    }

    /** A request of the session: op and name/value pairs; the reply body. */
    InputStream open(String op, Object... params) throws IchTransportException {
        if (transport == null) {
            throw new IchTransportException("session not prepared");
        }
        StringBuilder query = new StringBuilder("op=").append(op);
        if (id != null) {
            query.append("&session=").append(id);
        }
        try {
            for (int i = 0; i + 1 < params.length; i += 2) {
                query.append('&').append(params[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return transport.request(query.toString());
    }

    /** The reply's lines. */
    List<String> lines(String op, Object... params) throws IchTransportException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(open(op, params), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            throw new IchTransportException(e.toString());
        }
        return lines;
    }

    /** The reply's key=value lines. */
    Map<String, String> call(String op, Object... params) throws IchTransportException {
        Map<String, String> reply = new HashMap<>();
        for (String line : lines(op, params)) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                reply.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        return reply;
    }

    /** The request was taken: a refusal comes back as IchTransportException, so false stands for it. */
    boolean done(String op, Object... params) {
        try {
            call(op, params);
            return true;
        } catch (IchTransportException e) {
            return false;
        }
    }
}
