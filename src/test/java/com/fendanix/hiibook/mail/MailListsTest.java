/*
 * Checks that the mail tab's lists fill from delivered mail. setUp logs in. The test delivers two
 * mails, pulls them and waits for three rows in the all list. It then marks everything read from
 * the list head, and selects and deletes one mail through the tab's menu, which takes the list to
 * two rows. Last, it expects four rows in the chat list.
 */
package com.fendanix.hiibook.mail;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.custom.listviews.view.XListView;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.fragments.MainMailChildAllFragment;
import com.fendanix.hiibook.fragments.MainMailChildChatFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The mail tab's lists fill from mail delivered to the mailbox. */
@RunWith(RobolectricTestRunner.class)
public class MailListsTest {

    private final MailTab tab = new MailTab();

    @Before
    public void setUp() throws Exception {
        tab.open("ann");
    }

    @After
    public void tearDown() {
        tab.close();
    }

    @Test
    public void pulledMailIsListedReadDeletedAndGroupedByContact() throws Exception {
        tab.deliver("carl@hiibook.test", "Budget", "Numbers attached.");
        tab.deliver("dora@hiibook.test", "Lunch", "At noon?");
        XListView all = (XListView) tab.child(MainMailChildAllFragment.class).getView().findViewById(R.id.mail);
        MailTab.pull(all);
        // The adapter is captured once in a final variable, so that every poll below reads the
        // same one.
        final ListAdapter allRows = MailTab.rows(all);
        MailTab.waitFor("two mails in the all list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return allRows.getCount() == 3;
            }
        });
        // all read from the list head, then one mail selected and deleted through the tab's menu
        all.measure(0, 0);
        // Layout creates the row views; without it getChildAt would return null.
        all.layout(0, 0, 1000, 2000);
        // Child 1 is the list head, and its setRead control marks every mail read.
        all.getChildAt(1).findViewById(R.id.setRead).performClick();
        MailTab.waitFor("all read", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes null as the second argument and expects no unread conversation left for
                // the current user.
                return MessageLocalController.getInstance(MyApplication.getInstance())
                        .countUnreadConversation(MyApplication.getInstance().getCurrentUser(), null) == 0;
            }
        });
        // Child 2 is the first mail row. Selecting it makes the tab's selection menu act on it,
        // and its delteContainer deletes it.
        all.getChildAt(2).findViewById(R.id.clickSelView).performClick();
        tab.mailTab.getView().findViewById(R.id.main_sel_menu).findViewById(R.id.delteContainer).performClick();
        MailTab.waitFor("one mail left", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count drops from three to two as the deleted mail's row goes.
                return allRows.getCount() == 2;
            }
        });
        XListView chats = (XListView) tab.child(MainMailChildChatFragment.class).getView().findViewById(R.id.mail);
        final ListAdapter chatRows = MailTab.rows(chats);
        MailTab.waitFor("two conversations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four rows are expected in the chat list after the delete.
                return chatRows.getCount() == 4;
            }
        });
    }
}
