package com.fendanix.hiibook.activitys;

/**
 * Base activity that finishes itself after the base navigation handling.
 */
public abstract class Base2Activity extends BaseActivity {
	/**
	 * Always finishes this activity after the base handling, whatever action was passed.
	 */
	@Override
	protected void navigateAfterExit(String action, boolean restartCurrent) {
		super.navigateAfterExit(action, restartCurrent);
		finish();
	}
}
