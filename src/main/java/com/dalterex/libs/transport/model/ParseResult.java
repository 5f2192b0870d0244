package com.dalterex.libs.transport.model;

/**
 * A parsed XML reply or file; the tree is in document.
 */
public class ParseResult extends CmdResponse {
}
