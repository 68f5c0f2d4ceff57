package com.fendanix.hiibook.widgets.loadmore;

/**
 * A list that asks for its next page when scrolled to the end.
 */
public interface LoadMoreContainer {

    /** Whether the loading footer shows while the first page is loaded. */
    void setShowLoadingForFirstPage(boolean showLoading);

    void setLoadMoreHandler(LoadMoreHandler handler);

    /** Ends a load: emptyResult when nothing was loaded at all, hasMore when a next page exists. */
    void loadMoreFinish(boolean emptyResult, boolean hasMore);

    /** Shows the standard footer (loading / no more) under the list. */
    void useDefaultFooter();
}
