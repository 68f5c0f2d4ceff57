// Stand-in for the K-9 mail library (not served by Maven Central): the checked exception of every mail operation.
package com.fsck.k9.mail;

public class MessagingException extends Exception {

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Turns an exception of Jakarta Mail (or any other) into this library's own, keeping a failed login
     * recognisable as AuthenticationFailedException.
     */
    public static MessagingException from(Exception e) {
        if (e instanceof MessagingException) {
            return (MessagingException) e;
        }
        if (e instanceof jakarta.mail.AuthenticationFailedException) {
            return new AuthenticationFailedException(e.getMessage(), e);
        }
        return new MessagingException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
}
