// Stand-in for the SwipeMenuListView library (com.custom.swipemenulistview, not served by Maven Central): wraps
// the app's adapter so that every row is a SwipeMenuLayout with a freshly built menu (part of this stand-in,
// used by the swipe-menu lists).
package com.custom.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuView.OnMenuClickListener {

    /** What the list does with menus: its creator fills them, its listener hears the button clicks. */
    public static class Host {
        SwipeMenuCreator menuCreator;
        SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener;

        void createMenu(SwipeMenu menu) {
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
        }

        /** A menu button was clicked on the row at that adapter position. */
        void onMenuItemClick(int position, SwipeMenu menu, int index) {
            if (onMenuItemClickListener != null) {
                onMenuItemClickListener.onMenuItemClick(position, menu, index);
            }
        }

        /** A row view was handed out for that position. */
        void onItemViewCreated(SwipeMenuLayout layout, int position) {
        }
    }

    private final Context context;
    private final ListAdapter adapter;
    private final Host host;

    public SwipeMenuAdapter(Context context, ListAdapter adapter, Host host) {
        this.context = context;
        this.adapter = adapter;
        this.host = host;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
        View content = adapter.getView(position, layout != null ? layout.getContentView() : null, parent);
        SwipeMenu menu = new SwipeMenu(context);
        menu.setViewType(adapter.getItemViewType(position));
        host.createMenu(menu);
        SwipeMenuView menuView = new SwipeMenuView(context, menu, this);
        if (layout == null || layout.getContentView() != content) {
            layout = new SwipeMenuLayout(content, menuView);
        } else {
            layout.setMenuView(menuView);
        }
        layout.setPosition(position);
        host.onItemViewCreated(layout, position);
        return layout;
    }

    @Override
    public void onMenuClick(SwipeMenuView view, SwipeMenu menu, int index) {
        SwipeMenuLayout layout = (SwipeMenuLayout) view.getParent();
        host.onMenuItemClick(layout.getPosition(), menu, index);
        layout.closeMenu();
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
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
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}
