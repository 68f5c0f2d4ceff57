/*
 * Drops clicks that come too soon after the last accepted one and passes the rest to onSafeClick;
 * the interval defaults to 900 ms and can be changed per instance.
 */
package com.fendanix.hiibook.utils.listener;

import android.view.View;

public abstract class OnClickFastListener extends BaseClickListener {

    /**
     * Static, so the timestamp is shared by every instance: a click on one view can suppress a
     * click on another within the interval.
     */
    private static long mLastClickTime;
    private long mIntervalMillis = 900L;


    /**
     * 是否快速点击
     *
     * @return
     */
    private boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        long delta = curClickTime - mLastClickTime;
        boolean flag;
        // Suppressed clicks do not move the timestamp. With the last accepted click at 1000 and an
        // interval of 900, a click at 1500 (delta 500) is dropped, and a click at 1950 (delta 950)
        // is accepted and stored. A delta of 0 also counts as accepted.
        if (0L < delta && delta < mIntervalMillis) {
            flag = true;
        } else {
            mLastClickTime = curClickTime;
            flag = false;
        }
        return flag;
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (!isFastClick()) {
            // 不是快速点击, 执行方法
            onSafeClick(v);
        }
    }

    /**
     * 点击时间间隔
     *
     * @param value
     * @return
     */
    public OnClickFastListener setIntervalMillis(long value) {
        mIntervalMillis = value;
        return this;
    }


    /**
     * 执行非快速点击方法
     *
     * @param v
     */
    public abstract void onSafeClick(View v);
}
