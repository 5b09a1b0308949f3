/*
 * Checks that AdConfig holds ads back for noAdTime seconds, counted from the first start time the
 * app stored. With 3600 seconds, the test runs just after start and sees no ads. After noAdTime
 * drops to 1 and the test sleeps 1001 ms, the delay has passed and ads are allowed.
 */
package org.o.r.g.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cc.vpn.ad.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.o.r.g.ads2.RemoteConfig;
import org.o.r.g.config.ConfigManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Test
    public void adDelayCountsFromTheFirstStartTheAppStored() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        RemoteConfig config = new RemoteConfig();
        // The app's start stored its time (ApplicationDelegate); AdConfig counts the delay from it.
        config.noAdTime = 3600;
        ConfigManager.getInstance(app).setExtra(config);
        assertFalse(AdConfig.shouldShowAd());

        // The same config object is changed and then set again below.
        config.noAdTime = 1;
        ConfigManager.getInstance(app).setExtra(config);
        // Just over one second, so the stored start time plus one second is already in the past.
        Thread.sleep(1001);
        assertTrue(AdConfig.shouldShowAd());
    }
}
