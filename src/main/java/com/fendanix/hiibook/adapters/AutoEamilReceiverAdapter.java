package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import com.fendanix.hiibook.entitys.LinkUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down of a recipient AutoCompleteTextView. The screen searches the contacts itself
 * (MessageLocalController.searchLinkUsers) and puts the result into the adapter's list; the
 * filter shows that list as it is. Choosing a row gives the contact's address.
 */
public class AutoEamilReceiverAdapter extends EmailAddressTipAdapter implements Filterable {

    private List<LinkUser> users = new ArrayList<LinkUser>();
    private Filter filter;

    public AutoEamilReceiverAdapter(Context context) {
        super(context);
        setData(users);
    }

    /**
     * The live list of suggestions.
     */
    public List<LinkUser> getData() {
        return users;
    }

    public List<LinkUser> getLinkUsers() {
        return users;
    }

    public List<LinkUser> getUsers() {
        return users;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    results.values = users;
                    results.count = users.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((LinkUser) resultValue).getEmail();
                }
            };
        }
        return filter;
    }
}
