package com.dalterex.libs.transport.model;

/**
 * The result of loading a camera's setting items.
 */
public class SettingItems extends CmdResult {
}
