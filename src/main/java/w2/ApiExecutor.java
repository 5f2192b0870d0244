package w2;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.CmdRequest;
import com.dalterex.libs.transport.model.CmdResponse;
import com.dalterex.libs.transport.model.TransportResponse;

import api.ApiConfig;
import b7.Logger;
import m7.TransportException;
import transport.TransportLayer;
import util.StringUtils;

/**
 * Sends one command of a device's command table over its transport and applies the reply to the
 * device through the family's hook. A command the device has no text for, or a failed transport,
 * gives code -1.
 */
public class ApiExecutor {
    private static final String TAG = "ApiExecutor";

    public static TransportResponse execute(Device device, AbsApi api) {
        return executeWithParam(device, api, null);
    }

    public static TransportResponse executeWithParam(Device device, AbsApi api, Object param) {
        TransportResponse response = new TransportResponse();
        response.code = -1;
        try {
            TransportLayer tp = device.getTransportLayer(Device.CMD_TP);
            ApiConfig conf = tp.getConfig().apiConfig;
            String cmd = conf.hook.resolveValue(api, device);
            if (StringUtils.isEmpty(cmd)) {
                Logger.w(TAG, "no command for " + api);
                return response;
            }
            CmdRequest request = new CmdRequest();
            request.target = device;
            request.value = param;
            response = (TransportResponse) tp.request(cmd + conf.hook.getParamValue(api, request));
            response.device = device;
            conf.hook.applyResponse(api, (CmdResponse) response);
        } catch (TransportException e) {
            Logger.w(TAG, api + " failed: " + e);
        }
        return response;
    }
}
