// Stand-in for Play Games Services v2 PlayGamesSdk; there is no SDK to start.
package com.google.android.gms.games;

import android.content.Context;

/** Start-up of the games stand-in. */
public final class PlayGamesSdk {

    private PlayGamesSdk() {
    }

    /** Nothing needs starting. */
    public static void initialize(Context context) {
    }
}
