package com.dalterex.libs.transport.model;

import api.ApiConfig;

/**
 * Where and how a transport talks to a camera: the API family's config, the address and port.
 */
public class TransportConfig {
    public ApiConfig apiConfig;
    public String ip;
    public int port;
}
