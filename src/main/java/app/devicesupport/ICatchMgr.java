/*
 * Holds the single iCatch SDK connection: the transport, the camera and panorama sessions, and the
 * wrappers built on them, which the router and helper reach through getInstance. connectDevice
 * tears down any earlier connection, picks the current device and connects. connect prepares both
 * sessions, and initClients then builds the wrappers, so the API fields are usable only after a
 * successful connect. destroy reverses this and clears the device, guarded by the destroyed flag.
 * connectStatus is 0 when connected and 1 otherwise.
 */
package app.devicesupport;

import com.icatchtek.control.customer.ICatchCameraSession;
import com.icatchtek.pancam.customer.ICatchPancamSession;
import com.icatchtek.reliant.customer.transport.ICatchINETTransport;
import com.dalterex.app.core.custom.impl.soc.icatch.sdkapi.PanoramaPreviewPlayback;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import device.capability.ICatchBaseCapability;
import icatchapi.CameraInfoApi;
import icatchapi.CameraPlaybackApi;
import icatch.ICatchPropertyApi;
import icatchapi.CameraStateApi;
import icatchapi.PanoramaControlApi;
import icatchapi.PanoramaPreviewApi;
import icatchapi.PanoramaPropertyApi;
import b7.Logger;

/***
 * ICatch管理类，先保留整个连接的工作模式，所有SDK相关的接口管理者类
 */
public class ICatchMgr {
    public static final String TAG = "ICatchMgr";
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile ICatchMgr instance;
    public ICatchINETTransport transport = null;
    public CameraSessionManager cameraSession = null;
    public PanoramaSessionManager pancamManager = null;
    public CameraEventListener eventListener = null;
    public int connectStatus = 1;// 1 no connect;0 connected;
    public ICatchBaseCapability deviceCapability;
    public Device dev;
    public int workMode; // 工作模式
    public boolean allowDownThumb = true; // 是否允许下载缩略图
    /**
     * Starts true, so destroy does nothing until a connection has succeeded.
     */
    public boolean destroyed = true; // 是否已经被销毁
    // 设置项
    public CameraInfoApi infoApi; // 设备信息类
    public ICatchPropertyApi propertyApi; // 属性操作类
    /**
     * initClients assigns this the same object as propertyApi.
     */
    public ICatchPropertyApi settingApi; // 设置项获取类
    public CameraStateApi stateApi; // 设备状态同步类
    public CameraControlHelper controlHelper; // 设备控制类
    public CameraPlaybackApi playbackApi; // 远程文件操作类
    public PanoramaPreviewApi previewApi; // 预览操作类
    public PanoramaPreviewPlayback panoramaPlayback; // 全景预览操作类
    public PanoramaPropertyApi pancamApi; // 全景设置项操作类
    public PanoramaControlApi pancamControlApi; // 全景控制操作类
    /**
     * Set by the router while it queries file lists.
     */
    public boolean listing = false;//是否在查询文件列表

    public static ICatchMgr getInstance() {
        if (instance == null) {
            synchronized (ICatchMgr.class) {
                if (instance == null) {
                    instance = new ICatchMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Needs stateApi and controlHelper from a completed connect. Movie recording, or no matching
     * state, gives 2; photo time-lapse gives 4; video time-lapse gives 3. The result is sent to
     * the camera at once.
     */
    public void refreshWorkMode() {
        if (stateApi.isMovieRecording()) {
            workMode = 2;
        } else if (stateApi.isPhotoTimeLapse()) {
            workMode = 4;
        } else if (stateApi.isVideoTimeLapse()) {
            workMode = 3;
        } else {// 默认值
            workMode = 2;
        }
        controlHelper.changeWorkMode(workMode);
    }

    /**
     * 连接到相机
     *
     * @return 返回连接结果
     */
    public final boolean connect(String host) {
        Logger.info(TAG, "start to connet to device.");
        connectStatus = 1;
        cameraSession = new CameraSessionManager();
        pancamManager = new PanoramaSessionManager();
        transport = new ICatchINETTransport(host);
        try {
        	transport.prepareTransport();
            // Both sessions must prepare before connectStatus becomes 0 and the clients are
            // created. Any exception, including one from the transport, leaves the status at 1.
            if (cameraSession.prepareSession(transport, true) && pancamManager.preparePanoramaSession(transport)) {
                controlHelper = new CameraControlHelper(
                		cameraSession.getSession().getControlClient(),
                		ICatchCameraSession.getCameraAssist(transport));
                connectStatus = 0;
                // initClients resets connectStatus to 1 if building a wrapper throws, which makes
                // connect return false.
                initClients();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return connectStatus == 0;
    }

    /***
     * 销毁远程连接
     */
    synchronized public void destroy(boolean disconnectCamera) {
        // Skipped when already destroyed, so repeated calls do nothing.
        if(destroyed){
            return;
        }
        Logger.info(TAG, "icatch mgr destroy...");
        // 关闭对端连接
        connectStatus = 1;
        try {
            if(transport!=null){
            	transport.destroyTransport();
            }
            
            if (cameraSession != null) {
                cameraSession.destroySession();
                // The panorama session is torn down only when a camera session exists.
                pancamManager.destroyPanoramaSession();
                cameraSession = null;
                pancamManager = null;
            }

        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        // Notifies CameraService with the device before dev is cleared below.
        if (disconnectCamera) {
            DalterexSDK.getModule(CameraService.class).deviceDisconnect(dev);
        }
        dev = null;
        deviceCapability = null;
        destroyed = true;
        Logger.info(TAG, "icatch mgr destroy done");
    }

    /**
     * 初始化SDK的客户端
     */
    public final void initClients() {
        Logger.info(TAG, "initClient");
        ICatchCameraSession camera = cameraSession.getSession();
        ICatchPancamSession pancam = pancamManager.getSession();
        try {
            infoApi = new CameraInfoApi(camera.getInfoClient());
            settingApi = propertyApi = new ICatchPropertyApi(camera.getPropertyClient(), camera.getControlClient());
            stateApi = new CameraStateApi(camera.getStateClient());
            playbackApi = new CameraPlaybackApi(camera.getPlaybackClient());
            previewApi = new PanoramaPreviewApi(pancam);
            panoramaPlayback = new PanoramaPreviewPlayback(pancam);
            pancamApi = new PanoramaPropertyApi(pancam);
            pancamControlApi = new PanoramaControlApi(pancam);
            playbackApi.setPropertyApi(settingApi);
        } catch (Exception e) {
            Logger.error(TAG, e);
            connectStatus = 1;
        }
        // Created even if a wrapper failed, using whatever settingApi holds at that point.
        eventListener = new CameraEventListener(settingApi);
    }

    /**
     * 连接上相机
     *
     * @param host host
     * @return 结果
     */
    synchronized public boolean connectDevice(String host) {
    	destroy(false);
        Device tmpCurrentDevice = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        // Device and capability are set before connecting, so they are in place once the session
        // is up.
        if (tmpCurrentDevice != null && tmpCurrentDevice.isConnected()) {
            dev = tmpCurrentDevice;
            deviceCapability = DeviceCapabilityFactory.getCapability(dev);
        }
        if (!connect(host)) {
            dev = null;
            deviceCapability = null;
            // destroyed is cleared first so that the following destroy actually releases the
            // partly built transport and sessions.
            destroyed = false;
            destroy(false);
            return false;
        }
        destroyed=false;
        return true;
    }


    /**
     * 更新当前的设备信息和参数信息
     *
     * @param device       移动App定义的设备
     */
    public synchronized void updateDevice(Device device) {
        if (device == null) {
            return;
        }
        Logger.info(TAG, "update device :" + device.deviceName + "，uuid:" + device.devUuid);
        // Capability is recomputed only when the device changes by uuid; a device with the same
        // uuid keeps the existing dev and capability.
        if (dev == null || !dev.devUuid.equals(device.devUuid)) {
            dev = device;
            // 更新设备能力
            deviceCapability = DeviceCapabilityFactory.getCapability(dev);
        }
    }

    public boolean isConnected() {
        return connectStatus == 0;
    }
}
