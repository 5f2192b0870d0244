package goplus;

import android.content.Context;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;

import tortenia.com.GPCamLib.CamWrapper;

/**
 * What the app does with a connected GoPlus camera (devApiType 7).
 */
public class GoPlusRouter extends AbsDeviceRouter {

    public GoPlusRouter(Context context) {
        super(context);
    }

    /** Links the GoPlus library to the camera; connected when it answers its base info. */
    @Override
    public int connectDev(Device device, int loginLevel, boolean flag) {
        if (!ConnectionManager.getState().isConnectedTo(device.ipAddrStr)) {
            return -1;
        }
        return cmdSender.getDeviceBaseinfo(device).code;
    }

    @Override
    public int getDevInfosWhenConnected(Device device) {
        device.lastAccessDate = System.currentTimeMillis();
        device.status.isConnected = true;
        devDao.updateLastLoginByBssid(device);
        EventBus.getDefault().post(new CameraEBusMsg<>(4214801, device));
        return 0;
    }

    @Override
    public void disconnect(Device device) {
        CamWrapper.getComWrapperInstance().removeDevMsgListener();
        ConnectionManager.getState().reset();
    }
}
