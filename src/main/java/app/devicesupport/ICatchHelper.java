/*
 * Converts iCatch SDK file records into the app's RemoteImage and RemoteVideo models, and fetches
 * and saves their thumbnails through ICatchMgr's playbackApi. It also parses capture times from
 * file names and maps work modes between app and SDK numbering. Every method is static and keeps
 * no state; the router calls them while listing files, loading thumbnails and switching modes.
 */
package app.devicesupport;

import android.graphics.Bitmap;

import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;

import app.camera.router.DeviceInfoHelper;
import icatchapi.CameraPlaybackApi;
import icatchfile.ICatchFileUri;
import s5.BitmapDecoder;
import b7.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * the icatch helper class
 */
public class ICatchHelper {
    public static final String TAG = "ICatchHelper";
    /**
     * 将ICatchFile转为RemoteFile
     * @param cf ICatchFile
     * @return RemoteFile
     */
    public static RemoteFile toRemoteFile(ICatchFile cf,int fileType,SimpleDateFormat sdf){
        // fileType picks the model: 1 gives an image, 2 a video, anything else null. Times come
        // from the file name, so the name must fit the pattern parseCreateTime expects.
        if (fileType==1){
            RemoteImage ri = new RemoteImage();
            if(!"not set".equals(cf.getFileDate())) {
                ri.createTime = ICatchDateUtils.parseFileDate(cf.getFileDate());
            }
            ri.fileSize = cf.getFileSize();
            ri.name = cf.getFileName();
            ri.remoteUrl = cf.getFilePath();
            ri.createTime = parseCreateTime(ri.name, sdf);
            ri.iCatchFile = cf;
            return ri;
        }else if (fileType == 2){
            RemoteVideo rv = new RemoteVideo();
            rv.fileSize = cf.getFileSize();
            rv.name = cf.getFileName();
            rv.remoteUrl = cf.getFilePath();
            // startTime is in seconds (the parsed milliseconds divided by 1000), endTime adds the
            // SDK duration to it, and createTime stays in milliseconds.
            rv.startTime = parseCreateTime(rv.name, sdf) / 1000;
            rv.duration = cf.getFileDuration();
            rv.endTime = rv.startTime + rv.duration;
            rv.createTime = parseCreateTime(rv.name, sdf);
            rv.iCatchFile = cf;
            return rv;
        }else {
            return null;
        }
    }

    /**
     * 从TUTK设备上获取通道的视频资源的缩略图
     * @param imageUri imageUri
     * @param img img
     */
    public static boolean loadThumbnail(String imageUri,RemoteFile img){
        Logger.info(TAG, "getStreamFromTUTK imageUri:" + imageUri);
        ICatchFile file=ICatchFileUri.fromUri(imageUri);
        // Returns false without a thumbnail request when the URI does not resolve, thumbnails are
        // disabled, or playbackApi is absent.
        if (file == null) {
            Logger.info(TAG, "file is null");
            return false;
        }
        if (!ICatchMgr.getInstance().allowDownThumb) {
            Logger.info(TAG, "isAllowDownThumb is false");
            return false;
        }

        CameraPlaybackApi fileOperation = ICatchMgr.getInstance().playbackApi;
        if (fileOperation == null) {
            return false;
        }
        if (ICatchFileUri.isImageUri(imageUri)) {
            ICatchFrameBuffer buffer = fileOperation.getImageThumbnail(file);
            if (buffer != null) {
                // Image thumbnails are decoded with sampling toward 200x200 before being saved.
                Bitmap bp = ICatchMediaUtils.decodeSampledBitmap(buffer.getBuffer(), 200, 200);
                if (bp != null) {
                    return BitmapDecoder.saveBitmap(bp, img.getThumbnailLocalPath());
                }
            }
        } else if (ICatchFileUri.isVideoUri(imageUri)) {

            ICatchFrameBuffer buffer = fileOperation.getVideoThumbnail(file);
            // Falls back to the generic file thumbnail when the video thumbnail is null or has no
            // frame data.
            if (buffer == null || buffer.getFrameSize() <= 0) {
                Logger.warn(TAG, "buffer == null  send _LOAD_BITMAP_FAILED 01");
                buffer = fileOperation.getFileThumbnail(file);
            }
            if (buffer != null && buffer.getFrameSize() > 0) {
                byte[] bytes = buffer.getBuffer();
                if (bytes != null) {
                    if (DeviceInfoHelper.saveThumbnail(img, bytes, img.getThumbnailLocalPath()) != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /***
     * get file create time
     */
    public static long parseCreateTime(String name, SimpleDateFormat sdf) {
        // Removes underscores, then keeps the first 14 characters for yyyyMMddHHmmss. A name
        // shorter than 14 characters after removal makes substring throw, and that exception is
        // not caught here. A ParseException falls back to the current time.
        name = name.replace("_", "").substring(0,14);
        try {
            return sdf.parse(name).getTime();
        } catch (ParseException e) {
            Logger.error(TAG, e);
        }
        return System.currentTimeMillis();
    }

    /***
     * 工作模式与SDK的模式互相转换
     */
    public static int convertWorkMode(int mode,boolean toSDK) {
        // To SDK, 0 becomes 1 and 1 becomes 2; from SDK, 1 becomes 0 and 2 becomes 1. Other values
        // pass through unchanged, so the two directions invert each other for these pairs.
        if(toSDK){
            if(mode == 0){
                mode = 1;
            }else if(mode == 1){
                mode = 2;
            }
        }else {
            if(mode == 1){
                mode = 0;
            }else if(mode == 2){
                mode = 1;
            }
        }
        return mode;
    }
}
