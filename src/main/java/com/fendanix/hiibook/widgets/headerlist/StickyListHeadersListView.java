package com.fendanix.hiibook.widgets.headerlist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list whose section headers stay at the top while their rows scroll under them: the
 * emilsjolander StickyListHeadersListView under the app's name (getWrappedList gives the inner
 * ListView).
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
