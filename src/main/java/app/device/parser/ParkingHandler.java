package app.device.parser;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.util.Map;

/**
 * Reads the parking recording frame rate reply (Config_Parking_RecFrame) into the device's
 * params, as the option index ConfigParamHandler.getParamValue sends back.
 */
public class ParkingHandler {
    public void update(Device device, Map<String, String> values) {
        device.params.timelapseRecFrameRate = DeviceParamInfo.indexOf(device.params.timelapseRecFrameRateOptions, values.get("value"));
    }
}
