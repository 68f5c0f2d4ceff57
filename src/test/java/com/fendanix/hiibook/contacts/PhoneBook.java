package com.fendanix.hiibook.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import org.robolectric.Robolectric;

/** The phone's contacts: people with a name and an email (as the address's name and the contact's), served under ContactsContract's URIs by SQL. */
public class PhoneBook extends ContentProvider {

    private SQLiteDatabase db;

    /** Installs a phone book holding these people: name, email, name, email, ... */
    public static void install(String... namesAndEmails) {
        PhoneBook book = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        for (int i = 0; i < namesAndEmails.length; i += 2) {
            book.db.execSQL("INSERT INTO contacts (display_name) VALUES (?)", new Object[]{namesAndEmails[i]});
            book.db.execSQL("INSERT INTO emails (" + Email.DATA + ", " + Email.DISPLAY_NAME + ", " + Email.DISPLAY_NAME_PRIMARY
                    + ") VALUES (?, ?, ?)", new Object[]{namesAndEmails[i + 1], namesAndEmails[i], namesAndEmails[i]});
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY, " + Email.DATA + " TEXT, " + Email.DISPLAY_NAME + " TEXT, "
                + Email.DISPLAY_NAME_PRIMARY + " TEXT)");
        return true;
    }

    /** Contacts.CONTENT_URI reads the people, Email.CONTENT_URI their addresses; the order may carry a limit. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String table = uri.equals(ContactsContract.Contacts.CONTENT_URI) ? "contacts" : "emails";
        return db.query(table, projection, selection, args, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
