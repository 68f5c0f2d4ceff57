// Stand-in for the K-9 mail library (not served by Maven Central): what every account offers.
package com.fsck.k9;

public interface BaseAccount {
    String getUuid();

    String getEmail();

    String getDescription();
}
