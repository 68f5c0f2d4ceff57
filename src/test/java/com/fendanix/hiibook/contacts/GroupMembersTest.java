/*
 * Checks the members screen of one group, opened by tapping that group in the main screen's groups
 * tab. openGroup seeds the book and stores the opened screen and its list in the screen and
 * members fields, which select and addFromMenu then use. The row indexes in the tests count on the
 * list order ann, bob, cid. Members can be taken out of the group, deleted, added through the
 * screen's menu or mailed. Results are read from the book, from the local store through
 * ContactsController, or from the started intent.
 */
package com.fendanix.hiibook.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.ContactsGroupAddpersonActivity;
import com.fendanix.hiibook.activitys.ContactsGroupCreateActivity;
import com.fendanix.hiibook.activitys.ContactsListActivity;
import com.fendanix.hiibook.activitys.WriteEmailActivity;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A group's members (opened from the contacts tab): take out of the group, delete, add, mail them. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest extends ContactsFixture {

    /**
     * Set by openGroup or by the new-group test before select or addFromMenu runs; both read it.
     */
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
        // Dan is put in group "0", not "x7", so he is not a member and x7's list below holds three
        // rows.
        book().putContact("dan@hiibook.test", "Dan", "0");
        ListView groups = groupsTab();
        // groupRow finds x7's row in the tab, and the members screen is opened from the activity
        // that hosts that list.
        groups.performItemClick(null, groupRow(groups, "x7"), 0);
        screen = open(ContactsListActivity.class, next((android.app.Activity) groups.getContext()));
        members = (ListView) screen.findViewById(R.id.listview_contacts);
        assertEquals(3, members.getAdapter().getCount());
    }

    private void select(int position) {
        // Layout makes the list create its row views; child index equals adapter position while
        // the list is unscrolled.
        members.layout(0, 0, 480, 800);
        // Ticks the row through its clickSelView rather than clicking the whole item.
        members.getChildAt(position).findViewById(R.id.clickSelView).performClick();
    }

    @Test
    public void takeOutOfGroupThenDelete() throws Exception {
        openGroup();
        select(0);
        // Taking ann out of the group removes her row (3 to 2) and moves her to group "0" in the
        // book. The wait covers the list's reload.
        screen.findViewById(R.id.view_delete_group).performClick();
        await(() -> members.getAdapter().getCount() == 2);
        assertEquals("0", book().contact("ann@hiibook.test").groupCode);

        // Row 0 is now bob, since ann's row is gone.
        select(0);
        // Deleting a contact asks first, and confirm accepts. bob is then gone from the book and
        // the list drops to one row.
        screen.findViewById(R.id.view_delete_contact).performClick();
        confirm();
        await(() -> members.getAdapter().getCount() == 1);
        assertNull(book().contact("bob@hiibook.test"));
    }

    @Test
    public void addPeopleFromMenu() throws Exception {
        openGroup();
        addFromMenu("dan@hiibook.test");
        // Dan started in "0"; once added, the list holds four rows and his local record is in
        // "x7", flagged for upload.
        await(() -> members.getAdapter().getCount() == 4);
        ContactsInfo saved = ContactsController.getInstance().findContactByEmail("dan@hiibook.test", ME);
        assertEquals("x7", saved.getGroupCode());
        assertEquals(1, saved.getIsUpdate());
    }

    /** The group screen's menu adds the person through ContactsGroupAddpersonActivity. */
    private void addFromMenu(String email) throws Exception {
        // Waits until the person is stored as a LinkUser row in the current database before
        // opening the add screen, whose list the search below expects to hold that person.
        await(() -> com.fendanix.hiibook.MyApplication.getInstance().getCurrentDbUtils().findFirst(
                com.lidroid.xutils.db.sqlite.Selector.from(com.fendanix.hiibook.entitys.LinkUser.class)
                        .where("email", "=", email)) != null);
        ((TitleHeaderBar) screen.findViewById(R.id.header_bar)).getRightImageView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item2).performClick();
        ContactsGroupAddpersonActivity add = open(ContactsGroupAddpersonActivity.class, next(screen));
        ListView people = (ListView) add.findViewById(R.id.listview_contacts);
        // The list is laid out tall so the person's row view exists. The search stops at the first
        // matching email and runs off the adapter's end if the address is missing.
        people.layout(0, 0, 480, 1600);
        int row = 0;
        while (!email.equals(((ContactsInfo) people.getAdapter().getItem(row)).getEmail())) {
            row++;
        }
        // Ticks that row and confirms with the header's right icon; the add screen finishing shows
        // the addition was accepted.
        people.getChildAt(row).findViewById(R.id.clickSelView).performClick();
        ((TitleHeaderBar) add.findViewById(R.id.header_bar)).getRightImageView().performClick();
        assertTrue(add.isFinishing());
    }

    /** A group made from the tab's menu with two people shows those two, and a third added later. */
    @Test
    public void newGroupFromTheTabListsItsMembers() throws Exception {
        // All three people start in group "0", so Team's members can only come from the create
        // screen's picks.
        book().putGroup("0", "未分组");
        book().putGroup("1", "同事");
        book().putGroup("2", "朋友");
        for (String name : new String[]{"ann", "bob", "dan"}) {
            book().putContact(name + "@hiibook.test", name, "0");
        }
        ListView groups = groupsTab();
        android.app.Activity main = (android.app.Activity) groups.getContext();
        // The tab's header bar is reached through the list's parent view, and the create screen is
        // opened from the hosting activity main.
        View tab = (View) groups.getParent();
        ((TitleHeaderBar) tab.findViewById(R.id.header_bar)).getRightImageView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item2).performClick();
        ContactsGroupCreateActivity create = open(ContactsGroupCreateActivity.class, next(main));
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Team");
        ListView people = (ListView) create.findViewById(R.id.listview_contact);
        people.layout(0, 0, 480, 1600);
        // Unlike select, rows here are picked with item clicks. ann and bob are found by address
        // prefix, wherever the list puts them.
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            String email = ((ContactsInfo) people.getAdapter().getItem(i)).getEmail();
            if (email.startsWith("ann@") || email.startsWith("bob@")) {
                people.performItemClick(null, i, 0);
            }
        }
        ((TitleHeaderBar) create.findViewById(R.id.header_bar)).getRightImageView().performClick();
        assertTrue(create.isFinishing());
        // Three seeded groups plus Team make four rows once the tab reloads.
        await(() -> groups.getAdapter().getCount() == 4);
        int team = 0;
        // Finds Team's position in the tab; the loop assumes the group is present.
        while (!"Team".equals(((ContactsGroup) groups.getItemAtPosition(team)).getGroupName())) {
            team++;
        }
        groups.performItemClick(null, team, 0);
        screen = open(ContactsListActivity.class, next(main));
        members = (ListView) screen.findViewById(R.id.listview_contacts);
        // The new group lists exactly its two picked members, and adding dan through the menu then
        // brings it to three.
        assertEquals(2, members.getAdapter().getCount());
        addFromMenu("dan@hiibook.test");
        await(() -> members.getAdapter().getCount() == 3);
    }

    @Test
    public void mailSelectedMembers() throws Exception {
        openGroup();
        // Rows 0 and 2 are ann and cid.
        select(0);
        select(2);
        screen.findViewById(R.id.view_send_mail).performClick();
        Intent write = next(screen);
        assertEquals(WriteEmailActivity.class.getName(), write.getComponent().getClassName());
        WriteEmailSet set = (WriteEmailSet) write.getSerializableExtra("extra_write_init_setting");
        // The chosen addresses reach the write screen as one receiver string, comma-separated in
        // list order with no spaces, inside the MailMessage held by the WriteEmailSet extra.
        assertEquals("ann@hiibook.test,cid@hiibook.test", ((MailMessage) set.getTempSeriable()).getReceiver());
    }
}
