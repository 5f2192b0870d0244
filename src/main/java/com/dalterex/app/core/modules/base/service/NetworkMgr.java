package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.dalterex.app.core.modules.base.model.VWifiInfo;

import platform.SsidUtils;

/**
 * The phone's network state: the Wi-Fi it is on, internet reach, and which network the app uses.
 */
public class NetworkMgr {
    public final Context context;

    public NetworkMgr(Context context) {
        this.context = context;
    }

    public ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The connected Wi-Fi, or null when the phone is on none. */
    public VWifiInfo getCurrWifi() {
        if (!isWifiConnected()) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        return info == null ? null : new VWifiInfo(info.getSSID());
    }

    /** The connected Wi-Fi's SSID without quotes, or null when it is unknown. */
    public String getValidConnectedSsid() {
        VWifiInfo wifi = getCurrWifi();
        String ssid = wifi == null ? "" : SsidUtils.normalizeSsid(wifi.ssid);
        return ssid.isEmpty() ? null : ssid;
    }

    public boolean isWifiConnected() {
        NetworkInfo info = connectivity().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** True when the active network reaches the internet. */
    public boolean checkInternetLink() {
        ConnectivityManager cm = connectivity();
        if (Build.VERSION.SDK_INT >= 23) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the app's traffic is bound to one network (the camera's Wi-Fi). */
    public boolean isBindDevNetwork() {
        return Build.VERSION.SDK_INT >= 23 && connectivity().getBoundNetworkForProcess() != null;
    }

    /** Binds the app's traffic to the Wi-Fi network (wifi true), or releases the binding. */
    public void switchToPriorityNetwork(boolean wifi) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        connectivity().bindProcessToNetwork(wifi ? getWifiNetwork() : null);
    }

    /** The phone's Wi-Fi network (the camera's), or null when there is none. */
    public Network getWifiNetwork() {
        ConnectivityManager cm = connectivity();
        Network target = null;
        for (Network n : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(n);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                target = n;
            }
        }
        return target;
    }
}
