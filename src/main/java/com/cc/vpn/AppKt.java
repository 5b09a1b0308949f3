/*
 * Static accessors for process-wide objects: the App instance, its Resources, the app-open
 * lifecycle helper, the device language, and lazily created ConfigProvider and AdManager objects.
 * Each lazy field runs its factory on the first get and returns the same object afterwards. The
 * AdManager factory goes through AdManager.Companion, so it hands out the same instance that other
 * callers get there.
 */
package com.cc.vpn;

import android.content.res.Resources;

import com.cc.goo.AdManager;
import com.cc.vpn.ad.AppOpenLifecycle;

import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;
import org.o.r.g.config.ConfigProvider;
import kotlin.jvm.internal.Intrinsics;

public final class AppKt {

    @NotNull
    public static final App getApplication() {
        return App.Companion.getApplication();
    }

    @NotNull
    public static final Resources getAppResources() {
        Resources resources = App.Companion.getApplication().getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "App.application.resources");
        return resources;
    }

    @NotNull
    public static final AppOpenLifecycle getAppOpenLifecycle() {
        return App.Companion.getAppOpenLifecycle();
    }

    @NotNull
    public static final String getAppLanguage() {
        // Reads the JVM default locale, so the result is a language code such as "en" and follows
        // any later Locale.setDefault change.
        Locale locale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale, "Locale.getDefault()");
        String language = locale.getLanguage();
        Intrinsics.checkNotNullExpressionValue(language, "Locale.getDefault().language");
        return language;
    }

    @NotNull
    public static final ConfigProvider getConfigProvider() {
        // Built by ConfigProviderFactory on first read.
        return (ConfigProvider) configProviderLazy.getValue();
    }

    @NotNull
    public static final AdManager getAdManager() {
        return (AdManager) adManagerLazy.getValue();
    }

    @NotNull
    private static final Lazy adManagerLazy = LazyKt.lazy(AdManagerFactory.INSTANCE);
    @NotNull
    private static final Lazy configProviderLazy = LazyKt.lazy(ConfigProviderFactory.INSTANCE);
}
