/*
 * Checks that a member picked from the phone's contacts is added to the server's meeting. The test
 * installs two contacts and opens the add-member screen of a quick meeting with BOB. It builds the
 * receiver picker from the intent that screen started, picks one row, and hands the picker's
 * result back before submitting. Only the picked contact may end up in the meeting.
 */
package com.fendanix.hiibook.meet;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AddMeetPersonActivity;
import com.fendanix.hiibook.activitys.AddReceiverActivity;
import com.fendanix.hiibook.activitys.MeetInfoActivity;
import com.fendanix.hiibook.adapters.AddReceiverAdapter;
import com.fendanix.hiibook.contacts.PhoneBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import standin.server.meet.MeetState;

/** Adding a meeting member from the phone's contacts, through the receiver picker. */
@RunWith(RobolectricTestRunner.class)
public class MeetPhoneContactsTest extends MeetScreens {

    @Test
    public void phoneContactBecomesMember() throws Exception {
        // Arguments are name and address pairs, so this makes two contacts.
        PhoneBook.install("Dan", "dan@hiibook.test", "Carol", "carol@hiibook.test");
        MeetInfoActivity info = openInfo(quickMeetingWith(BOB));
        final MeetState.Meeting meeting = newest(BOB);
        MeetInfoTest.header(info).findViewById(R.id.view_add_meet_person).performClick();
        final AddMeetPersonActivity add = next(info, AddMeetPersonActivity.class);
        add.findViewById(R.id.phoneContactView).performClick();
        // The picker is started for a result; its request intent is kept to route the result back
        // later.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        AddReceiverActivity phone = Robolectric.buildActivity(AddReceiverActivity.class, pick.intent).setup().get();
        final ListView list = (ListView) phone.findViewById(R.id.listView1);
        ListAdapter adapter = list.getAdapter();
        // Unwraps wrapper adapters, such as one adding headers, until it reaches the picker's own
        // adapter. A non-wrapper of any other type ends the loop with a ClassCastException.
        while (!(adapter instanceof AddReceiverAdapter)) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        final ListAdapter rows = adapter;
        // Contacts load in the background, so the count is polled until both are there.
        await("the phone contacts", new Callable<Boolean>() {
            public Boolean call() {
                return rows.getCount() == 2;
            }
        });
        // Listed by address: Carol first.
        rows.getView(0, null, list).performClick();
        // Confirms the pick, which leaves a result code and intent on the picker.
        phone.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        // The two screens were built separately, so the picker's result is handed to the add
        // screen by hand with the original request intent.
        shadowOf(add).receiveResult(pick.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        add.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        // Dan must be absent, which shows that only the picked row was added.
        await("Carol added", new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing() && meeting.members().contains("carol@hiibook.test")
                        && !meeting.members().contains("dan@hiibook.test");
            }
        });
    }
}
