/*
 * Shows the address book groups with name, count and a checkbox, using the items and activity this
 * adapter inherits. Ticking or unticking a box updates checkedGroups and passes that same list to
 * the fragment's listener. Tapping the row itself opens ContactsListActivity for that group.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.ContactsListActivity;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.fragments.ContactsBookFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录:联系人界面adapter
 *
 */
public class ContactsGroupAdapter extends BaseListAdapter<ContactsGroup> {

    private ContactsBookFragment.OnCheckedChangeListener checkedChangeListener = null;
    /**
     * A single list instance is handed to the listener on every change, so the listener also sees
     * later changes unless it copies the list.
     */
    private List<ContactsGroup> checkedGroups = new ArrayList<ContactsGroup>();

    public ContactsGroupAdapter(Activity activity) {
        super(activity);
    }

    public void setmOnCheckedChangeListener(
            ContactsBookFragment.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_contacts_group_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.tvGroupName.setText(items.get(position).getGroupName());
        holder.tvContactsCount.setText("（" + items.get(position).getContactsCount() + "）");
        // The box starts from the group's own isChecked flag, which this adapter never changes;
        // ticks are tracked only in checkedGroups.
        holder.checkboxEdit.setChecked(items.get(position).isChecked);
        final ContactsGroup contactsGroup = items.get(position);
        // Each bind replaces the previous listener with one that captures this position's group.
        holder.checkboxEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedGroups.add(contactsGroup);
                } else {
                    // Unticking a group that is not in the list is ignored.
                    if (checkedGroups != null && checkedGroups.contains(contactsGroup)) {
                        checkedGroups.remove(contactsGroup);
                    }
                }
                if (checkedChangeListener != null) {
                    checkedChangeListener.onGroupsChecked(checkedGroups);
                }
            }
        });
        final String groupName = items.get(position).getGroupName();
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ContactsListActivity.class);
                Bundle bundle = new Bundle();
                // The group name goes under the title key and the group under its own key as a
                // Parcelable, so ContactsGroup must stay Parcelable for putParcelable to accept
                // it.
                bundle.putString("extra_page_title_tag", groupName);
                bundle.putParcelable("extra_acontactsgroup_tag", items.get(position));
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.tv_group_name)
        TextView tvGroupName;
        @BindView(R.id.tv_contacts_count)
        TextView tvContactsCount;
        @BindView(R.id.checkbox_edit)
        CheckBox checkboxEdit;
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
