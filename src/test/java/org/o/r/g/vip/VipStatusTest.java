/*
 * Checks that VipStatus follows the purchases BillingClient reports. It is false at start, true
 * after billing connects and records a yearly purchase, and false again once a later query finds
 * none. Each step runs the main looper so BillingManager's callbacks update VipStatus before it is
 * read. tearDown empties the purchase list for other tests.
 */
package org.o.r.g.vip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.cc.vpn.billing.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VipStatusTest {

    @After
    public void tearDown() {
        BillingClient.setPurchasesForTest();
    }

    @Test
    public void vipOnlyWhilePlayReportsAPurchase() {
        Application app = RuntimeEnvironment.getApplication();
        // The start has read the stored record: no purchase, no VIP.
        assertFalse(VipStatus.isVip());

        // Splash connects billing, which records the purchases Play reports.
        BillingClient.setPurchasesForTest("free_vpn_pre_year");
        BillingManager billing = BillingManager.Companion.getInstance(app);
        // Connecting is enough to record the purchase; the test makes no separate query here.
        billing.startDataSourceConnections();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VipStatus.isVip());

        // The subscription has ended: Play reports none.
        BillingClient.setPurchasesForTest();
        // The same BillingManager is queried again, so a query alone is what turns VIP off.
        billing.queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VipStatus.isVip());
    }
}
