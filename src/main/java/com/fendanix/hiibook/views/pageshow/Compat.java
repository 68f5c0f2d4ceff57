/*
 * Runs a runnable on the view's thread after a fixed 16 ms delay.
 */
package com.fendanix.hiibook.views.pageshow;

import android.view.View;

public class Compat {

	private static final int FRAME_DELAY_MS = 16;

	public static void postFrame(View view, Runnable run) {
		view.postDelayed(run, FRAME_DELAY_MS);
	}
}
