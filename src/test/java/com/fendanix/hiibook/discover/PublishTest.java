/*
 * Robolectric tests of publishing from the discover tab. writePost fills the release screen with
 * text, tags, one image and one document, then taps send, and the app requests
 * DiscoverSendService. runSendService picks that request from the started services, can close
 * every recorded screen, runs the service and waits for a result. One test checks what the server
 * received. Another revokes the token so the send fails, logs in again, and resends from the list
 * of failed posts. A third checks the help screen.
 */
package com.fendanix.hiibook.discover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.DiscoverAddTagActivity;
import com.fendanix.hiibook.activitys.DiscoverHelpActivity;
import com.fendanix.hiibook.activitys.DiscoverReadyReleaseActivity;
import com.fendanix.hiibook.activitys.DiscoverReleaseActivity;
import com.fendanix.hiibook.controller.DiscoverReleaseController;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.events.FileChooseEvent;
import com.fendanix.hiibook.fragments.FindEggsFragment;
import com.fendanix.hiibook.services.DiscoverSendService;
import com.fendanix.hiibook.services.LoginServerService;
import com.fendanix.hiibook.views.StandDialog;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Publishing a post from the discover tab; pending and failed posts. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends DiscoverTestBase {

    /**
     * Set by writePost; publishedPostCarriesTextTagsImageAndFile compares the server's stored
     * bytes with document.
     */
    File image;
    File document;

    /** Writes a post with text, an image, a file and five tags (a sixth is refused) and sends it. */
    FindEggsFragment writePost() throws Exception {
        // Both files are written to the app's cache directory by file.
        image = file("photo.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        document = file("plan.pdf", "%PDF-1.4 plan".getBytes());
        FindEggsFragment feed = openFeed(ME);
        ((TitleHeaderBar) feed.getView().findViewById(R.id.header_bar)).getRightImageView().performClick();
        DiscoverReleaseActivity release = next(main, DiscoverReleaseActivity.class);
        ((EditText) release.findViewById(R.id.content_edit)).setText("Our new office");

        release.findViewById(R.id.rl_addTag).performClick();
        // peek leaves the intent queued, so next below can still pop it; the peeked intent is then
        // used to deliver the tag result.
        Intent tagRequest = shadowOf(release).peekNextStartedActivityForResult().intent;
        DiscoverAddTagActivity tags = next(release, DiscoverAddTagActivity.class);
        AutoCompleteTextView input = (AutoCompleteTextView) find((ViewGroup) tags.findViewById(R.id.et_tag_layout),
                AutoCompleteTextView.class);
        // Each tag is entered with an Enter key-up; the sixth triggers the limit toast, so only a
        // to e are kept.
        for (String tag : new String[]{"a", "b", "c", "d", "e", "f"}) {
            input.setText(tag);
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        assertEquals("不能超过5个标签哦!", ShadowToast.getTextOfLatestToast());
        ((TitleHeaderBar) tags.findViewById(R.id.header_bar)).getRightImageView().performClick();
        // The tag screen's result code and intent are handed back to the release screen by hand.
        shadowOf(release).receiveResult(tagRequest, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());

        // Posted straight to the event bus, image first, then document, so the server lists the
        // document's key second.
        EventBus.getDefault().post(new FileChooseEvent(Collections.singletonList(image.getPath())));
        EventBus.getDefault().post(new FileChooseEvent(Collections.singletonList(document.getPath())));
        // Send is the text view in the header whose text is the release menu's right text.
        View send = find((ViewGroup) release.findViewById(R.id.header_bar), TextView.class,
                release.getString(R.string.discover_release_menu_right_text));
        send.performClick();
        // The release screen finishing is taken as the post being stored locally.
        await("the post stored", release::isFinishing);
        return feed;
    }

    @Test
    public void postingHelpShowsTheReleaseRule() throws Exception {
        FindEggsFragment feed = openFeed(ME);
        ((TitleHeaderBar) feed.getView().findViewById(R.id.header_bar)).getRightImageView().performClick();
        DiscoverReleaseActivity release = next(main, DiscoverReleaseActivity.class);
        // Tapping the release range opens help with only the release rule section visible.
        release.findViewById(R.id.release_range_text).performClick();
        DiscoverHelpActivity help = next(release, DiscoverHelpActivity.class);
        assertEquals(View.VISIBLE, help.findViewById(R.id.rl_release_rule).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.rl_sort_rule).getVisibility());
    }

    /** Starts the send service the app asked for and waits until done. */
    void runSendService(boolean closeScreens, String what, java.util.concurrent.Callable<Boolean> done)
            throws Exception {
        Intent intent;
        // Pops started services one by one until the send service request appears.
        while (!DiscoverSendService.class.getName().equals((intent = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()).getComponent().getClassName())) {
        }
        // A sent post makes the feed pull to refresh, whose scroller never ends under the test's
        // frozen clock; the user has left the app meanwhile.
        for (int i = 0; closeScreens && i < screens.size(); i++) {
            // Each screen is destroyed here and the list is cleared below, so stopServer does not
            // destroy these screens a second time.
            screens.get(i).pause().stop().destroy();
        }
        if (closeScreens) {
            screens.clear();
        }
        startService(intent);
        // The service runs on its own thread, so completion is detected by polling done.
        await(what, done);
    }

    @Test
    public void publishedPostCarriesTextTagsImageAndFile() throws Exception {
        writePost();
        runSendService(true, "the post sent", () -> !api.discover().postIds().isEmpty());
        List<Integer> ids = api.discover().postIds();
        // The server has exactly one post, with labels a to e and two file keys; the second key is
        // the document, whose stored bytes must equal the file on disk.
        assertEquals(1, ids.size());
        int postId = ids.get(0);
        assertEquals("Our new office", api.discover().contentOf(postId));
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), api.discover().labelsOf(postId));
        List<String> keys = api.discover().fileKeysOf(postId);
        assertEquals(2, keys.size());
        assertArrayEquals(Files.readAllBytes(document.toPath()), api.discover().uploaded(keys.get(1)));
    }

    @Test
    public void failedPostIsListedAndSentAgain() throws Exception {
        writePost();
        // Revoked after the post is stored locally and before the service sends it.
        api.accounts().revokeTokens(ME);
        // Done once the local store counts one failed release for ME.
        runSendService(true, "the post failed", () -> DiscoverReleaseController.getInstance().countFailedReleases(ME) == 1);
        assertTrue(api.discover().postIds().isEmpty());
        // The app logs in again after the refusal; the failed post is sent again from its list.
        Intent login;
        // Pops started services until the login service request appears, or until none are left.
        while ((login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !LoginServerService.class.getName().equals(login.getComponent().getClassName())) {
        }
        startService(login);
        // Waits until the token OKhttpController returns for index 0 equals the server's new token
        // for ME.
        await("the new token", () -> api.accounts().tokenOf(ME) != null
                && api.accounts().tokenOf(ME).equals(OKhttpController.getInstance().getLoginToken(0)));
        FindEggsFragment feed = showTab(relaunch(), FEED_TAB, FindEggsFragment.class);
        TextView tip = (TextView) feed.getView().findViewById(R.id.tip_view);
        // A fresh main screen shows the failed count in the tip view, here formatted with 1 for
        // the single failed post.
        assertEquals(feed.getString(R.string.discover_release_send_fail_num_title, "1"), tip.getText().toString());
        tip.performClick();
        DiscoverReadyReleaseActivity ready = next(main, DiscoverReadyReleaseActivity.class);
        ListView list = (ListView) ready.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the only item opens a StandDialog; its resend entry is found by text and
        // clicked.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StandDialog dialog = (StandDialog) ShadowDialog.getLatestDialog();
        find((ViewGroup) dialog.getWindow().getDecorView(), TextView.class,
                ready.getString(R.string.dialog_discover_sending_item_resend)).performClick();
        runSendService(true, "the post sent again", () -> !api.discover().postIds().isEmpty());
        assertEquals(1, api.discover().postIds().size());
        // The service drops the stored post after the server's reply.
        await("the post dropped", () -> DiscoverReleaseController.getInstance().countAllReleases(ME) == 0);
    }

    /**
     * Overwrites any existing file of that name in the cache directory.
     */
    static File file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The first view of a type (with the given text, if any) under group. */
    static View find(ViewGroup group, Class<?> type, String... text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child) && (text.length == 0
                    || text[0].contentEquals(((TextView) child).getText()))) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = find((ViewGroup) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
