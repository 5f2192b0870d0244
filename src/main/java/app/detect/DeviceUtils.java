/*
 * Decides whether a connected camera gets GPS-related features by combining the global
 * DalterexSDK.appMode with the device's type, brand, model, sp and gpsid fields.
 * isFeatureSupported is the core gate. isGpsSupported adds a capacity shortcut and a motocam-only
 * exclusion on top of it, and isOnlineGpsAllowed excludes two more sp values. Every check reads
 * the shared static app mode, so results change when that mode changes.
 */
package app.detect;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import b7.Logger;
import util.StringUtils;

/**
 * Feature checks depending on the app mode and the connected device.
 */

public class DeviceUtils {

    /**
     * A capacity.gps of 2 or more grants GPS before any mode or model check, and device must be
     * non-null because its fields are read directly. Otherwise the result is isFeatureSupported,
     * except that T1Pro/GKUVISION is rejected in motocam mode. isFeatureSupported lets a devType 8
     * device through only when it is T1Pro/GKUVISION, so in motocam mode a devType 8 device gets
     * GPS only through the capacity shortcut.
     */
    public static boolean isGpsSupported(Device device) {
        if (device.capacity.gps >= 2) return true;
        boolean isSupport = false;
        if (isFeatureSupported(device)) {
            isSupport = true;
            // True only in motocam mode; in every other mode the T1Pro check below is skipped.
            boolean onlineGps = !isNotMotocamMode(device);
            if (onlineGps) {
                Logger.w("GpsUtils", "is support online gps pharse:" + onlineGps);
                // T1Pro/GKUVISION passes isFeatureSupported through devType 8, but is turned off
                // again here in motocam mode.
                if (device.isSameModelAndSp("T1Pro", "GKUVISION")) {
                    isSupport = false;
                } else {
                    isSupport = true;
                }
            }

        }
        return isSupport;
    }

    public static boolean isOnlineGpsAllowed(Device device) {
        // Online GPS needs GPS support plus an sp that is neither OULI nor YF, compared ignoring
        // case.
        return isGpsSupported(device) && !"OULI".equalsIgnoreCase(device.getSp())
                && !"YF".equalsIgnoreCase(device.getSp());
    }

    /**
     * Checks whether the current app mode and the given device allow the feature.
     *
     * @param device the connected device, may be null
     * @return true if supported
     */
    public static boolean isFeatureSupported(Device device) {
        // Daping mode is checked first and disables the feature for every device and app mode.
        if (SocUtils.isDapingMode()) {
            return false;
        }

        // Device types 7 and 10 are refused, and type 8 is limited to T1Pro/GKUVISION, before the
        // app mode is looked at, so these rules hold in every mode; a null device skips them.
        if (null != device) {
            if (device.devType == 7) {
                return false;
            }
            if (device.devType == 10) {
                return false;
            }
            if (device.devType == 8) {
                return device.isSameModelAndSp("T1Pro", "GKUVISION");
            }
        }

        // In these modes the device can still veto the feature; fitcamx is matched here, so its
        // entry in the later list is never reached.
        if (DalterexSDK.appMode == AppMode.Viidure || DalterexSDK.appMode == AppMode.looking
                || DalterexSDK.appMode == AppMode.fitcamx
                || DalterexSDK.appMode == AppMode.pasens
                || DalterexSDK.appMode == AppMode.carpotato
                || DalterexSDK.appMode == AppMode.onreal
                || DalterexSDK.appMode == AppMode.mufuvideo) {

            if (null != device) {
                // ROADRAY is matched case-sensitively and needs a non-empty gpsid.
                if ("ROADRAY".equals(device.sp)) {
                    return !StringUtils.isEmpty(device.gpsid);
                }
                // A KY device qualifies as MT20C or with any non-empty gpsid; another KY model
                // with an empty gpsid gets false.
                if ("KY".equals(device.brand)) {
                    if ((device.isSameModelAndBrand("MT20C", "KY")
                            || !StringUtils.isEmpty(device.gpsid))) {
                        return true;
                    }else {
                        return false;
                    }
                }

                if (device.isSameModelAndBrand("MK", "nello")) {
                    return true;
                }

                if (device.isSameModelAndBrand("G3Pro", "pasens")
                    || device.isSameModelAndBrand("G9S", "pasens")) {
                    return true;
                }
                if ("HALO".equalsIgnoreCase(device.sp)) {
                    return false;
                }

            }

            // Reached with a null device or with one that matches none of the rules above.
            return true;
        }

        // these app modes are supported without any device checks
        if (DalterexSDK.appMode == AppMode.fitcamx
                || DalterexSDK.appMode == AppMode.aspiring
                || DalterexSDK.appMode == AppMode.honourrobot
                || DalterexSDK.appMode == AppMode.kycam2
                || DalterexSDK.appMode == AppMode.pioneer
                || DalterexSDK.appMode == AppMode.kroad
                || DalterexSDK.appMode == AppMode.xbhk
                || DalterexSDK.appMode == AppMode.kaedear
                || DalterexSDK.appMode == AppMode.papago
                || AppMode.gocam == DalterexSDK.appMode
                || DalterexSDK.appMode == AppMode.motocam
                || DalterexSDK.appMode == AppMode.theta
                || DalterexSDK.appMode == AppMode.redtiger
                || DalterexSDK.appMode == AppMode.wolfbox
                || DalterexSDK.appMode == AppMode.peztio
                || DalterexSDK.appMode == AppMode.navycrest
                || DalterexSDK.appMode == AppMode.skycamm
                || DalterexSDK.appMode == AppMode.sargo
                || DalterexSDK.appMode == AppMode.joyhouse
                || DalterexSDK.appMode == AppMode.finalcamx
                || DalterexSDK.appMode == AppMode.kinta) {
            return true;
        }


        // Any app mode in neither list gets false.
        return false;
    }

    /**
     * Prefix match, so a model such as MK2 also counts; the brand is compared ignoring case.
     */
    public static boolean isNelloMkModel(Device device) {
        return device.model.startsWith("MK") && device.brand.equalsIgnoreCase("nello");
    }


    /**
     * The device argument is not read; only the global app mode decides.
     */
    public static boolean isNotMotocamMode(Device device) {
        return DalterexSDK.appMode != AppMode.motocam;
    }

    /**
     * Reverses the three two-character groups of date and prefixes 20, so "aabbcc" becomes
     * "20cc/bb/aa", and time "hhmmss" becomes "hh:mm:ss". Each string needs at least six
     * characters or substring throws StringIndexOutOfBoundsException; characters after the sixth
     * are ignored.
     */
    public static String formatRecordTime(String date, String time) {
        String realDate = "20" + date.substring(4, 6) + "/"
                + date.substring(2, 4) + "/" + date.substring(0, 2);
        String realTime = time.substring(0, 2) + ":"
                + time.substring(2, 4) + ":" + time.substring(4, 6);
        return realDate + " " + realTime;
    }

    // No camera in the tree has to stop recording to stream its preview.
    public static boolean needPauseRecordForPreview(Device device) {
        return false;
    }
}
