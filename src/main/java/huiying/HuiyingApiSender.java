package huiying;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.BaseResult;
import com.dalterex.libs.transport.model.CmdResult;

import app.detect.SocConfig;
import app.detect.SocDetector;
import jsonparser.HuiyingParser;

/**
 * The commands sent to a Huiying camera (devApiType 9).
 */
public class HuiyingApiSender extends AbsDevApiSender {

    /** The camera's network: JSON value "ssid:password". */
    @Override
    public CmdResult getDeviceBaseinfo(Device device) {
        BaseResult result = SocDetector.request("http://" + device.ipAddrStr + SocConfig.HTTP_URL_PRE_HUIYING
                + "302&param=network_ap", new HuiyingParser());
        return result != null ? (CmdResult) result : new CmdResult(-1);
    }

    /** The code names no record-status query of this family: the base info shows the camera answers. */
    @Override
    public CmdResult getMediaRecordStatus(Device device) {
        return getDeviceBaseinfo(device);
    }
}
