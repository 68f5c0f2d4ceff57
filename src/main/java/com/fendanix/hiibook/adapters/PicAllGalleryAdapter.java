/*
 * Shows a list of mail attachments as swipeable ViewPager pages, one inflated pic_gallery_item
 * layout per attachment. instantiateItem builds each page, attaches an optional click callback
 * that reports the page position, and fills the page's ImageView through initHeadIcon.
 * initHeadIcon sends type code 7 through the attachment image loader and gives other codes a fixed
 * drawable. setPrimaryItem tracks the page on screen in primaryView and uses the single RecordUtil
 * to stop the last recording and start the new page's, so audio follows swiping. Call setListener
 * before pages are built, since only pages created afterwards get the click handler.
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
import com.fendanix.hiibook.activitys.AllPicCheckActivity;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicAllGalleryAdapter extends PagerAdapter {
	private String tag = "PicGalleryAdapter";
	private LayoutInflater inflater;
	private RecordUtil recordUtil;
	private List<MailAttachment> attahs;
	private List<View> views = new ArrayList<View>();
	/**
	 * Shared by every page: shows the default drawable while loading, for an empty uri and on
	 * failure, caches in memory and on disk, and decodes to RGB_565, which uses 2 bytes per pixel
	 * instead of 4.
	 */
	private DisplayImageOptions options;
	private AllPicCheckActivity.ViewPageListener listener;
	/**
	 * Starts null, so the first page shown always counts as a change and plays its recording.
	 */
	private View primaryView;
	
	public PicAllGalleryAdapter(Context context,List<MailAttachment> attahs) {
		inflater = LayoutInflater.from(context);
		recordUtil = new RecordUtil();
		this.attahs = attahs;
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
		// Always removes the view, even when there is a single page or none.
		container.removeView((View) object);

	}
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged treat every page as removed, so the pager
		// destroys and rebuilds each page from the current list.
		return POSITION_NONE;
    }
	
	public void setListener(AllPicCheckActivity.ViewPageListener listener) {
		this.listener = listener;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// attachToRoot is false because addView below attaches the page; attaching it here as well
		// would give the view a parent twice.
		View imageLayout = inflater.inflate(R.layout.pic_gallery_item, container,false);
		if(listener != null){
			// position is captured per page, so each click reports the index of the page that was
			// built.
			imageLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onItemClick(v,position);
				}
			});
		}
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imageView1);
		Log.info(tag, "图片 index:"+position+" "+attahs.get(position).getPath());
		initHeadIcon(imageView, attahs.get(position));

        container.addView(imageLayout, 0);
		// The view itself is the page key: isViewFromObject compares it by identity and
		// destroyItem casts it back to remove it.
		return imageLayout;

	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The recording at getMark() plays when its page becomes the one shown, not when the
		// pager builds it as an off-screen neighbour.
		if (object != null && object != primaryView) {
			// The previous page's recording stops even when the new page has no recording. For
			// example, swiping from a page with a mark file to one whose mark is null stops the
			// audio and starts nothing.
			recordUtil.stopPlaying();
			String mark = attahs.get(position).getMark();
			if (mark != null && new File(mark).exists()) {
				recordUtil.play(mark);
			}
		}
		// Updated on every call, so repeat calls for the same page skip the block above.
		primaryView = (View) object;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/**
	 * Sets the page image from the attachment's type code, which comes from its name. A path that
	 * names an existing file loads without progress logging and breaks. A null path or missing
	 * file falls through to the second loader call, which logs progress.
	 */
	private void initHeadIcon(final ImageView imgView,final MailAttachment attachment){
		File imgFile = null;
		try{
			Log.info(tag, "图片路径:"+attachment.getPath());
			// FIT_CENTER holds for every code except 7, which switches to CENTER_INSIDE below.
			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			switch(FileTypeUtil.getFileType(attachment.getName())){
			case 7:
				imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				if(attachment.getPath() != null){
					imgFile = new File(attachment.getPath());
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
								// The loaded bitmap is set on the view the loader passes back, and
								// only if that view is non-null.
								if(view != null){
									((ImageView)view).setImageBitmap(loadedImage);
								}
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
						break;
					}
				}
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
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View arg1, int arg2, int arg3) {
						Log.info(tag, "下载进度"+imageUri+" arg2"+arg2+" arg3"+arg3);
					}
				});
				break;
			// Each remaining code gets a fixed drawable; 5 and 9 share one.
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
			// Code 12 leaves the ImageView as the inflated layout set it.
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
			// An exception is printed and swallowed, so instantiateItem still adds the page with
			// whatever image was set up to that point.
			e.printStackTrace();
		}

	}

	public List<View> getViews() {
		return views;
	}

	public void setViews(List<View> views) {
		this.views = views;
	}
}
