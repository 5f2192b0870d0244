package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.File;

/**
 * A file in the local album: a camera file downloaded to localUrl. mediaType is 1 for an image,
 * 2 for a video; postion 1, 2 or 3 is the front, rear or middle camera.
 */
public class VBaseFile {
    /** Size of the thumbnails the app makes from downloaded files. */
    public static final int THUMB_WIDTH = 640;
    public static final int THUMB_HEIGHT = 360;

    public String localUrl;
    public int mediaType;
    public long fileSize;
    public int postion;

    public String getLocalUrl() {
        return localUrl;
    }

    public int getMediaType() {
        return mediaType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getPostion() {
        return postion;
    }

    /** Where the file's thumbnail is kept: the same place RemoteFile.getThumbnailLocalPath names. */
    public String getThumbnailPath() {
        return StorageMgr.THUMBNAIL_PATH + new File(localUrl).getName() + ".jpg";
    }
}
