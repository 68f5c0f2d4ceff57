// Stand-in for the K-9 mail library (not served by Maven Central): thrown when the server refuses the
// user name or password.
package com.fsck.k9.mail;

public class AuthenticationFailedException extends MessagingException {

    public AuthenticationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
