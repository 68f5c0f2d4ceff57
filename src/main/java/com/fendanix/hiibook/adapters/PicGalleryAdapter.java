/*
 * Pages through the annexes of one meeting reply in a ViewPager, one pic_gallery_item layout per
 * annex. The constructor takes the annex list from the reply. instantiateItem inflates each page
 * with an optional click callback and fills its ImageView through initHeadIcon, and destroyItem
 * removes the page again. For type code 7 the image loader's completion callback also plays the
 * reply's recording through the shared RecordUtil when the reply's type is 4, so audio starts when
 * an image finishes loading, including pages the pager builds off-screen. Without a
 * getItemPosition override, notifyDataSetChanged keeps already built pages as they are.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AttachPicGalleryActivity;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.entitys.MediaEmailLocal;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicGalleryAdapter extends PagerAdapter {
	private String tag = "PicGalleryAdapter";
	private LayoutInflater inflater;
	private RecordUtil recordUtil;
	/**
	 * Never null after the constructor, so getCount and instantiateItem can use it without checks.
	 */
	private List<MeetingAnnexsLocal> attahs;
	private DisplayImageOptions options;
	private AttachPicGalleryActivity.ViewPageListener listener;
	/**
	 * Kept so the loader callbacks can reach the reply's type and media after the constructor
	 * returns.
	 */
	private MeetingReplyLinkLocal currentRlyMsg;
	
	public PicGalleryAdapter(Context context, MeetingReplyLinkLocal rlyMeetLocal) {
		inflater = LayoutInflater.from(context);
		recordUtil = new RecordUtil();
		this.currentRlyMsg = rlyMeetLocal;
		// A null reply, or a reply whose annex list is null, leaves an empty list, and the pager
		// then shows zero pages instead of failing in getCount.
		if(rlyMeetLocal != null){
			this.attahs = rlyMeetLocal.getMeetingAnnexs();
		}
		
		if(attahs == null){
			attahs = new ArrayList<MeetingAnnexsLocal>();
		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.hii_img_default)
				.showImageForEmptyUri(R.drawable.hii_img_default)
				.showImageOnFail(R.drawable.hii_img_default).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		
	}

	@Override
	public int getCount() {
		return attahs.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	public void setListener(AttachPicGalleryActivity.ViewPageListener listener) {
		this.listener = listener;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View imageLayout = inflater.inflate(R.layout.pic_gallery_item, container,false);
		if(listener != null){
			imageLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reports the index captured when this page was built.
					listener.onPageClick(v,position);
				}
			});
		}
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imageView1);
		initHeadIcon(imageView, attahs.get(position));

        // The returned view is the page key that isViewFromObject matches by identity and
        // destroyItem removes.
        container.addView(imageLayout, 0);
		return imageLayout;

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/**
	 * Chooses the page image from the annex's type code, which comes from its name. For code 7, a
	 * local path that names an existing file loads without progress logging and breaks. A null
	 * local path or missing file falls through to the second loader call, which logs progress.
	 */
	private void initHeadIcon(final ImageView imgView,final MeetingAnnexsLocal attachment){
		File imgFile = null;
		try{
			// FIT_CENTER holds for every code except 7, which switches to CENTER_INSIDE next.
			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			switch(FileTypeUtil.getFileType(attachment.getAnnexName())){
			case 7:
				imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
				if(attachment.getLocalPath() != null){
					imgFile = new File(attachment.getLocalPath());
					if(imgFile.exists()){
						AttahcImgLoader.displayAttachment(false,imgView,attachment,options, new ImageLoadingListener() {
							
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
								if(view != null){
									((ImageView)view).setImageBitmap(loadedImage);
								}
								
								// For reply type 4 with media, each of two candidate recordings is
								// played if its file exists: first the media's local path, then
								// its file path joined under Constant.PATH_ATTACH_MEET.
								MediaEmailLocal media = currentRlyMsg.getMediaEmail();
								if(currentRlyMsg != null  && media != null) {
									if(currentRlyMsg.getType() == 4){
										if(media.getLocalPath() != null){
											File tempFile = new File(media.getLocalPath());
											if(tempFile.exists()){
												recordUtil.play(media.getLocalPath());
											}
										}
										if(media.getFilePath() != null){
											// The relative file path is resolved under the meeting
											// attachment folder. For example, a file path of "x"
											// is checked as PATH_ATTACH_MEET, then the platform
											// separator, then "x".
											File tempFile = new File(Constant.PATH_ATTACH_MEET+File.separator+media.getFilePath());
											if(tempFile.exists()){
												recordUtil.play(Constant.PATH_ATTACH_MEET+File.separator+media.getFilePath());
											}
										}
									}
								}
								
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
						break;
					}
				}
				// Same display as above, plus a progress listener, used when the local file is
				// unavailable.
				AttahcImgLoader.displayAttachment(false,imgView,attachment,options, new ImageLoadingListener() {
					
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
						if(view != null){
							((ImageView)view).setImageBitmap(loadedImage);
						}
						// The same reply-audio step as the first listener, so playback follows
						// whichever loader call served the page.
						MediaEmailLocal media = currentRlyMsg.getMediaEmail();
						if(currentRlyMsg != null  && media != null) {
							if(currentRlyMsg.getType() == 4){
								if(media.getLocalPath() != null){
									File tempFile = new File(media.getLocalPath());
									if(tempFile.exists()){
										recordUtil.play(media.getLocalPath());
									}
								}
								if(media.getFilePath() != null){
									File tempFile = new File(Constant.PATH_ATTACH_MEET+File.separator+media.getFilePath());
									if(tempFile.exists()){
										recordUtil.play(Constant.PATH_ATTACH_MEET+File.separator+media.getFilePath());
									}
								}
							}
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View arg1, int arg2, int arg3) {
						// Only logs the progress values; the page shows the loading drawable from
						// options until completion.
						Log.info(tag, "下载进度"+imageUri+" arg2"+arg2+" arg3"+arg3);
					}
				});
				break;
			// Each remaining code gets a fixed drawable; 5 and 9 share the video one.
			case 8:
				imgView.setImageResource(R.drawable.attachment_voice);
				break;
			case 2:
				imgView.setImageResource(R.drawable.attachment_excel);
				;break;
			case 3:
				imgView.setImageResource(R.drawable.attachment_pdf);
				break;
			case 4:
				imgView.setImageResource(R.drawable.attachment_ppt);
				break;
			case 5:
			case 9:
				imgView.setImageResource(R.drawable.attachment_video);
				break;
			case 1:
				imgView.setImageResource(R.drawable.attachment_word);
				break;
			case 6:
				imgView.setImageResource(R.drawable.attachment_txt);
				break;
			// Code 12 keeps the image the inflated layout already shows.
			case 12:
				break;
			case 10:
				imgView.setImageResource(R.drawable.attachment_rar);
				break;
			default:
				imgView.setImageResource(R.drawable.attachment_other);
				break;
			}
		}catch(Exception e){
			// An exception is printed and swallowed, so the page is still added to the pager.
			e.printStackTrace();
		}

	}

}
