/*
 * Checks the About screen's version text and where its cards lead, reading the intents Robolectric
 * records as started. The store card opens the store page in the store app when that package is
 * installed. Otherwise it sends a plain view intent that any app can take.
 */
package com.cc.vpn.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.cc.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Both store tests expect this page, whether or not the store app is there.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=free.vpn.fast.proxy.arrow";

    @Test
    public void showsVersionAndOpensStorePageInBrowserWithoutStoreApp() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V 1.1.1088", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        about.findViewById(R.id.frameLayout).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE_PAGE, intent.getDataString());
        // No package set means no app is named, so a browser can take the link.
        assertNull(intent.getPackage());
    }

    @Test
    public void storeCardOpensStoreAppWhenInstalled() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Installed after the screen is set up, so the check for the store app must happen at the
        // click.
        shadowOf(about.getPackageManager()).installPackage(store);

        about.findViewById(R.id.frameLayout).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(STORE_PAGE, intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void privacyCardOpensPrivacyPolicy() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_privacy_policy_card).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        // getBooleanExtra falls back to false, so true here means the extra was set.
        assertTrue(intent.getBooleanExtra("webview_is_privacy_policy", false));
    }
}
