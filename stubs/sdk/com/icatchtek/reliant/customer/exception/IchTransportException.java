// Stand-in for the iCatch camera SDK (not served by any registry): the camera could not be reached, or refused a request.
package com.icatchtek.reliant.customer.exception;

public class IchTransportException extends Exception {
    public IchTransportException(String message) {
        super(message);
    }
}
