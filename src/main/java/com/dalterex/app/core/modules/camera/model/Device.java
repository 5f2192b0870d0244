/*
 * Holds what the app knows about one camera device: identity and firmware strings, Wi-Fi details,
 * live-stream URLs, and nested parameter, record, capability and status objects. Identity is
 * devUuid, falling back to deviceName when the uuid is empty, and equals and hashCode follow that
 * rule so devices can key collections. clearStatus drops per-connection state but keeps identity,
 * and isConnected needs both a bound network and a connected status. Command and data transports
 * are built lazily per type by getTransportLayer, configured from the device's IP and API type,
 * and cached in the transports array so later calls reuse them.
 */
package com.dalterex.app.core.modules.camera.model;

import android.net.Network;
import android.util.SparseArray;

import app.detect.SocConfig;
import b7.Logger;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.TransportConfig;
import com.dalterex.libs.transport.model.BaseDevice;
import com.dalterex.libs.video.VideoLib;

import api.ApiConfigRegistry;
import app.detect.SettingsModel;
import app.detect.SocUtils;
import m7.TransportException;
import http.HttpTransport;
import protocol.ProtocolConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import transport.TransportFactory;
import transport.TransportLayer;
import util.StringUtils;

public class Device extends BaseDevice {
    /**
     * Transport type keys used by getTransportLayer and the transports array. FILE_TP has the same
     * value as CMD_TP, so a file request resolves to the same cached command transport. These are
     * static and not final, so reassigning one changes the key for every device.
     */
    public static int DATA_TP = 0x0003;
    public static int CMD_TP = 0x0001;
    public static int FILE_TP = 0x0001;
    /**
     * 行车记录仪
     */
    public static final int DRIVING_RECORD = 0;
    /**
     * 运动相机
     */
    public static final int SPORT_CAMERA = 1;
    private static final String TAG = "Device";
    public static final int LOGIN_LEVEL_BYUSER = 0;

    /**
     * Boxed, so it stays null until assigned; the setId(long) overload boxes its argument into
     * this field.
     */
    public Long id;
    public int devType;
    /**
     * 使用类型
     */
    public int useType = DRIVING_RECORD;
    public int mailSocketPort;
    public int loginLevel = LOGIN_LEVEL_BYUSER;
    /**
     * 设备唯一uuid
     */
    public String devUuid = "";
    public String model = "";
    public String brand;
    public String appModel;
    public String sp;
    /**
     * 芯片标识
     */
    public String soc;
    public String emmc = "";
    public String orderNum;
    /**
     * 设备名称
     */
    public String deviceName = "";
    /**
     * 设备ip地址
     */
    public String ipAddrStr = null;
    public String appIp = null;
    /**
     * 版本号信息
     */
    public String version = "";
    /**
     * 硬件版本号信息
     */
    public String hardversion = "";
    public int uCode = 0;
    /**
     * 最后访问时间
     */
    public long lastAccessDate;
    /**
     * 权重
     */
    public int weight = 0;
    public String bssid;
    public String ssid;
    /**
     * 热点密码
     */
    public String wifiPwd;
    public String gpsid;
    /**
     * 内部模块
     */
    public String innerModel;
    /**
     * 内部模块固件版本
     */
    public String innerVersion;
    /**
     * 电子狗
     */
    public String edogModel;
    public String edogVersion;
    /**
     * 雷达检测仪
     */
    public String radarModel;
    public String radarVersion;
    public String updateUrlAction = "";

    /**
     * 参数设置情况
     */
    public DeviceParamInfo params = new DeviceParamInfo();

    /**
     * 电子狗/雷达参数
     */
    public EdogRadarParam edogRadarParam = new EdogRadarParam();

    /**
     * Replaced with a fresh instance by clearStatus, like params and edogRadarParam.
     */
    public RecordInfo recordInfo = new RecordInfo();

    /**
     * Unlike the other nested objects, clearStatus does not reset this one.
     */
    public DeviceCap capacity = new DeviceCap();

    /**
     * Built with this device as its argument, and clearStatus replaces it with a new instance
     * built the same way.
     */
    public DeviceStatus status = new DeviceStatus(this);
    /**
     * Transports cached by type key, filled lazily by getTransportLayer and kept across
     * clearStatus.
     */
    public SparseArray<TransportLayer> transports = new SparseArray<>();
    /**
     * isConnected returns false while this is null, and clearStatus sets it back to null.
     */
    public Network network;
    /**
     * isHttpPreview and isRtspPreview classify the preview from this URL's scheme prefix.
     */
    public String streamLiveUrl;
    public String streamTransport;
    public String streamType;
    public String photoLiveUrl;

    /**
     * Holds -1 until a setter or the full constructor supplies a value.
     */
    public int supportMailSocket = -1;
    public long sdCapacity = 0;
    /**
     * 摄像机个数, 默认1个
     */
    public int camCount = 1;
    /**
     * 视频编码
     */
    public int encodec = VideoLib.AV_CODEC_ID_UNKNOW;
    public boolean isHisiAllowPhotoDirectly = false;
    public SettingsModel cmdMap;

    public String getAppModel() {
        return appModel;
    }

    public String getBrand() {
        return brand;
    }

    public String getBssid() {
        return bssid;
    }

    public int getCamCount() {
        return camCount;
    }

    public int getDevType() {
        return devType;
    }

    public String getDevUuid() {
        return devUuid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getEdogModel() {
        return edogModel;
    }

    public String getEdogVersion() {
        return edogVersion;
    }

    public String getEmmc() {
        return emmc;
    }

    public int getEncodec() {
        return encodec;
    }

    public String getGpsid() {
        return gpsid;
    }

    public String getHardversion() {
        return hardversion;
    }

    public Long getId() {
        return id;
    }

    public String getInnerModel() {
        return innerModel;
    }

    public String getInnerVersion() {
        return innerVersion;
    }

    public String getIpAddrStr() {
        return ipAddrStr;
    }

    public long getLastAccessDate() {
        return lastAccessDate;
    }

    public int getLoginLevel() {
        return loginLevel;
    }

    public int getMailSocketPort() {
        return mailSocketPort;
    }

    public String getModel() {
        return model;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getPhotoLiveUrl() {
        return photoLiveUrl;
    }

    public String getRadarModel() {
        return radarModel;
    }

    public String getRadarVersion() {
        return radarVersion;
    }

    public long getSdCapacity() {
        return sdCapacity;
    }

    public String getSoc() {
        return soc;
    }

    public String getSp() {
        return sp;
    }

    public String getSsid() {
        return ssid;
    }

    public String getStreamLiveUrl() {
        return streamLiveUrl;
    }

    public int getSupportMailSocket() {
        return supportMailSocket;
    }

    public int getUCode() {
        return uCode;
    }

    public String getUpdateUrlAction() {
        return updateUrlAction;
    }

    public int getUseType() {
        return useType;
    }

    public String getVersion() {
        return version;
    }

    public int getWeight() {
        return weight;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public Device() {
    }

    /**
     * Case-insensitive prefix test, so a URL starting with "HTTPS" also counts as HTTP. A null or
     * empty URL gives false before toLowerCase is reached.
     */
    public boolean isHttpPreview() {
        return !StringUtils.isEmpty(streamLiveUrl) && streamLiveUrl.toLowerCase()
                .startsWith("http");
    }
    /**
     * Same test for an rtsp prefix. Because the prefixes differ, this and isHttpPreview are never
     * both true for one URL.
     */
    public boolean isRtspPreview() {
        return !StringUtils.isEmpty(streamLiveUrl) && streamLiveUrl.toLowerCase().startsWith("rtsp");
    }


    public void setId(long id) {
        this.id = id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setAppModel(String appModel) {
        this.appModel = appModel;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBssid(String ap) {
        this.bssid = ap;
    }

    public void setCamCount(int camCount) {
        this.camCount = camCount;
    }

    public void setDevType(int mType) {
        this.devType = mType;
    }

    public void setDevUuid(String uuid) {
        this.devUuid = uuid;
    }

    public void setDeviceName(String mDeviceName) {
        this.deviceName = mDeviceName;
    }

    public void setEdogModel(String edogModel) {
        this.edogModel = edogModel;
    }

    public void setEdogVersion(String edogVersion) {
        this.edogVersion = edogVersion;
    }

    public void setEmmc(String emmc) {
        this.emmc = emmc;
    }

    public void setEncodec(int encodec) {
        this.encodec = encodec;
    }

    public void setGpsid(String gpsId) {
        this.gpsid = gpsId;
    }

    public void setHardversion(String hardversion) {
        this.hardversion = hardversion;
    }

    public void setInnerModel(String innerModel) {
        this.innerModel = innerModel;
    }

    public void setInnerVersion(String innerVersion) {
        this.innerVersion = innerVersion;
    }

    public void setIpAddrStr(String ipAddrStr) {
        this.ipAddrStr = ipAddrStr;
    }

    public void setLastAccessDate(long lastAccessDate) {
        this.lastAccessDate = lastAccessDate;
    }

    public void setLoginLevel(int mLevel) {
        this.loginLevel = mLevel;
    }

    public void setMailSocketPort(int mailSocketPort) {
        this.mailSocketPort = mailSocketPort;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setPhotoLiveUrl(String photoLiveUrl) {
        this.photoLiveUrl = photoLiveUrl;
    }

    public void setRadarModel(String radarModel) {
        this.radarModel = radarModel;
    }

    public void setRadarVersion(String radarVersion) {
        this.radarVersion = radarVersion;
    }

    public void setSdCapacity(long sdCapacity) {
        this.sdCapacity = sdCapacity;
    }

    public void setSoc(String soc) {
        this.soc = soc;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setStreamLiveUrl(String streamLiveUrl) {
        this.streamLiveUrl = streamLiveUrl;
    }

    public void setSupportMailSocket(int supportMailSocket) {
        this.supportMailSocket = supportMailSocket;
    }

    public void setUCode(int uCode) {
        this.uCode = uCode;
    }

    public void setUpdateUrlAction(String getUrlAction) {
        this.updateUrlAction = getUrlAction;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }

    @Override
    public String toString() {
        // Builds a log string from most fields. fileFolderCountMap is declared further down, but
        // field initializers run before any constructor body, so it is already non-null here.
        return "Device{" +
                "devType=" + devType +
                ", useType=" + useType +
                ", mailSocketPort=" + mailSocketPort +
                ", loginLevel=" + loginLevel +
                ", devUuid='" + devUuid + '\'' +
                ", model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", sp='" + sp + '\'' +
                ", emmc='" + emmc + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", ipAddrStr='" + ipAddrStr + '\'' +
                ", appIp='" + appIp + '\'' +
                ", version='" + version + '\'' +
                ", hardversion='" + hardversion + '\'' +
                ", uCode=" + uCode +
                ", lastAccessDate=" + lastAccessDate +
                ", weight=" + weight +
                ", bssid='" + bssid + '\'' +
                ", ssid='" + ssid + '\'' +
                ", wifiPwd='" + wifiPwd + '\'' +
                ", gpsid='" + gpsid + '\'' +
                ", innerModel='" + innerModel + '\'' +
                ", innerVersion='" + innerVersion + '\'' +
                ", edogModel='" + edogModel + '\'' +
                ", edogVersion='" + edogVersion + '\'' +
                ", radarModel='" + radarModel + '\'' +
                ", radarVersion='" + radarVersion + '\'' +
                ", updateUrlAction='" + updateUrlAction + '\'' +
                ", params=" + params +
                ", edogRadarParam=" + edogRadarParam +
                ", recordInfo=" + recordInfo +
                ", capacity=" + capacity +
                ", status=" + status +
                ", transports=" + transports +
                ", network=" + network +
                ", fileFolderCountMap=" + fileFolderCountMap +
                ", streamLiveUrl='" + streamLiveUrl + '\'' +
                ", streamType='" + streamType + '\'' +
                ", photoLiveUrl='" + photoLiveUrl + '\'' +
                ", supportMailSocket=" + supportMailSocket +
                ", sdCapacity=" + sdCapacity +
                ", camCount=" + camCount +
                '}';
    }

    /**
     * Clears per-connection state so the object can be reused for a later connection. network and
     * all four stream fields become null, and status, recordInfo, params and edogRadarParam get
     * fresh instances. Identity and firmware fields, capacity, transports and fileFolderCountMap
     * are left unchanged, so cached transports survive a reset.
     */
    public void clearStatus() {
        network = null;
        streamLiveUrl = null;
        streamTransport = null;
        streamType = null;
        photoLiveUrl = null;
        status = new DeviceStatus(this);
        recordInfo = new RecordInfo();
        params = new DeviceParamInfo();
        edogRadarParam = new EdogRadarParam();
    }

    /**
     * String-keyed counts; every instance starts with an empty map, and neither clearStatus nor
     * the constructors touch it afterwards.
     */
    public Map<String, Integer> fileFolderCountMap = new HashMap<>();

    /**
     * Copies every persisted field in one call. Fields not in the list, such as appIp, the stream
     * fields, network, transports and the nested state objects, keep their declared initial
     * values.
     */
    public Device(Long id, int devType, int useType, int mailSocketPort, int loginLevel, String devUuid, String appModel, String model, String brand,
                  String sp, String soc, String emmc, String orderNum, String deviceName, String ipAddrStr,
                  String version, String hardversion, int uCode, long lastAccessDate, int weight, String bssid, String ssid,
                  String wifiPwd, String gpsid, String innerModel, String innerVersion, String edogModel,
                  String edogVersion, String radarModel, String radarVersion, String updateUrlAction,
                  int supportMailSocket, long sdCapacity, int camCount, int encodec) {
        super();
        this.id = id;
        this.devType = devType;
        this.useType = useType;
        this.mailSocketPort = mailSocketPort;
        this.loginLevel = loginLevel;
        this.devUuid = devUuid;
        this.appModel = appModel;
        this.model = model;
        this.brand = brand;
        this.sp = sp;
        this.soc = soc;
        this.emmc = emmc;
        this.orderNum = orderNum;
        this.deviceName = deviceName;
        this.ipAddrStr = ipAddrStr;
        this.version = version;
        this.hardversion = hardversion;
        this.uCode = uCode;
        this.lastAccessDate = lastAccessDate;
        this.weight = weight;
        this.bssid = bssid;
        this.ssid = ssid;
        this.wifiPwd = wifiPwd;
        this.gpsid = gpsid;
        this.innerModel = innerModel;
        this.innerVersion = innerVersion;
        this.edogModel = edogModel;
        this.edogVersion = edogVersion;
        this.radarModel = radarModel;
        this.radarVersion = radarVersion;
        this.updateUrlAction = updateUrlAction;
        this.supportMailSocket = supportMailSocket;
        this.sdCapacity = sdCapacity;
        this.camCount = camCount;
        this.encodec = encodec;
    }

    /**
     * Consistent with equals: two equal devices share a non-empty devUuid, or both have empty
     * uuids and equal deviceName, so they hash alike. That lets HashMap and HashSet treat them as
     * one device.
     */
    @Override
    public int hashCode() {
        // The hash key is devUuid when it is non-empty, otherwise deviceName.
        if (!StringUtils.isEmpty(devUuid)) {
            return Objects.hash(devUuid);
        }
        return Objects.hash(deviceName);
    }

    /**
     * getClass rather than instanceof means a subclass instance never equals a plain Device. For
     * example, uuids "A" and "" are unequal even when the names match, because one non-empty uuid
     * forces the uuid comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Device other = (Device) obj;
        // If either devUuid is non-empty, both must have the same devUuid. If both are empty,
        // only deviceName is compared.
        if (!StringUtils.isEmpty(devUuid) || !StringUtils.isEmpty(other.devUuid)) {
            if (!Objects.equals(devUuid, other.devUuid)) {
                return false;
            }
        } else {
            if (!Objects.equals(deviceName, other.deviceName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false when this device's own model or brand is empty. Otherwise self is compared
     * with model and dev with brand, both ignoring case, so model "X1" matches self "x1".
     */
    public boolean isSameModelAndBrand(String self, String dev) {
        if (StringUtils.isEmpty(model) || StringUtils.isEmpty(brand)) {
            return false;
        }
        return model.equalsIgnoreCase(self) && brand.equalsIgnoreCase(dev);
    }

    /**
     * Same check as isSameModelAndBrand, with sp in place of brand.
     */
    public boolean isSameModelAndSp(String self, String dev) {
        if (StringUtils.isEmpty(model) || StringUtils.isEmpty(sp)) {
            return false;
        }
        return model.equalsIgnoreCase(self) && sp.equalsIgnoreCase(dev);
    }

    /**
     * One-line summary for logs; null fields print as the text "null".
     */
    public String toModelInfo() {
        return "soc:" + soc + ",sp:" + sp + ",brand:" + brand + ",model:" + model + ",ver:" + version + ",encodec:" + encodec;
    }

    public String getLiveUrl() {
        // The camera module is looked up by key on every call, so the URL comes from whichever
        // router is installed at that moment.
        CameraService cameraService = (CameraService) DalterexSDK.getModule("module_camera");
        AbsDeviceRouter deviceRouter = cameraService.deviceRouter;
        if (deviceRouter != null) {
            return deviceRouter.queryPreviewUrl(this);
        }
        // Returns an empty string, not null, when the module has no router.
        return "";
    }

    /**
     * 设备是否已连接
     */
    public boolean isConnected() {
        // Logs on every call and reports the status flag even when network is null.
        Logger.w(TAG, "dev is connected:" + status.isConnected);
        // A connected status alone is not enough: a device also needs a bound network, so after
        // clearStatus this returns false.
        return this.network != null && status.isConnected;
    }

    /**
     * 是否多路摄像机
     */
    public boolean isMultiCam() {
        // Returns false at once when SocUtils.isNotJl5601 is false for this device. Otherwise two
        // or more cameras count as multi-camera, so the default camCount of 1 gives false.
        boolean mDualCam = SocUtils.isNotJl5601(this);
        if (!mDualCam) {
            return false;
        }
        return this.getCamCount() >= 2;
    }

    public String getOtaVersion() {
        // Prefers innerVersion when it is non-empty; with innerVersion empty or null, the main
        // version is reported.
        if (StringUtils.isNotEmpty(innerVersion)) {
            return innerVersion;
        } else {
            return version;
        }
    }

    /**
     * Returns the transport cached under tpType, creating it on first use. A new CMD_TP transport
     * gets a TransportConfig holding the API config for devApiType, the current ipAddrStr and a
     * port chosen by devApiType. DATA_TP transports are created without a config here. For any
     * other type tp stays null, and null is stored and returned. The declared TransportException
     * is not caught in this method.
     */
    public TransportLayer getTransportLayer(int tpType) throws TransportException {
        TransportLayer tp = transports.get(tpType);
        if (tp == null) {
            if (tpType == Device.CMD_TP) {
                tp = TransportFactory.create(tpType);
                TransportConfig conf = new TransportConfig();
                conf.apiConfig = ApiConfigRegistry.getInstance().getConfig(devApiType);
                conf.ip = this.ipAddrStr;
                // Port choice: API type 4 uses 8080, type 6 uses SocConfig.DFT_HTTP_PORT_ALLWIN,
                // and every other type uses ProtocolConstants.HTTP_PORT.
                if (devApiType == 4) {
                    conf.port = 8080;
                }else if (devApiType == 6) {
                    conf.port = SocConfig.DFT_HTTP_PORT_ALLWIN;
                } else {
                    conf.port = ProtocolConstants.HTTP_PORT;
                }
                // For HTTP transports on API types 2, 3 and 9, URL encoding is switched off before
                // the config is applied.
                if (tp instanceof HttpTransport &&
                        (devApiType == 2 || devApiType == 9 || devApiType == 3)) {
                    HttpTransport tpHttp = (HttpTransport) tp;
                    tpHttp.encodeUrl = false;
                    Logger.print(TAG, "http url is not encode.");
                }
                tp.setConfig(conf);
            } else if (tpType == Device.DATA_TP) {
                tp = TransportFactory.create(tpType);
            }
            // Stored in every branch, so the next call with the same type finds this instance
            // instead of building a new one.
            transports.put(tpType, tp);
        } else {
            // For a cached command transport, a changed, non-empty ipAddrStr is written into its
            // existing config and set again, so the transport follows the device to a new address.
            // An empty ipAddrStr leaves the old address in place.
            if (tpType == Device.CMD_TP){
                if (!StringUtils.isEmpty(this.ipAddrStr) && tp.getConfig() != null && !this.ipAddrStr.equals(tp.getConfig().ip)) {
                    tp.getConfig().ip = this.ipAddrStr;
                    tp.setConfig(tp.getConfig());
                }
            }
        }
        return tp;
    }

}
