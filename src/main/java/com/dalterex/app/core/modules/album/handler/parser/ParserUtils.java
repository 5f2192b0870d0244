package com.dalterex.app.core.modules.album.handler.parser;

import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;

import java.util.Locale;

public class ParserUtils {

    /**
     * One $GxRMC sentence from a video frame (zero-padded) as a track line
     * "20YY/MM/DD hh:mm:ss N:lat E:lon <speed> km/h - - - A:<dir> -" (UTC, decimal degrees, knots
     * as km/h), or null when it is no RMC sentence with a fix.
     */
    public static String parseVideoGPRMC(String frame) {
        int end = frame.indexOf('\0');
        String[] f = (end >= 0 ? frame.substring(0, end) : frame).trim().split(",", -1);
        if (f.length < 10 || !f[0].endsWith("RMC") || !"A".equals(f[2])
                || f[1].length() < 6 || f[9].length() != 6) {
            return null;
        }
        try {
            int day = Integer.parseInt(f[9].substring(0, 2));
            int month = Integer.parseInt(f[9].substring(2, 4));
            if (!GpsDataPhraseHandler.isLineDataValid(month, day)) {
                return null;
            }
            float speed = f[7].isEmpty() ? 0 : Float.parseFloat(f[7]) * 1.852f;
            float direction = f[8].isEmpty() ? 0 : Float.parseFloat(f[8]);
            return String.format(Locale.US, "20%s/%02d/%02d %s:%s:%s %s:%f %s:%f %.2f km/h - - - A:%.1f -",
                    f[9].substring(4, 6), month, day, f[1].substring(0, 2), f[1].substring(2, 4),
                    f[1].substring(4, 6), f[4], degrees(f[3]), f[6], degrees(f[5]), speed, direction);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** ddmm.mmmm or dddmm.mmmm as decimal degrees. */
    private static double degrees(String value) {
        double v = Double.parseDouble(value);
        int deg = (int) (v / 100);
        return deg + (v - deg * 100) / 60;
    }
}
