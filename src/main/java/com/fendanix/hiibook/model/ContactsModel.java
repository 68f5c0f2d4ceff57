/*
 * Wraps a contact and its group for a grouped list, with expand and load-state flags that callers
 * set and read. compareTo orders models by group code, so the group must be set on every model
 * before sorting, because compareTo reads it without a null check.
 */
package com.fendanix.hiibook.model;

import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;

public class ContactsModel implements Comparable<ContactsModel> {
    /**
     * 未加载  已加载   加载中
     */
    public static final int STATE_NOT_LOAD = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOAD_COMPLEMENT = 2;

    private ContactsInfo contactsInfo;
    private ContactsGroup group;
    /**
     * loadState holds one of the three STATE_ constants and starts at STATE_NOT_LOAD; setLoadState
     * does not check the value it is given.
     */
    private int loadState = STATE_NOT_LOAD;
    private boolean isExpand = false;

    public ContactsInfo getContactsInfo() {
        return contactsInfo;
    }

    public void setContactsInfo(ContactsInfo contactsInfo) {
        this.contactsInfo = contactsInfo;
    }

    public ContactsGroup getGroup() {
        return group;
    }

    public void setGroup(ContactsGroup group) {
        this.group = group;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    @Override
    public int compareTo(ContactsModel model) {
        String groupCode = group.getGroupCode();
        String modelGroupCode = model.getGroup().getGroupCode();


        String myName = "";
        if (contactsInfo != null) {
            myName = contactsInfo.getEmail();
        }
        String otherName = myName;
        if (model.getContactsInfo() != null) {
            otherName = model.getContactsInfo().getEmail();
        }
        // A larger group code gives 1 and a smaller one -1, so the group codes alone decide the
        // order between different groups; both codes must be non-null, or String.compareTo throws.
        int r1 = groupCode.compareTo(modelGroupCode);
        if (r1 > 0) {
            return 1;
        } else if (r1 == 0) {
            return sortString(otherName, "");
        } else {
            return -1;
        }
    }

    private int sortString(String o1, String o2) {
        int n = o1.compareTo(o1);
        if (n > 0) {
            return 1;
        } else if (n == 0) {
            return 0;
        }
        return -1;
    }
}
