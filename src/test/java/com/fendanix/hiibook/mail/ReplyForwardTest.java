/*
 * A received mail's detail screen is opened without going through the list: setUp logs one user in
 * and saves into that user's store a mail sent to the user and a third person. It builds
 * MaildetailsActivity from the intent buildIntent makes. Each test taps reply, reply-all or
 * forward, builds the composer from the intent that tap started, sends, and reads the delivered
 * message from GreenMail through Compose. Checks cover the prefixed subject, the recipients and
 * the quoted original body.
 */
package com.fendanix.hiibook.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.accounts.MailWorld;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.MaildetailsActivity;
import com.fendanix.hiibook.activitys.WriteEmailActivity;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.model.MailUserMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/** Reply, reply-all and forward from the mail's detail screen, with the original quoted. */
@RunWith(RobolectricTestRunner.class)
public class ReplyForwardTest {

    private MailWorld world;
    private String ann;
    private String carl;
    private String dan;
    private MaildetailsActivity details;

    @Before
    public void setUp() throws Exception {
        Compose.freshControllers();
        world = new MailWorld().start();
        ann = world.addUser("ann");
        carl = world.addUser("carl");
        dan = world.addUser("dan");
        MainSlidingTabActivity main = MailWorld.loginToMain(ann);
        // Carl's mail as the mail area keeps it in the account's store.
        MailMessage mail = new MailMessage();
        mail.setEmail(ann);
        mail.setSender(carl);
        // Both the user and the third address sit in the comma-separated receiver field, which is
        // what reply-all has to reach beyond the sender.
        mail.setReceiver(ann + "," + dan);
        mail.setTitle("Budget");
        mail.setContent("<p>Numbers attached.</p>");
        mail.setTime(System.currentTimeMillis());
        mail.setReadState(1);
        // Stored in the logged-in account's database, where the detail screen and composer look
        // for the mail.
        MyApplication.getInstance().getDbUtilsByEmail(ann).saveBindingId(mail);
        MailUserMessage message = new MailUserMessage();
        message.setMailMessage(mail);
        // The detail screen is built from the intent buildIntent makes, with the sender and the
        // saved message; the final false is passed as given.
        details = Robolectric.buildActivity(MaildetailsActivity.class, MaildetailsActivity.buildIntent(main,
                MyApplication.getInstance().getCurrentAccount(), carl, message, false)).setup().get();
    }

    @After
    public void tearDown() {
        world.stop();
    }

    @Test
    public void replyQuotesTheMail() throws Exception {
        WriteEmailActivity reply = open(R.id.mailEdit);
        // The reply's subject is the original one with the app's reply prefix, and it must reach
        // the delivered message unchanged.
        assertEquals("回复：Budget", ((TextView) reply.findViewById(R.id.et__theme)).getText().toString());
        ((TextView) reply.findViewById(R.id.et_content)).setText("Thanks!");
        Compose.send(reply);

        MimeMessage sent = Compose.received(world, carl);
        assertEquals("回复：Budget", sent.getSubject());
        // A plain reply goes to the sender alone, as the first TO address.
        assertEquals(carl, ((InternetAddress) sent.getRecipients(Message.RecipientType.TO)[0]).getAddress());
        String body = Compose.body(sent);
        // The typed text must come before the quoted original in the body.
        assertTrue(body, body.indexOf("Thanks!") < body.indexOf("Numbers attached."));
    }

    @Test
    public void replyAllReachesEveryone() throws Exception {
        Compose.send(open(R.id.mailRlyALL));
        // Reply-all reaches the sender and also the other receiver saved in setUp.
        assertEquals("回复：Budget", Compose.received(world, carl).getSubject());
        assertEquals("回复：Budget", Compose.received(world, dan).getSubject());
    }

    @Test
    public void forwardToSomeoneElse() throws Exception {
        WriteEmailActivity forward = open(R.id.zhuanfa);
        assertEquals("转发：Budget", ((TextView) forward.findViewById(R.id.et__theme)).getText().toString());
        // A new address added after the composer opened, as the forward's recipient has to be
        // typed.
        String eve = world.addUser("eve");
        Compose.to(forward, eve);
        Compose.send(forward);

        MimeMessage sent = Compose.received(world, eve);
        assertEquals("转发：Budget", sent.getSubject());
        // The forward must carry the original body.
        assertTrue(Compose.body(sent).contains("Numbers attached."));
    }

    private WriteEmailActivity open(int button) {
        details.findViewById(button).performClick();
        // The button starts the composer; MailWorld.next gives that intent, and the screen is
        // built and set up from it.
        return Robolectric.buildActivity(WriteEmailActivity.class, MailWorld.next(details)).setup().get();
    }
}
