package exception;

/** A firmware upload to the camera failed (no connection, or the camera refused it). */
public class UploadException extends Exception {

    public UploadException(String message) {
        super(message);
    }

    public UploadException(Throwable cause) {
        super(cause);
    }
}
