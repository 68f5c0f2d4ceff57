/*
 * Lists groups with name and contact count for a group management screen, and shows a delete label
 * only on the row whose group code matches selectedGroup. selectedGroup is read only while rows
 * are drawn, so a new selection shows after the list redraws. A tap on the delete label is passed
 * to delListener together with the row's position and group.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.ContactGroupManagerActivity;
import com.fendanix.hiibook.entitys.ContactsGroup;

import java.util.List;

public class ContactGroupManagerAdapter extends BaseAdapter {

	private Context context;
	
	private List<ContactsGroup> groups;
	
	private LayoutInflater inflater = null;
	
	//当前点中的群组
    private ContactsGroup selectedGroup;
	
	public ContactGroupManagerAdapter(Context context,List<ContactsGroup> groups){
		this.context = context;

        this.groups = groups;
		
		//在构造时创建inflater，就不必每次在getView中创建了
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return groups==null?0:groups.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		
		if(convertView==null){
			convertView = inflater.inflate(R.layout.list_contact_group_manager_item, null);
			
			holder = new ViewHolder(convertView);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.groupName.setText(groups.get(position).getGroupName());
		holder.num.setText("("+groups.get(position).getContactsCount()+")");
		//设置删除图标
		if(selectedGroup != null && !TextUtils.isEmpty(selectedGroup.getGroupCode())
				&& selectedGroup.getGroupCode().equals(groups.get(position).getGroupCode())){
			// Slides the label in only when it was hidden, so rebinding a row that already shows
			// it does not replay the animation; the matching check below slides it out only when
			// it was visible.
			if(holder.delText.getVisibility() != View.VISIBLE){
				holder.delText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_to_left));
			}
			holder.delText.setVisibility(View.VISIBLE);
		}else {
			if(holder.delText.getVisibility() == View.VISIBLE){
				holder.delText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_to_right));
			}
			holder.delText.setVisibility(View.GONE);
		}
		
		//设置删除按钮响应函数
        setDeleteClickListener(holder, position);
		
		return convertView;
	}

	private ContactGroupManagerActivity.OnReciverDelLisetener delListener;
	
	/**
	 * The listener is replaced on each bind, so the label always reports the row's current
	 * position and group; nothing is sent while delListener is null.
	 */
	private void setDeleteClickListener(ViewHolder holder,final int position){
		holder.delText.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
                if(delListener != null){
                	delListener.onDelete(v,position,groups.get(position));
                }
			}
		});
	}
	
	public ContactsGroup getSelectedGroup() 
	{
		return selectedGroup;
	}

	public void setSelectedGroup(ContactsGroup group) 
	{
	    this.selectedGroup = group;
	}	
	
	public void setDelListener(ContactGroupManagerActivity.OnReciverDelLisetener delListener) {
		this.delListener = delListener;
	}




	static class ViewHolder{
		@BindView(R.id.clickView)
		View clickView;
		@BindView(R.id.groupName)
		TextView groupName;
		@BindView(R.id.num)
		TextView num;
		@BindView(R.id.del_text)
		TextView delText;
		ViewHolder(View itemView){
			ButterKnife.bind(this, itemView);
		}
	}

	
}
