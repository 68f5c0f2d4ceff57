package com.fendanix.hiibook.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.accounts.MailWorld;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.WriteNewEmailActivity;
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
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("file:///android_asset/editor.css") && html.contains("file:///android_asset/load.js"));

        ((ChipsView) write.findViewById(R.id.et_to_emails)).getEditText().setText(bob + " ");
        ((ChipsView) write.findViewById(R.id.et_cc_emails)).getEditText().setText(carl + ",");
        ((TextView) write.findViewById(R.id.et__theme)).setText("Agenda");
        // The page reports each edit through its bridge, as the editor's script does.
        Object bridge = shadowOf(page).getJavascriptInterface(EditorPage.BRIDGE_NAME);
        Method changed = bridge.getClass().getMethod("onContentChanged", String.class);
        changed.setAccessible(true);
        changed.invoke(bridge, "<p><b>One</b> item</p>");
        ((TitleHeaderBar) write.findViewById(R.id.header_bar)).getRightImageView().performClick();
        assertTrue(write.isFinishing());

        MimeMessage sent = Compose.received(world, bob);
        assertEquals("Agenda", sent.getSubject());
        assertEquals(carl, ((InternetAddress) sent.getRecipients(Message.RecipientType.CC)[0]).getAddress());
        assertTrue(Compose.body(sent).contains("<b>One</b> item"));
        assertEquals("Agenda", Compose.received(world, carl).getSubject());
    }
}
