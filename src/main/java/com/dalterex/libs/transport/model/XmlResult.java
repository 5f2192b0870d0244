package com.dalterex.libs.transport.model;

/**
 * An XML reply.
 */
public class XmlResult extends XmlMsg {
}
