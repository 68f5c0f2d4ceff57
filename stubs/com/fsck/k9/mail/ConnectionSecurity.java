// Stand-in for the K-9 mail library (not served by Maven Central): how a connection to a mail server is secured.
// NONE is plain text, STARTTLS_REQUIRED upgrades a plain connection, SSL_TLS_REQUIRED connects over TLS.
package com.fsck.k9.mail;

public enum ConnectionSecurity {
    NONE,
    STARTTLS_REQUIRED,
    SSL_TLS_REQUIRED
}
