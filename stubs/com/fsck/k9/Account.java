// Stand-in for the K-9 mail library (not served by Maven Central): one mail account: its servers (as
// store/transport URIs), folder names and the settings the app reads and writes, kept in SharedPreferences
// by save(Preferences).
package com.fsck.k9;

import android.content.SharedPreferences;

import com.fsck.k9.enums.CheckDirection;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.NetworkType;
import com.fsck.k9.mail.store.RemoteStore;
import com.fsck.k9.mailstore.LocalStore;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class Account implements BaseAccount {

    public enum FolderMode {
        NONE,
        ALL
    }

    /** What deleting a message does on the server: nothing, or delete it there too. */
    public enum DeletePolicy {
        NEVER,
        ON_DELETE
    }

    public static final String INBOX = "INBOX";
    public static final String OUTBOX = "HIIBOOK_INTERNAL_OUTBOX";

    private final Preferences preferences;
    private final String uuid;
    private String name;
    private String description;
    private String email;
    private String storeUri;
    private String transportUri;
    private int displayCount = 25;
    private int automaticCheckIntervalMinutes = -1;
    private int maximumAutoDownloadMessageSize = 32768;
    private boolean notifyNewMail;
    private boolean showOngoing = true;
    private boolean subscribedFoldersOnly;
    private boolean enabled = true;
    private boolean replyAfterQuote;
    private String inboxFolderName = INBOX;
    private String draftsFolderName = "Drafts";
    private String sentFolderName = "Sent";
    private String trashFolderName = "Trash";
    private String archiveFolderName = "Archive";
    private String spamFolderName = "Spam";
    private DeletePolicy deletePolicy = DeletePolicy.NEVER;
    private FolderMode folderSyncMode = FolderMode.ALL;
    private FolderMode folderPushMode = FolderMode.NONE;
    private final Map<NetworkType, Boolean> compression = new EnumMap<NetworkType, Boolean>(NetworkType.class);

    /** A new account, not stored until save(). */
    Account(Preferences preferences) {
        this.preferences = preferences;
        this.uuid = UUID.randomUUID().toString();
    }

    /** An account read back from the stored settings. */
    Account(Preferences preferences, SharedPreferences sp, String uuid) {
        this.preferences = preferences;
        this.uuid = uuid;
        String p = uuid + ".";
        name = sp.getString(p + "name", null);
        description = sp.getString(p + "description", null);
        email = sp.getString(p + "email", null);
        storeUri = sp.getString(p + "storeUri", null);
        transportUri = sp.getString(p + "transportUri", null);
        displayCount = sp.getInt(p + "displayCount", displayCount);
        automaticCheckIntervalMinutes = sp.getInt(p + "automaticCheckIntervalMinutes", automaticCheckIntervalMinutes);
        maximumAutoDownloadMessageSize = sp.getInt(p + "maximumAutoDownloadMessageSize", maximumAutoDownloadMessageSize);
        notifyNewMail = sp.getBoolean(p + "notifyNewMail", notifyNewMail);
        showOngoing = sp.getBoolean(p + "showOngoing", showOngoing);
        subscribedFoldersOnly = sp.getBoolean(p + "subscribedFoldersOnly", subscribedFoldersOnly);
        enabled = sp.getBoolean(p + "enabled", enabled);
        replyAfterQuote = sp.getBoolean(p + "replyAfterQuote", replyAfterQuote);
        inboxFolderName = sp.getString(p + "inboxFolderName", inboxFolderName);
        draftsFolderName = sp.getString(p + "draftsFolderName", draftsFolderName);
        sentFolderName = sp.getString(p + "sentFolderName", sentFolderName);
        trashFolderName = sp.getString(p + "trashFolderName", trashFolderName);
        archiveFolderName = sp.getString(p + "archiveFolderName", archiveFolderName);
        spamFolderName = sp.getString(p + "spamFolderName", spamFolderName);
        // valueOf throws IllegalArgumentException for a stored name that this stub's enums lack,
        // such as K-9's SEVEN_DAYS or MARK_AS_READ policies or its FIRST_CLASS folder modes, so
        // such an account cannot be read back here.
        deletePolicy = DeletePolicy.valueOf(sp.getString(p + "deletePolicy", deletePolicy.name()));
        folderSyncMode = FolderMode.valueOf(sp.getString(p + "folderSyncMode", folderSyncMode.name()));
        folderPushMode = FolderMode.valueOf(sp.getString(p + "folderPushMode", folderPushMode.name()));
        for (NetworkType type : NetworkType.values()) {
            compression.put(type, sp.getBoolean(p + "useCompression." + type.name(), true));
        }
    }

    /** Stores every setting of this account and adds it to the account list. */
    public synchronized void save(Preferences preferences) {
        SharedPreferences.Editor ed = preferences.getStorage().edit();
        String p = uuid + ".";
        ed.putString(p + "name", name);
        ed.putString(p + "description", description);
        ed.putString(p + "email", email);
        ed.putString(p + "storeUri", storeUri);
        ed.putString(p + "transportUri", transportUri);
        ed.putInt(p + "displayCount", displayCount);
        ed.putInt(p + "automaticCheckIntervalMinutes", automaticCheckIntervalMinutes);
        ed.putInt(p + "maximumAutoDownloadMessageSize", maximumAutoDownloadMessageSize);
        ed.putBoolean(p + "notifyNewMail", notifyNewMail);
        ed.putBoolean(p + "showOngoing", showOngoing);
        ed.putBoolean(p + "subscribedFoldersOnly", subscribedFoldersOnly);
        ed.putBoolean(p + "enabled", enabled);
        ed.putBoolean(p + "replyAfterQuote", replyAfterQuote);
        ed.putString(p + "inboxFolderName", inboxFolderName);
        ed.putString(p + "draftsFolderName", draftsFolderName);
        ed.putString(p + "sentFolderName", sentFolderName);
        ed.putString(p + "trashFolderName", trashFolderName);
        ed.putString(p + "archiveFolderName", archiveFolderName);
        ed.putString(p + "spamFolderName", spamFolderName);
        ed.putString(p + "deletePolicy", deletePolicy.name());
        ed.putString(p + "folderSyncMode", folderSyncMode.name());
        ed.putString(p + "folderPushMode", folderPushMode.name());
        for (Map.Entry<NetworkType, Boolean> e : compression.entrySet()) {
            ed.putBoolean(p + "useCompression." + e.getKey().name(), e.getValue());
        }
        ed.commit();
        preferences.accountSaved(this);
    }

    /** The local copy of this account's mail. */
    public LocalStore getLocalStore() throws MessagingException {
        return LocalStore.getInstance(this, preferences.getContext());
    }

    public RemoteStore getRemoteStore() throws MessagingException {
        return RemoteStore.getInstance(preferences.getContext(), this);
    }

    /**
     * Forgets a server certificate accepted for this account. The stand-in keeps no certificate store of its
     * own (TLS trust comes from the JVM and the k9.ssl.trust setting), so there is never one to forget.
     */
    public void deleteCertificate(String host, int port, CheckDirection direction) {
    }

    public Identity getIdentity(int index) {
        // Only index 0 exists in this stub, and each call builds a new identity from the account's
        // current name and email; K-9 keeps a stored list of identities and returns any index
        // within that list.
        if (index != 0) {
            throw new IllegalArgumentException("Identity " + index + " not found");
        }
        return new Identity(name, email);
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStoreUri() {
        return storeUri;
    }

    public void setStoreUri(String storeUri) {
        this.storeUri = storeUri;
    }

    public String getTransportUri() {
        return transportUri;
    }

    public void setTransportUri(String transportUri) {
        this.transportUri = transportUri;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public int getAutomaticCheckIntervalMinutes() {
        return automaticCheckIntervalMinutes;
    }

    public void setAutomaticCheckIntervalMinutes(int automaticCheckIntervalMinutes) {
        this.automaticCheckIntervalMinutes = automaticCheckIntervalMinutes;
    }

    public int getMaximumAutoDownloadMessageSize() {
        return maximumAutoDownloadMessageSize;
    }

    public void setMaximumAutoDownloadMessageSize(int maximumAutoDownloadMessageSize) {
        this.maximumAutoDownloadMessageSize = maximumAutoDownloadMessageSize;
    }

    public boolean isNotifyNewMail() {
        return notifyNewMail;
    }

    public void setNotifyNewMail(boolean notifyNewMail) {
        this.notifyNewMail = notifyNewMail;
    }

    public void setShowOngoing(boolean showOngoing) {
        this.showOngoing = showOngoing;
    }

    public boolean isSubscribedFoldersOnly() {
        return subscribedFoldersOnly;
    }

    public void setSubscribedFoldersOnly(boolean subscribedFoldersOnly) {
        this.subscribedFoldersOnly = subscribedFoldersOnly;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isReplyAfterQuote() {
        return replyAfterQuote;
    }

    public String getInboxFolderName() {
        return inboxFolderName;
    }

    public String getOutboxFolderName() {
        return OUTBOX;
    }

    public void setDraftsFolderName(String draftsFolderName) {
        this.draftsFolderName = draftsFolderName;
    }

    public String getSentFolderName() {
        return sentFolderName;
    }

    public void setSentFolderName(String sentFolderName) {
        this.sentFolderName = sentFolderName;
    }

    public String getTrashFolderName() {
        return trashFolderName;
    }

    public void setTrashFolderName(String trashFolderName) {
        this.trashFolderName = trashFolderName;
    }

    public void setArchiveFolderName(String archiveFolderName) {
        this.archiveFolderName = archiveFolderName;
    }

    public void setSpamFolderName(String spamFolderName) {
        this.spamFolderName = spamFolderName;
    }

    public DeletePolicy getDeletePolicy() {
        return deletePolicy;
    }

    public void setDeletePolicy(DeletePolicy deletePolicy) {
        this.deletePolicy = deletePolicy;
    }

    public FolderMode getFolderSyncMode() {
        return folderSyncMode;
    }

    public void setFolderSyncMode(FolderMode folderSyncMode) {
        this.folderSyncMode = folderSyncMode;
    }

    public void setFolderPushMode(FolderMode folderPushMode) {
        this.folderPushMode = folderPushMode;
    }

    public void setCompression(NetworkType networkType, boolean useCompression) {
        compression.put(networkType, useCompression);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Account && ((Account) o).uuid.equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return description != null ? description : email;
    }
}
