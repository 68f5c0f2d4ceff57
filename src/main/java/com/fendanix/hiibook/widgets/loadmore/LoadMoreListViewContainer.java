/*
 * Finds the first ListView among its descendants once inflation ends, then watches its scrolling.
 * When the last row comes into view, tryToPerformLoadMore asks the handler for the next page,
 * unless a load is running or the last result said there is no more. isLoading stays set until the
 * loader calls loadMoreFinish. That call also records whether the list is empty and whether more
 * pages exist, and updates the footer added by useDefaultFooter. useDefaultFooter does nothing
 * until inflation has found the list.
 */
package com.fendanix.hiibook.widgets.loadmore;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Wraps a ListView (the first ListView inside it in the layout). When the list is scrolled to its
 * last row and a next page exists, the handler is asked to load it; the footer shows loading,
 * "no more" or the empty state.
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

    private ListView listView;
    private TextView footerView;
    private LoadMoreHandler loadMoreHandler;
    private boolean showLoadingForFirstPage = false;
    /**
     * True from a request until loadMoreFinish; it stops repeated requests while the end of the
     * list stays in view.
     */
    private boolean isLoading = false;
    // More may follow until a loadMoreFinish says otherwise (the feed reports only its later pages).
    private boolean hasMore = true;
    /**
     * Starts true, so before the first loadMoreFinish the loading footer shows only when
     * showLoadingForFirstPage is set.
     */
    private boolean listEmpty = true;

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = findListView(this);
        if (listView != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // True when the last visible row is the last item, footer included; with rows
                    // 10 to 19 visible out of 20, 10 + 10 >= 20. An empty list never triggers a
                    // load.
                    if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        tryToPerformLoadMore();
                    }
                }
            });
        }
    }

    /**
     * Searches depth-first in child order, so a ListView nested inside an earlier child wins over
     * a later sibling.
     */
    private static ListView findListView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView found = findListView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tryToPerformLoadMore() {
        if (isLoading || !hasMore || loadMoreHandler == null) {
            return;
        }
        isLoading = true;
        // The loading text appears for a later page, or for the first page only when
        // showLoadingForFirstPage is set.
        if (footerView != null && (showLoadingForFirstPage || !listEmpty)) {
            footerView.setVisibility(VISIBLE);
            footerView.setText("加载中...");
        }
        loadMoreHandler.onLoadMore(this);
    }

    @Override
    public void useDefaultFooter() {
        // A second call keeps the first footer.
        if (footerView != null || listView == null) {
            return;
        }
        footerView = new TextView(getContext());
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(Color.GRAY);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 14 dp in pixels; for example, 42 px at density 3.
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        footerView.setPadding(0, pad, 0, pad);
        // Invisible rather than gone, so the footer keeps its height.
        footerView.setVisibility(INVISIBLE);
        // A tap asks again, subject to the same checks as a scroll.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToPerformLoadMore();
            }
        });
        // Added as not selectable, so the footer takes no item clicks or selection from the list.
        listView.addFooterView(footerView, null, false);
    }

    @Override
    public void setShowLoadingForFirstPage(boolean showLoading) {
        this.showLoadingForFirstPage = showLoading;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.loadMoreHandler = handler;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        this.isLoading = false;
        this.listEmpty = emptyResult;
        this.hasMore = hasMore;
        if (footerView == null) {
            return;
        }
        // While more pages exist, the footer hides until the next load; otherwise it stays visible
        // with the empty text or the end text.
        if (hasMore) {
            footerView.setVisibility(INVISIBLE);
        } else {
            footerView.setVisibility(VISIBLE);
            footerView.setText(emptyResult ? "暂无内容" : "没有更多了");
        }
    }
}
