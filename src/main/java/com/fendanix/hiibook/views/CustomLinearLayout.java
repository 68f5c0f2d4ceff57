/*
 * Lets a second view see every touch this layout receives by forwarding each event to actionView
 * before normal dispatch.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * @attention 将触摸事件同时分发给指定的View
 */
public class CustomLinearLayout extends LinearLayout {
    private View actionView;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // actionView's return value is ignored, so only the layout's own dispatch result decides
        // whether the event is consumed. Null means no forwarding.
        if (actionView != null) {
            actionView.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public View getActionView() {
        return actionView;
    }

    public void setActionView(View actionView) {
        this.actionView = actionView;
    }
}
