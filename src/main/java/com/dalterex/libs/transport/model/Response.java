package com.dalterex.libs.transport.model;

/**
 * Root of the result family every transport, parser and command sender returns: code 0 is
 * success, any other value the device's or the transport's error number.
 */
public class Response {
    public int code;

    public boolean isSuccess() {
        return code == 0;
    }
}
