package com.fendanix.hiibook.controller.listener;

import com.fendanix.hiibook.entitys.LinkUser;

import java.util.List;

/**
 * A host that takes the contacts picked in LinkmanSearchFragment. The fragment calls
 * onReceiversSelected, then onFragmentClose.
 */
public interface ReciveFragmentUserSelectListener extends ReciveFragmentListener {

	void onReceiversSelected(List<LinkUser> users);
}
