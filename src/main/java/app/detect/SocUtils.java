/*
 * Decides per-device features from Device fields such as devType, devApiType, soc, sp and model,
 * combined with the active app mode, and some checks also read shared state: the CameraService
 * stick device, the DeviceManager session and OuliConfig.ouliCode. parseCapacityFlags writes
 * device.capacity and the shared capacityFlag that isWifiOrRtspDevice reads, so it has to run
 * first for those values to count. Other helpers derive the host address from Wi-Fi, build device
 * identifiers, clean model names and parse file timestamps. Many checks return a constant and
 * ignore their argument.
 */
package app.detect;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.llmgr.LlService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.handler.MacHandler;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import utils.FileUtils;
import b7.Logger;
import app.camera.router.DeviceChecker;
import app.camera.router.OuliConfig;
import app.camera.router.DeviceInfoHelper;
import app.camera.router.DeviceManager;
import app.camera.impl.DeviceFeatures;
import app.config.AppConfig;
import config.AppConfigHolder;
import utils.FlagParser;
import util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Feature checks per device and app mode. Most results depend on the global DalterexSDK.appMode as
 * well as on the device.
 */
public class SocUtils {
    /**
     * True only for mov, avi or ts extensions, and never in the excluded mode; the extension test
     * ignores case, so CLIP.MOV passes.
     */
    public static boolean isSupportedVideoFile(String type) {
        String suffix = FileUtils.getFileExtension(type);
        return DalterexSDK.appMode != AppMode.papago && (suffix.equalsIgnoreCase("mov") || suffix.equalsIgnoreCase("avi") || suffix.equalsIgnoreCase("ts"));
    }

    /**
     * Everything except mp4 and ts counts, so an empty or unknown extension returns true whenever
     * the mode is not the excluded one.
     */
    public static boolean isTranscodableVideo(String type) {
        String suffix = FileUtils.getFileExtension(type);
        return DalterexSDK.appMode != AppMode.hpmizhi && !suffix.equalsIgnoreCase("mp4") && !suffix.equalsIgnoreCase("ts");
    }

    /**
     * Null devices and daping modes never use it; devType 2 defers to DeviceChecker.isSupported,
     * while devType 8, or any device whose soc matches the string in the next branch, always does.
     */
    public static boolean shouldUseParkAlbum(Device device) {
        if (device == null) return false;
        if (isDapingMode()) return false;

        int devType1 = device.devType;
        if (devType1 == 2) {
            if (!DeviceChecker.isSupported(device)) return false;
            return true;
        } else if (devType1 == 8 || "eeasytech".equalsIgnoreCase(device.soc)) return true;
        return false;
    }

    public static boolean isStickDeviceRestricted() {
        // Reads the stick device from CameraService instead of taking an argument, so every caller
        // gets the same answer until that device changes.
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        if (cameraService != null) {
            Device device = cameraService.getStickDevice();
            if (device != null) {
                // The soc test runs before any mode check; in the four listed modes only the model
                // is compared, and every other mode falls through to the sp test.
                if ("eeasytech".equalsIgnoreCase(device.soc)) return true;
                String model = device.getModel();
                if (DalterexSDK.appMode == AppMode.xiaoshuai || DalterexSDK.appMode == AppMode.yilu || DalterexSDK.appMode == AppMode.lenovo) {
                    if ("H2980II".equalsIgnoreCase(model)) return true;
                } else if (DalterexSDK.appMode == AppMode.pasens) {
                    if ("m6a".equalsIgnoreCase(model)) return true;
                } else if ("HALO".equalsIgnoreCase(device.sp)) return true;
            }
        }
        return false;
    }

    public static boolean isLiangcaiDevice(Device device) {
        // Called before the sp test, so the CameraService lookup runs even when the sp match alone
        // decides the result.
        boolean isStickDeviceRestricted1 = isStickDeviceRestricted();
        if (device != null && "LIANGCAI".equalsIgnoreCase(device.sp)) return true;
        return isStickDeviceRestricted1;
    }

    public static boolean isNotStickType(Device device) {
        return false;
    }

    /**
     * True when the device is null, ext is empty or devApiType is not 7; only a devApiType 7
     * device with a non-empty ext gives false.
     */
    public static boolean isNonStickDevice(Device device, String ext) {
        if (device == null) return true;
        if (StringUtils.isEmpty(ext)) return true;
        if (device.devApiType != 7) return true;
        return false;
    }

    public static boolean isNotStickDevice(Device device) {
        // Tests devType, not devApiType as isNonStickDevice does, and dereferences device without
        // a null check.
        return device.devType != 7;
    }

    /**
     * A cameraParkAlbum value other than -1 decides alone: 1 gives false and anything else true.
     * Only -1 reaches the feature flag, capacityFlag and the per-mode rules below, in that order.
     */
    public static boolean isWifiOrRtspDevice(Device device) {
        int cameraParkAlbum = device.capacity.cameraParkAlbum;
        if (cameraParkAlbum != -1) {
            return 1 != cameraParkAlbum;
        } else {
            if (!AppConfigHolder.getInstance().config.features.isEnabled()) return false;
            // capacityFlag becomes 1 when parseCapacityFlags sees '1' as the second capacity
            // character.
            if (1 == DalterexSDK.appMode.capacityFlag) return false;

            if (!StringUtils.isEmpty(device.sp) && device.sp.equalsIgnoreCase("JUNTAIDA")) {
                return DalterexSDK.appMode == AppMode.papago || AppMode.gocam == DalterexSDK.appMode;
            }
            if (DalterexSDK.appMode == AppMode.papago) {
                if ("p200pro".equalsIgnoreCase(device.model) || "f666".equalsIgnoreCase(device.model)
                        || "GoSafe970".equalsIgnoreCase(device.model)) {
                    return false;
                }
            }
            // Example: outside these two modes, a device with devApiType 3 returns true unless its
            // soc and sp both match the pair on the return line.
            if (DalterexSDK.appMode != AppMode.redtiger && DalterexSDK.appMode != AppMode.wolfbox) {
                int devApiType = device.devApiType;
                if (8 == devApiType || 7 == devApiType) return false;
                return !("eeasytech".equalsIgnoreCase(device.soc) && "HUAXIN".equalsIgnoreCase(device.sp));
            } else {
                return false;
            }
        }
    }

    public static boolean isLlServiceInactiveDaping() {
        // isRunning is called first, so the LlService module has to be registered even outside the
        // daping modes.
        return !DalterexSDK.getModule(LlService.class).isRunning() && isDapingMode();
    }

    public static boolean isDapingMode() {
        if (DalterexSDK.appMode == AppMode.xiaoshuai_daping || DalterexSDK.appMode == AppMode.yilu_daping || DalterexSDK.appMode == AppMode.Viidure_daping) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isHiddenDevice(Device device) {
        return false;
    }

    public static boolean isBlockedDevice(Device device) {
        return false;
    }

    public static boolean isExcludedDevice(Device device) {
        return false;
    }

    public static boolean isWifiOrRtspDevice2(Device device) {
        // Holds for devType 1 and 4, the same pair that needRestartPreviewOnRecord tests.
        if (1 == device.devType || 4 == device.devType) return true;
        return false;
    }

    public static boolean isDisabledForDevice() {
        return true;
    }

    // No device in the tree asks for its files to be removed once downloaded.
    public static boolean isDeleteAfterDownload(Device device) {
        return false;
    }

    // Every device pages its file list.
    public static boolean isSinglePageFileList(Device device) {
        return false;
    }

    // Devices are reached directly on their own Wi-Fi, not through a slow cloud link.
    public static boolean isOnlineSupported(Device device) {
        return true;
    }

    public static boolean isNeverSupported(Device device) {
        return false;
    }

    public static boolean isNotJl5601(Device device) {
        // Only the listed mode combined with the listed model, case ignored, gives false; a null
        // or empty model stays true.
        if (DalterexSDK.appMode == AppMode.lingjing) {
            String model = device.model;
            if (!StringUtils.isEmpty(model) && model.equalsIgnoreCase("JL5601")) return false;
        }
        return true;
    }

    public static boolean isAlwaysEnabled(Device device) {
        // False in the listed mode for every device, since the argument is never read.
        if (DalterexSDK.appMode == AppMode.sargo) return false;
        return true;
    }

    public static boolean isAllowedDevice(Device device) {
        return true;
    }

    public static boolean isAspiringOrEeasy(Device device) {
        // devType 1 counts only in the listed mode, while devType 10 counts in any mode when the
        // soc matches.
        if (DalterexSDK.appMode == AppMode.aspiring && 1 == device.devType) return true;

        else if (10 == device.devType && "eeasytech".equalsIgnoreCase(device.soc)) return true;
        return false;
    }

    /**
     * Prefixes the device UUID with its model; saves stored devices when check is set.
     */
    public static void fixDeviceUuid(Device device, boolean check) {
        // Skips devices missing either value; the prefix check makes repeat calls harmless, e.g.
        // model X1 with uuid ABC becomes X1_ABC once and stays so afterwards.
        if (StringUtils.isEmpty(device.model) || StringUtils.isEmpty(device.devUuid)) return;
        if (device.devUuid.startsWith(device.model)) return;
        device.devUuid = device.model + "_" + device.devUuid;

        // Only devices with a positive id are saved through devDao, and only when check is set;
        // otherwise the change stays on this object.
        if (check && device.getId() > 0) {
            CameraService handler = DalterexSDK.getModule(CameraService.class);
            if (handler != null) handler.devDao.save(device);
        }
    }

    public static boolean isSpecialAppMode() {
        return AppMode.papago == DalterexSDK.appMode || AppMode.theta == DalterexSDK.appMode || AppMode.sargo == DalterexSDK.appMode || AppMode.Viidure == DalterexSDK.appMode;
    }

    public static boolean isSpecialSystemPhone() {
        // Compares the string from getSystemVerInfo, ignoring case, against two fixed values.
        String brand = DalterexSDK.getModule(PhoneService.class).getSystemVerInfo();
        if ("Xiaomi 13".equalsIgnoreCase(brand) || "blackshark 12".equalsIgnoreCase(brand)) return true;
        return false;
    }

    public static boolean needsFrontViewCheck(Device device) {
        // The six listed modes never need the check, nor do devType 8 and 10; every other device
        // needs it until params.isViewedFront() reports true.
        if (DalterexSDK.appMode != AppMode.looking && DalterexSDK.appMode != AppMode.hpmizhi && DalterexSDK.appMode != AppMode.mufuvideo && DalterexSDK.appMode != AppMode.fitcamx && DalterexSDK.appMode != AppMode.wuling && DalterexSDK.appMode != AppMode.motocam) {
            int devType = device.getDevType();
            if (devType != 8 && devType != 10) {
                return !device.params.isViewedFront();
            }
        }
        return false;
    }

    public static boolean isStreamSupported(Device device) {
        boolean supported = false;
        String sp = device.getSp();
        String model = device.getModel();
        // devApiType 4 depends on the shared DeviceManager session being in state 1; with no
        // session it stays false.
        if (device.devApiType == 4) {
            if (DeviceManager.getInstance().session != null && DeviceManager.getInstance().session.getState() == 1) {
                supported = true;
            }
        } else if (device.devApiType == 2) {
            // True when the brand is empty, or when it is neither listed brand and the mode is
            // none of the three listed, or when the model matches the listed one regardless of
            // brand and mode.
            boolean allowedByRules = StringUtils.isEmpty(device.getBrand()) || (!device.getBrand().equals("WJC") && !device.getBrand().equals("pasens") && AppMode.feichang != DalterexSDK.appMode && AppMode.papago != DalterexSDK.appMode && AppMode.gocam != DalterexSDK.appMode) || (!StringUtils.isEmpty(model) && model.equalsIgnoreCase("C029HM"));
            if (!StringUtils.isEmpty(sp) && "OULI".equalsIgnoreCase(sp)) {
                String ouliCode = OuliConfig.ouliCode;
                // For the listed sp the brand rules are replaced: ouliCode blocks streaming only
                // when its 24th character, index 23, is '1', so an empty or shorter code allows
                // it.
                allowedByRules = StringUtils.isEmpty(ouliCode) || ouliCode.length() < 24 || ouliCode.charAt(23) != '1';
                // This model and mode pair overrides the ouliCode result.
                if (!StringUtils.isEmpty(model) && DalterexSDK.appMode == AppMode.hpmizhi && model.equalsIgnoreCase("x3")) {
                    allowedByRules = false;
                }
            }
            // Transport wins over the rules above: tcp is always false, udp always true, anything
            // else uses allowedByRules.
            if ("tcp".equalsIgnoreCase(device.streamTransport)) {
                supported = false;
            } else if (!"udp".equalsIgnoreCase(device.streamTransport)) {
                supported = allowedByRules;
            } else {
                supported = true;
            }
        } else if (device.devApiType == 7) {
            return AppConfig.previewMode == 0;
        } else if (device.devApiType == 1) {
            return !"tcp".equalsIgnoreCase(device.streamTransport) && DalterexSDK.appMode != AppMode.papago && DalterexSDK.appMode != AppMode.gocam && !"JGHT".equalsIgnoreCase(device.sp);
        } else if (device.devApiType == 10) {
            return !"tcp".equalsIgnoreCase(device.streamTransport);
        }
        // pasens / carpotato m6a and g13max models are always supported
        if ((AppMode.pasens != DalterexSDK.appMode && AppMode.carpotato != DalterexSDK.appMode) || StringUtils.isEmpty(model)
                || (!model.equalsIgnoreCase("m6a") && !model.equalsIgnoreCase("g13max"))) {
            return supported;
        }
        return true;
    }

    public static boolean isAllowedForAppMode(Device device) {
        if (AppMode.feichang == DalterexSDK.appMode) {
            String version = device.getVersion();
            if (StringUtils.isEmpty(version)) {
                return false;
            }
            // Lowercased and trimmed first, so " DVR-2" passes as "dvr-2"; an empty version is
            // refused before this.
            String trim = version.toLowerCase().trim();
            if (trim.startsWith("fc") || trim.startsWith("dvr") || trim.startsWith("dch") || trim.startsWith("sunlink")) {
                return true;
            }
            return false;
        } else if (AppMode.papago == DalterexSDK.appMode) {
            String brand = device.getBrand();
            if (!StringUtils.isEmpty(brand) && brand.equalsIgnoreCase("PAPAGO")) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Removes the "model15," prefix and anything after '$' or '@' from the product model.
     */
    public static String stripModelSuffix(Device device, String productmodel) {
        String name;
        if (!StringUtils.isEmpty(productmodel)) {
            String devName = productmodel;
            // Both casings are removed anywhere in the string, not only at the start. Example:
            // "model15,X1$r2@b" loses the prefix, then everything from '$', leaving "X1".
            devName = devName.replace("model15,", "");
            devName = devName.replace("Model15,", "");
            int index = devName.indexOf('$');
            // The index must be above zero, so a '$' in first position is kept and the rest of the
            // string survives this step.
            if (index > 0) {
                devName = devName.substring(0, index);
            }
            if (devName.contains("@")) {
                devName = devName.split("@")[0];
            }
            name = devName;
            return name;
        }
        // Null or empty input is returned unchanged.
        name = productmodel;
        return name;
    }

    public static void parseCapacityFlags(Device device, String capacityStr) {
        // Position 0 sets gps and position 2 sets cameraParkAlbum through FlagParser; position 1
        // can only raise the shared capacityFlag to 1, never clear it. Example: "01" sets gps from
        // '0', sets capacityFlag to 1 and leaves cameraParkAlbum untouched because there is no
        // third character.
        if (StringUtils.isEmpty(capacityStr)) return;
        String caps = capacityStr.trim();
        int len = caps.length();
        if (len > 0) {
            device.capacity.gps = FlagParser.parseFlag(caps.charAt(0));
        }
        if (len > 1) {
            char flag = caps.charAt(1);
            // capacityFlag sits on the shared AppMode value, so from now on it affects
            // isWifiOrRtspDevice for every device.
            if ('1' == flag) DalterexSDK.appMode.capacityFlag = 1;
        }
        if (len > 2) {
            device.capacity.cameraParkAlbum = FlagParser.parseFlag(caps.charAt(2));
        }
    }

    public static String getHostIp(Context activity) {
        WifiManager mWifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        try {
            //获取dhcp服务器的地址
            String dhcpServerIp = Formatter.formatIpAddress(mWifiManager.getDhcpInfo().serverAddress);
            // An unset DHCP server address formats as all zeros, which is rejected so that the
            // client-address fallback runs.
            if (!StringUtils.isEmpty(dhcpServerIp) && !dhcpServerIp.equals("0.0.0.0")) {
                return dhcpServerIp;
            }
        } catch (Exception e) {
            Logger.warn("SocUtils", "getHostIp.getDhcpInfo", e);
        }
        try {
            //获取Android客户端的IP地址
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            if (null != mWifiInfo) {
                int wifiIp = mWifiInfo.getIpAddress();
                String dhcpClientIp = Formatter.formatIpAddress(wifiIp);
                if (!StringUtils.isEmpty(dhcpClientIp) && !dhcpClientIp.equals("0.0.0.0")) {
                    // 46 is the character code of '.', so the client address keeps everything up
                    // to its last dot and ends in .1, e.g. a.b.c.23 becomes a.b.c.1.
                    return dhcpClientIp.substring(0, dhcpClientIp.lastIndexOf(46)) + ".1";
                }
            }
        } catch (Exception e) {
            Logger.warn("SocUtils", "getHostIp.WifiInfo", e);
        }
        // Null when both attempts fail or yield only an all-zero address.
        return null;
    }

    public static String resolveDeviceMac(List<Device> devices, String ssid, String ipAddress) {
        // Lookup order: MAC by IP address first, then a MAC taken from the SSID, and only then a
        // generated id.
        String devUuid = MacHandler.getMacByIpAddress(ipAddress);
        if (!StringUtils.isEmpty(devUuid)) return devUuid;

        devUuid = MacHandler.getMacFromSSID(ssid);
        if (StringUtils.isEmpty(devUuid)) {
            // The start index lies in 10000..99999: Math.random() in [0,1) gives 1 up to but not
            // including 10, multiplied by 10000 and truncated.
            int idx = (int) ((1 + Math.random() * 9) * 10000);

            // Each try builds imei_index and then increments the index; the loop stops at the
            // first id that no listed device has as its bssid, e.g. imei_34567 taken leads to
            // imei_34568.
            do {
                PhoneService deviceService = DalterexSDK.getModule(PhoneService.class);
                String imei = deviceService.getImei();
                devUuid = imei + "_" + idx++;
            } while (findDeviceByBssid(devices, devUuid) != null);
        }

        return devUuid;
    }

    public static Device findDeviceByBssid(List<Device> list, String bssid) {
        for (Device dev : list) {
            // bssid must not be null; the first device whose bssid matches exactly is returned, or
            // null if none does.
            if (bssid.equals(dev.bssid)) return dev;
        }
        return null;
    }

    /**
     * Parses the first 14 characters (underscores removed); falls back to the current time.
     */
    public static long parseTimestamp(String name, SimpleDateFormat format) {
        // Underscores are removed before the cut, so 8 digits, an underscore and 6 digits yield
        // the 14 digits handed to format.
        name = name.replace("_", "");
        // Input with fewer than 14 characters left after removal throws
        // StringIndexOutOfBoundsException here, outside the try.
        name = name.substring(0, 14);
        try {
            return format.parse(name).getTime();
        } catch (ParseException e) {
            Logger.error("SocUtils", e);
            // Text that format cannot parse falls back to the current time instead of failing.
            return System.currentTimeMillis();
        }
    }

    public static boolean isSupportedModel(Device device) {
        // Null counts as supported, while the four listed models are refused outright, case
        // ignored.
        if (device == null) return true;
        String model = device.getModel();
        if (!StringUtils.isEmpty(model) && (model.equalsIgnoreCase("f986x") || model.equalsIgnoreCase("f986w") || model.equalsIgnoreCase("f990x") || model.equalsIgnoreCase("f990w"))) {
            return false;
        }
        String sp = device.getSp();
        // Reads the first ouliCode character, whereas isStreamSupported reads the 24th; a '0' here
        // refuses a device with the listed sp.
        if (!StringUtils.isEmpty(sp) && sp.equalsIgnoreCase("OULI") && !StringUtils.isEmpty(OuliConfig.ouliCode) && OuliConfig.ouliCode.charAt(0) == '0') {
            return false;
        }
        return true;
    }

    public static int getDecodeMode(Device device) {
        // Branch order matters: devApiType 4 is checked first, then devType 7, then the
        // hardware-decoder setting, so 9 or 10 come only from the last two branches.
        if (device.devApiType == 4) {
            // Returns 1 when a session exists and DeviceInfoHelper reports status 0 for this
            // device, and 2 otherwise, including when there is no session.
            if (DeviceManager.getInstance().session != null && DeviceInfoHelper.getInfo(device, DeviceManager.getInstance().session).status == 0) {
                return 1;
            }
            return 2;
        } else if (device.devType == 7) {
            return 8;
        } else if (DalterexSDK.configMgr.config.getIsHwDecoder()) {
            return 9;
        } else {
            return 10;
        }
    }

    public static String getCurrentHostIp() {
        // Runs the same lookup as getHostIp, so it can also return null.
        return getHostIp(DalterexSDK.getContext());
    }

    public static boolean isViifactoryDevice(Device device) {
        // Returns false for every input, null included.
        if (null != device) {
            if (9 != device.devType && 8 != device.devType) {
                boolean debug = DalterexSDK.IS_DEBUG;
                AppMode mode = AppMode.Viifactory;
            }
        }
        return false;
    }

    /** iCatch cameras (devType 8) stop their stream themselves before the album, settings or back. */
    public static boolean needStopPreview(Device device) {
        return device.devType == 8;
    }

    /** NVT and ApMode cameras restart their stream around a record command (the preview shows loading). */
    public static boolean needRestartPreviewOnRecord(Device device) {
        return device.devType == 1 || device.devType == 4;
    }

    // No family's sender answers getMediaRecordDuration, so no camera shows a running duration.
    public static boolean supportRecDuration(Device device) {
        return false;
    }

    public static boolean supportsShare(Device device) {
        return true;
    }

    public static boolean supportsDownload(Device device) {
        // A new DeviceFeatures is built on each call, and only its supportsDownload field is read.
        return new DeviceFeatures(device).supportsDownload;
    }

    // A camera serves one download at a time, so the download queue pauses for a single file.
    public static boolean supportsParallelDownload(Device device) {
        return false;
    }

    /** GoPlus cameras (devType 7) draw their video through a GL view. */
    public static boolean needsGlView(Device device) {
        return device.devType == 7;
    }
}
