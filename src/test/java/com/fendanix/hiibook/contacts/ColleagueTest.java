/*
 * Drives the colleague group's screen against the contacts the API server's book holds for ME. The
 * book holds group "0" and group "1", with Hal in "1" and Ivy in "0". After openMain, the test
 * waits until Ivy is in the local LinkUser table; the colleague screen then shows one member row.
 * Ivy is added through the group's picker, and both the list and the saved contact are checked.
 * The first member is then deleted through the long-press menu and the confirm dialog.
 */
package com.fendanix.hiibook.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.GroupAddpersonActivity;
import com.fendanix.hiibook.activitys.MyColleague;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My colleagues (the colleague group): add people to it, delete one. */
@RunWith(RobolectricTestRunner.class)
public class ColleagueTest extends ContactsFixture {

    @Test
    public void addColleagueThenDeleteOne() throws Exception {
        book().putGroup("0", "未分组");
        book().putGroup("1", "同事");
        book().putContact("hal@hiibook.test", "Hal", "1");
        book().putContact("ivy@hiibook.test", "Ivy", "0");
        main = openMain();
        // Ivy's local row appears only after the start-up sync saves it, so the screen is not
        // opened before that.
        await(() -> MyApplication.getInstance().getCurrentDbUtils().findFirst(
                Selector.from(LinkUser.class).where("email", "=", "ivy@hiibook.test")) != null);
        final MyColleague colleagues = open(MyColleague.class, new Intent(main, MyColleague.class));
        final ListView list = (ListView) colleagues.findViewById(R.id.add_listview);
        // Positions clicked on the list include headers, so the header count is kept; rows are
        // counted on the wrapped adapter, which excludes them.
        final int headers = list.getHeaderViewsCount();
        final ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Only Hal is a member at first.
        assertEquals(1, rows.getCount());

        // The add-person row opens the colleague group's picker once the groups have loaded.
        final Intent[] picker = new Intent[1];
        // Clicks the last header, the add-person row, until the started intent carries the group
        // parcelable; each try consumes one started intent.
        await(() -> {
            list.performItemClick(null, headers - 1, 0);
            picker[0] = next(colleagues);
            return picker[0].getExtras().getParcelable("extra_acontactsgroup_tag") != null;
        });
        GroupAddpersonActivity add = open(GroupAddpersonActivity.class, picker[0]);
        ListView people = (ListView) add.findViewById(R.id.listview_contacts);
        // The list gets a layout so that getChildAt returns row views; the child index matches the
        // item position only while the list is unscrolled.
        people.layout(0, 0, 480, 1600);
        // The search starts at position 1 and stops at Ivy's row.
        int ivyRow = 1;
        while (!"ivy@hiibook.test".equals(((ContactsInfo) people.getItemAtPosition(ivyRow)).getEmail())) {
            ivyRow++;
        }
        people.getChildAt(ivyRow).findViewById(R.id.clickSelView).performClick();
        ((TitleHeaderBar) add.findViewById(R.id.header_bar)).getRightImageView().performClick();
        // The header bar's right image confirms the choice and closes the picker.
        assertTrue(add.isFinishing());
        // The new member reaches the list asynchronously, growing it from 1 to 2.
        await(() -> rows.getCount() == 2);
        ContactsInfo ivy = ContactsController.getInstance().findContactByEmail("ivy@hiibook.test", ME);
        assertEquals("1", ivy.getGroupCode());
        assertEquals(1, ivy.getIsUpdate());

        // Long-presses position headers, the first member row, which the final assertion shows is
        // Hal's.
        list.getOnItemLongClickListener().onItemLongClick(list, null, headers, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        confirm();
        // After the confirm tap and the looper idle, the list is back to one row without a further
        // wait.
        assertEquals(1, rows.getCount());
        assertNull(ContactsController.getInstance().findContactByEmail("hal@hiibook.test", ME));
    }
}
