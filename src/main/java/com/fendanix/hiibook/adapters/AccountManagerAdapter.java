/*
 * Lists stored accounts followed by an extra row for adding one: with n users there are n + 1
 * rows, and position n is the add row. Each user row shows a display name, the email, a head
 * image, and a tag that is visible only for the account whose email matches the user given to
 * setCurrentUser. Head images come from a network path through ImageLoadProxy, or from a local
 * head path through AttahcImgLoader using the options built in the constructor. setCurrentUser
 * must be called before user rows are bound, because bindView reads its email.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.views.ImageLoadProxy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AccountManagerAdapter extends BaseAdapter {
	
	private final int typeItem = 0;
	private final int typeAdd = 1;

	private LayoutInflater inflater = null;
	private UserLocal currentUser;
	private List<UserLocal> users;
	private DisplayImageOptions displayOptions;
	/**
	 * When loading completes, the decoded bitmap is placed into the target view; cancel, failure
	 * and start do nothing, so those states show the placeholder images set in the options.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener(){

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			if(arg1!=null){
				ImageView img = (ImageView)arg1;
				img.setImageBitmap(arg2);
			}
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
			
		}
		
	};
	
	public AccountManagerAdapter(Context context, List<UserLocal> users) {
		this.inflater = LayoutInflater.from(context);
		this.users = users;

		// Loading, an empty URI and a failed load all show the default head drawable; RGB_565 uses
		// two bytes per pixel, and results are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_default).showImageForEmptyUri(R.drawable.head_default)
				.showImageOnFail(R.drawable.head_default).cacheInMemory(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return users.size()+1;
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
	public int getItemViewType(int position) {
		// For example, with 3 users, positions 0 to 2 are user rows and position 3 is the add row.
		return position==users.size()?typeAdd:typeItem;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			switch (getItemViewType(position)) {
			case typeAdd:
				// The add row needs no child views, so its Holder keeps no references.
				convertView = this.inflater.inflate(R.layout.account_manager_item_add, null);
				break;
			default:
				convertView = this.inflater.inflate(R.layout.account_manager_itme, null);
				holder.headIcon = (CircleImageView)convertView.findViewById(R.id.headicon);
				holder.emailView = (TextView)convertView.findViewById(R.id.content);
				holder.nameView = (TextView)convertView.findViewById(R.id.name);
				holder.currentTagView = (TextView)convertView.findViewById(R.id.cur_tag);
				break;
			}
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Binding is skipped for the add row, because no user stands behind it.
		if(position!=users.size()){
			bindView(holder, users.get(position));
		}
		return convertView;
	}

	private void bindView(final Holder holder, final UserLocal user) {
		// The name shown falls back to the email when the user name is null or empty.
		if(user.getUserName()!=null && 
				!user.getUserName().contentEquals("")){
			holder.nameView.setText(user.getUserName());
		}else{
			holder.nameView.setText(user.getEmail());
		}
		holder.emailView.setText(user.getEmail());
		
		Name name = FileTypeUtil.getNameFromUser(user);
		// A network path takes priority over the local head path; no image call is made when
		// isShowImg is false.
		if(name.isShowImg()){
			if(name.getNetPath()!=null){
				ImageLoadProxy.displayImage(name.getNetPath(), holder.headIcon);
			}else{
				AttahcImgLoader.displayImage(name.getHeadPath(), 
						holder.headIcon, 
						displayOptions, 
						imageLoadingListener);
			}
		}
		
		// Rows are matched to the current user by email string; INVISIBLE keeps the tag's space in
		// the layout.
		if(user.getEmail().contentEquals(currentUser.getEmail())){
			holder.currentTagView.setVisibility(View.VISIBLE);
		}else{
			holder.currentTagView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setCurrentUser(UserLocal user){
		this.currentUser = user;
	}
	

	private class Holder {
		private CircleImageView headIcon;
		private TextView nameView;
		private TextView emailView;
		private TextView currentTagView;
	}
}
