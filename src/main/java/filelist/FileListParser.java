/*
 * Merges the File elements of every XML reply in the list into four album lists, choosing each
 * entry's list by the folder in its path. Each list is then sorted and all four go to the album's
 * remote resource service in one call. Replies that are null or have no document are skipped, so
 * an empty input hands over four empty lists.
 */
package filelist;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.libs.transport.model.CmdResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.camera.router2.NvtUtils;

/**
 * Reads NVT file lists (File elements: NAME, FPATH, SIZE, TIME) into the album's remote lists by
 * folder: MOVIE loop videos, PHOTO photos, EMR event videos, PARK parking videos.
 */
public class FileListParser {

    public static void parse(List<CmdResult> results) {
        List<RemoteFile> playback = new ArrayList<>();
        List<RemoteFile> photo = new ArrayList<>();
        List<RemoteFile> warn = new ArrayList<>();
        List<RemoteFile> park = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        for (CmdResult result : results) {
            if (result == null || result.document == null) {
                continue;
            }
            NodeList files = result.document.getElementsByTagName("File");
            for (int i = 0; i < files.getLength(); i++) {
                Element item = (Element) files.item(i);
                String name = text(item, NvtUtils.DOMTAG_FILE_NAME);
                // "A:\CARDV\MOVIE\x.MP4" is downloaded from "/CARDV/MOVIE/x.MP4"
                String path = text(item, NvtUtils.DOMTAG_FILE_FPATH).replace('\\', '/');
                // The extension test ignores case, so "x.jpg" and "X.JPG" match alike; any other
                // extension becomes a video.
                RemoteFile file = name.toUpperCase(Locale.US).endsWith("." + NvtUtils.NVT_IMAGE) ? new RemoteImage() : new RemoteVideo();
                file.name = name;
                // A path with no slash is kept whole instead of being cut.
                file.remoteUrl = path.indexOf('/') >= 0 ? path.substring(path.indexOf('/')) : path;
                // The size is parsed first, so a bad SIZE also leaves the time unset, while a bad
                // TIME keeps the size; a missing tag reads as "" and fails its parse.
                try {
                    file.fileSize = Long.parseLong(text(item, "SIZE"));
                    file.createTime = format.parse(text(item, "TIME")).getTime();
                } catch (NumberFormatException | ParseException e) {
                    // the file stays listed without size or time
                }
                String upper = file.remoteUrl.toUpperCase(Locale.US);
                // The folder tests run on the upper-cased path, and EMR is checked before PARK;
                // only entries in neither folder are split, with mediaType 1 going to photos.
                if (upper.contains("/EMR/")) {
                    file.makeType = 1;
                    warn.add(file);
                } else if (upper.contains("/PARK/")) {
                    park.add(file);
                } else if (file.mediaType == 1) {
                    photo.add(file);
                } else {
                    playback.add(file);
                }
            }
        }
        // Each list is put in RemoteFile's own order before the service gets it.
        Collections.sort(playback);
        Collections.sort(photo);
        Collections.sort(warn);
        Collections.sort(park);
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(photo, playback, warn, park);
    }

    private static String text(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        // Only the first matching descendant counts, and its text is trimmed.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }
}
