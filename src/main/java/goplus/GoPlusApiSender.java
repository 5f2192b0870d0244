package goplus;

import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

/**
 * The commands sent to a GoPlus camera (devApiType 7).
 */
public class GoPlusApiSender extends AbsDevApiSender {
}
