/*
 * Each request goes through the same steps. The command is joined to the config's urlPrefix and
 * made absolute and escaped by toUrl. It is then opened through HttpConnection with 5 s connect
 * and 10 s read timeouts. The body and status go to the config's parser. download only builds the
 * URL the same way and hands it to FileDownloader. In both paths an IOException is wrapped in a
 * TransportException that carries the URL.
 */
package http;

import com.dalterex.libs.transport.model.BaseResult;
import com.dalterex.libs.transport.model.TransportConfig;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import download.DownloadListener;
import download.FileDownloader;
import m7.TransportException;
import transport.TransportLayer;

/**
 * The HTTP transport: GETs at http://ip:port, the camera address mapped by HttpConnection.
 * encodeUrl false sends request URLs as they are; else characters a URL can't hold are escaped.
 */
public class HttpTransport extends TransportLayer {
    public boolean encodeUrl = true;

    @Override
    public BaseResult request(String cmd) throws TransportException {
        TransportConfig conf = getConfig();
        // The prefix is joined before toUrl, so a prefix holding "://" makes the whole URL
        // absolute and ip and port are not added.
        String url = toUrl(conf.apiConfig.urlPrefix + cmd);
        HttpConnection conn = null;
        try {
            conn = HttpConnection.open(url);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            // The parser gets the body even for a 4xx or 5xx status, because HttpConnection then
            // returns the error stream; the status code lets it judge the reply.
            return conf.apiConfig.parser.parse(conn.getInputStream(), code);
        } catch (IOException e) {
            throw new TransportException(url, e);
        } finally {
            if (conn != null) {
                // This runs after parse returns, so the parser must read all it needs from the
                // stream before it returns.
                conn.disconnect();
            }
        }
    }

    @Override
    public void download(String path, File dest, DownloadListener listener, boolean flag) throws TransportException {
        String url = toUrl(path);
        try {
            new FileDownloader().download(url, dest, listener, flag);
        } catch (IOException e) {
            throw new TransportException(url, e);
        }
    }

    private String toUrl(String path) throws TransportException {
        TransportConfig conf = getConfig();
        String url = path.contains("://") ? path : "http://" + conf.ip + ":" + conf.port + path;
        if (!encodeUrl) {
            return url;
        }
        try {
            URL u = new URL(url);
            // The multi-argument URI constructor quotes characters a URL can't hold, so a space in
            // the path becomes %20. toASCIIString also escapes non-ASCII characters.
            return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef())
                    .toASCIIString();
        } catch (IOException | URISyntaxException e) {
            throw new TransportException(url, e);
        }
    }
}
