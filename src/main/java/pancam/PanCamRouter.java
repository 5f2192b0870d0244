package pancam;

import android.content.Context;

import com.dalterex.app.core.modules.camera.BaseInfoDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * What the app does with a connected PanCam camera (devApiType 5).
 */
public class PanCamRouter extends BaseInfoDeviceRouter {

    public PanCamRouter(Context context) {
        super(context);
    }

    /** Opens a new session to the camera; connected when it answers its base info. */
    @Override
    public int connectDev(Device device, int loginLevel, boolean flag) {
        if (!PanCamManager.getInstance().connect(device.ipAddrStr)) {
            return -1;
        }
        return super.connectDev(device, loginLevel, flag);
    }

    @Override
    public void disconnect(Device device) {
        PanCamManager.getInstance().disconnect();
    }
}
