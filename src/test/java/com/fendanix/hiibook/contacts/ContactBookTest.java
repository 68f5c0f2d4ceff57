/*
 * Exercises the contacts screen opened from the left menu. ContactsFixture.openBook fills the
 * server book with Ann in group x7 and waits for the expandable list to show five groups. One test
 * follows the header bar's add menu to the manual add screen: an empty address is refused with a
 * toast, then a filled one is saved locally. Another searches for Ann, opens her profile and
 * deletes her there. The third uses searchFrom to search from both the contacts screen and the
 * main screen's contacts tab.
 */
package com.fendanix.hiibook.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AddLinkManActivity;
import com.fendanix.hiibook.activitys.ContactNewBookActivity;
import com.fendanix.hiibook.activitys.LinkManSearchActivity;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The left menu's contacts screen: adding a contact by hand; searching; a contact's profile. */
@RunWith(RobolectricTestRunner.class)
public class ContactBookTest extends ContactsFixture {

    @Test
    public void addContactByHandRefusesEmptyAddress() throws Exception {
        ContactNewBookActivity screen = openBook();
        ((com.fendanix.hiibook.widgets.TitleHeaderBar) screen.findViewById(R.id.header_bar)).getRightImageView().performClick();
        // item1 of the dialog the header bar's right image opens is the entry that leads to
        // AddLinkManActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        AddLinkManActivity add = open(AddLinkManActivity.class, next(screen));
        // The menu view inside main_title acts as the save button.
        add.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        // With no address the toast asks for one and the screen stays open.
        assertEquals(add.getString(R.string.input_email_address), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.accountTitle).findViewById(R.id.content)).setText("carl@hiibook.test");
        ((EditText) add.findViewById(R.id.accountName).findViewById(R.id.content)).setText("Carl");
        add.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        assertTrue(add.isFinishing());
        ContactsInfo carl = ContactsController.getInstance().findContactByEmail("carl@hiibook.test", ME);
        // A contact added by hand is saved in group "0" with isUpdate 1.
        assertEquals("0", carl.getGroupCode());
        assertEquals(1, carl.getIsUpdate());
    }

    @Test
    public void searchFindsSyncedContactAndProfileDeletesIt() throws Exception {
        openBook();
        // Waits until the start-up sync has stored Ann locally before searching for her.
        await(() -> MyApplication.getInstance().getCurrentDbUtils().findFirst(
                Selector.from(LinkUser.class).where("email", "=", "ann@hiibook.test")) != null);
        LinkManSearchActivity search = open(LinkManSearchActivity.class, LinkManSearchActivity.createIntent(main));
        ((EditText) search.findViewById(R.id.editText1)).setText("ann");
        ListView results = (ListView) search.findViewById(R.id.listView_search);
        // The count is checked straight after setText, with no wait, and must be exactly one.
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        Intent profileIntent = next(search);
        assertEquals(PersonalActivity.class.getName(), profileIntent.getComponent().getClassName());

        PersonalActivity profile = open(PersonalActivity.class, profileIntent);
        // Waits until the server has handled the profile's /secret/findContacts request before
        // using the menu.
        await(() -> api.handledPaths().contains("/secret/findContacts"));
        profile.findViewById(R.id.title_bar_menu).performClick();
        // itemBottom in the profile's menu dialog deletes the contact, which is gone locally at
        // once.
        ShadowDialog.getLatestDialog().findViewById(R.id.itemBottom).performClick();
        assertNull(ContactsController.getInstance().findContactByEmail("ann@hiibook.test", ME));
    }

    @Test
    public void searchFrameOnTheTabAndTheBookFindsByNameAndAddressAndOpensTheProfile() throws Exception {
        ContactNewBookActivity screen = openBook();
        await(() -> MyApplication.getInstance().getCurrentDbUtils().findFirst(
                Selector.from(LinkUser.class).where("email", "=", "ann@hiibook.test")) != null);
        // Searches by name from the contacts screen, with the window's whole view tree as the
        // root.
        assertEquals("ann@hiibook.test", searchFrom(screen, screen.getWindow().getDecorView(), "Ann"));
        // The tab list's parent holds the search frame; here the search uses a partial address.
        View tab = (View) groupsTab(main).getParent();
        assertEquals("ann@hiibook.test", searchFrom(main, tab, "ann@hiibook"));
    }

    /** Taps the search frame under root, types into the search that opens, taps the one contact found. */
    static String searchFrom(FragmentActivity host, View root, String typed) throws Exception {
        // The looper is idled before the header's height is read, so the assertion sees the frame
        // laid out and visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(root.findViewById(R.id.head_container).getHeight() > 0);
        root.findViewById(R.id.edit_frame).performClick();
        // The search fragment replaces replace_page asynchronously after the frame is tapped.
        await(() -> host.getSupportFragmentManager().findFragmentById(R.id.replace_page) != null);
        View search = host.getSupportFragmentManager().findFragmentById(R.id.replace_page).getView();
        ((EditText) search.findViewById(R.id.editText1)).setText(typed);
        ListView results = (ListView) search.findViewById(R.id.listView_search);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        Intent profile = next(host);
        assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent's "account" extra carries the found contact's address, which the
        // callers compare.
        return profile.getStringExtra("account");
    }
}
