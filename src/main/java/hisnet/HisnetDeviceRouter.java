package hisnet;

import android.content.Context;

import com.dalterex.app.core.modules.camera.BaseInfoDeviceRouter;

/**
 * What the app does with a connected Hisnet (HiSilicon) camera (devApiType 3).
 */
public class HisnetDeviceRouter extends BaseInfoDeviceRouter {

    public HisnetDeviceRouter(Context context) {
        super(context);
    }
}
