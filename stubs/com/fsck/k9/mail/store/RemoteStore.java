// Stand-in for the K-9 mail library (not served by Maven Central): the account's incoming server (IMAP or
// POP3). Connecting is handed on to Jakarta Mail / Angus Mail.
package com.fsck.k9.mail.store;

import android.content.Context;

import com.fsck.k9.Account;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.ServerSettings;

import jakarta.mail.Folder;
import jakarta.mail.Store;

public class RemoteStore {
    private final ServerSettings settings;

    private RemoteStore(ServerSettings settings) {
        this.settings = settings;
    }

    public static String createStoreUri(ServerSettings settings) {
        return settings.toUri();
    }

    public static RemoteStore getInstance(Context context, Account account) throws MessagingException {
        if (account.getStoreUri() == null) {
            throw new MessagingException("No incoming server set for " + account.getEmail());
        }
        return new RemoteStore(ServerSettings.fromUri(account.getStoreUri()));
    }

    public ServerSettings getSettings() {
        return settings;
    }

    public boolean isImap() {
        return settings.type == ServerSettings.Type.IMAP;
    }

    /** IMAP servers can push new mail (IDLE); POP3 servers can only be polled. */
    public boolean isPushCapable() {
        return isImap();
    }

    /** Logs in to the server; the caller closes the returned store. */
    public Store connect() throws MessagingException {
        try {
            Store store = settings.createSession().getStore(settings.getProtocol());
            store.connect(settings.host, settings.port, settings.username, settings.password);
            return store;
        } catch (jakarta.mail.MessagingException e) {
            throw MessagingException.from(e);
        }
    }

    /** Logs in and opens the inbox; a refused login throws AuthenticationFailedException. */
    public void checkSettings() throws MessagingException {
        Store store = connect();
        try {
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            inbox.close(false);
        } catch (jakarta.mail.MessagingException e) {
            throw MessagingException.from(e);
        } finally {
            close(store);
        }
    }

    public static void close(Store store) {
        try {
            store.close();
        } catch (Exception ignored) {
            // already gone
        }
    }
}
