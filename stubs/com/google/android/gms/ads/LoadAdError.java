package com.google.android.gms.ads;

/**
 * Stand-in for the error a failed Mobile Ads load reports.
 */
public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** What the stand-in ads report when asked to load a blank ad unit id. */
    public static LoadAdError blankAdUnitId() {
        return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "The ad unit id is blank");
    }
}
