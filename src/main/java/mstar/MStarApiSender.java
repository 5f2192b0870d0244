package mstar;

import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

/**
 * The commands sent to a MStar camera (devApiType 2).
 */
public class MStarApiSender extends AbsDevApiSender {
}
