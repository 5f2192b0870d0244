package com.dalterex.app.core.modules.base.service;

import android.content.Context;

import java.io.File;

/**
 * The app's folders, under its external files dir (its files dir when there is none). Each path
 * ends with "/".
 */
public class StorageMgr {
    public static String ROOT_PATH;
    public static String TEMP_CACHE_FILE_PATH;
    public static String DEV_FILE_PATH;
    public static String APP_SKIN_RES_PATH;
    public static String APP_SHARE_PATH;
    public static String USER_IMG_PATH;
    /** Files downloaded from the camera, and their thumbnails. */
    public static String DOWNLOAD_PATH;
    public static String THUMBNAIL_PATH;

    public String getRootPath() {
        return ROOT_PATH;
    }

    /** Sets every path from the context, e.g. again once storage access is granted. */
    public static void reInitGlobalPath(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        ROOT_PATH = root.getAbsolutePath() + "/";
        TEMP_CACHE_FILE_PATH = mkdir("cache/");
        DEV_FILE_PATH = mkdir("device/");
        APP_SKIN_RES_PATH = mkdir("skin/");
        APP_SHARE_PATH = mkdir("share/");
        USER_IMG_PATH = mkdir("snapshot/");
        DOWNLOAD_PATH = mkdir("download/");
        THUMBNAIL_PATH = mkdir("thumbnail/");
    }

    public static String mkdir(String name) {
        File dir = new File(ROOT_PATH, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
