// Stand-in for Google Mobile Ads InterstitialAd; it fetches nothing and shows nothing on screen.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/** A full screen ad that is "shown" by reporting showing and dismissal at once. */
public final class InterstitialAd {

    private static int shownCount;

    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {
    }

    /** Hands the callback a loaded ad; shows nothing. */
    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** Counts the showing, then reports it shown and dismissed. */
    public void show(Activity activity) {
        shownCount++;
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }

    /** For tests: how many interstitials were shown since the last reset. */
    public static int getShownCount() {
        return shownCount;
    }

    /** For tests: sets the shown count back to zero. */
    public static void resetShownCount() {
        shownCount = 0;
    }
}
