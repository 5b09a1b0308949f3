/*
 * Groups six ad unit id constants and one app id constant, all sharing one publisher prefix. The
 * constructor is private, so INSTANCE is the only object of the class.
 */
package org.o.r.g.ads2;

import org.jetbrains.annotations.NotNull;

public final class TestAdIds {
    @NotNull
    public static final String TEST_AD_UNIT_1 = "ca-app-pub-3940256099942544/6300978111";
    @NotNull
    public static final String TEST_AD_UNIT_2 = "ca-app-pub-3940256099942544/1033173712";
    @NotNull
    public static final String TEST_AD_UNIT_3 = "ca-app-pub-3940256099942544/8691691433";
    @NotNull
    public static final String TEST_AD_UNIT_4 = "ca-app-pub-3940256099942544/2247696110";
    @NotNull
    public static final String TEST_AD_UNIT_5 = "ca-app-pub-3940256099942544/1044960115";
    @NotNull
    public static final String TEST_AD_UNIT_6 = "ca-app-pub-3940256099942544/3419835294";
    /**
     * Unlike the unit ids, this id separates its parts with a tilde rather than a slash.
     */
    @NotNull
    public static final String TEST_APP_ID = "ca-app-pub-3940256099942544~3347511713";
    public static final TestAdIds INSTANCE = new TestAdIds();

    private TestAdIds() {
    }
}
