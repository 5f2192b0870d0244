// Stand-in for the iCatch camera SDK (not served by any registry): an argument the SDK cannot take.
package com.icatchtek.reliant.customer.exception;

public class IchInvalidArgumentException extends Exception {
    public IchInvalidArgumentException(String message) {
        super(message);
    }
}
