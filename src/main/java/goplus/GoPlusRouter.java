package goplus;

import android.content.Context;

import com.dalterex.app.core.modules.camera.AbsDeviceRouter;

/**
 * What the app does with a connected GoPlus camera (devApiType 7).
 */
public class GoPlusRouter extends AbsDeviceRouter {

    public GoPlusRouter(Context context) {
        super(context);
    }
}
