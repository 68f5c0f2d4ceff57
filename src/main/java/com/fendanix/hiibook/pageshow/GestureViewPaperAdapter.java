/*
 * Shows mail attachments as swipeable, zoomable pages, with one PhotoView page per MailAttachment.
 * For each page the ViewPager asks for, instantiateItem inflates the layout and routes image taps
 * to the shared OnItemClickListener along with the page position. It then passes the attachment to
 * initHeadIcon, which either sets a file-type icon or starts an asynchronous load through
 * AttahcImgLoader. Each page view is its own key, and setPrimaryItem records the visible page for
 * getChildView.
 */
package com.fendanix.hiibook.pageshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;

import java.io.File;
import java.util.List;

/**
 * 手势适配器
 *
 */
public class GestureViewPaperAdapter extends PagerAdapter {

	private final static String tag = GestureViewPaperAdapter.class
			.getSimpleName();

	private Context mContext = null;
	private View convertView;
	private ViewHolder holder = null;
	private LayoutInflater mLayoutInflater;
	private List<MailAttachment> attahs;
	public OnClickSJSTX mOnClickSJSTX;
	private View currentView;
	private DisplayImageOptions options;
	/**
	 * Receives image taps and download percentages. It may stay null, and every call site checks
	 * for that first.
	 */
	private GestureViewPaperMeetAdapter.OnItemClickListener listener;

	public interface OnClickSJSTX {
		public abstract void setOnClickTX();
	}

	public GestureViewPaperAdapter(Context context, List<MailAttachment> data) {
		attahs = data;
		mContext = context;
		if (mLayoutInflater == null)
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// One options object is shared by all page loads. RGB_565 stores 2 bytes per pixel with no
		// alpha, so a 1000 x 1000 attachment takes about 2 MB instead of 4 MB.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.hii_img_default)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.hii_img_default)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();

	}
	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as changed makes notifyDataSetChanged destroy and rebuild all live
		// pages, so list edits show even when positions stay the same.
		return POSITION_NONE;
	}
	@Override
	public int getCount() {
		return attahs != null ? attahs.size() : 0;
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		holder = null;
		convertView = mLayoutInflater.inflate(R.layout.getture_item, null);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		holder = new ViewHolder();
		holder.progress = (TextView) convertView.findViewById(R.id.progress_value);
		holder.mImageViewTouch = (PhotoView) convertView.findViewById(R.id.ivt_scanImage);
		holder.mImageViewTouch
				.setOnClickImgListener(new PhotoViewAttacher.OnImageViewOnclickListener() {

					@Override
					public void onClickImageViewListener(View view) {
						if (listener != null)
							listener.onReciverClickListener(view, position);
					}
				});
		// This call must come after holder is filled, because initHeadIcon reads the progress
		// label from holder.
		initHeadIcon(holder.mImageViewTouch, attahs.get(position));
		container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The returned view is the key the pager later passes to destroyItem, isViewFromObject and
		// setPrimaryItem.
		return convertView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The pager calls this with the page in front, so getChildView returns null until its
		// first call.
		currentView = (View) object;
	}

	public View getChildView() {
		return currentView;
	}

	public void setListenter(OnClickSJSTX onClickSJSTX) {
		mOnClickSJSTX = onClickSJSTX;
	}

	public class ViewHolder {
		public PhotoView mImageViewTouch;
        public TextView progress;
	}

	/**
	 * Picks what a page shows from the type code FileTypeUtil derives from the attachment name.
	 * Any exception is printed and swallowed, and the page keeps whatever the layout already had.
	 */
	private void initHeadIcon(PhotoView imgView, final MailAttachment attachment) {
		// progress label of the page being set up, not of whichever page was created last
		final TextView progressView = holder.progress;
		try {
	        Log.info(tag, "图片路径:" + attachment.getPath());
			switch (FileTypeUtil.getFileType(attachment.getName())) {
			case 7:
				if (attachment.getPath() != null) {
					File file = new File(attachment.getPath());
					// If the file exists, it loads without progress reporting and the break leaves
					// the switch. A null path or a missing file falls through to the load below,
					// which does report progress.
					if (file.exists()) {
						AttahcImgLoader.displayAttachment(false, imgView, attachment, options, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (view != null)
									((PhotoView)view).setImageBitmap(loadedImage);
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
						break;
					}
				}
				AttahcImgLoader.displayAttachment(false, imgView, attachment, options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (view != null)
							((PhotoView)view).setImageBitmap(loadedImage);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				}, new ImageLoadingProgressListener() {
					public void onProgressUpdate(String imageUri,
							View view, int current, int total) {
						// Rounded percent received: 512 of 2048 gives 25 and shows "25%", and 100
						// or more clears the label. With total 0, the double division yields NaN
						// (rounded to 0) or infinity (rounded to Long.MAX_VALUE, which clears the
						// label).
						long pro = Math.round(Double.valueOf(current) / Double.valueOf(total) * 100.0);
						if (pro >= 100)
							progressView.setText("");
						else
							progressView.setText(pro+"%");
						if (listener != null)
							listener.onReciverDownloadProgress((int) pro, null);
					}
				});
				break;
			case 3:
				imgView.setImageResource(R.drawable.attachment_pdf);
				break;
			case 1:
				imgView.setImageResource(R.drawable.attachment_word);
				break;
			case 2:
				imgView.setImageResource(R.drawable.attachment_excel);
				break;
			case 4:
				imgView.setImageResource(R.drawable.attachment_ppt);
				break;
			case 10:
				imgView.setImageResource(R.drawable.attachment_rar);
				break;
			case 8:
				imgView.setImageResource(R.drawable.attachment_voice);
				break;
			case 5:
			case 9:
				imgView.setImageResource(R.drawable.attachment_video);
				break;
			case 6:
				imgView.setImageResource(R.drawable.attachment_txt);
				break;
			// Type code 12 sets nothing, so the page keeps the layout's image.
			case 12:
				break;
			
			default:
				// Any type code without its own case gets the generic attachment icon.
				imgView.setImageResource(R.drawable.attachment_other);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public GestureViewPaperMeetAdapter.OnItemClickListener getListener() {
		return listener;
	}

	public void setListener(GestureViewPaperMeetAdapter.OnItemClickListener listener) {
		this.listener = listener;
	}
}
