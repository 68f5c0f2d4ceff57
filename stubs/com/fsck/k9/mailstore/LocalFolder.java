// Stand-in for the K-9 mail library (not served by Maven Central): one folder of the local store (a row of
// the folders table) and the messages kept in it.
package com.fsck.k9.mailstore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Folder;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.internet.MimeMessage;

import jakarta.mail.internet.MimePart;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class LocalFolder extends Folder {
    /** Uids of messages made on this device (the outbox); they have no copy on the server. */
    public static final String LOCAL_UID_PREFIX = "K9LOCAL:";

    private final LocalStore store;
    private final String name;
    private long id = -1;
    private long lastUpdate;
    private int visibleLimit;
    private String status;
    private boolean moreMessages;

    LocalFolder(LocalStore store, String name) {
        this.store = store;
        this.name = name;
        load();
    }

    private SQLiteDatabase db() {
        return store.db;
    }

    private boolean load() {
        Cursor c = db().query("folders", new String[]{"id", "last_updated", "visible_limit", "status", "more_messages"},
                "name = ?", new String[]{name}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return false;
            }
            id = c.getLong(0);
            lastUpdate = c.getLong(1);
            visibleLimit = c.getInt(2);
            status = c.getString(3);
            moreMessages = c.getInt(4) != 0;
            return true;
        } finally {
            c.close();
        }
    }

    public boolean exists() {
        return load();
    }

    /** Opens the folder, creating it in the local store if it is not there yet. */
    @Override
    public void open(int mode) throws MessagingException {
        try {
            if (!load()) {
                ContentValues v = new ContentValues();
                v.put("name", name);
                v.put("visible_limit", store.getAccount().getDisplayCount());
                db().insertWithOnConflict("folders", null, v, SQLiteDatabase.CONFLICT_IGNORE);
                load();
            }
        } catch (SQLiteException e) {
            throw new MessagingException("Cannot open local folder " + name, e);
        }
    }

    @Override
    public void close() {
        // nothing is held open between calls
    }

    /** Removes the folder with all its messages. */
    public void delete() throws MessagingException {
        for (LocalMessage m : getMessages()) {
            destroyMessage(m);
        }
        db().delete("folders", "name = ?", new String[]{name});
        id = -1;
    }

    @Override
    public String getName() {
        return name;
    }

    public long getId() {
        if (id == -1) {
            load();
        }
        return id;
    }

    public String getAccountUuid() {
        return store.getAccount().getUuid();
    }

    public LocalStore getStore() {
        return store;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
        update("last_updated", lastUpdate);
    }

    /** The last sync error of the folder, or null after a good sync. */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
        ContentValues v = new ContentValues();
        v.put("status", status);
        db().update("folders", v, "id = ?", new String[]{String.valueOf(getId())});
    }

    /** How many of the newest server messages are kept in this folder. */
    public int getVisibleLimit() {
        return visibleLimit;
    }

    public void setVisibleLimit(int visibleLimit) {
        this.visibleLimit = visibleLimit;
        update("visible_limit", visibleLimit);
    }

    /** Whether the server holds older messages than the ones kept here. */
    public boolean hasMoreMessages() {
        return moreMessages;
    }

    public void setMoreMessages(boolean moreMessages) {
        this.moreMessages = moreMessages;
        update("more_messages", moreMessages ? 1 : 0);
    }

    private void update(String column, long value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        db().update("folders", v, "id = ?", new String[]{String.valueOf(getId())});
    }

    public int getUnreadMessageCount() throws MessagingException {
        try {
            Cursor c = db().rawQuery("SELECT COUNT(*) FROM messages WHERE folder_id = ? AND flags NOT LIKE ? AND flags NOT LIKE ?",
                    new String[]{String.valueOf(getId()), "%," + Flag.SEEN + ",%", "%," + Flag.DELETED + ",%"});
            try {
                c.moveToFirst();
                return c.getInt(0);
            } finally {
                c.close();
            }
        } catch (SQLiteException e) {
            throw new MessagingException("Cannot count unread messages in " + name, e);
        }
    }

    /** Stores messages made on this device; a message without uid gets a local one. */
    public void appendMessages(List<? extends Message> messages) throws MessagingException {
        open(OPEN_MODE_RW);
        for (Message message : messages) {
            if (message.getUid() == null) {
                message.setUid(LOCAL_UID_PREFIX + UUID.randomUUID());
            }
            final MimeMessage mime = (MimeMessage) message;
            Date date;
            try {
                date = mime.getMimeMessage().getSentDate();
            } catch (jakarta.mail.MessagingException e) {
                date = null;
            }
            store(message.getUid(), message.getFlags(), date, new Writer() {
                @Override
                public void write(OutputStream out) throws Exception {
                    mime.writeTo(out);
                }
            });
        }
    }

    /**
     * Stores a message read from the server: the whole message when full is set, else its headers only. An
     * existing copy with the same uid is replaced and keeps its id.
     */
    public LocalMessage storeRemoteMessage(String uid, final jakarta.mail.Message remote, Set<Flag> flags,
                                           final boolean full) throws MessagingException {
        Set<Flag> stored = new HashSet<Flag>(flags);
        stored.remove(full ? Flag.X_DOWNLOADED_PARTIAL : Flag.X_DOWNLOADED_FULL);
        stored.add(full ? Flag.X_DOWNLOADED_FULL : Flag.X_DOWNLOADED_PARTIAL);
        Date date;
        try {
            date = remote.getReceivedDate() != null ? remote.getReceivedDate() : remote.getSentDate();
        } catch (jakarta.mail.MessagingException e) {
            date = null;
        }
        store(uid, stored, date, new Writer() {
            @Override
            public void write(OutputStream out) throws Exception {
                if (full) {
                    remote.writeTo(out);
                } else {
                    Enumeration<String> lines = ((MimePart) remote).getAllHeaderLines();
                    while (lines.hasMoreElements()) {
                        out.write((lines.nextElement() + "\r\n").getBytes(StandardCharsets.UTF_8));
                    }
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        return getMessage(uid);
    }

    private interface Writer {
        void write(OutputStream out) throws Exception;
    }

    private void store(String uid, Set<Flag> flags, Date date, Writer writer) throws MessagingException {
        ContentValues v = new ContentValues();
        v.put("folder_id", getId());
        v.put("uid", uid);
        v.put("flags", LocalMessage.flagsToString(flags));
        v.put("date", date != null ? date.getTime() : System.currentTimeMillis());
        long rowId;
        LocalMessage existing = getMessage(uid);
        if (existing != null) {
            rowId = existing.getId();
            db().update("messages", v, "id = ?", new String[]{String.valueOf(rowId)});
        } else {
            rowId = db().insertOrThrow("messages", null, v);
        }
        File file = store.getMessageFile(rowId);
        File tmp = new File(file.getPath() + ".tmp");
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp));
            try {
                writer.write(out);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                file.delete();
                if (!tmp.renameTo(file)) {
                    throw new IOException("Cannot write " + file);
                }
            }
        } catch (Exception e) {
            tmp.delete();
            throw new MessagingException("Cannot store message " + uid + ": " + e.getMessage(), e);
        }
        ContentValues size = new ContentValues();
        size.put("size", file.length());
        db().update("messages", size, "id = ?", new String[]{String.valueOf(rowId)});
    }

    /** The stored message with this uid, or null. */
    public LocalMessage getMessage(String uid) throws MessagingException {
        List<LocalMessage> list = query("folder_id = ? AND uid = ?", new String[]{String.valueOf(getId()), uid});
        return list.isEmpty() ? null : list.get(0);
    }

    LocalMessage getMessageById(long messageId) throws MessagingException {
        List<LocalMessage> list = query("id = ?", new String[]{String.valueOf(messageId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The stored messages, newest first. */
    public List<LocalMessage> getMessages() throws MessagingException {
        return query("folder_id = ?", new String[]{String.valueOf(getId())});
    }

    private List<LocalMessage> query(String where, String[] args) throws MessagingException {
        List<LocalMessage> result = new ArrayList<LocalMessage>();
        try {
            Cursor c = db().query("messages", new String[]{"id", "uid", "flags", "date"}, where, args, null, null,
                    "date DESC");
            try {
                while (c.moveToNext()) {
                    result.add(new LocalMessage(this, c.getLong(0), c.getString(1), c.getString(2), c.getLong(3)));
                }
            } finally {
                c.close();
            }
        } catch (SQLiteException e) {
            throw new MessagingException("Cannot read messages of " + name, e);
        }
        return result;
    }

    /** Uids of the stored messages that came from the server. */
    public Set<String> getRemoteUids() throws MessagingException {
        Set<String> uids = new HashSet<String>();
        for (LocalMessage m : getMessages()) {
            if (!m.getUid().startsWith(LOCAL_UID_PREFIX)) {
                uids.add(m.getUid());
            }
        }
        return uids;
    }

    void updateFlags(LocalMessage message) {
        ContentValues v = new ContentValues();
        v.put("flags", LocalMessage.flagsToString(message.getFlags()));
        db().update("messages", v, "id = ?", new String[]{String.valueOf(message.getId())});
    }

    /** Gives a stored message a new uid (after the server has given it one). */
    public void changeUid(LocalMessage message, String newUid) {
        ContentValues v = new ContentValues();
        v.put("uid", newUid);
        db().update("messages", v, "id = ?", new String[]{String.valueOf(message.getId())});
        message.setUid(newUid);
    }

    /** Moves a stored message into another folder; it keeps its id, uid and content. */
    public LocalMessage moveMessage(LocalMessage message, LocalFolder destination) throws MessagingException {
        destination.open(OPEN_MODE_RW);
        LocalMessage clash = destination.getMessage(message.getUid());
        if (clash != null) {
            destination.destroyMessage(clash);
        }
        ContentValues v = new ContentValues();
        v.put("folder_id", destination.getId());
        db().update("messages", v, "id = ?", new String[]{String.valueOf(message.getId())});
        return destination.getMessageById(message.getId());
    }

    /** Removes a stored message and its content. */
    public void destroyMessage(LocalMessage message) {
        db().delete("messages", "id = ?", new String[]{String.valueOf(message.getId())});
        store.getMessageFile(message.getId()).delete();
    }
}
