/*
 * Shows DbModel query rows as new-message items. getView converts each row into a MeetingLinkLocal
 * with transferDbmodel. initData then fills in the sender name, the message count, an avatar
 * chosen through FileTypeUtil.getNameFromUser, and a line with the time and phone type. A click on
 * a row calls the listener given to setListener with item type 1, the converted model and the
 * position. The query must supply the column names that transferDbmodel and initData read.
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

import com.lidroid.xutils.db.table.DbModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetNewmsgActivity;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;

import java.util.Date;
import java.util.List;

public class MeetNewmsgListAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;  
	private List<DbModel> rows;
	private String tag = "MeetNewmsgListAdapter";

	public MeetNewmsgListAdapter(Context context, List<DbModel> rows) {  
        this.mInflater = LayoutInflater.from(context);
        this.rows = rows;
        // Uses head_default as the placeholder for loading, empty URIs and failures; RGB_565
        // stores 2 bytes per pixel instead of 4 for ARGB_8888, halving avatar memory.
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_default) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.head_default) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.head_default) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
    }
	private DisplayImageOptions options;
	@Override
	public int getCount() {
		return rows.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the row's five child views so recycled rows skip findViewById.
	 */
	public  class ViewHolder {
		public TextView name;
		public TextView content;
		public TextView num;
		public TextView headName;
		public ImageView headIcon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;  
		if (convertView == null) {  
			holder = new ViewHolder();  
			convertView = mInflater.inflate(R.layout.meet_newrly_msgitem, null);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.num = (TextView)convertView.findViewById(R.id.num);
			holder.headName = (TextView)convertView.findViewById(R.id.headiconName);
			holder.headIcon = (ImageView)convertView.findViewById(R.id.headicon);
			convertView.setTag(holder);  
		} else {  
			holder = (ViewHolder) convertView.getTag();  
		}  
		// The conversion runs on every bind, including the JSON parse of allUsers, because nothing
		// caches it per position.
		final MeetingLinkLocal meetLocal = transferDbmodel(rows.get(position));
		Log.info(tag,"allusers:"+meetLocal.getAllUsers());
		// The listener is read at click time, so one set after binding still applies, and a null
		// listener ignores the click; meetLocal and position are captured per bind, so a recycled
		// view reports its current row.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onItemClick(v, 1, meetLocal,position);
				}
			}});
		// The raw row is passed too, because the message count and the user name are read straight
		// from its columns.
		initData(holder, rows.get(position),meetLocal);
		
		return convertView;
	}
	private void initData(ViewHolder holder, DbModel dbModel, MeetingLinkLocal localModel){
		// Concatenating with an empty string turns the int into text, e.g. 3 becomes "3".
		holder.num.setText(""+dbModel.getInt("msgNum"));
		String userName = dbModel.getString("userName");
		// A null or empty userName column falls back to the email copied into localModel.
		if(userName == null || userName.contentEquals("")){
			holder.name.setText( localModel.getEmail());
		}else{
			holder.name.setText(userName);
		}
		// The host user was built in transferDbmodel from the userName, email and portraitPath
		// columns.
		Name name = FileTypeUtil.getNameFromUser(localModel.getHostUser());
		 
		holder.headName.setText(name.getName());
		if(name.isShowImg()){
			if(name.getNetPath() != null){
				ImageLoader.getInstance().displayImage(name.getNetPath(), holder.headIcon,options,imgLoadListener);
			}else{
				ImageLoader.getInstance().displayImage("file:///mnt"+name.getHeadPath().replace(Constant.sdpath, "/sdcard"),holder.headIcon,options,imgLoadListener);
			}
		}else{
			holder.headIcon.setImageResource(name.getRes());
		}
		
		// longtime is taken as milliseconds since the epoch by Date, formatted by DateUtils, and
		// followed by a space and the phone type.
		holder.content.setText(DateUtils.formatDateTime(new Date(localModel.getLongtime()))+" "+ localModel.getPhoneType());
	}
	/**
	 * Only a completed load acts; on failure the options already show head_default.
	 */
	private ImageLoadingListener imgLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

			
 
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			
			ImageView imageView = (ImageView) view;
			if (imageView != null) {
				imageView.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};
	/**
	 * Copies the named columns into a new model and builds the host LinkUser from userName,
	 * portraitPath and the same email; userList is parsed from the allUsers JSON text with
	 * GsonUtils.jsonToList.
	 */
	private MeetingLinkLocal transferDbmodel(DbModel db){
		MeetingLinkLocal meetLocal = new MeetingLinkLocal();
		meetLocal.setAllUsers(db.getString("allUsers"));
		meetLocal.setEmail(db.getString("email"));
		meetLocal.setLocalId(db.getLong("localId"));
		meetLocal.setLongtime(db.getLong("longtime"));
		meetLocal.setPhoneType(db.getString("phoneType"));
		meetLocal.setTheme(db.getString("theme"));
		meetLocal.setStatus(db.getInt("status"));
		meetLocal.setMeetingId(db.getInt("meetingId"));
		LinkUser linkUser = new LinkUser();
		linkUser.setUserName(db.getString("userName"));
		linkUser.setEmail(meetLocal.getEmail());
		linkUser.setPortraitPath(db.getString("portraitPath"));
		meetLocal.setHostUser(linkUser);
		meetLocal.setSendTime(db.getLong("sendTime"));
		meetLocal.setUserList(GsonUtils.jsonToList(meetLocal.getAllUsers(), LinkUser.class));
		return meetLocal;
	}
	/**
	 * Set through setListener and read at click time; it may stay null.
	 */
	private MeetNewmsgActivity.NewMeetrlyMsgListener listener;
	public void setListener(MeetNewmsgActivity.NewMeetrlyMsgListener listener) {
		this.listener = listener;
	}
	
}
