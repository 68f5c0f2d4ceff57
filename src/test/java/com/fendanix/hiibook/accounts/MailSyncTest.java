/*
 * Sends a text mail through GreenMail's SMTP to a freshly logged-in mailbox, runs the app's mail
 * check and follows the mail to the local inbox and to the notification. A MessagingListener
 * records each folder sync's count of new messages. The test polls until one sync reports exactly
 * one, then reads the inbox from the account's local store and waits for a single notification.
 * Finally it fires that notification's content intent to see which screen opens.
 */
package com.fendanix.hiibook.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.activitys.MaildetailsActivity;
import com.fsck.k9.Account;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.controller.MessagingListener;
import com.fsck.k9.mailstore.LocalFolder;
import com.fsck.k9.mailstore.LocalMessage;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Mail delivered to the mailbox reaches the app through the mail check and is announced. */
@RunWith(RobolectricTestRunner.class)
public class MailSyncTest {

    private MailWorld world;

    @Before
    public void setUp() throws Exception {
        world = new MailWorld().start();
    }

    @After
    public void tearDown() {
        world.stop();
    }

    @Test
    public void mailCheckFetchesNewMail() throws Exception {
        String ann = world.addUser("ann");
        MailWorld.loginToMain(ann);
        // Carl is never added as a user; his address is only the sender. The server setup comes
        // from the running SMTP server, so the dynamic port is used.
        GreenMailUtil.sendTextEmail(ann, "carl@" + MailWorld.DOMAIN, "Budget", "Numbers attached.",
                world.mail.getSmtp().getServerSetup());

        final Account account = MyApplication.getInstance().getCurrentAccount();
        final List<Integer> newCounts = new ArrayList<Integer>();
        // The listener is added before checkMail so that a sync finishing quickly is not missed.
        MessagingController.getInstance(MyApplication.getInstance()).addListener(new MessagingListener() {
            @Override
            public void synchronizeMailboxFinished(Account a, String folder, int total, int numNew) {
                // Counts are collected for every folder synced; the wait below needs only one of
                // them to be 1.
                newCounts.add(numNew);
            }
        });
        MessagingController.getInstance(MyApplication.getInstance()).checkMail(account);
        MailWorld.waitFor("the mail check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return newCounts.contains(1);
            }
        });
        LocalFolder inbox = account.getLocalStore().getFolder(account.getInboxFolderName());
        // The folder is opened before its messages are read.
        inbox.open(LocalFolder.OPEN_MODE_RW);
        List<LocalMessage> messages = inbox.getMessages();
        // Exactly one message is expected: the single mail sent above.
        assertEquals(1, messages.size());
        assertEquals("Budget", messages.get(0).getMimeMessage().getSubject());

        // The new mail is announced; tapping the notice goes through NotifycationRecevier.
        final NotificationManager notices = MyApplication.getInstance().getNotificationManager();
        // The notice may appear after the sync callback, so it gets its own wait.
        MailWorld.waitFor("the notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notices).size() == 1;
            }
        });
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("Budget", shadowOf(notice).getContentTitle().toString());
        assertEquals("carl@" + MailWorld.DOMAIN + ":Numbers attached.", shadowOf(notice).getContentText().toString());
        // Sending the pending intent and then idling the main looper lets the start of the next
        // screen be recorded on the application.
        notice.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(MaildetailsActivity.class.getName(), opened.getComponent().getClassName());
    }
}
