/*
 * Maps numeric message codes from the device to named messages, each with a parameter count;
 * fromCode scans the constants in declaration order and returns the matching one or null.
 */
package com.dalterex.app.core.custom.impl.soc.nvt;

import b7.Logger;

public enum NvtMailMsg {
    REC_STARTED(1, 1),
    REC_STOPPED(2, 1),
    WIFIAPP_RET_DISCONNET(3, 1),
    WIFIAPP_RET_MIC_ON(4, 1),
    WIFIAPP_RET_MIC_OFF(5, 1),
    WIFIAPP_RET_POWER_OFF(6, 1),
    OTHER_USER_LOGIN(7, 1),
    TF_PLUGED(9, 1),
    TF_UNPLUGED(10, 1),
    /**
     * The only message that carries two parameters.
     */
    SNAPSHOT_IMG_EVENT(100, 2),

    WIFIAPP_RET_MOVIE_FULL(-7, 1),
    WIFIAPP_RET_MOVIE_WR_ERROR(-8, 1),
    WIFIAPP_RET_MOVIE_SLOW(-9, 1),
    WIFIAPP_RET_BATTERY_LOW(-10, 1),

    WIFIAPP_GPS_GNRMC(8002, 1),
    WIFIAPP_GPS_PLUGIN_STATUS(8007, 1),
    WIFIAPP_BATTERY_STATUS(8003, 1),
    WIFIAPP_BATTERY_VALUE(8004, 1),
    WIFIAPP_BATTERY_STATUS_UNPLUGIN(507, 1),
    WIFIAPP_BATTERY_STATUS_PLUGIN(506, 1),

    SENSOR_REC_STARTED(20, 1),
    SENSOR_REC_STOPPED(21, 1),
    MODE_TO_PHOTO(501, 1),
    MODE_TO_MOVIE(502, 1);


    /**
     * @param msgCode      msg的code.
     * @param paramsNumber msg附带的参数个数.
     */
    private NvtMailMsg(int msgCode, int paramsNumber) {
        code = msgCode;
        param = paramsNumber;
    }

    /**
     * No code repeats among the constants, so at most one can match; an unknown code returns null
     * without logging.
     */
    public static NvtMailMsg fromCode(int code) {
        try {
            for (NvtMailMsg msg : NvtMailMsg.values()) {
                if (msg.code == code) {
                    return msg;
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "unknow msg:" + code);
        }
        return null;
    }

    public int code;
    public int param;
    /**
     * The constructor does not set it. Each constant is a single shared instance, so a value
     * stored here is seen by every user of that constant until it is replaced.
     */
    public Object data;

    private static final String TAG = "MailMsg";
};
