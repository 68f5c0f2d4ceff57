/*
 * Wraps one inflated row and caches child lookups in a SparseArray keyed by view id, so
 * findViewById normally runs once per id. setText and setImageResource look up their view through
 * findView and return the holder so calls can be chained.
 */
package com.fendanix.hiibook.widgets.nestlist;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row of a NestFullListView and finds its child views by id (each looked up once).
 */
public class NestFullViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    public NestFullViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public NestFullViewHolder setText(int viewId, String text) {
        TextView tv = findView(viewId);
        tv.setText(text);
        return this;
    }

    public NestFullViewHolder setImageResource(int viewId, int resId) {
        ImageView iv = findView(viewId);
        iv.setImageResource(resId);
        return this;
    }
}
