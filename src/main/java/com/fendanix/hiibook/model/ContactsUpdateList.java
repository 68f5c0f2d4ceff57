/*
 * Bundles a vernum string, an int isupdate, a list of ContactUpdateInfo and a list of
 * ContactsGroup behind plain getters and setters.
 */
package com.fendanix.hiibook.model;

import com.fendanix.hiibook.entitys.ContactsGroup;

import java.util.List;

public class ContactsUpdateList {
    private String vernum;
    private int isupdate;
    /**
     * Unlike ContactsGroupList, the contact list here holds ContactUpdateInfo items; both lists
     * start null until set.
     */
    private List<ContactUpdateInfo> contactlist;
    private List<ContactsGroup> grouplist;

    public List<ContactUpdateInfo> getContactlist() {
        return contactlist;
    }

    public void setContactlist(List<ContactUpdateInfo> contactlist) {
        this.contactlist = contactlist;
    }

    public List<ContactsGroup> getGrouplist() {
        return grouplist;
    }

    public void setGrouplist(List<ContactsGroup> grouplist) {
        this.grouplist = grouplist;
    }

    public int getIsupdate() {
        return isupdate;
    }

    public void setIsupdate(int isupdate) {
        this.isupdate = isupdate;
    }

    public String getVernum() {
        return vernum;
    }

    public void setVernum(String vernum) {
        this.vernum = vernum;
    }
}
