/*
 * Binds MeetingAnnexsLocal attachments to attach_meetrly_item rows with an icon, a progress bar
 * and a TextView used as an overlay badge. getView fills a recycled or new row through a
 * ViewHolder and initHeadIcon, then installs the click listener. initHeadIcon sets the progress
 * bar from the status and progress, then picks the icon from the code FileTypeUtil.getFileType
 * returns for the annex name. Codes 7 and 9 go through AttahcImgLoader, and code 12 shows a .jpg
 * sibling of the file through ImageLoader, creating it with FileMergeUtils.generateFile when it is
 * missing. Every load uses the rounded options built in the constructor and the shared
 * imgLoadListener, which puts the loaded bitmap into the view.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.WriteMailActivity;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileMergeUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;

import java.io.File;
import java.util.List;

public class MeetRlyAttachAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;  
	private WriteMailActivity.AttachListener attachListener;
	private List<MeetingAnnexsLocal> attachList;
	private Context context;
	private String tag = "MeetRlyAttachAdapter";
	

	public MeetRlyAttachAdapter(Context context, List<MeetingAnnexsLocal> attList) {  
		this.context = context;
        this.mInflater = LayoutInflater.from(context);
        attachList = attList;
        // One options object serves every row: hii_img_default covers loading, empty URIs and
        // failures, corners use a 20 px radius, results are cached in memory and on disk, and
        // RGB_565 uses 2 bytes per pixel.
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.hii_img_default) // 设置图片下载期间显示的图片
		.displayer(new RoundedBitmapDisplayer(20)) // 是否设置圆角，弧度为多少
		.showImageForEmptyUri(R.drawable.hii_img_default) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.hii_img_default) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build();
    }
	private DisplayImageOptions options;
	/**
	 * Returns the same list the adapter reads from, not a copy.
	 */
	public List<MeetingAnnexsLocal> getAttachList() {
		return attachList;
	}
	@Override
	public int getCount() {
		return attachList.size();
	}
	
	public void setAttachListener(WriteMailActivity.AttachListener attachListener) {
		this.attachListener = attachListener;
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
	 * Keeps the row's three child views; videoIconView is a badge whose look comes from its
	 * background resource.
	 */
	public class ViewHolder {
    	private ImageView imgTag;
    	private ProgressBar progressView;
    	private TextView videoIconView;
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;  
		if (convertView == null) {  
			holder = new ViewHolder();  
			convertView = mInflater.inflate(R.layout.attach_meetrly_item, null);
			holder.imgTag = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.imgTag.setImageResource(R.drawable.attachment_other);//默认设置成其他文件类型
			holder.videoIconView = (TextView) convertView.findViewById(R.id.icon_video);
			holder.progressView = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			convertView.setTag(holder);  
		} else {  
			holder = (ViewHolder) convertView.getTag();  
		}  
		// The row is bound before its listener is set, so a failure in initHeadIcon, which is
		// caught there, does not stop the listener step.
		initHeadIcon(holder, attachList.get(position));
		// Replaced on each bind when attachListener is set; otherwise the recycled row keeps any
		// listener it had.
		if(attachListener != null){
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}
			});
		}
		return convertView;
	}
	private void initHeadIcon(ViewHolder holder, MeetingAnnexsLocal attachment){
    	try {
	    	// Status 2 hides the bar; status 1 shows it only for a progress from 1 to 99, e.g. 60
	    	// shows it at 60 while 0 and 100 hide it; any other status leaves the recycled row's
	    	// visibility.
	    	if( attachment.getStatus() == 2){
	    		holder.progressView.setVisibility(View.INVISIBLE);
	    	}else if(attachment!= null && attachment.getStatus() == 1){
	    		Log.info(tag,attachment.getAnnexPath()+" 进度:"+attachment.getProgress());
	    		if(attachment.getProgress() < 100 && attachment.getProgress() > 0){
	    			holder.progressView.setVisibility(View.VISIBLE);
	    			holder.progressView.setProgress(attachment.getProgress());
	    		}else{
	    			holder.progressView.setVisibility(View.INVISIBLE);
	    		}
	    	}else if(attachment!= null && attachment.getStatus() == 0){
	    		
	    	}
	    	// Both resets run on every bind, so a recycled row does not carry CENTER_CROP or a
	    	// visible badge from codes 7, 9 or 12 into another type.
	    	holder.imgTag.setScaleType(ImageView.ScaleType.FIT_XY);
	    	holder.videoIconView.setVisibility(View.INVISIBLE);
	    	// file type codes as returned by FileTypeUtil.ParseFilePath
	    	switch (FileTypeUtil.getFileType(attachment.getAnnexName())) {
			case 1:
				holder.imgTag.setImageResource(R.drawable.ic_word_meeting);
				break;
			case 2:
				holder.imgTag.setImageResource(R.drawable.ic_excel_meeting);
				break;
			case 3:
				holder.imgTag.setImageResource(R.drawable.ic_pdf_meeting);
				break;
			case 4:
				holder.imgTag.setImageResource(R.drawable.ic_powerpoint_meeting);
				break;
			case 5:
				holder.imgTag.setImageResource(R.drawable.ic_video_meeting);
				break;
			case 6:
				holder.imgTag.setImageResource(R.drawable.ic_txt_meeting);
				break;
			case 7:
				holder.imgTag.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Replaces the previous row's picture before the loader starts.
				holder.imgTag.setImageResource(R.drawable.attachment_other);
				// False is passed when a local path exists or the file is found under
				// Constant.PATH_ATTACH_MEET; true is passed only when neither holds.
				if(attachment.getLocalPath() != null){
					Log.info(tag,"local path:"+attachment.getLocalPath());
					AttahcImgLoader.displayAttachment(false,holder.imgTag,attachment,options,imgLoadListener);
					break;
				}
				File imgFile = new File(Constant.PATH_ATTACH_MEET + attachment.getAnnexPath());
				if (imgFile.exists()){
					AttahcImgLoader.displayAttachment(false,holder.imgTag,attachment,options,imgLoadListener);
				}else{
					AttahcImgLoader.displayAttachment(true,holder.imgTag,attachment,options,imgLoadListener);
				}
				break;
			case 8:
				holder.imgTag.setImageResource(R.drawable.ic_others_meeting);
				break;
			case 9:
				// The badge is shown only when a picture load is started; without a local path or
				// a file on disk the row keeps ic_video_meeting with no badge.
				holder.videoIconView.setBackgroundResource(R.drawable.mail_chat_video_icon);
				holder.imgTag.setImageResource(R.drawable.ic_video_meeting);
				if(attachment.getLocalPath() != null){
					Log.info(tag,"local path:"+attachment.getLocalPath());
					AttahcImgLoader.displayAttachment(false,holder.imgTag,attachment,options,imgLoadListener);
					holder.videoIconView.setVisibility(View.VISIBLE);
					break;
				}
				File videofile = new File(Constant.PATH_ATTACH_MEET + attachment.getAnnexPath());
				if (videofile.exists()){
					AttahcImgLoader.displayAttachment(false,holder.imgTag,attachment,options,imgLoadListener);
					holder.videoIconView.setVisibility(View.VISIBLE);
				}
				break;
			case 10:
				holder.imgTag.setImageResource(R.drawable.ic_rar_meeting);
				break;
			case 12:
				// Code 12 files are shown through a .jpg sibling whose name comes from
				// FileMergeUtils.replaceExtension.
				holder.videoIconView.setBackgroundResource(R.drawable.mail_chat_tuyavoice_icon);
				
					if(attachment.getLocalPath() != null){
						Log.info(tag,"local path:"+attachment.getLocalPath());
						ImageLoader.getInstance().displayImage("file:///mnt"+FileMergeUtils.replaceExtension(attachment.getLocalPath(),".jpg").replace(Constant.sdpath, "/sdcard"), holder.imgTag,options,imgLoadListener);
						holder.videoIconView.setVisibility(View.VISIBLE);
						break;
					}
					if(attachment.getAnnexPath() != null){
						// The File is built with the annex location as parent and ".jpg" as child
						// name.
						File jpgfile = new File(Constant.PATH_ATTACH_MEET + attachment.getAnnexPath(), ".jpg");
						if(!jpgfile.exists()){
							// The directory is the annex path with every occurrence of the annex
							// name removed, e.g. annexPath "m/x.dat" with name "x.dat" gives
							// PATH_ATTACH_MEET + "m/"; generateFile also gets the full path and
							// the name without its extension.
							String path = Constant.PATH_ATTACH_MEET + attachment.getAnnexPath().replace(attachment.getAnnexName(), "" );
							String name = FileMergeUtils.removeExtension(attachment.getAnnexName());
							FileMergeUtils.generateFile(Constant.PATH_ATTACH_MEET + attachment.getAnnexPath(), path, name);
						}
					 // Runs whether or not the file was just generated; when both localPath and
					 // annexPath are null, the row keeps its previous picture and the badge stays
					 // hidden.
					 ImageLoader.getInstance().displayImage("file:///mnt"+FileMergeUtils.replaceExtension(Constant.PATH_ATTACH_MEET + attachment.getAnnexPath(),".jpg")
					        .replace(Constant.sdpath, "/sdcard"), holder.imgTag,options,imgLoadListener);
					 holder.videoIconView.setVisibility(View.VISIBLE);
					}
				break;
				
			default:
				holder.imgTag.setImageResource(R.drawable.ic_others_meeting);
				break;
			}
	    }
    	catch (Exception e) {
    		// Any exception while binding is printed and swallowed, leaving the row partly bound.
    		e.printStackTrace();
    	}
	}
	public void setParentAdapter(MeetDetailAdapter parentAdapter) {
		this.parentAdapter = parentAdapter;
	}
	private MeetDetailAdapter parentAdapter;
	/**
	 * Shared by all rows; only a completed load acts, and on failure the options already show
	 * hii_img_default.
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
	
}
