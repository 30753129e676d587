// Stand-in for Google Mobile Ads AdView, the banner view.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner view; see BaseAdView. */
public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
