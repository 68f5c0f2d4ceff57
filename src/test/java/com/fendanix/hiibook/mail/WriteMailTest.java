/*
 * New mail is sent from the composer and checked on GreenMail, starting from the mail tab and from
 * a mailto: intent. The tests cover the contact pickers and refused recipients. setUp clears
 * controllers, starts the servers and logs one user into the main screen. A composer is opened
 * with Compose.open, filled through its views or Compose.to, and sent with Compose.send.
 * Compose.received returns what GreenMail delivered to an address. Screens opened for a result are
 * built by hand, and their results are passed back with receiveResult. The last test checks only
 * the toast and body after a voice button press.
 */
package com.fendanix.hiibook.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.accounts.MailWorld;
import com.fendanix.hiibook.activitys.AddMailPersonActivity;
import com.fendanix.hiibook.activitys.AddMailPhoneActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.WriteEmailActivity;
import com.fendanix.hiibook.contacts.PhoneBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/** Writing new mail: from the mail tab's write button and from a mailto: link; read back from GreenMail. */
@RunWith(RobolectricTestRunner.class)
public class WriteMailTest {

    private MailWorld world;
    private String ann;
    private MainSlidingTabActivity main;

    @Before
    public void setUp() throws Exception {
        Compose.freshControllers();
        world = new MailWorld().start();
        ann = world.addUser("ann");
        main = MailWorld.loginToMain(ann);
    }

    @After
    public void tearDown() {
        world.stop();
    }

    @Test
    public void sendNewMail() throws Exception {
        String bob = world.addUser("bob");
        // Opens the composer from the mail tab's write button on the main screen.
        WriteEmailActivity write = Compose.open(main);
        Compose.to(write, bob);
        ((TextView) write.findViewById(R.id.et__theme)).setText("Lunch");
        ((TextView) write.findViewById(R.id.et_content)).setText("At noon?");
        Compose.send(write);
        // A send that passes the checks closes the composer.
        assertTrue(write.isFinishing());

        MimeMessage sent = Compose.received(world, bob);
        assertEquals("Lunch", sent.getSubject());
        // The From header is the logged-in user's address.
        assertEquals(ann, ((InternetAddress) sent.getFrom()[0]).getAddress());
        assertEquals(bob, ((InternetAddress) sent.getRecipients(Message.RecipientType.TO)[0]).getAddress());
        assertTrue(Compose.body(sent).contains("At noon?"));

        // The send state is on a notice; tapping it goes through NotifycationRecevier to the app.
        Notification notice = shadowOf(MyApplication.getInstance().getNotificationManager()).getAllNotifications().get(0);
        // The first notification posted holds the send state; its text is matched exactly.
        assertEquals("正在发送", shadowOf(notice).getContentText().toString());
        // Fires the notification's PendingIntent; idling lets the receiver run, and it starts the
        // main screen from the application.
        notice.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainSlidingTabActivity.class.getName(),
                shadowOf(MyApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mailtoLinkFillsToCcBcc() throws Exception {
        String bob = world.addUser("bob");
        String carl = world.addUser("carl");
        String dan = world.addUser("dan");
        Intent link = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + bob + "?cc=" + carl + "&bcc=" + dan + "&subject=Plan&body=See%20you"));
        // Android hands the link to the activity whose intent-filter takes it.
        link.setComponent(main.getPackageManager().resolveActivity(link, 0).getComponentInfo().getComponentName());
        // The composer reads the address, cc, bcc, subject and body parts of the mailto: URI.
        WriteEmailActivity write = Robolectric.buildActivity(WriteEmailActivity.class, link).setup().get();
        Compose.send(write);

        MimeMessage toBob = Compose.received(world, bob);
        assertEquals("Plan", toBob.getSubject());
        assertEquals(carl, ((InternetAddress) toBob.getRecipients(Message.RecipientType.CC)[0]).getAddress());
        // jakarta.mail returns null when a header is absent, so the BCC address is not written
        // into the delivered headers.
        assertEquals(null, toBob.getRecipients(Message.RecipientType.BCC));
        // The URI's percent-encoded body must arrive decoded, as a space.
        assertTrue(Compose.body(toBob).contains("See you"));
        assertEquals("Plan", Compose.received(world, carl).getSubject());
        // The BCC address still gets its copy, even with no BCC header.
        assertEquals("Plan", Compose.received(world, dan).getSubject());
    }

    /** The add-contact button opens the picker with the typed recipients, and it the phone's contacts; its choice replaces them. */
    @Test
    public void pickRecipients() throws Exception {
        String bob = world.addUser("bob");
        String carl = world.addUser("carl");
        WriteEmailActivity write = Compose.open(main);
        Compose.to(write, bob);
        // Opens the picker for a result, carrying the address already typed.
        write.findViewById(R.id.imv_to_add_contact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
        AddMailPersonActivity picker = Robolectric.buildActivity(AddMailPersonActivity.class, pick.intent).setup().get();
        // The phone's contacts: Dan is chosen as a copy recipient.
        String dan = world.addUser("dan");
        // Adds the contact to the phone book before the phone screen is opened, so its load can
        // find it.
        PhoneBook.install("Dan", dan);
        picker.findViewById(R.id.phoneContactView).performClick();
        ShadowActivity.IntentForResult phonePick = shadowOf(picker).getNextStartedActivityForResult();
        AddMailPhoneActivity phone = Robolectric.buildActivity(AddMailPhoneActivity.class, phonePick.intent).setup().get();
        final ListView list = (ListView) phone.findViewById(R.id.listView1);
        // The contact rows sit under the list's header or footer wrapper.
        final ListAdapter rows = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
        MailWorld.waitFor("the phone contacts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The phone book holds just the one contact installed above.
                return rows.getCount() == 1;
            }
        });
        // The selitem1 control on the row picks the contact as a copy recipient.
        rows.getView(0, null, list).findViewById(R.id.selitem1).performClick();
        // The menu button confirms; its result code and intent are then passed back to the picker,
        // since the picker is built by hand.
        phone.findViewById(R.id.menu).performClick();
        shadowOf(picker).receiveResult(phonePick.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        ViewGroup chosen = (ViewGroup) picker.findViewById(R.id.myTagEditFlowView);
        ((TextView) chosen.getChildAt(chosen.getChildCount() - 1)).setText(carl + " ");
        MailTab.idle();
        picker.findViewById(R.id.menu).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result replaces the composer's recipients; the first address is still among
        // them, since the picker was opened with it.
        shadowOf(write).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((TextView) write.findViewById(R.id.et__theme)).setText("Both");
        Compose.send(write);

        assertEquals("Both", Compose.received(world, bob).getSubject());
        assertEquals("Both", Compose.received(world, carl).getSubject());
        // The phone contact arrives as the first CC recipient.
        assertEquals(dan, ((InternetAddress) Compose.received(world, dan).getRecipients(Message.RecipientType.CC)[0]).getAddress());
    }

    /** No recipient, or an address that is not one, is refused; the screen stays and nothing is sent. */
    @Test
    public void badRecipientsRefused() throws Exception {
        WriteEmailActivity write = Compose.open(main);
        ((TextView) write.findViewById(R.id.et__theme)).setText("Nobody");
        // Sending with no recipient shows this toast and sends nothing.
        Compose.send(write);
        assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());

        // Compose.to with text that is not an address triggers the invalid-address toast.
        Compose.to(write, "not-an-address");
        assertEquals("邮箱地址不合法", ShadowToast.getTextOfLatestToast());
        // The same no-recipient toast shows again, so the invalid text was not kept as a
        // recipient.
        Compose.send(write);
        assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        // Gives any send that was started time to reach GreenMail before checking that nothing
        // arrived.
        Thread.sleep(500);
        assertEquals(0, world.mail.getReceivedMessages().length);
    }

    /** The voice button starts dictation; with no speech engine the error is shown and the body stays. */
    @Test
    public void voiceDictationReportsNoEngine() throws Exception {
        WriteEmailActivity write = Compose.open(main);
        TextView body = (TextView) write.findViewById(R.id.et_content);
        // Dictation writes into the focused field, so the body gets focus first.
        body.requestFocus();
        long now = SystemClock.uptimeMillis();
        // Dictation starts on a touch down, not on a click.
        write.findViewById(R.id.view_btn_voice_input).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("语音识别不可用：没有语音引擎", ShadowToast.getTextOfLatestToast());
        // The error leaves the body empty, as it was.
        assertEquals("", body.getText().toString());
    }
}
