package com.dalterex.app.core.modules.camera.model;

/**
 * One of a camera's storages: type "1" its card, "0" its internal storage (eMMC); index is the id
 * the camera selects it by. Sizes in bytes.
 */
public class DeviceSdCard {
    public String name;
    public String index;
    public String type;
    public long sdCapacity;
    public long sdFree;
    public long sdUsed;

    /** The storage's state, as DeviceStatus.sdcardState. */
    public int getStatus(Device device) {
        return "0".equals(type) ? device.status.emmcState : device.status.sdcardState;
    }
}
