/*
 * Checks the star rating on the result screen and that its fragment survives a rotation.
 * openResultScreen starts ResultActivity with a region, server address and country code, then
 * drains the main looper. tapStar clicks a star and advances two seconds so its animation ends and
 * the score applies. Five stars open the store page in the Play Store app, which the test installs
 * first. Three stars show the dialog_score_toast_msg2 toast and open nothing.
 */
package org.jalnevex.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cc.vpn.R;
import com.cc.vpn.ui.activity.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.o.r.g.ui.StoreUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResultFragment2Test {

    private ResultActivity openResultScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ResultActivity.class)
                .putExtra("region_name", "Tokyo")
                .putExtra("server_ip", "10.0.0.1")
                .putExtra("country_code", "jp");
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        // Runs the work the screen posted on start so the stars are ready for taps.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The star's animation ends, then its score takes effect. */
    private void tapStar(ResultActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Two seconds lets the star animation finish before its score is acted on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        // Registers the store package with the package manager so the screen can find it and aim
        // its intent at that package.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        ResultActivity activity = openResultScreen();

        tapStar(activity, R.id.iv_score5);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("com.android.vending", opened.getPackage());
        // The intent's data must equal the URL StoreUtils builds, so both use the same link.
        assertEquals(StoreUtils.getPlayStoreUrl(), opened.getDataString());
    }

    @Test
    public void threeStarsThankTheUser() {
        ResultActivity activity = openResultScreen();

        tapStar(activity, R.id.iv_score3);

        assertEquals(activity.getString(R.string.dialog_score_toast_msg2), ShadowToast.getTextOfLatestToast());
        // A null next activity means three stars lead to no store page.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theStarScreenComesBackAfterARotation() {
        // Built without extras; the fragment is placed by hand below.
        ActivityController<ResultActivity> screen = Robolectric.buildActivity(ResultActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new ResultFragment("Tokyo", "10.0.0.1", "jp")).commitNow();

        // recreate tears down and rebuilds the activity as a rotation would, and the fragment
        // manager puts back the fragment it held.
        screen.recreate();

        // Only the fragment's type is checked, not the values passed to its constructor.
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof ResultFragment);
    }
}
