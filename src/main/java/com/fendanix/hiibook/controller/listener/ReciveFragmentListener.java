package com.fendanix.hiibook.controller.listener;

/**
 * Lets a search or preview fragment tell its host that it is done, so the host can close it.
 * <p>
 * The fragments call onFragmentClose, onCancel or onFragmentFinish; each host overrides this one
 * callback under a name of its own (setupHomeKeyListener, hidePicPreview, onSearchCancel,
 * onCloseFragment, onFragmentBack, onReceive, or onFragmentFinish). Each name hands on to the
 * next, so the fragments' calls reach the name the host overrides.
 */
public interface ReciveFragmentListener {

	default void onFragmentClose() {
		onCancel();
	}

	default void onCancel() {
		onFragmentFinish();
	}

	default void onFragmentFinish() {
		setupHomeKeyListener();
	}

	default void setupHomeKeyListener() {
		hidePicPreview();
	}

	default void hidePicPreview() {
		onSearchCancel();
	}

	default void onSearchCancel() {
		onCloseFragment();
	}

	default void onCloseFragment() {
		onFragmentBack();
	}

	default void onFragmentBack() {
		onReceive();
	}

	default void onReceive() {
	}

	/**
	 * The host's current list; MailChattingActivity answers with its chat messages.
	 */
	default Object getChatMessages() {
		return null;
	}
}
