// Stand-in for the iCatch camera SDK (not served by any registry): the control client of a
// session: work mode, recording, capture, file protection, clock, card and factory reset.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.exception.IchTransportException;
import com.icatchtek.reliant.customer.type.ICatchFile;

public class ICatchCameraControl {
    private final ICatchCameraSession session;

    ICatchCameraControl(ICatchCameraSession session) {
        this.session = session;
    }

    /** 1 photo, 2 movie, 3 video time-lapse, 4 photo time-lapse. */
    public boolean changeWorkMode(int mode) {
        return session.done("mode", "value", mode);
    }

    public boolean startMovieRecord() {
        return session.done("record", "value", 1);
    }

    public boolean stopMovieRecord() {
        return session.done("record", "value", 0);
    }

    /** Takes a photo; the camera must be in photo mode. */
    public boolean capturePhoto() {
        return session.done("capture");
    }

    public boolean setFileProtection(ICatchFile file, int protection) {
        return session.done("protect", "path", file.getFilePath(), "value", protection);
    }

    public boolean setDateTime(long time) {
        return session.done("time", "value", time);
    }

    public boolean resetCamera() {
        return session.done("reset");
    }

    public boolean isSdCardExist() throws IchTransportException {
        return "1".equals(session.call("state").get("card"));
    }
}
