package pancam;

import android.content.Context;

import com.dalterex.app.core.modules.camera.AbsDeviceRouter;

/**
 * What the app does with a connected PanCam camera (devApiType 5).
 */
public class PanCamRouter extends AbsDeviceRouter {

    public PanCamRouter(Context context) {
        super(context);
    }
}
