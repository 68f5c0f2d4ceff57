package com.fendanix.hiibook.widgets.headerlist;

/**
 * An adapter whose rows fall into sections, each with a header (getHeaderView) and an id
 * (getHeaderId); the emilsjolander sticky headers adapter under the app's name.
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
