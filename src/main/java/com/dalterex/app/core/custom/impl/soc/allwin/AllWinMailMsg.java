/*
 * Maps numeric message codes from the device to named messages, each with the number of parameters
 * it carries; fromCode returns the first constant with a matching code.
 */
package com.dalterex.app.core.custom.impl.soc.allwin;

import b7.Logger;

public enum AllWinMailMsg {
    REC_STATUS_STATE(5001, 1),
    SD_PLUGIN_STATE(5002, 1),
    AHD_PLUGIN_STATE(5003, 1),
    WIFIAPP_GPS_GNRMC(19001, 1);
    /**
     * @param msgCode      msg的code.
     * @param paramsNumber msg附带的参数个数.
     */
    private AllWinMailMsg(int msgCode, int paramsNumber) {
        mCode = msgCode;
        this.mParam = paramsNumber;
    }

    public static AllWinMailMsg fromCode(int code) {
        try {
            for (AllWinMailMsg msg : AllWinMailMsg.values()) {
                if (msg.mCode == code) {
                    return msg;
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "unknow msg:" + code);
        }
        // A code with no matching constant returns null without a log entry.
        return null;
    }

    public int mCode;
    public int mParam;

    private static final String TAG = "MailMsg";
};
