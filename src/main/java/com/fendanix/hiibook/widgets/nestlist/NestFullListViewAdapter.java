package com.fendanix.hiibook.widgets.nestlist;

import java.util.List;

/**
 * The rows of a NestFullListView: one row layout, the data, and the binding of a row (bindView).
 */
public abstract class NestFullListViewAdapter<T> {

    private final int itemLayoutId;
    private final List<T> datas;

    public NestFullListViewAdapter(int itemLayoutId, List<T> datas) {
        this.itemLayoutId = itemLayoutId;
        this.datas = datas;
    }

    public int getItemLayoutId() {
        return itemLayoutId;
    }

    public List<T> getDatas() {
        return datas;
    }

    public abstract void bindView(int position, T item, NestFullViewHolder holder);
}
