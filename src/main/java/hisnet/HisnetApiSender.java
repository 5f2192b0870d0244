package hisnet;

import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

/**
 * The commands sent to a Hisnet (HiSilicon) camera (devApiType 3).
 */
public class HisnetApiSender extends AbsDevApiSender {
}
