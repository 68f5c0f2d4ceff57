/*
 * Lists groups by name for picking one, and shows the highlight view only on the row whose group
 * code equals selectedGroup's. The selection is read only while rows are drawn, so after
 * setSelectedGroup the list must redraw to move the highlight.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.ContactsGroup;

import java.util.List;

public class ContactGroupSelAdapter extends BaseAdapter {

	private Context context;
	
	private List<ContactsGroup> groups;
	
	private LayoutInflater inflater = null;
	
	//当前点中的群组
    private ContactsGroup selectedGroup;
	
	public ContactGroupSelAdapter(Context context,List<ContactsGroup> groups){
		this.context = context;

        this.groups = groups;
		
		//在构造时创建inflater，就不必每次在getView中创建了
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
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
			convertView = inflater.inflate(R.layout.list_sel_contact_group_item, null);
			
			holder = new ViewHolder(convertView);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.text.setText(groups.get(position).getGroupName());

		//设置样式
		if(selectedGroup != null && !TextUtils.isEmpty(selectedGroup.getGroupCode())
				&& selectedGroup.getGroupCode().equals(groups.get(position).getGroupCode())){
			// A selected group with an empty code highlights nothing, and rows are matched by code
			// rather than by object, so a different instance with the same code still counts.
			holder.alpaView.setVisibility(View.VISIBLE);
		}else {
			holder.alpaView.setVisibility(View.GONE);
		}

		
		return convertView;
	}
	
	public ContactsGroup getSelectedGroup() 
	{
		return selectedGroup;
	}

	public void setSelectedGroup(ContactsGroup group) 
	{
	    this.selectedGroup = group;
	}	


	static class ViewHolder{
		@BindView(R.id.alpaView)
		View alpaView;
		@BindView(R.id.text)
		TextView text;

		ViewHolder(View itemView){
			ButterKnife.bind(this, itemView);
		}
	}

	
}
