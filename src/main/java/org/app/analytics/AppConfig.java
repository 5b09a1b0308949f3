/*
 * Gives app-wide settings read on demand: the store id from saved preferences, a home UI flag from
 * Firebase Remote Config, and a variant string held in a static field.
 */
package org.app.analytics;

import com.cc.vpn.App;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.o.r.g.prefs.AppPrefs;
import org.jetbrains.annotations.NotNull;
import kotlin.text.StringsKt;

public final class AppConfig {
    public static final AppConfig INSTANCE = new AppConfig();
    @NotNull
    private static String variant = "NONE";

    private AppConfig() {}

    @NotNull
    public final String getStoredId() {
        return AppPrefs.Companion.get(App.Companion.getApplication()).getStoreId();
    }

    /** 1 when the remote "home_ui" value is "v1" (case-insensitive), else 0. */
    public final int getHomeUiFlag() {
        return StringsKt.equals("v1", FirebaseRemoteConfig.getInstance().getString("home_ui"), true) ? 1 : 0;
    }

    @NotNull
    public final String getVariant() {
        return variant;
    }

    public final void setVariant(@NotNull String variant) {
        // Static field, so the new value is seen by every caller, and it reads "NONE" until first
        // set.
        AppConfig.variant = variant;
    }
}
