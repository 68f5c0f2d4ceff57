// Stand-in for the K-9 mail library (not served by Maven Central): the local copy of one account's mail.
// Folders and messages are rows in an Android SQLite database (<account uuid>.db); the raw RFC 822 text of
// each message is a file under the app's files dir (k9-mail/<account uuid>/<message id>.eml).
package com.fsck.k9.mailstore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fsck.k9.Account;
import com.fsck.k9.AccountStats;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.MessagingException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalStore {
    private static final Map<String, LocalStore> STORES = new HashMap<String, LocalStore>();

    private final Account account;
    private final Context context;
    final SQLiteDatabase db;
    private final File messageDir;

    private LocalStore(Account account, Context context) throws MessagingException {
        this.account = account;
        this.context = context;
        try {
            db = context.openOrCreateDatabase(databaseName(account), Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS folders (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT UNIQUE, last_updated INTEGER DEFAULT 0, visible_limit INTEGER, status TEXT, "
                    + "more_messages INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE IF NOT EXISTS messages (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "folder_id INTEGER, uid TEXT, flags TEXT, date INTEGER, size INTEGER, "
                    + "UNIQUE (folder_id, uid))");
        } catch (SQLiteException e) {
            throw new MessagingException("Cannot open the local store of " + account.getEmail(), e);
        }
        messageDir = new File(context.getFilesDir(), "k9-mail/" + account.getUuid());
        messageDir.mkdirs();
    }

    public static synchronized LocalStore getInstance(Account account, Context context) throws MessagingException {
        LocalStore store = STORES.get(account.getUuid());
        if (store == null || store.context != context || !store.db.isOpen()) {
            store = new LocalStore(account, context);
            STORES.put(account.getUuid(), store);
        }
        return store;
    }

    /** Removes the database and message files of a deleted account. */
    public static synchronized void delete(Account account, Context context) {
        LocalStore store = STORES.remove(account.getUuid());
        if (store != null) {
            store.db.close();
        }
        context.deleteDatabase(databaseName(account));
        File dir = new File(context.getFilesDir(), "k9-mail/" + account.getUuid());
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }

    private static String databaseName(Account account) {
        return account.getUuid() + ".db";
    }

    public Account getAccount() {
        return account;
    }

    public Context getContext() {
        return context;
    }

    File getMessageFile(long messageId) {
        return new File(messageDir, messageId + ".eml");
    }

    /** A folder of this store; it is created in the database the first time it is opened. */
    public LocalFolder getFolder(String name) {
        return new LocalFolder(this, name);
    }

    /** Every folder stored for the account, by name. */
    public List<LocalFolder> getPersonalNamespaces(boolean forceListAll) throws MessagingException {
        List<LocalFolder> result = new ArrayList<LocalFolder>();
        try {
            Cursor c = db.query("folders", new String[]{"name"}, null, null, null, null, "name");
            try {
                while (c.moveToNext()) {
                    result.add(new LocalFolder(this, c.getString(0)));
                }
            } finally {
                c.close();
            }
        } catch (SQLiteException e) {
            throw new MessagingException("Cannot list the local folders", e);
        }
        return result;
    }

    /** The stored message with this row id, or null. */
    public LocalMessage getMessageById(long id) throws MessagingException {
        Cursor c = db.rawQuery("SELECT f.name FROM messages m JOIN folders f ON f.id = m.folder_id WHERE m.id = ?",
                new String[]{String.valueOf(id)});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return getFolder(c.getString(0)).getMessageById(id);
        } finally {
            c.close();
        }
    }

    /** Unread and flagged counts over all folders but the outbox. */
    public AccountStats getAccountStats() {
        AccountStats stats = new AccountStats();
        Cursor c = db.rawQuery("SELECT m.flags FROM messages m JOIN folders f ON f.id = m.folder_id WHERE f.name <> ?",
                new String[]{account.getOutboxFolderName()});
        try {
            while (c.moveToNext()) {
                String flags = c.getString(0);
                if (flags.contains("," + Flag.DELETED + ",")) {
                    continue;
                }
                if (!flags.contains("," + Flag.SEEN + ",")) {
                    stats.unreadMessageCount++;
                }
                if (flags.contains("," + Flag.FLAGGED + ",")) {
                    stats.flaggedMessageCount++;
                }
            }
        } finally {
            c.close();
        }
        return stats;
    }
}
