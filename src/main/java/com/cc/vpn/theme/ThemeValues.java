/*
 * Defines what theme consumers can ask for, as parsed Android values rather than raw strings.
 * ThemeValueProvider backs it from the stored ThemeConfig, returning fallbacks such as the default
 * colour, TOP_BOTTOM, false or an empty array whenever a value is missing or unparsable.
 */
package com.cc.vpn.theme;

import android.graphics.drawable.GradientDrawable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ThemeValues {
    int getSplashIconThirdColor();

    int getAccentColor();

    @NotNull
    int[] getHomeServerItemColors();

    @NotNull
    GradientDrawable.Orientation getWindowOrientation();

    int getWindowBackgroundMode();

    boolean isWindowModeEnabled();

    @NotNull
    int[] getSkuItemColors();

    @NotNull
    int[] getCoverColors();

    boolean isForceOpenAdActivity();

    @NotNull
    int[] getButtonFillColors();

    boolean isCoverRemoteEnabled();

    float getSplashIconForegroundRatio();

    int getSplashIconFirstColor();

    float getSplashIconCornerRatio();

    @NotNull
    List<String> getWindowFilterActivities();

    boolean isSplashCloudIconEnabled();

    int getSplashIconSecondColor();

    @NotNull
    int[] getServerItemColors();

    @NotNull
    int[] getWindowColors();
}
