/*
 * Binds a meeting's reply list to a chat-style list view, with eight row layouts chosen by whether
 * a reply was sent by the current user and whether it holds text, an image, video or doodle,
 * another attachment, or voice. The framework calls getItemViewType to pick and recycle a layout,
 * then getView, which inflates or reuses a ChatHolder, wires click and long-click handlers, and
 * hands the row to initData to fill avatar, date, status icons and content. Selection mode is
 * shared state across rows: a long click sets isShowSel and redraws every row with a checkbox, and
 * checked replies collect in selDataList, which is reported through the listener. Voice durations
 * may arrive from a callback and are written to the row through mhand.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetDetailActiviy2.OnItemClickListener;
import com.fendanix.hiibook.email.helper.SizeFormatter;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.Name;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.netclient.res.MediaEmailLocal;
import com.fendanix.hiibook.netclient.res.MeetingAnnexsLocal;
import com.fendanix.hiibook.netclient.res.MeetingReplyLinkLocal;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.FileMergeUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;
import com.fendanix.hiibook.utils.RecordUtil.OnReceiveVoiceListener;
import com.fendanix.hiibook.views.SvgImageView;
import com.fendanix.hiibook.widgets.CustomImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeetDetailAdapter2 extends BaseAdapter {
	/**
	 * View type ids used both to choose a layout and as recycling keys; they must stay within 0..7
	 * because getViewTypeCount reports 8.
	 */
	private final int To_MSG = 0;
	private final int SEND_MSG = 1;
	private final int SEND_iMAGE = 2;
	private final int TO_IMAGE = 3;
	private final int SEND_ATTACH = 4;
	private final int TO_ATTACH = 5;
	private final int TO_VOICE = 6;
	private final int SEND_VOICE = 7;
	private String tag = "MeetDetailAdapter2";
	/**
	 * Writes a voice duration into the TextView carried in msg.obj, padded with leading spaces by
	 * length band: 5 gives "5'", 15 gives "   15'", 45 gives "       45'", 0 clears the text, and
	 * 60 or more matches no branch and leaves the text unchanged. The no-argument Handler runs on
	 * the looper of the thread that constructs the adapter.
	 */
	private Handler mhand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				TextView v = (TextView) msg.obj;
				if (v != null) {
					int timV = msg.arg1;
					if(timV==0){
						 v.setText("");
					}else if (timV < 10) {
						v.setText(timV + "'");
					} else if (timV < 30) {
						v.setText("   " + timV + "'");
					} else if (timV < 60) {
						v.setText("       " + timV + "'");
					}
				}
				break;

			default:
				break;
			}
		}
	};
	private LayoutInflater mInflater;
	private UserLocal currentUser;

	private DisplayImageOptions options;
	private Context context;
	private OnItemClickListener listerner;
	/**
	 * Backing list supplied by the caller and read directly by position; the adapter holds the
	 * same reference, so changes the caller makes show up on the next redraw.
	 */
	private List<MeetingReplyLinkLocal> msgList = null;
	/**
	 * Replies the user has checked while selection mode is on; emptied whenever a row is bound
	 * with selection mode off.
	 */
	private List<MeetingReplyLinkLocal> selDataList = new ArrayList<MeetingReplyLinkLocal>();
	private boolean isShowSel = false;

	public MeetDetailAdapter2(Context contex, List<MeetingReplyLinkLocal> msgList) {
		super();
		mInflater = LayoutInflater.from(contex);
		this.context = contex;
		this.msgList = msgList;
		// Shows the default image while loading, for an empty URI and on failure, and resets the
		// view first so a recycled row doesn't briefly show the previous image; RGB_565 and
		// EXACTLY scaling keep decoded bitmaps small, and results are cached in memory and on
		// disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.hii_img_default).
				showImageForEmptyUri(R.drawable.hii_img_default).showImageOnFail(R.drawable.hii_img_default)
				.resetViewBeforeLoading(true).displayer(new SimpleBitmapDisplayer())
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public int getCount() {
		return msgList.size();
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
	 * Rows whose sender email equals the current user's are outgoing, all others incoming; while
	 * currentUser is unset every row is treated as incoming. As a side effect each call writes the
	 * direction into the item with setTo, which the voice branch of getView later reads back. Type
	 * 1 is text, 3 voice and 4 always an image row; type 2 becomes an image row only when its
	 * first annex has file type 7, 9 or 12, otherwise an attachment row. Unknown types fall back
	 * to a text row.
	 */
	@Override
	public int getItemViewType(int position) {
		if (currentUser != null && msgList.get(position).getEmail().contentEquals(currentUser.getEmail())) {
			msgList.get(position).setTo(false);
			switch (msgList.get(position).getType()) {
			case 1:// text
				return SEND_MSG;
			case 2:// attach

				if (msgList.get(position).getMeetingAnnexs() != null
						&& msgList.get(position).getMeetingAnnexs().size() > 0
						&& (msgList.get(position).getMeetingAnnexs().get(0).getFileType() == 7
								|| msgList.get(position).getMeetingAnnexs().get(0).getFileType() == 9 || msgList
								.get(position).getMeetingAnnexs().get(0).getFileType() == 12)) {
					return SEND_iMAGE;
				} else {
					return SEND_ATTACH;
				}
			case 3:// voice
				return SEND_VOICE;
			case 4:
				return SEND_iMAGE;
			default:
				return SEND_MSG;

			}
		} else {
			msgList.get(position).setTo(true);
			switch (msgList.get(position).getType()) {
			case 1:// text
				return To_MSG;
			case 2:// attach

				if (msgList.get(position).getMeetingAnnexs() != null
						&& msgList.get(position).getMeetingAnnexs().size() > 0
						&& (msgList.get(position).getMeetingAnnexs().get(0).getFileType() == 7
								|| msgList.get(position).getMeetingAnnexs().get(0).getFileType() == 9 || msgList
								.get(position).getMeetingAnnexs().get(0).getFileType() == 12)) {
					return TO_IMAGE;
				} else {
					return TO_ATTACH;
				}
			case 3:// voice
				return TO_VOICE;
			case 4:
				return TO_IMAGE;
			default:
				return To_MSG;
			}
		}
	}

	/**
	 * Must equal the number of distinct ids getItemViewType can return, so that a recycled
	 * convertView is only ever handed back for a row of its own layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 8;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatHolder holder = null;
		// A fresh row gets its layout and the type-specific views cached in a new holder; a
		// recycled row reuses the holder from its tag. Fields a layout lacks stay null, so later
		// code may only touch the fields that match the row's type.
		if (convertView == null) {
			holder = new ChatHolder();
			switch (getItemViewType(position)) {

			case To_MSG:
				convertView = mInflater.inflate(R.layout.mail_chat_itme_to2, null);
				holder.subject = (TextView) convertView.findViewById(R.id.subject);
				holder.content = (TextView) convertView.findViewById(R.id.mailContent);
				holder.contentBg = convertView.findViewById(R.id.content);
				break;
			case SEND_MSG:
				convertView = mInflater.inflate(R.layout.mail_chat_item_send2, null);
				holder.subject = (TextView) convertView.findViewById(R.id.subject);
				holder.content = (TextView) convertView.findViewById(R.id.mailContent);
				holder.contentBg = convertView.findViewById(R.id.content);
				break;
			case SEND_iMAGE:
				convertView = mInflater.inflate(R.layout.chat_img_send, null);
				holder.imgContent = (CustomImageView) convertView.findViewById(R.id.contentSVGimg);
				holder.progressView = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				holder.videoIcon = (TextView) convertView.findViewById(R.id.icon_video);
				// Images are drawn centered rather than scaled to fill; imgLoadListener sets the
				// same scale type again when a load finishes.
				holder.imgContent.setScaleType(ScaleType.CENTER);
				break;
			case TO_IMAGE:
				convertView = mInflater.inflate(R.layout.chat_img_to, null);
				holder.imgContent = (CustomImageView) convertView.findViewById(R.id.content);
				holder.progressView = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				holder.videoIcon = (TextView) convertView.findViewById(R.id.icon_video);
				holder.imgContent.setScaleType(ScaleType.CENTER);
				break;
			case SEND_ATTACH:
				convertView = mInflater.inflate(R.layout.chat_attach_item_send, null);
				holder.contentBg = convertView.findViewById(R.id.content);
				holder.attachNameView = (TextView) convertView.findViewById(R.id.name);
				holder.attachContentView = (TextView) convertView.findViewById(R.id.attachContent);
				holder.attachIconView = (ImageView) convertView.findViewById(R.id.attahicon);
				holder.progressView = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				break;
			case TO_ATTACH:
				convertView = mInflater.inflate(R.layout.chat_attach_item_to, null);
				holder.contentBg = convertView.findViewById(R.id.content);
				holder.attachNameView = (TextView) convertView.findViewById(R.id.name);
				holder.attachContentView = (TextView) convertView.findViewById(R.id.attachContent);
				holder.attachIconView = (ImageView) convertView.findViewById(R.id.attahicon);
				holder.progressView = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				break;
			case TO_VOICE:
				convertView = mInflater.inflate(R.layout.chat_voice_to, null);
				holder.contentBg = convertView.findViewById(R.id.content);
				holder.voiceIcon = (ImageView) convertView.findViewById(R.id.voic_icon);
				holder.voiceIcon.setBackgroundResource(R.drawable.mail_voice_left_icon);
				holder.voiceTimeText = (TextView) convertView.findViewById(R.id.voice_time);
				break;
			case SEND_VOICE:
				convertView = mInflater.inflate(R.layout.chat_voice_send, null);
				holder.contentBg = convertView.findViewById(R.id.content);
				holder.voiceIcon = (ImageView) convertView.findViewById(R.id.voic_icon);
				holder.voiceIcon.setBackgroundResource(R.drawable.mail_voice_right_icon);
				holder.voiceTimeText = (TextView) convertView.findViewById(R.id.voice_time);
				break;
			}
			// These views are looked up for every layout, so each of the eight layouts is expected
			// to contain them.
			holder.headText = ((TextView) convertView.findViewById(R.id.headText));
			holder.headText.setVisibility(View.VISIBLE);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.dateIconImageVew = (ImageView) convertView.findViewById(R.id.dateIcon);
			holder.unreadIcon = (TextView) convertView.findViewById(R.id.unreadStateIcon);
			holder.failTextIcon = (TextView) convertView.findViewById(R.id.sendFailIcon);
			holder.selBox = (CheckBox) convertView.findViewById(R.id.select);
			holder.selBoxHideView = convertView.findViewById(R.id.select_hideView);
			holder.userImageView = (SvgImageView) convertView.findViewById(R.id.headIcon);

			convertView.setTag(holder);
		} else {
			holder = (ChatHolder) convertView.getTag();
		}

		// A new listener is attached on every bind so it always refers to the current position,
		// not the one the recycled view was first created for. It is attached before the checked
		// state is restored below, so a setChecked call that changes the box's state also runs
		// through it. The listener is told about the selection only while at least one item
		// remains checked, so unchecking the last item sends no update.
		holder.selBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				synchronized (selDataList) {
					if (isChecked) {
						selDataList.add(msgList.get(position));
					} else {
						selDataList.remove(msgList.get(position));
					}
					if (selDataList.size() > 0 && listerner != null) {
						listerner.selDataValue(selDataList);
					}
				}
			}
		});

		// In selection mode the checkbox mirrors membership in selDataList; outside it the
		// selection is discarded, so leaving selection mode loses every earlier choice as soon as
		// any row is redrawn.
		if (isShowSel) {
			holder.selBoxHideView.setVisibility(View.VISIBLE);
			holder.selBox.setVisibility(View.VISIBLE);
			if (selDataList.contains(msgList.get(position))) {
				holder.selBox.setChecked(true);
			} else {
				holder.selBox.setChecked(false);
			}
		} else {
			selDataList.clear();
			holder.selBox.setVisibility(View.GONE);
			holder.selBoxHideView.setVisibility(View.GONE);
		}

		// Tapping the head avatar reports code 0 through clickItemHead, separate from the row
		// click codes used below.
		holder.headText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listerner != null) {
					listerner.clickItemHead(v, 0, position, msgList.get(position));
				}
			}
		});
		// Kept final so the inner content listeners can forward long clicks to the whole row.
		final View view = convertView;
		// long click
		convertView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				setShowSel(true);
				notifyDataSetChanged();
				listerner.clickItem(v, 1, position, msgList.get(position));
				return true;
			}
		});
		// click
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listerner.clickItem(v, 3, position, msgList.get(position));
			}
		});
		holder.failTextIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listerner.clickItem(v, 2, position, msgList.get(position));
			}
		});

		final ImageView voiceIcon;
		// Each content view gets its own long-click handler that calls performLongClick on the
		// row, because a content view with click handlers of its own would otherwise take the long
		// press and selection mode would never start from it. A tap on the content reports code 0
		// with the content view as the view argument.
		switch (getItemViewType(position)) {
		case To_MSG:
		case SEND_MSG:
			holder.contentBg.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					view.performLongClick();
					return true;
				}
			});
			holder.contentBg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listerner != null) {
						listerner.clickItem(v, 0, position, msgList.get(position));
					}
				}
			});
			break;

		case SEND_iMAGE:
		case TO_IMAGE:
			holder.imgContent.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					view.performLongClick();
					return true;
				}
			});
			holder.imgContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listerner != null) {
						listerner.clickItem(v, 0, position, msgList.get(position));
					}
				}
			});
			break;
		case SEND_ATTACH:
		case TO_ATTACH:
			holder.contentBg.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					view.performLongClick();
					return true;
				}
			});
			holder.contentBg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listerner != null) {
						listerner.clickItem(v, 0, position, msgList.get(position));
					}
				}
			});
			break;
		case TO_VOICE:
		case SEND_VOICE:
			voiceIcon = holder.voiceIcon;
			// The voice icon's tag holds the direction set by getItemViewType, so a listener
			// receiving this icon can tell incoming from outgoing voice messages.
			voiceIcon.setTag(msgList.get(position).isTo());
			holder.contentBg.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					view.performLongClick();
					return true;
				}
			});
			// Tapping anywhere on the voice bubble is routed through the icon's click, so the
			// listener always receives the voice icon, with its direction tag, as the view.
			holder.contentBg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					voiceIcon.performClick();
				}
			});

			holder.voiceIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listerner != null) {
						listerner.clickItem(v, 0, position, msgList.get(position));
					}
				}
			});
			break;

		}
		initData(getItemViewType(position), msgList.get(position), holder);
		return convertView;
	}

	/**
	 * Fills the parts shared by all layouts first (unread badge, avatar, date) and then the
	 * content for the given type. The image branch may swap meetRlyLocal for a copy held in the
	 * application while an upload is tracked there, so later status checks read that copy.
	 */
	private void initData(int type, MeetingReplyLinkLocal meetRlyLocal, ChatHolder holder) {
		LinkUser linkUser = meetRlyLocal.getLinkUser();
		// Read state 2 shows the unread badge; INVISIBLE rather than GONE keeps the row's layout
		// the same either way.
		if (meetRlyLocal.getReadState() == 2) {// unreadIcon
			holder.unreadIcon.setVisibility(View.VISIBLE);
		} else {
			holder.unreadIcon.setVisibility(View.INVISIBLE);
		}
		Name nameTo = FileTypeUtil.getUserName(linkUser);
		// Clears any avatar left on a recycled row before an asynchronous load, so the previous
		// sender's picture does not linger.
		holder.userImageView.setImageBitmap(null);
		if (!nameTo.isShowImg()) {
			holder.headText.setText(nameTo.getName());
			holder.headText.setBackgroundResource(nameTo.getRes());
		} else {// head image, from network or local file
			if (nameTo.getNetPath() != null) {
				ImageLoader.getInstance().displayImage(nameTo.getNetPath(), holder.userImageView, options,
						imgLoadListener);
			} else {
				ImageLoader.getInstance().displayImage(
						"file:///mnt" + nameTo.getHeadPath().replace(Constant.sdpath, "/sdcard"), holder.userImageView,
						options, imgLoadListener);
			}
		}
		// date
		holder.date.setText(DateUtils.formatDateTime(new Date(meetRlyLocal.getLongtime())));
		// Replies flagged as point-to messages get a red date icon and red text; every other reply
		// gets the grey pair, which also resets a recycled row.
		if (meetRlyLocal.isPointToMsg()) {
			holder.dateIconImageVew.setImageResource(R.drawable.mail_chat_item_date_red);
			holder.date.setTextColor(0xFFFF0000);
		} else {
			holder.dateIconImageVew.setImageResource(R.drawable.mail_chat_item_date);
			holder.date.setTextColor(0xFF515251);
		}
		switch (type) {
		case To_MSG:
			holder.subject.setText("");
			holder.content.setText(meetRlyLocal.getReplyContent());
			// A text reply that also carries annexes uses a different bubble background than a
			// plain one.
			if (meetRlyLocal.getMeetingAnnexs()!=null&&meetRlyLocal.getMeetingAnnexs().size()>0) {
				holder.contentBg.setBackgroundResource(R.drawable.mail_chat_item_bg_tof);
			} else {
				holder.contentBg.setBackgroundResource(R.drawable.mail_chat_item_bg_to);
			}
			break;
		case SEND_MSG:
			holder.subject.setText("");
			holder.content.setText(meetRlyLocal.getReplyContent());
			if (meetRlyLocal.getMeetingAnnexs()!=null&& meetRlyLocal.getMeetingAnnexs().size()>0) {
				holder.contentBg.setBackgroundResource(R.drawable.mail_chat_item_bg_sendf);
			}else {
				holder.contentBg.setBackgroundResource(R.drawable.mail_chat_item_bg_send);
			}
			// The fail icon is hidden first and shown only for status 3, so a recycled row never
			// keeps a stale failure mark.
			holder.failTextIcon.setVisibility(View.INVISIBLE);
			if (meetRlyLocal.getStatus() == 3) {
				// send fail
				holder.failTextIcon.setVisibility(View.VISIBLE);
			}
			break;
		case SEND_iMAGE:
		case TO_IMAGE:
			// Unless the reply's status is 2, the application's map of replies with attachments in
			// progress is checked by local id; when an entry exists, its copy drives the rest of
			// this branch so live upload state and progress are shown. If that copy's status is
			// not 1, the entry under the same id is removed from the application's attachment
			// progress map.
			if (meetRlyLocal.getStatus() != 2) {
				MeetingReplyLinkLocal appTemp = ((MyApplication) ((Activity) context).getApplication())
						.getProgressMeetRlyAttachs().get(meetRlyLocal.getLocalId());
				if (appTemp != null) {
					if (appTemp.getStatus() != 1) {
						((MyApplication) ((Activity) context).getApplication()).getProgressMailAttachs().remove(
								meetRlyLocal.getLocalId());
					}
					meetRlyLocal = appTemp;
				}
			}
			List<MeetingAnnexsLocal> attachToImg = meetRlyLocal.getMeetingAnnexs();
			holder.failTextIcon.setVisibility(View.INVISIBLE);
			// File type 9 overlays a video badge and type 12 a doodle badge on the thumbnail; any
			// other type hides the badge.
			if (attachToImg.get(0).getFileType() == 9) {// video
				holder.videoIcon.setVisibility(View.VISIBLE);
				holder.videoIcon.setBackgroundResource(R.drawable.mail_chat_video_icon);
			} else if (attachToImg.get(0).getFileType() == 12) {// tuya
				holder.videoIcon.setVisibility(View.VISIBLE);
				holder.videoIcon.setBackgroundResource(R.drawable.mail_chat_tuyavoice_icon);
			} else {
				holder.videoIcon.setVisibility(View.INVISIBLE);
			}
			// Failure on either the first annex or the reply wins over progress. The bar is shown
			// only for status 1 with progress strictly between 0 and 100, so 45 shows the bar at
			// 45 while 0 or 100 hide it.
			if (attachToImg.get(0).getStatus() == 3 || meetRlyLocal.getStatus() == 3) {
				holder.failTextIcon.setVisibility(View.VISIBLE);
				holder.progressView.setVisibility(View.INVISIBLE);
			} else if (attachToImg.get(0).getStatus() == 2) {
				holder.progressView.setVisibility(View.INVISIBLE);
			} else if (attachToImg.get(0).getStatus() == 1 && attachToImg.get(0).getProgress() < 100
					&& attachToImg.get(0).getProgress() != 0) {
				holder.progressView.setVisibility(View.VISIBLE);
				holder.progressView.setProgress(attachToImg.get(0).getProgress().intValue());
			} else {
				holder.progressView.setVisibility(View.INVISIBLE);
			}
			MeetingAnnexsLocal attachTo = null;
			// With one annex that annex is shown; with two, the first whose name FileTypeUtil maps
			// to 7 is used as the preview. Any other count leaves attachTo null and no image is
			// loaded.
			if (attachToImg.size() == 1) {// single image
				attachTo = attachToImg.get(0);
			} else if (attachToImg.size() == 2) {// video with its preview image
				for (int i = 0; i < attachToImg.size(); i++) {
					if (FileTypeUtil.getFileType(attachToImg.get(i).getAnnexName()) == 7) {
						attachTo = attachToImg.get(i);
						break;
					}
				}
			}
			if (attachTo != null) {
				holder.imgContent.setScaleType(ScaleType.CENTER);
				if (attachTo.getLocalPath() != null) {
					Log.info(tag, "local path:" + attachTo.getLocalPath());
					// A doodle displays the ".jpg" file beside its local path, for example a local
					// path ending ".abc" displays the same path ending ".jpg". The break leaves
					// the whole type switch, so nothing after it in this branch runs.
					if (attachTo.getFileType() == 12) {
						ImageLoader.getInstance().displayImage(
								"file:///mnt"
										+ FileMergeUtils
												.replaceExtension(attachTo.getLocalPath(), ".jpg")
												.replace(Constant.sdpath, "/sdcard"), holder.imgContent, options,
								imgLoadListener);
						break;
					}
					AttahcImgLoader.displayAttachment(true, holder.imgContent, attachTo, options, imgLoadListener);

				} else {
					Log.info(tag, "server path:" + attachTo.getAnnexPath());
					// check exist
					File file = new File(Constant.PATH_ATTACH_MEET + attachTo.getAnnexPath());
					if (file.exists()) {
						if (attachTo.getFileType() == 12) {
							// When the doodle's rendered image is not found, it is generated from
							// the downloaded file into the same folder under the annex name
							// without its extension, then displayed as a ".jpg" URI built the same
							// way as in the local case.
							File fileExist = new File(Constant.PATH_ATTACH_MEET + attachTo.getAnnexPath(), ".jpg");
							if (!fileExist.exists()) {
								// merge
								String newPaht = Constant.PATH_ATTACH_MEET
										+ attachTo.getAnnexPath().replace(attachTo.getAnnexName(), "");
								String tuyName = FileMergeUtils.removeExtension(attachTo.getAnnexName());
								FileMergeUtils.generateFile(Constant.PATH_ATTACH_MEET + attachTo.getAnnexPath(),
										newPaht, tuyName);
							}
							ImageLoader.getInstance().displayImage(
									"file:///mnt"
											+ FileMergeUtils
													.replaceExtension(Constant.PATH_ATTACH_MEET
															+ attachTo.getAnnexPath(), ".jpg")
													.replace(Constant.sdpath, "/sdcard"), holder.imgContent, options,
									imgLoadListener);
							break;
						} else if (attachTo.getFileType() == 9) {

							// Video annexes call displayAttachment with false where every other
							// case passes true.
							AttahcImgLoader.displayAttachment(false, holder.imgContent, attachTo, options,
									imgLoadListener);
						} else {
							AttahcImgLoader.displayAttachment(true, holder.imgContent, attachTo, options,
									imgLoadListener);
						}

					} else {
						AttahcImgLoader.displayAttachment(true, holder.imgContent, attachTo, options, imgLoadListener);
					}
				}
			}
			break;
		case SEND_ATTACH:
		case TO_ATTACH:
			List<MeetingAnnexsLocal> sendAttach = meetRlyLocal.getMeetingAnnexs();
			if (sendAttach != null && sendAttach.size() > 0) {
				holder.attachNameView.setText(sendAttach.get(0).getAnnexName());
				// The length string is parsed as a double and truncated to whole bytes, so
				// "2048.0" becomes 2048 before SizeFormatter renders it; a string that does not
				// parse is logged and shown as size 0, and an empty one clears the text.
				if (!TextUtils.isEmpty(sendAttach.get(0).getLength())) {
					long size = 0;
					try {
						size = (long) Double.parseDouble(sendAttach.get(0).getLength());
					} catch (NumberFormatException ne) {
						ne.printStackTrace();
					}
					holder.attachContentView.setText(SizeFormatter.formatSize(context, size));
				} else {
					holder.attachContentView.setText("");
				}
				holder.attachIconView.setScaleType(ScaleType.FIT_XY);
				holder.failTextIcon.setVisibility(View.INVISIBLE);
				// Unlike the image branch, status 1 with progress 0 still shows the bar, here at
				// 0.
				if (sendAttach.get(0).getStatus() == 3 || meetRlyLocal.getStatus() == 3) {
					holder.failTextIcon.setVisibility(View.VISIBLE);
				} else if (sendAttach.get(0).getStatus() == 2) {
					holder.progressView.setVisibility(View.INVISIBLE);
				} else if (sendAttach.get(0).getStatus() == 1 && sendAttach.get(0).getProgress() < 100) {
					holder.progressView.setVisibility(View.VISIBLE);
					holder.progressView.setProgress(sendAttach.get(0).getProgress().intValue());
				} else {
					holder.progressView.setVisibility(View.INVISIBLE);
				}
				// Incoming attachments use the left-facing icon set, outgoing ones the plain set.
				if (type == TO_ATTACH) {
					initHeadIcon(holder, sendAttach.get(0), true);
				} else {
					initHeadIcon(holder, sendAttach.get(0), false);
				}

			}
			break;
		case TO_VOICE:
		case SEND_VOICE:
			MediaEmailLocal medialocal = meetRlyLocal.getMediaEmail();
			if (medialocal != null) {
				final TextView timeText = holder.voiceTimeText;
				// A stored play time is posted straight to mhand; otherwise the duration is
				// measured from the local recording or, failing that, from the downloaded file
				// under the meeting attachment folder. Each result goes through mhand so the
				// TextView is updated on the handler's looper rather than on whatever thread
				// RecordUtil calls back on; if neither file is available the time text is not
				// touched.
				if (medialocal.getPlayTime() != 0) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = timeText;
					msg.arg1 = medialocal.getPlayTime();
					mhand.sendMessage(msg);
				} else {
					if (medialocal.getLocalPath() != null) {
						RecordUtil.getTime(context, medialocal.getLocalPath(), new OnReceiveVoiceListener() {
							@Override
							public void onReceiverVoiceLenthListener(int length) {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = timeText;
								msg.arg1 = length;

								mhand.sendMessage(msg);
							}
						});
					} else if (medialocal.getFilePath() != null) {
						// if exist
						File filedown = new File(Constant.PATH_ATTACH_MEET + File.separator + medialocal.getFilePath());
						if (filedown.exists()) {
							RecordUtil.getTime(context, Constant.PATH_ATTACH_MEET + File.separator
									+ medialocal.getFilePath(), new OnReceiveVoiceListener() {
								@Override
								public void onReceiverVoiceLenthListener(int length) {
									Message msg = new Message();
									msg.what = 0;
									msg.obj = timeText;
									msg.arg1 = length;
									mhand.sendMessage(msg);
								}
							});
						}
					}
				}
				// The fail icon is shown when either the media or the reply has status 3; a reply
				// without media always hides it.
				if (medialocal.getStatus() == 3 || meetRlyLocal.getStatus() == 3) {
					holder.failTextIcon.setVisibility(View.VISIBLE);
				} else {
					holder.failTextIcon.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.failTextIcon.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	/**
	 * Only completed loads are handled: the image is set with centered scaling and the URI logged.
	 * Started, failed and cancelled loads fall back to the placeholders configured in options.
	 */
	private ImageLoadingListener imgLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (view != null) {
				((ImageView) view).setScaleType(ScaleType.CENTER);
				com.fendanix.hiibook.utils.Log.info(tag, imageUri);
				((ImageView) view).setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * Must be set before rows are clicked: the row, long-click and fail-icon handlers call it
	 * without a null check.
	 */
	public void setListerner(OnItemClickListener listerner) {
		this.listerner = listerner;
	}

	/**
	 * View cache stored in each row's tag; getView fills only the fields that its layout for the
	 * row's type provides.
	 */
	private class ChatHolder {
		private TextView headText;
		private SvgImageView userImageView;
		private TextView subject;
		private TextView content;
		private TextView date;
		private ImageView dateIconImageVew;
		private TextView unreadIcon;
		private TextView failTextIcon;
		private CheckBox selBox;
		private View selBoxHideView;
		private CustomImageView imgContent;
		private ProgressBar progressView;
		private TextView videoIcon;
		private View contentBg;
		private TextView attachNameView;
		private TextView attachContentView;
		private ImageView attachIconView;

		// voice
		private ImageView voiceIcon;
		private TextView voiceTimeText;

	}

	public boolean isShowSel() {
		return isShowSel;
	}

	/**
	 * Only stores the flag; the caller must call notifyDataSetChanged for rows to show or hide
	 * their checkboxes, as the long-click handler does.
	 */
	public void setShowSel(boolean isShowSel) {
		this.isShowSel = isShowSel;
	}

	/**
	 * Sets the attachment icon according to the file type of the attachment.
	 */

	private void initHeadIcon(ChatHolder holder, MeetingAnnexsLocal attachment, boolean isTo) {
		// The icon comes from the type FileTypeUtil derives from the annex name, not from the
		// annex's stored file type. Any exception is caught and printed so that one bad attachment
		// does not stop the row from being bound.
		try {

			if (attachment.getStatus() == 2) {
				holder.progressView.setVisibility(View.INVISIBLE);
			}
			holder.attachIconView.setScaleType(ScaleType.FIT_CENTER);
			switch (FileTypeUtil.getFileType(attachment.getAnnexName())) {
			case 1:
				if (isTo) {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_word_left);
				} else {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_word);
				}
				break;
			case 2:
				if (isTo) {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_exc_left);
				} else {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_exc);
				}
				break;
			case 3:
				if (isTo) {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_pdf_left);
				} else {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_pdf);
				}
				break;
			case 4:
				if (isTo) {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_ppt_left);
				} else {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_ppt);
				}
				break;
			case 5:
				if (isTo) {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_video_left);
				} else {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_video);
				}
				break;
			case 6:
				if (isTo) {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_txt_left);
				} else {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_txt);
				}
				break;
			case 7:
				// Images show a generic placeholder first and then load the picture itself into
				// the icon view; the three displayAttachment calls below receive the same
				// arguments whichever path is taken.
				holder.attachIconView.setScaleType(ScaleType.CENTER);
				holder.attachIconView.setImageResource(R.drawable.attachment_other);
				if (attachment.getLocalPath() != null) {
					AttahcImgLoader.displayAttachment(true, holder.attachIconView, attachment, options,
							imgLoadListener);
				} else {
					File file = new File(Constant.PATH_ATTACH_MEET + attachment.getAnnexPath());
					if (file.exists()) {
						AttahcImgLoader.displayAttachment(true, holder.attachIconView, attachment, options,
								imgLoadListener);

					} else {
						AttahcImgLoader.displayAttachment(true, holder.attachIconView, attachment, options,
								imgLoadListener);
					}

				}
				break;
			case 8:
				if (isTo) {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_voice_left);
				} else {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_voice);
				}
				break;
			case 9:
				if (isTo) {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_video_left);
				} else {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_video);
				}
				break;
			case 10:
				if (isTo) {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_rar_left);
				} else {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_rar);
				}
				break;

			default:
				if (isTo) {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_other_left);
				} else {
					holder.attachIconView.setImageResource(R.drawable.mailsend_attach_other);
				}
				break;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Returns the adapter's own list rather than a copy, so changes the caller makes also change
	 * what the rows show as checked.
	 */
	public List<MeetingReplyLinkLocal> getSelDataList() {
		return selDataList;
	}

	/**
	 * Must be set before the list is drawn for outgoing rows to be recognised; until then
	 * getItemViewType treats every reply as incoming.
	 */
	public void setCurrentUser(UserLocal currentUser) {
		this.currentUser = currentUser;
	}

}
