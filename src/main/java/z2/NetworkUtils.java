package z2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Collections;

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

    // Feature flags the screens ask for; each follows what the app's code and the camera report.

    /** The model is shown under the camera's name (the tab hides it itself where a mode says so). */
    public static boolean isModelNameVisible() {
        return true;
    }

    /** The camera reported a battery percentage (cameras without one leave it at 0). */
    public static boolean supportsBatteryValue(Device device) {
        return device.status.batteryCapactiy > 0;
    }

    public static boolean isBatteryValueVisible(Device device) {
        return supportsBatteryValue(device);
    }

    /** Nothing in the app records picture-in-picture files, so their album group is hidden. */
    public static boolean isPipSupported() {
        return false;
    }

    /** The camera reported its microphone state (-1 is not reported). */
    public static boolean supportsMic(Device device) {
        return device.params.voiceMicrophone != -1;
    }

    /** The camera asks for its OSD over the live view (Camera.Menu.DisplayLiveOSD ON). */
    public static boolean supportsOsd(Device device) {
        return device.params.displayLiveOSD == 1;
    }

    /** No mode or camera asks for the preview's resolution warning. */
    public static boolean showResWarning() {
        return false;
    }

    /** NVT cameras (devType 1) take setting changes only while not recording. */
    public static boolean needStopRecForMic(Device device) {
        return device.devType == 1;
    }

    /** A snapshot grabs the frame the phone plays, which any camera's video allows. */
    public static boolean isSnapshotSupported(Device device) {
        return true;
    }

    /** The fixed SSID prefixes a camera's new Wi-Fi name keeps; the app names none. */
    public static Iterable<String> getSsidPrefixes() {
        return Collections.emptyList();
    }
}
