package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK entry point. The stand-in ads load locally, so there is
 * nothing to start.
 */
public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Unlike the SDK, starts nothing.
     */
    public static void initialize(Context context) {
    }
}
