package com.fendanix.hiibook.adapters.listener;

import android.view.View;

import java.util.List;

/**
 * What a selectable contact/group list reports: a tap on a part of a row (a view), an item picked
 * or un-picked (position 1 / -1), and the whole selection after a change. The screens name these
 * callbacks differently, so every name is here; the adapters call onContactSelect/onItemClick and
 * onSelectionChange/onSelectionChanged, which pass on to the other names by default. A listener
 * overrides the names it uses.
 */
public interface OnMyItemClickListener<T> {

    /** A view inside a row was tapped. */
    default void onHeadSelect(View view, int position) {
    }

    default void onItemChildClick(View view, int position) {
    }

    default void onItemClick(View view, int position) {
    }

    default void onViewClick(View view, int position) {
    }

    /** An item was picked (1) or un-picked (-1). */
    default void onContactSelect(T item, int position) {
        onItemClick(item, position);
    }

    default void onItemClick(T item, int position) {
        onItemSelect(item, position);
        onGroupClick(item, position);
    }

    default void onItemSelect(T item, int position) {
    }

    default void onGroupClick(T item, int position) {
    }

    /** The selection changed; the list holds every selected item. */
    default void onSelectionChange(List<T> selected) {
        onSelectionChanged(selected);
    }

    default void onSelectionChanged(List<T> selected) {
        onSelectItemChange(selected);
        onSelectChanged(selected);
        onSelectedChanged(selected);
    }

    default void onSelectItemChange(List<T> selected) {
    }

    default void onSelectChanged(List<T> selected) {
    }

    default void onSelectedChanged(List<T> selected) {
    }
}
