package org.o.r.g.vip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.o.r.g.prefs.AppPrefs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VipStatusTest {

    @Test
    public void vipOnlyOnceAPurchaseIsRecorded() {
        Context app = RuntimeEnvironment.getApplication();
        // App start has checked the status: no purchase, no VIP.
        assertFalse(VipStatus.isVip());

        // What BillingManager records for an active subscription.
        AppPrefs.getInstance(app).setPurchased(true);
        VipStatus.checkStatus();
        assertTrue(VipStatus.isVip());

        AppPrefs.getInstance(app).setPurchased(false);
        VipStatus.checkStatus();
        assertFalse(VipStatus.isVip());
    }
}
