/*
 * Shows a checkable list of LinkUser rows, each with a name and an email, and keeps the checked
 * users in selectedUsers. getView recycles row views through ViewHolder and makes a tap anywhere
 * on the row act as a checkbox click. On each call it rebinds the checkbox listener to the current
 * position, so checking adds or removes users.get(position) and reports the change to the listener
 * given through setListener. The checkbox state is restored from selectedUsers on every bind, so
 * selections are kept while the list scrolls.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AddReceiverActivity;
import com.fendanix.hiibook.entitys.LinkUser;

import java.util.ArrayList;
import java.util.List;

public class AddReceiverAdapter extends BaseAdapter {
    private List<LinkUser> users;
    private LayoutInflater inflater = null;
    private AddReceiverActivity.SelReceiverListener listener;
    public AddReceiverAdapter(Context context, List<LinkUser> users) {
        inflater = LayoutInflater.from(context);
        this.users=users;
    }

    /**
     * Users checked so far, in the order they were checked; the check listener adds a user only if
     * it is not already present, so each user appears at most once.
     */
    private ArrayList<LinkUser> selectedUsers=new ArrayList<>();

    public void setListener(AddReceiverActivity.SelReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.addreceiver_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select);
            convertView.setTag(holder);

            // Captured as a final local so the row click listener, set once per inflated row,
            // always clicks this row's own checkbox, even after the row is recycled for another
            // position.
            final CheckBox checkBox = holder.checkBox;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.performClick();
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText("");
        holder.contentView.setText("");
        // Replaced on every bind because a recycled row would otherwise keep the listener made for
        // the position it showed before.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                synchronized (selectedUsers) {
                    if (isChecked) {
                        if(!selectedUsers.contains(users.get(position))){
                            selectedUsers.add(users.get(position));
                        }
                    } else {
                        selectedUsers.remove(users.get(position));
                    }
                }
                if(listener!=null){
                    listener.onReceiverToggled(users.get(position),isChecked);
                }
            }
        });

        // Matches by reference (==), not by equals, and selectedIndex only serves as a found flag:
        // -1 means the user is not selected.
        int selectedIndex=-1;
        for (int i = 0; i < selectedUsers.size(); i++) {
            if(selectedUsers.get(i)==users.get(position)){
                selectedIndex=position;
                break;
            }
        }

        // The new listener is already attached here, so if this call changes the box's state, it
        // runs for this position with the state just restored and also notifies the listener.
        if (selectedIndex < 0) {
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked(true);
        }
        bindUser(holder,users.get(position));
        return convertView;
    }


    private void bindUser(ViewHolder holder,LinkUser user){
        holder.nameView.setText(user.getUserVirtualName());
        holder.contentView.setText(user.getEmail());
    }

    private class ViewHolder {
        public TextView nameView;
        public TextView contentView;
        public CheckBox checkBox;
    }
}
