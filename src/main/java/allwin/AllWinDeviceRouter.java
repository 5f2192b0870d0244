package allwin;

import android.content.Context;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;

/**
 * What the app does with a connected AllWin camera (devApiType 6).
 */
public class AllWinDeviceRouter extends AbsDeviceRouter {

    public AllWinDeviceRouter(Context context) {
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
