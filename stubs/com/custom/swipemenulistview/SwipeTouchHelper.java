// Stand-in for the SwipeMenuListView library (com.custom.swipemenulistview, not served by Maven Central): turns a
// sideways drag on a row into opening or closing its menu (part of this stand-in, used by the swipe-menu lists).
package com.custom.swipemenulistview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.function.Predicate;

/**
 * A drag that first moves sideways past the touch slop slides the touched row; released with more
 * than half its menu showing, the menu stays open, otherwise it closes. Touching another row
 * closes an open menu. A drag that first moves up or down is left to the list.
 */
public class SwipeTouchHelper {
    /** The list handles the event itself. */
    public static final int PASS = 0;
    /** The helper used the event. */
    public static final int CONSUME = 1;
    /** The helper used the event and the list must cancel its own gesture (press, click). */
    public static final int CANCEL_LIST = 2;

    private static final int MODE_NONE = 0;
    private static final int MODE_SWIPE = 1;
    private static final int MODE_SCROLL = 2;

    private final ListView list;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int mode = MODE_NONE;
    private int startOffset;
    private SwipeMenuLayout touchView;
    private SwipeMenuLayout openView;

    public SwipeTouchHelper(ListView list) {
        this.list = list;
        this.touchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
    }

    public int onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                mode = MODE_NONE;
                View child = list.getChildAt(list.pointToPosition((int) downX, (int) downY)
                        - list.getFirstVisiblePosition());
                touchView = child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).canSwipe()
                        ? (SwipeMenuLayout) child : null;
                if (openView != null && openView != touchView) {
                    openView.closeMenu();
                    openView = null;
                }
                startOffset = touchView != null ? touchView.getOffset() : 0;
                return PASS;
            case MotionEvent.ACTION_MOVE:
                if (touchView == null) {
                    return PASS;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (mode == MODE_NONE) {
                    if (Math.abs(dy) > touchSlop) {
                        mode = MODE_SCROLL;
                    } else if (Math.abs(dx) > touchSlop) {
                        mode = MODE_SWIPE;
                        list.requestDisallowInterceptTouchEvent(true);
                        touchView.swipeTo(startOffset - (int) dx);
                        return CANCEL_LIST;
                    }
                }
                if (mode == MODE_SWIPE) {
                    touchView.swipeTo(startOffset - (int) dx);
                    return CONSUME;
                }
                return PASS;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == MODE_SWIPE) {
                    mode = MODE_NONE;
                    if (touchView.getOffset() > touchView.getMenuWidth() / 2) {
                        touchView.openMenu();
                        openView = touchView;
                    } else {
                        touchView.closeMenu();
                        openView = null;
                    }
                    return CONSUME;
                }
                mode = MODE_NONE;
                return PASS;
            default:
                return PASS;
        }
    }

    /** Gives the event to the helper, and to the list's own handling (listTouch) where the helper leaves it. */
    public boolean dispatch(MotionEvent ev, Predicate<MotionEvent> listTouch) {
        int result = onTouchEvent(ev);
        if (result == PASS) {
            return listTouch.test(ev);
        }
        if (result == CANCEL_LIST) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            listTouch.test(cancel);
            cancel.recycle();
        }
        return true;
    }
}
