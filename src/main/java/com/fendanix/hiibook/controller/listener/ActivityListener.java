/*
 * Turns each sync and send callback from the mail controller into a single call to
 * onStatusChanged, so a screen that overrides only that method redraws its status on any of them.
 */
package com.fendanix.hiibook.controller.listener;

import com.fsck.k9.Account;
import com.fsck.k9.AccountStats;
import com.fsck.k9.BaseAccount;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.controller.MessagingListener;

/**
 * The mail lists' listener for MessagingController's work. Every change of the sync or send state
 * also tells the screen that its status changed.
 *
 * @see MessagingController
 */
public abstract class ActivityListener extends MessagingListener {

    /** The sync or send state changed. */
    public void onStatusChanged() {
    }

    /**
     * Fires for account-level count changes as well, not only for sync and send steps.
     */
    @Override
    public void accountStatusChanged(BaseAccount account, AccountStats stats) {
        onStatusChanged();
    }

    @Override
    public void folderStatusChanged(Account account, String folderName, int unreadMessageCount) {
        onStatusChanged();
    }

    @Override
    public void synchronizeMailboxStarted(Account account, String folder) {
        onStatusChanged();
    }

    /**
     * Called on every progress step, so onStatusChanged can run many times during one sync.
     */
    @Override
    public void synchronizeMailboxProgress(Account account, String folder, int completed, int total) {
        onStatusChanged();
    }

    @Override
    public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox, int numNewMessages) {
        onStatusChanged();
    }

    /**
     * The failure message is not passed on; a subclass that needs it must override this method and
     * call super to keep the status refresh.
     */
    @Override
    public void synchronizeMailboxFailed(Account account, String folder, String message) {
        onStatusChanged();
    }

    @Override
    public void sendPendingMessagesStarted(Account account) {
        onStatusChanged();
    }

    @Override
    public void sendPendingMessagesCompleted(Account account) {
        onStatusChanged();
    }

    @Override
    public void sendPendingMessagesFailed(Account account) {
        onStatusChanged();
    }
}
