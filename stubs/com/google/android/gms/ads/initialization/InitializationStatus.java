// Stand-in for the Google Mobile Ads InitializationStatus; no ad SDK is started.
package com.google.android.gms.ads.initialization;

/** The status handed to an OnInitializationCompleteListener. */
public interface InitializationStatus {
}
