/*
 * Checks where SplashActivity sends the user, based on the terms flag and last trial-offer time in
 * AppPrefs and on try_page_time from Firebase Remote Config. Each test seeds AppPrefs and runs a
 * splash through nextAfterSplash, which advances the main looper ten seconds and takes the next
 * intent the application started. The early-close test instead calls onInterstitialClosed
 * directly, destroys the splash, and checks that the splash's own pending wait starts nothing
 * more. The trial test shows that opening the offer records a show time, so a second start with
 * try_page_time 24 goes home.
 */
package com.cc.vpn.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.o.r.g.prefs.AppPrefs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

/** Where the launcher screen sends the user, as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the splash until it has moved on (its longest wait is the splash-ad polling, 4 s). */
    private Intent nextAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Ten seconds covers the 4 s polling with margin; a shorter wait could leave the splash
        // unfinished and fail the isFinishing check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(splash.isFinishing());
        // The application shadow records starts made from any context in the app, so it sees the
        // splash's start; null if nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensTheTermsOfUse() {
        Intent next = nextAfterSplash();
        // No prefs are set here, so the terms are unaccepted and the first start goes to the terms
        // screen.
        assertEquals(TermsUseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void acceptedTermsOpenHome() {
        AppPrefs.getInstance(app).setTermsAccepted(true);
        // The trial offer was shown before, and Remote Config sets no try_page_time.
        AppPrefs.getInstance(app).setLastShowTime(System.currentTimeMillis());

        Intent next = nextAfterSplash();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The source extra names the screen that opened Home.
        assertEquals("SplashActivity", next.getStringExtra("source"));
    }

    @Test
    public void splashClosedEarlyOpensNothingMore() {
        AppPrefs.getInstance(app).setTermsAccepted(true);
        AppPrefs.getInstance(app).setLastShowTime(System.currentTimeMillis());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        // A finished ad event moves on before the splash's own wait has run out.
        splash.get().onInterstitialClosed("splash");
        // Destroying the splash right after the event checks that its pending wait cannot fire a
        // second start once the screen is gone.
        splash.pause().stop().destroy();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Null means the ten-second wait started nothing after the first HomeActivity was taken
        // from the queue.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void trialOfferOpensOnceThenWaitsTryPageTime() throws IOException {
        AppPrefs prefs = AppPrefs.getInstance(app);
        prefs.setTermsAccepted(true);

        // No show time is stored yet, so the first start with accepted terms shows the trial
        // offer.
        Intent first = nextAfterSplash();
        assertEquals(SkuTryActivity.class.getName(), first.getComponent().getClassName());
        // Opening the offer recorded a show time, which the second start compares against
        // try_page_time.
        assertNotEquals(0L, prefs.getLastShowTime());

        // Remote Config asks for 24 hours between offers: the next start goes home.
        File values = File.createTempFile("remote-config", ".json");
        try (FileWriter writer = new FileWriter(values)) {
            writer.write("{\"try_page_time\": 24}");
        }
        // The system property points FirebaseRemoteConfig at the JSON file. The property and the
        // file are cleared in finally right after fetchAndActivate, so other tests don't read
        // these values.
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, values.getPath());
        try {
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
        } finally {
            System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
            values.delete();
        }
        // The show time was set moments ago, far less than 24 hours, so this start skips the
        // offer.
        Intent second = nextAfterSplash();
        assertEquals(HomeActivity.class.getName(), second.getComponent().getClassName());
    }
}
