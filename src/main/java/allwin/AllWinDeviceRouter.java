package allwin;

import android.content.Context;

import com.dalterex.app.core.modules.camera.BaseInfoDeviceRouter;

/**
 * What the app does with a connected AllWin camera (devApiType 6).
 */
public class AllWinDeviceRouter extends BaseInfoDeviceRouter {

    public AllWinDeviceRouter(Context context) {
        super(context);
    }
}
