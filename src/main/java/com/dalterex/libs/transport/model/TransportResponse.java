package com.dalterex.libs.transport.model;

/**
 * A command's reply as the transport hands it back; data holds its payload, if any.
 */
public class TransportResponse extends ApiResult {

    public boolean hasData() {
        return data != null;
    }
}
