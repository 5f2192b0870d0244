package util;

import app.util.HashUtil;
import s5.TimeFormatter;
import utils.FileUtils;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isValid(CharSequence s) {
        return isNotEmpty(s);
    }

    /** "true" (any case) or "1". */
    public static boolean isTrue(String s) {
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    /** Digits only, with an optional leading minus sign. */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("-?\\d+");
    }

    /** The number s holds, or 0 when it holds none. */
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A camera Wi-Fi name: letters, digits, '-' and '_' only (empty passes). */
    public static boolean isValidName(String s) {
        return s != null && s.matches("[A-Za-z0-9_\\-]*");
    }

    /** A network stream address (http, https or rtsp) rather than a local path. */
    public static boolean isUrl(String s) {
        return s != null && s.matches("(?i)(https?|rtsp)://.+");
    }

    /** The cache file name for a URL; the same name the streaming proxy writes its copy under. */
    public static String toCacheFileName(String url) {
        return HashUtil.hash(url);
    }

    public static String formatFileSize(long size) {
        return FileUtils.formatSize(size);
    }

    /** A play time in seconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatTime(long seconds) {
        return TimeFormatter.formatDuration(seconds * 1000L);
    }
}
