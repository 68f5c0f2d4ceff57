// Stand-in for the K-9 mail library (not served by Maven Central): MIME helpers.
package com.fsck.k9.mail.internet;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;

public class MimeUtility {
    public static final String DEFAULT_ATTACHMENT_MIME_TYPE = "application/octet-stream";

    /** The MIME type for a file name's extension, or application/octet-stream when it is not known. */
    public static String getMimeTypeByExtension(String filename) {
        if (filename == null) {
            return DEFAULT_ATTACHMENT_MIME_TYPE;
        }
        String type = URLConnection.guessContentTypeFromName(filename);
        if (type == null) {
            int dot = filename.lastIndexOf('.');
            if (dot >= 0) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename.substring(dot + 1).toLowerCase());
            }
        }
        return type != null ? type : DEFAULT_ATTACHMENT_MIME_TYPE;
    }
}
