// Stand-in for Play Games Services v2 AuthenticationResult.
package com.google.android.gms.games;

/** Whether the player is signed in. */
public final class AuthenticationResult {

    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
