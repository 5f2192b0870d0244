package com.dalterex.libs.transport.model;

/**
 * The result of one API command.
 */
public class ApiResult extends CmdResult {
}
