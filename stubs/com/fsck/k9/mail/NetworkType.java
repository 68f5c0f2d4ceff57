// Stand-in for the K-9 mail library (not served by Maven Central): the kinds of network an account keeps
// a compression setting for.
package com.fsck.k9.mail;

public enum NetworkType {
    WIFI,
    MOBILE,
    OTHER
}
