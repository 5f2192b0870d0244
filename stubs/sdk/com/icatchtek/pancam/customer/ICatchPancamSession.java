// Stand-in for the iCatch camera SDK (not served by any registry): a panorama (renderer) session on
// a transport. It draws nothing; it holds what it was prepared with until it is destroyed.
package com.icatchtek.pancam.customer;

import com.icatchtek.pancam.customer.type.ICatchGLColor;
import com.icatchtek.pancam.customer.type.ICatchGLDisplayPPI;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.exception.IchTransportException;
import com.icatchtek.reliant.customer.transport.ICatchITransport;

public class ICatchPancamSession {
    private ICatchITransport transport;
    private ICatchGLColor background;
    private ICatchGLDisplayPPI ppi;

    public static ICatchPancamSession createSession() {
        return new ICatchPancamSession();
    }

    public boolean prepareSession(ICatchITransport transport, ICatchGLColor background, ICatchGLDisplayPPI ppi)
            throws IchTransportException {
        if (transport == null) {
            throw new IchTransportException("no transport");
        }
        this.transport = transport;
        this.background = background;
        this.ppi = ppi;
        return true;
    }

    public boolean destroySession() throws IchInvalidSessionException {
        if (transport == null) {
            throw new IchInvalidSessionException("session not prepared");
        }
        transport = null;
        background = null;
        ppi = null;
        return true;
    }
}
