package com.dalterex.app.core.modules.camera.model;

/**
 * A camera's live state. sdcardState and emmcState: 0 ready, 2 card removed, 9 needs format,
 * 11 too slow (format it), 12 card error or needs format, 13 formatting, 99 no card.
 * gpsStatus -99 is not yet known. Battery status: 0 full, 8 high, 1 medium, 2 low, 3 empty,
 * 4 exhausted, 5 charging, -1 no battery.
 */
public class DeviceStatus {
    private final Device device;
    public boolean isConnected;
    public int sdcardState;
    public int emmcState;
    public int gpsStatus = -99;
    public String workMode;
    public int batteryCapactiy;
    private int batteryStatus = -1;

    public DeviceStatus(Device device) {
        this.device = device;
    }

    public void setBatteryCapactiy(int capacity) {
        batteryCapactiy = capacity;
    }

    public void setBatteryStatus(int status) {
        batteryStatus = status;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public int getBatteryStatusForUpdate() {
        return batteryStatus;
    }

    public boolean isBatteryDev() {
        return batteryStatus >= 0;
    }

    public boolean isTFCanWork() {
        return sdcardState == 0;
    }

    /** The card is ready, or the internal storage is when the camera has one. */
    public boolean isStorageCanWork() {
        return isTFCanWork() || (device.params.hasMultiStorage() && emmcState == 0);
    }

    public boolean isStorageOk() {
        return isStorageCanWork();
    }

    public boolean isTFExpNeedFormat() {
        return sdcardState == 12;
    }

    public boolean isTFSlowNeedFormat() {
        return sdcardState == 11;
    }

    public boolean isTFUnPlugin() {
        return sdcardState == 2 || sdcardState == 99;
    }
}
