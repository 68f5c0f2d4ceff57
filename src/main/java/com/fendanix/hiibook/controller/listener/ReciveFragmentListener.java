package com.fendanix.hiibook.controller.listener;

/**
 * Lets a search or preview fragment tell its host that it is done, so the host can close it.
 */
public interface ReciveFragmentListener {

	void onFragmentClose();

	/**
	 * The host's current list; MailChattingActivity answers with its chat messages.
	 */
	default Object getChatMessages() {
		return null;
	}
}
