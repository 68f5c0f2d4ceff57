package com.fendanix.hiibook.widgets.tagsview.chips.model;

import android.net.Uri;

/**
 * A recipient shown as a chip in ChipsView: a display name and an email address.
 */
public class Contact {

    private String displayName;
    private String emailAddress;

    public Contact(String displayName, String emailAddress) {
        this.displayName = displayName;
        this.emailAddress = emailAddress;
    }

    /**
     * The chip shows displayName; the first and last name and the avatar are not shown, so they
     * are not kept.
     */
    public Contact(String firstName, String lastName, String displayName, String emailAddress, Uri avatarUri) {
        this(displayName, emailAddress);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
