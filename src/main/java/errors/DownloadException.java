package errors;

import java.io.IOException;

/** A download that did not complete. */
public class DownloadException extends IOException {
    public DownloadException(String message) {
        super(message);
    }
}
