// Stand-in for the K-9 mail library (not served by Maven Central): message flags. SEEN, FLAGGED, DELETED and
// ANSWERED mirror the server's flags; the X_ ones are local bookkeeping (how much of the message is stored).
package com.fsck.k9.mail;

public enum Flag {
    SEEN,
    FLAGGED,
    DELETED,
    ANSWERED,
    X_DOWNLOADED_FULL,
    X_DOWNLOADED_PARTIAL
}
