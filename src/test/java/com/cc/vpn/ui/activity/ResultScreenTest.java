package com.cc.vpn.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProviders;

import com.cc.vpn.R;

import org.jalnevex.result.ResultFragment2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.o.r.g.viewmodel.VpnViewModel2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.strongswan.android.logic.VpnStateService;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    @Test
    public void theResultScreenOpensAfterAConnectWithTheRegionName() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        VpnViewModel2 viewModel = ViewModelProviders.of(home).get(VpnViewModel2.class);
        String regionName = viewModel.getOptionLiveData().getValue();
        assertNotNull(regionName);

        // The engine reports the tunnel up.
        viewModel.getStateLiveData().setValue(VpnStateService.State.CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent result = shadowOf(home).getNextStartedActivity();
        while (result != null && !ResultActivity.class.getName().equals(result.getComponent().getClassName())) {
            result = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(result);
        assertEquals(regionName, result.getStringExtra("region_name"));

        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        ResultFragment2 fragment = (ResultFragment2) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(regionName, fragment.requireArguments().getString("region_name"));
    }
}
