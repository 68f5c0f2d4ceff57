/*
 * Tests what the server keeps for a meeting, as reached from the meeting's chat screen: notices,
 * reply history and cloud files. Most tests make a meeting as BOB with meetingFromBob and add
 * records to the server as BOB's phone. They then open the chat and follow its buttons to a list
 * screen, polling until the server's data shows. items and shows serve every list check: one
 * unwraps a list's adapter down to its data adapter, and the other searches a row's views for a
 * text. Some tests change server state directly through api.meets() to create replies the app
 * itself would not make.
 */
package com.fendanix.hiibook.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.activitys.MeetNewNoticeActivity;
import com.fendanix.hiibook.activitys.MeetNoticeListActivity;
import com.fendanix.hiibook.activitys.MeetRlyHistoryServerActiviy;
import com.fendanix.hiibook.activitys.SeeOnViewPaperActivity;
import com.fendanix.hiibook.activitys.YunFileActivity;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.MeetNotification;
import com.fendanix.hiibook.fragments.ViewPaperVideoFragment;
import com.fendanix.hiibook.services.LinkUserUpdateService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.meet.MeetState;

/** What a meeting keeps on the server, reached from its chat: notices, history and files. */
@RunWith(RobolectricTestRunner.class)
public class MeetRecordsTest extends MeetScreens {

    /**
     * Follows wrapper adapters, such as one adding header rows, down to the data adapter.
     * Positions and items then count from the first data row.
     */
    static ListAdapter items(Activity screen, int list) {
        ListAdapter adapter = ((ListView) screen.findViewById(list)).getAdapter();
        while (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    /**
     * Depth-first search. A TextView matches only on exactly equal text, and a view that is
     * neither a TextView nor a ViewGroup matches nothing.
     */
    static boolean shows(View root, String text) {
        if (root instanceof TextView) {
            return text.equals(((TextView) root).getText().toString());
        }
        // The instanceof check in the loop condition ends the loop at once for plain Views.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void creatorPostsANoticeOthersMayNot() throws Exception {
        MeetChatActiviy chat = quickMeetingWith(BOB);
        final MeetState.Meeting meeting = newest(BOB);
        // The centre part of the chat's title opens the notice list.
        chat.findViewById(R.id.center).performClick();
        final MeetNoticeListActivity notices = next(chat, MeetNoticeListActivity.class);
        notices.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        final MeetNewNoticeActivity write = next(notices, MeetNewNoticeActivity.class);
        ((EditText) write.findViewById(R.id.editTheme)).setText("Room");
        ((EditText) write.findViewById(R.id.editContent)).setText("Moved to B2");
        write.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        // The write screen finishes once the server has accepted the notice.
        await("posted", () -> write.isFinishing());
        // The notice is checked on the server first, then on the screen.
        assertEquals("Room", api.meets().notices(meeting).get(0).title);
        // The list started the writer for a result. Returning the writer's result intent with
        // RESULT_OK must update the list at once, since the next line checks it without waiting.
        shadowOf(notices).receiveResult(shadowOf(notices).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(write).getResultIntent());
        assertEquals("Room", ((MeetNotification) items(notices, R.id.listView1).getItem(0)).getTitle());

        // BOB, who is a plain member, is refused with code 3.
        assertEquals(3, call(login(BOB), "/secret/saveNotification", "meetingId", "" + meeting.meetingId,
                "title", "Mine", "content", "x").get("code").getAsInt());
        // The list on the screen comes from the server.
        notices.finish();
        // A new list screen loads from the server. A count of 1 shows that BOB's refused notice
        // was never stored.
        chat.findViewById(R.id.center).performClick();
        final MeetNoticeListActivity again = next(chat, MeetNoticeListActivity.class);
        await("listed", () -> items(again, R.id.listView1).getCount() == 1);
    }

    @Test
    public void memberReadsTheNoticesOfANonContactsMeeting() throws Exception {
        // BOB's meeting includes ME, but ME has no saved record of BOB until the service below has
        // run.
        int id = meetingFromBob("Rules");
        post(login(BOB), "/secret/saveNotification", "meetingId", "" + id, "title", "Quiet", "content", "please");
        // The new meeting's creator is not saved here: the app fetches and saves him.
        Intent fetch;
        // Discards started-service intents until the one for LinkUserUpdateService, which must be
        // among them for the loop to end.
        while (!(fetch = shadowOf(MyApplication.getInstance()).getNextStartedService()).getComponent()
                .getClassName().equals(LinkUserUpdateService.class.getName())) {
        }
        // Runs the service by hand on the intent the app gave it, since started services are only
        // recorded.
        Robolectric.buildIntentService(LinkUserUpdateService.class, fetch).create().handleIntent();
        await("Bob saved", () -> PersonController.getInstance(MyApplication.getInstance()).getLinkUserByEmail(BOB) != null);
        MeetChatActiviy chat = openChat(id);
        chat.findViewById(R.id.center).performClick();
        final MeetNoticeListActivity notices = next(chat, MeetNoticeListActivity.class);
        await("listed", () -> items(notices, R.id.listView1).getCount() == 1);
        // Builds the first row with no parent and searches it for the notice's title.
        assertTrue(shows(items(notices, R.id.listView1).getView(0, null, null), "Quiet"));
    }

    @Test
    public void historyComesFromTheServer() throws Exception {
        // meetingFromBob leaves BOB's two lines, hello and then are you there?, on the server.
        MeetChatActiviy chat = openChat(meetingFromBob("Old talk"));
        chat.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        // The menu opens a dialog, and idling lets it show before getLatestDialog reads it.
        idle();
        // The dialog's item1 leads to the history kept on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        final MeetRlyHistoryServerActiviy history = next(chat, MeetRlyHistoryServerActiviy.class);
        // Exactly BOB's two lines are expected, with hello first.
        await("Bob's two lines", () -> history.getReplyList().size() == 2);
        assertEquals("hello", history.getReplyList().get(0).getReplyContent());
    }

    @Test
    public void historyIsRefusedWithoutTheRight() throws Exception {
        int id = meetingFromBob("Secret");
        // BOB names ME in an update of the m_history module, which is expected to leave ME without
        // the history right.
        post(login(BOB), "/secret/updateMeetingUserModule", "meetingid", "" + id, "mcode", "m_history",
                "emailList", "[\"" + ME + "\"]");
        MeetChatActiviy chat = openChat(id);
        chat.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        final MeetRlyHistoryServerActiviy history = next(chat, MeetRlyHistoryServerActiviy.class);
        // A refusal shows the no-data layout and leaves the reply list empty.
        await("refused", () -> history.getNoDataLayout().getVisibility() == View.VISIBLE);
        assertEquals(0, history.getReplyList().size());
    }

    @Test
    public void cloudFilesListTheMeetingsFiles() throws Exception {
        int id = meetingFromBob("Files");
        // types 2 makes the reply a file, with its path on the server, a display name and a length
        // of 1024.
        post(login(BOB), "/secret/sendMeetReply", "types", "2", "meetingId", "" + id, "email", BOB,
                "annexFile", "meet/plan.pdf", "fileName", "plan.pdf", "length", "1024", "localId", "2");
        MeetChatActiviy chat = openChat(id);
        // The right-hand icon in the chat's title opens the meeting's cloud files.
        chat.findViewById(R.id.right).findViewById(R.id.rightIcon).performClick();
        final YunFileActivity files = next(chat, YunFileActivity.class);
        await("Bob's file", () -> items(files, R.id.listview).getCount() == 1);
        assertTrue(shows(items(files, R.id.listview).getView(0, null, null), "plan.pdf"));
    }

    @Test
    public void cloudFilesShowAVideoTheServerGaveNoTypeAsAVideo() throws Exception {
        int id = meetingFromBob("Clips");
        // Both posts use localId 2, yet the wait for two files below expects two separate replies.
        for (String name : new String[]{"photo.jpg", "clip.mp4"}) {
            post(login(BOB), "/secret/sendMeetReply", "types", "2", "meetingId", "" + id, "email", BOB,
                    "annexFile", "meet/" + name, "fileName", name, "length", "1024", "localId", "2");
        }
        // The replies are read straight from the server's state; the last one is clip.mp4.
        List<MeetState.Reply> replies = api.meets().replies(api.meets().find(id));
        replies.get(replies.size() - 1).fileType = 0; // the video, posted last, as a server that gives no type
        MeetChatActiviy chat = openChat(id);
        chat.findViewById(R.id.right).findViewById(R.id.rightIcon).performClick();
        final YunFileActivity files = next(chat, YunFileActivity.class);
        await("both files", () -> items(files, R.id.listview).getCount() == 2);
        // Newest first: the video, then the picture (unless both came in the same millisecond).
        int video = shows(items(files, R.id.listview).getView(0, null, null), "clip.mp4") ? 0 : 1;
        // video is 0 when row 0 shows clip.mp4 and 1 otherwise. The picture is then at row 1 -
        // video.
        ListView list = (ListView) files.findViewById(R.id.listview);
        // Item clicks count header rows, so they are added. For example, with video 0 and one
        // header the click goes to position 2, the picture.
        list.performItemClick(null, 1 - video + list.getHeaderViewsCount(), 0); // the picture
        final ViewPager pager = (ViewPager) next(files, SeeOnViewPaperActivity.class).findViewById(R.id.pager);
        pager.beginFakeDrag(); // a swipe loads the other files around the picture
        pager.fakeDragBy(100);
        pager.endFakeDrag();
        // The pager starts with the picture alone and holds both files only after the drag.
        await("the video's page", () -> pager.getAdapter().getCount() == 2);
        // Moves to the page whose index matches the video's list row.
        pager.setCurrentItem(video);
        idle();
        // instantiateItem for the current page gives back that page's fragment, which must be the
        // video fragment.
        assertEquals(ViewPaperVideoFragment.class,
                pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()).getClass());
    }
}
