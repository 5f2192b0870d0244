package huiying;

import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

/**
 * The commands sent to a Huiying camera (devApiType 9).
 */
public class HuiyingApiSender extends AbsDevApiSender {
}
