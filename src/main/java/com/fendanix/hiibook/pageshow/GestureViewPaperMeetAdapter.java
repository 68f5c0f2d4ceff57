/*
 * Shows meeting attachments (MeetingAnnexsLocal) as swipeable, zoomable pages, following the same
 * flow as the mail-attachment pager. instantiateItem inflates a page, routes image taps with the
 * page position to OnItemClickListener, and hands the attachment to initHeadIcon. initHeadIcon
 * sets a type icon, starts an asynchronous image load, or, for type code 12, shows a companion
 * image and plays a recording through a RecordUtil that all pages share. closeRecordUtils stops
 * that playback. Page views act as their own keys, and setPrimaryItem records the visible page for
 * getChildView.
 */
package com.fendanix.hiibook.pageshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.netclient.res.MeetingAnnexsLocal;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileMergeUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;

import java.io.File;
import java.util.List;

/**
 * 手势适配器
 *
 */
public class GestureViewPaperMeetAdapter extends PagerAdapter {

	private final static String tag = GestureViewPaperMeetAdapter.class
			.getSimpleName();

	private Context mContext = null;
	private View convertView;
	private ViewHolder holder = null;
	private LayoutInflater mLayoutInflater;
	private List<MeetingAnnexsLocal> attahs;
	public OnClickSJSTX mOnClickSJSTX;
	private View currentView;
	private DisplayImageOptions options;
	private OnItemClickListener listener;
	/**
	 * Created once in the constructor and used by every type-12 page. Nothing in this adapter
	 * stops its playback except closeRecordUtils.
	 */
	private RecordUtil recordUtil;

	public interface OnClickSJSTX {
		public abstract void setOnClickTX();
	}

	public GestureViewPaperMeetAdapter(Context context, List<MeetingAnnexsLocal> data) {
		attahs = data;
		mContext = context;
		recordUtil = new RecordUtil();
		if (mLayoutInflater == null)
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Shared by the attachment loads and the type-12 previews. RGB_565 uses 2 bytes per pixel,
		// half of what ARGB_8888 takes.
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
		// POSITION_NONE makes each notifyDataSetChanged rebuild every live page, so changed
		// entries are redrawn at the same positions.
		return POSITION_NONE;
	}
	@Override
	public int getCount() {
		// A null list counts as zero pages instead of failing.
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
		// Runs after holder is filled, because initHeadIcon reads the progress label from holder.
		initHeadIcon(holder.mImageViewTouch, attahs.get(position));
		container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The view itself is the page key, which destroyItem casts back and isViewFromObject
		// compares by identity.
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
		// Remembers the page in front for getChildView. It stays null until the pager first calls
		// this.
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
	 * Dispatches on the type code FileTypeUtil derives from the annex name. Any exception is
	 * printed and swallowed, leaving the page with the layout's content.
	 */
	private void initHeadIcon(PhotoView imgView, final MeetingAnnexsLocal attachment) {
		// progress label of the page being set up, not of whichever page was created last
		final TextView progressView = holder.progress;
		try {
	        Log.info(tag, "图片路径:" + attachment.getLocalPath());
			switch (FileTypeUtil.getFileType(attachment.getAnnexName())) {
			case 7:
				// Set before either load path, so the loaded image is scaled to fit inside the
				// page with its aspect ratio kept.
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (attachment.getLocalPath() != null) {
					File file = new File(attachment.getLocalPath());
					// An existing local file loads without progress reporting and breaks out of
					// the switch. A null path or a missing file falls through to the load below,
					// which reports progress.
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
								Log.info(imageUri, "bitmap width:" + loadedImage.getWidth()
					        			+ " ;view width:" + view.getWidth());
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
						// Example: 3 of 4 received gives 75 and shows "75%", while 100 clears the
						// label. Unlike the mail pager, the listener is not told.
						long pro = Math.round(Double.valueOf(current) / Double.valueOf(total) * 100.0);
						if (pro >= 100)
							progressView.setText("");
						else
							progressView.setText(pro+"%");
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
			case 12:
				// plays the companion .amr recording and shows the companion .jpg
				if (attachment.getLocalPath() != null) {
					File fileLocal = new File(attachment.getLocalPath());
					if (fileLocal.exists()) {
						String amrLocalPath = FileMergeUtils.replaceExtension(attachment.getLocalPath(), ".amr");
						File amrLocal = new File(amrLocalPath);
						// The recording plays only if the .amr path from replaceExtension exists.
						// The image is displayed either way.
						if (amrLocal.exists())
							recordUtil.play(amrLocalPath);
						ImageLoader.getInstance().displayImage("file:///mnt"
								+ FileMergeUtils.replaceExtension(attachment.getLocalPath(), ".jpg").replace(Constant.sdpath, "/sdcard"),
								imgView,options , new ImageLoadingListener() {
								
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
					}
					break;
				}
				// Fallback location built by plain string concatenation, which adds no separator
				// between PATH_ATTACH_MEET and the annex path.
				File file = new File(Constant.PATH_ATTACH_MEET + attachment.getAnnexPath());
				// If this file is missing too, nothing is set and the page keeps the layout's
				// image.
				if (file.exists()) {
					String amrLocalPath = FileMergeUtils.replaceExtension(Constant.PATH_ATTACH_MEET + attachment.getAnnexPath(), ".amr");
					File amrLocal = new File(amrLocalPath);
					if (amrLocal.exists())
						recordUtil.play(amrLocalPath);
					ImageLoader.getInstance().displayImage("file:///mnt"
							+ FileMergeUtils.replaceExtension(Constant.PATH_ATTACH_MEET + attachment.getAnnexPath(),".jpg").replace(Constant.sdpath, "/sdcard"),
							imgView,options , new ImageLoadingListener() {
							
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									if (view != null)
										((PhotoView) view).setImageBitmap(loadedImage);
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
				}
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

	/**
	 * destroyItem only removes the page view, so this is the one place in the adapter that stops a
	 * recording a type-12 page started.
	 */
	public void closeRecordUtils() {
		if (recordUtil != null)
			recordUtil.stopPlay();
	}
	/**
	 * Callbacks to the hosting screen. onReciverClickListener receives each image tap with its
	 * page position. The mail-attachment pager also calls onReciverDownloadProgress with a rounded
	 * percent and a null annex.
	 */
	public interface OnItemClickListener {
		public void onReciverClickListener(View view, int position);
		public void onReciverDownloadProgress(int progress, MeetingAnnexsLocal annexs);
	}

	public OnItemClickListener getListener() {
		return listener;
	}

	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}
}
