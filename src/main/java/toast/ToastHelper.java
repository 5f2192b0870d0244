/*
 * Posts each toast to the main looper with the SDK's context, so callers off the UI thread need no
 * handler of their own.
 */
package toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalterex.app.core.modules.base.DalterexSDK;

/** Shows a string resource as a toast, from any thread. */
public class ToastHelper {

    public static void show(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId) {
        show(resId, Toast.LENGTH_LONG);
    }

    private static void show(int resId, int duration) {
        // A new Handler each call; the toast shows later, even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(DalterexSDK.getContext(), resId, duration).show());
    }
}
