package y2;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * What a camera family offers the app (preview, playback, download, papago mode, extra and
 * advanced capabilities); off by default, a family's subclass turns its own on.
 */
public class BaseDeviceFeatures {
    public boolean supportsPreview;
    public boolean supportsPlayback;
    public boolean supportsDownload;
    public boolean supportsPapagoMode;

    /** The device has no part in the defaults. */
    public BaseDeviceFeatures(Device device) {
    }

    public boolean supportsExtraCapability() {
        return false;
    }

    public boolean supportsAdvancedCapability() {
        return false;
    }
}
