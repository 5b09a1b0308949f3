package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads listener of banner, interstitial and native ads. A failed load is
 * reported through onAdFailedToLoad(LoadAdError), which by default passes the code on to
 * onAdFailedToLoad(int).
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
