/*
 * Shows contact groups with a name, a contact count, a code-dependent icon and a checkbox, and
 * tracks which groups are picked. The group and selection lists belong to the caller. A tap on a
 * row's selection background runs toggleSelection, which edits the selection list, sets edit mode
 * and notifies the listener; notifyDataSetChanged then redraws the rows from that list. Unlike the
 * contact adapters, it keeps the groups in the order given.
 */
package com.fendanix.hiibook.adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.listener.OnMyItemClickListener;
import com.fendanix.hiibook.entitys.ContactsGroup;

import java.util.List;

public class NewContactBookGroupAdapter extends BaseAdapter {
	/** adapter的联系人组列表 */
	private List<ContactsGroup> groups;
	
	/**
	 * Shared with the caller; contains and remove use ContactsGroup.equals to match groups.
	 */
	private List<ContactsGroup> selectedGroups;
	
	
	private OnMyItemClickListener listener;
	

	private boolean editMode = false;

	@Override
	public Object getItem(int position) {
		return getGroup(position);
	}

	public NewContactBookGroupAdapter(List<ContactsGroup> groups,List<ContactsGroup> selectedGroups) {
		this.groups = groups;	
		this.selectedGroups=selectedGroups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	public ContactsGroup getGroup(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroupHolder provider = null;
		ContactsGroup group = groups.get(position);
		
		if (convertView != null) {
			provider = (ViewGroupHolder) convertView.getTag();
		} else {
			convertView =View.inflate(parent.getContext(), R.layout.item_contacts_group_list, null);
			provider = new ViewGroupHolder(convertView);
			convertView.setTag(provider);
		}

		provider.tvGroupName.setText(group.getGroupName());
		// The count is wrapped in parentheses, so 12 contacts display as "(12)".
		provider.tvContactsCount.setText("("+group.getContactsCount()+")");
		String code=group.getGroupCode();

		// Checkbox and background are set in both branches because recycled rows keep the previous
		// group's state.
		if (selectedGroups.contains(group)){
			convertView.setBackgroundColor(Color.parseColor("#e5f7ff"));
			provider.checkbox.setChecked(true);
		}else{
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			provider.checkbox.setChecked(false);
		}
		// Codes "0", "1" and "2" each pick their own icon; any other code gets the fallback icon.
		if (code.equals("0")) {
			provider.arrowIcon.setImageResource(R.drawable.group_un);
		}else if(code.equals("1")){
			provider.arrowIcon.setImageResource(R.drawable.fenzu_colleague);
		} else if(code.equals("2")){
			provider.arrowIcon.setImageResource(R.drawable.fenzu_friend);
		}else{
			provider.arrowIcon.setImageResource(R.drawable.fengzu_others);
		}

		// Re-bound every time so that a recycled row reports its current position.
		setClickListener(convertView, provider,position);

		return convertView;
	}
	private void setClickListener(View convertView, ViewGroupHolder provider,final int position) {
		provider.selectionBackground.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				toggleSelection(position);
				notifyDataSetChanged();
			}
		});
	}

	public void toggleSelection(int position) {
		ContactsGroup group = groups.get(position);
		if (selectedGroups.contains(group)) {
			selectedGroups.remove(group);
			if (listener != null) {
				// -1 marks a removal and 1 an addition; onSelectionChanged then receives the whole
				// shared list.
				listener.onContactSelect(group, -1);
			}
			 
		} else {
			selectedGroups.add(group);
			if (listener != null) {
				listener.onContactSelect(group, 1);
			}
		}
		// Edit mode is true exactly when at least one group remains selected.
		if (selectedGroups.size() == 0) {
			setEditMode(false);
		} else {
			setEditMode(true);
		}
		if (listener != null) {
			listener.onSelectionChanged(selectedGroups);
		}
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public boolean isEditMode() {
		return this.editMode;
	}

	public static class ViewGroupHolder {
		public LinearLayout itemLayout;
		public RelativeLayout item;
		public ImageView arrowIcon;
		public TextView tvGroupName;
		public TextView tvContactsCount;
		public View selectionBackground;
		public RelativeLayout checkboxContainer;
		public CheckBox checkbox;

		/**
		 * Views are looked up by id once per new row. A missing id leaves its field null, and a
		 * cast fails if a view's type differs.
		 */
		ViewGroupHolder(View view) {
			itemLayout=(LinearLayout)view.findViewById(R.id.list_item_layout);
			item=(RelativeLayout)view.findViewById(R.id.item);
			arrowIcon = (ImageView)view.findViewById(R.id.arrow_icon);
			tvGroupName = (TextView)view.findViewById(R.id.tv_group_name);
			tvContactsCount= (TextView)view.findViewById(R.id.tv_contacts_count);
			checkboxContainer = (RelativeLayout)view.findViewById(R.id.checkboxContainer);
			checkbox = (CheckBox)view.findViewById(R.id.checkbox_edit);
			selectionBackground = view.findViewById(R.id.checkSelBg);
		}
	}
	public void setListener(OnMyItemClickListener listener) {
		this.listener = listener;
	}
}
