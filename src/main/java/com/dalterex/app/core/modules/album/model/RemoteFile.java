package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.icatchtek.reliant.customer.type.ICatchFile;

import java.io.File;

/**
 * A file on the camera. It downloads to StorageMgr.DOWNLOAD_PATH under its name, and its
 * thumbnails go to StorageMgr.THUMBNAIL_PATH. Lists sort newest first.
 */
public class RemoteFile implements Comparable<RemoteFile> {
    public String remoteUrl;
    public String name;
    public String thumbnailRemotePath;
    /** 1 image, 2 video. */
    public int mediaType;
    /** Creation time in ms. */
    public long createTime;
    public long fileSize;
    /** 1, 2 or 3: the front, rear or middle camera; 0 on single-camera devices. */
    public int postion;
    /** 1 marks an emergency (event) recording. */
    public int makeType;
    /** The camera's number for the file. */
    public int index;
    /** Time shown with the file, when set. */
    public String datetime;
    public ICatchFile iCatchFile;
    /** The local album entry once downloaded; downStatus 4 marks a finished download. */
    public VBaseFile localFile;
    public int downStatus;
    /** Copy from the camera's internal storage to its card: 2 running, 4 done, 5-7 failed. */
    public int copyStatus;
    public long copySize;

    public String getDownloadDestPath() {
        return StorageMgr.DOWNLOAD_PATH + name;
    }

    public String getThumbnailLocalPath() {
        return StorageMgr.THUMBNAIL_PATH + name + ".jpg";
    }

    public String getBigThumbnailLocalPath() {
        return StorageMgr.THUMBNAIL_PATH + name + "_big.jpg";
    }

    public boolean isDownloaded() {
        return localFile != null && new File(localFile.getLocalUrl()).exists();
    }

    public boolean isThumbnailExists() {
        return new File(getThumbnailLocalPath()).exists();
    }

    public boolean isThumbnailBigExists() {
        return new File(getBigThumbnailLocalPath()).exists();
    }

    /** A big picture of the file is at hand: its big thumbnail or the downloaded file. */
    public boolean isSomeThumbnailBigExists() {
        return isThumbnailBigExists() || isDownloaded();
    }

    @Override
    public int compareTo(RemoteFile other) {
        return Long.compare(other.createTime, createTime);
    }
}
