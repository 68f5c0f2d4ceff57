/*
 * A ScrollView that lets its children receive a touch gesture and takes the gesture over only at
 * the lift, and only when the total vertical travel exceeded the system touch slop while
 * horizontal travel stayed under it. onInterceptTouchEvent passes every event to onTouchEvent, so
 * the view keeps scrolling in the meantime.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class QiantaoScrollView extends ScrollView {
    private int lastX = 0;
    private int lastY = 0;

    private int totalDy = 0;
    private int totalDx = 0;

    /**
     * Scaled touch slop from ViewConfiguration, the distance below which movement counts as a tap.
     */
    private int touchSlop;

    public QiantaoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    public QiantaoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public QiantaoScrollView(Context context) {
        super(context);
        initTouchSlop();
    }

    private void initTouchSlop() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent ev) {
        boolean isIntercept = false;

        // Scrolling is driven from here because intercept returns false until the final event, so
        // onTouchEvent would otherwise never see the moves.
        onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                totalDx =  totalDy = 0;
                lastX = (int)ev.getX();
                lastY = (int)ev.getY();

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                // Intercepting the lift makes the framework send the child ACTION_CANCEL instead,
                // so a vertical scroll does not end as a click; with a slop of 16, dy=40 and dx=5
                // intercept.
                if (totalDy > touchSlop && totalDx < touchSlop) {
                    Log.d("View", "intercepted");
                    isIntercept = true;
                } else {
                    totalDx =  totalDy = 0;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                // Absolute steps are summed, so back-and-forth motion adds up instead of
                // cancelling out.
                int x = Math.abs((int)(lastX - ev.getX()));
                lastX = (int)ev.getX();
                totalDx += x;

                int y = Math.abs((int)(lastY - ev.getY()));
                lastY = (int)ev.getY();
                totalDy += y;
                break;
            }
            default:
                break;
        }
        return isIntercept;
    }
}
