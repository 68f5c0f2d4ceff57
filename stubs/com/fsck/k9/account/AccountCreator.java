// Stand-in for the K-9 mail library (not served by Maven Central): defaults for a newly set-up account.
package com.fsck.k9.account;

import com.fsck.k9.Account.DeletePolicy;
import com.fsck.k9.mail.ServerSettings;

public class AccountCreator {

    /** IMAP mail is deleted on the server along with the local copy; POP3 mail is left on the server. */
    public static DeletePolicy getDefaultDeletePolicy(ServerSettings.Type type) {
        switch (type) {
            case IMAP:
                return DeletePolicy.ON_DELETE;
            case POP3:
                return DeletePolicy.NEVER;
            default:
                throw new IllegalArgumentException("No delete policy for " + type);
        }
    }
}
