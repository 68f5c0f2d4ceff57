package com.fendanix.hiibook.mail;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.listviews.view.XListView;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MailChattingActivity;
import com.fendanix.hiibook.fragments.MainLeftMenuFragment;
import com.fendanix.hiibook.fragments.MainMailChildAllFragment;
import com.fendanix.hiibook.fragments.MainMailChildChatFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Conversations per contact and per theme over mail delivered to the mailbox. */
@RunWith(RobolectricTestRunner.class)
public class MailConversationsTest {

    private final MailTab tab = new MailTab();

    @Before
    public void setUp() throws Exception {
        tab.open("ann");
        tab.deliver("carl@hiibook.test", "Budget", "Numbers attached.");
        tab.deliver("dora@hiibook.test", "Lunch", "At noon?");
        XListView all = (XListView) tab.child(MainMailChildAllFragment.class).getView().findViewById(R.id.mail);
        MailTab.pull(all);
        awaitCount("the all list", MailTab.rows(all), 3);
    }

    @After
    public void tearDown() {
        tab.close();
    }

    private static void awaitCount(String what, final ListAdapter rows, final int count) throws Exception {
        MailTab.waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getCount() == count;
            }
        });
    }

    private static void layout(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
    }

    private static String name(ListView list, int position) {
        layout(list);
        return ((TextView) list.getChildAt(position).findViewById(R.id.name)).getText().toString();
    }

    private XListView chats() throws Exception {
        XListView chats = (XListView) tab.child(MainMailChildChatFragment.class).getView().findViewById(R.id.mail);
        awaitCount("two conversations", MailTab.rows(chats), 4);
        return chats;
    }

    @Test
    public void pinnedConversationMovesToTheTop() throws Exception {
        final XListView chats = chats();
        final String second = name(chats, 4);
        chats.getChildAt(4).findViewById(R.id.clickSelView).performClick();
        tab.mailTab.getView().findViewById(R.id.main_sel_menu).findViewById(R.id.topContainer).performClick();
        MailTab.waitFor("the pinned conversation first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.equals(name(chats, 3));
            }
        });
    }

    @Test
    public void conversationWithOneContact() throws Exception {
        XListView chats = chats();
        String contact = name(chats, 3);
        chats.performItemClick(null, 3, 0);
        MailChattingActivity chat = MailTab.next(tab.main, MailChattingActivity.class);
        assertEquals(contact, ((TextView) chat.findViewById(R.id.main_title).findViewById(R.id.title)).getText().toString());
        awaitCount("the contact's mail", MailTab.rows((ListView) chat.findViewById(R.id.listView1)), 1);
    }
}
