/*
 * Binds a list of MeetingAnnexsLocal attachments to rows of the attach_meetrly_item layout, each
 * holding an icon and a progress bar. getView reuses rows through a ViewHolder kept in the view's
 * tag, then calls initHeadIcon. initHeadIcon sets the progress bar from the attachment's status
 * and progress, and picks the icon from the code FileTypeUtil.getFileType returns for the annex
 * name. Only code 7 is loaded as a picture, through AttahcImgLoader with the options built in the
 * constructor, and imgLoadListener then finishes the view. The list passed in is kept by
 * reference, so getCount and getAttachList see later changes the caller makes to it.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.WriteMailActivity;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;

import java.io.File;
import java.util.List;

public class MeetItemAttachAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;  
	private WriteMailActivity.AttachListener attachListener;
	private List<MeetingAnnexsLocal> attachList;
	private String tag = "MeetItemAttachAdapter";

	public MeetItemAttachAdapter(Context context, List<MeetingAnnexsLocal> attList) {  
        this.mInflater = LayoutInflater.from(context);
        attachList = attList;
        // One options object serves every row: hii_img_default is shown while loading, for an
        // empty URI and on failure, corners are rounded with a 100 px radius, and results are
        // cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.hii_img_default) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.hii_img_default) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.hii_img_default) // 设置图片加载或解码过程中发生错误显示的图片
		.displayer(new RoundedBitmapDisplayer(100)) // 是否设置圆角，弧度为多少
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
    }
	/**
	 * Has no initializer, so the value assigned in the constructor stands.
	 */
	private DisplayImageOptions options;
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
	 * Holds the two child views found once at inflation, so a recycled row skips findViewById.
	 */
	private class ViewHolder {
    	private ImageView imgTag;
    	private ProgressBar progressView;
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;  
		if (convertView == null) {  
			holder = new ViewHolder();  
			convertView = mInflater.inflate(R.layout.attach_meetrly_item, null);
			holder.imgTag = (ImageView) convertView.findViewById(R.id.imageView1);
			// Set only when a row is first inflated; a recycled row keeps the previous row's icon
			// until initHeadIcon replaces it.
			holder.imgTag.setImageResource(R.drawable.attachment_other);//默认设置成其他文件类型
			holder.progressView = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			convertView.setTag(holder);  
		} else {  
			holder = (ViewHolder) convertView.getTag();  
		}  
		// The click listener is replaced on every bind, so a recycled row never keeps the previous
		// row's listener; with no attachListener set, the row keeps whatever listener it already
		// had.
		if(attachListener != null){
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}
			});
		}
		initHeadIcon(holder, attachList.get(position));
		return convertView;
	}
	private void initHeadIcon(ViewHolder holder, MeetingAnnexsLocal attachment){
    	try {
	    	// Status 2 hides the bar and status 1 shows it for a progress between the bounds
	    	// below; any other status leaves the visibility the recycled row already had.
	    	if( attachment.getStatus() == 2){
	    		holder.progressView.setVisibility(View.INVISIBLE);
	    	}else if(attachment!= null && attachment.getStatus() == 1){
	    		Log.info(tag,attachment.getAnnexPath()+" 进度:"+attachment.getProgress());
	    		// For example, progress 45 shows the bar at 45, while 0 and 100 hide it; a null
	    		// progress throws on unboxing and ends up in the catch below, leaving the icon
	    		// unchanged.
	    		if(attachment.getProgress() < 100 && attachment.getProgress() != 0){
	    			holder.progressView.setVisibility(View.VISIBLE);
	    			holder.progressView.setProgress(attachment.getProgress().intValue());
	    		}else{
	    			holder.progressView.setVisibility(View.INVISIBLE);
	    		}
	    	}else if(attachment!= null && attachment.getStatus() == 0){
	    		
	    	}
	    	// Reset on every bind because code 7 switches to CENTER_CROP and a recycled view would
	    	// otherwise keep it.
	    	holder.imgTag.setScaleType(ImageView.ScaleType.FIT_XY);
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
				// False is passed when a local path exists or the file is found under
				// Constant.PATH_ATTACH_MEET; true is passed only when neither holds.
				if(attachment.getLocalPath() != null){
					Log.info(tag,"local path:"+attachment.getLocalPath());
					AttahcImgLoader.displayAttachment(false,holder.imgTag,attachment,options,imgLoadListener);
					// Leaves the whole switch, so the file lookup below runs only when there is no
					// local path.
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
				holder.imgTag.setImageResource(R.drawable.ic_video_meeting);
				break;
			case 10:
				holder.imgTag.setImageResource(R.drawable.ic_rar_meeting);
				break;
			default:
				
				holder.imgTag.setImageResource(R.drawable.ic_others_meeting);
				break;
			}
	    }
    	catch (Exception e) {
    		// Any exception while binding is printed and swallowed, so one bad attachment leaves
    		// its row partly bound instead of stopping the list.
    		e.printStackTrace();
    	}
	}
	/**
	 * Shared by all rows; the view argument tells which row's ImageView the result belongs to.
	 */
	private ImageLoadingListener imgLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			ImageView imageView = (ImageView) view;
			if (imageView != null) {
				// Reverts the CENTER_CROP set for code 7, so the failure drawable is stretched
				// with FIT_XY like the other icons.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
 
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
	 * Returns the same list the adapter reads from, not a copy.
	 */
	public List<MeetingAnnexsLocal> getAttachList() {
		return attachList;
	}
	
}
