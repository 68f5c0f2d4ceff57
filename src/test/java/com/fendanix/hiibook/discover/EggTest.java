/*
 * Robolectric test of a cash egg post. The server is seeded with an egg post by BOSS carrying one
 * question, and ME then opens the feed, taps the egg, answers wrong and then right. The test
 * checks the refusal, the win amount, the opened flag on the cached post, and the read-only view
 * shown when the egg is opened again. openEgg drains earlier started intents, taps the egg image
 * of the first row, waits for the questionnaire intent, then builds that screen and records it for
 * teardown. option reaches one answer view of the first question.
 */
package com.fendanix.hiibook.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.OpenEggsDialogActivity;
import com.fendanix.hiibook.activitys.QuestionNairesDialogActivity;
import com.fendanix.hiibook.model.DiscoveryPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.discover.DiscoverState;

/** A cash egg opened from the feed and won by answering its questionnaire. */
@RunWith(RobolectricTestRunner.class)
public class EggTest extends DiscoverTestBase {

    @Test
    public void wrongAnswerWinsNothingRightAnswerWinsAShareOnce() throws Exception {
        // LinkedHashMap keeps insertion order, so option index 0 is A and index 1 is B, the
        // correct answer given to the Question.
        Map<String, String> options = new LinkedHashMap<String, String>();
        options.put("A", "red");
        options.put("B", "blue");
        api.discover().addEggPost(BOSS, "egg", 100, 2, new DiscoverState.Question("Colour?", "B", options));
        final ListView list = feedList(openFeed(ME));
        await("the egg post", () -> rows(list).getCount() == 1);

        QuestionNairesDialogActivity questions = openEgg(list);
        // The company name shown is the domain part of BOSS's address.
        assertEquals("shop.test", ((TextView) questions.findViewById(R.id.tv_company_name)).getText().toString());
        // Index 0 is A, the wrong answer.
        option(questions, 0).performClick();
        questions.findViewById(R.id.btn_submit_answer).performClick();
        await("the refusal", () -> "回答错误，没有领到彩蛋".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong answer the screen stays open, so another answer can be submitted in the
        // same screen.
        assertFalse(questions.isFinishing());

        option(questions, 1).performClick();
        questions.findViewById(R.id.btn_submit_answer).performClick();
        // A right answer finishes the questionnaire, and the screen started from it is the result
        // dialog.
        await("the win", questions::isFinishing);
        OpenEggsDialogActivity won = next(questions, OpenEggsDialogActivity.class);
        assertEquals("50.00", ((TextView) won.findViewById(R.id.tv_price)).getText().toString());
        // The post held by the feed's adapter reports getIsCaidOpened as 1 after the win, without
        // a reload.
        assertEquals(1, ((DiscoveryPost) rows(list).getItem(0)).getIsCaidOpened());

        // Opened again, the egg shows what was won and offers no second submit.
        QuestionNairesDialogActivity again = openEgg(list);
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_has_answered).getVisibility());
        assertEquals("50.00", ((TextView) again.findViewById(R.id.btn_has_answered)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.btn_submit_answer).getVisibility());
    }

    /** Taps the post's egg; an unopened egg plays its animation before the questionnaire opens. */
    QuestionNairesDialogActivity openEgg(ListView list) throws Exception {
        // Pops any intents started earlier, so the intent read after the tap is the one the egg
        // started.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // The row view is built fresh from the unwrapped adapter for post 0 rather than taken from
        // the list's children.
        rows(list).getView(0, null, list).findViewById(R.id.imv_colorful_egg).performClick();
        final Intent[] started = new Intent[1];
        // The one-slot array keeps the polled intent outside the lambda, because
        // getNextStartedActivity removes it from the queue.
        await("the questionnaire", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(QuestionNairesDialogActivity.class.getName(), started[0].getComponent().getClassName());
        // Closed after the test: the screen is on the app-wide event bus.
        ActivityController<QuestionNairesDialogActivity> screen = Robolectric
                .buildActivity(QuestionNairesDialogActivity.class, started[0]).setup();
        screens.add(screen);
        return screen.get();
    }

    static View option(QuestionNairesDialogActivity questions, int index) {
        // The questionnaire list's first child is question 0; the children of its options list are
        // the answer views, in the order put into options.
        ViewGroup question = (ViewGroup) ((ViewGroup) questions.findViewById(R.id.listview_questions_naire)).getChildAt(0);
        return ((ViewGroup) question.findViewById(R.id.listview_question_options)).getChildAt(index);
    }
}
