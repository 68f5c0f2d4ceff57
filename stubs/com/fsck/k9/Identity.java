// Stand-in for the K-9 mail library (not served by Maven Central): the sender identity of an account
// (the name and address put in From).
package com.fsck.k9;

public class Identity {
    private final String name;
    private final String email;

    public Identity(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
