package huiying;

import android.content.Context;

import com.dalterex.app.core.modules.camera.BaseInfoDeviceRouter;

/**
 * What the app does with a connected Huiying camera (devApiType 9).
 */
public class HuiyingDeviceRouter extends BaseInfoDeviceRouter {

    public HuiyingDeviceRouter(Context context) {
        super(context);
    }
}
