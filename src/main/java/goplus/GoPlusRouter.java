package goplus;

import android.content.Context;

import com.dalterex.app.core.modules.camera.BaseInfoDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;

import tortenia.com.GPCamLib.CamWrapper;

/**
 * What the app does with a connected GoPlus camera (devApiType 7).
 */
public class GoPlusRouter extends BaseInfoDeviceRouter {

    public GoPlusRouter(Context context) {
        super(context);
    }

    /** Links the GoPlus library to the camera; connected when it answers its base info. */
    @Override
    public int connectDev(Device device, int loginLevel, boolean flag) {
        if (!ConnectionManager.getState().isConnectedTo(device.ipAddrStr)) {
            return -1;
        }
        return super.connectDev(device, loginLevel, flag);
    }

    @Override
    public void disconnect(Device device) {
        CamWrapper.getComWrapperInstance().removeDevMsgListener();
        ConnectionManager.getState().reset();
    }
}
