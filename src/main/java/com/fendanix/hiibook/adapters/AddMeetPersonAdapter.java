/*
 * Lists link users with a check box on each row and keeps the checked users in selectedUsers,
 * which getSelectedUsers returns directly. Tapping anywhere on a row clicks its box. A change to a
 * box adds or removes that user and reports the toggle to the receiver listener, if one is set.
 * Each bind sets the box to checked when selectedUsers holds the same object instance as the row's
 * user.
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

public class AddMeetPersonAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private AddReceiverActivity.SelReceiverListener receiverListener;
	private List<LinkUser> users;
	/**
	 * Holds no duplicates, because an addition is skipped when contains already finds the user.
	 */
	private ArrayList<LinkUser> selectedUsers = new ArrayList<LinkUser>();

	public AddMeetPersonAdapter(Context context, List<LinkUser> users) {
		this.inflater = LayoutInflater.from(context);
		this.users = users;
	}
	
	public ArrayList<LinkUser> getSelectedUsers(){
		return selectedUsers;
	}
	
	public void setReceiverListener(AddReceiverActivity.SelReceiverListener l){
		receiverListener = l;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.addreceiver_item, null);
			holder.nameView = (TextView)convertView.findViewById(R.id.name);
			holder.emailView = (TextView)convertView.findViewById(R.id.content);
			holder.selectBox = (CheckBox)convertView.findViewById(R.id.select);
			convertView.setTag(holder);

			final CheckBox selectBox = holder.selectBox;
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// performClick toggles the box, which fires the box's checked-change listener.
					selectBox.performClick();
				}
				
			});
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.nameView.setText("");
		holder.emailView.setText("");
		
		// Replaced on every bind so it refers to the current position. It must be set before the
		// setChecked calls below, which run it whenever the box's state changes.
		holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				synchronized (selectedUsers) {
					if(isChecked){
						if(!selectedUsers.contains(users.get(position))){
							selectedUsers.add(users.get(position));
						}
					}else{
						selectedUsers.remove(users.get(position));
					}
				}
				if(receiverListener!=null){
					receiverListener.onReceiverToggled(users.get(position),isChecked);
				}
			}
			
		});
		int index = -1;
		// Matches by reference (==), not by equals; index serves only as a found flag.
		for(int i = 0; i < selectedUsers.size(); i++){
			if(selectedUsers.get(i)==users.get(position)){
				index = position;
				break;
			}
		}
		if(index<0){
			holder.selectBox.setChecked(false);
		}else{
			holder.selectBox.setChecked(true);
		}
		bindView(holder, users.get(position));
		return convertView;
	}

	private void bindView(ViewHolder holder, LinkUser user) {
		// The name falls back to the email when the user name is null or empty.
		if(user.getUserName() != null && !user.getUserName().contentEquals("")){
			holder.nameView.setText(user.getUserName());
		}else{
			holder.nameView.setText(user.getEmail());
		}
		holder.emailView.setText(user.getEmail());
	}
	
	private class ViewHolder{
		public CheckBox selectBox;
		public TextView nameView;
		public TextView emailView;
	}

}
