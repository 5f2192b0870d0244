package com.dalterex.libs.transport.model;

/**
 * The result of a command sent to a camera.
 */
public class CmdResult extends BaseResult {

    public CmdResult() {
    }

    public CmdResult(int code) {
        this.code = code;
    }

    /** True when the camera answered with content. */
    public boolean hasResponse() {
        return isValid();
    }
}
