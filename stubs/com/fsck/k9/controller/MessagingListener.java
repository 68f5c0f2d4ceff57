// Stand-in for the K-9 mail library (not served by Maven Central): receives the progress and results of the
// MessagingController's work. Every method does nothing here; listeners override what they need. Calls come on
// the controller's background thread.
package com.fsck.k9.controller;

import com.fsck.k9.Account;
import com.fsck.k9.AccountStats;
import com.fsck.k9.BaseAccount;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.Part;
import com.fsck.k9.mailstore.LocalMessage;

/**
 * Callbacks are grouped by operation (local listing, mailbox sync, loading a message or
 * attachment, sending pending mail, pending commands), with started, progress or update, finished
 * and failed calls; a failure carries its reason as a String or a Throwable.
 */
public class MessagingListener {

    public void accountStatusChanged(BaseAccount account, AccountStats stats) {
    }

    public void searchStats(AccountStats stats) {
    }

    public void folderStatusChanged(Account account, String folderName, int unreadMessageCount) {
    }

    public void listLocalMessagesStarted(Account account, String folder) {
    }

    public void listLocalMessagesUpdateMessage(Account account, String folder, Message message) {
    }

    public void listLocalMessagesRemoveMessage(Account account, String folder, Message message) {
    }

    public void listLocalMessagesFinished(Account account, String folder) {
    }

    public void listLocalMessagesFailed(Account account, String folder, String message) {
    }

    public void synchronizeMailboxStarted(Account account, String folder) {
    }

    public void synchronizeMailboxProgress(Account account, String folder, int completed, int total) {
    }

    public void synchronizeMailboxAddOrUpdateMessage(Account account, String folder, Message message) {
    }

    public void synchronizeMailboxRemovedMessage(Account account, String folder, Message message) {
    }

    public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox,
                                           int numNewMessages) {
    }

    public void synchronizeMailboxFailed(Account account, String folder, String message) {
    }

    public void messageUidChanged(Account account, String folder, String oldUid, String newUid) {
    }

    public void loadMessageForViewFinished(Account account, String folder, String uid, LocalMessage message) {
    }

    public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t) {
    }

    public void loadAttachmentFinished(Account account, Message message, Part part) {
    }

    public void loadAttachmentFailed(Account account, Message message, Part part, String reason) {
    }

    public void sendPendingMessagesStarted(Account account) {
    }

    public void sendPendingMessagesCompleted(Account account) {
    }

    public void sendPendingMessagesFailed(Account account) {
    }

    public void pendingCommandStarted(Account account, String commandTitle) {
    }

    public void pendingCommandCompleted(Account account, String commandTitle) {
    }
}
