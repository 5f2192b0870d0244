/*
 * A request is built by create, which maps the url through ApiUrls.map, and optionally given a
 * content type. send then performs the exchange. It posts the body as UTF-8 when there is one,
 * else it sends a GET. The status and whole body are stored for code() and body(). A second send
 * overwrites both.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import api.ApiUrls;

/** One request to an app server: send posts the body (GET without one), then code and body tell the reply. */
public class WebRequest {
    private final String url;
    private String contentType;
    /**
     * Stays -1, and body stays null, until send gets a status; if send throws before that, neither
     * changes.
     */
    private int code = -1;
    private String body;

    private WebRequest(String url) {
        this.url = url;
    }

    public static WebRequest create(String url) {
        return new WebRequest(ApiUrls.map(url));
    }

    public WebRequest contentType(String type) {
        contentType = type;
        return this;
    }

    public void send(String data) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            if (data != null) {
                byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
                // setDoOutput must come before getOutputStream. The fixed length is the UTF-8 byte
                // count, not the character count, so "é" counts as 2.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            code = conn.getResponseCode();
            // For a 4xx or 5xx status the error stream is read, so body still holds the server's
            // reply. When there is no stream at all, body ends up as "".
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = is.read(b)) != -1) {
                        buf.write(b, 0, n);
                    }
                }
            }
            // The reply is always decoded as UTF-8, whatever charset the server names.
            body = buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** The reply's HTTP status, -1 before a reply. */
    public int code() {
        return code;
    }

    public String body() {
        return body;
    }
}
