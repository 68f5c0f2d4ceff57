/*
 * Checks the main screen's contacts tab against the groups the API server's book holds for ME.
 * openTab seeds four groups, with codes 0, 1, 2 and x7, puts Ann in x7, opens the tab through
 * ContactsFixture.groupsTab and asserts four rows. Rows are then located by group code with
 * groupRow, never by fixed position. The tests cover a server-side group arriving through the sync
 * alarm, deleting a checked group, mailing the members of checked groups, and refusals for group 0
 * and for a revoked token.
 */
package com.fendanix.hiibook.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.WriteEmailActivity;
import com.fendanix.hiibook.model.WriteEmailSet;
import org.robolectric.shadows.ShadowToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contacts tab: the groups the start-up sync and the sync alarm bring, deleting and mailing selected groups. */
@RunWith(RobolectricTestRunner.class)
public class ContactGroupsTest extends ContactsFixture {

    private ListView openTab() throws Exception {
        // The book must be filled before groupsTab, since that opens the main screen whose
        // start-up sync fetches it.
        book().putGroup("0", "未分组");
        book().putGroup("1", "同事");
        book().putGroup("2", "朋友");
        book().putGroup("x7", "Project");
        book().putContact("ann@hiibook.test", "Ann", "x7");
        ListView groups = groupsTab();
        assertEquals(4, groups.getAdapter().getCount());
        return groups;
    }

    /** The sync alarm brings a group added on the server to the open tab. */
    @Test
    public void syncAlarmBringsNewGroup() throws Exception {
        ListView list = openTab();
        // This group is added after the tab is open; alarm then waits until the list shows five
        // rows.
        book().putGroup("x8", "Travel");
        alarm(list, 5);
        // The row is found by code, because the order follows local ids.
        assertEquals("Travel", ((com.fendanix.hiibook.entitys.ContactsGroup) list.getItemAtPosition(groupRow(list, "x8"))).getGroupName());
    }

    @Test
    public void deleteSelectedGroup() throws Exception {
        ListView list = openTab();
        ((CheckBox) list.getChildAt(groupRow(list, "x7")).findViewById(R.id.checkbox_edit)).setChecked(true);
        list.getRootView().findViewById(R.id.view_delete_group).performClick();
        confirm();
        // First waits for the server to drop the group, then for the local list to go from 4 to 3
        // rows.
        await(() -> book().group("x7") == null);
        await(() -> list.getAdapter().getCount() == 3);
        // The deleted group's contact is moved to group "0" on the server.
        assertEquals("0", book().contact("ann@hiibook.test").groupCode);
    }

    /** The colleague group's own members, not the ungrouped ones, join the project's. */
    @Test
    public void mailSelectedGroups() throws Exception {
        // Hal is in group "1" and Ivy in "0"; only groups x7 and "1" are checked below.
        book().putContact("hal@hiibook.test", "Hal", "1");
        book().putContact("ivy@hiibook.test", "Ivy", "0");
        ListView list = openTab();
        ((CheckBox) list.getChildAt(groupRow(list, "x7")).findViewById(R.id.checkbox_edit)).setChecked(true);
        ((CheckBox) list.getChildAt(groupRow(list, "1")).findViewById(R.id.checkbox_edit)).setChecked(true);
        list.getRootView().findViewById(R.id.view_send_mail).performClick();
        // The list's context is the main activity, which started the write screen.
        android.content.Intent write = next((android.app.Activity) list.getContext());
        assertEquals(WriteEmailActivity.class.getName(), write.getComponent().getClassName());
        WriteEmailSet set = (WriteEmailSet) write.getSerializableExtra("extra_write_init_setting");
        // Receivers are joined with commas: Ann from x7, then Hal from "1". Ivy is left out
        // because group "0" is not checked.
        assertEquals("ann@hiibook.test,hal@hiibook.test", ((com.fendanix.hiibook.entitys.MailMessage) set.getTempSeriable()).getReceiver());
    }

    /** The ungrouped group cannot be deleted; an expired login keeps the group on both sides. */
    @Test
    public void deleteRefusedForUngroupedAndExpiredLogin() throws Exception {
        ListView list = openTab();
        View delete = list.getRootView().findViewById(R.id.view_delete_group);
        CheckBox ungrouped = (CheckBox) list.getChildAt(groupRow(list, "0")).findViewById(R.id.checkbox_edit);
        ungrouped.setChecked(true);
        // While group "0" is checked, the delete view is not clickable.
        assertFalse(delete.isClickable());
        ungrouped.setChecked(false);

        // With ME's tokens revoked, the delete fails with the tip_del_failed toast; four rows
        // remain and the server keeps x7.
        api.accounts().revokeTokens(ME);
        ((CheckBox) list.getChildAt(groupRow(list, "x7")).findViewById(R.id.checkbox_edit)).setChecked(true);
        delete.performClick();
        confirm();
        final String failed = list.getContext().getString(R.string.tip_del_failed);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, list.getAdapter().getCount());
        assertNotNull(book().group("x7"));
    }
}
