package download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import api.ApiUrls;
import http.HttpConnection;

/** Downloads a URL into a file over HTTP, reporting to an optional listener. */
public class FileDownloader {

    public FileDownloader() {
    }

    /** The callers' two settings have no effect that their code shows; they are not used. */
    public FileDownloader(boolean flag, int value) {
    }

    /**
     * Writes the body of url to dest. Returns 0 when the file is complete and 1 when the listener
     * stopped it; on failure the listener hears onError and the IOException is thrown. A stopped
     * or failed download leaves no file. The last flag has no effect that its callers show.
     */
    public int download(String url, File dest, DownloadListener listener, boolean flag) throws IOException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ApiUrls.map(HttpConnection.mapUrl(url))).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            if (listener != null) {
                listener.onStart(conn.getContentLengthLong());
            }
            File parent = dest.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            boolean stopped = false;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[16 * 1024];
                long done = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (listener != null && listener.onDownloadSize(done)) {
                        stopped = true;
                        break;
                    }
                }
            }
            if (stopped) {
                dest.delete();
                listener.onCancel(dest.getAbsolutePath());
                return 1;
            }
            if (listener != null) {
                listener.onFinish(dest.getAbsolutePath());
            }
            return 0;
        } catch (IOException e) {
            dest.delete();
            if (listener != null) {
                listener.onError(e);
            }
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public int downloadFile(String url, File dest, DownloadListener listener, boolean flag) throws IOException {
        return download(url, dest, listener, flag);
    }

    /** True when the whole file arrived. */
    public boolean download(String url, File dest) {
        try {
            return download(url, dest, null, false) == 0;
        } catch (IOException e) {
            return false;
        }
    }
}
