// Stand-in for the K-9 mail library (not served by Maven Central): which side of an account a server
// certificate belongs to.
package com.fsck.k9.enums;

public enum CheckDirection {
    INCOMING,
    OUTGOING
}
