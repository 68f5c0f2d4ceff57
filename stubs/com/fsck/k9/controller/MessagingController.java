// Stand-in for the K-9 mail library (not served by Maven Central): does the mail work of the accounts:
// listing folders, synchronizing a folder with the server, loading a message or attachment, sending the outbox,
// setting flags and deleting. Server work is handed on to Jakarta Mail / Angus Mail (IMAP, POP3, SMTP); what was
// fetched is kept in the account's LocalStore. Work runs on one background thread and is reported through
// MessagingListener callbacks, to the listener passed with a call and to every added listener.
package com.fsck.k9.controller;

import android.content.Context;
import android.util.Log;

import com.fsck.k9.Account;
import com.fsck.k9.AccountStats;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Folder;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;
import com.fsck.k9.mail.Transport;
import com.fsck.k9.mail.store.RemoteStore;
import com.fsck.k9.mailstore.LocalBodyPart;
import com.fsck.k9.mailstore.LocalFolder;
import com.fsck.k9.mailstore.LocalMessage;
import com.fsck.k9.mailstore.LocalStore;

import org.eclipse.angus.mail.imap.AppendUID;
import org.eclipse.angus.mail.imap.IMAPFolder;
import org.eclipse.angus.mail.pop3.POP3Folder;

import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.Store;
import jakarta.mail.UIDFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Public calls that return at once queue their work on one daemon thread, so queued synchronizing,
 * loading, sending, flag and delete jobs run one at a time in the order they were asked for, while
 * listFoldersSynchronous and loadAttachmentSync do their work on the caller's thread. Each server
 * step connects its own Store through RemoteStore and closes it in a finally block, so no
 * connection is shared between jobs. Results and failures reach listeners through notify, which
 * works on a copy of the listener set and logs a listener's RuntimeException instead of letting it
 * stop the job or the other listeners. getInstance keeps one controller per application context
 * and shuts down the previous one's thread when that context changes, which lets already queued
 * jobs finish but takes no new ones.
 */
public class MessagingController {
    private static final String TAG = "MessagingController";
    private static final Flag[] SERVER_FLAGS = {Flag.SEEN, Flag.FLAGGED, Flag.ANSWERED};

    private static MessagingController instance;

    private final Context context;
    private final Set<MessagingListener> listeners = new CopyOnWriteArraySet<MessagingListener>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });

    private MessagingController(Context context) {
        this.context = context;
    }

    public static synchronized MessagingController getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.executor.shutdown();
            }
            instance = new MessagingController(app);
        }
        return instance;
    }

    public void addListener(MessagingListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MessagingListener listener) {
        listeners.remove(listener);
    }

    private interface Notice {
        void tell(MessagingListener listener);
    }

    /** Tells every added listener and the one passed with the call (once, if it is both). */
    private void notify(MessagingListener listener, Notice notice) {
        Set<MessagingListener> all = new LinkedHashSet<MessagingListener>(listeners);
        if (listener != null) {
            all.add(listener);
        }
        for (MessagingListener l : all) {
            try {
                notice.tell(l);
            } catch (RuntimeException e) {
                Log.e(TAG, "A listener failed", e);
            }
        }
    }

    private static String messageOf(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    // ---- folders

    /**
     * Makes the local folder list (on the calling thread): with refreshRemote the server's folders are listed
     * (all of them, or the subscribed ones when the account says so), missing ones are added and local folders
     * gone from the server are removed. Inbox and outbox are always there.
     */
    public void listFoldersSynchronous(Account account, boolean refreshRemote, MessagingListener listener) {
        try {
            LocalStore localStore = account.getLocalStore();
            if (refreshRemote) {
                refreshRemoteFolders(account, localStore);
            }
            localStore.getFolder(account.getInboxFolderName()).open(Folder.OPEN_MODE_RW);
            localStore.getFolder(account.getOutboxFolderName()).open(Folder.OPEN_MODE_RW);
        } catch (Exception e) {
            Log.e(TAG, "Listing the folders of " + account.getEmail() + " failed", e);
        }
    }

    private void refreshRemoteFolders(Account account, LocalStore localStore) throws Exception {
        RemoteStore remoteStore = account.getRemoteStore();
        Set<String> names = new LinkedHashSet<String>();
        names.add(account.getInboxFolderName());
        if (remoteStore.isImap()) {
            Store store = remoteStore.connect();
            try {
                jakarta.mail.Folder root = store.getDefaultFolder();
                jakarta.mail.Folder[] list = account.isSubscribedFoldersOnly() ? root.listSubscribed("*") : root.list("*");
                for (jakarta.mail.Folder f : list) {
                    if ((f.getType() & jakarta.mail.Folder.HOLDS_MESSAGES) != 0) {
                        names.add(f.getFullName().equalsIgnoreCase("INBOX") ? account.getInboxFolderName() : f.getFullName());
                    }
                }
            } finally {
                RemoteStore.close(store);
            }
        }
        Set<String> keep = new LinkedHashSet<String>(names);
        Collections.addAll(keep, account.getOutboxFolderName(), account.getSentFolderName(), account.getTrashFolderName());
        for (LocalFolder folder : localStore.getPersonalNamespaces(false)) {
            if (!keep.contains(folder.getName())) {
                folder.delete();
            }
        }
        for (String name : names) {
            localStore.getFolder(name).open(Folder.OPEN_MODE_RW);
        }
    }

    // ---- synchronizing

    /** Brings the local copy of a folder up to date with the server, in the background. */
    public void synchronizeMailbox(final Account account, final String folder, final MessagingListener listener,
                                   Folder providedRemoteFolder) {
        executor.execute(() -> synchronizeMailboxSynchronous(account, folder, listener));
    }

    /** Keeps more of the folder's older messages (one display count more) and synchronizes it. */
    public void loadMoreMessages(final Account account, final String folder, final MessagingListener listener) {
        executor.execute(() -> {
            try {
                LocalFolder localFolder = account.getLocalStore().getFolder(folder);
                localFolder.open(Folder.OPEN_MODE_RW);
                localFolder.setVisibleLimit(localFolder.getVisibleLimit() + account.getDisplayCount());
            } catch (MessagingException e) {
                notify(listener, l -> l.synchronizeMailboxFailed(account, folder, messageOf(e)));
                return;
            }
            synchronizeMailboxSynchronous(account, folder, listener);
        });
    }

    /** The periodic check: synchronizes the folders (all of them when the account syncs all) and sends the outbox. */
    public void checkMail(final Account account) {
        executor.execute(() -> {
            Set<String> folders = new LinkedHashSet<String>();
            folders.add(account.getInboxFolderName());
            if (account.getFolderSyncMode() == Account.FolderMode.ALL) {
                try {
                    for (LocalFolder f : account.getLocalStore().getPersonalNamespaces(false)) {
                        folders.add(f.getName());
                    }
                } catch (MessagingException e) {
                    Log.e(TAG, "Cannot list the local folders of " + account.getEmail(), e);
                }
            }
            folders.remove(account.getOutboxFolderName());
            for (String folder : folders) {
                synchronizeMailboxSynchronous(account, folder, null);
            }
            sendPendingMessagesSynchronous(account, null);
        });
    }

    private void synchronizeMailboxSynchronous(final Account account, final String folder, MessagingListener listener) {
        notify(listener, l -> l.synchronizeMailboxStarted(account, folder));
        LocalFolder localFolder = null;
        Store store = null;
        try {
            LocalStore localStore = account.getLocalStore();
            localFolder = localStore.getFolder(folder);
            localFolder.open(Folder.OPEN_MODE_RW);
            int total;
            int newCount = 0;
            if (folder.equals(account.getOutboxFolderName())) {
                // the outbox is local only
                total = localFolder.getMessages().size();
            } else {
                RemoteStore remoteStore = account.getRemoteStore();
                store = remoteStore.connect();
                jakarta.mail.Folder remoteFolder = store.getFolder(folder);
                if (!remoteFolder.exists()) {
                    throw new MessagingException("Folder " + folder + " is not on the server");
                }
                remoteFolder.open(jakarta.mail.Folder.READ_ONLY);
                try {
                    newCount = syncFolder(account, remoteStore.isImap(), localFolder, remoteFolder, listener);
                    total = remoteFolder.getMessageCount();
                } finally {
                    remoteFolder.close(false);
                }
            }
            localFolder.setLastUpdate(System.currentTimeMillis());
            localFolder.setStatus(null);
            final int unread = localFolder.getUnreadMessageCount();
            final AccountStats stats = localStore.getAccountStats();
            final int t = total;
            final int n = newCount;
            notify(listener, l -> l.folderStatusChanged(account, folder, unread));
            notify(listener, l -> l.accountStatusChanged(account, stats));
            notify(listener, l -> l.synchronizeMailboxFinished(account, folder, t, n));
        } catch (Exception e) {
            Log.e(TAG, "Synchronizing " + folder + " of " + account.getEmail() + " failed", e);
            if (localFolder != null) {
                try {
                    localFolder.setStatus(messageOf(e));
                } catch (RuntimeException ignored) {
                    // the store itself is unusable
                }
            }
            notify(listener, l -> l.synchronizeMailboxFailed(account, folder, messageOf(e)));
        } finally {
            if (store != null) {
                RemoteStore.close(store);
            }
        }
    }

    /**
     * Removes local messages gone from the server, downloads the newest "visible limit" messages not yet kept
     * (whole, or headers only above the account's maximum download size) and takes over changed server flags.
     * Returns the number of new messages.
     */
    private int syncFolder(final Account account, boolean imap, final LocalFolder localFolder,
                           jakarta.mail.Folder remoteFolder, MessagingListener listener) throws Exception {
        final String folder = localFolder.getName();
        jakarta.mail.Message[] all = remoteFolder.getMessages();
        FetchProfile profile = new FetchProfile();
        profile.add(UIDFolder.FetchProfileItem.UID);
        profile.add(FetchProfile.Item.FLAGS);
        remoteFolder.fetch(all, profile);
        Map<String, jakarta.mail.Message> byUid = new LinkedHashMap<String, jakarta.mail.Message>();
        for (jakarta.mail.Message m : all) {
            if (!(imap && m.isSet(Flags.Flag.DELETED))) {
                byUid.put(uidOf(remoteFolder, m), m);
            }
        }

        for (String uid : localFolder.getRemoteUids()) {
            if (!byUid.containsKey(uid)) {
                final LocalMessage gone = localFolder.getMessage(uid);
                localFolder.destroyMessage(gone);
                notify(listener, l -> l.synchronizeMailboxRemovedMessage(account, folder, gone));
            }
        }

        List<String> window = new ArrayList<String>(byUid.keySet());
        int limit = localFolder.getVisibleLimit() > 0 ? localFolder.getVisibleLimit() : account.getDisplayCount();
        window = window.subList(Math.max(0, window.size() - limit), window.size());
        Collections.reverse(window);
        List<jakarta.mail.Message> windowMessages = new ArrayList<jakarta.mail.Message>();
        for (String uid : window) {
            windowMessages.add(byUid.get(uid));
        }
        FetchProfile info = new FetchProfile();
        info.add(FetchProfile.Item.ENVELOPE);
        info.add(FetchProfile.Item.CONTENT_INFO);
        remoteFolder.fetch(windowMessages.toArray(new jakarta.mail.Message[0]), info);

        int newCount = 0;
        int done = 0;
        final int total = window.size();
        int max = account.getMaximumAutoDownloadMessageSize();
        for (String uid : window) {
            jakarta.mail.Message remote = byUid.get(uid);
            LocalMessage local = localFolder.getMessage(uid);
            Set<Flag> remoteFlags = imap ? toLocalFlags(remote.getFlags()) : null;
            boolean changed = false;
            if (local == null) {
                boolean full = max <= 0 || remote.getSize() <= max;
                local = localFolder.storeRemoteMessage(uid, remote,
                        remoteFlags != null ? remoteFlags : EnumSet.noneOf(Flag.class), full);
                newCount++;
                changed = true;
            } else if (remoteFlags != null) {
                for (Flag f : SERVER_FLAGS) {
                    if (local.isSet(f) != remoteFlags.contains(f)) {
                        local.setFlag(f, remoteFlags.contains(f));
                        changed = true;
                    }
                }
            }
            if (changed) {
                final LocalMessage message = local;
                notify(listener, l -> l.synchronizeMailboxAddOrUpdateMessage(account, folder, message));
            }
            final int d = ++done;
            notify(listener, l -> l.synchronizeMailboxProgress(account, folder, d, total));
        }
        localFolder.setMoreMessages(byUid.size() > window.size());
        return newCount;
    }

    private static String uidOf(jakarta.mail.Folder folder, jakarta.mail.Message message) throws Exception {
        if (folder instanceof UIDFolder) {
            return String.valueOf(((UIDFolder) folder).getUID(message));
        }
        return ((POP3Folder) folder).getUID(message);
    }

    private static jakarta.mail.Message findRemote(jakarta.mail.Folder folder, String uid) throws Exception {
        if (folder instanceof UIDFolder) {
            try {
                return ((UIDFolder) folder).getMessageByUID(Long.parseLong(uid));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        jakarta.mail.Message[] all = folder.getMessages();
        FetchProfile profile = new FetchProfile();
        profile.add(UIDFolder.FetchProfileItem.UID);
        folder.fetch(all, profile);
        for (jakarta.mail.Message m : all) {
            if (uid.equals(uidOf(folder, m))) {
                return m;
            }
        }
        return null;
    }

    private static Set<Flag> toLocalFlags(Flags flags) {
        Set<Flag> result = EnumSet.noneOf(Flag.class);
        for (Flag f : new Flag[]{Flag.SEEN, Flag.FLAGGED, Flag.ANSWERED, Flag.DELETED}) {
            if (flags.contains(toServerFlag(f))) {
                result.add(f);
            }
        }
        return result;
    }

    private static Flags.Flag toServerFlag(Flag flag) {
        switch (flag) {
            case SEEN:
                return Flags.Flag.SEEN;
            case FLAGGED:
                return Flags.Flag.FLAGGED;
            case ANSWERED:
                return Flags.Flag.ANSWERED;
            case DELETED:
                return Flags.Flag.DELETED;
            default:
                return null;
        }
    }

    /** Downloads the whole message from the server into the local folder (same id if it was kept already). */
    private LocalMessage downloadFull(Account account, LocalFolder localFolder, String uid) throws Exception {
        RemoteStore remoteStore = account.getRemoteStore();
        Store store = remoteStore.connect();
        try {
            jakarta.mail.Folder remoteFolder = store.getFolder(localFolder.getName());
            remoteFolder.open(jakarta.mail.Folder.READ_ONLY);
            try {
                jakarta.mail.Message remote = findRemote(remoteFolder, uid);
                if (remote == null) {
                    throw new MessagingException("Message " + uid + " is no longer on the server");
                }
                LocalMessage existing = localFolder.getMessage(uid);
                Set<Flag> flags = existing != null ? existing.getFlags()
                        : remoteStore.isImap() ? toLocalFlags(remote.getFlags()) : EnumSet.noneOf(Flag.class);
                return localFolder.storeRemoteMessage(uid, remote, flags, true);
            } finally {
                remoteFolder.close(false);
            }
        } finally {
            RemoteStore.close(store);
        }
    }

    // ---- reading

    /** Reports the stored message; one not kept or kept as headers only is downloaded first. */
    public void loadMessageForView(final Account account, final String folder, final String uid,
                                   final MessagingListener listener) {
        executor.execute(() -> loadMessageForViewSynchronous(account, folder, uid, listener, false));
    }

    /** Downloads the whole message from the server again, then reports it. */
    public void loadMessageForViewRemote(final Account account, final String folder, final String uid,
                                         final MessagingListener listener) {
        executor.execute(() -> loadMessageForViewSynchronous(account, folder, uid, listener, true));
    }

    private void loadMessageForViewSynchronous(final Account account, final String folder, final String uid,
                                               MessagingListener listener, boolean fromServer) {
        try {
            LocalFolder localFolder = account.getLocalStore().getFolder(folder);
            localFolder.open(Folder.OPEN_MODE_RW);
            LocalMessage message = localFolder.getMessage(uid);
            boolean onServer = !uid.startsWith(LocalFolder.LOCAL_UID_PREFIX);
            if (onServer && (fromServer || message == null || !message.isSet(Flag.X_DOWNLOADED_FULL))) {
                message = downloadFull(account, localFolder, uid);
            }
            if (message == null) {
                throw new MessagingException("Message " + uid + " not found in " + folder);
            }
            final LocalMessage result = message;
            notify(listener, l -> l.loadMessageForViewFinished(account, folder, uid, result));
        } catch (Exception e) {
            Log.e(TAG, "Loading message " + uid + " failed", e);
            notify(listener, l -> l.loadMessageForViewFailed(account, folder, uid, e));
        }
    }

    /**
     * Downloads the content of an attachment (with its whole message), on the calling thread. The listeners get
     * the message as now stored and its part at the same place. tag is the caller's own and is not used.
     */
    public void loadAttachmentSync(final Account account, final LocalMessage message, Object tag, final Part part,
                                   MessagingListener listener) {
        try {
            final LocalMessage full = downloadFull(account, message.getFolder(), message.getUid());
            final Part fullPart = part instanceof LocalBodyPart ? full.findPart(((LocalBodyPart) part).getPath()) : full;
            notify(listener, l -> l.loadAttachmentFinished(account, full, fullPart));
        } catch (Exception e) {
            Log.e(TAG, "Loading an attachment of " + message.getUid() + " failed", e);
            notify(listener, l -> l.loadAttachmentFailed(account, message, part, messageOf(e)));
        }
    }

    // ---- sending

    /** Sends every message in the outbox over SMTP, in the background; sent ones move to the Sent folder. */
    public void sendPendingMessages(final Account account, final MessagingListener listener) {
        executor.execute(() -> sendPendingMessagesSynchronous(account, listener));
    }

    private void sendPendingMessagesSynchronous(final Account account, MessagingListener listener) {
        notify(listener, l -> l.sendPendingMessagesStarted(account));
        boolean failed = false;
        Transport transport = null;
        try {
            LocalStore localStore = account.getLocalStore();
            LocalFolder outbox = localStore.getFolder(account.getOutboxFolderName());
            outbox.open(Folder.OPEN_MODE_RW);
            for (LocalMessage message : outbox.getMessages()) {
                if (message.isSet(Flag.DELETED)) {
                    outbox.destroyMessage(message);
                    continue;
                }
                try {
                    if (transport == null) {
                        transport = Transport.getInstance(context, account);
                        transport.open();
                    }
                    transport.sendMessage(message);
                    message.setFlag(Flag.SEEN, true);
                    LocalFolder sent = localStore.getFolder(account.getSentFolderName());
                    LocalMessage moved = outbox.moveMessage(message, sent);
                    try {
                        appendToServerSentFolder(account, sent, moved, listener);
                    } catch (Exception e) {
                        Log.w(TAG, "Cannot put the sent message on the server", e);
                    }
                } catch (Exception e) {
                    failed = true;
                    Log.e(TAG, "Sending " + message.getUid() + " failed", e);
                }
            }
        } catch (Exception e) {
            failed = true;
            Log.e(TAG, "Sending the outbox of " + account.getEmail() + " failed", e);
        } finally {
            if (transport != null) {
                transport.close();
            }
        }
        if (failed) {
            notify(listener, l -> l.sendPendingMessagesFailed(account));
        } else {
            notify(listener, l -> l.sendPendingMessagesCompleted(account));
        }
    }

    /** On IMAP, a copy of the sent message goes into the server's Sent folder when there is one. */
    private void appendToServerSentFolder(final Account account, final LocalFolder sent, final LocalMessage message,
                                          MessagingListener listener) throws Exception {
        RemoteStore remoteStore = account.getRemoteStore();
        if (!remoteStore.isImap()) {
            return;
        }
        Store store = remoteStore.connect();
        try {
            jakarta.mail.Folder remoteSent = store.getFolder(sent.getName());
            if (!remoteSent.exists()) {
                return;
            }
            remoteSent.open(jakarta.mail.Folder.READ_WRITE);
            try {
                jakarta.mail.internet.MimeMessage mime = message.getMimeMessage();
                mime.setFlag(Flags.Flag.SEEN, true);
                AppendUID[] uids = ((IMAPFolder) remoteSent).appendUIDMessages(new jakarta.mail.Message[]{mime});
                if (uids != null && uids.length > 0 && uids[0] != null) {
                    final String oldUid = message.getUid();
                    final String newUid = String.valueOf(uids[0].uid);
                    sent.changeUid(message, newUid);
                    notify(listener, l -> l.messageUidChanged(account, sent.getName(), oldUid, newUid));
                }
            } finally {
                remoteSent.close(false);
            }
        } finally {
            RemoteStore.close(store);
        }
    }

    // ---- flags and deleting

    /** Sets or clears a flag on stored messages (by id), and on IMAP on the server's copies too. */
    public void setFlag(final Account account, final List<Long> messageIds, final Flag flag, final boolean newState) {
        executor.execute(() -> {
            try {
                LocalStore localStore = account.getLocalStore();
                Map<String, List<String>> uidsByFolder = new LinkedHashMap<String, List<String>>();
                for (Long id : messageIds) {
                    LocalMessage message = localStore.getMessageById(id);
                    if (message == null) {
                        continue;
                    }
                    message.setFlag(flag, newState);
                    if (!message.getUid().startsWith(LocalFolder.LOCAL_UID_PREFIX)) {
                        String folder = message.getFolder().getName();
                        if (!uidsByFolder.containsKey(folder)) {
                            uidsByFolder.put(folder, new ArrayList<String>());
                        }
                        uidsByFolder.get(folder).add(message.getUid());
                    }
                }
                setFlagOnServer(account, uidsByFolder, flag, newState);
            } catch (Exception e) {
                Log.e(TAG, "Setting " + flag + " failed", e);
            }
        });
    }

    private void setFlagOnServer(final Account account, Map<String, List<String>> uidsByFolder, Flag flag,
                                 boolean newState) throws Exception {
        Flags.Flag serverFlag = toServerFlag(flag);
        RemoteStore remoteStore = account.getRemoteStore();
        // POP3 servers keep no flags
        if (serverFlag == null || uidsByFolder.isEmpty() || !remoteStore.isImap()) {
            return;
        }
        notify(null, l -> l.pendingCommandStarted(account, "setFlag"));
        Store store = remoteStore.connect();
        try {
            for (Map.Entry<String, List<String>> entry : uidsByFolder.entrySet()) {
                jakarta.mail.Folder remoteFolder = store.getFolder(entry.getKey());
                remoteFolder.open(jakarta.mail.Folder.READ_WRITE);
                try {
                    for (String uid : entry.getValue()) {
                        jakarta.mail.Message remote = findRemote(remoteFolder, uid);
                        if (remote != null) {
                            remote.setFlag(serverFlag, newState);
                        }
                    }
                } finally {
                    remoteFolder.close(false);
                }
            }
        } finally {
            RemoteStore.close(store);
        }
        notify(null, l -> l.pendingCommandCompleted(account, "setFlag"));
    }

    /**
     * Deletes stored messages. Outside the trash folder they move to it (on an IMAP server too, where it has
     * one); on the server a message is deleted when the account's delete policy is ON_DELETE.
     */
    public void deleteMessages(final List<LocalMessage> messages, final MessagingListener listener) {
        executor.execute(() -> {
            for (final LocalMessage message : messages) {
                final LocalFolder folder = message.getFolder();
                final Account account = folder.getStore().getAccount();
                final String folderName = folder.getName();
                try {
                    String trash = account.getTrashFolderName();
                    boolean toTrash = trash != null && !trash.equals(folderName)
                            && !folderName.equals(account.getOutboxFolderName());
                    if (!message.getUid().startsWith(LocalFolder.LOCAL_UID_PREFIX)) {
                        deleteOnServer(account, folderName, message.getUid(), toTrash ? trash : null);
                    }
                    if (toTrash) {
                        folder.moveMessage(message, folder.getStore().getFolder(trash));
                    } else {
                        folder.destroyMessage(message);
                    }
                    notify(listener, l -> l.synchronizeMailboxRemovedMessage(account, folderName, message));
                } catch (Exception e) {
                    Log.e(TAG, "Deleting " + message.getUid() + " failed", e);
                }
            }
        });
    }

    private void deleteOnServer(final Account account, String folderName, String uid, String trash) throws Exception {
        if (account.getDeletePolicy() != Account.DeletePolicy.ON_DELETE) {
            return;
        }
        RemoteStore remoteStore = account.getRemoteStore();
        notify(null, l -> l.pendingCommandStarted(account, "delete"));
        Store store = remoteStore.connect();
        try {
            jakarta.mail.Folder remoteFolder = store.getFolder(folderName);
            remoteFolder.open(jakarta.mail.Folder.READ_WRITE);
            try {
                jakarta.mail.Message remote = findRemote(remoteFolder, uid);
                if (remote != null) {
                    if (trash != null && remoteStore.isImap()) {
                        jakarta.mail.Folder remoteTrash = store.getFolder(trash);
                        if (remoteTrash.exists()) {
                            remoteFolder.copyMessages(new jakarta.mail.Message[]{remote}, remoteTrash);
                        }
                    }
                    remote.setFlag(Flags.Flag.DELETED, true);
                }
            } finally {
                remoteFolder.close(true);
            }
        } finally {
            RemoteStore.close(store);
        }
        notify(null, l -> l.pendingCommandCompleted(account, "delete"));
    }
}
