package app.signin;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;

import api.ResolvableStatusException;
import api.StatusException;

/**
 * Utility class to wrap a Status in the matching StatusException type.
 */
public class StatusConverter {
    /**
     * Wraps a Status in a StatusException.
     *
     * @param status The Status object to wrap.
     * @return A ResolvableStatusException if {@code status.hasResolution()} is set, otherwise a StatusException.
     */
    @NonNull
    public static StatusException toResult(@NonNull Status status) {
        // The subclass is returned only when status.hasResolution() is true; every other status becomes a
        // plain StatusException.
        if (status.hasResolution()) {
            return new ResolvableStatusException(status);
        }
        return new StatusException(status);
    }
}
