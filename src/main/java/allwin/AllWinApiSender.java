package allwin;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.BaseResult;
import com.dalterex.libs.transport.model.CmdResult;

import app.detect.SocConfig;
import app.detect.SocDetector;
import jsonparser.HuiyingParser;

/**
 * The commands sent to an AllWin camera (devApiType 6).
 */
public class AllWinApiSender extends AbsDevApiSender {

    /** The camera's device info (JSON version, wifi_ssid, product, sp, mac). */
    @Override
    public CmdResult getDeviceBaseinfo(Device device) {
        BaseResult result = SocDetector.request("http://" + device.ipAddrStr + ":" + SocConfig.DFT_HTTP_PORT_ALLWIN
                + SocConfig.HTTP_URL_PRE_ALLWIN + "getdeviceinfo/?custom=1&cmd=2001", new HuiyingParser());
        return result != null ? (CmdResult) result : new CmdResult(-1);
    }

    /** The code names no record-status query of this family: the base info shows the camera answers. */
    @Override
    public CmdResult getMediaRecordStatus(Device device) {
        return getDeviceBaseinfo(device);
    }
}
