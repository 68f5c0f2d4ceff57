// Stand-in for the K-9 mail library (not served by Maven Central): a mail folder, opened before use.
package com.fsck.k9.mail;

public abstract class Folder {
    public static final int OPEN_MODE_RW = 0;
    public static final int OPEN_MODE_RO = 1;

    public abstract void open(int mode) throws MessagingException;

    public abstract void close();

    public abstract String getName();
}
