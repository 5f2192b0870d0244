package icatchfile;

import android.net.Uri;

import com.icatchtek.reliant.customer.type.ICatchFile;

/**
 * A file of an iCatch camera as a uri string, "icatch://image|video/path?size=..", and back, so
 * it can be handed around as text.
 */
public class ICatchFileUri {
    public static String toUri(ICatchFile f) {
        return new Uri.Builder().scheme("icatch").authority(f.getFileType() == 1 ? "image" : "video")
                .path(f.getFilePath())
                .appendQueryParameter("type", String.valueOf(f.getFileType()))
                .appendQueryParameter("size", String.valueOf(f.getFileSize()))
                .appendQueryParameter("date", f.getFileDate())
                .appendQueryParameter("duration", String.valueOf(f.getFileDuration()))
                .appendQueryParameter("protection", String.valueOf(f.getFileProtection()))
                .build().toString();
    }

    /** The file, or null when the uri is not one of toUri's. */
    public static ICatchFile fromUri(String uri) {
        Uri u = Uri.parse(uri);
        if (!"icatch".equals(u.getScheme()) || u.getPath() == null) {
            return null;
        }
        return new ICatchFile(Integer.parseInt(u.getQueryParameter("type")), u.getPath(), u.getLastPathSegment(),
                Long.parseLong(u.getQueryParameter("size")), u.getQueryParameter("date"),
                Integer.parseInt(u.getQueryParameter("duration")), Integer.parseInt(u.getQueryParameter("protection")));
    }

    public static boolean isImageUri(String uri) {
        return "image".equals(Uri.parse(uri).getAuthority());
    }

    public static boolean isVideoUri(String uri) {
        return "video".equals(Uri.parse(uri).getAuthority());
    }
}
