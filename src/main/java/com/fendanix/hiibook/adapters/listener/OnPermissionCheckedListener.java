package com.fendanix.hiibook.adapters.listener;

import com.fendanix.hiibook.entitys.LinkUser;

import java.util.List;

/**
 * Tells a meeting permission screen which members are checked now (MeetAdminPermissionAdapter).
 */
public interface OnPermissionCheckedListener {

    void onPermissionChecked(List<LinkUser> checkedUsers);
}
