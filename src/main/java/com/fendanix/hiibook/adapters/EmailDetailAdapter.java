/*
 * Backs the list on the mail detail screen. Row 0 shows the subject and CC line, row 1 shows the
 * body (HTML in a WebView, or preview text when there is no HTML), and rows 2 and up show one
 * attachment each. If the mail has attachments but no list has been passed to setAttachs yet, row
 * 2 is a single download-status row whose look is set through updateAttachState. getView inflates
 * per row type and caches views in a ChatHolder, then wires click handlers and calls initdata to
 * fill the row. Row clicks go to the listener set through setListener.
 */
package com.fendanix.hiibook.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.HtmlActivity;
import com.fendanix.hiibook.activitys.MaildetailsActivity;
import com.fendanix.hiibook.activitys.OnlineSeeMailAttachActiviy;
import com.fendanix.hiibook.activitys.WriteMailActivity;
import com.fendanix.hiibook.activitys.ZipOnlineActivity;
import com.fsck.k9.helper.SizeFormatter;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class EmailDetailAdapter extends BaseAdapter {


	private String tag = "EmailDetailAdapter";

	private final int WEB_CONTENT = 0;// 邮件html正文
	private final int FILE_ATTACH = 1;// 文件附件
	private final int IMAGE_ATTACH = 2;// 图片附件
	private final int EMAIL_TITLE = 3;// 抄送
	private final int EMAIL_ATTACH_PROGRESS = 4;// 附件下载进度
	private LayoutInflater mInflater = null;
	private Context context;
	private MailUserMessage mailMsg;// 邮件
	/**
	 * Null until setAttachs is called; getCount and getItemViewType treat null and empty alike and
	 * show the download-status row in their place.
	 */
	private List<MailAttachment> attachs;
	private DisplayImageOptions options;
	/**
	 * Overwritten in the constructor with the screen's densityDpi.
	 */
	private int mDensity = 120;
	/**
	 * Receives download-row and image-attachment clicks; it may be null until setListener is
	 * called.
	 */
	private MaildetailsActivity.ShowMailattachListener listener;

	public EmailDetailAdapter(Context context, MailUserMessage mailMsg) {
		super();
		mInflater = LayoutInflater.from(context);
		this.mailMsg = mailMsg;
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.densityDpi;
		// Image attachments show the default picture while loading, on an empty URI and on
		// failure. They are cached in memory, decoded as RGB_565 and scaled exactly.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.hii_img_default)
				.showImageForEmptyUri(R.drawable.hii_img_default).showImageOnFail(R.drawable.hii_img_default)
				.cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public int getCount() {
		// Row count: title plus body, plus one row per attachment, or one status row while
		// attachments are not listed. With three attachments this gives 2 + 3 = 5; with
		// attachments flagged but the list null it gives 3; a mail without attachments always
		// gives 2.
		if (mailMsg.getMailMessage().isHasAttach()) {
			if (attachs != null && attachs.size() != 0) {
				return 2 + attachs.size();
			} else {

				return 3;
			}
		} else
			return 2;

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
		// Rows 0 and 1 are fixed. Row 2 is the status row only while the mail has attachments but
		// none are listed. Every other row maps to attachs[position - 2], so with three
		// attachments rows 2, 3 and 4 show attachments 0, 1 and 2.
		if (position == 0)
			return EMAIL_TITLE;
		else if (position == 1) {
			return WEB_CONTENT;
		} else if (position == 2 && (attachs == null || attachs.size() == 0) && mailMsg.getMailMessage().isHasAttach()) {
			return EMAIL_ATTACH_PROGRESS;
		} else {
			// 类型7为图片附件
			if (attachs.get(position - 2).getType() == 7) {
				return IMAGE_ATTACH;
			} else
				return FILE_ATTACH;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed the largest type constant (4), since the list recycles views by type index.
		return 5;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is only reused for rows of the same type, so the holder cached in its tag
		// always has the fields for that type.
		ChatHolder holder = null;
		if (convertView == null) {
			holder = new ChatHolder();
			switch (getItemViewType(position)) {
			case WEB_CONTENT:
				convertView = mInflater.inflate(R.layout.mail_detial_web_itme, null);
				convertView.setOnLongClickListener(null);
				holder.htmlTextView = (TextView) convertView.findViewById(R.id.html_text_context);
				holder.webView = (WebView) convertView.findViewById(R.id.webView_email_content);
				// The tag records whether the body has been loaded into this WebView. initdata
				// sets it to true after the first load, so later rebinds of a reused view skip
				// reloading.
				holder.webView.setTag(false);
				// 配置webSettings，支持缩放等
				holder.webView.setWebChromeClient(new WebChromeClient());
				holder.webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.info(tag, "url:" + url);
						if (url.startsWith("http://") || url.startsWith("https:")) {
							context.startActivity(HtmlActivity.actionIntent(context, url, "", true));
						} else if (url.startsWith("mailto:")) {
							try {
								url = URLDecoder.decode(url.replaceFirst("mailto:", "").trim(), "utf-8");
								TextUtils.copyClipboard(url, context);
								Toast.makeText(context, "邮箱地址已经复制", Toast.LENGTH_SHORT).show();
								context.startActivity(WriteMailActivity.actionWriteMailActivity(context, null, url));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else if (url.startsWith("tel:")) {

						}
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);

					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {

						super.onPageStarted(view, url, favicon);
						if ("about:blank".contentEquals(url)) {

						}
					}
				});
				// JavaScript stays off while DOM storage and zoom are on. Text is shown one size
				// larger than the default.
				WebSettings webSettings = holder.webView.getSettings();
				webSettings.setDomStorageEnabled(true);
				webSettings.setJavaScriptEnabled(false);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setSupportZoom(true);
				webSettings.setTextSize(WebSettings.TextSize.LARGER);
				webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
				// resumeTimers acts on WebView timers process-wide, not only on this view.
				holder.webView.resumeTimers();
				break;
			case IMAGE_ATTACH:
				convertView = mInflater.inflate(R.layout.mail_detial_img_itme, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				break;
			case FILE_ATTACH:
				convertView = mInflater.inflate(R.layout.email_detaileattach_itme, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.headicon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.size = (TextView) convertView.findViewById(R.id.content);
				break;
			case EMAIL_ATTACH_PROGRESS:
				convertView = mInflater.inflate(R.layout.email_detaileattach_progress_itme, null);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.xlistview_footer_progressbar);
				holder.failTextView = (TextView) convertView.findViewById(R.id.text);
				// A true tag means a click may start a download, matching what updateAttachState
				// returns.
				holder.failTextView.setTag(true);
				holder.attah_fail_Icon = (ImageView) convertView.findViewById(R.id.fail_icon);

				break;

			case EMAIL_TITLE:
				convertView = mInflater.inflate(R.layout.email_detail_title, null);
				holder.chaoSongBg = convertView.findViewById(R.id.chaosongBg);
				holder.mailTitle = (TextView) convertView.findViewById(R.id.email_main);
				holder.chaosongContent = (TextView) convertView.findViewById(R.id.chaosongContent);
				holder.chaosongIcon = (TextView) convertView.findViewById(R.id.chaosongIcon);
				break;

			default:
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ChatHolder) convertView.getTag();
		}

		// Click handlers are set again on every bind so that each one captures the current
		// position and not the position of a recycled view.
		switch (getItemViewType(position)) {
		case FILE_ATTACH:
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The file type comes from the attachment's path, not from its stored type.
					// Archives open in ZipOnlineActivity, APKs are installed through the hosting
					// MaildetailsActivity (context must be one), and anything else opens in the
					// online attachment viewer.
					final int type = FileTypeUtil.getFileType(attachs.get(position - 2).getPath());
					switch (type) {
					case 10:// 压缩包
						context.startActivity(ZipOnlineActivity.actionIntent(context, attachs.get(position - 2)));
						break;
					case 13:// apk安装包
						MaildetailsActivity a = (MaildetailsActivity) context;
						a.installApk(attachs.get(position - 2).getPath(), attachs.get(position - 2).getName());
						break;

					default:
						context.startActivity(OnlineSeeMailAttachActiviy.actionIntent(context, attachs.get(position - 2)));
						break;
					}

				}
			});
			break;
		case EMAIL_ATTACH_PROGRESS:
			// Every bind resets the status row to "not started", so a rebind during a download
			// shows the start prompt again unless the caller calls updateAttachState afterwards.
			updateAttachState(0, holder);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClickDowloadAttach(v);

				}
			});
			break;
		case IMAGE_ATTACH:
			// The image click handler is only attached if a listener exists at bind time; setting
			// one later takes effect on the next bind.
			if (listener != null) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onClickReceiveMailMsg(v, null, attachs.get(position - 2));
					}
				});
			}

			break;
		default:
			break;
		}

		initdata(holder, position);

		return convertView;
	}

	private void initdata(final ChatHolder holder, final int postion) {
		switch (getItemViewType(postion)) {
		case WEB_CONTENT:
			// HTML is used only when the content is non-null and is neither blank nor an empty
			// html/head/body skeleton after trimming; otherwise the preview text is shown instead.
			if (mailMsg.getMailMessage().getContent() != null
					&& !"<html><head/><body></body></html>".contentEquals(mailMsg.getMailMessage().getContent().trim())
					&& !"".contentEquals(mailMsg.getMailMessage().getContent().trim())) {
				boolean isLoad = (Boolean) holder.webView.getTag();
				if (!isLoad) {
					holder.webView.setTag(true);
					holder.webView.setVisibility(View.VISIBLE);
					holder.htmlTextView.setVisibility(View.GONE);
					holder.webView.setInitialScale(100);
					holder.webView.loadDataWithBaseURL("http://", mailMsg.getMailMessage().getContent(), "text/html", "utf-8", null);
					Log.info(tag, "加载 thml结束");
				}

			} else {
				Log.info(tag, "邮件text内容：" + mailMsg.getMailMessage().getPreviewContent());
				holder.webView.setVisibility(View.GONE);
				holder.htmlTextView.setVisibility(View.VISIBLE);
				holder.htmlTextView.setText(mailMsg.getMailMessage().getPreviewContent());

				Log.info(tag, "加载 文本结束");
			}
			break;
		case FILE_ATTACH:
		case IMAGE_ATTACH:
			// File and image rows share name and size binding. The size is formatted by
			// SizeFormatter, and the icon or thumbnail is chosen by initHeadIcon.
			holder.name.setText(attachs.get(postion - 2).getName());
			holder.size.setText(SizeFormatter.formatSize(context, attachs.get(postion - 2).getSize()));

			initHeadIcon(holder, attachs.get(postion - 2));

			break;
		case EMAIL_TITLE:
			holder.mailTitle.setText(mailMsg.getMailMessage().getTitle());

			// The CC list is split on commas. With several entries, for example "x,y", the row
			// first shows only "x" with the expand icon; each click toggles between "x" and the
			// full "x,y". chaosongIcon's tag holds the expanded flag, starting false.
			String temp = mailMsg.getMailMessage().getReceiverb();
			if (temp == null || temp.contentEquals("")) {
				holder.chaoSongBg.setVisibility(View.GONE);
			} else {
				String[] array = temp.split(",");
				if (array.length > 1) {
					holder.chaosongIcon.setVisibility(View.VISIBLE);
					holder.chaosongContent.setText(array[0]);
					holder.chaosongIcon.setBackgroundResource(R.drawable.email_detail_chaosong_open);
					holder.chaosongIcon.setTag(false);
					holder.chaoSongBg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The tag is read before it is flipped, so isOpen is the state before
							// this click: an open row collapses back to its first entry.
							boolean isOpen = (Boolean) holder.chaosongIcon.getTag();
							holder.chaosongIcon.setTag(!isOpen);
							if (isOpen) {
								String temp = mailMsg.getMailMessage().getReceiverb();
								String[] array = temp.split(",");
								holder.chaosongContent.setText(array[0]);
								holder.chaosongIcon.setBackgroundResource(R.drawable.email_detail_chaosong_open);
							} else {
								holder.chaosongContent.setText(mailMsg.getMailMessage().getReceiverb());
								holder.chaosongIcon.setBackgroundResource(R.drawable.email_detail_chaosong_close);
							}
						}
					});

				} else {
					holder.chaosongIcon.setVisibility(View.INVISIBLE);
					holder.chaosongContent.setText(temp);
				}
				// Set visible explicitly because the same view may have been hidden by an earlier
				// bind with no CC.
				holder.chaoSongBg.setVisibility(View.VISIBLE);
			}

			break;
		}
	}

	private void initHeadIcon(ChatHolder holder, MailAttachment mailAttach) {
		try {
			// Maps the stored attachment type to an icon; type 7 is an image and loads a thumbnail
			// instead. Any exception is printed, so one bad attachment does not stop the row from
			// binding.
			switch (mailAttach.getType()) {
			case 1:
				holder.imageView.setBackgroundResource(R.drawable.attachment_word);
				break;
			case 2:
				holder.imageView.setBackgroundResource(R.drawable.attachment_excel);
				break;
			case 3:
				holder.imageView.setBackgroundResource(R.drawable.attachment_pdf);
				break;
			case 4:
				holder.imageView.setBackgroundResource(R.drawable.attachment_ppt);
				break;
			case 5:
				holder.imageView.setBackgroundResource(R.drawable.attachment_video);
				break;
			case 6:
				holder.imageView.setBackgroundResource(R.drawable.attachment_txt);
				break;
			case 7:
				AttahcImgLoader.displayAttachment(false, holder.imageView, mailAttach, options, imgLoadListener);
				break;
			case 8:
				holder.imageView.setBackgroundResource(R.drawable.attachment_voice);
				break;
			case 9:
				holder.imageView.setBackgroundResource(R.drawable.attachment_video);
				break;
			case 10:
				holder.imageView.setBackgroundResource(R.drawable.attachment_rar);
				break;
			default:
				holder.imageView.setBackgroundResource(R.drawable.attachment_other);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the views of one row; only the fields for that row's type are set.
	 */
	public class ChatHolder {
		private WebView webView;
		private TextView headText;
		private TextView date;
		private TextView name;
		private TextView htmlTextView;
		private View contentBg;
		private ImageView imageView;
		private TextView size;
		private ProgressBar progress;
		private TextView failTextView;
		private ImageView attah_fail_Icon;
		private TextView mailTitle;
		private TextView chaosongContent;
		private TextView chaosongIcon;
		private View chaoSongBg;
	}

	public void setAttachs(List<MailAttachment> attachs) {
		this.attachs = attachs;
	}

	public List<MailAttachment> getAttachs() {
		return attachs;
	}

	public MaildetailsActivity.ShowMailattachListener getListener() {
		return listener;
	}

	public void setListener(MaildetailsActivity.ShowMailattachListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true when an installed spoken-feedback accessibility service reports status 1 in the
	 * first column of its StatusProvider content URI. Each cursor is closed in the finally block,
	 * including on the early return.
	 */
	private boolean isScreenReaderActive(Activity context) {
		Intent screenReaderIntent = new Intent("android.accessibilityservice.AccessibilityService");
		screenReaderIntent.addCategory("android.accessibilityservice.category.FEEDBACK_SPOKEN");
		List<ResolveInfo> screenReaders = context.getPackageManager().queryIntentServices(screenReaderIntent, 0);
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		int status = 0;
		for (ResolveInfo screenReader : screenReaders) {
			cursor = cr.query(Uri.parse("content://" + screenReader.serviceInfo.packageName + ".providers.StatusProvider"), null, null, null, null);
			try {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						status = cursor.getInt(0);
						if (status == 1) {
							return true;
						}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return false;
	}

	/**
	 * 邮件附件下载状态改变 <br/>
	 * 
	 * @param state
	 *            邮件附件下载状态：0 未开始，1 下载中，2 下载失败
	 * @param holder
	 *            附件进度条目的holder
	 * @return 附件是否可以下载
	 */
	synchronized public boolean updateAttachState(int state, ChatHolder holder) {
		// Returns false without touching the UI when no holder is given. Otherwise it sets the
		// progress bar, the fail icon, the text and its color for state 0, 1 or 2, and stores in
		// failTextView's tag whether a download may be started. Any other state changes nothing
		// and returns false.
		if (holder == null)
			return false;
		boolean isCanDownlaod = false;
		String attrrStr = "";
		switch (state) {
		case 0:
			attrrStr = "点击开始下载附件";
			isCanDownlaod = true;
			holder.progress.setVisibility(View.GONE);
			holder.attah_fail_Icon.setVisibility(View.GONE);
			holder.failTextView.setText(attrrStr);
			holder.failTextView.setTag(true);
			holder.failTextView.setTextColor(Color.BLACK);
			break;
		case 1:
			isCanDownlaod = false;
			attrrStr = "正在下载附件";
			holder.progress.setVisibility(View.VISIBLE);
			holder.attah_fail_Icon.setVisibility(View.GONE);
			holder.failTextView.setText(attrrStr);
			holder.failTextView.setTag(false);
			holder.failTextView.setTextColor(Color.BLACK);
			break;
		case 2:
			attrrStr = "附件下载失败";
			isCanDownlaod = true;
			holder.progress.setVisibility(View.INVISIBLE);
			holder.attah_fail_Icon.setVisibility(View.VISIBLE);
			holder.failTextView.setText(attrrStr);
			holder.failTextView.setTag(true);
			holder.failTextView.setTextColor(0xffff2a00);
			break;
		default:
			break;
		}

		return isCanDownlaod;
	}

	/**
	 * Only onLoadingComplete acts: it puts the decoded bitmap straight onto the target view when
	 * that view is present.
	 */
	private ImageLoadingListener imgLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String arg0, View arg1) {

		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			if (arg1 != null)
				((ImageView) arg1).setImageBitmap(arg2);

		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {

		}
	};
}
