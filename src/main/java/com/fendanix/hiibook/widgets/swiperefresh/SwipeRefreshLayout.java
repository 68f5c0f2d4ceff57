package com.fendanix.hiibook.widgets.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's pull-to-refresh layout under the app's name. Its refresh listener may be
 * written with onRefresh or with a() (the same callback); a(int, int, int, int) sets the four
 * spinner colours from colour resources.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        setColorSchemeResources(colorRes1, colorRes2, colorRes3, colorRes4);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null
                : new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        listener.onRefresh();
                    }
                });
    }

    /**
     * Called when the user pulled to refresh. A listener overrides onRefresh or a(); onRefresh
     * passes on to a() by default.
     */
    public interface OnRefreshListener {

        default void onRefresh() {
            a();
        }

        default void a() {
        }
    }
}
