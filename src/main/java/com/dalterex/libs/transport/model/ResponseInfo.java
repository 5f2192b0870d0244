package com.dalterex.libs.transport.model;

import org.w3c.dom.Document;

/**
 * A received message with its parsed XML document (null for other formats) and the device it
 * came from.
 */
public class ResponseInfo extends TransportMsg {
    public Document document;
    public BaseDevice device;
}
