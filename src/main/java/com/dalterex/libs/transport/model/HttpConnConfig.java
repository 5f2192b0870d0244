package com.dalterex.libs.transport.model;

/**
 * A camera's file server address.
 */
public class HttpConnConfig {
    public String protocol = "http";
    public String host;
    public int port;
}
