package apmode;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.CmdResult;

import app.camera.router.DeviceManager;
import command.ApiCommand;
import command.CommandResult;

/**
 * The commands sent to an AP-mode camera (devApiType 4), over its session.
 */
public class ApModeApiSender extends AbsDevApiSender {

    /** The camera's access point (ssid, pwd). */
    @Override
    public CmdResult getDeviceBaseinfo(Device device) {
        CommandResult ret = DeviceManager.getInstance().send(ApiCommand.createSimple("AP_SSID_INFO"));
        CmdResult result = new CmdResult(ret.code);
        if (ret.isSuccess()) {
            result.values = ret.data.getParams();
        }
        return result;
    }

    /** The code names no record-status query of this family: the base info shows the camera answers. */
    @Override
    public CmdResult getMediaRecordStatus(Device device) {
        return getDeviceBaseinfo(device);
    }
}
