package com.fendanix.hiibook.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.ContactGroupManagerActivity;
import com.fendanix.hiibook.activitys.ContactGroupSelListActivity;
import com.fendanix.hiibook.activitys.ContactNewBookActivity;
import com.fendanix.hiibook.activitys.ContactsGroupCreateActivity;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The contacts screen's menu: create a group with people, manage groups; a profile's group choice. */
@RunWith(RobolectricTestRunner.class)
public class GroupEditTest extends ContactsFixture {

    /**
     * Opens a menu item's screen. The header's right icon shows a dialog, so the item is looked up
     * in the latest dialog only after that click; the screen it starts is then opened as the given
     * type.
     */
    private <T extends Activity> T fromMenu(ContactNewBookActivity book, int item, Class<T> type) {
        ((TitleHeaderBar) book.findViewById(R.id.header_bar)).getRightImageView().performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        return open(type, next(book));
    }

    /**
     * Scans ME's active groups in order and returns the first whose name matches exactly. It
     * returns null when none matches, which the deletion test relies on.
     */
    private static ContactsGroup localGroup(String name) {
        for (ContactsGroup group : ContactsController.getInstance().getActiveGroups(ME)) {
            if (name.equals(group.getGroupName())) {
                return group;
            }
        }
        return null;
    }

    /** The row of a list of contacts (by address) or groups (by the name shown). */
    private static int row(ListView list, String text) {
        // Laying the list out in a 480 by 1600 box makes it create its row views. Only those
        // created rows are searched, and their child indexes match adapter positions while the
        // list is unscrolled, so a row further down is reported as missing.
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Contact items match by email address. Any other item, such as a group, matches when
            // some text in its row view equals the text.
            if (item instanceof ContactsInfo ? text.equals(((ContactsInfo) item).getEmail())
                    : shows(list.getChildAt(i), text)) {
                return i;
            }
        }
        // The message is the text sought, so a failing test names the row it could not find.
        throw new AssertionError(text);
    }

    /**
     * Searches the view tree depth-first for a TextView (EditText included) whose whole text
     * equals the given text; partial matches don't count.
     */
    private static boolean shows(android.view.View view, String text) {
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString());
    }

    @Test
    public void createGroupWithPersonRefusingTakenName() throws Exception {
        // The seeded data already uses the name "Project", so the first confirm only shows the
        // already-exists tip and leaves the screen open.
        ContactsGroupCreateActivity create = fromMenu(openBook(), R.id.item2, ContactsGroupCreateActivity.class);
        EditText name = (EditText) create.findViewById(R.id.et_group_name);
        TitleHeaderBar header = (TitleHeaderBar) create.findViewById(R.id.header_bar);
        name.setText("Project");
        header.getRightImageView().performClick();
        assertEquals(create.getString(R.string.tip_group_is_exists), ShadowToast.getTextOfLatestToast());

        name.setText("Team");
        ListView people = (ListView) create.findViewById(R.id.listview_contact);
        // Tapping ann's row marks her for the new group.
        people.performItemClick(null, row(people, "ann@hiibook.test"), 0);
        header.getRightImageView().performClick();
        // A fresh name with one person closes the screen. The new group is flagged for upload
        // (isUpdate 1), and ann's contact now carries its group code.
        assertTrue(create.isFinishing());
        ContactsGroup team = localGroup("Team");
        assertEquals(1, team.getIsUpdate());
        assertEquals(team.getGroupCode(), ContactsController.getInstance().findContactByEmail("ann@hiibook.test", ME).getGroupCode());
    }

    @Test
    public void manageGroupsKeepsSystemGroups() throws Exception {
        ContactGroupManagerActivity manager = fromMenu(openBook(), R.id.item3, ContactGroupManagerActivity.class);
        ListView groups = (ListView) manager.findViewById(R.id.listview_contacts);
        int count = groups.getAdapter().getCount();
        // The row count is taken first so the later deletion can be measured. Delete on the row
        // showing "同事" is refused with a toast.
        groups.getChildAt(row(groups, "同事")).findViewById(R.id.del_text).performClick();
        assertEquals(manager.getString(R.string.tip_system_group_can_not_delete), ShadowToast.getTextOfLatestToast());

        // Deleting "Project" drops one row and removes the group from the local store. Its member
        // ann moves to group code "0" and is flagged for upload.
        groups.getChildAt(row(groups, "Project")).findViewById(R.id.del_text).performClick();
        assertEquals(count - 1, groups.getAdapter().getCount());
        assertNull(localGroup("Project"));
        ContactsInfo ann = ContactsController.getInstance().findContactByEmail("ann@hiibook.test", ME);
        assertEquals("0", ann.getGroupCode());
        assertEquals(1, ann.getIsUpdate());
    }

    @Test
    public void profileChoosesContactsGroup() throws Exception {
        ContactNewBookActivity book = openBook();
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) book.findViewById(R.id.listview_contact_group);
        int project = 0;
        // Finds the index of "Project" in the expandable list; the loop assumes the group is
        // there.
        while (!"Project".equals(((ContactsGroup) list.getExpandableListAdapter().getGroup(project)).getGroupName())) {
            project++;
        }
        // Clicking the group's flat position expands it, so the following click on its first child
        // lands on that member's row and opens the profile.
        list.performItemClick(null, list.getFlatListPosition(
                android.widget.ExpandableListView.getPackedPositionForGroup(project)), 0);
        list.performItemClick(null, list.getFlatListPosition(
                android.widget.ExpandableListView.getPackedPositionForChild(project, 0)), 0);
        PersonalActivity profile = open(PersonalActivity.class, next(book));
        // The profile's group row is pressed only after its findContacts request has been served.
        await(() -> api.handledPaths().contains("/secret/findContacts"));
        profile.findViewById(R.id.groupContainer).performClick();
        ContactGroupSelListActivity choose = open(ContactGroupSelListActivity.class, next(profile));
        ListView groups = (ListView) choose.findViewById(R.id.listview_contacts);
        // Choosing "同事" closes the chooser and sets ann's group code to "1", while the profile
        // itself stays open.
        groups.performItemClick(null, row(groups, "同事"), 0);
        assertTrue(choose.isFinishing());
        assertEquals("1", ContactsController.getInstance().findContactByEmail("ann@hiibook.test", ME).getGroupCode());
        assertFalse(profile.isFinishing());
    }
}
