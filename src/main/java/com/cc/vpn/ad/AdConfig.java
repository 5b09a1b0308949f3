/*
 * Ad policy drawn from constant switches, VIP status and the remote config. shouldShowAd decides
 * whether ads may appear yet, and getAdUnitId picks the banner unit id.
 */
package com.cc.vpn.ad;

import android.text.TextUtils;

import com.cc.vpn.App;

import org.jetbrains.annotations.NotNull;
import org.o.r.g.config.ConfigProvider;
import kotlin.jvm.internal.Intrinsics;
import org.o.r.g.log.Logger;
import org.o.r.g.prefs.AppPrefs;
import org.o.r.g.vip.VipStatus;

/**
 * @description: Ad configuration
 * 广告配置
 */
public final class AdConfig {
    private static final boolean useTestIds = false;
    private static final boolean forceShow = false;
    private static final boolean adsDisabled = false;
    @NotNull
    public static final String SPLASH_INTERSTITIAL = "splash_in";
    @NotNull
    public static final String SPLASH_NATIVE = "splash_native";
    @NotNull
    public static final String RESULT_INTERSTITIAL = "result_in";
    @NotNull
    public static final String RESULT_NATIVE = "result_native";
    @NotNull
    public static final String RESULT_CARD_NATIVE = "result_card_native";
    @NotNull
    public static final String APP_OPEN = "app_open_ad";

    /**
     * 广告展示开关
     * ad show/hide
     */
    public static final boolean shouldShowAd() {
        // forceShow wins over both VIP status and the delay.
        if (forceShow) {
            return true;
        }
        // VIP users get no ads unless forceShow is set.
        if (VipStatus.isVip()) {
            return false;
        }
        // Configured delay in seconds before ads may be shown
        final long firstShowAdTime = ConfigProvider.Companion.getInstance(App.Companion.getApplication()).getConfig().noAdTime * 1000L;
        Logger.info("jdoe", "first_show_ad_time : " + firstShowAdTime);
        // A noAdTime of 0 means no delay, so ads may show at once.
        if (firstShowAdTime == 0L) {
            return true;
        }
        final long firstLaunchTime = AppPrefs.Companion.getInstance(App.Companion.getApplication()).getFirstLaunchTime();
        // With no recorded first launch the delay cannot be measured, so ads stay hidden.
        if (firstLaunchTime == 0L) {
            return false;
        }
        // Example: noAdTime 60 gives 60000 ms. A first launch 90000 ms ago passes because 90000 >
        // 60000, while exactly 60000 ms ago still returns false.
        return System.currentTimeMillis() - firstLaunchTime > firstShowAdTime;
    }

    /**
     * Ad unit id: the test id, the id from the cloud config, or the default id.
     */
    @NotNull
    public static final String getAdUnitId() {
        // When the disable switch is on, an empty id is returned before any config is read.
        if (adsDisabled) {
            return "";
        }
        String s;
        if (useTestIds) {
            s = "ca-app-pub-3940256099942544/6300978111";
        }
        else {
            final String cloudId = ConfigProvider.Companion.getInstance(App.Companion.getApplication()).getConfig().adInfo.homeBannerId;
            // TextUtils.isEmpty treats both null and "" as empty, and either one falls back to the
            // fixed default id.
            if (TextUtils.isEmpty(cloudId)) {
                s = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
            }
            else {
                s = cloudId;
            }
            Intrinsics.checkNotNullExpressionValue(s, "if (TextUtils.isEmpty(cl\u2026    cloudId\n            }");
        }
        return s;
    }
}
