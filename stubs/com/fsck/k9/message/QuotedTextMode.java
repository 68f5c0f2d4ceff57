// Stand-in for the K-9 mail library (not served by Maven Central): whether the quoted original is shown.
package com.fsck.k9.message;

public enum QuotedTextMode {
    NONE,
    SHOW,
    HIDE
}
