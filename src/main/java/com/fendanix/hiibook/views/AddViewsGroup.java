/*
 * Lays out email tag views in wrapping rows and tracks the tags added through attachView, each
 * tagged with a LinkUser whose email is read back by containsEmail, removeByEmail and getAllData.
 * attachView inserts before the current last child, so that child stays at the end. Detached tags
 * move to a cache that getCacheDelView hands back for reuse. Each attach and each successful
 * detach passes getBottom() to the listener so the owner can react to height changes.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义布局，邮箱列表
 */
public class AddViewsGroup extends ViewGroup {
    private String tagName = "AddViewsGroup";
    /**
     * 子空间之间的间隔宽
     */
    private static final int ITEM_SPACING = 10;
    /**
     * 左右padding
     */
    private static final int DEFAULT_OFFSET = 0;
    /**
     * Horizontal gap before each child in onLayout and the inset taken off each side of the width
     * in onMeasure; also set as the left and right padding of every measured child except the
     * last.
     */
    private static final int PADDING = 10;
    /**
     * Extra vertical gap added per row from the second row on.
     */
    private static final int MARGIN = 10;

    /**
     * Views added with attachView, in insertion order, and the lock for containsEmail, detachView
     * and getAllData. Their tags are cast to LinkUser, so each tag must be a LinkUser or null.
     */
    private List<View> addedViews = new ArrayList<>();
    /**
     * Detached views waiting for reuse; getCacheDelView takes them from the front.
     */
    private List<View> cachedViews = new ArrayList<>();
    private onReceiveViewGroupListener viewGroupListener;
    /**
     * Reused by getAllData for each join and cleared first each time.
     */
    private StringBuffer dataBuffer = new StringBuffer();

    public AddViewsGroup(Context context) {
        super(context);
    }

    public AddViewsGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddViewsGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 按行排列子项，超出宽度时换行
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int row = 1;
        // Running right edge of the current row, starting at the left inset of 10.
        int lengthX = DEFAULT_OFFSET + PADDING;

        int width = r - l;// 布局宽度

        for (int i = 0; i < count; i++) {
            final View child = this.getChildAt(i);
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();

            // Worked example with width 300 and three children each 100 wide: lengthX becomes 120,
            // then 230, then 340.
            lengthX += childW + PADDING;

            // 340 exceeds 300, so the third child starts row 2 with lengthX = 110 and is placed
            // from 10 to 110.
            if (lengthX > width) {
                row++;
                lengthX = childW + PADDING;
            }


            // Bottom edge of the row: row 1 ends at childH, and row n ends at (childH + 10) * n,
            // so with childH 40 row 2 spans 60 to 100. Each child uses its own height.
            int lengthY = 0;
            if (row == 1) {// 第一行不加行距
                lengthY = row * childH;
            } else {
                lengthY = (childH + MARGIN) * row;
            }

            // For the first child lengthX is 10 + childW + 10, so taking off both gives left 10
            // and right childW + 10. Later children get their right edge at lengthX, which leaves
            // a gap of 10 after the previous child.
            if (i == 0) {
                child.layout(lengthX - childW - PADDING, lengthY - childH, lengthX - PADDING, lengthY);
            } else {
                child.layout(lengthX - childW, lengthY - childH, lengthX, lengthY);
            }
        }
    }

    /**
     * 测量所有子项，按行累计宽度，计算总高度
     *
     * @param widthSize  父布局给出的宽度测量规格
     * @param heightSize 父布局给出的高度测量规格
     */
    @Override
    protected void onMeasure(int widthSize, int heightSize) {
        int height = 0;
        /** 本身内容宽度去掉前部的padding和末部的padding */
        widthSize = View.MeasureSpec.getSize(widthSize) - PADDING * 2;
        int childCount = this.getChildCount();
        int row = 1;// 第一行
        int measureWidth = 0;
        int measureHeight = 0;

        for (int index = 0; index < childCount; index++) {
            final View child = this.getChildAt(index);

            // The last child gets an unspecified spec, so it takes its natural size. The others
            // get padding 10 on each side and at most 4/5 of the usable width, e.g. 224 of 280.
            if (index == childCount - 1) {// 最后一个子项
                child.measure(0, 0);
            } else {
                child.setPadding(PADDING, 0, PADDING, 0);
                /**
                 * AT_MOST：子项宽度不超过可用宽度的4/5
                 */
                child.measure(View.MeasureSpec.makeMeasureSpec(widthSize * 4 / 5, View.MeasureSpec.AT_MOST), 0);
            }

            int childWidth = child.getMeasuredWidth();
            measureHeight = child.getMeasuredHeight();

            // Adds each width plus 10; on overflow the child opens a new row that holds just its
            // own width.
            measureWidth += childWidth + ITEM_SPACING;

            if (measureWidth > widthSize) {
                row++;
                measureWidth = childWidth;
            }
            // Height is recomputed from the current child's height and row on each pass, so the
            // final value comes from the last child: row 1 gives its height, and row n gives
            // (height + 10) * n. With no children it stays 0.
            if (row == 1) {
                height = row * measureHeight;
            } else {
                height = (measureHeight + MARGIN) * row;
            }
        }

        this.setMeasuredDimension(widthSize, height);// 确定组件尺寸
    }

    /**
     * Compares the trimmed argument with each tag's email exactly; empty or null input returns
     * false without scanning.
     */
    public boolean containsEmail(String email) {
        synchronized (addedViews) {
            if (!TextUtils.isEmpty(email)) {
                for (int i = 0; i < addedViews.size(); i++) {/** 转型必然 */
                    LinkUser user = (LinkUser) addedViews.get(i).getTag();
                    if (user != null && user.getEmail().contentEquals(email.trim())) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Finds views whose tag email equals the trimmed input and hands each to detachView, which
     * moves it to the cache and notifies the listener.
     */
    public void removeByEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            for (int i = 0; i < addedViews.size(); i++) {
                LinkUser user = (LinkUser) addedViews.get(i).getTag();
                if (user != null && user.getEmail().contentEquals(email.trim())) {
                    detachView(addedViews.get(i));
                }
            }
        }
    }

    /**
     * With a view, removes it only if it was added through attachView; with null, removes the most
     * recently added view. Either way the view goes to the cache and the listener gets the current
     * getBottom().
     */
    public void detachView(View view) {
        synchronized (addedViews) {
            if (view != null) {// 删除指定子项
                if (addedViews.contains(view)) {
                    removeView(view);
                    addedViews.remove(view);
                    cachedViews.add(view);

                    if (viewGroupListener != null) {
                        viewGroupListener.onHeightChanged(this.getBottom());
                    }
                }
            } else {// 未指定时删除最后添加的标签
                if (addedViews.size() > 0) {
                    View lastView = addedViews.remove(addedViews.size() - 1);/** 添加子项，都是默认添加到末尾处的 */
                    removeView(lastView);
                    cachedViews.add(lastView);
                    if (viewGroupListener != null) {
                        viewGroupListener.onHeightChanged(this.getBottom());
                    }
                }
            }
        }
    }

    /**
     * 在最后一个子项之前插入
     *
     * @param view
     */
    public void attachView(View view) {
        // Index getChildCount() - 1 places the view just before the current last child.
        addView(view, getChildCount() - 1);
        addedViews.add(view);

        if (viewGroupListener != null) {
            viewGroupListener.onHeightChanged(this.getBottom());
        }
    }

    /**
     * Returns the oldest cached view with its tag cleared so it can be filled again, or null when
     * the cache is empty.
     */
    public View getCacheDelView() {
        synchronized (cachedViews) {
            View view = null;
            if (cachedViews.size() > 0) {
                view = cachedViews.remove(0);
                view.setTag(null);
            }
            return view;
        }
    }

    /**
     * Joins the tag emails in insertion order with ", ", so two tags A and B give "A, B". Views
     * with a null tag are skipped.
     */
    public String getAllData() {
        synchronized (addedViews) {
            dataBuffer.setLength(0);
            for (int i = 0; i < addedViews.size(); i++) {
                LinkUser user = (LinkUser) addedViews.get(i).getTag();

                if (user != null) {
                    if (i == addedViews.size() - 1) {
                        dataBuffer.append(user.getEmail());
                    } else {
                        dataBuffer.append(user.getEmail() + ", ");
                    }
                }
            }
        }

        Log.info("AddVIewsGroup", dataBuffer.toString());
        return dataBuffer.toString();
    }

    /**
     * Clears only the bookkeeping lists and the buffer; attached child views stay in the layout.
     */
    public void reset() {
        dataBuffer.setLength(0);
        cachedViews.clear();
        addedViews.clear();
    }

    public onReceiveViewGroupListener getViewGroupListener() {
        return viewGroupListener;
    }

    public void setViewGroupListener(onReceiveViewGroupListener viewGroupListener) {
        this.viewGroupListener = viewGroupListener;
    }

    /**
     * Receives the group's bottom coordinate after each attach or removal.
     */
    public interface onReceiveViewGroupListener {
        void onHeightChanged(int bottomHeight);
    }
}
