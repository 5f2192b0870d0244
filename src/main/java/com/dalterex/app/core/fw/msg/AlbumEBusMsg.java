package com.dalterex.app.core.fw.msg;

/**
 * An album event on the app's EventBus: an id and its payload.
 */
public class AlbumEBusMsg {
    public int msgId;
    public Object param;

    public AlbumEBusMsg(int msgId, Object param) {
        this.msgId = msgId;
        this.param = param;
    }
}
