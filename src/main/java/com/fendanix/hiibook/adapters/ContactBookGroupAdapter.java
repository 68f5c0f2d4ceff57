/*
 * Feeds an expandable address book list: group headers come from groups, and child rows come from
 * contactsByGroup, looked up by each group's code. Selection lives in two maps that the caller
 * passes in and keeps sharing. selectedContacts holds the picked contacts per group code, keyed by
 * email, and groupChecked records per group code whether the whole group counts as picked (true)
 * or only part of it (false). A tap on a row's select area runs toggleContactSelection, while
 * selectGroupContacts and deselectGroup change a whole group. Each of these updates both maps,
 * recomputes selectMode and reports to the listener, and the views read both maps back when they
 * redraw.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.listener.OnExpandItemClickListener;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.views.ImageLoadProxy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 *
 *这是通讯录页面联系人列表的适配器，它会在多个map中保存用户勾选的信息
 */
public class ContactBookGroupAdapter extends BaseExpandableListAdapter {

    /**
     * The order of this list fixes the group positions the list widget passes in; each group's
     * code is the key into the three maps below.
     */
    private List<ContactsGroup> groups;

    private LayoutInflater inflater;
    
    /**
     * Contacts per group code; a code with no entry counts as a group with zero children.
     */
    private HashMap<String, ArrayList<ContactsInfo>> contactsByGroup;
    
    /**
     * Group code to the picked contacts of that group, each keyed by email, so two contacts
     * sharing an email take a single slot. toggleContactSelection removes a group's entry once its
     * inner map becomes empty.
     */
    private HashMap<String, HashMap<String,ContactsInfo>> selectedContacts;
    
    /**
     * Group code to true when the group counts as fully picked, false when only some contacts are
     * picked; a missing key means none, and both the header checkbox and the row highlight read
     * it.
     */
    private HashMap<String, Boolean> groupChecked;
    
    private Context context;
    
    /**
     * Recomputed at the end of each selection method; this class only stores it for callers of
     * isSelectMode.
     */
    private boolean selectMode = false;
    
    /**
     * Optional; every notification below is skipped while it is null, and the maps are still
     * updated without it.
     */
    private OnExpandItemClickListener expandItemClickListener;
    
    /**
     * The maps are kept by reference, so changes made here are seen by the caller's maps and the
     * other way round.
     */
    public ContactBookGroupAdapter(HashMap<String, ArrayList<ContactsInfo>> contactsByGroup, List<ContactsGroup> groups,
    		HashMap<String, HashMap<String,ContactsInfo>> selectedContacts, HashMap<String, Boolean> groupChecked,Context context) {
        super();
        
        this.contactsByGroup = contactsByGroup;
        this.context = context;
        this.groups = groups;
        
        this.groupChecked = groupChecked;
        this.selectedContacts = selectedContacts;
        
        inflater = LayoutInflater.from(this.context);
    }

    public Object getChild(int groupPosition, int childPosition) {
    	// Returns null instead of throwing when the group's code has no contact list.
    	return contactsByGroup.get(groups.get(groupPosition).getGroupCode())!=null?contactsByGroup.get(groups.get(groupPosition).getGroupCode()).get(childPosition):null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }
    
    public View getChildView(final int groupPosition, final int childPosition, boolean arg2, View convertView, ViewGroup arg4) {
		ContactsGroup group = this.groups.get(groupPosition);
        ContactsInfo contacts = contactsByGroup.get(group.getGroupCode()).get(childPosition);
		
		// Reuses the holder kept in a recycled row's tag and only inflates and binds a new row
		// when there is none to recycle.
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}else {
			convertView = createChildView();
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		
		if(contacts != null){
			holder.tvName.setText(contacts.getUserName());
			holder.tvEmail.setText(contacts.getEmail());
	
			String groupCode = group.getGroupCode();
			// 显示头像
			if(!StringUtils.isEmpty(contacts.getHeadIcon())){
				ImageLoadProxy.displayImage(contacts.getHeadIcon(), holder.headicon);
			}else{
				holder.headicon.setImageResource(R.drawable.head_default);
			}

			// A row shows as picked either because its whole group is marked true or because its
			// email is in the group's inner map; for example, with groupChecked {"g": true} every
			// row of group "g" is highlighted, even if its inner map lacks that email.
			if((groupChecked.containsKey(groupCode) && groupChecked.get(groupCode)) || (selectedContacts.containsKey(groupCode) && selectedContacts.get(groupCode).containsKey(contacts.getEmail()))){
				// Both branches set the background and the mark, because a recycled row still
				// carries whatever the previous contact left on it.
				convertView.setBackgroundColor(Color.parseColor("#e5f7ff"));//#e5f7ff 淡蓝色
				holder.imvSelectContact.setImageResource(R.drawable.bg_checked);
			}else{
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				holder.imvSelectContact.setImageResource(R.drawable.bg_unchecked);
			}
			
			//设置点击事件
	        setChildClickListener(convertView,holder,groupPosition,childPosition);
		}
		
		// The contact is also stored with the layout id as the tag key, next to the holder in the
		// plain tag, so code holding only the row can get its contact back; it is stored even when
		// null.
		convertView.setTag(R.layout.item_contacts_manager_list,contacts);
        
		return convertView;
    }

    public int getChildrenCount(int groupPosition) {
    	// A negative position gives 0 instead of an index error.
    	if(groupPosition < 0){
    		return 0;
    	}
    	return contactsByGroup.get(groups.get(groupPosition).getGroupCode())==null?0:contactsByGroup.get(groups.get(groupPosition).getGroupCode()).size();
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    public View getGroupView(final int groupPosition, boolean arg1, View convertView, ViewGroup arg3) {
        ContactsGroup group = groups.get(groupPosition);
		
		// Same recycling as the child rows: each inflated header gets one holder, kept in its tag.
		ViewGroupHolder holder = null;
		if (convertView != null) {
			holder = (ViewGroupHolder) convertView.getTag();
		}else {
			convertView = createGroupView();
			holder = new ViewGroupHolder(convertView);
			convertView.setTag(holder);
		}

		holder.groupNameText.setText(group.getGroupName());
		
		holder.contactsCountText.setText("("+group.getContactsCount()+")");

		String groupCode = group.getGroupCode();
		// The checkbox is ticked only for a true entry; a false entry (some picked) and a missing
		// one both leave it unticked.
		if(groupChecked.containsKey(groupCode) && groupChecked.get(groupCode)){
			holder.checkbox.setChecked(true);
		}else{
			holder.checkbox.setChecked(false);
		}
		
		// 显示群组图标
		if(groupCode.equals("0")){
			// Codes "0", "1" and "2" each get their own icon, and every other code shares the last
			// one.
			holder.arrowIcon.setImageResource(R.drawable.group_un);
		}else if(groupCode.equals("1")){
			holder.arrowIcon.setImageResource(R.drawable.group_colleague);
		}else if(groupCode.equals("2")){
			holder.arrowIcon.setImageResource(R.drawable.group_friend);
		}else {
			holder.arrowIcon.setImageResource(R.drawable.group_others);
		}
		
		//设置点击事件
        setGroupClickListener(holder,groupPosition);
		
		// Stores the group under the header layout id so code holding only the row can read it
		// back.
		convertView.setTag(R.layout.item_contacts_group_list,group);
		
        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    private View createChildView(){
        // Inflating without a parent means the root layout parameters from the XML are not applied
        // to the row.
        return inflater.inflate(R.layout.item_contacts_manager_list, null);
    }
    
    private View createGroupView(){
    	return inflater.inflate(R.layout.item_contacts_group_list, null);
    }
   
    /**
     * Header row views, looked up by hand with findViewById; this class only uses arrowIcon,
     * groupNameText, contactsCountText, checkbox and selectBackground.
     */
    public static class ViewGroupHolder{
    	
        //群组条目布局
        public LinearLayout listItemLayout;
        public RelativeLayout itemLayout;
        //群组描述
        public ImageView arrowIcon;
        public TextView groupNameText;
        public TextView contactsCountText;

        //群组左侧checkbox布局
        public RelativeLayout checkboxContainer;
        public CheckBox checkbox;
        /**
         * Tap target for selecting the whole group; see setGroupClickListener.
         */
        public View selectBackground;
        
        ViewGroupHolder(View view){
            listItemLayout = (LinearLayout) view.findViewById(R.id.list_item_layout);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item);
            arrowIcon = (ImageView) view.findViewById(R.id.arrow_icon);
            groupNameText = (TextView) view.findViewById(R.id.tv_group_name);
            contactsCountText = (TextView) view.findViewById(R.id.tv_contacts_count);
            checkboxContainer = (RelativeLayout) view.findViewById(R.id.checkboxContainer);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox_edit);
            selectBackground = view.findViewById(R.id.checkSelBg);
        }
    }
    
    /**
     * Child row views filled in by ButterKnife.bind from the annotated ids; clickSelView is the
     * tap area that toggles the contact.
     */
    public static class ViewHolder {
    	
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
        ViewHolder(View view){
        	ButterKnife.bind(this, view);
        }
    }
    
    /**
     * Only reports the tap with the group position and changes no selection itself, so whole-group
     * selection happens only if the listener calls selectGroupContacts or deselectGroup.
     */
    private void setGroupClickListener(ViewGroupHolder holder, final int position){
    	
    	// A fresh listener is set on every bind, so a recycled header always reports its current
    	// position.
    	holder.selectBackground.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(expandItemClickListener != null){
					expandItemClickListener.onGroupSelectClick(v, position);
				}
				
			}
		});
        
    }
  
    private void setChildClickListener(View view,ViewHolder holder, final int groupPosition,final int childPosition){
    	holder.clickSelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles first and then redraws, so every visible row and header re-reads the
				// maps, including the group checkbox after the group became fully or partly
				// picked.
				toggleContactSelection(groupPosition,childPosition);
				notifyDataSetChanged();
			}
		});
    } 
    
    /**
     * Example for a group with a contact count of 3 and two contacts picked: tapping the third
     * adds its email, the inner map reaches 3 and groupChecked becomes true. Tapping one of them
     * again removes it, and size 2 sets false. Removing the last two drops the group from both
     * maps. The listener gets +1 or -1 for the one contact, then both maps.
     */
    public void toggleContactSelection(int groupPosition,int childPosition){
    	ContactsGroup group = groups.get(groupPosition);
    	String groupCode = group.getGroupCode();
    	ContactsInfo contacts = contactsByGroup.get(groupCode).get(childPosition);
    	String cEmail = contacts.getEmail();
    	
    	HashMap<String, ContactsInfo> childnodeMap = selectedContacts.get(groupCode);
    	//没有则创建
    	if(childnodeMap == null){
    		// The first pick in a group creates its inner map and registers it under the group
    		// code.
    		childnodeMap = new HashMap();
    		childnodeMap.put(cEmail, contacts);
    		selectedContacts.put(groupCode, childnodeMap);
    		if(expandItemClickListener != null){
    			//noti 选择了联系人
    			expandItemClickListener.onContactsSelected(contacts,1);
    		}
    	}
    	else if(childnodeMap.containsKey(cEmail)){
    		//包含指定对象 删除
    		childnodeMap.remove(cEmail);
    		if(expandItemClickListener != null){
    			//noti 取消选择了联系人
    			expandItemClickListener.onContactsSelected(contacts,-1);
    		}
    	}
    	else{
    		childnodeMap.put(cEmail, contacts);
    		if(expandItemClickListener != null){
    			//noti 选择了联系人
    			expandItemClickListener.onContactsSelected(contacts,1);
    		}
    	}
    	
    	// Compares against the group's stored contact count, not the size of its list in
    	// contactsByGroup, so the two must agree for the group to become true.
    	if(childnodeMap.size() == group.getContactsCount()){
    		groupChecked.put(groupCode, true);
    	}else if(childnodeMap.size() == 0) {
    		groupChecked.remove(groupCode);
    		selectedContacts.remove(groupCode);
    	}else {
    		groupChecked.put(groupCode, false);
    	}
    	// Select mode ends once no group has picked contacts left.
    	if(selectedContacts.size() == 0){
    		this.setSelectMode(false);
    	}else {
    		this.setSelectMode(true);
    	}
    	
    	if(expandItemClickListener != null){
			expandItemClickListener.onGroupsSelected(selectedContacts, groupChecked);
		}
    }
    
    /**
     * Adds every non-null contact of the group and sends +1 for each, including contacts already
     * picked, then marks the group true.
     */
    public void selectGroupContacts(int groupPosition)
    {
    	String groupCode = groups.get(groupPosition).getGroupCode();
    	HashMap<String, ContactsInfo> childnodeMap = selectedContacts.get(groupCode);
    	//没有则创建
    	if(childnodeMap == null){
    		childnodeMap = new HashMap();
    	}
    	List<ContactsInfo> childList = contactsByGroup.get(groupCode);
    	if(childList != null){
    		for(int childPosition = 0; childPosition < childList.size(); childPosition++){
    			ContactsInfo contacts = childList.get(childPosition);
    			if(contacts != null){
    				childnodeMap.put(contacts.getEmail(), contacts);
    				if(expandItemClickListener != null){
    					expandItemClickListener.onContactsSelected(contacts,1);
    				}
    			}
    		}
    	}
    	
    	// A group with no contacts adds no inner map but is still marked true below, which keeps
    	// select mode on.
    	if(childnodeMap.size() > 0){
    		selectedContacts.put(groupCode, childnodeMap);
    	}
    	
    	groupChecked.put(groupCode, true);
    	
    	if(selectedContacts.size() == 0 && groupChecked.size() == 0){
    		this.setSelectMode(false);
    	}else {
    		this.setSelectMode(true);
    	}
    	
    	if(expandItemClickListener != null){
			expandItemClickListener.onGroupsSelected(selectedContacts, groupChecked);
		}
    }
    
    /**
     * Clears both entries for the group, then sends -1 for each contact that was in its removed
     * inner map, followed by the map update; a group with nothing picked sends only the map
     * update.
     */
    public void deselectGroup(int groupPosition)
    {
    	String groupCode = groups.get(groupPosition).getGroupCode();
    	groupChecked.remove(groupCode);
    	
    	HashMap<String, ContactsInfo> contactsInfoMap = selectedContacts.remove(groupCode);
    	// Unlike in selectGroupContacts, only selectedContacts decides select mode here.
    	if(selectedContacts.size() == 0){
    		this.setSelectMode(false);
    	}else {
    		this.setSelectMode(true);
    	}
    	
    	if(expandItemClickListener != null){
    		if(contactsInfoMap != null){
    			Collection<ContactsInfo> contactsList = contactsInfoMap.values();
    			for (ContactsInfo contacts : contactsList) {
    				//noti 取消选择了联系人
        			expandItemClickListener.onContactsSelected(contacts,-1);
				}
    		}
    		
			expandItemClickListener.onGroupsSelected(selectedContacts, groupChecked);
		}
    }
    
	public boolean isSelectMode() {
		return selectMode;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}
    
    public OnExpandItemClickListener getListener() {
		return expandItemClickListener;
	}

	/**
	 * Holds a single listener: setting one replaces the old one, and null turns all notifications
	 * off.
	 */
	public void setListener(OnExpandItemClickListener expandItemClickListener) {
		this.expandItemClickListener = expandItemClickListener;
	}
    
}
