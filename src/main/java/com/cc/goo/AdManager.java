/*
 * Central entry point for ads, kept as one process-wide instance that the companion creates on its
 * first call. Native and interstitial ads are polled from the shared AdCache by the request key,
 * and loaders are started to refill it. App-open ads go through a single AppOpenAdLoader built on
 * the application context. After an ad is taken, a new load starts only when both the request's
 * auto-reload flag and the remote config's autoLoadNext are set. init prepares the preference
 * store and the config provider that those reload checks read.
 */
package com.cc.goo;

import android.content.Context;
import android.view.View;

import com.cc.vpn.provider.PreferenceManager;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.valmedex.nativead.AdCache;
import org.valmedex.nativead.AdInfo;
import org.valmedex.nativead.InterstitialHolder;
import org.valmedex.nativead.NativeAdItem;
import org.o.r.g.ads.AppOpenAdLoader;
import org.o.r.g.ads.InterstitialAdLoader;
import org.o.r.g.ads.NativeAdLoader;
import org.o.r.g.request.AdLoadRequest;
import org.o.r.g.request.AdRequest2;
import org.o.r.g.config.ConfigProvider;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AdManager {
    /**
     * Holds the synchronized factory that is the usual way to get the shared instance.
     */
    public static final AdManagerCompanion Companion = new AdManagerCompanion(null);
    /**
     * Written only by Companion.getInstance. The plain static getter and setter are not
     * synchronized, so code that reads through them before the first creation sees null.
     */
    private static AdManager instance;
    @NotNull
    private final AppOpenAdLoader adLoader;

    public AdManager(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        Context applicationContext = this.context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        this.adLoader = new AppOpenAdLoader(applicationContext);
    }

    public static final AdManager getInstance() {
        return instance;
    }

    public static final void setInstance(AdManager adManager) {
        instance = adManager;
    }

    @Nullable
    public final View getNativeView(@NotNull AdRequest2 adRequest) {
        View view;
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        // Looks up the shared cache by the request key; when nothing is cached for that key the
        // method returns null at once.
        AdInfo poll = AdCache.getInstance().poll(adRequest.getKey());
        if (poll == null) {
            return null;
        }
        // A cached item that is not a NativeAdItem gives null rather than a failed cast.
        if ((poll instanceof NativeAdItem)) {
            NativeAdItem nativeAdItem = (NativeAdItem) poll;
            view = nativeAdItem.createView(context);
            // Refill the cache after taking an ad when reloading is enabled
            if (adRequest.isAutoReload() && ConfigProvider.Companion.getInstance(context).getConfig().autoLoadNext) {
                // The refill reuses the same request plus the style of the ad just taken, so the
                // next cached ad matches its layout.
                loadWithInfo(new AdLoadRequest(adRequest, nativeAdItem.getStyle()));
            }
        } else {
            view = null;
        }
        return view;
    }

    public final void onLoadInfo(@NotNull AdLoadRequest loadInfo) {
        Intrinsics.checkNotNullParameter(loadInfo, "loadInfo");
    }

    @Nullable
    public final InterstitialHolder getInterstitialAd(@NotNull AdRequest2 adRequest) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        AdInfo poll = AdCache.getInstance().poll(adRequest.getKey());
        // A missing entry or one of another type gives null, and in that case no refill is
        // started.
        if (poll == null || !(poll instanceof InterstitialHolder)) {
            return null;
        }
        if (adRequest.isAutoReload() && ConfigProvider.Companion.getInstance(context).getConfig().autoLoadNext) {
            // The refill starts before the ad is returned, and its started-or-not result is
            // ignored here.
            loadAd(adRequest);
        }
        return (InterstitialHolder) poll;
    }

    @Nullable
    public final AppOpenAd getAppOpenAd(@NotNull AdRequest2 adRequest) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        // Returns whatever the shared app-open loader holds at the moment, or null.
        return this.adLoader.getAppOpenAd();
    }

    @NotNull
    public final AppOpenAdLoader getAdLoader() {
        return this.adLoader;
    }

    /**
     * Synchronized so that two concurrent init calls do not interleave. The preference file name
     * comes from the package, for example package "a.b" gives "a.b.mpconfigprovider".
     */
    public final synchronized void init() {
        PreferenceManager.init(context, context.getPackageName() + ".mpconfigprovider");
        ConfigProvider.Companion.getInstance(context).initialize();
    }

    public final boolean isReady() {
        // Reflects only the app-open loader, not the native or interstitial cache.
        return this.adLoader.isAdAvailable();
    }

    public final boolean hasCachedAd(@NotNull AdRequest2 adRequest) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        // True when at least one entry is cached under the request key.
        return AdCache.getInstance().size(adRequest.getKey()) > 0;
    }

    public final boolean loadAd(@NotNull AdRequest2 adRequest) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        // Each call builds a fresh InterstitialAdLoader and returns whether it started loading.
        return new InterstitialAdLoader(context, adRequest).tryStartLoad();
    }

    public final void loadWithInfo(@NotNull AdLoadRequest loadInfo) {
        Intrinsics.checkNotNullParameter(loadInfo, "loadInfo");
        // Each call builds a fresh NativeAdLoader and starts it without reporting a result.
        new NativeAdLoader(context, loadInfo).load();
    }

    public final boolean loadAppOpenAd(@NotNull AdRequest2 adRequest) {
        Intrinsics.checkNotNullParameter(adRequest, "adRequest");
        return this.adLoader.loadAd(adRequest);
    }

    @NotNull
    private Context context;

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    public final void setContext(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "<set-?>");
        this.context = context;
    }

    public static final class AdManagerCompanion {
        private AdManagerCompanion() {
        }

        public AdManagerCompanion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final synchronized AdManager getInstance(@NotNull Context context) {
            AdManager adManager;
            Intrinsics.checkNotNullParameter(context, "context");
            if (AdManager.getInstance() == null) {
                AdManager.setInstance(new AdManager(context));
            }
            adManager = AdManager.getInstance();
            if (adManager == null) {
                Intrinsics.throwNpe();
            }
            return adManager;
        }
    }
}
