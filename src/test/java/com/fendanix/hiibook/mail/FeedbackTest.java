/*
 * Checks that feedback from the settings goes out as a mail. setUp logs in, opens settings from
 * the main screen, clicks the row titled setting_feed_back and builds the feedback screen that the
 * click started. The test first presses the send control with nothing typed, which only shows a
 * toast and leaves the screen open. It then types a text and presses again. The screen closes, and
 * the test waits for exactly one mail at the feedback address and checks its subject and body.
 */
package com.fendanix.hiibook.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.accounts.MailWorld;
import com.fendanix.hiibook.activitys.FeedBackActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.SettingActivity;
import com.fendanix.hiibook.adapters.SettingAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import jakarta.mail.internet.MimeMessage;

/** Feedback from the settings goes out as a mail to the feedback address. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private MailWorld world;
    private FeedBackActivity feedback;

    @Before
    public void setUp() throws Exception {
        Compose.freshControllers();
        world = new MailWorld().start();
        MainSlidingTabActivity main = MailWorld.loginToMain(world.addUser("ann"));
        main.findViewById(R.id.view_settings).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, MailWorld.next(main)).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.setlist);
        int[] titles = ((SettingAdapter) rows.getAdapter()).getItemTitles();
        // The row is found by its title resource, not by a fixed position, so the order of the
        // settings rows does not matter here.
        for (int i = 0; i < titles.length; i++) {
            if (titles[i] == R.string.setting_feed_back) {
                // The click goes to position i + 1: a title at index 0 is clicked at position 1,
                // because the list's positions run one ahead of the adapter's titles.
                rows.performItemClick(null, i + 1, 0);
            }
        }
        feedback = Robolectric.buildActivity(FeedBackActivity.class, MailWorld.next(settings)).setup().get();
    }

    @After
    public void tearDown() {
        world.stop();
    }

    @Test
    public void feedbackIsMailed() throws Exception {
        // The content is still empty, so this press only brings the tip_option toast and the
        // screen stays open.
        feedback.findViewById(R.id.menu).performClick();
        assertEquals(feedback.getString(R.string.tip_option), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.content)).setText("The inbox is slow.");
        feedback.findViewById(R.id.menu).performClick();
        // The screen finishes while the mail may still be on its way, so delivery is polled below.
        assertTrue(feedback.isFinishing());
        MailWorld.waitFor("the feedback mail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one mail must arrive; a second copy would keep this wait from being met.
                return world.mail.getReceivedMessagesForDomain("feedback@mail.example").length == 1;
            }
        });
        MimeMessage sent = world.mail.getReceivedMessagesForDomain("feedback@mail.example")[0];
        // The subject is fixed text from the app, not anything the user typed.
        assertEquals("意见反馈", sent.getSubject());
        // body gathers the text of every text part, so this check holds whether the mail is plain
        // or multipart.
        assertTrue(Compose.body(sent).contains("The inbox is slow."));
    }
}
