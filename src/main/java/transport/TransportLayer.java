package transport;

import com.dalterex.libs.transport.model.BaseResult;
import com.dalterex.libs.transport.model.TransportConfig;

import java.io.File;

import download.DownloadListener;
import m7.TransportException;

/**
 * A connection to a camera, aimed by its TransportConfig.
 */
public abstract class TransportLayer {
    private TransportConfig config;

    public TransportConfig getConfig() {
        return config;
    }

    public void setConfig(TransportConfig config) {
        this.config = config;
    }

    /** Sends a command (what follows the family's URL prefix) and parses the reply. */
    public abstract BaseResult request(String cmd) throws TransportException;

    /**
     * Downloads the camera's file at path (a path on the camera or a full URL) into dest. The flag
     * is passed on to the downloader.
     */
    public abstract void download(String path, File dest, DownloadListener listener, boolean flag)
            throws TransportException;
}
