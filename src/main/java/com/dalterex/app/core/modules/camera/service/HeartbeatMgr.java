package com.dalterex.app.core.modules.camera.service;

/**
 * The periodic status and GPS polling of the connected camera; screens pause it while they talk to
 * the camera themselves.
 */
public class HeartbeatMgr {
    public static volatile boolean isPaused = false;
    public static volatile boolean isGpsPaused = false;
}
