// Stand-in for the K-9 mail library (not served by Maven Central): a message kept in the local store. Its
// flags live in the database row; its content is parsed from the stored RFC 822 file when first needed.
package com.fsck.k9.mailstore;

import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.internet.MimeMessage;

import jakarta.activation.DataHandler;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Date;

public class LocalMessage extends MimeMessage implements LocalPart {
    private final LocalFolder folder;
    private final long id;
    private final long date;

    LocalMessage(LocalFolder folder, long id, String uid, String flags, long date) {
        this.folder = folder;
        this.id = id;
        this.uid = uid;
        this.date = date;
        for (String name : flags.split(",")) {
            if (!name.isEmpty()) {
                this.flags.add(Flag.valueOf(name));
            }
        }
    }

    static String flagsToString(Collection<Flag> flags) {
        StringBuilder sb = new StringBuilder(",");
        for (Flag f : flags) {
            sb.append(f.name()).append(',');
        }
        return sb.toString();
    }

    public long getId() {
        return id;
    }

    public LocalFolder getFolder() {
        return folder;
    }

    /** When the message arrived on the server (or was made, for the outbox). */
    public Date getInternalDate() {
        return new Date(date);
    }

    @Override
    public synchronized jakarta.mail.internet.MimeMessage getMimeMessage() throws MessagingException {
        if (mime == null) {
            try {
                InputStream in = new BufferedInputStream(new FileInputStream(folder.getStore().getMessageFile(id)));
                try {
                    mime = new jakarta.mail.internet.MimeMessage(getParsingSession(), in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new MessagingException("Cannot read stored message " + uid, e);
            } catch (jakarta.mail.MessagingException e) {
                throw MessagingException.from(e);
            }
        }
        return mime;
    }

    /** The content, or null while only the headers have been downloaded. */
    @Override
    public DataHandler getBody() {
        return isSet(Flag.X_DOWNLOADED_FULL) ? super.getBody() : null;
    }

    /** Sets or clears a flag and stores it. */
    @Override
    public void setFlag(Flag flag, boolean set) throws MessagingException {
        super.setFlag(flag, set);
        folder.updateFlags(this);
    }

    /** The part at a MIME tree path such as "0.2.1" ("0" is the message itself). */
    public LocalBodyPart findPart(String path) throws MessagingException {
        try {
            jakarta.mail.Part part = getMimeMessage();
            String[] steps = path.split("\\.");
            for (int i = 1; i < steps.length; i++) {
                part = ((jakarta.mail.Multipart) part.getContent()).getBodyPart(Integer.parseInt(steps[i]) - 1);
            }
            return new LocalBodyPart(this, part, path);
        } catch (jakarta.mail.MessagingException e) {
            throw MessagingException.from(e);
        } catch (IOException e) {
            throw new MessagingException("Cannot read part " + path + " of " + uid, e);
        }
    }

    @Override
    public String getAccountUuid() {
        return folder.getAccountUuid();
    }

    @Override
    public LocalMessage getMessage() {
        return this;
    }
}
