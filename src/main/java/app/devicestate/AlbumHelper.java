/*
 * Turns a device's JSON file listing into RemoteVideo and RemoteImage objects and hands them to
 * the album service's remote resource listener. The listing is an array of folder entries, each
 * carrying a "files" array. parseRemoteFiles returns one flat list and, on multi-camera devices,
 * tags each file with a camera position taken from its name through isEmergencyFile and
 * isParkFile. notifyFoldersFileList splits files into loop, event, emr and park lists and
 * publishes all four at once, while notifyFileList sorts and publishes a single list with a fetch
 * status.
 */
package app.devicestate;

import utils.FileUtils;
import b7.Logger;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.TransportResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import util.StringUtils;

public class AlbumHelper {
    /**
     * Returns the raw "name" path the device reported, which the parsers store unchanged as
     * remoteUrl.
     */
    public String getRemoteUrl(RemoteFile remoteFile) {
        return remoteFile.remoteUrl;
    }

    /**
     * obj must be a TransportResponse whose data is a JSONArray, or the casts throw
     * ClassCastException. A null or empty array gives an empty list, never null. Folder entries
     * without a files array, null file objects and files with an empty name are skipped, so the
     * result can hold fewer items than the reported counts.
     */
    public static List<RemoteFile> parseRemoteFiles(Device d, Object obj) {
        List<RemoteFile> fileList = new LinkedList<RemoteFile>();
        JSONArray listArray = (JSONArray) ((TransportResponse)obj).data;
        if (null == listArray || listArray.length() <= 0) {
            Logger.w("ViiAlbumHelper","no file list data.");
            return fileList;
        }

        for (int i = 0; i < listArray.length(); i++) {
            JSONObject jobj = listArray.optJSONObject(i);
            if (null == jobj) {
                continue;
            }

            String folderName = jobj.optString("folder");
            int fileCount = jobj.optInt("count", 0);
            JSONArray files = jobj.optJSONArray("files");
            if (null == files) {
                continue;
            }
            Logger.w("ViiAlbumHelper",folderName + " has file count:" + fileCount +
                    ", and array size: "+ files.length());

            if (files.length() <= 0) {
                continue;
            }

            int videoMakeType = 0;
            // Any folder name other than the four listed, including a missing folder key, takes
            // the loop value 0 because default shares the loop branch; of these values only the
            // emr value 2 is read later.
            switch (folderName.toLowerCase()) {
                default:
                case "loop":
                    videoMakeType = 0;
                    break;
                case "event":
                    videoMakeType = 1;
                    break;
                case "emr":
                    videoMakeType = 2;
                    break;
                case "park":
                    videoMakeType = 3;
                    break;
            }

            for (int n = 0; n < files.length(); n++) {
                JSONObject file = files.optJSONObject(n);
                if (null == file) {
                    continue;
                }
                String name = file.optString("name");
                // createtime is scaled by 1000 and size by 1024, so createtime 5000 and size 2
                // give createTime 5000000 and fileSize 2048; missing keys give 0.
                long createTime = file.optLong("createtime") * 1000;
                long fileSize = file.optLong("size") * 1024;
                int remoteType = file.optInt("type");

                if (StringUtils.isEmpty(name)) {
                    continue;
                }

                RemoteFile remoteFile = null;
                String fileName = FileUtils.getFileName(name);
                // Only type 2 builds a RemoteVideo; every other type, including a missing one that
                // reads as 0, builds a RemoteImage.
                if (remoteType == 2) {
                    //videoType
                    int duration = file.optInt("duration");
                    RemoteVideo v = new RemoteVideo();
                    v.createTime = createTime;
                    v.fileSize = fileSize;
                    v.name = fileName;
                    v.remoteUrl = name;
                    v.duration = duration;
                    // startTime divides the scaled createTime back down and endTime adds the raw
                    // duration, so createtime 5000 with duration 60 gives startTime 5000 and
                    // endTime 5060.
                    v.startTime = createTime / 1000;
                    v.endTime = v.startTime + duration;
                    // Only videos from the emr folder get makeType 1; the others keep the field's
                    // default.
                    if (videoMakeType == 2) {
                        v.makeType = 1;
                    }
                    // Position is set only on multi-camera devices: 2 if the name matches
                    // isEmergencyFile, else 3 if it matches isParkFile, else 1. Emergency is
                    // tested first, so a name matching both gets 2.
                    if (d.isMultiCam()) {
                        v.postion = isEmergencyFile(d, v.name, v.remoteUrl) ? 2 :
                                (isParkFile(d, v.name, v.remoteUrl) ? 3 : 1);
                    }

                    remoteFile = v;
                } else {
                    remoteFile = new RemoteImage();
                    remoteFile.createTime = createTime;
                    remoteFile.fileSize = fileSize;
                    remoteFile.name = fileName;
                    remoteFile.remoteUrl = name;
                    if (d.isMultiCam()) {
                        remoteFile.postion = isEmergencyFile(d, remoteFile.name, remoteFile.remoteUrl) ? 2 :
                                (isParkFile(d, remoteFile.name, remoteFile.remoteUrl) ? 3 : 1);
                    }
                }

                if (null != remoteFile) {
                    fileList.add(remoteFile);
                }
            }
        }

        return fileList;
    }

    /**
     * Unlike parseRemoteFiles, obj itself must be the JSONArray. An empty or missing listing still
     * notifies with four empty lists, so listeners always get a result. The listener takes the
     * lists in the order event, loop, emr, park.
     */
    public static void notifyFoldersFileList(Device d, Object obj) {
        List<RemoteFile> loopFileList = new LinkedList<RemoteFile>();
        List<RemoteFile> emrFileList = new LinkedList<RemoteFile>();
        List<RemoteFile> eventFileList = new LinkedList<RemoteFile>();
        List<RemoteFile> parkFileList = new LinkedList<RemoteFile>();

        JSONArray listArray = (JSONArray)obj;
        if (null == listArray || listArray.length() <= 0) {
            Logger.w("ViiAlbumHelper","no file list data.");
            DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(eventFileList,
                    loopFileList, emrFileList, parkFileList);
            return;
        }

        for (int i = 0; i < listArray.length(); i++) {
            JSONObject jobj = listArray.optJSONObject(i);
            if (null == jobj) {
                continue;
            }

            String folderName = jobj.optString("folder");
            int fileCount = jobj.optInt("count", 0);
            JSONArray files = jobj.optJSONArray("files");
            if (null == files) {
                continue;
            }
            Logger.w("ViiAlbumHelper",folderName + " has file count:" + fileCount +
                    ", and array size: "+ files.length());

            if (files.length() <= 0) {
                continue;
            }

            int videoMakeType = 0;
            List<RemoteFile> fileList = null;
            // Unknown or missing folder names go to the loop list through the shared default
            // branch, so fileList is never null when a video is added.
            switch (folderName.toLowerCase()) {
                default:
                case "loop":
                    fileList = loopFileList;
                    videoMakeType = 0;
                    break;
                case "event":
                    fileList = eventFileList;
                    videoMakeType = 1;
                    break;
                case "emr":
                    fileList = emrFileList;
                    videoMakeType = 2;
                    break;
                case "park":
                    fileList = parkFileList;
                    videoMakeType = 3;
                    break;
            }

            for (int n = 0; n < files.length(); n++) {
                JSONObject file = files.optJSONObject(n);
                if (null == file) {
                    continue;
                }
                String name = file.optString("name");
                long createTime = file.optLong("createtime") * 1000;
                long fileSize = file.optLong("size") * 1024;
                int remoteType = file.optInt("type");

                if (StringUtils.isEmpty(name)) {
                    continue;
                }

                String fileName = FileUtils.getFileName(name);
                if (remoteType == 2) {
                    //videoType
                    int duration = file.optInt("duration");
                    RemoteVideo v = new RemoteVideo();
                    v.createTime = createTime;
                    v.fileSize = fileSize;
                    v.name = fileName;
                    v.remoteUrl = name;
                    v.duration = duration;
                    v.startTime = createTime / 1000;
                    v.endTime = v.startTime + duration;
                    if (videoMakeType == 2) {
                        v.makeType = 1;
                    }

                    // Only videos go to the folder's own list, and no position is set on this path
                    // whatever the device type.
                    fileList.add(v);
                } else {
                    // 图片统一放入event列表
                    RemoteFile remoteFile = new RemoteImage();
                    remoteFile.createTime = createTime;
                    remoteFile.fileSize = fileSize;
                    remoteFile.name = fileName;
                    remoteFile.remoteUrl = name;
                    eventFileList.add(remoteFile);
                }
            }
        }

        // Each list is put in RemoteFile's natural order before the single notification, so
        // listeners receive sorted lists.
        Collections.sort(eventFileList);
        Collections.sort(loopFileList);
        Collections.sort(emrFileList);
        Collections.sort(parkFileList);
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(eventFileList,
                loopFileList, emrFileList, parkFileList);
    }

    /**
     * Decides from the lower-cased fileName alone and ignores d and remoteName: "abc_I.MP4"
     * contains "_i." and returns true, while "abc_i" with no dot after the suffix returns false.
     */
    public static boolean isParkFile(Device d, String fileName, String remoteName) {
        String tmpRemoteName = fileName.toLowerCase();
        if (tmpRemoteName.contains("_i.")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * As in isParkFile, only the lower-cased fileName is checked; a "_b." or "_r." anywhere in it
     * counts, so "clip_R.mp4" returns true.
     */
    public static boolean isEmergencyFile(Device d, String fileName, String remoteName) {
        String tmpRemoteName = fileName.toLowerCase();
        if (tmpRemoteName.contains("_b.")) {
            return true;
        } else if (tmpRemoteName.contains("_r.")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null or empty list is reported as a new empty ArrayList. Otherwise the caller's own list
     * is sorted in place, so the caller sees the new order, and that same list is passed on with
     * the fetch status unchanged.
     */
    public static void notifyFileList(List<RemoteFile> fileList, int innerCameraFetchFileStatus,
                                      Device d) {
        if (null == fileList || fileList.isEmpty()) {
            DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(new ArrayList<>(),
                    innerCameraFetchFileStatus);
            return;
        }
        Collections.sort(fileList);
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(fileList,
                innerCameraFetchFileStatus);
    }

}
