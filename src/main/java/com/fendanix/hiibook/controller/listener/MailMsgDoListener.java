package com.fendanix.hiibook.controller.listener;

import android.view.View;

import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.MailAction;
import com.fendanix.hiibook.model.MailUserMessage;

import java.util.HashMap;

/**
 * Actions on the mail lists: a single row's action (for example "all read" from the list head)
 * and a change of the selected mails, keyed by mail uid.
 */
public interface MailMsgDoListener {

	void onItemAction(View view, int position, MailAction action, UserLocal userLocal);

	void onSelectionChanged(MailAction action, HashMap<String, MailUserMessage> selected, UserLocal userLocal);
}
