/*
 * Holds a count together with a group id and group name.
 */
package com.fendanix.hiibook.model;

public class ContactsGroupCountData {
    public int count;
    public int groupId;
    public String groupName;
}
