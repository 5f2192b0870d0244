package app.devicesupport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Dates as an iCatch camera writes them for its files. */
public class ICatchDateUtils {
    /** "yyyyMMddTHHmmss" in ms; 0 when it is not such a date. */
    public static long parseFileDate(String date) {
        try {
            return new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
