package com.dalterex.libs.transport.model;

/**
 * An XML command reply carrying Cmd, Status and Value elements.
 */
public class ValueCmdResult extends XmlResult {
}
