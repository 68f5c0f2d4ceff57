/*
 * A user's mail tab receives one mail with an apk attachment from GreenMail, syncs it into the all
 * list by a pull gesture and opens it on the detail screen. The first test stars it, checks the
 * stored read and star flags, sends a body link to HtmlActivity and shares the mail. The second
 * test downloads the attachment and taps it again to get an install intent. A fresh MailTab per
 * test supplies the servers, the logged-in user and the main screen, and is opened in setUp and
 * closed in tearDown.
 */
package com.fendanix.hiibook.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.custom.listviews.view.XListView;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.HtmlActivity;
import com.fendanix.hiibook.activitys.MaildetailsActivity;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.fragments.MainMailChildAllFragment;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Reading a delivered mail: text, attachment row, star, a link. */
@RunWith(RobolectricTestRunner.class)
public class MailReadTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own fixture, servers
     * and user.
     */
    private final MailTab tab = new MailTab();

    @Before
    public void setUp() throws Exception {
        // Starts the servers, clears the controllers' kept singletons and logs the user in,
        // leaving the main screen's mail tab found and ready.
        tab.open("ann");
    }

    @After
    public void tearDown() {
        // Stops the servers this test's fixture started, so the next test can start its own.
        tab.close();
    }

    /** Pulls the all list until the delivered mails are listed; returns the list. */
    private XListView syncAll(final int mails) throws Exception {
        // The list with id mail inside the mail tab's all-mail child fragment; child() throws an
        // AssertionError if that fragment is not attached.
        final XListView all = (XListView) tab.child(MainMailChildAllFragment.class).getView().findViewById(R.id.mail);
        // A down, a long move and an up on the list, as a pull-to-refresh gesture, which starts
        // the sync.
        MailTab.pull(all);
        MailTab.waitFor("the mails in the all list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wrapped adapter is expected to hold one row more than the mails delivered:
                // for one mail the wait ends at a count of 2.
                return MailTab.rows(all).getCount() == mails + 1;
            }
        });
        return all;
    }

    @Test
    public void readStarAndOpenLink() throws Exception {
        GreenMailUtil.sendAttachmentEmail(tab.me, "carl@hiibook.test", "App", "See http://127.0.0.1/notes",
                "PK-apk".getBytes(), "application/vnd.android.package-archive", "tool.apk", "the tool",
                tab.world.mail.getSmtp().getServerSetup());
        // One mail was sent, so this waits for two rows in the wrapped adapter.
        XListView all = syncAll(1);
        // Position 2 counts on the list itself, headers included, and not on the wrapped adapter
        // that rows() returns.
        all.performItemClick(null, 2, 0);
        // Asserts that the tap started MaildetailsActivity and builds that screen from the same
        // intent.
        final MaildetailsActivity detail = MailTab.next(tab.main, MaildetailsActivity.class);
        MailTab.waitFor("the subject shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The subject appears only after the screen has loaded the mail, so it is polled
                // rather than asserted.
                return "App".equals(((TextView) detail.findViewById(R.id.email_main)).getText().toString());
            }
        });
        final ViewGroup attachments = (ViewGroup) detail.findViewById(R.id.html_footer);
        MailTab.waitFor("the attachment row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The single apk part should give exactly one row in the footer.
                return attachments.getChildCount() == 1;
            }
        });

        // star
        detail.findViewById(R.id.transmitToMeet).performClick();
        // The menu opens as a dialog; its first item is the star action, seen in the star icon
        // turning visible.
        ShadowDialog.getLatestDialog().findViewById(R.id.item0).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.star_Icon).getVisibility());
        // Opening stored the read mark through the task worker; the star is stored straight away.
        final com.lidroid.xutils.db.sqlite.Selector app = com.lidroid.xutils.db.sqlite.Selector.from(MailMessage.class)
                .where("title", "=", "App");
        // findFirst returns the first stored row titled App; the test sends only one mail with
        // that title.
        MailTab.waitFor("the read mark stored", () -> ((MailMessage) MyApplication.getInstance().getCurrentDbUtils()
                .findFirst(app)).getReadState() == 1);
        MailMessage stored = MyApplication.getInstance().getCurrentDbUtils().findFirst(app);
        // Read only after the read-mark wait, by which time both flags are on the row.
        assertEquals(1, stored.getFlagStar());

        // a link in the text opens in the app's own web screen
        WebView web = (WebView) detail.findViewById(R.id.htmlWebView);
        // The web view's client is called directly with the body's link, as the page would on a
        // tap; returning from it starts the app's screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/notes");
        // getNextStartedActivity takes the oldest start not yet read, which here is the link's.
        assertEquals(HtmlActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // share the mail to WeChat: a capture of its page goes to the share SDK
        detail.findViewById(R.id.transmitToMeet).performClick();
        // The menu's second item opens a second dialog of share targets; its first item is the
        // platform asserted below.
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item0).performClick();
        MailTab.waitFor("the share", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the share SDK has recorded a share, since the page capture does not
                // finish on the click.
                return ShareAction.lastShared() != null;
            }
        });
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared().getPlatform());
    }

    @Test
    public void apkAttachmentDownloadsAndInstalls() throws Exception {
        // The app reads its storage root once per process; each test here has its own storage.
        Constant.MAIL_ATTACHMENT_DIR = Environment.getExternalStorageDirectory() + "/hiibook/mailAttachment/mail/";
        // Same attachment as above, with a plain body and no link.
        GreenMailUtil.sendAttachmentEmail(tab.me, "carl@hiibook.test", "App", "The tool.",
                "PK-apk".getBytes(), "application/vnd.android.package-archive", "tool.apk", "the tool",
                tab.world.mail.getSmtp().getServerSetup());
        // Syncs the one mail and opens it at list position 2, as in the first test.
        syncAll(1).performItemClick(null, 2, 0);
        final MaildetailsActivity detail = MailTab.next(tab.main, MaildetailsActivity.class);
        // Returns only once the attachment row is stored and the file is on local storage.
        ViewGroup attachments = MailTab.downloadAttachment(detail);
        // With the file present, a second tap opens it instead of downloading.
        attachments.getChildAt(0).performClick();
        Intent install = shadowOf(detail).getNextStartedActivity();
        // The install intent carries the apk MIME type that the mail gave the attachment.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
