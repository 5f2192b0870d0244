/*
 * Static helpers for remote files. One downloads a thumbnail through a temp file, with a fallback
 * URL for videos. Others check the SoC name and convert JSON arrays to String arrays.
 */
package app.camera.impl;

import b7.Logger;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;

import utils.FileUtils;

import download.FileDownloader;

public class RemoteFileUtils {
    public static final int FORMAT_DURATION_MAX = 70;

    public static boolean downloadThumbnail(Device device, RemoteFile remoteFile) {
        // First attempt: the device's thumbnail endpoint, with the file's remoteUrl as the query
        // value.
        String url = "http://" + device.ipAddrStr + "/app/getthumbnail?file=" + remoteFile.remoteUrl;
        FileDownloader downloader = new FileDownloader();
        try {
            String tmpP = remoteFile.getThumbnailLocalPath() + "_tmp.jpg";
            File tmpFile = new File(tmpP);
            downloader.download(url, tmpFile, null, false);
            // mv thumbnail file from src dir to dest dir.
            if (tmpFile.exists() && tmpFile.length() > 1000) {
                FileUtils.moveFile(tmpP, remoteFile.getThumbnailLocalPath());
                return true;
            } else {
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
        } catch (IOException e) {
            Logger.error("DalterexUtils", e.getMessage());
            // Only for mediaType 1, the file's own path on the device is fetched into the same
            // temp file. A second IOException is swallowed and the result is false.
            if (remoteFile.mediaType == 1) {
                // fail to get video thumbnail, download it from the file's own path.
                String path = remoteFile.remoteUrl.startsWith("/") ? remoteFile.remoteUrl : "/" + remoteFile.remoteUrl;
                url = "http://" + device.ipAddrStr + path;
                try {
                    String tmpP = remoteFile.getThumbnailLocalPath() + "_tmp.jpg";
                    File tmpFile = new File(tmpP);
                    downloader.download(url, tmpFile, null, false);
                    // mv thumbnail file from src dir to dest dir.
                    if (tmpFile.exists() && tmpFile.length() > 1000) {
                        FileUtils.moveFile(tmpP, remoteFile.getThumbnailLocalPath());
                        return true;
                    } else {
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    public static boolean isEeasytechSoc(Device device) {
        // Case-insensitive match on device.soc; a null soc yields false.
        return "eeasytech".equalsIgnoreCase(device.soc);
    }

    /**
     * Null or empty arrays give null, not an empty array. Entries that optInt cannot read become
     * "0".
     */
    public static String[] toIntStringArray(JSONArray array) {
        if (array != null && array.length() > 0) {
            String[] result = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                result[i] = String.valueOf(array.optInt(i));
            }
            return result;
        }
        return null;
    }

    public static String[] toStringArray(JSONArray array) {
        if (array != null && array.length() > 0) {
            String[] result = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // optString turns a missing or null-valued entry into an empty string rather than
                // null.
                result[i] = array.optString(i);
            }
            return result;
        }
        return null;
    }
}
