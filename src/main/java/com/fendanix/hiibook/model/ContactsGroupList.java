/*
 * Bundles a list of ContactsGroup, a list of ContactsInfo, a vernum string and an int isupdate
 * behind plain getters and setters, with no other logic.
 */
package com.fendanix.hiibook.model;

import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;

import java.util.List;

public class ContactsGroupList {
    /**
     * Neither list has an initializer, so both getters return null until the matching field is
     * set.
     */
    private List<ContactsGroup> grouplist;
    private List<ContactsInfo> contactlist;
    private String vernum;
    private int isupdate;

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

    public List<ContactsGroup> getGrouplist() {
        return grouplist;
    }

    public void setGrouplist(List<ContactsGroup> grouplist) {
        this.grouplist = grouplist;
    }

    public List<ContactsInfo> getContactlist() {
        return contactlist;
    }

    public void setContactlist(List<ContactsInfo> contactlist) {
        this.contactlist = contactlist;
    }
}
