/*
 * Shows the people chosen for a new meeting, with an "add member" cell always first. Row 0 is the
 * add cell and row n shows contacts[n-1]. Both cell types share one layout, so a recycled view of
 * either type can be rebound. Pressing a person's delete area removes that contact from the
 * caller's list in place, refreshes the adapter and posts a MeetCreateEvent carrying that same
 * list on the default EventBus.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.events.MeetCreateEvent;
import com.fendanix.hiibook.views.ImageLoadProxy;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MeetCreatePersonsAdapter extends BaseAdapter {

    public static final int TYPE_ADD  = 0;
    public static final int TYPE_ITEM = 1;

    private ArrayList<ContactsInfo> contacts;
    private LayoutInflater inflater = null;
    private Context context;

    static class ViewHolder {

        @BindView(R.id.headIcon)
        CircleImageView headIcon;
        @BindView(R.id.del_container)
        RelativeLayout  delContainer;
        @BindView(R.id.name)
        TextView        name;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public MeetCreatePersonsAdapter(Context context, ArrayList<ContactsInfo> contacts) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        // Adds one extra row for the add cell, and a null list still yields that single cell.
        // Example: three contacts give four rows.
        return (this.contacts == null ? 1 : this.contacts.size() + 1);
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the add cell.
        return position == 0 ? TYPE_ADD : TYPE_ITEM;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.activity_meet_addperson_head_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (type) {
            case TYPE_ADD:
                holder.headIcon.setImageResource(R.drawable.icon_meet_add_member);
                holder.name.setText(this.context.getString(R.string.key_value_add_member));
                // INVISIBLE keeps the delete area's space in the layout while hiding it.
                holder.delContainer.setVisibility(View.INVISIBLE);
                break;
            default:
                ContactsInfo contactsInfo = contacts.get(position - 1);
                holder.delContainer.setVisibility(View.VISIBLE);
                holder.name.setText(contactsInfo.getUserName());
                ImageLoadProxy.displayImage(contactsInfo.getHeadIcon(), holder.headIcon);

                holder.delContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the value captured when this row was bound. Example: with
                        // contacts [A, B], tapping the cell at position 2 removes index 1 (B) and
                        // the count drops from 3 to 2. notifyDataSetChanged then rebinds the rows
                        // so their listeners use the shifted positions.
                        contacts.remove(position - 1);
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new MeetCreateEvent(contacts));
                    }
                });
                break;
        }

        return convertView;
    }
}
