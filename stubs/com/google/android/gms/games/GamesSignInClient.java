// Stand-in for Play Games Services v2 GamesSignInClient.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

/** Signs the player in to Play Games. */
public interface GamesSignInClient {

    Task<AuthenticationResult> isAuthenticated();

    Task<AuthenticationResult> signIn();
}
