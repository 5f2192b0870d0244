package com.dalterex.libs.transport.model;

/**
 * An XML message from a camera.
 */
public class XmlMsg extends ParseResult {
}
