/*
 * Shows contacts as selectable rows for building a group, using the items and activity from
 * BaseListAdapter. getView sets the avatar, name, email, and a selection icon and background based
 * on each ContactsInfo's isSelected flag. Tapping the avatar opens that contact's personal page.
 * setListView installs the row click handler, which flips the tapped contact's flag, passes the
 * full list of selected contacts to the checked listener, and refreshes the list.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.ContactsGroupCreateActivity;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.views.ImageLoadProxy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AddContactsAdapter extends BaseListAdapter<ContactsInfo> {
	private ContactsGroupCreateActivity.OnCheckedContactsListener checkedListener = null;

	public AddContactsAdapter(Activity activity) {
		super(activity);

	}

	public void setCheckedListener(ContactsGroupCreateActivity.OnCheckedContactsListener checkedListener) {
		this.checkedListener = checkedListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reused rows take the holder stored in their tag. New rows are inflated against parent
		// without being attached, so the parent's layout params apply.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_add_contacts, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		// No image load starts when the head icon path is empty.
		if (!StringUtils.isEmpty(items.get(position).getHeadIcon())) {
			ImageLoadProxy.displayImage(items.get(position).getHeadIcon(),
					holder.headicon);
		}
		// A new listener is set on every bind so the click uses this row's current position, not
		// the position the view was first made for.
		holder.headicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.startActivity(PersonalActivity.createIntent(activity,
						items.get(position).getEmail(), PersonalActivity.MODE_CONTACT));
			}
		});
		holder.tvName.setText(items.get(position).getUserVirtualName());
		holder.tvEmail.setText(items.get(position).getEmail());
		// Selected rows get the pressed icon and a light blue background; all other rows get the
		// normal icon and white.
		if (items.get(position).isSelected) {
			holder.imvSelectContact
					.setImageResource(R.drawable.btn_contact_select_press);
			convertView.setBackgroundColor(Color.parseColor("#e5f7ff"));
		} else {
			holder.imvSelectContact
					.setImageResource(R.drawable.btn_contact_select_normal);
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		return convertView;
	}

	@Override
	public void setListView(ListView listView) {
		super.setListView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// toggle the tapped contact, then report all selected contacts
				if (items != null && items.size() > 0) {
					for (int i = 0; i < items.size(); i++) {
						ContactsInfo contactsInfo = items.get(i);
						if (i == position) {
							contactsInfo.isSelected = !contactsInfo.isSelected;
						}
					}
				}
				// The selected list is rebuilt on every tap, so the listener gets the whole
				// current selection, which may be empty, rather than just the change.
				List<ContactsInfo> checkedList = new ArrayList<ContactsInfo>();
				if (items != null && items.size() > 0) {
					for (int i = 0; i < items.size(); i++) {
						ContactsInfo contactsInfo = items.get(i);
						if (contactsInfo.isSelected) {
							checkedList.add(contactsInfo);
						}
					}
				}
				if (null != checkedListener) {
					checkedListener.onContactsChecked(checkedList);
				}
				// Redraws the rows so the flipped flag shows in the icon and background.
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * The generated ViewBinding class fills these fields through ButterKnife.bind, so they must
	 * not be private.
	 */
	static class ViewHolder {
		@BindView(R.id.item)
		RelativeLayout item;
		@BindView(R.id.headicon)
		CircleImageView headicon;
		@BindView(R.id.tv_name)
		TextView tvName;
		@BindView(R.id.tv_email)
		TextView tvEmail;
		@BindView(R.id.imv_select_contact)
		ImageView imvSelectContact;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
