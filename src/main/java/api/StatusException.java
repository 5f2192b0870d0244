package api;

import com.google.android.gms.common.api.Status;

/** A failed Play-services call, carrying its Status. */
public class StatusException extends Exception {
    public final Status status;

    public StatusException(Status status) {
        this.status = status;
    }
}
