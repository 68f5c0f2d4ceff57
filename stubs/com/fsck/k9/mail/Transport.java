// Stand-in for the K-9 mail library (not served by Maven Central): the account's outgoing (SMTP) server.
// Sending is handed on to Jakarta Mail / Angus Mail.
package com.fsck.k9.mail;

import android.content.Context;

import com.fsck.k9.Account;
import com.fsck.k9.mail.internet.MimeMessage;

/**
 * getInstance reads the account's transport URI into ServerSettings. sendMessage opens a
 * connection on first use and reuses it until close, which drops it so that the next send
 * reconnects.
 */
public class Transport {
    private final ServerSettings settings;
    private jakarta.mail.Transport transport;

    private Transport(ServerSettings settings) {
        this.settings = settings;
    }

    public static String createTransportUri(ServerSettings settings) {
        return settings.toUri();
    }

    public static Transport getInstance(Context context, Account account) throws MessagingException {
        if (account.getTransportUri() == null) {
            throw new MessagingException("No outgoing server set for " + account.getEmail());
        }
        return new Transport(ServerSettings.fromUri(account.getTransportUri()));
    }

    /** Connects and logs in; a refused login throws AuthenticationFailedException. */
    public void open() throws MessagingException {
        try {
            transport = settings.createSession().getTransport(settings.getProtocol());
            String user = settings.username == null || settings.username.isEmpty() ? null : settings.username;
            transport.connect(settings.host, settings.port, user, settings.password);
        } catch (jakarta.mail.MessagingException e) {
            transport = null;
            throw MessagingException.from(e);
        }
    }

    public void sendMessage(Message message) throws MessagingException {
        if (transport == null) {
            open();
        }
        jakarta.mail.internet.MimeMessage mime = ((MimeMessage) message).getMimeMessage();
        try {
            transport.sendMessage(mime, mime.getAllRecipients());
        } catch (jakarta.mail.MessagingException e) {
            throw MessagingException.from(e);
        }
    }

    public void close() {
        if (transport != null) {
            try {
                transport.close();
            } catch (jakarta.mail.MessagingException ignored) {
                // connection already gone
            }
            transport = null;
        }
    }
}
