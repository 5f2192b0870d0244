/*
 * Makes the Robolectric phone appear connected to a Wi-Fi network. A shadow WifiInfo carrying the
 * SSID and an optional BSSID becomes the WifiManager's connection info, and the
 * ConnectivityManager's Wi-Fi entry is set to connected. Tests call join before code that reads
 * the current network, such as camera discovery.
 */
package com.dalterex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The host's part in tests: puts the phone on a Wi-Fi network (a camera's). */
public final class PhoneWifi {
    private PhoneWifi() {
    }

    public static void join(String ssid, String bssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // A null bssid leaves the WifiInfo's default BSSID in place.
        if (bssid != null) {
            shadowOf(info).setBSSID(bssid);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
