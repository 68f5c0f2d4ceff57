/*
 * Serves the phone's address book from an in-memory SQLite database registered under
 * ContactsContract's authority. It fills that database with people and email rows, then checks
 * that the app's phone-contacts screen lists only the person with a usable address and can move
 * that person into a group. phoneContact writes through the app's content resolver, so its inserts
 * reach the nested PhoneBook once that provider is registered. The test then opens the main
 * screen, waits for the ungrouped group, and drives MyPhone and the group chooser.
 */
package com.fendanix.hiibook.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.ContactGroupSelListActivity2;
import com.fendanix.hiibook.activitys.MyPhone;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.entitys.ContactsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's contacts (Android's contacts provider): those with an address, put into a group. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest extends ContactsFixture {

    /** The phone's address book: contacts and their email rows, as the contacts provider serves them. */
    public static class PhoneBook extends ContentProvider {
        /**
         * One database per provider instance, created in onCreate and held only in memory.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table contacts (_id integer primary key, display_name text)");
            // Column names match the names behind the contract constants phoneContact uses:
            // display_name for Contacts.DISPLAY_NAME, and contact_id and data1 for
            // Email.CONTACT_ID and Email.DATA.
            db.execSQL("create table emails (_id integer primary key, contact_id integer, data1 text, display_name text)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The table is the URI's last segment: "contacts" for Contacts.CONTENT_URI and
            // "emails" for Email.CONTENT_URI. Selection and order pass straight to SQLite.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI with the new row id appended, which phoneContact parses to link
            // email rows to their contact.
            return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Adds one person, then one email row per given string, each row carrying the person's id.
     * With no strings, the person has no email rows.
     */
    private static void phoneContact(String name, String... emails) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues person = new ContentValues();
        person.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        long id = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, person));
        for (String email : emails) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.CommonDataKinds.Email.CONTACT_ID, id);
            row.put(ContactsContract.CommonDataKinds.Email.DATA, email);
            resolver.insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI, row);
        }
    }

    @Test
    public void phoneContactWithAddressGoesIntoGroup() throws Exception {
        // PhoneBook here is the nested class, which shadows the package's class of the same name.
        // Registering it under ContactsContract.AUTHORITY sends the resolver's contacts queries
        // and inserts to it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Eve has one real address and one string that isn't an address, while Fay has none; the
        // list below is expected to show a single entry.
        phoneContact("Eve", "eve@hiibook.test", "not an address");
        phoneContact("Fay");
        main = openMain();
        await(() -> ContactsController.getInstance().hasUngroupedGroup(ME));
        MyPhone phone = open(MyPhone.class, new Intent(main, MyPhone.class));
        final ListView list = (ListView) phone.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() == 1);

        // Long-pressing Eve, the only row, opens the group chooser. Row 1 there is expected to be
        // the group with code "1", which Eve's local record then carries, flagged for upload.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ContactGroupSelListActivity2 choose = open(ContactGroupSelListActivity2.class, next(phone));
        ListView groups = (ListView) choose.findViewById(R.id.listview_contacts);
        groups.performItemClick(null, 1, 0);
        assertTrue(choose.isFinishing());
        ContactsInfo eve = ContactsController.getInstance().findContactByEmail("eve@hiibook.test", ME);
        assertEquals("1", eve.getGroupCode());
        assertEquals(1, eve.getIsUpdate());
    }
}
