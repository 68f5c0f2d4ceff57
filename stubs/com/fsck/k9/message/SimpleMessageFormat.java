// Stand-in for the K-9 mail library (not served by Maven Central): the body format of a built message.
package com.fsck.k9.message;

public enum SimpleMessageFormat {
    TEXT,
    HTML
}
