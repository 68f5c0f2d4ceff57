/*
 * Pairs one ContactsGroup with one ReciverEnum value; it has no logic beyond getters and setters,
 * and both fields stay null until set.
 */
package com.fendanix.hiibook.model;

import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.enums.ReciverEnum;

public class GroupModel {
    private ContactsGroup contactsGroup;
    private ReciverEnum reciverEnum;

    public ContactsGroup getContactsGroup() {
        return contactsGroup;
    }

    public void setContactsGroup(ContactsGroup contactsGroup) {
        this.contactsGroup = contactsGroup;
    }

    public ReciverEnum getReciverEnum() {
        return reciverEnum;
    }

    public void setReciverEnum(ReciverEnum reciverEnum) {
        this.reciverEnum = reciverEnum;
    }
}
