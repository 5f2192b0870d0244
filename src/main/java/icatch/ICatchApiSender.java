/*
 * Each method fetches the SDK session from the ICatchMgr singleton and calls the control or state
 * client. It writes what it learns into the Device and returns a CmdResult. The two queries catch
 * IchTransportException and return code -1. The commands return -1 when the SDK answers false.
 */
package icatch;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.CmdResult;
import com.icatchtek.control.customer.ICatchCameraSession;
import com.icatchtek.reliant.customer.exception.IchTransportException;

import app.devicesupport.ICatchMgr;

/**
 * The commands sent to an iCatch camera (devApiType 8), over the SDK session ICatchMgr holds.
 * A query the camera answered carries its answer as data.
 */
public class ICatchApiSender extends AbsDevApiSender {

    /**
     * Read anew on each call rather than kept, so the sender uses whatever session ICatchMgr holds
     * at that moment.
     */
    private static ICatchCameraSession session() {
        return ICatchMgr.getInstance().cameraSession.getSession();
    }

    private static CmdResult answered(Object data) {
        // The no-argument CmdResult is also what setMediaRecordStatus returns on success; only
        // data is added here.
        CmdResult result = new CmdResult();
        result.data = data;
        return result;
    }

    /** sdcardState 0 with a card, 2 without. */
    @Override
    public CmdResult sdcardPresentQuery(Device device) {
        try {
            // The device's state is written first, so callers can read it from device.status as
            // well as from the result.
            device.status.sdcardState = session().getControlClient().isSdCardExist() ? 0 : 2;
            return answered(device.status.sdcardState);
        } catch (IchTransportException e) {
            return new CmdResult(-1);
        }
    }

    @Override
    public CmdResult getMediaRecordStatus(Device device) {
        try {
            device.recordInfo.isStarted = session().getStateClient().isMovieRecording();
            return answered(device.recordInfo.isStarted);
        } catch (IchTransportException e) {
            return new CmdResult(-1);
        }
    }

    @Override
    public CmdResult setMediaRecordStatus(Device device, boolean on) {
        boolean ok = on ? session().getControlClient().startMovieRecord() : session().getControlClient().stopMovieRecord();
        if (!ok) {
            return new CmdResult(-1);
        }
        // recordInfo changes only after the camera accepted the command, so a refused start or
        // stop leaves it as it was.
        if (on) {
            device.recordInfo.started();
        } else {
            device.recordInfo.stoped();
        }
        return new CmdResult();
    }

    @Override
    public void setDeviceDatetime(Device device) {
        // Sends the phone's current time in ms since the epoch; no result is reported back.
        session().getControlClient().setDateTime(System.currentTimeMillis());
    }

    @Override
    public CmdResult setDeviceReset(Device device) {
        return new CmdResult(session().getControlClient().resetCamera() ? 0 : -1);
    }
}
