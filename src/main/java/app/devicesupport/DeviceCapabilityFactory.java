/*
 * Builds device capability objects. parseDeviceVersion fills a SocDetectInfo from the camera's
 * product-info property, and getCapability hands out one shared capability instance that is
 * rebuilt whenever the device's uuid changes.
 */
package app.devicesupport;

import app.detect.SocDetectInfo;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.HttpConnConfig;
import device.capability.PioneerICatchCapability;
import device.capability.ICatchBaseCapability;
import device.capability.FenghangICatchCapability;
import util.StringUtils;

public class DeviceCapabilityFactory {


    public static SocDetectInfo parseDeviceVersion(SocDetectInfo detectInfo, HttpConnConfig connectInfo) {
        String ver = ICatchMgr.getInstance().propertyApi.getStringValue(ICatchBaseCapability.ID_QUERY_PRODUCT_INFO);
        if (StringUtils.isEmpty(ver)) {
            return detectInfo;
        }
        // The property must split on "@" into exactly three parts: model, brand and supplier. A
        // part equal to "NA" in any case leaves its field unchanged. For "X1@NA@S2" with ssid
        // "cam", model becomes "X1", supplier "S2", brand keeps its old value and uuid becomes
        // "X1_cam".
        String vers[] = ver.split("@");
        if (vers.length != 3) {
            return detectInfo;
        } else {
            if (!"NA".equalsIgnoreCase(vers[0])) {
                detectInfo.model = vers[0];
            }

            if (!"NA".equalsIgnoreCase(vers[1])) {
                detectInfo.brand = vers[1];
            }

            if (!"NA".equalsIgnoreCase(vers[2])) {
                detectInfo.supplier = vers[2];
            }
            if (!StringUtils.isEmpty(detectInfo.model) && !StringUtils.isEmpty(detectInfo.ssid)) {
                detectInfo.uuid =detectInfo.model + "_" + detectInfo.ssid;
            }

            return detectInfo;
        }
    }

    public static ICatchBaseCapability finalCapability;

    /**
     * Synchronized so only one thread checks or replaces the cache at a time. The cache is reused
     * only for a non-empty devUuid equal to the cached one. Otherwise sp "FH" in any case is tried
     * first, the pioneer and onreal modes then share one class, and anything else gets the base
     * class.
     */
    public static synchronized ICatchBaseCapability getCapability(Device device) {
        if (null != finalCapability && !StringUtils.isEmpty(device.devUuid)
                && device.devUuid.equals(finalCapability.deviceUuid)) {
            return finalCapability;
        }
        finalCapability = null;
        if ("FH".equalsIgnoreCase(device.getSp())) {
            finalCapability = new FenghangICatchCapability(device);
        } else if (DalterexSDK.appMode == AppMode.pioneer) {
            finalCapability = new PioneerICatchCapability(device);
        } else if (DalterexSDK.appMode == AppMode.onreal) {
            finalCapability = new PioneerICatchCapability(device);
        }

        if (null == finalCapability) {
            finalCapability = new ICatchBaseCapability(device);
        }

        return finalCapability;
    }
}
