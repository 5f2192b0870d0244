package com.dalterex.libs.transport.model;

/**
 * A message received over a transport.
 */
public class TransportMsg extends Response {
}
