package com.google.android.gms.ads;

/**
 * Stand-in for a Mobile Ads request. The stand-in loads need nothing from it.
 */
public final class AdRequest {
    /** The code a load fails with when its ad unit id is blank. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
