package com.fendanix.hiibook.controller.listener;

import android.view.View;

import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.MailAction;
import com.fendanix.hiibook.model.MailUserMessage;

import java.util.HashMap;

/**
 * Actions on the mail lists: a single row's action (for example "all read" from the list head)
 * and a change of the selected mails, keyed by mail uid.
 * <p>
 * The adapters, the child fragments that forward, and the menus that receive these name each of
 * the two callbacks in several ways. Each name hands on to the next one of its ring, so a call
 * under any name reaches the one name a listener overrides. A listener must override one name of
 * each ring that it can be called on.
 */
public interface MailMsgDoListener {

	/** Row action: onItemAction, onMailAction and onMessageAction name the same callback. */
	default void onItemAction(View view, int position, MailAction action, UserLocal userLocal) {
		onMailAction(view, position, action, userLocal);
	}

	default void onMailAction(View view, int position, MailAction action, UserLocal userLocal) {
		onMessageAction(view, position, action, userLocal);
	}

	default void onMessageAction(View view, int position, MailAction action, UserLocal userLocal) {
		onItemAction(view, position, action, userLocal);
	}

	/**
	 * Selection change: onSelectionChanged, onSelectedAction, onSelectionAction and
	 * onMessagesSelected name the same callback.
	 */
	default void onSelectionChanged(MailAction action, HashMap<String, MailUserMessage> selected, UserLocal userLocal) {
		onSelectedAction(action, selected, userLocal);
	}

	default void onSelectedAction(MailAction action, HashMap<String, MailUserMessage> selected, UserLocal userLocal) {
		onSelectionAction(action, selected, userLocal);
	}

	default void onSelectionAction(MailAction action, HashMap<String, MailUserMessage> selected, UserLocal userLocal) {
		onMessagesSelected(action, selected, userLocal);
	}

	default void onMessagesSelected(MailAction action, HashMap<String, MailUserMessage> selected, UserLocal userLocal) {
		onSelectionChanged(action, selected, userLocal);
	}
}
