package com.dalterex.app.core.modules.base.model;

/**
 * The Wi-Fi network the phone is connected to.
 */
public class VWifiInfo {
    public String ssid;

    public VWifiInfo(String ssid) {
        this.ssid = ssid;
    }
}
