// Stand-in for the K-9 mail library (not served by Maven Central): one part of a stored message.
package com.fsck.k9.mailstore;

import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Part;

import jakarta.activation.DataHandler;

public class LocalBodyPart implements Part, LocalPart {
    private final LocalMessage message;
    private final jakarta.mail.Part part;
    private final String path;

    LocalBodyPart(LocalMessage message, jakarta.mail.Part part, String path) {
        this.message = message;
        this.part = part;
        this.path = path;
    }

    /** Where the part sits in the MIME tree, e.g. "1.2" (the second part of the first part). */
    public String getPath() {
        return path;
    }

    public jakarta.mail.Part getMimePart() {
        return part;
    }

    /** The content, or null while the message has not been downloaded in full. */
    @Override
    public DataHandler getBody() {
        if (!message.isSet(Flag.X_DOWNLOADED_FULL)) {
            return null;
        }
        try {
            return part.getDataHandler();
        } catch (jakarta.mail.MessagingException e) {
            return null;
        }
    }

    @Override
    public String getAccountUuid() {
        return message.getAccountUuid();
    }

    @Override
    public LocalMessage getMessage() {
        return message;
    }
}
