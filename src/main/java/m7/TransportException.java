package m7;

import java.io.IOException;

/** A failure to reach the camera or to move data to or from it. */
public class TransportException extends IOException {
    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
