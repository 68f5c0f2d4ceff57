/*
 * Feeds a ListView of contacts sorted by the upper-cased pinyin of their virtual names, and lets
 * the user tick rows on and off. Both lists are shared with the caller: the contact list is sorted
 * in place, and the selection list is edited directly. A tap on a row's clickSelView runs
 * toggleSelection, which updates the selection, edit mode and listener, and notifyDataSetChanged
 * then repaints every row from the selection list.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.listener.OnMyItemClickListener;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.PinyinUtils;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.views.ImageLoadProxy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyColleagueAdapter extends BaseAdapter {
	/** adapter的联系人列表 */
	private List<ContactsInfo> contacts;
	
	/**
	 * This is the same list object the caller passed in, so additions and removals here are
	 * visible to the caller and decide each row's checked look.
	 */
	private List<ContactsInfo> selectedContacts;
	
	
	private OnMyItemClickListener listener;
	

	/**
	 * True while at least one contact is selected; toggleSelection sets it through setEditMode
	 * after every tap.
	 */
	private boolean editMode = false;

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	public MyColleagueAdapter(List<ContactsInfo> contacts,List<ContactsInfo> selectedContacts) {
		this.contacts = contacts;	
		this.selectedContacts=selectedContacts;
		sortContacts();
		Log.debug("tag", contacts.size()+"");
	}
	
	public OnMyItemClickListener getListener() {
		return listener;
	}

	public void setListener(OnMyItemClickListener listener) {
		this.listener = listener;
	}

	public void refresh() {
		sortContacts();
		notifyDataSetChanged();
	}

	/** 用拼音来对联系人进行排序 */
	private void sortContacts() {
		// Pinyin is recomputed for both sides on every comparison, so sorting n contacts converts
		// names about n log n times.
		Collections.sort(contacts, new Comparator<ContactsInfo>() {
			public int compare(ContactsInfo cb1, ContactsInfo cb2) {
				return comparePinyin(cb1, cb2);
			}

			public int comparePinyin(ContactsInfo cb1, ContactsInfo cb2) {
				String cb1Pinyin = getPinyin(cb1);
				String cb2Pinyin = getPinyin(cb2);
				return cb1Pinyin.compareTo(cb2Pinyin);
			}
		});
	}

	/** 获取联系人的拼音 */
	private String getPinyin(ContactsInfo contact) {
		String pinyin = PinyinUtils.toPinyin(contact
				.getUserVirtualName());
		// Upper-casing makes the order ignore case. compareTo is case-sensitive, so "Zhang" would
		// otherwise sort before "an" because 'Z' (90) is below 'a' (97); as "ZHANG" and "AN", the
		// A entry comes first.
		pinyin = pinyin.toUpperCase();
		return pinyin;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	public ContactsInfo getContact(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder provider = null;

		ContactsInfo contact = getContact(position);
		
		// Recycled rows already carry their ViewHolder as a tag; new rows are inflated and tagged
		// once, so the view lookups happen once per row view.
		if (convertView != null) {
			provider = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflateItemView(parent.getContext());
			provider = new ViewHolder(convertView);
			convertView.setTag(provider);
		}
		if (contact != null) {

			provider.tvName.setText(contact.getUserName());
			provider.tvEmail.setText(contact.getEmail());

			if(!StringUtils.isEmpty(contact.getHeadIcon())){
				ImageLoadProxy.displayImage(contact.getHeadIcon(), provider.headicon);
			}else{
				provider.headicon.setImageResource(R.drawable.head_default);
			}
			// Both branches set the background and the check icon because a recycled row may still
			// show the previous contact's state. contains matches entries through
			// ContactsInfo.equals.
			if (selectedContacts.contains(contact)) {
				convertView.setBackgroundColor(Color.parseColor("#e5f7ff"));
				provider.imvSelectContact.setImageResource(R.drawable.bg_checked);
			} else {
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				provider.imvSelectContact.setImageResource(R.drawable.bg_unchecked);
			}
			// The listener is re-registered on every bind, so a recycled row toggles its current
			// position rather than the one it was first built for.
			setClickListener(convertView, provider,position);
		}
		return convertView;
	}
	
	
	private void setClickListener(View convertView, ViewHolder provider,final int position) {
		provider.clickSelView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				toggleSelection(position);
				notifyDataSetChanged();
			}
		});
	}

	public void toggleSelection(int position) {
		ContactsInfo contact = contacts.get(position);
		if (selectedContacts.contains(contact)) {
			selectedContacts.remove(contact);
			if (listener != null) {
				// -1 reports a removal and 1 an addition, ahead of the selection-wide callback
				// below.
				listener.onContactSelect(contact, -1);
			}
			 
		} else {
			selectedContacts.add(contact);
			if (listener != null) {
				listener.onContactSelect(contact, 1);
			}
		}
		// Edit mode follows the selection size: removing the last pick turns it off, and any pick
		// turns it on.
		if (selectedContacts.size() == 0) {
			setEditMode(false);
		} else {
			setEditMode(true);
		}
		if (listener != null) {
			listener.onSelectionChanged(selectedContacts);
		}
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public boolean isEditMode() {
		return this.editMode;
	}
	
	private View inflateItemView(Context context) {
		return View.inflate(context, R.layout.item_contacts_manager_list, null);
	}

	static class ViewHolder {
    @BindView(R.id.headicon)
    CircleImageView headicon;
    @BindView(R.id.tv_name)
		TextView tvName;
    @BindView(R.id.tv_email)
		TextView tvEmail;
		
    @BindView(R.id.clickSelView)
		TextView clickSelView;
    @BindView(R.id.imv_select_contact)
    ImageView imvSelectContact;

    @BindView(R.id.item)
    RelativeLayout item;

		ViewHolder(View view) {
      ButterKnife.bind(this, view);
		}
	}
}
