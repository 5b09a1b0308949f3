/*
 * Checks the FAQ screen as an expandable list. There is one row per entry of the question array.
 * Clicking the first question expands it, so its answer becomes the second row and the second
 * question moves down to the third.
 */
package com.cc.vpn.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cc.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

    @Test
    public void tappingAQuestionShowsItsAnswer() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().visible().get();
        ExpandableListView list = faq.findViewById(R.id.list);
        String[] questions = faq.getResources().getStringArray(R.array.faq_questions);
        String[] answers = faq.getResources().getStringArray(R.array.faq_answers);
        // Runs the work posted to the main looper so the list has built its rows before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(questions.length, list.getChildCount());
        assertEquals(questions[0], ((TextView) list.getChildAt(0)).getText().toString());

        // Expands group 0. After the next idle, the flat list runs question 0, answer 0, question
        // 1.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(answers[0], ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals(questions[1], ((TextView) list.getChildAt(2)).getText().toString());
    }
}
