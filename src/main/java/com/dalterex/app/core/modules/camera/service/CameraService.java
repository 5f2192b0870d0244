/*
 * Owns the camera side of the app: the stored cameras (through DeviceDao), the connected camera,
 * and the command sender and router built for it. The calls must run in order. deviceDiscover
 * detects a camera, saves it and creates cmdSender and deviceRouter. deviceConnect needs that
 * router: it logs on, records the device in curConnectedDevice and the static devType, opens a
 * message socket for API types 1 and 10, and starts a HeartbeatMgr. deviceDisconnect, also called
 * by the heartbeat after missed replies, tears these down. Code that walks the device list locks
 * on devDao.devices.
 */
package com.dalterex.app.core.modules.camera.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;

import org.greenrobot.eventbus.EventBus;

import app.camera.impl.TcpMailSocketHandler;
import app.camera.router2.TcpSocketShakeHandler;
import app.detect.SocDetectInfo;
import app.detect.SocDetector;
import app.detect.SocUtils;
import app.detect.SocketConnector;
import b7.Logger;
import util.StringUtils;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.db.CameraDb;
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

    public DeviceDao devDao;
    public DeviceCloudDao devCloudDao;
    /**
     * Until deviceDiscover replaces it, this is a DftDevApiSender, which adds nothing to
     * AbsDevApiSender's defaults.
     */
    public AbsDevApiSender cmdSender = new DftDevApiSender();
    public AbsDeviceRouter deviceRouter;
    /**
     * Read from several threads; methods copy it into a local once, so the null check and the
     * later use see the same device.
     */
    public volatile Device curConnectedDevice;
    /** The connected camera's work mode: 0 photo, 1 video, 2 playback. */
    public volatile int curWorkMode;
    public volatile boolean isPreviewRunning;
    public Bitmap cachePriviewBitmap;
    public boolean isArValid;

    /**
     * One detector serves detection, the socket port lookup and the creation of the sender and
     * router.
     */
    private final SocDetector detector = new SocDetector();
    /**
     * Set only by deviceConnect for API types 1 and 10, and cleared by stopLinks.
     */
    private SocketConnector mailSocket;
    /**
     * Created and replaced only inside the synchronized setHearbeatEnable.
     */
    private HeartbeatMgr heartbeat;
    private MediaPlayer rtspDemuxer;

    public CameraService(Context context) {
        super(context);
        // Both DAOs share one database helper.
        CameraDb db = new CameraDb(context);
        devDao = new DeviceDao(db);
        devCloudDao = new DeviceCloudDao(db);
    }

    public List<Device> getDeviceList() {
        // Returns the DAO's own list, not a copy; callers that iterate it should lock on it, as
        // the methods here do.
        return devDao.devices;
    }

    /** The device the user chose as current (weight above 0), or null. */
    public Device getStickDevice() {
        synchronized (devDao.devices) {
            // The list order decides which device wins if more than one has a weight.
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
                // Only devices whose weight actually changes are written. Example: A has weight 1
                // and B has 0; sticking B saves A with 0, then B with 1.
                if (d.weight != 0 && d != device) {
                    d.weight = 0;
                    devDao.save(d);
                }
            }
        }
        // The chosen device is saved even when it already had weight 1, and this happens outside
        // the lock.
        device.weight = 1;
        devDao.save(device);
    }

    public void deviceDelete(Device device) {
        devDao.delete(device);
    }

    public void deviceDeleteAll() {
        devDao.deleteAll();
    }

    /** The known device whose Wi-Fi the phone is on, or null. */
    public Device getDeviceOfCurWiFi() {
        String ssid = DalterexSDK.getModule(PhoneService.class).netMgr.getValidConnectedSsid();
        // A null ssid means the phone is not on a valid Wi-Fi, so no device can match.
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
        // A null ssid never counts as connected.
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
        // -1 before any discovery has created a router.
        return deviceRouter == null ? -1 : deviceRouter.switchCamera(device);
    }

    /** Sets the camera's work mode; true when the camera took it. */
    public boolean swithchWorkMode(Device device, int mode) {
        if (deviceRouter == null || !deviceRouter.setMediaWorkMode(device, mode).isSuccess()) {
            return false;
        }
        // curWorkMode moves only after the camera accepts the mode, so a failure leaves the old
        // mode.
        curWorkMode = mode;
        return true;
    }

    /**
     * Finds the camera on the phone's network (only the given one when not null): detects its
     * family and identity, records it, and makes its command sender and router.
     */
    public Device deviceDiscover(Device device) {
        // With no device given, any type is detected; otherwise detection targets that device.
        SocDetectInfo info = device == null ? detector.detectSocType(SocDetector.UNKNOW_DEVICE_TYPE)
                : detector.detectSocType(device);
        if (info.devType == SocDetector.UNKNOW_DEVICE_TYPE) {
            return null;
        }
        Device found = null;
        synchronized (devDao.devices) {
            // The loop has no break, so if two stored devices share an ssid, the later one is
            // taken.
            for (Device d : devDao.devices) {
                if (d.ssid != null && d.ssid.equals(info.ssid)) {
                    found = d;
                }
            }
        }
        // When a device was asked for, the detected camera must be that same stored object.
        // Example: asking for A while detection reports B's ssid gives found = B, not A, so null
        // is returned and nothing is saved or rebuilt.
        if (device != null && found != device) {
            return null;
        }
        if (found == null) {
            found = new Device();
        }
        found.devType = info.devType;
        found.devApiType = info.devType;
        found.ssid = info.ssid;
        found.ipAddrStr = info.ipaddr;
        // Detected values overwrite stored ones only when they are non-empty; brand and supplier
        // only need to be non-null.
        if (!StringUtils.isEmpty(info.password)) {
            found.wifiPwd = info.password;
        }
        if (!StringUtils.isEmpty(info.model)) {
            found.model = info.model;
        }
        if (info.brand != null) {
            found.brand = info.brand;
        }
        if (info.supplier != null) {
            found.sp = info.supplier;
        }
        if (!StringUtils.isEmpty(info.firmwareVersion)) {
            found.version = info.firmwareVersion;
        }
        if (!StringUtils.isEmpty(info.bssid)) {
            found.bssid = info.bssid;
        }
        // The uuid is set only once, from detection or else resolved from the device list, ssid
        // and IP address.
        if (StringUtils.isEmpty(found.devUuid)) {
            found.devUuid = !StringUtils.isEmpty(info.uuid) ? info.uuid
                    : SocUtils.resolveDeviceMac(devDao.devices, found.ssid, found.ipAddrStr);
        }
        // With no detected bssid, the uuid stands in for it.
        if (StringUtils.isEmpty(found.bssid)) {
            found.bssid = found.devUuid;
        }
        if (StringUtils.isEmpty(found.deviceName)) {
            found.deviceName = found.ssid;
        }
        // A non-positive port leaves the stored mailSocketPort as it was.
        int port = detector.getDetectPort(info.devType);
        if (port > 0) {
            found.mailSocketPort = port;
        }
        // The device is saved before the sender and router are built from it.
        devDao.save(found);
        // the router takes the sender that is current when it is made
        cmdSender = detector.createApiSender(found);
        deviceRouter = detector.createDeviceRouter(context, found);
        return found;
    }

    /**
     * Logs on to a discovered camera and reads its state; 0 when it is connected. Then its
     * message socket and the heartbeat run until deviceDisconnect.
     */
    public int deviceConnect(Device device) {
        // Returns -1 when deviceDiscover has not yet made a router.
        if (deviceRouter == null) {
            return -1;
        }
        // Stopping the old heartbeat and socket first keeps a previous camera's links from running
        // next to the new ones.
        stopLinks();
        int rv = deviceRouter.connectDev(device, device.loginLevel, false);
        // A failed logon returns the router's code, and no connected state is recorded.
        if (rv != 0) {
            Logger.warn(TAG, "connect failed: " + rv);
            return rv;
        }
        device.network = DalterexSDK.getModule(PhoneService.class).netMgr.getWifiNetwork();
        curConnectedDevice = device;
        // The static devType copies the connected camera's type for code that reads it without the
        // service.
        devType = device.devType;
        deviceRouter.getDevInfosWhenConnected(device);
        // API type 1 uses the shake handler and 10 the mail handler; other types get no message
        // socket.
        if (device.devApiType == 1 || device.devApiType == 10) {
            SocketConnector socket = device.devApiType == 1 ? new TcpSocketShakeHandler() : new TcpMailSocketHandler();
            // When the socket stops, it is only logged; the heartbeat is what disconnects an
            // unresponsive camera.
            socket.connect(device, error -> Logger.warn(TAG, "mail socket stopped: " + error));
            mailSocket = socket;
        }
        setHearbeatEnable(device, true);
        // The event is posted and 0 returned only after the socket and heartbeat are running.
        EventBus.getDefault().post(new CameraEBusMsg<>(264705, device));
        return 0;
    }

    /** Stops the camera's message socket, heartbeat and its router's link, and marks it offline. */
    public void deviceDisconnect(Device device) {
        // HeartbeatMgr calls this from its timer task after MAX_MISSES unanswered queries, so the
        // task's own heartbeat is stopped here too.
        stopLinks();
        if (deviceRouter != null) {
            deviceRouter.disconnect(device);
        }
        // The supported-command set is static, so clearing it keeps the next camera from
        // inheriting this one's commands.
        supportCmdSet.clear();
        // A null device is accepted; the links are still stopped and the event is still posted.
        if (device != null) {
            device.clearStatus();
        }
        EventBus.getDefault().post(new CameraEBusMsg<>(263426, device));
    }

    private void stopLinks() {
        setHearbeatEnable(null, false);
        SocketConnector socket = mailSocket;
        // Clearing the field before disconnecting means a second call finds null and does not
        // disconnect the same socket twice.
        mailSocket = null;
        if (socket != null) {
            socket.disconnect();
        }
    }

    public synchronized void setHearbeatEnable(Device device, boolean enable) {
        // The old heartbeat is always stopped first, so at most one runs. Calling with enable
        // false or a null device only stops it.
        if (heartbeat != null) {
            heartbeat.stop();
            heartbeat = null;
        }
        if (enable && device != null) {
            heartbeat = new HeartbeatMgr(this, device);
            heartbeat.start();
        }
    }

    /** Takes a photo with the camera shown (index -1: none chosen yet, the first). */
    public CmdResult takePhoto(Device device) {
        CmdResult result = deviceRouter == null ? null
                : deviceRouter.takePhoto(device, Math.max(device.params.camNumIndex, 0));
        // A missing router, or a router that returns null, becomes a -1 result. Example: an index
        // of 1 is used as is, while -1 becomes 0.
        return result != null ? result : new CmdResult(-1);
    }

    /** Back on the preview from the album or settings: reads the record state the screen shows. */
    public void backToPreviewUI() {
        Device device = curConnectedDevice;
        if (device != null && device.isConnected()) {
            // The query's result is not checked; the event carries whatever recordInfo.isStarted
            // holds afterwards.
            cmdSender.getMediaRecordStatus(device);
            EventBus.getDefault().post(new CameraEBusMsg<>(264449, device.recordInfo.isStarted));
        }
    }

    /** Sends the app's time format (0: follow the language) to the camera. */
    public void syncTimeFormat(int index) {
        Device device = curConnectedDevice;
        if (device != null && device.isConnected()) {
            // The result is ignored, and nothing is sent when no camera is connected.
            cmdSender.setDevTimeFormat(device, index);
        }
    }

    /** Opens the connected camera's live stream ahead of the preview screen. */
    public void initRtspDemuxer(Context context) {
        Device device = curConnectedDevice;
        // Any earlier player is released first, even when the new device has no stream URL.
        closeRtspDemuxer();
        if (device == null || StringUtils.isEmpty(device.streamLiveUrl)) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, Uri.parse(device.streamLiveUrl));
            // prepareAsync returns before the stream is ready. The player is kept only if
            // setDataSource and prepareAsync did not throw; otherwise it is released.
            player.prepareAsync();
            rtspDemuxer = player;
        } catch (Exception e) {
            Logger.warn(TAG, "live stream not opened", e);
            player.release();
        }
    }

    public void closeRtspDemuxer() {
        MediaPlayer player = rtspDemuxer;
        // Clearing the field before release means a repeated close finds nothing and does not
        // release the same player twice.
        rtspDemuxer = null;
        if (player != null) {
            player.release();
        }
    }
}
