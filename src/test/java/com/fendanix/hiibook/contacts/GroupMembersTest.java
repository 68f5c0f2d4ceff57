package com.fendanix.hiibook.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.ContactsListActivity;
import com.fendanix.hiibook.activitys.WriteEmailActivity;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.model.WriteEmailSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A group's members (opened from the contacts tab): take out of the group, delete, mail them. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest extends ContactsFixture {

    private ContactsListActivity screen;
    private ListView members;

    private void openGroup() throws Exception {
        book().putGroup("0", "未分组");
        book().putGroup("1", "同事");
        book().putGroup("2", "朋友");
        book().putGroup("x7", "Project");
        book().putContact("ann@hiibook.test", "Ann", "x7");
        book().putContact("bob@hiibook.test", "Bob", "x7");
        book().putContact("cid@hiibook.test", "Cid", "x7");
        final ListView groups = groupsTab(openMain());
        await(() -> groups.getAdapter().getCount() == 4);
        groups.performItemClick(null, 3, 3);
        screen = open(ContactsListActivity.class, next((android.app.Activity) groups.getContext()));
        members = (ListView) screen.findViewById(R.id.listview_contacts);
        assertEquals(3, members.getAdapter().getCount());
    }

    private void select(int position) {
        members.layout(0, 0, 480, 800);
        members.getChildAt(position).findViewById(R.id.clickSelView).performClick();
    }

    @Test
    public void takeOutOfGroupThenDelete() throws Exception {
        openGroup();
        select(0);
        screen.findViewById(R.id.view_delete_group).performClick();
        await(() -> members.getAdapter().getCount() == 2);
        assertEquals("0", book().contact("ann@hiibook.test").groupCode);

        select(0);
        screen.findViewById(R.id.view_delete_contact).performClick();
        confirm();
        await(() -> members.getAdapter().getCount() == 1);
        assertNull(book().contact("bob@hiibook.test"));
    }

    @Test
    public void mailSelectedMembers() throws Exception {
        openGroup();
        select(0);
        select(2);
        screen.findViewById(R.id.view_send_mail).performClick();
        Intent write = next(screen);
        assertEquals(WriteEmailActivity.class.getName(), write.getComponent().getClassName());
        WriteEmailSet set = (WriteEmailSet) write.getSerializableExtra("extra_write_init_setting");
        assertEquals("ann@hiibook.test,cid@hiibook.test", ((MailMessage) set.getTempSeriable()).getReceiver());
    }
}
