package com.dalterex.app.core.modules.camera.model;

/**
 * A camera's recording state. times is the running recording's length in ms; uiHistoryStatus is
 * the state (1 on, 0 off) to restore after leaving the preview, -1 none; isOperating is set while
 * a record command runs; isSensorRecOn during an emergency (sensor) recording.
 */
public class RecordInfo {
    public boolean isStarted;
    public boolean isOperating;
    public boolean isSensorRecOn;
    public long times;
    public int uiHistoryStatus = -1;

    public void started() {
        isStarted = true;
        times = 0;
    }

    public void stoped() {
        isStarted = false;
    }
}
