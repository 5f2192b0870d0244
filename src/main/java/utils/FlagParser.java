package utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Small parsers and formatters for device flags, version strings, names and speeds. */
public class FlagParser {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /** A flag character as its digit value: '1' gives 1; anything not a digit gives 0. */
    public static int parseFlag(char c) {
        return Character.isDigit(c) ? c - '0' : 0;
    }

    /** The bytes from off to the end of b (at most 8), little-endian, as an unsigned number. */
    public static long bytesToLong(byte[] b, int off) {
        long v = 0;
        int end = Math.min(b.length, off + 8);
        for (int i = end - 1; i >= off; i--) {
            v = (v << 8) | (b[i] & 0xff);
        }
        return v;
    }

    /**
     * Compares two version strings by their numbers in order ("V1.0.9" < "V1.0.10"); negative when
     * a is older than b, 0 when equal, positive when newer.
     */
    public static int versionCompare(String a, String b) {
        List<Long> x = numbers(a);
        List<Long> y = numbers(b);
        for (int i = 0; i < Math.max(x.size(), y.size()); i++) {
            long p = i < x.size() ? x.get(i) : 0;
            long q = i < y.size() ? y.get(i) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    public static int compareVersion(String a, String b) {
        return versionCompare(a, b);
    }

    private static List<Long> numbers(String s) {
        List<Long> list = new ArrayList<>();
        Matcher m = NUMBER.matcher(s == null ? "" : s);
        while (m.find()) {
            list.add(Long.parseLong(m.group()));
        }
        return list;
    }

    /** A display name starting with a capital letter ("français" gives "Français"). */
    public static String normalize(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        return name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1);
    }

    /** s cut to max characters plus "..." when it is longer. */
    public static String ellipsize(String s, int max) {
        if (s == null || s.length() <= max) {
            return s;
        }
        return s.substring(0, max) + "...";
    }

    public static String truncate(String s, int max) {
        return ellipsize(s, max);
    }

    /** A speed in km/h in the given unit ("mph" converts, any other unit keeps km/h). */
    public static float convertSpeed(int kmh, String unit) {
        return "mph".equalsIgnoreCase(unit) ? kmh * 0.621371f : kmh;
    }
}
