package com.dalterex.app.core.fw.msg;

/**
 * A camera event on the app's EventBus: an id and its payload.
 */
public class CameraEBusMsg<T> {
    public int msgId;
    public T param;

    public CameraEBusMsg(int msgId, T param) {
        this.msgId = msgId;
        this.param = param;
    }
}
