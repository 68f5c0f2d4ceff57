package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.LinkUser;

import java.util.List;

/**
 * Address suggestions under a recipient field: each row shows a contact's name and address.
 * The list given to setData is kept, so the screen refills it and calls notifyDataSetChanged.
 */
public class EmailAddressTipAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<LinkUser> users;

    public EmailAddressTipAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<LinkUser> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.addreceiver_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.emailView = (TextView) convertView.findViewById(R.id.content);
            // The row only suggests an address; nothing is checked here.
            convertView.findViewById(R.id.select).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LinkUser user = users.get(position);
        holder.nameView.setText(user.getUserVirtualName());
        holder.emailView.setText(user.getEmail());
        return convertView;
    }

    private class ViewHolder {
        public TextView nameView;
        public TextView emailView;
    }
}
