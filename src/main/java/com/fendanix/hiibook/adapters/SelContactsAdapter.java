/*
 * Backs a checklist of contacts, each row showing a name and an email with a checkbox. Ticking a
 * box adds or removes that contact in an internal selection list and then tells the optional
 * selectListener. getView inflates a row only when no recycled view is given and keeps its views
 * in a ViewHolder stored as the view's tag. A tap anywhere on the row is forwarded to the
 * checkbox, so both paths run the same change listener. Each bind sets the box from the selection
 * list.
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
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.fragments.ContactsSearchFragment;

import java.util.ArrayList;
import java.util.List;

/**选择联系人适配器
 */
public class SelContactsAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<ContactsInfo> contacts;
	
	/**
	 * Selected contacts in the order they were ticked, with no duplicates because adding is
	 * guarded by contains.
	 */
	private ArrayList<ContactsInfo> selectedContacts = new ArrayList<>();
	
	private ContactsSearchFragment.ISelContactListener selectListener;
	
	public SelContactsAdapter(Context context, List<ContactsInfo> contacts) {
		this.inflater = LayoutInflater.from(context);
		this.contacts = contacts;
	}
	
	public void setSelectListener(ContactsSearchFragment.ISelContactListener selectListener) {
		this.selectListener = selectListener;
	}
	
	@Override
	public int getCount() {
		return contacts.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.addreceiver_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			holder.selectBox = (CheckBox) convertView.findViewById(R.id.select);
			convertView.setTag(holder);
			
			// Copied into a final local so the anonymous row click listener can capture it; the
			// row keeps its checkbox for life, so this listener is set once per inflated row.
			final CheckBox selectBox = holder.selectBox;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectBox.performClick();
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.nameView.setText("");
		holder.contentView.setText("");
		// Replaced on every bind because it captures position; a recycled row would otherwise
		// update the contact it showed before.
		holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				synchronized (selectedContacts) {
					if (isChecked) {
						// contains goes by equals, so an equal contact already in the list is not
						// added twice.
						if (!selectedContacts.contains(contacts.get(position))) {
							selectedContacts.add(contacts.get(position));
						}
					} else {
						selectedContacts.remove(contacts.get(position));
					}
				}
				
				if (selectListener != null) {
					selectListener.onSelectionChanged(contacts.get(position), isChecked);
				}
			}
		});
		
		// Matching here uses reference identity (==), so a row shows as checked only if this very
		// object from contacts was stored; selectPos only matters by its sign.
		int selectPos = -1;
		for (int i = 0; i < selectedContacts.size(); i++) {
			ContactsInfo contact = selectedContacts.get(i);
			if (contact == contacts.get(position)) {
				selectPos = position;
				break;
			}
		}
		// setChecked fires the listener attached above only when the box's current state differs,
		// e.g. when a recycled row was checked for its previous contact.
		if (selectPos < 0) {
			holder.selectBox.setChecked(false);
		} else {
			holder.selectBox.setChecked(true);
		}
		
		bindContact(holder, contacts.get(position));
		return convertView;
	}
	
	private void bindContact(ViewHolder holder, ContactsInfo contact) {
		holder.nameView.setText(contact.getUserName());
		holder.contentView.setText(contact.getEmail());
	}
	
	private class ViewHolder {
		public TextView nameView;
		public TextView contentView;
		public CheckBox selectBox;
	}
}
