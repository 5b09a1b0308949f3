/*
 * Checks when Home shows RateUsDialog and how its rating ends. showAfter writes rate_us_dialog, a
 * count and a zero time to a file read by Firebase Remote Config. openHome starts Home, drains the
 * looper, and returns the dialog fragment by its tag, or null if Home added none. With count 1 the
 * first Home start is only counted and the second shows the dialog. With count 0 the first start
 * shows it, and a five-star tap followed by two seconds turns rating off again.
 */
package org.selbenor.prompt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cc.vpn.R;
import com.cc.vpn.ui.activity.HomeActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void clearRemoteConfig() {
        // Clears the file path so later tests don't read this test's values.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
    }

    private RateUsDialog openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // findFragmentByTag returns null when Home did not show the dialog, which the first test
        // relies on.
        return (RateUsDialog) home.getSupportFragmentManager().findFragmentByTag(RateUsDialog.getDialogTag());
    }

    /** The remote values: the dialog shows once Home has asked count times before. */
    private void showAfter(int count) throws Exception {
        File values = dir.newFile("remote-config.json");
        Files.write(values.toPath(),
                ("{\"rate_us_dialog\": true, \"rate_us_dialog_count\": " + count + ", \"rate_us_dialog_time\": 0}").getBytes());
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, values.getPath());
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
    }

    @Test
    public void showsOnTheCallThatReachesTheRemoteCount() throws Exception {
        showAfter(1);

        // Home asks at each start: the first is only counted, the second reaches the count.
        assertNull(openHome());
        assertTrue(openHome().getDialog().isShowing());
    }

    @Test
    public void theRatingChainEndsWithTheStarsReset() throws Exception {
        showAfter(0);
        RateUsDialog dialog = openHome();
        // Rating is turned on by hand so the tap below goes through the rating chain.
        dialog.setRatingEnabled(true);

        dialog.getDialog().findViewById(R.id.iv_score5).performClick();
        // Two seconds lets the star animation end and the chain finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(dialog.isRatingEnabled());
    }
}
