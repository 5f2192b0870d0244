package com.dalterex.app.core.modules.camera;

import android.content.Context;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;

/**
 * The router of a family that loads nothing once connected (Hisnet, AllWin, Huiying, GoPlus, PanCam,
 * AP mode): the camera keeps no login, by default it is connected when it answers its base info;
 * then it is marked connected, saved and announced.
 */
public abstract class BaseInfoDeviceRouter extends AbsDeviceRouter {

    public BaseInfoDeviceRouter(Context context) {
        super(context);
    }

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
