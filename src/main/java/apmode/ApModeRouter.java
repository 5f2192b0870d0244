package apmode;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.BaseInfoDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.router.DeviceManager;
import command.ApiCommand;

/**
 * What the app does with a connected AP-mode camera (devApiType 4).
 */
public class ApModeRouter extends BaseInfoDeviceRouter {

    public ApModeRouter(Context context) {
        super(context);
    }

    /** The APP_ACCESS handshake (type 0 and the app version) on the session, as detection does. */
    @Override
    public int connectDev(Device device, int loginLevel, boolean flag) {
        if (!DeviceManager.getInstance().isConnected()) {
            return -1;
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("type", "0");
        params.put("ver", ConfigMgr.appInfo.appVersion);
        return DeviceManager.getInstance().send(ApiCommand.createWithParams("APP_ACCESS", params)).code;
    }

    @Override
    public void disconnect(Device device) {
        DeviceManager.getInstance().disconnect();
    }
}
