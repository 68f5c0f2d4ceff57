/*
 * Lays out every row of an adapter as a child of a vertical LinearLayout, with no recycling, so
 * its height is that of all rows together. setAdapter and refresh rebuild all rows. Each row is
 * inflated from the adapter's single layout, bound through a new NestFullViewHolder and given a
 * click handler. Changes to the adapter's list show only after refresh.
 */
package com.fendanix.hiibook.widgets.nestlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A list that is a plain vertical LinearLayout holding every row, so it can sit inside another
 * list or a ScrollView at its full height.
 */
public class NestFullListView extends LinearLayout {

    private NestFullListViewAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(NestFullListView parent, View view, int position, T model, List<T> models,
                         NestFullListViewAdapter<T> adapter);
    }

    public NestFullListView(Context context) {
        this(context, null);
    }

    public NestFullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(NestFullListViewAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    /**
     * The listener is read at click time, so it may be set before or after the rows are built.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Builds the rows again from the adapter's data. */
    @SuppressWarnings("unchecked")
    public void refresh() {
        // Old rows go first, so a null adapter or null data leaves the view empty.
        removeAllViews();
        if (adapter == null || adapter.getDatas() == null) {
            return;
        }
        final List datas = adapter.getDatas();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < datas.size(); i++) {
            // Each row's handler keeps its own position and the list in use when the rows were
            // built.
            final int position = i;
            // The parent is passed so the row's layout params are created for this layout, but the
            // row is attached only by addView.
            final View row = inflater.inflate(adapter.getItemLayoutId(), this, false);
            adapter.bindView(i, datas.get(i), new NestFullViewHolder(row));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(NestFullListView.this, row, position,
                                datas.get(position), datas, adapter);
                    }
                }
            });
            addView(row);
        }
    }
}
