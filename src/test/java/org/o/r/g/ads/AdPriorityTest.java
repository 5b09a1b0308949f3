/*
 * Checks how ad ids are ordered and reused. Ad settings reach the code as JSON parsed into
 * RemoteConfig and set on ConfigManager. AdRequestFactory builds a request for a placement, and
 * the app's ad manager or an AppOpenAdLoader loads it, with the main looper run so the callbacks
 * complete. The tests read back the request's id order, whether the open ad loaded, and whether an
 * expired cached ad is loaded again.
 */
package org.o.r.g.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cc.vpn.AppKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.o.r.g.ads2.AdId;
import org.o.r.g.ads2.AdUnit;
import org.o.r.g.ads2.RemoteConfig;
import org.o.r.g.config.ConfigManager;
import org.o.r.g.effect.AdRequestFactory;
import org.o.r.g.json.GsonParser;
import org.o.r.g.request.AdRequest2;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A unit with several ad ids tries them highest priority first; a cached ad past its age makes
 * way for a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPriorityTest {
    @Test
    public void idsLoadHighestPriorityFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // Priorities are given out of order (1, 3, 2), so the test can tell sorting apart from
        // keeping the input order.
        ConfigManager.getInstance(app).setExtra(new GsonParser().fromJson("{\"adinfo\": {\"splashInUnit\": {\"ids\": ["
                + "{\"id\": \"low\", \"priority\": 1}, {\"id\": \"high\", \"priority\": 3}, {\"id\": \"mid\", \"priority\": 2}]}}}",
                RemoteConfig.class));
        // Created after setExtra, so it can pick up the ids just set.
        AdRequest2 request = AdRequestFactory.createSplashInRequest(false);

        AppKt.getAdManager().loadAd(request);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> order = new ArrayList<>();
        // Reads the ids from the request itself, so the check sees the order the load left there:
        // priorities 3, 2, 1 give high, mid, low.
        for (AdId id : request.getAdUnit().getIds()) {
            order.add(id.getAdId());
        }
        assertEquals(Arrays.asList("high", "mid", "low"), order);
    }

    @Test
    public void theOpenAdAsksForTheHighestPriorityIdFirst() {
        // The stand-in fails the blank id, so only the high one can load.
        AdRequest2 request = AdRequestFactory.createAppOpenRequest(false);
        // A mutable ArrayList holds the ids. The blank id comes first with the lower priority, so
        // a load that went in list order would try it first.
        request.setAdUnit(new AdUnit(new ArrayList<>(Arrays.asList(new AdId("", 1), new AdId("high", 3)))));
        AppOpenAdLoader loader = new AppOpenAdLoader(RuntimeEnvironment.getApplication());

        loader.loadAd(request);
        shadowOf(Looper.getMainLooper()).idle();

        // The ad is available only if the high id was asked for.
        assertTrue(loader.isAdAvailable());
    }

    @Test
    public void anAdPastItsAgeIsLoadedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager.getInstance(app).setExtra(new GsonParser().fromJson("{\"adinfo\": {\"resultInUnit\": {\"ids\": ["
                + "{\"id\": \"in\", \"priority\": 1}]}}}", RemoteConfig.class));
        AdRequest2 request = AdRequestFactory.createResultInRequest(false);
        AppKt.getAdManager().loadAd(request);
        // A cached ad expires after 30 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));

        // The call is expected to return true once the cached ad has aged out.
        assertTrue(AppKt.getAdManager().loadAd(request));
        shadowOf(Looper.getMainLooper()).idle();

        // A new ad is in the cache again after the reload's callbacks run.
        assertTrue(AppKt.getAdManager().hasCachedAd(request));
    }
}
