package com.fendanix.hiibook.controller.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming less than MIN_CLICK_DELAY_TIME after the last
 * one it passed on, so a double tap submits once.
 */
public abstract class NodoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
