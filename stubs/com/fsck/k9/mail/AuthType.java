// Stand-in for the K-9 mail library (not served by Maven Central): how a mail server login is done
// (PLAIN: user name and password; EXTERNAL: a client certificate, which the stand-in cannot present).
package com.fsck.k9.mail;

public enum AuthType {
    PLAIN,
    EXTERNAL
}
