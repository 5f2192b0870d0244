package com.dalterex.app.core.modules.camera.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.db.DeviceCloudDao;
import com.dalterex.app.core.modules.camera.db.DeviceDao;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.CmdResult;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The camera module ("module_camera"): the known cameras, the connected one, and the sender and
 * router that talk to it.
 */
public class CameraService extends AbsService {
    /** Command names the connected camera reports it supports. */
    public static Set<String> supportCmdSet = new HashSet<>();
    /** devType of the connected camera. */
    public static int devType;

    public DeviceDao devDao = new DeviceDao();
    public DeviceCloudDao devCloudDao = new DeviceCloudDao();
    public AbsDevApiSender cmdSender = new DftDevApiSender();
    public AbsDeviceRouter deviceRouter;
    public volatile Device curConnectedDevice;
    /** The connected camera's work mode: 0 photo, 1 video, 2 playback. */
    public volatile int curWorkMode;
    public volatile boolean isPreviewRunning;
    public Bitmap cachePriviewBitmap;
    public boolean isArValid;

    public CameraService(Context context) {
        super(context);
    }

    public List<Device> getDeviceList() {
        return devDao.devices;
    }

    /** The device the user chose as current (weight above 0), or null. */
    public Device getStickDevice() {
        synchronized (devDao.devices) {
            for (Device d : devDao.devices) {
                if (d.weight > 0) {
                    return d;
                }
            }
        }
        return null;
    }

    public void setDeviceStick(Device device) {
        synchronized (devDao.devices) {
            for (Device d : devDao.devices) {
                d.weight = 0;
            }
        }
        device.weight = 1;
        devDao.save(device);
    }

    public void deviceDelete(Device device) {
        devDao.devices.remove(device);
    }

    public void deviceDeleteAll() {
        devDao.devices.clear();
    }

    /** The known device whose Wi-Fi the phone is on, or null. */
    public Device getDeviceOfCurWiFi() {
        String ssid = DalterexSDK.getModule(PhoneService.class).netMgr.getValidConnectedSsid();
        if (ssid == null) {
            return null;
        }
        synchronized (devDao.devices) {
            for (Device d : devDao.devices) {
                if (ssid.equals(d.ssid)) {
                    return d;
                }
            }
        }
        return null;
    }

    public boolean isDeviceNetworkConnected(String ssid) {
        return ssid != null && ssid.equals(DalterexSDK.getModule(PhoneService.class).netMgr.getValidConnectedSsid());
    }

    public boolean isCurDevConnected() {
        Device device = curConnectedDevice;
        return device != null && device.isConnected();
    }

    public boolean isDevTypeConnected(int type) {
        Device device = curConnectedDevice;
        return device != null && device.devType == type && device.isConnected();
    }

    public void updatePreviewCachedBitmap(Bitmap bitmap) {
        cachePriviewBitmap = bitmap;
    }

    public int switchCamera(Device device) {
        return deviceRouter == null ? -1 : deviceRouter.switchCamera(device);
    }

    /** Sets the camera's work mode; true when the camera took it. */
    public boolean swithchWorkMode(Device device, int mode) {
        if (deviceRouter == null || !deviceRouter.setMediaWorkMode(device, mode).isSuccess()) {
            return false;
        }
        curWorkMode = mode;
        return true;
    }

    /** Finds the camera on the phone's network (only the given one when not null). */
    public Device deviceDiscover(Device device) {
        return null;
    }

    public int deviceConnect(Device device) {
        return -1;
    }

    public void deviceDisconnect(Device device) {
    }

    public void setHearbeatEnable(Device device, boolean enable) {
    }

    public CmdResult takePhoto(Device device) {
        return new CmdResult(-1);
    }

    public void backToPreviewUI() {
    }

    /** Sends the app's time format (0: follow the language) to the camera. */
    public void syncTimeFormat(int index) {
    }

    public void initRtspDemuxer(Context context) {
    }

    public void closeRtspDemuxer() {
    }
}
