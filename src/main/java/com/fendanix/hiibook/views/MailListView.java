/*
 * A pull list view that shows a popup with two buttons beside a row when the user swipes left on
 * it. dispatchTouchEvent records where each gesture starts and which row was touched, and flags a
 * swipe during moves; onTouchEvent then shows the popup at that row and resets the flag. The
 * buttons report the row position and a button type, 1 or 2, to the registered listener.
 * touchedView, touchedPosition and swipeDetected are shared between these two methods and the
 * button handlers.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.utils.Log;

public class MailListView extends PullListView {

    private PopupWindow popupWindow;
    private View touchedView;
    private int touchedPosition;
    private TextView refuseView;
    private TextView deleteView;
    private String logTag = "MailListView";
    private LayoutInflater inflater;
    private boolean swipeDetected;
    private int touchSlop;
    private int moveX;
    private int moveY;
    private int downX;
    private int downY;
    private DelButtonClickListener delButtonListener;

    public MailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        // Scaled touch slop in pixels. The swipe test divides it by 8 to get the horizontal
        // threshold.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        View view = inflater.inflate(R.layout.refuse_delete, null);
        refuseView = (TextView) view.findViewById(R.id.refuse);
        deleteView = (TextView) view.findViewById(R.id.delete);
        // Both buttons sit in one inflated layout, and the popup is sized to fit its content.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setContentView(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                Log.info(logTag, "xDown " + downX + " yDown"
                        + downY);
                if (popupWindow.isShowing()) {
                    dismissPopup();
                    // A down while the popup is showing only dismisses it. Returning false means
                    // the rest of this gesture is not delivered to the list.
                    return false;
                }
                // 当在ListView控件上手指按下时，根据坐标获取到具体点击的是哪个子控件，并记录该子控件及其位置
                touchedPosition = pointToPosition(downX, downY);
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position turns it into a child index; e.g. position 12 with first visible 10
                // gives child 2.
                touchedView = getChildAt(touchedPosition - getFirstVisiblePosition());
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = x;
                moveY = y;
                Log.info(logTag, "xMove " + moveX + " yMove"
                        + moveY);
                // The deltas are negative when the finger moves left or up, so the test below
                // compares their absolute values.
                int distanceX = moveX - downX;
                int distanceY = moveY - downY;
                Log.info(logTag, getScrollX() + "xMove " + moveX + " xDown" + downX
                        + "移动x距离dx:" + distanceX + " " + touchSlop / 8
                        + "移动x距离dx:" + distanceY + " " + touchSlop / 8);
                // 判断是否为向左滑动
                if (moveX < downX && Math.abs(distanceX) > touchSlop / 8
                        && Math.abs(distanceY) < touchSlop && Math.abs(distanceX) > Math.abs(distanceY)) {
                    // A swipe counts when the finger moved left by more than touchSlop/8 (3 px for
                    // a slop of 24), moved vertically by less than the full slop, and moved
                    // further across than down.
                    swipeDetected = true;
                }
                Log.info(logTag, "move "
                        + swipeDetected);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = true;

        int action = ev.getAction();
        if (swipeDetected) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    int[] location = new int[2];
                    // The popup's left edge is placed at the row's right screen edge, level with
                    // the row's top.
                    touchedView.getLocationOnScreen(location);
                    popupWindow.setAnimationStyle(R.style.popwindow_delete_btn_anim_style);
                    popupWindow.update();
                    Log.info(logTag, "showAtLocation "
                            + location[0] + touchedView.getWidth() + " " + location[1]);
                    popupWindow.showAtLocation(touchedView, Gravity.TOP | Gravity.LEFT, location[0] + touchedView.getWidth(), location[1]);

                    // Both click listeners are registered again on each swipe and read
                    // touchedPosition at click time, so they report the row from the latest down
                    // event.
                    refuseView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (delButtonListener != null) {
                                // Type 1 is the refuse button. The popup closes only when a
                                // listener is set.
                                delButtonListener.onButtonClick(touchedPosition, 1);
                                popupWindow.dismiss();
                            }
                        }
                    });
                    deleteView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (delButtonListener != null) {
                                delButtonListener.onButtonClick(touchedPosition, 2);
                                popupWindow.dismiss();
                            }
                        }
                    });
                    break;

                default:
                    break;
            }
            // The flag is reset after each flagged event; the next move sets it again only if it
            // still passes the swipe test.
            swipeDetected = false;
        } else {
            // Without a swipe, events get the list's normal touch handling.
            consumed = super.onTouchEvent(ev);
        }
        return consumed;
    }

    /**
     * 隐藏popupWindow
     *
     *
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setDelButtonClickListener(DelButtonClickListener listener) {
        this.delButtonListener = listener;
    }

    /*
     * 删除和拒绝按钮的点击事件接口类
     */
    public interface DelButtonClickListener {
        public void onButtonClick(int position, int buttonType);
    }
}
