// Stand-in for Google Mobile Ads AdSize; sizes are in dp.
package com.google.android.gms.ads;

import android.content.Context;

/** Width and height of a banner, in dp. */
public final class AdSize {

    private static final int MIN_BANNER_HEIGHT = 50;
    private static final int MAX_BANNER_HEIGHT = 90;

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * An anchored banner as wide as widthDp, with a height of 15% of the width kept within
     * 50..90 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context,
            int widthDp) {
        int height = Math.round(widthDp * 0.15f);
        height = Math.max(MIN_BANNER_HEIGHT, Math.min(MAX_BANNER_HEIGHT, height));
        return new AdSize(widthDp, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
