package com.dalterex.libs.transport.model;

/**
 * The result of loading a camera's parameters over its SDK.
 */
public class TransportResult extends SettingItems {
}
