/*
 * A meeting's server-history screen is driven to start a video download through
 * FileDownloaderService. The server's file area gives 404 for paths it does not hold. The
 * tapBobsVideo helper posts a reply as the other user, with a download URL on the stub API, then
 * goes chat, menu, server history and taps the reply. It records the target path, runs the started
 * download service and waits for a new request on the download path. One test checks the completed
 * file's bytes at the target. The other shows that a missing file leads to no download and that a
 * started download on one ends in an error with no file left.
 */
package com.fendanix.hiibook.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.activitys.MeetRlyHistoryServerActiviy;
import com.fendanix.hiibook.activitys.SeeOnViewPaperActivity;
import com.fendanix.hiibook.downloader.DownloadFileInfo;
import com.fendanix.hiibook.downloader.FileDownloader;
import com.fendanix.hiibook.model.netclient.res.MeetingReplyLinkSever;
import com.fendanix.hiibook.meet.MeetScreens;
import com.fendanix.hiibook.services.FileDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import standin.server.files.FileArea;

/** A video Bob sent, tapped in the meeting's server history: the download manager fetches it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends MeetScreens {

    // DownloadFileInfo.STATUS_COMPLETED and STATUS_ERROR.
    private static final int COMPLETED = 5;
    private static final int FAILED = 7;

    /**
     * Set by tapBobsVideo; the tests look the download up by this URL.
     */
    private String url;
    /**
     * The local path the reply's annex gives for the file, set when its row is tapped.
     */
    private File target;

    /** Chat → menu → server history → tap Bob's video, which opens the player; runs the download service. */
    private void tapBobsVideo(String serverPath) throws Exception {
        int id = meetingFromBob("Clips");
        // Points at the server's file area; for an unknown path that area answers 404.
        url = api.baseUrl() + FileArea.DOWNLOAD_PATH + "?path=" + serverPath;
        // Type 2 is the type the row loop below looks for; localId 2 and length 16 go with it.
        post(login(BOB), "/secret/sendMeetReply", "types", "2", "meetingId", "" + id, "email", BOB,
                "annexFile", url, "fileName", "clip.mp4", "length", "16", "localId", "2");
        MeetChatActiviy chat = openChat(id);
        chat.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        // Lets the menu dialog show before its item is tapped.
        ShadowLooper.idleMainLooper();
        // The menu's second item opens the server history.
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        final MeetRlyHistoryServerActiviy history = next(chat, MeetRlyHistoryServerActiviy.class);
        // Waits until the history has loaded three replies, the posted one among them.
        await("Bob's video", () -> history.getReplyList().size() == 3);
        ListAdapter rows = ((WrapperListAdapter) ((ListView) history.findViewById(R.id.listView1))
                .getAdapter()).getWrappedAdapter();
        // Every type-2 row is tapped, and target keeps the last one's path; only one such reply is
        // posted here.
        for (int i = 0; i < rows.getCount(); i++) {
            MeetingReplyLinkSever reply = (MeetingReplyLinkSever) rows.getItem(i);
            if (reply.getType() == 2) {
                target = new File(reply.getMeetingAnnexs().get(0).getTargetPathHashCodePath());
                rows.getView(i, null, null).findViewById(R.id.content).performClick();
            }
        }
        next(history, SeeOnViewPaperActivity.class);   // the player, as the video's type asks
        // Download requests counted so far, so the wait below ends only on a request made after
        // this point.
        final int asked = Collections.frequency(api.handledPaths(), FileArea.DOWNLOAD_PATH);
        Intent intent;
        do {    // the application's own start also starts services; take the download's
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(FileDownloaderService.class.getName()));
        // Robolectric does not run started services, so this one is built and given the start
        // intent by hand.
        Robolectric.buildService(FileDownloaderService.class, intent).create().startCommand(0, 1);
        Media.waitFor(() -> Collections.frequency(api.handledPaths(), FileArea.DOWNLOAD_PATH) > asked);
    }

    @Test
    public void tappedVideoIsDownloadedToItsTarget() throws Exception {
        // The file area serves these bytes at the path the reply's URL names.
        byte[] bytes = "video bytes".getBytes("UTF-8");
        api.files().put("/files/ab12/clip.mp4", bytes);
        tapBobsVideo("/files/ab12/clip.mp4");
        final DownloadFileInfo[] info = new DownloadFileInfo[1];
        // The array cell lets the lambda keep the last info read, for the asserts after the wait.
        Media.waitFor(() -> (info[0] = FileDownloader.getDownloadFile(url)) != null
                && (info[0].getStatus() == COMPLETED || info[0].getStatus() == FAILED));
        // The wait ends on either final status, so this tells success from failure.
        assertEquals(COMPLETED, info[0].getStatus());
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void missingFileIsNotDownloadedAndServerErrorStopsTheDownload() throws Exception {
        // Detection fails on the 404: no download is made.
        tapBobsVideo("/files/none/clip.mp4");
        // Gives the detection's answer time to come back, then runs main-thread callbacks before
        // checking nothing was created.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(FileDownloader.getDownloadFile(url));
        assertFalse(target.exists());

        // A download started on a missing file ends in an error, without retries.
        String lostUrl = api.baseUrl() + FileArea.DOWNLOAD_PATH + "?path=/files/lost/hiibook.txt";
        // Starts a download straight away, with no detection, into the target's folder under
        // another name.
        FileDownloader.createAndStart(lostUrl, target.getParent(), "lost.txt");
        Media.waitFor(() -> FileDownloader.getDownloadFile(lostUrl).getStatus() == FAILED);
        // The failed download leaves no file behind.
        assertFalse(new File(target.getParent(), "lost.txt").exists());
    }
}
