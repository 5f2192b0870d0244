// Stand-in for the iCatch camera SDK (not served by any registry): a session used before it was prepared or after it was destroyed.
package com.icatchtek.reliant.customer.exception;

public class IchInvalidSessionException extends Exception {
    public IchInvalidSessionException(String message) {
        super(message);
    }
}
