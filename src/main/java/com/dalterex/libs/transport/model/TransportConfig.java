package com.dalterex.libs.transport.model;

/**
 * Where and how a transport talks to a camera: the API family's config, the address and port.
 */
public class TransportConfig {
    public Object apiConfig;
    public String ip;
    public int port;
}
