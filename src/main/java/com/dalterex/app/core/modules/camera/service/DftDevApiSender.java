package com.dalterex.app.core.modules.camera.service;

/**
 * The sender for a camera of no known family: every command fails.
 */
public class DftDevApiSender extends AbsDevApiSender {
}
