package com.dalterex.libs.transport.model;

/**
 * A command about to be sent: the device it targets and the value it carries.
 */
public class CmdRequest {
    public Object target;
    public Object value;
}
