/*
 * Drives Home's view model through connection states and checks which screen Home starts and that
 * the region name reaches it. The test first reads the region name Home's view model holds after
 * start-up. It then calls reportAndExpect once per state. Each call pushes the state into that
 * view model, runs the main looper, scans the started intents for the expected screen, builds that
 * screen from the intent and checks the fragment in its container. Both calls share one Home
 * instance and its queue of started intents.
 */
package com.cc.vpn.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.cc.vpn.R;

import org.jalnevex.result.ResultFragment2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.o.r.g.viewmodel.HomeViewModel;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.strongswan.android.logic.VpnStateService;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    /** The engine reports the state; the screen Home starts for it shows the region name. */
    private void reportAndExpect(HomeActivity home, VpnStateService.State state,
                                 Class<? extends AppCompatActivity> screen, String regionName) {
        ViewModelProviders.of(home).get(HomeViewModel.class).getStateLiveData().setValue(state);
        // Advancing the main-looper clock three seconds lets work that Home posts with a delay of
        // up to three seconds run before the queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent started = shadowOf(home).getNextStartedActivity();
        // Skips other intents Home started until one names the expected class; if none does,
        // started ends as null and the next assertion fails.
        while (started != null && !screen.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(regionName, started.getStringExtra("region_name"));
        // Building the screen from the started intent checks that the extra reaches the fragment's
        // arguments, not just the intent.
        AppCompatActivity opened = Robolectric.buildActivity(screen, started).setup().get();
        // The cast expects a ResultFragment2 in the container for both screens; any other fragment
        // there throws ClassCastException.
        ResultFragment2 fragment = (ResultFragment2) opened.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(regionName, fragment.requireArguments().getString("region_name"));
    }

    @Test
    public void theResultScreenAfterAConnectAndTheDisconnectScreenAfterADisconnect() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drains start-up work so the option live data has its value before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String regionName = ViewModelProviders.of(home).get(HomeViewModel.class).getOptionLiveData().getValue();
        assertNotNull(regionName);

        reportAndExpect(home, VpnStateService.State.CONNECTED, ResultActivity.class, regionName);
        reportAndExpect(home, VpnStateService.State.DISABLED, DisconnectActivity.class, regionName);
    }
}
