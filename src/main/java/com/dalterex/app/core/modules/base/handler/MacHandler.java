package com.dalterex.app.core.modules.base.handler;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalterex.app.core.modules.base.DalterexSDK;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Finds a camera's MAC address: from the phone's ARP table, or as the BSSID of the Wi-Fi it serves.
 */
public class MacHandler {

    /** The MAC the ARP table holds for ip, or null. */
    public static String getMacByIpAddress(String ip) {
        if (ip == null) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] cols = line.trim().split("\\s+");
                if (cols.length >= 4 && ip.equals(cols[0]) && !"00:00:00:00:00:00".equals(cols[3])) {
                    return cols[3];
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /** The BSSID of the connected Wi-Fi when its SSID is ssid, or null. */
    public static String getMacFromSSID(String ssid) {
        if (ssid == null) {
            return null;
        }
        WifiManager wm = (WifiManager) DalterexSDK.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        if (info == null || !ssid.equals(info.getSSID().replace("\"", ""))) {
            return null;
        }
        return info.getBSSID();
    }
}
