package allwin;

import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

/**
 * The commands sent to a AllWin camera (devApiType 6).
 */
public class AllWinApiSender extends AbsDevApiSender {
}
