package com.dalterex.app.core;

/**
 * The brand variant the app runs as (DalterexSDK.appMode). The fields are set per mode at run time.
 */
public enum AppMode {
    Viidure, Viidure_daping, Viifactory, aspiring, carpotato, feichang, finalcamx, fitcamx, gocam,
    honourrobot, hpmizhi, ibox, joyhouse, kaedear, kinta, kroad, kycam2, lenovo, lingjing, looking,
    luzhitong, motocam, mufuvideo, navycrest, onreal, pacam, papago, pasens, peztio, pioneer, redtiger,
    ruicam, sargo, skycamm, theta, wolfbox, wuling, xbhk, xiaoshuai, xiaoshuai_daping, yilu, yilu_daping;

    /** 0 dash cam, otherwise action cam. */
    public int type = 0;
    public int settingStyle = 0;
    public int capacityFlag = 0;
    public int platformType = 0;
    /** Device types detection tries; null means the detector's default set. */
    public Integer[] supportedDevTypes;

    /** The app's model name on the update server. */
    public String getModelName() {
        return name();
    }
}
