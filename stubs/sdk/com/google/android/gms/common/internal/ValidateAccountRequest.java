// Stand-in for Play services' ValidateAccountRequest, plain: the one field its creator decodes.
package com.google.android.gms.common.internal;

public class ValidateAccountRequest {
    public final int version;

    public ValidateAccountRequest(int version) {
        this.version = version;
    }
}
