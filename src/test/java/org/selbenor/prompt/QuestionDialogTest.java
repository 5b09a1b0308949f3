/*
 * Checks that Home shows a remote-configured question only once across starts and sends the chosen
 * answer to analytics. The question, its items as label~value pairs and a one-day delay come from
 * a JSON file fed to Firebase Remote Config, and the first launch time is set two days back. Two
 * Home starts should give one dialog. The test picks Slow, confirms, and scans the
 * FirebaseAnalytics log for a question_ans event carrying the key and the value slow.
 */
package org.selbenor.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.cc.vpn.ui.activity.HomeActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.o.r.g.prefs.AppPrefs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class QuestionDialogTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void clearRemoteConfig() {
        // Clears the file path so later tests don't read this test's values.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
    }

    @Test
    public void askedOnceAndTheAnswerIsSent() throws Exception {
        // TemporaryFolder deletes the file after the test.
        File values = dir.newFile("remote-config.json");
        Files.write(values.toPath(), ("{\"question\": {\"question\": \"How fast is it?\", \"questionKey\": \"speed_q1\","
                + " \"items\": [\"Fast~fast\", \"Slow~slow\"], \"selection_type\": 0, \"dely_day\": 1}}").getBytes());
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, values.getPath());
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        // Two days since the first start, past the one-day delay.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setFirstLaunchTime(System.currentTimeMillis() - 2 * 86400000L);

        // Home asks at each start.
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The second start checks that the question is not asked again.
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // One shown dialog across both starts means the question was asked once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Finds Slow's position from the adapter instead of assuming the item order.
        int slow = list.getAdapter().getItem(0).toString().equals("Slow") ? 0 : 1;
        // Selects the item through the list, and the positive button then confirms it.
        list.performItemClick(list.getAdapter().getView(slow, null, list), slow, slow);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The |= keeps sent true once any log line matches.
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The trailing & makes the match need the whole value slow, not a longer value that
            // starts with it.
            sent |= item.msg.startsWith("event question_ans ") && item.msg.contains("keyword=speed_q1")
                    && item.msg.contains("answer=slow&");
        }
        assertTrue(sent);
    }
}
