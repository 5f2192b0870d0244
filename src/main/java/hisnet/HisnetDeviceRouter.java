package hisnet;

import android.content.Context;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;

/**
 * What the app does with a connected Hisnet (HiSilicon) camera (devApiType 3).
 */
public class HisnetDeviceRouter extends AbsDeviceRouter {

    public HisnetDeviceRouter(Context context) {
        super(context);
    }

    /** The camera keeps no login: it is connected when it answers its base info. */
    @Override
    public int connectDev(Device device, int loginLevel, boolean flag) {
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
}
