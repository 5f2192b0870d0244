package com.dalterex.libs.transport.model;

/**
 * A key/value reply; the pairs are in values.
 */
public class CmdMapResponse extends CmdResponse {
}
