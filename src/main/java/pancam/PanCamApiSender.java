package pancam;

import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

/**
 * The commands sent to a PanCam camera (devApiType 5).
 */
public class PanCamApiSender extends AbsDevApiSender {
}
