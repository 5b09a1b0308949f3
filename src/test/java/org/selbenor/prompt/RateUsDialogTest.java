package org.selbenor.prompt;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cc.vpn.ui.activity.DisconnectActivity;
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

@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void clearRemoteConfig() {
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
    }

    @Test
    public void showsOnTheCallThatReachesTheRemoteCount() throws Exception {
        File values = dir.newFile("remote-config.json");
        Files.write(values.toPath(),
                "{\"rate_us_dialog\": true, \"rate_us_dialog_count\": 2, \"rate_us_dialog_time\": 0}".getBytes());
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, values.getPath());
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        DisconnectActivity activity = Robolectric.buildActivity(DisconnectActivity.class).setup().get();

        // The first two calls are only counted.
        for (int i = 0; i < 2; i++) {
            RateUsDialog.companion.showIfDue(activity);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag(RateUsDialog.getDialogTag()));
        }

        RateUsDialog.companion.showIfDue(activity);
        shadowOf(Looper.getMainLooper()).idle();
        RateUsDialog dialog = (RateUsDialog) activity.getSupportFragmentManager().findFragmentByTag(RateUsDialog.getDialogTag());
        assertTrue(dialog.getDialog().isShowing());
    }
}
