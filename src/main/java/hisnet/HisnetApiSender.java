package hisnet;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.BaseResult;
import com.dalterex.libs.transport.model.CmdResult;

import app.detect.SocConfig;
import app.detect.SocDetector;
import jsonparser.HuiyingParser;

/**
 * The commands sent to a Hisnet (HiSilicon) camera (devApiType 3).
 */
public class HisnetApiSender extends AbsDevApiSender {

    /** The camera's Wi-Fi name and key (JSON wifissid, wifikey). */
    @Override
    public CmdResult getDeviceBaseinfo(Device device) {
        BaseResult result = SocDetector.request(String.format(SocConfig.DETECTOR_URL_HISILICON, device.ipAddrStr),
                new HuiyingParser());
        return result != null ? (CmdResult) result : new CmdResult(-1);
    }

    /** The code names no record-status query of this family: the base info shows the camera answers. */
    @Override
    public CmdResult getMediaRecordStatus(Device device) {
        return getDeviceBaseinfo(device);
    }
}
