package com.fendanix.hiibook.widgets.loadmore;

/**
 * Loads the next page when the list has been scrolled to its end; the loader then calls
 * container.loadMoreFinish.
 */
public interface LoadMoreHandler {

    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
