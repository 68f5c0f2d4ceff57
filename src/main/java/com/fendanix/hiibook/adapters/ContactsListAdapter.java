/*
 * Shows a group's contacts from an inflated item layout, with the selection held in
 * selectedContacts for the adapter's whole life. getView binds the name, the email and the
 * picture, and draws the select box from membership in that list. It also attaches a click
 * listener that toggles membership, redraws, then passes the list to the listener. Membership goes
 * through List.contains and remove, so ContactsInfo's equals decides which contacts count as the
 * same one.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.ContactsListActivity;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.views.ImageLoadProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of a group, each with a select box. A tap on the box toggles the contact and the
 * listener gets the selected contacts: always the adapter's own list, so a screen that clears it
 * and redraws drops the selection.
 */
public class ContactsListAdapter extends BaseListAdapter<ContactsInfo> {

    /**
     * Equal contacts share one selected state, since contains and remove use equals. The selection
     * is not cleared when items change.
     */
    private List<ContactsInfo> selectedContacts = new ArrayList<ContactsInfo>();
    private ContactsListActivity.OnSelectedContactsListener mOnSelectedListener;

    public ContactsListAdapter(Activity activity) {
        super(activity);
    }

    /**
     * The listener is optional; while it is null, toggles only redraw.
     */
    public void setmOnSelectedListener(ContactsListActivity.OnSelectedContactsListener listener) {
        this.mOnSelectedListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_contacts_manager_list, parent, false);
            holder = new ViewHolder();
            holder.headIcon = (ImageView) convertView.findViewById(R.id.headicon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.email = (TextView) convertView.findViewById(R.id.tv_email);
            holder.clickSelView = convertView.findViewById(R.id.clickSelView);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.imv_select_contact);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ContactsInfo contact = items.get(position);
        holder.name.setText(contact.getUserVirtualName());
        holder.email.setText(contact.getEmail());
        // A null or empty picture path shows the default drawable. Setting it explicitly also
        // keeps a recycled row from showing the previous contact's picture.
        if (TextUtils.isEmpty(contact.getHeadIcon())) {
            holder.headIcon.setImageResource(R.drawable.head_default);
        } else {
            ImageLoadProxy.displayImage(contact.getHeadIcon(), holder.headIcon);
        }
        // The box image is redrawn on every bind from selectedContacts, so the row's view holds no
        // state of its own.
        holder.selectIcon.setImageResource(selectedContacts.contains(contact)
                ? R.drawable.btn_contact_select_press : R.drawable.btn_contact_select_normal);
        // A new listener is set on each bind, replacing the one left by the row's previous
        // position, and it captures this bind's contact.
        holder.clickSelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedContacts.contains(contact)) {
                    selectedContacts.remove(contact);
                } else {
                    selectedContacts.add(contact);
                }
                // Redrawing the list makes the box image follow the toggled state.
                notifyDataSetChanged();
                if (mOnSelectedListener != null) {
                    // The call comes after the toggle, so the list passed already includes this
                    // change.
                    mOnSelectedListener.onSelectedContacts(selectedContacts);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        public ImageView headIcon;
        public TextView name;
        public TextView email;
        public View clickSelView;
        public ImageView selectIcon;
    }
}
