package huiying;

import android.content.Context;

import com.dalterex.app.core.modules.camera.AbsDeviceRouter;

/**
 * What the app does with a connected Huiying camera (devApiType 9).
 */
public class HuiyingDeviceRouter extends AbsDeviceRouter {

    public HuiyingDeviceRouter(Context context) {
        super(context);
    }
}
