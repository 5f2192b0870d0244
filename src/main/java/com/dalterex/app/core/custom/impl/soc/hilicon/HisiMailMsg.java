/*
 * Maps message names from the device to named messages, each recording how many parameters follow;
 * fromName picks the first constant, in declaration order, whose stored name ends with the given
 * text.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon;

import b7.Logger;

public enum HisiMailMsg {
    STATEMNG_EMR_BEGIN("STATEMNG_EMR_BEGIN", 1),
    STATEMNG_EMR_END("STATEMNG_EMR_END", 1),
    STATEMNG_START("STATEMNG_START", 1),
    STATEMNG_STOP("STATEMNG_STOP", 1),
    STORAGEMNG_DEV_ERROR("STORAGEMNG_DEV_ERROR", 1),
    STORAGEMNG_FS_CHECK_FAILED("STORAGEMNG_FS_CHECK_FAILED", 1),
    STORAGEMNG_FS_EXCEPTION("STORAGEMNG_FS_EXCEPTION", 1),
    STORAGEMNG_MOUNT_FAILED("STORAGEMNG_MOUNT_FAILED", 1),
    STORAGEMNG_DEV_UNPLUGED("STORAGEMNG_DEV_UNPLUGED", 1),
    STORAGEMNG_DEV_CONNECTING("STORAGEMNG_DEV_CONNECTING", 1),
    STORAGEMNG_FS_CHECKING("STORAGEMNG_FS_CHECKING", 1),
    STATEMNG_TRIGGER("STATEMNG_TRIGGER", 1),
    STORAGEMNG_MOUNTED("STORAGEMNG_MOUNTED", 1),
    STATEMNG_LIVE_SWITCH("STATEMNG_LIVE_SWITCH", 1),
    GPS_RTDATA("GPS_RTDATA", 1),
    UNKNOW("UNKNOW", 1);
    /**
     * @param msgCode      msg的code.
     * @param paramsNumber msg附带的参数个数.
     */
    private HisiMailMsg(String msgCode, int paramsNumber) {
        mName = msgCode;
        mParam = paramsNumber;
    }

    public static HisiMailMsg fromName(String code) {
        try {
            for (HisiMailMsg msg : HisiMailMsg.values()) {
                // This is a suffix match, so a partial name resolves too: "START" matches
                // STATEMNG_START, and a suffix shared by several names resolves to the earliest of
                // them. A null code throws inside the loop, the exception is logged, and null is
                // returned.
                if (msg.mName.endsWith(code)) {
                    return msg;
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "unknow msg:" + code);
        }
        return null;
    }

    public String mName;
    public int mParam;

    private static final String TAG = "MailMsg";
};
