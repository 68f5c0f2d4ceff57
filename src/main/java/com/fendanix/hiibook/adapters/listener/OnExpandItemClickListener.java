package com.fendanix.hiibook.adapters.listener;

import android.view.View;

import com.fendanix.hiibook.entitys.ContactsInfo;

import java.util.HashMap;

/**
 * Selection events of the grouped contact list (ContactBookGroupAdapter).
 */
public interface OnExpandItemClickListener {

    /**
     * @param contact the contact picked or dropped
     * @param state   1 picked, -1 dropped
     */
    void onContactsSelected(ContactsInfo contact, int state);

    /** The select box of the group at groupPosition was tapped. */
    void onGroupSelectClick(View view, int groupPosition);

    /**
     * @param selectedContacts picked contacts by group code, then by email
     * @param selectedGroups   group codes whose box is checked
     */
    void onGroupsSelected(HashMap<String, HashMap<String, ContactsInfo>> selectedContacts, HashMap<String, Boolean> selectedGroups);
}
