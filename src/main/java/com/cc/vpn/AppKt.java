package com.cc.vpn;

import android.content.res.Resources;

import com.cc.goo.AdManager;
import com.cc.vpn.ad.AppOpenLifecycle;

import java.util.Locale;

import kotlin.k;
import kotlin.m;

import org.jetbrains.annotations.NotNull;
import org.o.r.g.config.ConfigProvider;
import org.app.kotlinutil.a1;
import org.app.kotlinutil.h1;
import org.app.kotlinutil.i0;

/**
 * Global accessors for the application, its resources and the lazily built ad objects.
 */
public final class AppKt {

    @NotNull
    public static final App getApplication() {
        return App.companion.getApplication();
    }

    @NotNull
    public static final Resources getAppResources() {
        Resources resources = App.companion.getApplication().getResources();
        i0.h(resources, "App.application.resources");
        return resources;
    }

    @NotNull
    public static final AppOpenLifecycle getAppOpenLifecycle() {
        return App.companion.getAppOpenLifecycle();
    }

    /**
     * Reads the default locale on every call, so it follows runtime locale changes. Example: "en".
     */
    @NotNull
    public static final String getAppLanguage() {
        Locale locale = Locale.getDefault();
        i0.h(locale, "Locale.getDefault()");
        String language = locale.getLanguage();
        i0.h(language, "Locale.getDefault().language");
        return language;
    }

    @NotNull
    public static final ConfigProvider getAdSdk() {
        // Built by AdSdkFactory on first read. The property metadata is looked up but does not
        // affect the returned value.
        k lazy = adSdkLazy;
        org.o.r.g.q5.m property = delegatedProperties[1];
        return (ConfigProvider) lazy.getValue();
    }

    @NotNull
    public static final AdManager getAdManager() {
        // Built by AdManagerFactory on first read, using the application context.
        k lazy = adManagerLazy;
        org.o.r.g.q5.m property = delegatedProperties[0];
        return (AdManager) lazy.getValue();
    }

    static final org.o.r.g.q5.m[] delegatedProperties = {h1.o(new a1(h1.g(AppKt.class, "app_release"), "myAdSdk", "getMyAdSdk()Lcom/cc/goo/MySdk;")), h1.o(new a1(h1.g(AppKt.class, "app_release"), "aConfig", "getAConfig()Lcom/cc/goo/save/AConfig;"))};
    @NotNull
    private static final k adManagerLazy = m.c(AdManagerFactory.INSTANCE);
    @NotNull
    private static final k adSdkLazy = m.c(AdSdkFactory.INSTANCE);
}
