/*
 * Gathers ad unit and app identifier strings as compile-time constants, grouped by slot: splash,
 * result, result card, home banner and app open. AdInfo's static block builds its default id lists
 * from these, and each numbered interstitial or app-open constant becomes an entry with priority
 * 1, 2 or 3.
 */
package org.o.r.g.ads2;

import org.jetbrains.annotations.NotNull;

public final class AdIds {
    @NotNull
    public static final String APP_ID = "YOUR_ADMOB_APP_ID";
    @NotNull
    public static final String APP_OPEN_ID_1 = "YOUR_APP_OPEN_AD_UNIT_ID_1";
    @NotNull
    public static final String APP_OPEN_ID_2 = "YOUR_APP_OPEN_AD_UNIT_ID_2";
    @NotNull
    public static final String APP_OPEN_ID_3 = "YOUR_APP_OPEN_AD_UNIT_ID_3";
    @NotNull
    public static final String HOME_BANNER_ID = "YOUR_HOME_BANNER_AD_UNIT_ID";
    public static final AdIds INSTANCE = new AdIds();
    @NotNull
    public static final String RESULT_CARD_NATIVE_ID = "YOUR_RESULT_CARD_NATIVE_AD_UNIT_ID";
    @NotNull
    public static final String RESULT_IN_ID_1 = "YOUR_RESULT_INTERSTITIAL_AD_UNIT_ID_1";
    @NotNull
    public static final String RESULT_IN_ID_2 = "YOUR_RESULT_INTERSTITIAL_AD_UNIT_ID_2";
    @NotNull
    public static final String RESULT_IN_ID_3 = "YOUR_RESULT_INTERSTITIAL_AD_UNIT_ID_3";
    @NotNull
    public static final String RESULT_NATIVE_ID = "YOUR_RESULT_NATIVE_AD_UNIT_ID";
    @NotNull
    public static final String SPLASH_IN_ID_1 = "YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID_1";
    @NotNull
    public static final String SPLASH_IN_ID_2 = "YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID_2";
    @NotNull
    public static final String SPLASH_IN_ID_3 = "YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID_3";
    @NotNull
    public static final String SPLASH_NATIVE_ID = "YOUR_SPLASH_NATIVE_AD_UNIT_ID";

    /**
     * Private, so INSTANCE stays the only object; callers read the constants statically.
     */
    private AdIds() {
    }
}
