package com.fendanix.hiibook.adapters.listener;

import android.view.View;

import com.fendanix.hiibook.entitys.ContactsInfo;

import java.util.HashMap;

/**
 * Selection events of the grouped contact list (ContactBookGroupAdapter). The adapter calls
 * onContactsSelected, onGroupSelectClick and onGroupsSelected; each hands on to the name the
 * screen overrides.
 */
public interface OnExpandItemClickListener {

    /**
     * @param contact the contact picked or dropped
     * @param state   1 picked, -1 dropped
     */
    default void onContactsSelected(ContactsInfo contact, int state) {
        onChildSelected(contact, state);
    }

    void onChildSelected(ContactsInfo contact, int state);

    /** The select box of the group at groupPosition was tapped. */
    default void onGroupSelectClick(View view, int groupPosition) {
        onGroupToggle(view, groupPosition);
    }

    void onGroupToggle(View view, int groupPosition);

    /**
     * @param selectedContacts picked contacts by group code, then by email
     * @param selectedGroups   group codes whose box is checked
     */
    default void onGroupsSelected(HashMap<String, HashMap<String, ContactsInfo>> selectedContacts, HashMap<String, Boolean> selectedGroups) {
        onSelectionChanged(selectedContacts, selectedGroups);
    }

    void onSelectionChanged(HashMap<String, HashMap<String, ContactsInfo>> selectedContacts, HashMap<String, Boolean> selectedGroups);
}
