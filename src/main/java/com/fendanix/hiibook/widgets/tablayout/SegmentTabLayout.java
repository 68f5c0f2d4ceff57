package com.fendanix.hiibook.widgets.tablayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A segmented switch of text tabs (e.g. IMAP / POP3).
 */
public class SegmentTabLayout extends TabRow {

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
