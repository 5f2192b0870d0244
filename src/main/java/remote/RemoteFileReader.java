package remote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import http.HttpConnection;

/** Reads the length and byte ranges of a file on an HTTP server without downloading all of it. */
public class RemoteFileReader {

    /** The file's length in bytes, or -1 when it can't be had. */
    public int getFileLength(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLength() : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public int getLength(String url) {
        return getFileLength(url);
    }

    /**
     * Up to length bytes from offset on (fewer at the end of the file), or null on failure. The
     * flag is true at every call and has no effect that the callers show.
     */
    public byte[] readRange(String url, boolean flag, long offset, int length) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestProperty("Range", "bytes=" + offset + "-" + (offset + length - 1));
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                // A server that ignores Range sends the whole file: skip to the offset.
                long skip = code == HttpURLConnection.HTTP_OK ? offset : 0;
                while (skip > 0) {
                    long n = in.skip(skip);
                    if (n <= 0) {
                        return null;
                    }
                    skip -= n;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream(length);
                byte[] buf = new byte[8192];
                int n;
                while (out.size() < length && (n = in.read(buf, 0, Math.min(buf.length, length - out.size()))) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public byte[] readBytes(String url, boolean flag, long offset, int length) {
        return readRange(url, flag, offset, length);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpConnection.mapUrl(url)).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        return conn;
    }
}
