package s5;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.dalterex.app.core.modules.base.DalterexSDK;

import util.StringUtils;
import util.ThreadUtils;

public class TimeFormatter {

    public static void sleep(long ms) {
        ThreadUtils.sleep(ms);
    }

    /** A duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long ms) {
        long s = Math.max(0, ms) / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** True when time falls on the day dayOffset days from today (0 today, -1 yesterday). */
    public static boolean isDaysFromToday(long time, int dayOffset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(time);
        return day.get(Calendar.YEAR) == t.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == t.get(Calendar.DAY_OF_YEAR);
    }

    /** The time of day, as "HH:mm" (24-hour) or "hh:mm a". */
    public static String formatTime(long time, boolean is24Hour) {
        return pattern(is24Hour ? "HH:mm" : "hh:mm a", time);
    }

    /**
     * Date and time in the format chosen in the app settings; when following the language, as
     * "yyyy-MM-dd HH:mm" (24-hour) or "yyyy-MM-dd hh:mm a".
     */
    public static String formatDateTime(long time, boolean is24Hour) {
        String chosen = DalterexSDK.configMgr.config.timeFormat;
        if (!StringUtils.isEmpty(chosen)) {
            return pattern(chosen, time);
        }
        return pattern(is24Hour ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd hh:mm a", time);
    }

    public static String format(long time, boolean is24Hour) {
        return formatDateTime(time, is24Hour);
    }

    private static String pattern(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
