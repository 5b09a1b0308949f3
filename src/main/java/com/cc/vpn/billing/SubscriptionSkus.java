/*
 * Fixed Play subscription product ids, plus a helper that turns a SKU's ISO 8601 subscription
 * period into a localized word for display.
 */
package com.cc.vpn.billing;

import com.android.billingclient.api.SkuDetails;
import com.cc.vpn.AppKt;
import com.cc.vpn.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class SubscriptionSkus {

    @NotNull
    private static final List<String> ALL_SKUS = CollectionsKt.listOf(new String[]{SubscriptionSkus.SUB_MONTHLY_FREE_TRIAL, SubscriptionSkus.SKU_YEARLY, SubscriptionSkus.SKU_MONTHLY});
    public static final SubscriptionSkus INSTANCE = new SubscriptionSkus();
    @NotNull
    public static final String SKU_MONTHLY = "free_vpn_per_month";
    @NotNull
    public static final String SKU_YEARLY = "free_vpn_pre_year";
    @NotNull
    public static final String SUB_MONTHLY_FREE_TRIAL = "sub_p1m_free_trail_3d";

    private SubscriptionSkus() {
    }

    @NotNull
    public static final List<String> getAllSkus() {
        return SubscriptionSkus.ALL_SKUS;
    }

    /**
     * Localized name of the subscription period; unknown periods are returned as they are.
     */
    @NotNull
    public static final String getPeriodName(@NotNull SkuDetails skuDetails) {
        Intrinsics.checkNotNullParameter(skuDetails, "skuDetails");
        final String period = skuDetails.getSubscriptionPeriod();
        // Matching ignores case, so "p1m" also gives the month word; only the exact one-unit
        // periods P1M, P1Y and P1W are translated.
        if (StringsKt.equals("P1M", period, true)) {
            String name = AppKt.getAppResources().getString(R.string.month);
            Intrinsics.checkNotNullExpressionValue(name, "getAppResources().getString(R.string.month)");
            return name;
        }
        if (StringsKt.equals("P1Y", period, true)) {
            String name = AppKt.getAppResources().getString(R.string.year);
            Intrinsics.checkNotNullExpressionValue(name, "getAppResources().getString(R.string.year)");
            return name;
        }
        if (StringsKt.equals("P1W", period, true)) {
            String name = AppKt.getAppResources().getString(R.string.week);
            Intrinsics.checkNotNullExpressionValue(name, "getAppResources().getString(R.string.week)");
            return name;
        }
        // Other periods, such as "P3M" or "P6M", are returned unchanged; a null period fails this
        // check instead of being returned.
        Intrinsics.checkNotNullExpressionValue(period, "p");
        return period;
    }
}
