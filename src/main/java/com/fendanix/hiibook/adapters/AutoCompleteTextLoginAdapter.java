/*
 * Supplies login autocomplete suggestions from a list of strings that the caller fills through
 * getItems. The filter does not narrow that list by the typed text: each run returns every item.
 * The adapter then redraws, or marks its data invalid when the list is empty. Rows are single text
 * views recycled through Holder.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fendanix.hiibook.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteTextLoginAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private LayoutInflater inflater;
    private MyFilter filter;
    private List<String> items;

    public AutoCompleteTextLoginAdapter(Context context) {
        this.context = context;
        this.items=new ArrayList<>();
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // Kept null-safe like getCount, although the constructor always creates items.
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if(view == null){
            holder = new Holder();
            view = inflater.inflate(R.layout.item_auto_complete_text, null);
            holder.textView = (TextView) view.findViewById(R.id.contentTextView);
            view.setTag(holder);
        }else{
            holder = (Holder) view.getTag();
        }
        holder.textView.setText(items.get(i));
        return view;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused after that.
        if(filter == null){
            filter = new MyFilter();
        }
        return filter;
    }

    /**
     * Returns the live list rather than a copy, so changes show up at the next filtering or
     * redraw.
     */
    public List<String> getItems() {
        return items;
    }

    //自定义的过滤器
    private class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();

            // Every item is returned whatever charSequence holds, so the dropdown always offers
            // all stored entries.
            if(items==null) items=new ArrayList<String>();

            results.values = items;
            results.count = items.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // A count of zero invalidates the data instead of just redrawing it.
            if(filterResults.count > 0){
                notifyDataSetChanged();
            }else{
                notifyDataSetInvalidated();
            }
        }
    }

    private class Holder{
        public TextView textView;
    }
}
