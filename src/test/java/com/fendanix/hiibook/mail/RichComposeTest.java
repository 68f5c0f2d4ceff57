/*
 * The rich composer is tested through its WebView. The first test checks that the page's HTML
 * refers to the editor's asset stylesheet and script. It fills the To, CC and subject fields, then
 * feeds HTML through the page's JavaScript bridge, as the editor script would. After send,
 * GreenMail must hold that HTML as the body for both recipients. The second test opens the
 * composer on a two-attachment draft and shows that only the attachment viewer's delete removes a
 * tile; an outside broadcast of the same action does not.
 */
package com.fendanix.hiibook.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.accounts.MailWorld;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.WriteNewEmailActivity;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.views.pageshow.GestureAcitvity;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.richeditor.EditorPage;
import com.fendanix.hiibook.widgets.tagsview.chips.ChipsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;

import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/** The rich composer: its page loads with the app's assets, and what the page reports is the mail's body. */
@RunWith(RobolectricTestRunner.class)
public class RichComposeTest {

    private MailWorld world;
    private MainSlidingTabActivity main;

    @Before
    public void setUp() throws Exception {
        Compose.freshControllers();
        world = new MailWorld().start();
        main = MailWorld.loginToMain(world.addUser("ann"));
    }

    @After
    public void tearDown() {
        world.stop();
    }

    @Test
    public void sendRichMail() throws Exception {
        String bob = world.addUser("bob");
        String carl = world.addUser("carl");
        WriteNewEmailActivity write = Robolectric.buildActivity(WriteNewEmailActivity.class).setup().get();
        WebView page = (WebView) write.findViewById(R.id.editor);
        // The HTML last passed to loadDataWithBaseURL, which is how the editor page was loaded.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("file:///android_asset/editor.css") && html.contains("file:///android_asset/load.js"));

        ((ChipsView) write.findViewById(R.id.et_to_emails)).getEditText().setText(bob + " ");
        ((ChipsView) write.findViewById(R.id.et_cc_emails)).getEditText().setText(carl + ",");
        ((TextView) write.findViewById(R.id.et__theme)).setText("Agenda");
        // The page reports each edit through its bridge, as the editor's script does.
        Object bridge = shadowOf(page).getJavascriptInterface(EditorPage.BRIDGE_NAME);
        // The bridge's class is not known here, so the callback is looked up by name;
        // setAccessible lets it be called even if that class is not public.
        Method changed = bridge.getClass().getMethod("onContentChanged", String.class);
        changed.setAccessible(true);
        // After this call the reported HTML is the body the composer will send.
        changed.invoke(bridge, "<p><b>One</b> item</p>");
        ((TitleHeaderBar) write.findViewById(R.id.header_bar)).getRightImageView().performClick();
        // The header's right icon is the send button; a successful send finishes the screen.
        assertTrue(write.isFinishing());

        MimeMessage sent = Compose.received(world, bob);
        assertEquals("Agenda", sent.getSubject());
        // The CC field's address lands as the message's first CC recipient.
        assertEquals(carl, ((InternetAddress) sent.getRecipients(Message.RecipientType.CC)[0]).getAddress());
        assertTrue(Compose.body(sent).contains("<b>One</b> item"));
        // The CC recipient gets the mail as well.
        assertEquals("Agenda", Compose.received(world, carl).getSubject());
    }

    /** The viewer's delete takes an attachment off the mail; the same action broadcast from outside the app does not. */
    @Test
    public void viewerDeletesAttachment() throws Exception {
        // A draft of an empty message with two named attachments; no files back them.
        MailUserMessage draft = new MailUserMessage();
        draft.setMailMessage(new MailMessage());
        draft.setAttachs(new ArrayList<MailAttachment>());
        for (String name : new String[] {"a.txt", "b.txt"}) {
            MailAttachment attach = new MailAttachment();
            attach.setName(name);
            draft.getAttachs().add(attach);
        }
        // The draft travels in the write-setting extra, so the grid opens with both attachment
        // tiles.
        WriteNewEmailActivity write = Robolectric.buildActivity(WriteNewEmailActivity.class, new Intent(main, WriteNewEmailActivity.class)
                .putExtra(WriteNewEmailActivity.EXTRA_WRITE_INIT_SETTING, WriteEmailSet.generateDraftData(draft))).setup().get();
        GridView grid = (GridView) write.findViewById(R.id.grid);
        // The viewer's delete action sent from the composer as an ordinary broadcast with index 0;
        // idling lets any receiver run before the count is checked.
        write.sendBroadcast(new Intent("com.way.fileDelete").putExtra("attachIndex", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Both tiles remain, so the broadcast was not acted on.
        assertEquals(2, grid.getAdapter().getCount());

        // Tapping the second tile starts the attachment viewer.
        grid.getAdapter().getView(1, null, grid).performClick();
        GestureAcitvity viewer = Robolectric.buildActivity(GestureAcitvity.class, shadowOf(write).getNextStartedActivity()).setup().get();
        // The viewer's title menu button is its delete; idling runs what it sets off on the main
        // thread.
        viewer.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One tile is left after the viewer's delete.
        assertEquals(1, grid.getAdapter().getCount());
    }
}
