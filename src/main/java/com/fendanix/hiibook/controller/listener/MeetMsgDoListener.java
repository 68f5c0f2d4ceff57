package com.fendanix.hiibook.controller.listener;

import android.view.View;

import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.MailAction;

import java.util.HashMap;

/**
 * Actions from the meeting list (MeetAdapter): the search head, the "all read" head and a change
 * of the selected meetings, keyed by meeting id.
 */
public interface MeetMsgDoListener {

	void onSearchClick(View view);

	void onAllReadClick(View view, MailAction action, UserLocal userLocal);

	void onSelectionChanged(MailAction action, HashMap<Integer, MeetingLinkLocal> selected, UserLocal userLocal);
}
