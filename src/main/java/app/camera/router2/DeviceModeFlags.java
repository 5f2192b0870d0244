/*
 * Builds the per-device UI flags for this router. The constructor starts from the base config and
 * turns on the record button and photo loading. It then clears or adds flags according to the
 * global app mode read at construction time. The two overrides always hide the record button while
 * recording and always allow light adjustment.
 */
package app.camera.router2;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import ui.DeviceUiConfig;

public class DeviceModeFlags extends DeviceUiConfig {


    public DeviceModeFlags(Device device) {
        super(device);

        showRecordButton = true;
        showPhotoLoading = true;

        if(AppMode.looking == DalterexSDK.appMode){
            showRecordButton = false;
            showPhotoLoading = false;
        } else if (AppMode.motocam == DalterexSDK.appMode) {
            showRecordButton = false;
        } else if(AppMode.papago == DalterexSDK.appMode || AppMode.gocam == DalterexSDK.appMode ) {
            disableCalendar = true;
        } else if (AppMode.skycamm == DalterexSDK.appMode) {
            showRecordButton = false;
        }
    }

    @Override
    public boolean hideRecordButtonWhenRecording() {
        return true;
    }

    @Override
    public boolean supportLightAdjust() {
        return true;
    }

}
