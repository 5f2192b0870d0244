package utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.util.HashUtil;

/**
 * The app's small file helpers. Copy, delete, extension and zip extraction are fileio.FileUtils',
 * inherited here.
 */
public class FileUtils extends fileio.FileUtils {
    private static final List<String> VIDEO_EXTS = Arrays.asList("mp4", "mov", "avi", "ts", "mkv", "3gp");
    private static final List<String> IMAGE_EXTS = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "webp");

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** The last part of a path or URL: "/a/b/c.mp4" gives "c.mp4". */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getNameFromUrl(String url) {
        return getFileName(url);
    }

    public static String toFileName(String url) {
        return getFileName(url);
    }

    /** The file name without its extension: "/a/b/c_s.mp4" gives "c_s". */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static boolean isVideoFile(String name) {
        return VIDEO_EXTS.contains(getFileExtension(name).toLowerCase(Locale.US));
    }

    public static boolean isImageFile(String name) {
        return IMAGE_EXTS.contains(getFileExtension(name).toLowerCase(Locale.US));
    }

    public static boolean mkdirs(String dir) {
        File f = new File(dir);
        return f.isDirectory() || f.mkdirs();
    }

    public static boolean createDir(String dir) {
        return mkdirs(dir);
    }

    /** Makes the parent folders of a file about to be written. */
    public static void prepareFile(String path) {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    /** The file's text (UTF-8), or null when it can't be read. */
    public static String readText(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readString(String path) {
        return readText(path);
    }

    /** Moves src to dest, replacing dest; copies and deletes when a rename is not possible. */
    public static boolean moveFile(String src, String dest) {
        File from = new File(src);
        File to = new File(dest);
        if (!from.exists()) {
            return false;
        }
        prepareFile(dest);
        to.delete();
        if (from.renameTo(to)) {
            return true;
        }
        copyFile(src, dest);
        return to.exists() && from.delete();
    }

    /** True when the file decodes as an image with a size. */
    public static boolean isValidImage(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o.outWidth > 0 && o.outHeight > 0;
    }

    /** A byte count for display: "512 B", "1.5 KB", "2.25 MB", "1.02 GB". */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double v = size;
        int i = -1;
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        return new java.text.DecimalFormat("0.##").format(v) + " " + units[i];
    }

    /** Lower-case hex MD5 of the file's content, or null when it can't be read. */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            return HashUtil.toHex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMd5(File file) {
        return md5(file);
    }

    /**
     * Asks the system to let the user delete a shared media file (mediaType 1 image, else video)
     * from Android 11 on; the answer comes to onActivityResult with requestCode. False when no
     * request was started, so the caller deletes the file itself.
     */
    public static boolean requestDelete(Activity activity, int requestCode, String path, int mediaType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        Uri base = mediaType == 1 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = activity.getContentResolver().query(base, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (c == null || !c.moveToFirst()) {
                return false;
            }
            Uri uri = ContentUris.withAppendedId(base, c.getLong(0));
            PendingIntent pi = MediaStore.createDeleteRequest(activity.getContentResolver(),
                    Collections.singletonList(uri));
            activity.startIntentSenderForResult(pi.getIntentSender(), requestCode, null, 0, 0, 0);
            return true;
        } catch (IntentSender.SendIntentException e) {
            return false;
        }
    }
}
