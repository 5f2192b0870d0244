package http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain HTTP GET to a camera. It also holds the camera address setting: every opener of a camera
 * connection maps its host through mapHost / mapUrl.
 */
public class HttpConnection {
    /** Host that stands for every camera address; null keeps the address the code names. */
    public static volatile String cameraHost;

    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");
    private static final Pattern URL_HOST = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*://)([^/:?#]+)");

    private final HttpURLConnection conn;

    private HttpConnection(HttpURLConnection conn) {
        this.conn = conn;
    }

    /** The camera host setting in place of a camera address (an IPv4 literal, not loopback). */
    public static String mapHost(String host) {
        String to = cameraHost;
        if (to == null || host == null || !IPV4.matcher(host).matches() || host.startsWith("127.")) {
            return host;
        }
        return to;
    }

    /** The url with its host mapped by mapHost; port, path and query kept. */
    public static String mapUrl(String url) {
        if (url == null) {
            return null;
        }
        Matcher m = URL_HOST.matcher(url);
        if (!m.find()) {
            return url;
        }
        return m.group(1) + mapHost(m.group(2)) + url.substring(m.end());
    }

    public static HttpConnection open(String url) throws IOException {
        return new HttpConnection((HttpURLConnection) new URL(mapUrl(url)).openConnection());
    }

    public void setConnectTimeout(int ms) {
        conn.setConnectTimeout(ms);
    }

    public void setReadTimeout(int ms) {
        conn.setReadTimeout(ms);
    }

    public int getResponseCode() throws IOException {
        return conn.getResponseCode();
    }

    /** The body, also for an error status (the parsers judge the code). */
    public InputStream getInputStream() throws IOException {
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        return in != null ? in : new ByteArrayInputStream(new byte[0]);
    }

    public void disconnect() {
        conn.disconnect();
    }
}
