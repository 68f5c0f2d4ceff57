/*
 * Checks the mail that meeting screens send through ME's mail account. The setup starts a local
 * mail server from MailWorld with ME and CAROL as users, and points the account's SMTP transport
 * at it. Each test then drives the meeting screens until Compose.received finds a message in
 * CAROL's mailbox. One test forwards a chat line through the write-mail screen, and the other adds
 * CAROL to a quick meeting and expects an invitation. The mail server is started and stopped
 * around every test, inside the setup and teardown inherited from MeetScreens.
 */
package com.fendanix.hiibook.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.accounts.MailWorld;
import com.fendanix.hiibook.activitys.AddMeetPersonActivity;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.activitys.MeetInfoActivity;
import com.fendanix.hiibook.activitys.WriteEmailActivity;
import com.fendanix.hiibook.mail.Compose;
import com.fendanix.hiibook.views.AddViewsGroup;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fsck.k9.mail.AuthType;
import com.fsck.k9.mail.ConnectionSecurity;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.Transport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import jakarta.mail.internet.MimeMessage;

/** What the meetings send by mail through the user's mail account (GreenMail): forwards and invitations. */
@RunWith(RobolectricTestRunner.class)
public class MeetMailTest extends MeetScreens {

    /**
     * The second mailbox on the mail server, which receives both the forward and the invitation.
     */
    static final String CAROL = "carol@hiibook.test";
    /**
     * A new one for each test; mailAccount creates it and stopMail stops its server.
     */
    MailWorld world;

    /** ME's mail account sends through GreenMail's SMTP. */
    @Before
    public void mailAccount() throws Exception {
        world = new MailWorld();
        world.mail.start();
        // Both users are given the same password, so the SMTP login as ME set up below can
        // succeed.
        world.mail.setUser(ME, ME, MailWorld.PASSWORD);
        world.mail.setUser(CAROL, CAROL, MailWorld.PASSWORD);
        // JUnit runs the superclass @Before first, so openMeetingsTab has already saved ME's
        // account before this reads the current one.
        Account account = MyApplication.getInstance().getCurrentAccount();
        // Uses plain SMTP without TLS to the loopback address, on whatever port the mail server
        // got, and authenticates as ME with PLAIN.
        account.setTransportUri(Transport.createTransportUri(new ServerSettings(ServerSettings.Type.SMTP,
                "127.0.0.1", world.mail.getSmtp().getPort(), ConnectionSecurity.NONE, AuthType.PLAIN, ME,
                MailWorld.PASSWORD, null)));
        // Saved to the preferences, so the transport change is stored there and not only on this
        // object.
        account.save(Preferences.getPreferences(MyApplication.getInstance()));
    }

    @After
    public void stopMail() {
        // The server is started anew in each setup, so it is stopped after each test.
        world.mail.stop();
    }

    @Test
    public void creatorForwardsALineToMail() throws Exception {
        final MeetChatActiviy chat = quickMeetingWith(BOB);
        // BOB's phone posts a text line (types 1) to his newest meeting, which is the quick
        // meeting just opened. An empty toEmail is sent with it.
        post(login(BOB), "/secret/sendMeetReply", "types", "1", "meetingId", "" + newest(BOB).meetingId,
                "email", BOB, "replyContent", "mail this on", "toEmail", "", "localId", "1");
        // The server only queues the line for ME; forwarding the queued pushes is what brings it
        // into the open chat.
        deliverPushes();
        // The line must be listed and MeetChatTest.roleShown must hold before the line is
        // selected.
        await("the line and the role", new Callable<Boolean>() {
            public Boolean call() {
                return MeetChatTest.rowOf(chat, "mail this on") >= 0 && MeetChatTest.roleShown(chat);
            }
        });
        MeetChatTest.select(chat, "mail this on");
        // The forward button may start the write screen only after other work, hence the wait that
        // follows.
        chat.findViewById(R.id.zhuanfaWidthAttach).performClick();
        await("the write screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(chat).peekNextStartedActivity() != null;
            }
        });
        WriteEmailActivity write = next(chat, WriteEmailActivity.class);
        // The selected line arrives as the mail's body text.
        assertEquals("mail this on", ((TextView) write.findViewById(R.id.et_content)).getText().toString());
        Compose.to(write, CAROL);
        ((TextView) write.findViewById(R.id.et__theme)).setText("From the meeting");
        Compose.send(write);

        // Waits until CAROL's mailbox on the mail server holds a message sent through SMTP.
        MimeMessage sent = Compose.received(world, CAROL);
        assertEquals("From the meeting", sent.getSubject());
        assertTrue(Compose.body(sent).contains("mail this on"));
    }

    @Test
    public void addedMembersGetAnInvitationByMail() throws Exception {
        MeetInfoActivity info = openInfo(quickMeetingWith(BOB));
        // The info header's add-member view opens the add screen.
        MeetInfoTest.header(info).findViewById(R.id.view_add_meet_person).performClick();
        final AddMeetPersonActivity add = next(info, AddMeetPersonActivity.class);
        AddViewsGroup receivers = (AddViewsGroup) add.findViewById(R.id.edit_receiver);
        // Every AutoCompleteTextView child of the receiver group gets CAROL's address; any other
        // child views are skipped.
        for (int i = 0; i < receivers.getChildCount(); i++) {
            if (receivers.getChildAt(i) instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) receivers.getChildAt(i)).setText(CAROL);
            }
        }
        // The title bar's menu button submits the members.
        add.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();

        MimeMessage invitation = Compose.received(world, CAROL);
        // The invitation carries the app's fixed meeting-notice subject.
        assertEquals("会议通知", invitation.getSubject());
        // The server's record of the meeting now lists CAROL among its members.
        assertTrue(newest(BOB).members().contains(CAROL));
    }
}
