/*
 * The names reduce to four levels: debug, log and print write Log.d; info and logMessage Log.i;
 * warn and w Log.w; the rest Log.e. String.valueOf turns a null message into "null".
 */
package b7;

import android.util.Log;

/** The app's static, tag-first logger; every name the callers use writes to android.util.Log. */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void print(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logMessage(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg, Throwable e) {
        Log.w(tag, String.valueOf(msg), e);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * With only a Throwable, its toString is the message and the stack trace follows; exception,
     * printException and logException all land here.
     */
    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void exception(String tag, Throwable e) {
        error(tag, e);
    }

    public static void printException(String tag, Throwable e) {
        error(tag, e);
    }

    public static void logException(String tag, Throwable e) {
        error(tag, e);
    }
}
