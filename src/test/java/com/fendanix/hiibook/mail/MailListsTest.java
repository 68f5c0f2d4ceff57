package com.fendanix.hiibook.mail;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.custom.listviews.view.XListView;
import com.fendanix.hiibook.R;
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
    public void pullingTheAllListFetchesMailIntoAllListsAndConversations() throws Exception {
        tab.deliver("carl@hiibook.test", "Budget", "Numbers attached.");
        tab.deliver("dora@hiibook.test", "Lunch", "At noon?");
        XListView all = (XListView) tab.child(MainMailChildAllFragment.class).getView().findViewById(R.id.mail);
        MailTab.pull(all);
        final ListAdapter allRows = MailTab.rows(all);
        MailTab.waitFor("two mails in the all list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return allRows.getCount() == 3;
            }
        });
        XListView chats = (XListView) tab.child(MainMailChildChatFragment.class).getView().findViewById(R.id.mail);
        final ListAdapter chatRows = MailTab.rows(chats);
        MailTab.waitFor("two conversations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chatRows.getCount() == 4;
            }
        });
    }
}
