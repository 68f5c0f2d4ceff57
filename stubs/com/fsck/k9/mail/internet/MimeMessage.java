// Stand-in for the K-9 mail library (not served by Maven Central): a MIME message. It wraps a Jakarta Mail
// MimeMessage, which holds the headers and parts.
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;

import jakarta.activation.DataHandler;
import jakarta.mail.Session;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class MimeMessage extends Message {
    private static final Session SESSION = Session.getInstance(new Properties());

    protected jakarta.mail.internet.MimeMessage mime;

    protected MimeMessage() {
    }

    public MimeMessage(jakarta.mail.internet.MimeMessage mime) {
        this.mime = mime;
    }

    /** A session with no server, used to build and parse messages. */
    public static Session getParsingSession() {
        return SESSION;
    }

    public jakarta.mail.internet.MimeMessage getMimeMessage() throws MessagingException {
        return mime;
    }

    @Override
    public DataHandler getBody() {
        try {
            return getMimeMessage().getDataHandler();
        } catch (Exception e) {
            return null;
        }
    }

    public void writeTo(OutputStream out) throws IOException, MessagingException {
        try {
            getMimeMessage().writeTo(out);
        } catch (jakarta.mail.MessagingException e) {
            throw MessagingException.from(e);
        }
    }
}
