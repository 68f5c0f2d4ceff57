package com.fendanix.hiibook.adapters.listener;

import com.fendanix.hiibook.entitys.LinkUser;

import java.util.List;

/**
 * Tells a meeting permission screen which members are checked now (MeetAdminPermissionAdapter).
 * The adapter calls onPermissionChecked; screens override it or onCheckedChanged, the name it
 * hands on to.
 */
public interface OnPermissionCheckedListener {

    default void onPermissionChecked(List<LinkUser> checkedUsers) {
        onCheckedChanged(checkedUsers);
    }

    default void onCheckedChanged(List<LinkUser> checkedUsers) {
    }
}
