package apmode;

import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

/**
 * The commands sent to a AP-mode camera (devApiType 4).
 */
public class ApModeApiSender extends AbsDevApiSender {
}
