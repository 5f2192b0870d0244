/*
 * create starts run on its own thread, which opens the connection, builds responseHeaders, then
 * copies the body into filePath while counting downloaded. The volatile fields are shared with
 * readers on other threads: hasData raises wanted and checks downloaded, setPaused throttles the
 * copy, and stop clears running. When run ends, finished is set, then listener hears of a complete
 * file and stopListener is called.
 */
package app.streaming;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import b7.Logger;
import http.HttpConnection;

/**
 * Downloads url into a cache file for FileUtil, which serves the file while it grows. responseHeaders
 * are the headers FileUtil answers with, for the whole file. A complete file stays as the url's cache.
 */
public class FileLoader implements Runnable {
    public static final String TAG = "FileLoader";
    /** While paused, the download keeps at most this far ahead of what the player has asked for. */
    public static final long AHEAD = 4L * 1024 * 1024;

    public final String url;
    public final String filePath;
    public final FileUtil.OnStopListener stopListener;
    public FileUtil.OnRequestListener listener;
    public final StringBuilder responseHeaders = new StringBuilder();
    /**
     * -1 until run reads the response; if it is still negative when run ends, it becomes 0.
     */
    public volatile long contentLength = -1;
    public volatile long downloaded = 0;
    /**
     * Highest end offset any hasData call has asked for; the paused copy waits on it.
     */
    public volatile long wanted = 0;
    public volatile boolean paused;
    public volatile boolean running = true;
    public volatile boolean finished;
    public volatile boolean complete;
    public HttpURLConnection conn;

    public FileLoader(String url, String filePath, FileUtil.OnStopListener stopListener) {
        this.url = url;
        this.filePath = filePath;
        this.stopListener = stopListener;
    }

    public static FileLoader create(String url, String filePath, FileUtil.OnStopListener l) {
        FileLoader loader = new FileLoader(url, filePath, l);
        new Thread(loader, "thread-file-loader").start();
        return loader;
    }

    public void setListener(FileUtil.OnRequestListener l) {
        listener = l;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public long getContentLength() {
        return contentLength;
    }

    /** Whether size bytes from start + written are in the file, or no more will come. */
    public boolean hasData(long start, long written, int size) {
        // Example: start 1000, written 200 and size 300 give end 1500; with contentLength 1200 it
        // is enough that 1200 bytes are in, and once finished is set the answer is true even short
        // of that.
        long end = start + written + size;
        wanted = Math.max(wanted, end);
        long length = contentLength;
        return downloaded >= (length < 0 ? end : Math.min(end, length)) || finished;
    }

    @Override
    public void run() {
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            conn = (HttpURLConnection) new URL(HttpConnection.mapUrl(url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            long length = conn.getContentLengthLong();
            String type = conn.getContentType();
            // A known length gets 206 with a Content-Range over the whole file, e.g. length 5000
            // gives bytes 0-4999/5000; an unknown one gets 200 with neither range nor length.
            responseHeaders.append(length < 0 ? "HTTP/1.1 200 OK\n" : "HTTP/1.1 206 Partial Content\n")
                    .append("Content-Type: ").append(type == null ? "video/mp4" : type).append('\n')
                    .append("Accept-Ranges: bytes\n");
            if (length >= 0) {
                responseHeaders.append("Content-Range: bytes 0-").append(length - 1).append('/').append(length).append('\n')
                        .append("Content-Length: ").append(length).append('\n');
            }
            responseHeaders.append("Connection: close");
            contentLength = length;
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[64 * 1024];
            int n;
            // Flushing each chunk before counting it keeps downloaded from running ahead of the
            // bytes a reader of the file can see.
            while (running && (n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
                downloaded += n;
                // While paused, e.g. with wanted at 1 MB, writing halts once more than 5 MB is in,
                // polling every 100 ms until resumed, stopped or asked further.
                while (running && paused && downloaded > wanted + AHEAD) {
                    Thread.sleep(100);
                }
            }
            // A stopped or short download, or one of unknown length, is never complete.
            complete = running && downloaded == length;
        } catch (IOException | InterruptedException e) {
            Logger.exception(TAG, e);
        } finally {
            if (contentLength < 0) {
                contentLength = 0;
            }
            // Set even after a failure, so hasData stops making readers wait.
            finished = true;
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (complete && listener != null) {
            listener.onRequest(url, filePath, false);
        }
        if (stopListener != null) {
            stopListener.onStop();
        }
    }

    /** Stops the download; the file is dropped unless it is complete or keepCache is set. */
    public void stop(boolean keepCache, long offset, boolean keepAlive) {
        running = false;
        if (!complete && !keepCache) {
            new File(filePath).delete();
        }
    }
}
