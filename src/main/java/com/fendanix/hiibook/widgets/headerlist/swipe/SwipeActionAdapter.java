/*
 * Forwards the count, items, ids, view types and row and header views to the two wrapped adapters,
 * while a touch listener installed on a ListView by setListView turns a sideways drag of a row
 * into a swipe. On a down event the listener records the touched row and starts a VelocityTracker.
 * Moves slide that row once the drag is clearly horizontal. An up or cancel event picks the
 * direction, asks swipeActionListener whether to dismiss, animates the row and reports the swipe
 * when the animation ends. Data changes in the wrapped adapter are relayed to this adapter's own
 * observers, so lists bound to the wrapper refresh with it.
 */
package com.fendanix.hiibook.widgets.headerlist.swipe;

import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fendanix.hiibook.widgets.headerlist.StickyListHeadersAdapter;

/**
 * Wraps a list adapter and lets the rows of the list given to setListView be swiped sideways.
 * A row pulled past a quarter of its width (or flung) counts as a swipe (past half: a far swipe);
 * the listener decides whether the row leaves (shouldDismiss) or slides back, and is then told
 * onSwipe(positions, directions). Directions: DIRECTION_NORMAL_LEFT (-1), DIRECTION_FAR_LEFT (-2),
 * DIRECTION_NORMAL_RIGHT (1), DIRECTION_FAR_RIGHT (2).
 */
public class SwipeActionAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * The sign gives the side and matches the sign of the drag dx in onUp: negative is left,
     * positive is right; the far directions have twice the magnitude of the normal ones.
     */
    public static final int DIRECTION_FAR_LEFT = -2;
    public static final int DIRECTION_NORMAL_LEFT = -1;
    public static final int DIRECTION_NORMAL_RIGHT = 1;
    public static final int DIRECTION_FAR_RIGHT = 2;

    /**
     * Duration in milliseconds of both the slide-back and the dismiss animation in onUp.
     */
    private static final long ANIMATION_TIME = 200;

    public interface SwipeActionListener {
        /** Whether the row at position may be swiped at all. */
        boolean hasActions(int position);

        /** Whether the row leaves the screen for this swipe (else it slides back). */
        boolean shouldDismiss(int position, int direction);

        /**
         * Called when the dismiss or slide-back animation ends, with one-element arrays holding
         * the adapter position (list header rows already subtracted) and the direction; by then
         * the row's translation and alpha are back at 0 and 1.
         */
        void onSwipe(int[] positionList, int[] directionList);
    }

    private final BaseAdapter adapter;
    private final StickyListHeadersAdapter headersAdapter;
    private SwipeActionListener swipeActionListener;
    private boolean dimBackgrounds = false;

    public SwipeActionAdapter(BaseAdapter adapter, StickyListHeadersAdapter headersAdapter) {
        this.adapter = adapter;
        this.headersAdapter = headersAdapter;
        // Relays the wrapped adapter's notifications to observers of this wrapper; without it, a
        // list bound to the wrapper would not redraw when the data changes.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyOwnObservers();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Calls BaseAdapter's own notify, because the override below goes to the wrapped adapter;
     * calling that from onChanged would fire onChanged again and loop without end.
     */
    private void notifyOwnObservers() {
        super.notifyDataSetChanged();
    }

    /** Refreshes the wrapped adapter (and so every list showing it). */
    @Override
    public void notifyDataSetChanged() {
        // The observer registered in the constructor then calls notifyOwnObservers, so the change
        // reaches this adapter's observers once.
        adapter.notifyDataSetChanged();
    }

    public SwipeActionAdapter setSwipeActionListener(SwipeActionListener listener) {
        this.swipeActionListener = listener;
        return this;
    }

    /** true: a row fades as it is pulled aside. */
    public SwipeActionAdapter setDimBackgrounds(boolean dimBackgrounds) {
        this.dimBackgrounds = dimBackgrounds;
        return this;
    }

    public SwipeActionAdapter setListView(ListView listView) {
        // Replaces any touch listener already on the list; because onDown returns false, the list
        // still gets down events for taps and scrolling.
        listView.setOnTouchListener(new SwipeTouchListener(listView));
        return this;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return headersAdapter.getHeaderView(position, convertView, parent);
    }

    @Override
    public long getHeaderId(int position) {
        return headersAdapter.getHeaderId(position);
    }

    /** Follows a finger on the list and moves the touched row sideways. */
    private class SwipeTouchListener implements View.OnTouchListener {

        private final ListView listView;
        /**
         * Distance in pixels a finger must move sideways before a drag can become a swipe.
         */
        private final int slop;
        /**
         * Sixteen times the platform minimum fling speed, compared in onUp with velocity in pixels
         * per second; for example, a platform minimum of 50 gives 800.
         */
        private final int minFlingVelocity;
        /**
         * Screen coordinates of the down event, against which moves measure dx and dy.
         */
        private float downX;
        private float downY;
        /**
         * The touched row's view, or null when no swipeable row is under the finger; null makes
         * onMove and onUp do nothing.
         */
        private View downView;
        /**
         * Adapter position of that row, with the list's header rows subtracted.
         */
        private int downPosition;
        /**
         * Set once the drag qualifies as horizontal; only after that is the row moved and are
         * events consumed.
         */
        private boolean swiping;
        /**
         * Obtained in onDown and recycled in onUp; null between gestures.
         */
        private VelocityTracker velocityTracker;

        SwipeTouchListener(ListView listView) {
            this.listView = listView;
            ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
            slop = vc.getScaledTouchSlop();
            minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    return onDown(event);
                case MotionEvent.ACTION_MOVE:
                    return onMove(event);
                case MotionEvent.ACTION_UP:
                    return onUp(event, false);
                case MotionEvent.ACTION_CANCEL:
                    return onUp(event, true);
                default:
                    return false;
            }
        }

        private boolean onDown(MotionEvent event) {
            // Cleared first so that a row from an earlier gesture cannot be moved when this touch
            // lands outside any row or on a row without actions.
            downView = null;
            swiping = false;
            // pointToPosition takes coordinates within the list, so getX and getY are used here,
            // not the raw values.
            int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
            if (position == ListView.INVALID_POSITION) {
                return false;
            }
            // ListView positions count header rows and the adapter's do not: with one header row,
            // touching list position 3 gives adapter position 2.
            downPosition = position - listView.getHeaderViewsCount();
            if (swipeActionListener == null || !swipeActionListener.hasActions(downPosition)) {
                return false;
            }
            // getChildAt takes an index among the visible children, so list position 12 with
            // position 10 first visible is child 2.
            downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
            downX = event.getRawX();
            downY = event.getRawY();
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(event);
            // Returns false so the list still receives the down event and can scroll or click if
            // the drag never becomes a swipe.
            return false;
        }

        private boolean onMove(MotionEvent event) {
            if (downView == null || velocityTracker == null) {
                return false;
            }
            velocityTracker.addMovement(event);
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            // A swipe starts when the sideways drag exceeds the slop and the vertical drift stays
            // under half of it; with a slop of 24, dx 40 and dy 15 start a swipe, but dy 25 does
            // not.
            if (!swiping && Math.abs(dx) > slop && Math.abs(dy) < Math.abs(dx) / 2) {
                swiping = true;
                // Stops the list's parents from intercepting the gesture, then sends the list a
                // cancel so it drops its own scroll or press handling for this gesture.
                listView.requestDisallowInterceptTouchEvent(true);
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                listView.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (swiping) {
                downView.setTranslationX(dx);
                if (dimBackgrounds) {
                    // Opacity falls with the share of the width dragged but not below 0.3;
                    // dragging 300 px of a 1000 px row gives 0.7, and dragging 900 px gives 0.3.
                    downView.setAlpha(Math.max(0.3f, 1f - Math.abs(dx) / downView.getWidth()));
                }
                // Consumed, so the list does not scroll while the row is moving.
                return true;
            }
            return false;
        }

        private boolean onUp(MotionEvent event, boolean cancelled) {
            if (downView == null || velocityTracker == null) {
                return false;
            }
            // Copied into locals because the gesture fields are cleared below, and the end action
            // needs the row and position later.
            final View view = downView;
            final int position = downPosition;
            boolean wasSwiping = swiping;
            float dx = event.getRawX() - downX;
            velocityTracker.addMovement(event);
            // Units of 1000 give the velocity in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            float velocityX = velocityTracker.getXVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            downView = null;
            swiping = false;
            // A tap or vertical scroll stops here and returns false, so the list handles the up
            // event as usual.
            if (!wasSwiping) {
                return false;
            }
            int width = Math.max(1, view.getWidth());
            int direction = 0;
            // A cancelled gesture keeps direction 0 and so always slides back.
            if (!cancelled) {
                // Past half the width is a far swipe; past a quarter, or a fling faster than
                // minFlingVelocity in the drag's direction, is a normal swipe. With width 800 and
                // minimum 800, dx 450 is FAR_RIGHT, dx -250 is NORMAL_LEFT, and dx 100 flung right
                // at 1000 px/s is NORMAL_RIGHT.
                if (Math.abs(dx) > width / 2f) {
                    direction = dx > 0 ? DIRECTION_FAR_RIGHT : DIRECTION_FAR_LEFT;
                } else if (Math.abs(dx) > width / 4f
                        || (Math.abs(velocityX) > minFlingVelocity && (velocityX > 0) == (dx > 0))) {
                    direction = dx > 0 ? DIRECTION_NORMAL_RIGHT : DIRECTION_NORMAL_LEFT;
                }
            }
            if (direction == 0) {
                // No swipe: the row returns to full opacity at its resting place and the listener
                // is not called.
                view.animate().translationX(0).alpha(1f).setDuration(ANIMATION_TIME);
                return true;
            }
            final int swipeDirection = direction;
            boolean dismiss = swipeActionListener.shouldDismiss(position, direction);
            // A dismissed row slides a full width off toward the side it was dragged to and fades
            // out; a kept row slides back to 0.
            float target = dismiss ? (dx > 0 ? width : -width) : 0;
            view.animate().translationX(target).alpha(dismiss ? 0f : 1f).setDuration(ANIMATION_TIME)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Puts the view back at rest before the listener runs, so the row view
                            // does not stay shifted or faded when it is shown again.
                            view.setTranslationX(0);
                            view.setAlpha(1f);
                            swipeActionListener.onSwipe(new int[]{position}, new int[]{swipeDirection});
                        }
                    });
            return true;
        }
    }
}
