/*
 * Exercises the trial offer, premium offer and plan screens against a BillingClient whose purchase
 * list the test sets with setPurchasesForTest. Each test opens a screen and keeps its controller
 * in the shared field, so tearDown can destroy it and reset purchases to none. Buy taps by an
 * unpaid user end in a pay_failed toast with VipStatus still false. Recording a yearly purchase
 * and querying through BillingManager turns VipStatus on, after which the trial offer's buy button
 * opens SkuPlanActivity. Prices are read back from the views once the main looper has run the
 * billing callbacks.
 */
package com.cc.vpn.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.cc.vpn.R;
import com.cc.vpn.billing.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.o.r.g.vip.VipStatus;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

/**
 * The offer screens and the plan screen over the billing stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionScreensTest {
    /**
     * One day in milliseconds, 24*60*60*1000 = 86,400,000; the long literal keeps products such as
     * 360 * DAY in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * The screen the current test has open; null until a test opens one, in which case tearDown
     * skips destroying it.
     */
    private ActivityController<?> controller;

    @After
    public void tearDown() {
        // Screens left open would keep hearing billing callbacks in the next test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // With no ids this empties the purchase list, so a purchase recorded in one test does not
        // make the next one VIP.
        BillingClient.setPurchasesForTest();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if the
        // id is not in the tree.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private SkuTryActivity openTrialOffer() {
        ActivityController<SkuTryActivity> c = Robolectric.buildActivity(SkuTryActivity.class).setup();
        // Stored before idling, so tearDown destroys the screen even if a later assertion fails.
        controller = c;
        // Runs the billing callbacks that fill in prices before the caller reads the views.
        idle();
        return c.get();
    }

    @Test
    public void trialOfferShowsTheTrialPriceAndLabel() {
        SkuTryActivity activity = openTrialOffer();
        View root = activity.getWindow().getDecorView();

        // The period text is the monthly price joined to the month string by a slash.
        assertEquals("$9.99/" + activity.getString(R.string.month), text(root, R.id.tv_sku_period));
        assertEquals(activity.getString(R.string.start_free_trial_three_days), text(root, R.id.continue_button));
    }

    @Test
    public void buyTapEndsUnpaid() {
        SkuTryActivity activity = openTrialOffer();

        activity.findViewById(R.id.continue_button).performClick();
        idle();

        assertEquals(activity.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(VipStatus.isVip());
    }

    @Test
    public void recordedPurchaseMakesVipAndThePlanScreenShowsIt() {
        Application app = RuntimeEnvironment.getApplication();
        SkuTryActivity offer = openTrialOffer();
        long before = System.currentTimeMillis();
        // before is read just before the purchase is recorded; the renewal date expected below is
        // computed from it.
        BillingClient.setPurchasesForTest("free_vpn_pre_year");
        // The query reads the recorded purchase, and idle runs its callback so VipStatus is
        // updated before the check.
        BillingManager.Companion.getInstance(app).queryPurchases();
        idle();
        assertTrue(VipStatus.isVip());

        // A VIP user's buy tap opens the plan page instead of the billing flow.
        offer.findViewById(R.id.continue_button).performClick();
        Intent next = shadowOf(offer).getNextStartedActivity();
        assertEquals(SkuPlanActivity.class.getName(), next.getComponent().getClassName());

        // The offer is destroyed first so only the plan screen remains open, and controller is
        // then pointed at the plan for tearDown.
        controller.pause().stop().destroy();
        ActivityController<SkuPlanActivity> plan = Robolectric.buildActivity(SkuPlanActivity.class, next).setup();
        controller = plan;
        View root = plan.get().getWindow().getDecorView();
        // The yearly product shows as a 12-month plan.
        assertEquals("12 Months premium", text(root, R.id.vip_plan_des));
        // 360 * DAY = 31,104,000,000 ms, so the expected date is 360 days after before. Only the
        // formatted day is compared, so the milliseconds between before and the recorded purchase
        // do not matter.
        String renewal = DateFormat.format("yyyy-MM-dd", new Date(before + 360 * DAY)).toString();
        assertEquals(renewal, text(root, R.id.renew_day_des));
    }

    @Test
    public void premiumOfferFillsBothButtonsOnceThePricesArrive() {
        ActivityController<SkuInfoActivity> c = Robolectric.buildActivity(SkuInfoActivity.class).setup();
        controller = c;
        SkuInfoActivity activity = c.get();
        View root = activity.getWindow().getDecorView();
        idle();
        // The shimmers stay until the prices are filled in, a second after they arrive.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shimmer_year).getVisibility());
        // Advancing one second runs the delayed fill-in that hides both shimmers and sets the
        // prices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.GONE, activity.findViewById(R.id.shimmer_try_free).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shimmer_year).getVisibility());
        assertEquals("$9.99/" + activity.getString(R.string.month), text(root, R.id.tv_sku_period));
        assertEquals(activity.getString(R.string.start_free_trial_three_days), text(root, R.id.continue_button));
        assertEquals("$59.99/" + activity.getString(R.string.year), text(root, R.id.tv_sku_period_year));

        // The yearly button also ends unpaid, since no purchase is recorded in this test.
        activity.findViewById(R.id.continue_button_year).performClick();
        idle();
        assertEquals(activity.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(VipStatus.isVip());
    }
}
