package com.fendanix.hiibook.controller.listener;

import com.fendanix.hiibook.entitys.LinkUser;

import java.util.List;

/**
 * A host that takes the contacts picked in LinkmanSearchFragment. The fragment calls
 * onUsersSelected, then onFragmentClose.
 */
public interface ReciveFragmentUserSelectListener extends ReciveFragmentListener {

	default void onUsersSelected(List<LinkUser> users) {
		onReceiversSelected(users);
	}

	void onReceiversSelected(List<LinkUser> users);
}
