// Stand-in for Play services' AuthAccountRequest, plain: the fields its creator decodes (ids 1 to 6).
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.IBinder;

import com.google.android.gms.common.api.Scope;

public class AuthAccountRequest {
    public final int version;
    public final IBinder binder;
    public final Scope[] scopes;
    public final Integer integer4;
    public final Integer integer5;
    public final Account account;

    public AuthAccountRequest(int version, IBinder binder, Scope[] scopes, Integer integer4, Integer integer5,
            Account account) {
        this.version = version;
        this.binder = binder;
        this.scopes = scopes;
        this.integer4 = integer4;
        this.integer5 = integer5;
        this.account = account;
    }
}
