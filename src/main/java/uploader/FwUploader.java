/*
 * Streams an HTTP POST whose body is a head array, the file's bytes and a tail array, with the
 * length fixed up front. uploadDirect sends the file raw with empty head and tail; upload wraps it
 * in one multipart part. Both go through post, which maps the URL with HttpConnection.mapUrl,
 * reports progress per chunk, checks the status and reads the reply.
 */
package uploader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import callback.UploadListener;
import exception.UploadException;
import http.HttpConnection;

/**
 * Posts a firmware file to the camera over HTTP, reporting progress to the listener: onStart with
 * the size, onUploadSize as bytes go out, onFinish with the reply's status code and body. A failed
 * connection or a refusing reply (not 2xx) throws UploadException.
 */
public class FwUploader {
    /**
     * Chunk size for copying the file; onUploadSize fires once per chunk, so a 20000-byte file
     * reports 8192, 16384, 20000.
     */
    public int bufferSize = 8192;

    /** The file as the request body; its name in a Content-Disposition header. */
    public boolean uploadDirect(String url, String name, File file, UploadListener l) throws UploadException {
        // Empty head and tail make the body exactly the file's bytes.
        return post(url, "application/octet-stream", "attachment; filename=\"" + name + "\"",
                new byte[0], file, new byte[0], l);
    }

    /** A multipart/form-data post of the file part under the name (fields: none are passed). */
    public boolean upload(String url, Map<String, String> fields, String name, File file, UploadListener l)
            throws UploadException {
        // The boundary includes the current time in milliseconds, so it differs between calls.
        String boundary = "----FwUploader" + System.currentTimeMillis();
        // One part named "file"; the blank line (CRLF CRLF) ends its headers, and the file bytes
        // follow directly.
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        // Closing delimiter: CRLF, then the boundary followed by "--".
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        return post(url, "multipart/form-data; boundary=" + boundary, null,
                head.getBytes(StandardCharsets.UTF_8), file, tail, l);
    }

    private boolean post(String url, String type, String disposition, byte[] head, File file, byte[] tail,
                         UploadListener l) throws UploadException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(HttpConnection.mapUrl(url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", type);
            if (disposition != null) {
                conn.setRequestProperty("Content-Disposition", disposition);
            }
            // Declared length is head plus file plus tail, e.g. 150 + 1000 + 40 = 1190;
            // HttpURLConnection fails the request if a different count is written.
            conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
            // onStart gets only the file size, so progress counts file bytes, never the multipart
            // head or tail.
            l.onStart(file.length());
            // Both streams close at the end of this block, completing the body before the response
            // is read.
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                out.write(head);
                byte[] buf = new byte[bufferSize];
                long sent = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    sent += n;
                    l.onUploadSize(sent);
                }
                out.write(tail);
            }
            int code = conn.getResponseCode();
            // Integer division accepts any 200 to 299: 204 / 100 = 2 passes, while 302 gives 3 and
            // throws.
            if (code / 100 != 2) {
                throw new UploadException("HTTP " + code + " from " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
            }
            // Reached only on a 2xx reply; the code goes as text and the body is decoded as UTF-8.
            l.onFinish(String.valueOf(code), body.toString("UTF-8"));
            return true;
        } catch (IOException e) {
            // Connection, write and read errors all surface as UploadException, wrapping the
            // cause.
            throw new UploadException(e);
        } finally {
            // Runs on success and on every failure; conn is still null only when building the URL
            // or opening the connection threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
