package icatchapi;

import com.icatchtek.control.customer.ICatchCameraPlayback;
import com.icatchtek.control.customer.ICatchCameraProperty;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;

import java.util.List;

import icatch.ICatchPropertyApi;

import static icatchapi.SdkCall.ask;

/**
 * The connected iCatch camera's files: count and pages of the list, thumbnails, download (one at a
 * time, cancelDownload stops it) and delete.
 */
public class CameraPlaybackApi {
    /** The camera can limit its list to some file types (setFileListAttribute). */
    public boolean supportsFileFilter;
    private final ICatchCameraPlayback playback;

    public CameraPlaybackApi(ICatchCameraPlayback playback) {
        this.playback = playback;
    }

    public void setPropertyApi(ICatchPropertyApi propertyApi) {
        supportsFileFilter = propertyApi.supportsProperty(ICatchCameraProperty.FILE_LIST_ATTRIBUTE);
    }

    public int getFileCount() {
        return ask(playback::getFileCount, 0);
    }

    /** types: bits of the file types (1 image, 2 video); order: the camera's list order. */
    public void setFileListAttribute(int types, int order) {
        playback.setFileListAttribute(types, order);
    }

    /** The files of the types at positions start..end (from 1, inclusive); null when the camera does not answer. */
    public List<ICatchFile> getFileList(int types, int start, int end) {
        return ask(() -> playback.listFiles(types, start, end), null);
    }

    public boolean deleteFile(ICatchFile file) {
        return playback.deleteFile(file);
    }

    public boolean downloadFile(ICatchFile file, String path) {
        return playback.downloadFile(file, path);
    }

    public void cancelDownload() {
        playback.cancelFileDownload();
    }

    public ICatchFrameBuffer getImageThumbnail(ICatchFile file) {
        return ask(() -> playback.getThumbnail(file), null);
    }

    public ICatchFrameBuffer getVideoThumbnail(ICatchFile file) {
        return getImageThumbnail(file);
    }

    public ICatchFrameBuffer getFileThumbnail(ICatchFile file) {
        return getImageThumbnail(file);
    }
}
