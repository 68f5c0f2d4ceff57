/*
 * Robolectric tests of the discover feed: paging of seeded posts and the cached first page, liking
 * and reporting a post, the publish refusal for one address, and changing the feed background
 * through the picker and crop screens. Each test seeds the server through api.discover(), opens
 * the feed as a user, then waits with await for list or server state.
 */
package com.fendanix.hiibook.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.fragments.FindEggsFragment;
import com.fendanix.hiibook.media.Media;
import com.fendanix.hiibook.model.DiscoveryPost;
import com.fendanix.hiibook.views.MyDialogConfirm;
import com.fendanix.hiibook.views.MyDialogErrorPrompt;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The discover tab's post feed. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends DiscoverTestBase {

    @Test
    public void firstPageIsShownAndCachedForWhenTheServerRefuses() throws Exception {
        // With 12 posts and pages of 10, the first page holds posts 12 down to 3, newest first, so
        // row 0 is post 12.
        for (int i = 1; i <= 12; i++) {
            api.discover().addPost(BOSS, "post " + i);
        }
        FindEggsFragment feed = openFeed(ME);
        final ListView list = feedList(feed);
        await("the first page", () -> rows(list).getCount() == 10);
        assertEquals("post 12", ((DiscoveryPost) rows(list).getItem(0)).getContent());

        // The token is no longer valid: the next start shows the cached first page.
        api.accounts().revokeTokens(ME);
        // relaunch skips start, so no new login runs before this feed loads.
        final ListView again = feedList(showTab(relaunch(), FEED_TAB, FindEggsFragment.class));
        await("the cached page", () -> rows(again).getCount() == 10);
    }

    @Test
    public void loadMoreAppendsTheOlderPostsUntilNoneAreLeft() throws Exception {
        // With 15 posts, the first page has 10 and the second adds the older 5, so row 14 is post
        // 1.
        for (int i = 1; i <= 15; i++) {
            api.discover().addPost(BOSS, "post " + i);
        }
        final ListView list = feedList(openFeed(ME));
        await("the first page", () -> rows(list).getCount() >= 10);
        // Uses the wrapped adapter, whose last position is the footer, e.g. position 10 when 10
        // data rows are shown.
        TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        await("the second page", () -> rows(list).getCount() == 15);
        assertEquals("post 1", ((DiscoveryPost) rows(list).getItem(14)).getContent());
        // Once no older posts remain, the footer text changes to the end message.
        await("the end", () -> "没有更多了".equals(footer.getText().toString()));
    }

    @Test
    public void likeOnceAndReportOnce() throws Exception {
        int postId = api.discover().addPost(BOSS, "like me");
        final ListView list = feedList(openFeed(ME));
        await("the post", () -> rows(list).getCount() == 1);
        // In a row, imv_color_egg is the like control.
        rows(list).getView(0, null, list).findViewById(R.id.imv_color_egg).performClick();
        await("the like", () -> ((DiscoveryPost) rows(list).getItem(0)).getPraiseCount() == 1);
        assertEquals(1, api.discover().praisesOf(postId));
        // After one like the server counts one praise and the row's like view is no longer
        // clickable, so the row offers no second like.
        assertFalse(rows(list).getView(0, null, list).findViewById(R.id.imv_color_egg).isClickable());

        // Reports twice, confirming the dialog each time; the first toast is the success text and
        // the second the already-reported text, one report per user.
        for (String toast : new String[]{"举报成功", "您已经举报过该帖子"}) {
            rows(list).getView(0, null, list).findViewById(R.id.report_img).performClick();
            MyDialogConfirm confirm = (MyDialogConfirm) ShadowDialog.getLatestDialog();
            confirm.getConfirmButton().performClick();
            await(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void personalMailboxMayNotPublish() throws Exception {
        FindEggsFragment feed = openFeed("someone@qq.com");
        TitleHeaderBar bar = (TitleHeaderBar) feed.getView().findViewById(R.id.header_bar);
        // Pops earlier started intents, so the null check below sees only what the click starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // The same publish button that opens the release screen in PublishTest shows an error
        // prompt for this address, and no screen starts.
        bar.getRightImageView().performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialogErrorPrompt);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void newBackgroundIsPickedCroppedUploadedAndSaved() throws Exception {
        // Both permissions are granted up front, so no runtime permission request comes before the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ListView list = feedList(openFeed(ME));
        // Uses the list's own adapter, not rows, so position 0 is the first view including any
        // header.
        list.getAdapter().getView(0, null, list).findViewById(R.id.sel_bg_tv).performClick();
        // Finds the dialog entry by its label text, then clicks the label's parent view.
        View item = PublishTest.find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                TextView.class, main.getString(R.string.headerbg_eggfind_dialog_tag_txt));
        ((View) item.getParent()).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        File photo = Media.picture("DCIM/beach.png", null);
        // The picked photo's path comes back as a one-item list in the result extras.
        shadowOf(main).receiveResult(picker.intent, 115, new Intent().putStringArrayListExtra("key_photos_extra",
                new ArrayList<String>(Arrays.asList(photo.getPath()))));

        // The crop screen writes the cut picture where the feed asked.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // Writes a picture at the path given in the crop intent's EXTRA_OUTPUT, then returns
        // RESULT_OK for that request.
        Media.picture(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), null);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Done once the server has stored a background picture for ME.
        await("the new background", () -> api.discover().bgPictureOf(ME) != null);
    }
}
