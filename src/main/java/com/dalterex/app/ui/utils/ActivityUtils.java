package com.dalterex.app.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.BaseActivity;

/** Opens the system screens the app sends the user to (Wi-Fi, browser, mail). */
public class ActivityUtils {

    /** The Wi-Fi list, where the user joins the camera's network or an internet one. */
    public static void openWifiSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void selectNetwork(Activity activity) {
        openWifiSettings(activity);
    }

    public static void startAddCamera(Activity activity) {
        openWifiSettings(activity);
    }

    public static boolean canOpenWifiSettings() {
        Context ctx = DalterexSDK.getContext();
        return new Intent(Settings.ACTION_WIFI_SETTINGS).resolveActivity(ctx.getPackageManager()) != null;
    }

    /**
     * False, with a message, when Wi-Fi (needWifi) or the location service (needLocation, which
     * reading a network's name takes) is off.
     */
    public static boolean checkEnvironment(BaseActivity activity, boolean needWifi, boolean needLocation) {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (needWifi && !wifi.isWifiEnabled()) {
            activity.showToast(R.string.comm_msg_open_wifi_first);
            return false;
        }
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (needLocation && !location.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !location.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            activity.showToast(R.string.comm_msg_open_location_first);
            return false;
        }
        return true;
    }

    public static void openUrl(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static void sendEmail(BaseActivity activity, String address) {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }
}
