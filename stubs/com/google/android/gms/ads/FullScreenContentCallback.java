package com.google.android.gms.ads;

/**
 * Stand-in for the callback of a full-screen ad: shown when its AdActivity opens, dismissed when
 * that activity closes.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
