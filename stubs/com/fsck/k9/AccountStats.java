// Stand-in for the K-9 mail library (not served by Maven Central): counts reported with accountStatusChanged.
package com.fsck.k9;

public class AccountStats {
    public int unreadMessageCount;
    public int flaggedMessageCount;
}
