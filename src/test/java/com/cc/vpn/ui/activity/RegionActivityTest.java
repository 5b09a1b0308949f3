/*
 * Checks the region picker fed by the fetcher from a local config server. The server is started
 * before each test and stopped after it, so a single test can stop it early. Every activity is
 * opened through open(), which records its controller for closeAll() to destroy. The fetch answers
 * on its own thread. Tests therefore call waitFor(), which alternates real sleeps with main-looper
 * time until a condition holds, and then idle() so the lists lay out their rows. Rows are read
 * through their view holders by adapter position.
 */
package com.cc.vpn.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cc.vpn.R;
import com.google.android.material.tabs.TabLayout;

import org.dorravio.fetch.CloudConfigFetcher;
import org.dorravio.fetch.ConfigListener;
import org.dorravio.server.ConfigServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.o.r.g.model.RegionConfig;
import org.o.r.g.prefs.AppPrefs;
import org.o.r.g.viewmodel.DefaultViewModel;
import org.o.r.g.vip.VipStatus;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The region picker fed by the real fetcher from the config server in stubs/ (its data file lists
 * 4 free and 4 VIP regions).
 */
@RunWith(RobolectricTestRunner.class)
public class RegionActivityTest {
    /**
     * Every controller from open() is kept here so closeAll() can destroy it; a test that tears
     * one down itself removes it first.
     */
    private final List<ActivityController<RegionActivity>> opened = new ArrayList<>();

    @Before
    public void startConfigServer() throws Exception {
        ConfigServer.start();
    }

    @After
    public void closeAll() {
        // No fetch may still run into the next test.
        waitFor(() -> !CloudConfigFetcher.Companion.getInstance().getDownloading());
        for (ActivityController<RegionActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        // Stopped per test, so the next test starts a fresh server.
        ConfigServer.stop();
    }

    @Test
    public void fetchedConfigFillsBothLists() {
        RegionActivity activity = openWithLists();

        RegionConfig config = ViewModelProviders.of(activity).get(DefaultViewModel.class).getConfig();
        // The counts match the server's data file: four free regions and four VIP regions.
        assertEquals(4, config.freeRegions.size());
        assertEquals(4, config.regions.size());
        assertEquals("vpn-user", config.credentials.username);
        // Row 0 of the free list is the smart location; later rows carry a title and a sub-title.
        assertEquals("Smart location", rowText(activity, R.id.free_recyclerView, 0, R.id.region_sub_title));
        assertEquals("United States", rowText(activity, R.id.free_recyclerView, 1, R.id.region_title));
        assertEquals("Tokyo", rowText(activity, R.id.vip_recyclerView, 0, R.id.region_sub_title));
        // The server's answer for a device with no country yet.
        assertEquals("US", AppPrefs.getInstance(activity).getIpCountry());
    }

    @Test
    public void chosenRegionIsStoredAndReturned() {
        RegionActivity activity = openWithLists();
        // The free list is the second page; its tab brings it up.
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        // Row 1 is New York. Choosing it finishes the picker with RESULT_OK and an intent carrying
        // the region and the config's credentials. It also stores the selection in AppPrefs.
        row(activity, R.id.free_recyclerView, 1).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("free_us_nyc", result.getStringExtra("_id"));
        assertEquals("New York", result.getStringExtra("name"));
        assertEquals("198.51.100.20", result.getStringExtra("gateway"));
        assertEquals("vpn-user", result.getStringExtra("username"));
        assertEquals("vpn.server.example", result.getStringExtra("remote_id"));
        AppPrefs prefs = AppPrefs.getInstance(activity);
        assertEquals("free_us_nyc", prefs.getSelectedRegionId());
        assertEquals("us", prefs.getSelectedCountry());
        assertEquals("New York", prefs.getSelectedRegionName());
        assertEquals("security", prefs.getConnectionMode());
    }

    @Test
    public void vipRegionIsForVipUsersOnly() {
        RegionActivity activity = openWithLists();

        // A free user tapping a VIP row is sent to SkuInfoActivity; the picker stays open and
        // nothing is stored.
        row(activity, R.id.vip_recyclerView, 0).performClick();
        assertEquals(SkuInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        assertNull(AppPrefs.getInstance(activity).getSelectedRegionId());

        Context app = RuntimeEnvironment.getApplication();
        AppPrefs.getInstance(app).setPurchased(true);
        // Re-checking after the purchase flag changes makes the same row selectable, so it now
        // returns vip_jp_tyo.
        VipStatus.checkStatus();
        try {
            row(activity, R.id.vip_recyclerView, 0).performClick();
            assertTrue(activity.isFinishing());
            assertEquals("vip_jp_tyo", shadowOf(activity).getResultIntent().getStringExtra("_id"));
        } finally {
            // The purchase is undone and re-checked even on failure, so later tests start as a
            // free user.
            AppPrefs.getInstance(app).setPurchased(false);
            VipStatus.checkStatus();
        }
    }

    @Test
    public void serverDownLeavesListsEmpty() {
        // The server is stopped before the picker opens, so its fetch can only fail.
        ConfigServer.stop();
        AtomicInteger errors = new AtomicInteger();
        // The probe counts onReset calls, which the fetcher makes when a load fails; the test
        // waits for the first one.
        ConfigListener probe = new ConfigListener() {
            @Override
            public void onConfigLoaded(RegionConfig model) {
            }

            @Override
            public void onReset() {
                errors.incrementAndGet();
            }
        };
        // The fetcher is a shared instance, so the probe is removed in finally to keep it from
        // outliving this test.
        CloudConfigFetcher.Companion.getInstance().addListener(probe);
        try {
            RegionActivity activity = open();
            waitFor(() -> errors.get() > 0);
            idle();

            // After a failed fetch, neither list has an adapter, and the picker stays open.
            assertNull(recycler(activity, R.id.free_recyclerView).getAdapter());
            assertNull(recycler(activity, R.id.vip_recyclerView).getAdapter());
            assertFalse(activity.isFinishing());
        } finally {
            CloudConfigFetcher.Companion.getInstance().removeListener(probe);
        }
    }

    @Test
    public void nextStartReadsTheStoredConfig() {
        openWithLists();
        // The first controller is removed from opened so closeAll() does not destroy it a second
        // time.
        ActivityController<RegionActivity> first = opened.remove(0);
        first.pause().stop().destroy();
        // With the server gone, the second picker can only fill its lists from what the first
        // fetch stored.
        ConfigServer.stop();

        RegionActivity activity = open();
        idle();

        assertEquals(4, recycler(activity, R.id.free_recyclerView).getAdapter().getItemCount());
        assertEquals(4, recycler(activity, R.id.vip_recyclerView).getAdapter().getItemCount());
        assertEquals("London", rowText(activity, R.id.vip_recyclerView, 1, R.id.region_sub_title));
    }

    private RegionActivity open() {
        ActivityController<RegionActivity> controller = Robolectric.buildActivity(RegionActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    private RegionActivity openWithLists() {
        RegionActivity activity = open();
        // Waits until both lists have adapters with four items each; count() reads 0 until then.
        waitFor(() -> count(activity, R.id.free_recyclerView) == 4 && count(activity, R.id.vip_recyclerView) == 4);
        // Half a second of looper time lets the lists lay out rows, so row() finds their view
        // holders.
        idle();
        return activity;
    }

    private static RecyclerView recycler(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static int count(Activity activity, int id) {
        RecyclerView recycler = recycler(activity, id);
        // Returns 0 while the view or its adapter is missing, so waitFor() can poll before the
        // lists exist.
        return recycler == null || recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
    }

    private static View row(Activity activity, int listId, int position) {
        // Only rows that have been laid out have a view holder; for any other position this
        // throws.
        return recycler(activity, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(Activity activity, int listId, int position, int textId) {
        return ((TextView) row(activity, listId, position).findViewById(textId)).getText().toString();
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms, running posted and delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Runs the main looper until done holds; the fetch answers on its own thread.
     */
    private static void waitFor(BooleanSupplier done) {
        // Fails with "timed out" after ten seconds. Each round gives the main looper 50 ms of its
        // clock and the fetch thread 20 ms of real time.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure, not a checked exception.
                throw new AssertionError(e);
            }
        }
    }
}
