package apmode;

import android.content.Context;

import com.dalterex.app.core.modules.camera.AbsDeviceRouter;

/**
 * What the app does with a connected AP-mode camera (devApiType 4).
 */
public class ApModeRouter extends AbsDeviceRouter {

    public ApModeRouter(Context context) {
        super(context);
    }
}
