package com.dalterex.libs.transport.model;

/**
 * A reply that carries a payload in data.
 */
public class DataResponse extends CmdResponse {
}
