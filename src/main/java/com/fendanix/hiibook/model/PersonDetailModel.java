package com.fendanix.hiibook.model;

import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.LinkUser;

/**
 * Both fields start null until assigned.
 */
public class PersonDetailModel {
    public LinkUser linkUser;
    public ContactsGroup contactsGroup;
}
