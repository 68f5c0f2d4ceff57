// Stand-in for the K-9 mail library (not served by Maven Central): a part kept in the local store, which
// knows the account and the stored message it belongs to.
package com.fsck.k9.mailstore;

public interface LocalPart {
    String getAccountUuid();

    LocalMessage getMessage();
}
