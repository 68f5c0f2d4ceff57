/*
 * Covers folders, search, the blacklist and the sent folder over mail already in the mailbox.
 * Before each test, MailTab logs in, two mails from different senders are delivered and pulled,
 * and the all list is awaited until it shows three rows. The counts include rows besides the
 * mails: in the tests' own words, two mails fill three rows of the all list and two conversations
 * fill four rows of the chat list. The lists fill asynchronously, so every count is awaited with
 * awaitCount and never read once. tearDown closes the tab.
 */
package com.fendanix.hiibook.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.listviews.view.XListView;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.activitys.LaheiActivity;
import com.fendanix.hiibook.activitys.MailChattingActivity;
import com.fendanix.hiibook.activitys.MailFoldermsgActivity;
import com.fendanix.hiibook.activitys.MailSearchActivity;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.activitys.SentFolderActivity;
import com.fendanix.hiibook.activitys.WriteEmailActivity;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.headerlist.StickyListHeadersListView;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.fendanix.hiibook.fragments.MainLeftMenuFragment;
import com.fendanix.hiibook.fragments.MainMailChildAllFragment;
import com.fendanix.hiibook.fragments.MainMailChildChatFragment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.concurrent.Callable;

import jakarta.mail.Flags;

/** Folders, search and the blacklist over mail delivered to the mailbox. */
@RunWith(RobolectricTestRunner.class)
public class MailBoxesTest {

    /**
     * The MailTab is shared by the setup and every test: its world, main screen, mail tab fragment
     * and logged-in address me.
     */
    private final MailTab tab = new MailTab();
    private XListView all;

    @Before
    public void setUp() throws Exception {
        tab.open("ann");
        tab.deliver("carl@hiibook.test", "Budget", "Numbers attached.");
        tab.deliver("dora@hiibook.test", "Lunch", "At noon?");
        all = (XListView) tab.child(MainMailChildAllFragment.class).getView().findViewById(R.id.mail);
        MailTab.pull(all);
        // Three rows for the two delivered mails; the tests below rely on this starting count.
        awaitCount("the all list", MailTab.rows(all), 3);
    }

    @After
    public void tearDown() {
        tab.close();
    }

    /**
     * Polls the adapter until its count equals the expected value exactly. The adapter is final
     * because the callable reads it on every poll.
     */
    private static void awaitCount(String what, final ListAdapter rows, final int count) throws Exception {
        MailTab.waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getCount() == count;
            }
        });
    }

    @Test
    public void leftMenuFolderListOpensTheInbox() throws Exception {
        MainLeftMenuFragment menu = menu();
        // the folder list starts folded; "more" opens it, read afresh
        menu.getView().findViewById(R.id.view_more_box).performClick();
        ListView folders = (ListView) menu.getView().findViewById(R.id.listview_folder);
        assertEquals(View.VISIBLE, folders.getVisibility());
        // The first folder row opens MailFoldermsgActivity, whose list must reach the same three
        // rows as the all list.
        folders.performItemClick(null, 0, 0);
        MailFoldermsgActivity inbox = MailTab.next(tab.main, MailFoldermsgActivity.class);
        // The mail list is looked up inside the content view, not directly on the activity.
        ListView list = (ListView) inbox.findViewById(R.id.content).findViewById(R.id.mail);
        awaitCount("the inbox's mails", MailTab.rows(list), 3);
    }

    @Test
    public void searchFindsMailByText() throws Exception {
        tab.mailTab.getView().findViewById(R.id.searchContainer).performClick();
        MailSearchActivity search = MailTab.next(tab.main, MailSearchActivity.class);
        ((EditText) search.findViewById(R.id.search_title).findViewById(R.id.editText1)).setText("noon");
        ListView results = (ListView) search.findViewById(R.id.listView_search);
        awaitCount("one result", MailTab.rows(results), 1);
    }

    @Test
    public void mailDeletedInAConversationIsNotFound() throws Exception {
        XListView chats = (XListView) tab.child(MainMailChildChatFragment.class).getView().findViewById(R.id.mail);
        awaitCount("two conversations", MailTab.rows(chats), 4);
        // Position 3 is the first conversation row of the four.
        chats.performItemClick(null, 3, 0);
        MailChattingActivity chat = MailTab.next(tab.main, MailChattingActivity.class);
        ListView mails = (ListView) chat.findViewById(R.id.listView1);
        awaitCount("the contact's mail", MailTab.rows(mails), 1);
        // A ListView creates its row views only when it is laid out; without measure and layout,
        // getChildAt would return null.
        mails.measure(0, 0);
        mails.layout(0, 0, 1000, 2000);
        ((CompoundButton) mails.getChildAt(mails.getHeaderViewsCount()).findViewById(R.id.select)).setChecked(true);
        chat.findViewById(R.id.delete).performClick();
        // The row leaves the list at once; the store's isDelete flag is awaited separately below.
        assertEquals(0, MailTab.rows(mails).getCount());
        MailTab.waitFor("the mail deleted in the store", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return MyApplication.getInstance().getCurrentDbUtils().findFirst(
                        Selector.from(MailMessage.class).where("isDelete", "=", true)) != null;
            }
        });
        // search finds only the mail left; a text with no hit says so
        tab.mailTab.getView().findViewById(R.id.searchContainer).performClick();
        MailSearchActivity search = MailTab.next(tab.main, MailSearchActivity.class);
        EditText text = (EditText) search.findViewById(R.id.search_title).findViewById(R.id.editText1);
        // This text matches both senders' addresses, so one result shows that the deleted mail is
        // left out of the search.
        text.setText("hiibook.test");
        ListView results = (ListView) search.findViewById(R.id.listView_search);
        awaitCount("the mail left", MailTab.rows(results), 1);
        text.setText("nowhere");
        awaitCount("no result", MailTab.rows(results), 0);
        TextView none = (TextView) search.findViewById(R.id.no_data_search_layout).findViewById(R.id.text);
        // With no hit, the empty view's text repeats the typed query.
        assertEquals("没有找到“nowhere”相关结果", none.getText().toString());
    }

    @Test
    public void refusedSenderIsListedInTheRejectBoxUntilRecovered() throws Exception {
        all.measure(0, 0);
        all.layout(0, 0, 1000, 2000);
        // The child at index 2 is the first mail row; its head icon opens the sender's contact
        // screen.
        ViewGroup firstRow = (ViewGroup) all.getChildAt(2);
        firstRow.findViewById(R.id.head_icon).performClick();
        PersonalActivity person = MailTab.next(tab.main, PersonalActivity.class);
        final CompoundButton receive = (CompoundButton) person.findViewById(R.id.refuesContainer)
                .findViewById(R.id.switchButton1);
        // The switch turns on once the contact has loaded, so the test waits for that before it
        // turns the switch off.
        MailTab.waitFor("the contact", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return receive.isChecked();
            }
        });
        // Turning receiving off refuses the sender, which must leave exactly one entry in the
        // current user's blacklist.
        receive.setChecked(false);
        MailTab.waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MessageLocalController.getInstance(MyApplication.getInstance())
                        .loadBlacklist(MyApplication.getInstance().getCurrentUser()).size() == 1;
            }
        });

        XListView chats = (XListView) tab.child(MainMailChildChatFragment.class).getView().findViewById(R.id.mail);
        // The chat list drops from four rows to three, because the refused sender's conversation
        // is hidden.
        awaitCount("the refused sender's conversation hidden", MailTab.rows(chats), 3);

        menu().getView().findViewById(R.id.view_reject_box).performClick();
        final LaheiActivity rejected = MailTab.next(tab.main, LaheiActivity.class);
        ListView list = (ListView) rejected.findViewById(R.id.listView1);
        awaitCount("the refused sender's mail", MailTab.rows(list), 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The long click is sent through the listener directly, for child 1 at position 1. The
        // delete view of the popup that appears is the control that recovers the sender.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        View recover = shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.delete);
        recover.performClick();
        awaitCount("an empty reject box", MailTab.rows(list), 0);
        // After recovery the reject box empties and the chat list is back to four rows.
        awaitCount("the conversation back", MailTab.rows(chats), 4);
    }

    @Test
    public void sentFolderFromTheTabMenuListsSentMail() throws Exception {
        WriteEmailActivity write = Compose.open(tab.main);
        Compose.to(write, "carl@hiibook.test");
        ((TextView) write.findViewById(R.id.et__theme)).setText("Agenda");
        Compose.send(write);
        MailTab.waitFor("the sent copy", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Folder id -101 holds the app's own sent copies; the wait needs exactly one, the
                // mail just sent.
                return MessageLocalController.getInstance(MyApplication.getInstance())
                        .getMailMessagesInFolder(tab.me, -101L).size() == 1;
            }
        });
        GreenMailUser user = tab.world.mail.getUserManager().getUser(tab.me);
        String sent = MyApplication.getInstance().getCurrentAccount().getSentFolderName();
        // A second mail goes straight into the server's folder under the account's sent folder
        // name, so only a fetch from the server can show it.
        tab.world.mail.getManagers().getImapHostManager().createMailbox(user, sent).appendMessage(GreenMailUtil
                .createTextEmail("dora@hiibook.test", tab.me, "Minutes", "Items.", tab.world.mail.getSmtp()
                .getServerSetup()), new Flags(), new Date());
        ((TitleHeaderBar) tab.mailTab.getView().findViewById(R.id.header_bar)).getRightImageView().performClick();
        // The header's right image opens a dialog, whose item3 opens the sent folder screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.item3).performClick();
        SentFolderActivity screen = MailTab.next(tab.main, SentFolderActivity.class);
        ListView list = ((StickyListHeadersListView) screen.findViewById(R.id.sent_listview)).getWrappedList();
        // The count includes the footer row that the last position clicks below, besides the one
        // sent copy.
        awaitCount("the mail sent from the app", list.getAdapter(), 2);
        // the footer row loads the server's sent mail
        list.performItemClick(null, list.getCount() - 1, 0);
        // The server's mail adds one row, which takes the count from two to three.
        awaitCount("the server's sent mail", list.getAdapter(), 3);
    }

    /**
     * Finds the left menu fragment among the main screen's fragments and fails the test with an
     * AssertionError if there is none.
     */
    private MainLeftMenuFragment menu() {
        for (Fragment f : tab.main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainLeftMenuFragment) {
                return (MainLeftMenuFragment) f;
            }
        }
        throw new AssertionError("no left menu");
    }
}
