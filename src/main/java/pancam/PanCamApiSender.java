package pancam;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.CmdResult;

import java.util.Collections;

import util.StringUtils;
import util.ThreadUtils;

/**
 * The commands sent to a PanCam camera (devApiType 5), over its session.
 */
public class PanCamApiSender extends AbsDevApiSender {

    /** The SSID the camera reports when asked; code 0 once it answered. */
    @Override
    public CmdResult getDeviceBaseinfo(Device device) {
        PanCamManager session = PanCamManager.getInstance();
        if (!session.requestSsid()) {
            return new CmdResult(-1);
        }
        for (int waited = 0; waited < 3000 && StringUtils.isEmpty(session.deviceSsid); waited += 100) {
            ThreadUtils.sleep(100);
        }
        String ssid = session.deviceSsid;
        CmdResult result = new CmdResult(StringUtils.isEmpty(ssid) ? -1 : 0);
        if (result.isSuccess()) {
            result.values = Collections.singletonMap("ssid", ssid);
        }
        return result;
    }

    /** The code names no record-status query of this family: the base info shows the camera answers. */
    @Override
    public CmdResult getMediaRecordStatus(Device device) {
        return getDeviceBaseinfo(device);
    }
}
