package com.fendanix.hiibook.activitys;

/**
 * Base activity that finishes itself after the base navigation handling.
 */
public abstract class Base2Activity extends BaseActivity {
	/**
	 * Always finishes this activity after the base handling.
	 */
	@Override
	protected void navigateAfterExit(String email, boolean showDialog) {
		super.navigateAfterExit(email, showDialog);
		finish();
	}
}
