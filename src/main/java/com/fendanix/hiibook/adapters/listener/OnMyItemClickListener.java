package com.fendanix.hiibook.adapters.listener;

import android.view.View;

import java.util.List;

/**
 * What a selectable contact/group list reports: a tap on a part of a row (a view), an item picked
 * or un-picked (position 1 / -1), and the whole selection after a change.
 */
public interface OnMyItemClickListener<T> {

    /** A view inside a row was tapped. */
    void onItemChildClick(View view, int position);

    /** An item was picked (1) or un-picked (-1). */
    void onContactSelect(T item, int position);

    /** The selection changed; the list holds every selected item. */
    void onSelectionChanged(List<T> selected);
}
