package z2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

public class NetworkUtils {

    /** True when the phone has a connected network. */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) DalterexSDK.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isConnected(Device device) {
        return device != null && device.isConnected();
    }

    /** True when the camera carries an inner module whose model its updates are matched by. */
    public static boolean isInnerDevice(Device device) {
        return device.getInnerModel() != null && !device.getInnerModel().isEmpty();
    }
}
