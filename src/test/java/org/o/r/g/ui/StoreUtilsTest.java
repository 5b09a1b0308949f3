/*
 * Checks that shareApp starts a chooser titled with share_title that wraps a plain-text send
 * intent whose text is the app's store link.
 */
package org.o.r.g.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cc.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreUtilsTest {

    @Test
    public void shareOffersTheStoreLinkInAChooser() {
        // A plain Activity hosts the call; no app screen is needed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StoreUtils.shareApp(activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the send intent as its EXTRA_INTENT, and the checks below are on
        // that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text must be exactly the store link, with nothing around it.
        assertEquals("https://play.google.com/store/apps/details?id=free.vpn.fast.proxy.arrow",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
