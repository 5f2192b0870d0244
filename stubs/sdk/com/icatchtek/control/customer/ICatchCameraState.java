// Stand-in for the iCatch camera SDK (not served by any registry): the state client of a session.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.exception.IchTransportException;

public class ICatchCameraState {
    private final ICatchCameraSession session;

    ICatchCameraState(ICatchCameraSession session) {
        this.session = session;
    }

    public boolean isMovieRecording() throws IchTransportException {
        return "1".equals(session.call("state").get("recording"));
    }

    public boolean isPhotoTimeLapse() throws IchTransportException {
        return "4".equals(session.call("state").get("mode"));
    }

    public boolean isVideoTimeLapse() throws IchTransportException {
        return "3".equals(session.call("state").get("mode"));
    }
}
