package com.fendanix.hiibook.services.contacts.model;

/**
 * A changed contact as ContactsMgrService uploads it (/secret/uploadContactList, contactList).
 * The field names are the JSON names.
 */
public class ContactVO {
    public String userEmail;
    public String email;
    public String userName;
    public String groupCode;
    public int isdeleted;
    public String describes;
    public String imgKey;
}
