package ui;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * What the camera screens show for a device; a family's subclass changes the defaults.
 */
public class DeviceUiConfig {
    public boolean showRecordButton;
    public boolean showPhotoLoading;
    public boolean disableCalendar;

    /** The device has no part in the defaults. */
    public DeviceUiConfig(Device device) {
    }

    public boolean hideRecordButtonWhenRecording() {
        return false;
    }

    public boolean supportLightAdjust() {
        return false;
    }
}
