/*
 * Binds a caller-owned list of contacts to item_contacts_manager_list rows through a per-row
 * ViewHolder. The layout's selection controls are hidden once, when a row is inflated, so recycled
 * rows stay display-only. Each bind then sets the name, address and picture.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.views.ImageLoadProxy;

import java.util.List;

/**
 * A contact list: each row shows the contact's picture, name and address. The screen owns the
 * list and calls notifyDataSetChanged. Every row has view type 0 (the swipe menu's delete).
 */
public class LinkManAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference; the screen's edits show once it redraws.
     */
    private List<LinkUser> linkUsers;

    public LinkManAdapter(Context context, List<LinkUser> linkUsers) {
        this.inflater = LayoutInflater.from(context);
        this.linkUsers = linkUsers;
    }

    @Override
    public int getCount() {
        return linkUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return linkUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contacts_manager_list, null);
            holder = new ViewHolder();
            holder.headIcon = (ImageView) convertView.findViewById(R.id.headicon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.email = (TextView) convertView.findViewById(R.id.tv_email);
            // Only shown, never selected here.
            convertView.findViewById(R.id.clickSelView).setVisibility(View.GONE);
            // Done only at inflation; every recycled row was inflated here, so the hidden state
            // carries over.
            convertView.findViewById(R.id.imv_select_contact).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LinkUser user = linkUsers.get(position);
        holder.name.setText(user.getUserVirtualName());
        holder.email.setText(user.getEmail());
        // A non-null thumbnail is preferred over the portrait; an empty thumbnail string still
        // counts as present, and only null falls back.
        ImageLoadProxy.displayImage(user.getThumbnail() != null ? user.getThumbnail() : user.getPortraitPath(), holder.headIcon);
        return convertView;
    }

    /**
     * Caches the three bound views of an inflated row.
     */
    private class ViewHolder {
        public ImageView headIcon;
        public TextView name;
        public TextView email;
    }
}
