package s5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import java.util.Locale;

public class PlatformUtils {

    /** The configured address without blanks, or null when none is set. */
    public static String normalizeIp(String ip) {
        if (ip == null || ip.trim().isEmpty()) {
            return null;
        }
        return ip.trim();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isChinaRegion() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /** A phone number is offered as a feedback contact in the China region. */
    public static boolean supportsPhoneContact() {
        return isChinaRegion();
    }

    /** Registers the receiver, stating whether other apps may send to it (required from Android 13). */
    public static void registerReceiverCompat(Context ctx, BroadcastReceiver receiver,
                                              IntentFilter filter, boolean exported) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, filter,
                    exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, filter);
        }
    }

    // Hooks the camera screens call around a connect attempt and before opening a web page.
    // This platform has nothing to do at these points.
    public static void beginConnect() {
    }

    public static void endConnect() {
    }

    public static void onConnectFailed() {
    }

    public static void beforeOpenWeb() {
    }
}
