// Stand-in for the iCatch camera SDK (not served by any registry): the info client of a session.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.exception.IchTransportException;

public class ICatchCameraInfo {
    private final ICatchCameraSession session;

    ICatchCameraInfo(ICatchCameraSession session) {
        this.session = session;
    }

    public String getSsid() throws IchTransportException {
        return session.call("info").get("ssid");
    }

    public String getFirmwareVersion() throws IchTransportException {
        return session.call("info").get("firmware");
    }
}
