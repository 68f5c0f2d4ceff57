/*
 * Drives the creator's permission screens for a quick meeting with BOB. openOverview opens the
 * meeting's info and then the permission overview, and stores the server's record of the meeting
 * for the assertions. switchOn opens one permission screen from the overview and builds it from a
 * parcelled copy of the intent. It then switches BOB's row on and submits. Each test waits for the
 * screen to finish and the server state to change, and the transfer test uses its own list screen
 * instead of switchOn.
 */
package com.fendanix.hiibook.meet;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetAddDelUserPermissionActivity;
import com.fendanix.hiibook.activitys.MeetAdminPermissionActivity;
import com.fendanix.hiibook.activitys.MeetContentSharePermissionActivity;
import com.fendanix.hiibook.activitys.MeetHistoryPermissionActivity;
import com.fendanix.hiibook.activitys.MeetInfoActivity;
import com.fendanix.hiibook.activitys.MeetPermissionAssignActivity;
import com.fendanix.hiibook.activitys.MeetSuperAdminTransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.meet.MeetState;

/** The creator's permission screens, reached from the meeting info of a quick meeting with Bob. */
@RunWith(RobolectricTestRunner.class)
public class MeetPermissionsTest extends MeetScreens {

    /**
     * The server's record of the quick meeting; openOverview sets it and every test's assertions
     * read it.
     */
    MeetState.Meeting meeting;

    MeetPermissionAssignActivity openOverview() throws Exception {
        final MeetInfoActivity info = openInfo(quickMeetingWith(BOB));
        // Read right after the quick meeting is made, so BOB's newest meeting is this one.
        meeting = newest(BOB);
        // The permission row is clicked only once BOB's member row is shown.
        await("members", () -> MeetInfoTest.memberRow(info, BOB) != null);
        MeetInfoTest.header(info).findViewById(R.id.view_permission_assign).performClick();
        final MeetPermissionAssignActivity overview = next(info, MeetPermissionAssignActivity.class);
        // The history text stays empty until the rights have come back from the server.
        await("rights loaded", () -> ((TextView) overview.findViewById(R.id.tv_history)).getText().length() > 0);
        return overview;
    }

    /**
     * Opens the overview's row, switches the member on and submits. The screen gets its meeting
     * through a parcel, as on a phone, since each screen edits the member list it is given.
     */
    static Activity switchOn(Activity overview, int row, Class<? extends Activity> screen, String email) {
        overview.findViewById(row).performClick();
        Parcel parcel = Parcel.obtain();
        shadowOf(overview).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; otherwise createFromParcel would read from past the
        // written intent.
        parcel.setDataPosition(0);
        // setup runs the screen through create, start and resume, so its member list is filled
        // before the loop reads it.
        Activity page = Robolectric.buildActivity(screen, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        ListView list = (ListView) page.findViewById(R.id.list_member_mgr);
        ListAdapter adapter = list.getAdapter();
        // Each row is inflated afresh with a null convertView. The switch is found in the parent
        // of the row's email TextView, and only rows showing the given address are switched on.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView shown = (TextView) adapter.getView(i, null, list).findViewById(R.id.tv_email);
            if (email.equals(shown.getText().toString())) {
                ((CompoundButton) ((View) shown.getParent()).findViewById(R.id.btn_switch_permission_mgr)).setChecked(true);
            }
        }
        // Submits by clicking the header-bar text equal to feed_back_menu_text; clickText climbs
        // to a clickable parent if needed.
        clickText(page.findViewById(R.id.header_bar), page.getString(R.string.feed_back_menu_text));
        return page;
    }

    @Test
    public void creatorMakesBobAnAdmin() throws Exception {
        final MeetPermissionAssignActivity overview = openOverview();
        final Activity admins = switchOn(overview, R.id.view_mgr_permission, MeetAdminPermissionActivity.class, BOB);
        // Passes once the screen has finished and the server reports BOB as ADMIN.
        await("Bob an admin", () -> admins.isFinishing() && MeetState.ADMIN.equals(meeting.roleOf(BOB)));
        // With one admin, the overview's admin description reads one person.
        assertEquals("1人", ((TextView) overview.findViewById(R.id.tv_admin_desc)).getText().toString());
    }

    @Test
    public void creatorTakesBobsShareHistoryAndMemberRights() throws Exception {
        MeetPermissionAssignActivity overview = openOverview();
        final Activity share = switchOn(overview, R.id.view_content_share, MeetContentSharePermissionActivity.class, BOB);
        // Switching BOB on in the share screen leaves his m_sharecontent module at 0 on the
        // server.
        await("no sharing", () -> share.isFinishing() && meeting.module(BOB, "m_sharecontent") == 0);
        final Activity history = switchOn(overview, R.id.view_history, MeetHistoryPermissionActivity.class, BOB);
        await("no history", () -> history.isFinishing() && meeting.module(BOB, "m_history") == 0);
        final Activity members = switchOn(overview, R.id.view_add_del_user, MeetAddDelUserPermissionActivity.class, BOB);
        // The three screens are opened one after another from the same overview. Each one is
        // awaited until it finishes before the next row is clicked.
        await("member rights", () -> members.isFinishing() && meeting.module(BOB, "m_user") == 0);
        // Bob's phone is now refused the meeting's history.
        assertEquals(2, call(login(BOB), "/secret/findMeetHistoryById", "meetingId", "" + meeting.meetingId)
                .get("code").getAsInt());
    }

    @Test
    public void creatorHandsTheMeetingToBob() throws Exception {
        MeetPermissionAssignActivity overview = openOverview();
        // The super-admin row opens its screen directly, without the parcel copy that switchOn
        // makes.
        overview.findViewById(R.id.view_super_admin_permission).performClick();
        final MeetSuperAdminTransferActivity transfer = next(overview, MeetSuperAdminTransferActivity.class);
        ListView list = (ListView) transfer.findViewById(R.id.list_member_mgr);
        // Selects the first row of the member list; the assertions below expect that row to be
        // BOB.
        list.performItemClick(null, 0, 0);
        clickText(transfer.findViewById(R.id.header_bar), transfer.getString(R.string.feed_back_menu_text));
        await("Bob the creator", () -> transfer.isFinishing() && MeetState.SUPER_ADMIN.equals(meeting.roleOf(BOB)));
        // After the transfer, the former creator ME is left with the ordinary USER role.
        assertEquals(MeetState.USER, meeting.roleOf(ME));
    }
}
