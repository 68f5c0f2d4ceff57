package com.fendanix.hiibook.services.contacts.model;

/**
 * A changed contact group as ContactsMgrService uploads it (/secret/uploadContactList,
 * groupList). The field names are the JSON names.
 */
public class ContactsGroupVO {
    public String userEmail;
    public String groupCode;
    public String groupName;
    public int isdeleted;
}
