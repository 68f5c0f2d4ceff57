/*
 * Takes one draft through its whole life. The test writes a mail, leaves the compose screen
 * through the header's left part and saves from the bottom menu, then waits until the local
 * database holds exactly one DRAFTBOX row. It rebuilds the compose screen from that row and checks
 * that the subject and body come back. Finally it sends the draft and waits both for the mail to
 * reach the recipient and for the draft row to go. setUp resets the controllers before it starts a
 * new mail world and logs in, and tearDown stops the world.
 */
package com.fendanix.hiibook.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.accounts.MailWorld;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.WriteEmailActivity;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Leaving the compose screen keeps a draft; the draft opens again, and sending it removes it. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    private MailWorld world;
    private MainSlidingTabActivity main;

    @Before
    public void setUp() throws Exception {
        // This runs before the world starts and before login, so the controllers that login uses
        // are bound to this test's application and not to an earlier one.
        Compose.freshControllers();
        world = new MailWorld().start();
        // addUser returns the new user's address; the same kind of value is used below as the
        // recipient.
        main = MailWorld.loginToMain(world.addUser("ann"));
    }

    @After
    public void tearDown() {
        world.stop();
    }

    @Test
    public void draftKeptReopenedAndSent() throws Exception {
        String bob = world.addUser("bob");
        WriteEmailActivity write = Compose.open(main);
        Compose.to(write, bob);
        ((TextView) write.findViewById(R.id.et__theme)).setText("Offsite");
        ((TextView) write.findViewById(R.id.et_content)).setText("Friday, all day.");
        ((TitleHeaderBar) write.findViewById(R.id.header_bar)).getLeftViewContainer().performClick();
        // Leaving with content brings up the bottom menu; the save row keeps the draft and closes
        // the screen, which the next assertion checks.
        Compose.tapMenu(write.getString(R.string.tv_save));
        assertTrue(write.isFinishing());
        // The draft row may be written after the click returns, so the test polls the database
        // rather than reading it once.
        MailWorld.waitFor("the draft", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return drafts().size() == 1;
            }
        });

        // The drafts folder opens a draft on the compose screen with WriteEmailSet's draft data.
        MailUserMessage draft = new MailUserMessage();
        draft.setMailMessage(drafts().get(0));
        Bundle extras = new Bundle();
        // generateDraftData builds, from the stored row, the setting object that the compose
        // screen reads from EXTRA_WRITE_INIT_SETTING.
        extras.putSerializable(WriteEmailActivity.EXTRA_WRITE_INIT_SETTING, WriteEmailSet.generateDraftData(draft));
        // The screen is built straight from that intent, without going through the drafts folder
        // screen.
        WriteEmailActivity again = Robolectric.buildActivity(WriteEmailActivity.class,
                new Intent(main, WriteEmailActivity.class).putExtras(extras)).setup().get();
        assertEquals("Offsite", ((TextView) again.findViewById(R.id.et__theme)).getText().toString());
        assertEquals("Friday, all day.", ((TextView) again.findViewById(R.id.et_content)).getText().toString());
        Compose.send(again);

        // received blocks until the recipient's inbox has a mail and returns the first one, so a
        // matching subject shows that the reopened draft went out.
        assertEquals("Offsite", Compose.received(world, bob).getSubject());
        // The draft row is removed apart from delivery, so its removal gets its own wait.
        MailWorld.waitFor("the draft to go", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return drafts().isEmpty();
            }
        });
    }

    /**
     * Reads every row of the current account's database whose folder is DRAFTBOX. A null result is
     * turned into an empty list, so that both waits can call size and isEmpty.
     */
    private static List<MailMessage> drafts() throws Exception {
        List<MailMessage> found = MyApplication.getInstance().getCurrentDbUtils()
                .findAll(Selector.from(MailMessage.class).where("folder", "=", "DRAFTBOX"));
        return found == null ? new ArrayList<MailMessage>() : found;
    }
}
