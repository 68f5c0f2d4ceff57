/*
 * Shows one zoomable page for the first attachment of a mail message inside a ViewPager.
 * instantiateItem inflates the page, passes taps on the PhotoView to the OnItemClickListener along
 * with the page position, and hands the view to initHeadIcon. initHeadIcon shows a fixed icon for
 * most file-type codes. For codes 7 and 12 it loads a .jpg next to the attachment through
 * Universal Image Loader, then plays a matching .amr recording through the shared RecordUtil,
 * which closeRecordUtils stops. setPrimaryItem keeps the page the pager is showing, and
 * getChildView returns it.
 */
package com.fendanix.hiibook.pageshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailUserMessage;
import com.fendanix.hiibook.utils.FileMergeUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;

import java.io.File;
import java.util.List;

public class GestureViewPaperTuyaAdapter extends PagerAdapter {

	private Context mContext = null;
	private ViewHolder holder = null;
	private View convertView;
	private static final String tag = GestureViewPaperTuyaAdapter.class
			.getSimpleName();
	private MailUserMessage mailUserMsg = null;
	private LayoutInflater mLayoutInflater = null;

	private MailAttachment attachVoice = null;
	/**
	 * One player for the whole adapter: each finished image load may start playback on it, and
	 * closeRecordUtils stops it.
	 */
	private RecordUtil recordUtil = new RecordUtil();
	/**
	 * Stays null until the ViewPager calls setPrimaryItem.
	 */
	private View currentView = null;

	public OnClickSJSTX mOnClickSJSTX;
	private OnItemClickListener listener;

	/**
	 * Built once in the constructor and shared by every displayImage call below.
	 */
	private DisplayImageOptions options;

	public GestureViewPaperTuyaAdapter(Context context, MailUserMessage mailUserMsg) {
		this.mailUserMsg = mailUserMsg;
		mContext = context;
		if (mLayoutInflater == null) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		}


		// The same default drawable covers loading, an empty URI and failure; RGB_565 uses 2 bytes
		// per pixel instead of 4, and EXACTLY scales the decoded image down to the target view
		// size.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.hii_img_default).
						showImageForEmptyUri(R.drawable.hii_img_default).
						showImageOnFail(R.drawable.hii_img_default).
						cacheInMemory(true).
						cacheOnDisk(true).
						considerExifParams(true).
						bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the pager treat every page as gone on notifyDataSetChanged, so the page is rebuilt
		// and re-reads mailUserMsg.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public View instantiateItem(final ViewGroup container, final int position) {
		holder = null;
		// Inflated without a parent; the container.addView call below attaches it with
		// MATCH_PARENT in both directions.
		convertView = mLayoutInflater.inflate(R.layout.getture_item, null);
		// Setting a listener, even an empty one, makes the view clickable, so taps on the page are
		// consumed here instead of reaching its parents.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		holder = new ViewHolder();
		holder.mImageViewTouch = (PhotoView) convertView
				.findViewById(R.id.ivt_scanImage);

		holder.mImageViewTouch
				.setOnClickImgListener(new PhotoViewAttacher.OnImageViewOnclickListener() {
					@Override
					public void onClickImageViewListener(View view) {
						if (listener != null) {
							// position is captured at creation; with getCount returning 1 it is
							// always 0.
							listener.onReciverClickListener(view, position);
						}
					}
				});

		List<MailAttachment> attahs = mailUserMsg.getAttachs();
		// A null or empty attachment list throws inside initHeadIcon and is caught there, so the
		// page is still added.
		initHeadIcon(holder.mImageViewTouch, attahs);
		container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return convertView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the view returned by instantiateItem, which is also what isViewFromObject
		// compares against.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		currentView = (View) object;
	}

	public class ViewHolder {
		public PhotoView mImageViewTouch;
	}

	private void initHeadIcon(ImageView imgView, List<MailAttachment> attahs) {
		try {
			// Only the first attachment is shown; an empty list throws here and falls to the catch
			// below.
			MailAttachment attachImg = attahs.get(0);
			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// file type codes as returned by FileTypeUtil.ParseFilePath
			switch (FileTypeUtil.getFileType(attachImg.getName())) {
			case 1:

				imgView.setImageResource(R.drawable.attachment_word);
				break;

			case 2:
				imgView.setImageResource(R.drawable.attachment_excel);
				break;

			case 3:
				imgView.setImageResource(R.drawable.attachment_pdf);
				break;

			case 4:
				imgView.setImageResource(R.drawable.attachment_ppt);
				break;

			case 7:
			case 12:
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

				// Tries the attachment's local path first; if that file exists the image is shown
				// and the switch is left, otherwise control falls through to the copy under
				// Constant.PATH_ATTACH_MEET.
				if (attachImg.getPath() != null) {
					File file = new File(attachImg.getPath());
					if (file.exists()) {
						ImageLoader.getInstance().displayImage(
								"file:///mnt" + FileMergeUtils
										.replaceExtension(attachImg.getPath(), ".jpg").replace(Constant.sdpath,
										"/sdcard"),
								imgView, options, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String s,
																 View v) {
									}

									@Override
									public void onLoadingFailed(String s,
																View v, FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(String s,
																  View v, Bitmap bitmap) {
										if (null != v) {
											((ImageView) v)
													.setImageBitmap(bitmap);
										}
										// The recording is looked up only after the bitmap
										// arrives, so sound starts once the picture is visible,
										// and again on every completed load.
										String amrFile = FileMergeUtils
												.replaceExtension(attachImg
														.getPath(), ".amr");
										File file = new File(amrFile);
										if (file.exists()) {
											recordUtil.play(amrFile);
										}
									}

									@Override
									public void onLoadingCancelled(String s,
																   View v) {
									}
								});
						break;
					}
				}
				// Fallback lookup by server path; if this file is missing too, no image is set and
				// the view keeps its layout content.
				File file = new File(Constant.PATH_ATTACH_MEET + File.separator + attachImg.getServerPaht());
				if (file.exists()) {
					ImageLoader.getInstance().displayImage(
							"file:///mnt" + FileMergeUtils
									.replaceExtension(
											Constant.PATH_ATTACH_MEET + attachImg.getServerPaht(), ".jpg").replace(Constant.sdpath,
									"/sdcard"),
							imgView, options, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String s,
															 View v) {
								}

								@Override
								public void onLoadingFailed(String s,
															View v, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String s,
															  View v, Bitmap bitmap) {
									if (null != v) {
										((ImageView) v)
												.setImageBitmap(bitmap);
									}
									String amrFile = FileMergeUtils
											.replaceExtension(Constant.PATH_ATTACH_MEET + File.separator + attachImg
													.getServerPaht(), ".amr");
									File file = new File(amrFile);
									if (file.exists()) {
										recordUtil.play(amrFile);
									}
								}

								@Override
								public void onLoadingCancelled(String s,
															   View v) {
								}
							}, new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String
																			 imgageUrl, View arg1, int arg2, int arg3) {
									// The library passes the bytes loaded so far and the total
									// size as the last two arguments.
									Log.info(tag, "下载进度" + imgageUrl + " arg2"
											+ arg2 + " arg3" + arg3);
								}
							});
				}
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

			case 10:

				imgView.setImageResource(R.drawable.attachment_rar);
				break;

			default:
				imgView.setImageResource(R.drawable.attachment_other);
				break;
			}

		} catch (Exception e) {
			// Any failure is only printed; the page stays with whatever image it already had.
			e.printStackTrace();
		}
	}

	public void closeRecordUtils() {
		if (recordUtil != null) {
			// Stops any recording that a finished image load started.
			recordUtil.stopPlay();
		}
	}

	/**
	 * 获取当前展示的视图
	 */
	public View getChildView() {
		return currentView;
	}

	/**
	 * 设置用户头像点击事件
	 */
	public void setListenter(OnClickSJSTX lintenr) {
		this.mOnClickSJSTX = lintenr;
	}

	public static interface OnClickSJSTX {
		public void setOnClickTX();
	}

	public static interface OnItemClickListener {
		/**
		 * Receives the tapped image view and the page position captured in instantiateItem.
		 */
		void onReciverClickListener(View view, int positon);
	}

	public OnItemClickListener getListener() {
		return listener;
	}

	/**
	 * Passing null stops forwarding, because the tap handler checks for null first.
	 */
	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}
}
