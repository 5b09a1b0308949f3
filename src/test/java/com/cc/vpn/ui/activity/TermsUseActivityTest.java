/*
 * Checks the three taps on the terms screen. Continue stores acceptance in AppPrefs and opens Home
 * with a source extra. Close finishes without storing it. The policy link opens
 * PrivacyPolicyActivity, whose toolbar back arrow closes it. Each test gets a fresh terms screen
 * from setUp.
 */
package com.cc.vpn.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cc.vpn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.o.r.g.prefs.AppPrefs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsUseActivityTest {
    private TermsUseActivity terms;

    @Before
    public void setUp() {
        // setup() runs the screen through create, start and resume, so its views exist and accept
        // clicks.
        terms = Robolectric.buildActivity(TermsUseActivity.class).setup().get();
    }

    @Test
    public void continueAcceptsTheTermsAndOpensHome() {
        terms.findViewById(R.id.tv_continue).performClick();

        Intent next = shadowOf(terms).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home gets the name of the screen that opened it, the same convention the splash test
        // checks.
        assertEquals("TermsUseActivity", next.getStringExtra("source"));
        assertTrue(AppPrefs.getInstance(terms).getTermsAccepted());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void closeLeavesTheTermsUnaccepted() {
        terms.findViewById(R.id.iv_close).performClick();

        assertTrue(terms.isFinishing());
        // Reading the flag from prefs confirms that close stored nothing.
        assertFalse(AppPrefs.getInstance(terms).getTermsAccepted());
    }

    @Test
    public void policyLinkOpensThePrivacyPolicy() {
        terms.findViewById(R.id.tv_pp).performClick();

        Intent next = shadowOf(terms).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        // The policy screen is built from the started intent, so it gets whatever the terms screen
        // put there.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        assertEquals(policy.getString(R.string.activity_toolbar_title_policy), policy.getSupportActionBar().getTitle());
        // the toolbar's back arrow closes it
        shadowOf(policy).clickMenuItem(android.R.id.home);
        assertTrue(policy.isFinishing());
    }
}
