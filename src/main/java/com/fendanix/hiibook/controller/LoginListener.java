package com.fendanix.hiibook.controller;

import com.fendanix.hiibook.model.EmailProtocolConfig;
import com.fsck.k9.Account;

/**
 * Callbacks for the stages of an account login: start, progress, status changes, success and
 * failure.
 */
public interface LoginListener {

	void onLoginStarted(Account account, String string, String string2);

	void onLoginSuccess(Account account, String string, String string2);

	void onProgress(Account account, int progress, String message,String hiLiSubNo);

	void onStatusChanged(Object object, int callbackStatus);

	void onLoginFailed(Account account, String email, String errorMessage);

	/**
	 * A failed login step with its error code (LogController.ERROR_* or 0/1/2); the screens take
	 * it through onProgress.
	 */
	default void onLoginFailed(Account account, int errorCode, String email, String message) {
		onProgress(account, errorCode, email, message);
	}

	/**
	 * The server config that failed, with its error code; the screens take it through
	 * onStatusChanged.
	 */
	default void onConfigFailed(EmailProtocolConfig config, int errorCode) {
		onStatusChanged(config, errorCode);
	}

}
