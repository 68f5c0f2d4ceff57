/*
 * Lists MeetingAnnexsLocal attachments, each row showing a name, a readable size, a relative date
 * and an icon chosen by file type. getView reuses rows through a ViewHolder kept in the tag,
 * clears the text views and hands the annex to bindHolder. bindHolder fills the text and then
 * calls bindFileIcon. In bindFileIcon, most type codes get a fixed drawable, while codes 7 and 9
 * load a thumbnail through AttahcImgLoader with the shared options and loadingListener. Code 12
 * also queues thread-pool work that splits the stored file into .jpg and .mp3 parts, or downloads
 * it again when splitting fails.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fsck.k9.helper.SizeFormatter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.FileMergeUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class YunAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MeetingAnnexsLocal> annexes;
	private Context context;
	/**
	 * Unlike WindowMenuAdapter's options, these cache in memory only, not on disk.
	 */
	private DisplayImageOptions displayOptions;
	public YunAdapter(Context context, List<MeetingAnnexsLocal> annexes) {
		inflater = LayoutInflater.from(context);
		this.annexes=annexes;
		this.context=context;
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.hii_img_default)
				.showImageForEmptyUri(R.drawable.hii_img_default)
				.showImageOnFail(R.drawable.hii_img_default)
				.cacheInMemory(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	@Override
	public int getCount() {
		// The count follows the caller's list directly. The list is kept by reference, so a caller
		// that changes it must call notifyDataSetChanged.
		return annexes.size();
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
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.attach_item, null);
			holder.headiconNameView = ((TextView)convertView.findViewById(R.id.headiconName));
			holder.iconView = ((ImageView) convertView.findViewById(R.id.headicon));
			holder.nameView = ((TextView) convertView.findViewById(R.id.name));
			holder.contentView = ((TextView) convertView.findViewById(R.id.content));
			holder.dateView = ((TextView)convertView.findViewById(R.id.date));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText("");
		holder.contentView.setText("");
		holder.dateView.setText("");
		bindHolder(holder, annexes.get(position));
		return convertView;
	}
	
	
	private void bindHolder(ViewHolder holder, MeetingAnnexsLocal annex) {
		holder.nameView.setText(annex.getAnnexName());
        // The length is a numeric string that may carry a fraction. It is parsed as a double and
        // truncated, e.g. "2048.7" becomes 2048 bytes. An unparsable string leaves length at 0, so
        // the row shows the formatted size of 0 instead of failing.
        if(!TextUtils.isEmpty(annex.getLength())){
        	long length=0;
        	try {
        		length=(long) Double.parseDouble(annex.getLength());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} 
            holder.contentView.setText(SizeFormatter.formatSize(context, length));
        }else{
            holder.contentView.setText("");
        }
        
        // new Date treats getTime as milliseconds since the epoch.
        holder.dateView.setText(DateUtils.formatRelativeDate(new Date(annex.getTime())));
        
        bindFileIcon(holder, annex);
	}
	
	/**
	 * Shared by every thumbnail load in this adapter. On failure the fallback image is fitted
	 * whole. On success the bitmap fills the view cropped, and it is also set on the view
	 * explicitly.
	 */
	private ImageLoadingListener loadingListener =new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        	if(view!=null){
        		((ImageView)view).setScaleType(ImageView.ScaleType.FIT_CENTER);	
        	}
        }
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        	if(view!=null){
        		((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
				((ImageView)view).setImageBitmap(loadedImage);
        	}
        }
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
	

	private void bindFileIcon(final ViewHolder holder, final MeetingAnnexsLocal annex) {
		try {
			// Reset first, because a recycled view may still carry CENTER_CROP from a thumbnail
			// row.
			holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Codes 1 to 6, 8 and 10 get fixed icons that are also stored as the view's tag. Codes
			// 7, 9 and 12 switch to CENTER_CROP and load an image. Any other code, including 11,
			// gets the generic icon.
			int fileType = FileTypeUtil.getFileType(annex.getAnnexName());
			switch (fileType) {
			case 1:
				holder.iconView.setTag(R.drawable.attachment_word);
				holder.iconView.setImageResource(R.drawable.attachment_word);
				break;
			case 2:
				holder.iconView.setTag(R.drawable.attachment_excel);
				holder.iconView.setImageResource(R.drawable.attachment_excel);
				break;
			case 3:
				holder.iconView.setTag(R.drawable.attachment_pdf);
				holder.iconView.setImageResource(R.drawable.attachment_pdf);
				break;
			case 4:
				holder.iconView.setTag(R.drawable.attachment_ppt);
				holder.iconView.setImageResource(R.drawable.attachment_ppt);
				break;
			case 5:
				holder.iconView.setTag(R.drawable.attachment_video);
				holder.iconView.setImageResource(R.drawable.attachment_video);
				break;
			case 6:
				holder.iconView.setTag(R.drawable.attachment_txt);
				holder.iconView.setImageResource(R.drawable.attachment_txt);
				break;
			case 7:
				holder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				AttahcImgLoader.displayAttachment(true, holder.iconView, annex, displayOptions,loadingListener);
				break;
			case 8:
				holder.iconView.setTag(R.drawable.attachment_voice);
				holder.iconView.setImageResource(R.drawable.attachment_voice);
				break;
			case 9:
				holder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The video icon is set before the asynchronous thumbnail request for this type is
				// made.
				holder.iconView.setImageResource(R.drawable.attachment_video);
				AttahcImgLoader.displayAttachment(false, holder.iconView, annex, displayOptions,loadingListener);
				break;
			case 10:
				holder.iconView.setTag(R.drawable.attachment_rar);
				holder.iconView.setImageResource(R.drawable.attachment_rar);
				break;
			case 12:
				holder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// merged image+audio file: split out its parts, download it again if that fails
				ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						// Copies the fields the path and split logic use into a fresh entity
						// marked with type 12. setLongtime is applied only for a nonzero time.
						MeetingAnnexsLocal annexsLocal=new MeetingAnnexsLocal();
						annexsLocal.setAnnexName(annex.getAnnexName());
						annexsLocal.setAnnexPath(annex.getAnnexPath());
						annexsLocal.setAnnexsId(annex.getAnnexsId());
						annexsLocal.setFileType(12);
						annexsLocal.setTime(annex.getTime());
						annexsLocal.setReplyId(annex.getReplyId());
						annexsLocal.setMeetingId(annex.getMeetingId());
						annexsLocal.setLength(annex.getLength());
						if (annexsLocal.getTime() != 0) {
							annexsLocal.setLongtime(annex.getTime());
						}
						String mergedFile=annexsLocal.getTargetPathHashCodePath();
						String videoFile=FileMergeUtils.replaceExtension(mergedFile,".jpg");
						String audioFile=FileMergeUtils.replaceExtension(mergedFile,".mp3");
						// Its result is ignored. The split decision below rests only on whether
						// the .jpg part exists and is non-empty.
						FileMergeUtils.isMergedFileValid(mergedFile, videoFile, audioFile);
						File file=new File(videoFile);
						// Splitting runs only while the image part is absent or zero bytes, so
						// rebinding a row after a successful split skips the work.
						if(!file.exists()||file.length()==0){
							// The output directory is the merged path with the annex name removed.
							// The base name is the annex name passed through removeExtension.
							boolean isComplted=FileMergeUtils.splitMergedFile(mergedFile, mergedFile.replace(annexsLocal.getAnnexName(), ""), FileMergeUtils.removeExtension(annexsLocal.getAnnexName()));
							if(!isComplted){
								// When splitting fails, the file is fetched again from
								// getAnnexPath to the merged target path. context must be an
								// Activity here, because it is cast to reach the Application.
								MeetingReplyLinkLocal reply=new MeetingReplyLinkLocal();
								List<com.fendanix.hiibook.model.netclient.bodys.MeetingAnnexs> annexList=new ArrayList<>();
								annexList.add(annex);
								reply.setMeetingAnnexs(reply.transformaMeetingAnnexs(annexList));
								String path=annexsLocal.getAnnexPath();
								FileUpdownController.getInstance(((Activity)context).getApplication()).downloadFile(path, annexsLocal.getTargetPathHashCodePath());
							}
						}
					}
				});
				// This is requested right after the split is queued, without waiting for it, so on
				// an early bind the .jpg may not exist yet and the listener's failure path
				// applies.
				AttahcImgLoader.displayImage(FileMergeUtils.replaceExtension(annex.getTargetPathHashCodePath(),".jpg"), holder.iconView, displayOptions,loadingListener);
				break;
			default:
				holder.iconView.setTag(R.drawable.attachment_other);
				holder.iconView.setImageResource(R.drawable.attachment_other);
				break;
			}
		} catch (Exception e) {
			// Any exception from type lookup, loading or queueing is only printed, and the icon
			// keeps whatever it was last set to.
			e.printStackTrace();
		}
	}

	private class ViewHolder{
		 public TextView nameView,contentView,dateView,headiconNameView;
		 public ImageView iconView;
	}

}
