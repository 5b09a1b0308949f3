/*
 * Holds theme settings bound to JSON: each field is tied to a short JSON key by @SerializedName
 * and marked @Expose, and is exposed through plain getters and setters. Colour groups and activity
 * lists are stored unparsed as '|'-separated strings, which ThemeValueProvider splits and parses
 * on every read. The constructor and setters reject null strings, but Gson writes the fields
 * reflectively when deserialising, so those checks do not cover parsed JSON; this is why the
 * provider null-checks each string it reads.
 */
package com.cc.vpn.theme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import kotlin.jvm.internal.Intrinsics;

/**
 * There is no no-arg constructor, so Gson allocates instances without running the constructor
 * below; a primitive field whose key is absent from the JSON stays 0, 0.0 or false.
 */
public final class ThemeConfig {
    /**
     * A single colour string, for example "#FF6200EE", parsed whole by Color.parseColor; unlike
     * the array fields, it must not contain '|'.
     */
    @Expose
    @SerializedName("crAccent")
    @NotNull
    private String accentColor;

    /**
     * getWindowBackgroundMode passes this number through unchecked, so any int stored here reaches
     * callers.
     */
    @Expose
    @SerializedName("winBgMode")
    private int windowBackground;

    /**
     * '|'-separated colours: "#FF000000|#FFFFFFFF" becomes a two-element int array in
     * getWindowColors, and a single unparsable entry makes that method return an empty array.
     */
    @Expose
    @SerializedName("winColorArray")
    @NotNull
    private String windowThemeColor;

    @Expose
    @SerializedName("winModeEnable")
    private boolean windowModeEnable;

    /**
     * Must spell a GradientDrawable.Orientation constant exactly, such as "BL_TR"; any other text,
     * including lower case, yields TOP_BOTTOM.
     */
    @Expose
    @SerializedName("winOrientation")
    @NotNull
    private String windowOrientation;

    /**
     * '|'-separated names that the provider returns as strings without parsing them.
     */
    @Expose
    @SerializedName("winFilterActs")
    @NotNull
    private String windowFilterActivities;

    @Expose
    @SerializedName("winForceOpAdAct")
    private boolean windowForceOpenAdActivity;

    @Expose
    @SerializedName("spCloudIconEnable")
    private boolean splashCloudEnable;

    /**
     * Read by position: entries 0, 1 and 2 back the first, second and third splash colours. With
     * only "#FF000000|#FFFFFFFF", the third colour falls back to the default colour.
     */
    @Expose
    @SerializedName("spIcColorArray")
    @NotNull
    private String splashIconColor;

    /**
     * If the key is missing from the JSON, this stays 0; the provider's 0.618 fallback applies
     * only when no config object exists at all.
     */
    @Expose
    @SerializedName("spIcFgRatio")
    private float splashIconRatio;

    /**
     * As with the ratio above, a missing key gives 0 here, not the provider's 0.1 fallback.
     */
    @Expose
    @SerializedName("spIcBgCornerRatio")
    private float splashIconCorner;

    @Expose
    @SerializedName("cvColorArray")
    @NotNull
    private String coverThemeColor;

    @Expose
    @SerializedName("cvRemoteEnable")
    private boolean coverRemoteEnable;

    /**
     * Read by getHomeServerItemColors; the field name, the JSON key and the constructor parameter
     * name all differ.
     */
    @Expose
    @SerializedName("itemHomeServerCrArray")
    @NotNull
    private String homeRouteColor;

    @Expose
    @SerializedName("itemSkuCrArray")
    @NotNull
    private String itemSkuCrArray;

    @Expose
    @SerializedName("itemServerCrArray")
    @NotNull
    private String serverListSkinColor;

    @Expose
    @SerializedName("btnFillCrArray")
    @NotNull
    private String buttonFillColor;

    /**
     * Several parameters are named after the JSON keys rather than the fields they fill: crAccent
     * fills accentColor, windowColorArray fills windowThemeColor, spIcColorArray fills
     * splashIconColor, cvColorArray fills coverThemeColor, itemHomeCrArray fills homeRouteColor,
     * itemServerCrArray fills serverListSkinColor and buttonFillCrArray fills buttonFillColor.
     */
    public ThemeConfig(@NotNull String crAccent, int windowBackground, @NotNull String windowColorArray, boolean windowModeEnable, @NotNull String windowOrientation, @NotNull String windowFilterActivities, boolean windowForceOpenAdActivity, boolean splashCloudEnable, @NotNull String spIcColorArray, float splashIconRatio, float splashIconCorner, @NotNull String cvColorArray, boolean coverRemoteEnable, @NotNull String itemHomeCrArray, @NotNull String itemSkuCrArray, @NotNull String itemServerCrArray, @NotNull String buttonFillCrArray) {
        // All ten string checks run before any assignment, so a null argument throws and no
        // instance is produced; the int, boolean and float arguments need no check.
        Intrinsics.checkNotNullParameter(crAccent, "crAccent");
        Intrinsics.checkNotNullParameter(windowColorArray, "windowColorArray");
        Intrinsics.checkNotNullParameter(windowOrientation, "windowOrientation");
        Intrinsics.checkNotNullParameter(windowFilterActivities, "windowFilterActivities");
        Intrinsics.checkNotNullParameter(spIcColorArray, "spIcColorArray");
        Intrinsics.checkNotNullParameter(cvColorArray, "cvColorArray");
        Intrinsics.checkNotNullParameter(itemHomeCrArray, "itemHomeCrArray");
        Intrinsics.checkNotNullParameter(itemSkuCrArray, "itemSkuCrArray");
        Intrinsics.checkNotNullParameter(itemServerCrArray, "itemServerCrArray");
        Intrinsics.checkNotNullParameter(buttonFillCrArray, "buttonFillCrArray");
        this.accentColor = crAccent;
        this.windowBackground = windowBackground;
        this.windowThemeColor = windowColorArray;
        this.windowModeEnable = windowModeEnable;
        this.windowOrientation = windowOrientation;
        this.windowFilterActivities = windowFilterActivities;
        this.windowForceOpenAdActivity = windowForceOpenAdActivity;
        this.splashCloudEnable = splashCloudEnable;
        this.splashIconColor = spIcColorArray;
        this.splashIconRatio = splashIconRatio;
        this.splashIconCorner = splashIconCorner;
        this.coverThemeColor = cvColorArray;
        this.coverRemoteEnable = coverRemoteEnable;
        this.homeRouteColor = itemHomeCrArray;
        this.itemSkuCrArray = itemSkuCrArray;
        this.serverListSkinColor = itemServerCrArray;
        this.buttonFillColor = buttonFillCrArray;
    }

    /**
     * Setters check only for null, not format, so a malformed colour string is stored as given and
     * surfaces only when the provider fails to parse it and falls back.
     */
    public final void setButtonFillColor(@NotNull String buttonFillColor) {
        Intrinsics.checkNotNullParameter(buttonFillColor, "<set-?>");
        this.buttonFillColor = buttonFillColor;
    }

    public final void setAccentColor(@NotNull String accentColor) {
        Intrinsics.checkNotNullParameter(accentColor, "<set-?>");
        this.accentColor = accentColor;
    }

    public final void setCoverThemeColor(@NotNull String coverThemeColor) {
        Intrinsics.checkNotNullParameter(coverThemeColor, "<set-?>");
        this.coverThemeColor = coverThemeColor;
    }

    public final void setCoverRemoteEnable(boolean coverRemoteEnable) {
        this.coverRemoteEnable = coverRemoteEnable;
    }

    public final void setHomeRouteColor(@NotNull String homeRouteColor) {
        Intrinsics.checkNotNullParameter(homeRouteColor, "<set-?>");
        this.homeRouteColor = homeRouteColor;
    }

    public final void setServerListSkinColor(@NotNull String serverListSkinColor) {
        Intrinsics.checkNotNullParameter(serverListSkinColor, "<set-?>");
        this.serverListSkinColor = serverListSkinColor;
    }

    public final void setItemSkuCrArray(@NotNull String itemSkuCrArray) {
        Intrinsics.checkNotNullParameter(itemSkuCrArray, "<set-?>");
        this.itemSkuCrArray = itemSkuCrArray;
    }

    public final void setSplashCloudEnable(boolean splashCloudEnable) {
        this.splashCloudEnable = splashCloudEnable;
    }

    /**
     * No range check is made; the provider returns whatever float is stored, including negatives.
     */
    public final void setSplashIconCorner(float splashIconCorner) {
        this.splashIconCorner = splashIconCorner;
    }

    public final void setSplashIconColor(@NotNull String splashIconColor) {
        Intrinsics.checkNotNullParameter(splashIconColor, "<set-?>");
        this.splashIconColor = splashIconColor;
    }

    public final void setSplashIconRatio(float splashIconRatio) {
        this.splashIconRatio = splashIconRatio;
    }

    /**
     * Any int is accepted; nothing here restricts it to known mode values.
     */
    public final void setWindowBackground(int windowBackground) {
        this.windowBackground = windowBackground;
    }

    public final void setWindowThemeColor(@NotNull String windowThemeColor) {
        Intrinsics.checkNotNullParameter(windowThemeColor, "<set-?>");
        this.windowThemeColor = windowThemeColor;
    }

    public final void setWindowFilterActivities(@NotNull String windowFilterActivities) {
        Intrinsics.checkNotNullParameter(windowFilterActivities, "<set-?>");
        this.windowFilterActivities = windowFilterActivities;
    }

    public final void setWindowForceOpenAdActivity(boolean windowForceOpenAdActivity) {
        this.windowForceOpenAdActivity = windowForceOpenAdActivity;
    }

    public final void setWindowModeEnable(boolean windowModeEnable) {
        this.windowModeEnable = windowModeEnable;
    }

    public final void setWindowOrientation(@NotNull String windowOrientation) {
        Intrinsics.checkNotNullParameter(windowOrientation, "<set-?>");
        this.windowOrientation = windowOrientation;
    }

    @NotNull
    public final String getButtonFillColor() {
        return this.buttonFillColor;
    }

    @NotNull
    public final String getAccentColor() {
        return this.accentColor;
    }

    @NotNull
    public final String getCoverThemeColor() {
        return this.coverThemeColor;
    }

    public final boolean isCoverRemoteEnable() {
        return this.coverRemoteEnable;
    }

    @NotNull
    public final String getHomeRouteColor() {
        return this.homeRouteColor;
    }

    @NotNull
    public final String getServerListSkinColor() {
        return this.serverListSkinColor;
    }

    @NotNull
    public final String getItemSkuCrArray() {
        return this.itemSkuCrArray;
    }

    public final boolean isSplashCloudEnable() {
        return this.splashCloudEnable;
    }

    public final float getSplashIconCorner() {
        return this.splashIconCorner;
    }

    /**
     * Returns the raw joined string; each of the three splash-colour getters in the provider
     * splits it again on every call.
     */
    @NotNull
    public final String getSplashIconColor() {
        return this.splashIconColor;
    }

    public final float getSplashIconRatio() {
        return this.splashIconRatio;
    }

    public final int getWindowBackground() {
        return this.windowBackground;
    }

    @NotNull
    public final String getWindowThemeColor() {
        return this.windowThemeColor;
    }

    @NotNull
    public final String getWindowFilterActivities() {
        return this.windowFilterActivities;
    }

    public final boolean isWindowForceOpenAdActivity() {
        return this.windowForceOpenAdActivity;
    }

    public final boolean isWindowModeEnable() {
        return this.windowModeEnable;
    }

    /**
     * Returned unchanged; the provider maps it to an orientation by exact, case-sensitive
     * comparison.
     */
    @NotNull
    public final String getWindowOrientation() {
        return this.windowOrientation;
    }
}
