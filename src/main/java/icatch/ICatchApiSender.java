package icatch;

import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

/**
 * The commands sent to an iCatch camera (devApiType 8).
 */
public class ICatchApiSender extends AbsDevApiSender {
}
