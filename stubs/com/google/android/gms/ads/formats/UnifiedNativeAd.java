package com.google.android.gms.ads.formats;

/**
 * Stand-in for a loaded Mobile Ads native ad (made by the stand-in AdLoader): the headline "Ad",
 * no body, call to action or icon; its UnifiedNativeAdView shows a grey box in the MediaView.
 */
public final class UnifiedNativeAd {
    /**
     * Fixed value; the SDK returns the loaded ad's headline.
     */
    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    /**
     * Holds nothing to release.
     */
    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
