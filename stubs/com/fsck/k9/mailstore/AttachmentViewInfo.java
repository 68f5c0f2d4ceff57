// Stand-in for the K-9 mail library (not served by Maven Central): an attachment of a message as shown to
// the user. uri points at a file holding the decoded content.
package com.fsck.k9.mailstore;

import android.net.Uri;

import com.fsck.k9.mail.Part;

public class AttachmentViewInfo {
    public final String mimeType;
    public final String displayName;
    public final long size;
    public final Uri uri;
    public final Part part;

    public AttachmentViewInfo(String mimeType, String displayName, long size, Uri uri, Part part) {
        this.mimeType = mimeType;
        this.displayName = displayName;
        this.size = size;
        this.uri = uri;
        this.part = part;
    }
}
