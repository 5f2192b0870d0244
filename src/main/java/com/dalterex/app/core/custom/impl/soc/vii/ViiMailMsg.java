package com.dalterex.app.core.custom.impl.soc.vii;

import b7.Logger;

/**
 * The JSON messages a Vii camera pushes on its mail socket, by their "msgid"; handlerType selects
 * the mail handler that applies them.
 */
public enum ViiMailMsg {
    /** Recording started or stopped: {"value":0|1}. */
    REC("rec", 1),
    /** Card inserted, removed or failed: {"status":n}, as DeviceStatus.sdcardState. */
    SD("sd", 1),
    /** Battery level: {"capacity":n,"charge":0|1}. */
    BATTERY("battery", 1);

    private ViiMailMsg(String msgId, int handlerType) {
        this.msgId = msgId;
        this.handlerType = handlerType;
    }

    /**
     * Returns null for an id no constant has.
     */
    public static ViiMailMsg fromMsgId(String msgId) {
        for (ViiMailMsg msg : ViiMailMsg.values()) {
            if (msg.msgId.equalsIgnoreCase(msgId)) {
                return msg;
            }
        }
        Logger.log(TAG, "unknow msg:" + msgId);
        return null;
    }

    private final String msgId;
    public final int handlerType;

    private static final String TAG = "MailMsg";
}
