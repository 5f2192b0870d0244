package com.dalterex.app.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** Shares a file of the app (a photo, a video) with another app through the system's chooser. */
public class ShareHelper {
    public static final int SHARE_TYPE_IMG = 1;
    public static final int SHARE_TYPE_VIDEO = 2;
    /** The FileProvider authority the manifest declares for the app's files. */
    public static final String AUTHORITY = "com.example.app.provider";

    private static final ShareHelper INSTANCE = new ShareHelper();

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    public void share(Activity activity, String path, int type) {
        shareFile(activity, AUTHORITY, path, type);
    }

    public void shareFile(Activity activity, String authority, String path, int type) {
        Uri uri = FileProvider.getUriForFile(activity, authority, new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type == SHARE_TYPE_VIDEO ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
