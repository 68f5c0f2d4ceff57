/*
 * Covers meeting management from the info screen against the test server: making a quick meeting
 * permanent, renaming it, adding and removing members, and changing its image. It also covers a
 * plain member's refused delete, writing after being removed, and another member's rename reaching
 * the chat. Two helpers find the swipe-menu adapter under the info list's wrappers and return
 * either row 0, the header with the meeting's controls, or a member's row. Server-side changes are
 * awaited on the MeetState.Meeting object newest() returns, which the tests poll as the server
 * updates it.
 */
package com.fendanix.hiibook.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.custom.swipemenulistview.SwipeMenuAdapter;
import com.custom.swipemenulistview.SwipeMenuLayout;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AddMeetPersonActivity;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.activitys.MeetInfoActivity;
import com.fendanix.hiibook.activitys.MeetModifyThemeActivity;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.MeetingUserLocal;
import com.lidroid.xutils.db.sqlite.Selector;
import com.fendanix.hiibook.media.Media;
import com.fendanix.hiibook.views.AddViewsGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import standin.server.meet.MeetState;

/** Quick meetings and the meeting-info screen: members, permanence, name, image; what a plain member may not do; another member's rename. */
@RunWith(RobolectricTestRunner.class)
public class MeetInfoTest extends MeetScreens {

    /** The info list's row of the member (its swipe layout), or null. */
    static SwipeMenuLayout memberRow(MeetInfoActivity info, String email) {
        // The loop unwraps adapters until the swipe adapter is reached; row 0 is the header, so
        // members start at row 1, each found by the MeetingUserLocal tagged on its icon, with
        // emails compared without regard to case.
        ListView list = (ListView) info.findViewById(R.id.meetInfo);
        ListAdapter adapter = list.getAdapter();
        while (!(adapter instanceof SwipeMenuAdapter)) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        for (int i = 1; i < adapter.getCount(); i++) {
            SwipeMenuLayout row = (SwipeMenuLayout) adapter.getView(i, null, list);
            MeetingUserLocal member = (MeetingUserLocal) row.getContentView().findViewById(R.id.createrIcon).getTag();
            if (member != null && email.equalsIgnoreCase(member.getEmail())) {
                return row;
            }
        }
        return null;
    }

    static View header(MeetInfoActivity info) {
        ListView list = (ListView) info.findViewById(R.id.meetInfo);
        ListAdapter adapter = list.getAdapter();
        while (!(adapter instanceof SwipeMenuAdapter)) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        // The header is row 0's swipe layout; its content view holds the meeting's controls.
        return ((SwipeMenuLayout) adapter.getView(0, null, list)).getContentView();
    }

    @Test
    public void quickMeetingWithAContactIsTemporaryAndMadePermanentFromInfo() throws Exception {
        MeetChatActiviy chat = quickMeetingWith(BOB);
        final MeetState.Meeting meeting = newest(BOB);
        // A quick meeting starts with isTemp 1, and its starter ME holds SUPER_ADMIN.
        assertEquals(1, meeting.isTemp);
        assertEquals(MeetState.SUPER_ADMIN, meeting.roleOf(ME));

        MeetInfoActivity info = openInfo(chat);
        // The make-permanent control asks first; answering yes makes the server set isTemp to 0.
        header(info).findViewById(R.id.view_forever_assign).performClick();
        clickInDialog(info.getString(R.string.btn_yes));
        await("made permanent", new Callable<Boolean>() {
            public Boolean call() {
                return meeting.isTemp == 0;
            }
        });
    }

    @Test
    public void creatorRenamesAddsAndRemovesMembers() throws Exception {
        MeetInfoActivity info = openInfo(quickMeetingWith(BOB));
        final MeetState.Meeting meeting = newest(BOB);

        header(info).findViewById(R.id.mark_modify_imgView).performClick();
        MeetModifyThemeActivity rename = next(info, MeetModifyThemeActivity.class);
        ((EditText) rename.findViewById(R.id.editName)).setText("Launch");
        // The title bar's menu saves the new name; the server's meeting theme is polled until it
        // shows the name.
        rename.findViewById(R.id.title_bar_menu).performClick();
        await("renamed", new Callable<Boolean>() {
            public Boolean call() {
                return "Launch".equals(meeting.theme);
            }
        });

        header(info).findViewById(R.id.view_add_meet_person).performClick();
        final AddMeetPersonActivity add = next(info, AddMeetPersonActivity.class);
        AddViewsGroup receivers = (AddViewsGroup) add.findViewById(R.id.edit_receiver);
        // The receivers group mixes views, so the address is typed into each auto-complete field
        // found by type.
        for (int i = 0; i < receivers.getChildCount(); i++) {
            if (receivers.getChildAt(i) instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) receivers.getChildAt(i)).setText("carol@hiibook.test");
            }
        }
        add.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        await("Carol added", new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing() && meeting.members().contains("carol@hiibook.test");
            }
        });

        // The swipe menu's second item removes the member; the server's member list is polled
        // until Bob is gone.
        memberRow(info, BOB).getMenuView().getChildAt(1).performClick();
        await("Bob removed", new Callable<Boolean>() {
            public Boolean call() {
                return !meeting.members().contains(BOB);
            }
        });
    }

    @Test
    public void creatorChangesTheMeetingImage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MeetInfoActivity info = openInfo(quickMeetingWith(BOB));
        final MeetState.Meeting meeting = newest(BOB);
        header(info).findViewById(R.id.headIcon).performClick();
        clickInDialog(info.getString(R.string.mail_chat_pop_picSelPhoto));
        File picked = Media.picture("DCIM/picked.png", null);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        // The picker's answer carries the picture's file Uri as data, after which the screen
        // starts a crop request naming its output in EXTRA_OUTPUT.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop screen writes the cut picture where it is told.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        Media.picture(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), null);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The server takes the image before it answers; the app saves it once the answer is in.
        await("the new image saved", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                MeetingLinkLocal local = MyApplication.getInstance().getCurrentDbUtils().findFirst(Selector
                        .from(MeetingLinkLocal.class).where("meetingId", "=", meeting.meetingId));
                // The image counts as saved only when the server's themeImg is set and the local
                // meeting row holds the same value.
                return meeting.themeImg != null && local != null && meeting.themeImg.equals(local.getThemeImg());
            }
        });
        // The key the server recorded must download as a non-empty stored file.
        assertTrue(MeetChatTest.stored(meeting.themeImg).length > 0);
    }

    @Test
    public void plainMemberCannotRemoveOthersAndRemovedMemberCannotWrite() throws Exception {
        // Bob creates the meeting with Carol, so ME is a plain member.
        final int id = meetingFromBob("Bob's", "carol@hiibook.test");
        MeetChatActiviy chat = openChat(id);
        final MeetInfoActivity info = openInfo(chat);
        // The member list fills in after the screen opens, so the test waits for Carol's row.
        await("Carol listed", () -> memberRow(info, "carol@hiibook.test") != null);
        SwipeMenuLayout carol = memberRow(info, "carol@hiibook.test");
        // The screen offers the delete (the role reply gives m_user 0); the server refuses it.
        carol.getMenuView().getChildAt(1).performClick();
        await("refused", new Callable<Boolean>() {
            public Boolean call() {
                return info.getString(R.string.tip_del_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The server keeps Carol as a member after the refused delete.
        assertTrue(api.meets().find(id).members().contains("carol@hiibook.test"));

        // Bob removes ME; a line ME then writes is refused and marked failed.
        post(login(BOB), "/secret/delMeetUser", "meetingId", "" + id, "userlist", "[\"" + ME + "\"]");
        ((EditText) chat.findViewById(R.id.meetEdit)).setText("still here?");
        // The send goes through even though ME was removed; the local row must reach status 3, and
        // the server keeps its two replies.
        chat.findViewById(R.id.textSend).performClick();
        await("the line marked failed", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                MeetingReplyLinkLocal line = MyApplication.getInstance().getCurrentDbUtils().findFirst(
                        Selector.from(MeetingReplyLinkLocal.class).where("replyContent", "=", "still here?"));
                return line != null && line.getStatus() == 3;
            }
        });
        assertEquals(2, api.meets().replies(api.meets().find(id)).size());
    }

    @Test
    public void renameByAnotherMemberShowsInTheChatAndTheList() throws Exception {
        final int id = meetingFromBob("Bob's");
        final MeetChatActiviy chat = openChat(id);
        // Bob renames the meeting through the server and deliverPushes brings the change to the
        // phone. The chat title and the meeting list's row for this meeting must both show the new
        // name.
        post(login(BOB), "/secret/updateMeetingTheme", "meetingId", "" + id, "theme", "Launch");
        deliverPushes();
        final TextView title = (TextView) chat.findViewById(R.id.main_title).findViewById(R.id.title);
        await("the new name shown", new Callable<Boolean>() {
            public Boolean call() {
                return "Launch".equals(title.getText().toString())
                        && "Launch".equals(((MeetingLinkLocal) meetAdapter().getItem(rowOf(id))).getTheme());
            }
        });
    }
}
