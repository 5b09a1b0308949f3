/*
 * Checks that result-ad events reported through AdCallbackManager reach listeners registered on
 * EventBus, and stop reaching them after unregistering. The listener records each callback as a
 * string in events, so the tests compare the events received, in order. The second test registers
 * a listener, lets it be garbage collected, and checks that unregistering another listener still
 * works.
 */
package org.o.r.g.event;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.valmedex.nativead.AdCallbackManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {
    /**
     * Starts empty in every test, since JUnit makes a new test-class instance for each test.
     */
    private final List<String> events = new ArrayList<>();

    private final EventBus.ResultAdListener result = new EventBus.ResultAdListener() {
        public void onSuccess(String from) { events.add("loaded " + from); }
        public void onFailure(String from, String code) { events.add("failed " + from + " " + code); }
        public void onClick(String from) { events.add("clicked " + from); }
    };

    @Test
    public void screensHearWhatTheLoadersReport() {
        EventBus.registerResult(result);
        AdCallbackManager ads = AdCallbackManager.getInstance();
        ads.notifyLoaded("result_card_native");
        // The failure code is passed through as a string and appears after the placement name.
        ads.notifyLoadFailed("splash_native", "3");

        EventBus.unregisterResult(result);
        // Sent after unregistering, so it must not appear in events.
        ads.notifyLoaded("result_card_native");

        assertEquals(List.of("loaded result_card_native", "failed splash_native 3"), events);
    }

    @Test
    public void unregisterPassesOverACollectedScreen() {
        EventBus.ResultAdListener gone = new EventBus.ResultAdListener() {
            public void onSuccess(String from) { }
            public void onFailure(String from, String code) { }
            public void onClick(String from) { }
        };
        // Registered first, so the collected listener sits ahead of result when result is
        // unregistered.
        EventBus.registerResult(gone);
        EventBus.registerResult(result);
        WeakReference<Object> collected = new WeakReference<>(gone);
        gone = null;
        // Loops until the collector clears the reference; gone held the only strong reference.
        while (collected.get() != null) {
            System.gc();
        }

        EventBus.unregisterResult(result);
        AdCallbackManager.getInstance().notifyLoaded("result_card_native");

        // An empty list means result was removed and the collected listener caused no error.
        assertEquals(List.of(), events);
    }
}
