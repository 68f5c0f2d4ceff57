/*
 * Posts a runnable to a view after a fixed delay of 16 ms, 1000/60 in integer math.
 */
package com.fendanix.hiibook.pageshow;

import android.view.View;

public class Compat {
    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    public static void postOnAnimation(View view, Runnable runnable) {
		view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
	}

}
