// Stand-in for the iCatch camera SDK (not served by any registry): the network link to a camera at
// an address. It speaks the stand-in camera's iCatch protocol (HTTP GET /?op=... on PORT, replies
// of key=value lines; see stubs/camera standin.camera.ICatch) and maps the address through the
// app's camera address setting.
package com.icatchtek.reliant.customer.transport;

import com.icatchtek.reliant.customer.exception.IchTransportException;

import java.io.IOException;
import java.io.InputStream;

import http.HttpConnection;

public class ICatchINETTransport implements ICatchITransport {
    /** The port the stand-in camera answers this SDK on. */
    public static final int PORT = 15740;
    private final String host;
    private volatile boolean prepared;

    public ICatchINETTransport(String host) {
        this.host = host;
    }

    /** Opens the link: the camera must answer. */
    public void prepareTransport() throws IchTransportException {
        prepared = true;
        try {
            request("op=hello").close();
        } catch (IOException | IchTransportException e) {
            prepared = false;
            throw new IchTransportException("no camera at " + host + ": " + e.getMessage());
        }
    }

    public void destroyTransport() {
        prepared = false;
    }

    @Override
    public InputStream request(String query) throws IchTransportException {
        if (!prepared) {
            throw new IchTransportException("transport not prepared");
        }
        try {
            HttpConnection conn = HttpConnection.open("http://" + host + ":" + PORT + "/?" + query);
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            if (code != 200) {
                conn.disconnect();
                throw new IchTransportException("camera answered " + code + " to " + query);
            }
            return conn.getInputStream();
        } catch (IOException e) {
            throw new IchTransportException(e.toString());
        }
    }
}
