package com.fendanix.hiibook.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list (MyPullListview) under the name its subclasses extend.
 */
public class PullListView extends MyPullListview {

    public PullListView(Context context) {
        super(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
