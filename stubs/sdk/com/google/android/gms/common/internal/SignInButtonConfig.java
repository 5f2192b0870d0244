// Stand-in for Play services' SignInButtonConfig, plain: size, colour scheme and scopes of a
// sign-in button.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.Scope;

public class SignInButtonConfig {
    public final int version;
    public final int buttonSize;
    public final int colorScheme;
    public final Scope[] scopes;

    public SignInButtonConfig(int version, int buttonSize, int colorScheme, Scope[] scopes) {
        this.version = version;
        this.buttonSize = buttonSize;
        this.colorScheme = colorScheme;
        this.scopes = scopes;
    }

    public SignInButtonConfig(int buttonSize, int colorScheme, Scope[] scopes) {
        this(1, buttonSize, colorScheme, scopes);
    }
}
