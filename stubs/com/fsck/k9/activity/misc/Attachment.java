// Stand-in for the K-9 mail library (not served by Maven Central): an attachment picked for a message being
// written: where its content is (uri) and what is known about it.
package com.fsck.k9.activity.misc;

import android.net.Uri;

public class Attachment {

    public enum LoadingState {
        METADATA,
        COMPLETE
    }

    public LoadingState state;
    public int loaderId;
    public Uri uri;
    public String contentType;
    public String name;
    public long size;
    public String filename;
}
