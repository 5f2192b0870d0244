package com.dalterex.app.core.modules.camera.service;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.TimerTask;

import common.NamedTimer;

/**
 * The periodic status query of the connected camera; screens pause it while they talk to the
 * camera themselves. A camera that leaves PERIOD_MS * MAX_MISSES unanswered is disconnected.
 */
public class HeartbeatMgr {
    public static volatile boolean isPaused = false;
    public static volatile boolean isGpsPaused = false;

    public static final long PERIOD_MS = 3000;
    public static final int MAX_MISSES = 2;

    private final CameraService service;
    private final Device device;
    private final NamedTimer timer = new NamedTimer("heartbeat");
    private int misses;

    public HeartbeatMgr(CameraService service, Device device) {
        this.service = service;
        this.device = device;
    }

    public void start() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                beat();
            }
        }, PERIOD_MS, PERIOD_MS);
    }

    public void stop() {
        timer.cancel();
    }

    private void beat() {
        if (isPaused || timer.isCancelled()) {
            return;
        }
        if (service.cmdSender.getMediaRecordStatus(device).hasResponse()) {
            misses = 0;
        } else if (++misses >= MAX_MISSES) {
            service.deviceDisconnect(device);
        }
    }
}
