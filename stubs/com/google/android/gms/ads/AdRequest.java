// Stand-in for Google Mobile Ads AdRequest; the request is never sent anywhere.
package com.google.android.gms.ads;

import android.os.Bundle;

/** The settings for one ad load; the stand-in loads nothing, so it keeps none. */
public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an AdRequest. */
    public static final class Builder {

        /** Extras for the given mediation adapter; no network reads them here. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
