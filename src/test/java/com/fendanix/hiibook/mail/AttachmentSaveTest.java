/*
 * Checks that a received attachment can be saved into a folder the user picks. GreenMail delivers
 * a mail with a text attachment to the user, and the mail list is refreshed until it appears. The
 * test opens the mail, downloads the attachment, opens its ways to view it and chooses save, which
 * starts the folder picker. It then picks the DCIM folder and confirms, and checks the success
 * toast and the saved file's bytes.
 */
package com.fendanix.hiibook.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.custom.listviews.view.XListView;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.FileSavePathActivity;
import com.fendanix.hiibook.activitys.MaildetailsActivity;
import com.fendanix.hiibook.activitys.SelectSeeMethodsAttachActiviy;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.fragments.MainMailChildAllFragment;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** A received attachment opened from the mail: the open-with screen saves it into a folder the person picks. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentSaveTest {

    /**
     * Builds the mail world and the main screen in `setUp` and stops them in `tearDown`.
     */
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
    public void saveToChosenFolder() throws Exception {
        // Points downloads under external storage, so the saved copy is distinct from the
        // downloaded file.
        Constant.MAIL_ATTACHMENT_DIR = Environment.getExternalStorageDirectory() + "/hiibook/mailAttachment/mail/";
        // Sends "minutes" as `notes.txt` through the world's SMTP server to the logged-in user.
        GreenMailUtil.sendAttachmentEmail(tab.me, "carl@hiibook.test", "Notes", "Attached.",
                "minutes".getBytes("UTF-8"), "text/plain", "notes.txt", "the notes",
                tab.world.mail.getSmtp().getServerSetup());
        final XListView all = (XListView) tab.child(MainMailChildAllFragment.class).getView().findViewById(R.id.mail);
        // Pulls the list to refresh, which fetches the new mail.
        MailTab.pull(all);
        MailTab.waitFor("the mail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MailTab.rows(all).getCount() == 2;
            }
        });
        // Opens the row at list position 2.
        all.performItemClick(null, 2, 0);
        MaildetailsActivity detail = MailTab.next(tab.main, MaildetailsActivity.class);
        // The first tap downloads; the next opens the ways to see it.
        ViewGroup attachments = MailTab.downloadAttachment(detail);
        attachments.getChildAt(0).performClick();
        final SelectSeeMethodsAttachActiviy ways = MailTab.next(detail, SelectSeeMethodsAttachActiviy.class);

        ways.findViewById(R.id.save).performClick();
        // The picker is started after the tap is handled, so the test polls for it rather than
        // reading it at once.
        MailTab.waitFor("the folder picker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(ways).peekNextStartedActivity() != null;
            }
        });
        FileSavePathActivity save = MailTab.next(ways, FileSavePathActivity.class);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        ListView folders = (ListView) save.findViewById(R.id.listView1);
        // Clicks the row whose path is DCIM; if DCIM is not listed nothing is clicked and the file
        // check below fails.
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (dcim.getPath().equals(((File) folders.getAdapter().getItem(i)).getPath())) {
                folders.performItemClick(null, i, 0);
            }
        }
        // The title bar's menu button confirms the chosen folder and saves.
        save.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        assertEquals(MyApplication.getInstance().getString(R.string.tip_save_success), ShadowToast.getTextOfLatestToast());
        // The file under DCIM holds the original attachment bytes.
        assertEquals("minutes", new String(Files.readAllBytes(new File(dcim, "notes.txt").toPath()), "UTF-8"));
    }
}
