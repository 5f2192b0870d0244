package com.dalterex.libs.transport.model;

/**
 * What the transport layer knows of a device: which API family it speaks and the port of its
 * audio/video data stream.
 */
public class BaseDevice {
    public int devApiType;
    public int avDataPort;
}
