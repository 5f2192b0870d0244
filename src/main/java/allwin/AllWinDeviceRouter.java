package allwin;

import android.content.Context;

import com.dalterex.app.core.modules.camera.AbsDeviceRouter;

/**
 * What the app does with a connected AllWin camera (devApiType 6).
 */
public class AllWinDeviceRouter extends AbsDeviceRouter {

    public AllWinDeviceRouter(Context context) {
        super(context);
    }
}
