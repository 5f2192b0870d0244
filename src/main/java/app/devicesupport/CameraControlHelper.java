package app.devicesupport;

import com.icatchtek.control.customer.ICatchCameraAssist;
import com.icatchtek.control.customer.ICatchCameraControl;
import com.icatchtek.reliant.customer.type.ICatchFile;

/** Work mode, capture and file protection of the connected iCatch camera; false when it refuses. */
public class CameraControlHelper {
    private final ICatchCameraControl control;

    /** Nothing here needs the assist. */
    public CameraControlHelper(ICatchCameraControl control, ICatchCameraAssist assist) {
        this.control = control;
    }

    /** The SDK's modes: 1 photo, 2 movie, 3 video time-lapse, 4 photo time-lapse. */
    public boolean changeWorkMode(int mode) {
        return control.changeWorkMode(mode);
    }

    public boolean setFileProtection(ICatchFile file, int protection) {
        return control.setFileProtection(file, protection);
    }

    public boolean capturePhoto() {
        return control.capturePhoto();
    }
}
