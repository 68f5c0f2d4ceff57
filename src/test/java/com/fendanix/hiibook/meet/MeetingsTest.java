/*
 * Drives the meetings tab through its real views and checks the outcome in three places: the list
 * adapter, the local MeetLocalController store and the server's meeting state in api. Each test
 * taps a view, then polls with await until a condition over those places holds. taskEnded reads
 * only the latest dialog, so it is always paired with a state check. Adapter position 0 is a
 * header row holding the search box and the mark-all-read control, so meeting rows start at 1. The
 * create helper submits at once and does not wait, so callers await its outcome.
 */
package com.fendanix.hiibook.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.activitys.MeetCreateGroupActivity;
import com.fendanix.hiibook.activitys.MeetAddPersonActivity;
import com.fendanix.hiibook.activitys.MeetInfoActivity;
import com.fendanix.hiibook.activitys.MeetSearchActivity;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.server.meet.MeetState;

/** The meetings tab, from the program's start, against the API and push stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest extends MeetScreens {

    /**
     * Builds a fresh row view straight from the adapter's current data with the list as parent, so
     * a row can be tapped whether or not the ListView has laid it out; callers pass rowOf(id),
     * which is looked up anew each time.
     */
    View rowView(int position) {
        return meetAdapter().getView(position, null, (ViewGroup) meetTab.getView().findViewById(R.id.meet));
    }

    /**
     * Reaches the create screen from the tab's title menu, types the name and taps the header
     * bar's right-side button through its image's parent view.
     */
    MeetCreateGroupActivity create(String name) {
        meetTab.getView().findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        MeetCreateGroupActivity create = next(main, MeetCreateGroupActivity.class);
        ((EditText) create.findViewById(R.id.edit_name)).setText(name);
        TitleHeaderBar bar = (TitleHeaderBar) create.findViewById(R.id.header_bar);
        ((View) bar.getRightImageView().getParent()).performClick();
        return create;
    }

    /** The task that the last tap started has ended: its onPostExecute closed the progress dialog. */
    static boolean taskEnded() {
        // An older dialog that has already closed also reads as ended, which is why every await
        // pairs this with a check of the state the task should have changed.
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void listShowsUnreadCountsAndPinsReadsAndClears() throws Exception {
        final int id = meetingFromBob("Plans");
        // The meeting Bob starts carries two lines: this row's msgTag badge reads "2", and the
        // chat test expects a third reply after a single send.
        assertEquals("2", ((TextView) rowView(rowOf(id)).findViewById(R.id.msgTag)).getText().toString());

        // Marks the row through clickSelView, then topContainer acts on the marked meeting; the
        // await checks getTopSetMeetEntity().isTop().
        rowView(rowOf(id)).findViewById(R.id.clickSelView).performClick();
        meetTab.getView().findViewById(R.id.topContainer).performClick();
        await("the meeting pinned", new Callable<Boolean>() {
            public Boolean call() {
                // rowOf(id) is read again on every poll rather than kept, so the check follows the
                // meeting to whatever position the adapter now gives it.
                MeetingLinkLocal m = (MeetingLinkLocal) meetAdapter().getItem(rowOf(id));
                return taskEnded() && m.getTopSetMeetEntity() != null && m.getTopSetMeetEntity().isTop();
            }
        });

        // Position 0 is the header row, not this meeting's row; its setRead is expected to clear
        // the unread count of this meeting too.
        meetAdapter().getView(0, null, null).findViewById(R.id.setRead).performClick();
        await("all read", new Callable<Boolean>() {
            public Boolean call() {
                return taskEnded() && ((MeetingLinkLocal) meetAdapter().getItem(rowOf(id))).getMsgNum() == 0;
            }
        });

        // The same mark-then-act pattern with delteContainer: the meeting must stay in the local
        // store while its newest reply, getMeetRlyNew, becomes null.
        rowView(rowOf(id)).findViewById(R.id.clickSelView).performClick();
        meetTab.getView().findViewById(R.id.delteContainer).performClick();
        await("messages cleared", new Callable<Boolean>() {
            public Boolean call() {
                return taskEnded() && MeetLocalController.getInstance(MyApplication.getInstance()).getMeetingLink(id) != null
                        && ((MeetingLinkLocal) meetAdapter().getItem(rowOf(id))).getMeetRlyNew() == null;
            }
        });
    }

    @Test
    public void chatSendsTextAndOtherMembersLinesArrive() throws Exception {
        final int id = meetingFromBob("Chat");
        MeetChatActiviy chat = openChat(id);
        ((EditText) chat.findViewById(R.id.meetEdit)).setText("on my way");
        chat.findViewById(R.id.textSend).performClick();
        // Bob's two lines are already on the server, so a count of 3 means the typed line arrived;
        // get(2) below is that third reply.
        await("the line on the server", new Callable<Boolean>() {
            public Boolean call() {
                return api.meets().replies(api.meets().find(id)).size() == 3;
            }
        });
        MeetState.Reply sent = api.meets().replies(api.meets().find(id)).get(2);
        assertEquals("on my way", sent.replyContent);
        assertEquals(ME, sent.email);
        // Bob gets it as a push of code 3.
        assertEquals(3, ((Number) api.meets().takePushes(BOB).get(0).get("code")).intValue());
    }

    @Test
    public void creatorDissolvesAndMemberQuitsFromMeetingInfo() throws Exception {
        final int bobs = meetingFromBob("Bob's");
        // The await checks both the server and that the tab lists the meeting; rowOf must be above
        // 0 because position 0 is the header row.
        create("Mine");
        await("created", new Callable<Boolean>() {
            public Boolean call() {
                return meetingNamed("Mine") != null && rowOf(meetingNamed("Mine").meetingId) > 0;
            }
        });
        final int mine = meetingNamed("Mine").meetingId;
        // Covers both roles: on the meeting ME created, the menu offers dissolution, and on Bob's
        // it offers exit; the text picked on the next lines follows id == mine.
        for (final int id : new int[]{mine, bobs}) {
            final MeetInfoActivity info = openInfo(openChat(id));
            info.findViewById(R.id.imv_btn_menu).performClick();
            clickInDialog(info.getString(id == mine ? R.string.dissolution_meetings : R.string.exit_meet));
            clickInDialog(info.getString(R.string.confirm));
            await("left", new Callable<Boolean>() {
                public Boolean call() {
                    // Leaving counts as done only when the info screen is finishing and the row is
                    // gone from the tab, where rowOf gives -1.
                    return info.isFinishing() && rowOf(id) < 0;
                }
            });
        }
        // Dissolving removes the whole meeting from the server, while quitting only drops ME from
        // Bob's member list.
        assertNull(api.meets().find(mine));
        assertFalse(api.meets().find(bobs).members().contains(ME));
    }

    @Test
    public void createMeetingWithNameAndMembersIsListed() throws Exception {
        final MeetCreateGroupActivity create = create("Budget");
        await("the meeting created and stored", new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the create screen to finish, the server meeting to exist and the local
                // link to be stored, so the stored theme can be read below.
                return create.isFinishing() && meetingNamed("Budget") != null && MeetLocalController
                        .getInstance(MyApplication.getInstance()).getMeetingLink(meetingNamed("Budget").meetingId) != null;
            }
        });
        MeetState.Meeting onServer = meetingNamed("Budget");
        // The creator is recorded on the server with the SUPER_ADMIN role.
        assertEquals(MeetState.SUPER_ADMIN, onServer.roleOf(ME));
        assertEquals("Budget", MeetLocalController.getInstance(MyApplication.getInstance())
                .getMeetingLink(onServer.meetingId).getTheme());
    }

    @Test
    public void membersPickedAndConfirmedJoinTheNewMeeting() throws Exception {
        // Starts like create() but adds a member before submitting.
        meetTab.getView().findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        final MeetCreateGroupActivity create = next(main, MeetCreateGroupActivity.class);
        ((EditText) create.findViewById(R.id.edit_name)).setText("Team");
        ((GridView) create.findViewById(R.id.personsGridView)).performItemClick(null, 0, 0);
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        MeetAddPersonActivity add = Robolectric.buildActivity(MeetAddPersonActivity.class, pick).setup().get();
        ((EditText) add.findViewById(R.id.searchEdit)).setText("carol@hiibook.test ");
        assertTrue(clickText(add.findViewById(R.id.header_bar), add.getString(R.string.linkman_search_confirm)));
        assertTrue(add.isFinishing());
        // Hands the picker's result code and intent back to the create screen, as the framework
        // would once the picker finishes.
        shadowOf(create).receiveResult(pick, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Here the header bar is submitted by its btn_create text, not through the right image as
        // in create().
        clickText(create.findViewById(R.id.header_bar), create.getString(R.string.btn_create));
        await("the meeting created with Carol", new Callable<Boolean>() {
            public Boolean call() {
                return meetingNamed("Team") != null && meetingNamed("Team").members().contains("carol@hiibook.test");
            }
        });
    }

    @Test
    public void emptyMeetingNameIsRefused() throws Exception {
        MeetCreateGroupActivity create = create("");
        // Lets pending work run before asserting that the screen stayed open, showed the
        // theme-not-null toast and created nothing named "" on the server.
        idle();
        assertFalse(create.isFinishing());
        assertEquals(create.getString(R.string.tip_meeting_theme_not_null), ShadowToast.getTextOfLatestToast());
        assertNull(meetingNamed(""));
    }

    @Test
    public void searchFindsAMeetingByNameAndOpensIt() throws Exception {
        int id = meetingFromBob("Quarterly plans");
        ListView list = (ListView) meetTab.getView().findViewById(R.id.meet);
        // The search box sits in the header row at adapter position 0.
        meetAdapter().getView(0, null, list).findViewById(R.id.search_contain).performClick();
        final MeetSearchActivity search = next(main, MeetSearchActivity.class);
        ((EditText) search.findViewById(R.id.editText1)).setText("Quarter");
        final ListView found = (ListView) search.findViewById(R.id.listView_search);
        // "Quarter" is a prefix of "Quarterly plans"; exactly one hit is expected.
        await("found", () -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        // The chat opened from the hit receives the MeetingLinkLocal under "meet_details", and its
        // id must be the one just made.
        assertEquals(id, ((MeetingLinkLocal) next(search, MeetChatActiviy.class).getIntent()
                .getSerializableExtra("meet_details")).getMeetingId());
    }
}
