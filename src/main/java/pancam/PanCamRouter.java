package pancam;

import android.content.Context;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;

/**
 * What the app does with a connected PanCam camera (devApiType 5).
 */
public class PanCamRouter extends AbsDeviceRouter {

    public PanCamRouter(Context context) {
        super(context);
    }

    /** Opens a new session to the camera; connected when it answers its base info. */
    @Override
    public int connectDev(Device device, int loginLevel, boolean flag) {
        if (!PanCamManager.getInstance().connect(device.ipAddrStr)) {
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
        PanCamManager.getInstance().disconnect();
    }
}
