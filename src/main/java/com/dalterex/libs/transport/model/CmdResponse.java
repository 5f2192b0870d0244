package com.dalterex.libs.transport.model;

/**
 * A camera's parsed reply to a command; device is the camera it came from.
 */
public class CmdResponse extends TransportResponse {
}
