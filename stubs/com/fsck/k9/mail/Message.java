// Stand-in for the K-9 mail library (not served by Maven Central): a message with its uid and flags.
package com.fsck.k9.mail;

import java.util.EnumSet;
import java.util.Set;

public abstract class Message implements Part {
    protected String uid;
    protected final Set<Flag> flags = EnumSet.noneOf(Flag.class);

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isSet(Flag flag) {
        return flags.contains(flag);
    }

    public Set<Flag> getFlags() {
        return EnumSet.copyOf(flags);
    }

    public void setFlag(Flag flag, boolean set) throws MessagingException {
        if (set) {
            flags.add(flag);
        } else {
            flags.remove(flag);
        }
    }
}
