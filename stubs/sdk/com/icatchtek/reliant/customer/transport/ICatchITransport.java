// Stand-in for the iCatch camera SDK (not served by any registry): a link to a camera, over which
// its sessions send their requests.
package com.icatchtek.reliant.customer.transport;

import com.icatchtek.reliant.customer.exception.IchTransportException;

import java.io.InputStream;

public interface ICatchITransport {
    /** Sends one request (the query of the stand-in camera's protocol); the reply body to read and close. */
    InputStream request(String query) throws IchTransportException;
}
