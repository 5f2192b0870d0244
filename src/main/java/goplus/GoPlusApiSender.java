package goplus;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.CmdResult;

import java.util.HashMap;

import app.detect.SocDetector;
import tortenia.com.GPCamLib.CamWrapper;
import util.ThreadUtils;

/**
 * The commands sent to a GoPlus camera (devApiType 7), through the GoPlus library.
 */
public class GoPlusApiSender extends AbsDevApiSender {
    private static final int[] IDENTITY = {768, 36866, 36873, 36867};

    /** The identity settings detection reads, by id; code 0 once the camera answered. */
    @Override
    public CmdResult getDeviceBaseinfo(Device device) {
        final String[] values = {"", "", "", "", ""};
        CamWrapper lib = CamWrapper.getComWrapperInstance();
        lib.setGoPlusMsgListener((index, type, mode, cmdId, length, data) ->
                SocDetector.onGoPlusMessage(values, index, type, mode, cmdId, length, data));
        for (int id : IDENTITY) {
            if (lib.GPCamSendGetParameter(id) != 0) {
                return new CmdResult(-1);
            }
        }
        for (int waited = 0; waited < 3000 && !"OK".equals(values[0]); waited += 100) {
            ThreadUtils.sleep(100);
        }
        CmdResult result = new CmdResult("OK".equals(values[0]) ? 0 : -1);
        if (result.isSuccess()) {
            result.values = new HashMap<>();
            for (int i = 0; i < IDENTITY.length; i++) {
                result.values.put(String.valueOf(IDENTITY[i]), values[i + 1]);
            }
        }
        return result;
    }

    /** The code names no record-status query of this family: the base info shows the camera answers. */
    @Override
    public CmdResult getMediaRecordStatus(Device device) {
        return getDeviceBaseinfo(device);
    }
}
