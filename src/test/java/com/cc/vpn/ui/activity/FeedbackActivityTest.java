/*
 * Drives the feedback screen through its submit menu item and checks three outcomes: the toast
 * shown, whether the screen finishes, and the analytics events it logs. Each test builds a fresh
 * activity with open(). The outcome depends on what is set before submitting: the message field, a
 * checked problem and the network state. The mail row is checked through the intent its click
 * starts.
 */
package com.cc.vpn.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.cc.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its views and options menu
     * exist before the tests click them.
     */
    private FeedbackActivity open() {
        return Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @Test
    public void emptyMessageIsRefused() {
        FeedbackActivity feedback = open();
        // With the message field left empty, submit is refused with the no-message toast, and the
        // screen stays open.
        shadowOf(feedback).clickMenuItem(R.id.feedback_submit);
        assertEquals(feedback.getString(R.string.feedback_toast_no_message), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void messageIsThankedAndLogged() {
        FeedbackActivity feedback = open();
        ((EditText) feedback.findViewById(R.id.feed_problem_message)).setText("slow at night");
        shadowOf(feedback).clickMenuItem(R.id.feedback_submit);
        assertEquals(feedback.getString(R.string.feedback_toast_thank), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // Analytics calls are read back from the log under the FirebaseAnalytics tag and matched
        // by their event-name prefix; the submit event and the text event are separate entries.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("event submit_feedback ")));
        // The text itself goes out with the feedback event.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("event feedback ") && log.msg.contains("slow at night")));
    }

    @Test
    public void checkedProblemWithoutNetworkAsksForNetwork() {
        FeedbackActivity feedback = open();
        ConnectivityManager cm = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, checking the first problem makes submit ask for a network
        // instead of sending.
        shadowOf(cm).setActiveNetworkInfo(null);
        feedback.findViewById(R.id.feed_problem_group_q1).performClick();
        shadowOf(feedback).clickMenuItem(R.id.feedback_submit);
        assertEquals(feedback.getString(R.string.feedback_toast_required), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void mailtoRowOpensMail() {
        FeedbackActivity feedback = open();
        feedback.findViewById(R.id.mailto).performClick();
        // The click's intent is taken from the activity's queue of started activities. It must be
        // a SENDTO with a mailto URI as its data.
        Intent intent = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:support@mail.example", intent.getDataString());
    }
}
