package org.o.r.g.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cc.vpn.AppKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.o.r.g.ads2.AdId;
import org.o.r.g.ads2.RemoteConfig;
import org.o.r.g.config.ConfigManager;
import org.o.r.g.effect.AdRequestFactory;
import org.o.r.g.json.GsonParser;
import org.o.r.g.request.AdRequest2;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A unit with several ad ids tries them highest priority first.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPriorityTest {
    @Test
    public void idsLoadHighestPriorityFirst() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager.getInstance(app).setExtra(new GsonParser().fromJson("{\"adinfo\": {\"splashInUnit\": {\"ids\": ["
                + "{\"id\": \"low\", \"priority\": 1}, {\"id\": \"high\", \"priority\": 3}, {\"id\": \"mid\", \"priority\": 2}]}}}",
                RemoteConfig.class));
        AdRequest2 request = AdRequestFactory.createSplashInRequest(false);

        AppKt.getAdManager().loadAd(request);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> order = new ArrayList<>();
        for (AdId id : request.getAdConfig().getIds()) {
            order.add(id.getAdId());
        }
        assertEquals(Arrays.asList("high", "mid", "low"), order);
    }
}
