// Stand-in for Play services' Status, plain: a result that may carry a resolution the user can
// start; hasResolution() tells whether it does.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {
    public final PendingIntent resolution;

    public Status(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }
}
