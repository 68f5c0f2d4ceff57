/*
 * Binds a meeting's detail list: row 0 shows the meeting itself (creator, theme, send time,
 * attachments, up to six attendees) and every later row shows one reply from msgList, so list
 * position p maps to msgList index p - 1. Replies are drawn as plain text, voice, or text with an
 * attachment grid, each with its own layout and view type, and recycled rows are rebound through
 * ViewHolder. Replies still in progress are read from a map held by the application object. Clicks
 * are forwarded to a MeetRlyMsgListener set from outside, and voice lengths reach their TextView
 * through a Handler.
 */
package com.fendanix.hiibook.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetDetailActiviy;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.entitys.MediaEmailLocal;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.RecordUtil;
import com.fendanix.hiibook.views.SvgImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MeetDetailAdapter extends BaseAdapter {

	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private Context context;
	private LayoutInflater mInflater;
	private List<MeetingReplyLinkLocal> msgList;
	private DisplayMetrics displayMetrics;
	private int size = 0;
	private int padTop = 0;// item间隔
	private List<MailAttachment> attachList;
	private MeetingLinkLocal meetLink;
	/**
	 * Attachments keyed by id. Only entries whose status is 1 are kept here; addTempProgressAttach
	 * is the only method in this class that writes to it.
	 */
	private HashMap<Long, MeetingAnnexsLocal> tempProgressAttach = new HashMap<Long, MeetingAnnexsLocal>();

	/**
	 * These values match what getItemViewType returns and what the switch in getView tests: 0 is
	 * the meeting row, 1 a text reply, 2 a voice reply, 3 a reply with attachments.
	 */
	private final int MSG_MAIN = 0;
	private final int MSG_CONTENT = 1;
	private final int MSG_VOICE = 2;
	private final int MSG_CONTENT_ATTACH = 3;

	public HashMap<Long, MeetingAnnexsLocal> getTempProgressAttach() {
		return tempProgressAttach;
	}

	/**
	 * Synchronized so that threads using this method do not update the map at the same time.
	 * Status 1 stores or replaces the entry for that id, and any other status drops it. A null
	 * attachment is ignored.
	 */
	public synchronized void addTempProgressAttach(MeetingAnnexsLocal attach) {
		if (attach != null) {
			if (attach.getStatus() == 1) {
				tempProgressAttach.put(attach.getId(), attach);
			} else {
				tempProgressAttach.remove(attach.getId());
			}
		}
	}

	/**
	 * Must be set before row 0 is bound, because initData reads the meeting's email, theme and
	 * users from it without a null check.
	 */
	public void setMeetLink(MeetingLinkLocal meetLink) {
		this.meetLink = meetLink;
	}

	/**
	 * The no-argument Handler is tied to the Looper of the thread that builds the adapter. Posting
	 * through it makes the voice-length setText calls run on that thread, even when RecordUtil
	 * reports back from elsewhere.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mhand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				TextView timeText = (TextView) msg.obj;
				if (timeText != null) {
					int time = msg.arg1;
					// Pads the seconds so lengths line up: 0 clears the text, 7 gives "7'", 15
					// gives " 15'", 45 gives "  45'". Values of 60 or more leave the text
					// unchanged, and getView has already set it to an empty string.
					if (time == 0) {
						timeText.setText("");
					} else if (time < 10) {
						timeText.setText(time + "'");
					} else if (time < 30) { // 10到29之间的数，留1个空格
						timeText.setText(" " + time + "'");
					} else if (time < 60) {
						timeText.setText("  " + time + "'");
					}

				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Only completion does anything: it puts the decoded bitmap into the target ImageView. The
	 * loading, failure and cancel callbacks are empty, so the placeholders configured in options
	 * stay in view in those cases.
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
			if (view != null) {
				ImageView iv = (ImageView) view;
				iv.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	/**
	 * Receives all row and attachment clicks. Several listeners are only registered if this is
	 * non-null when a row is bound.
	 */
	private MeetDetailActiviy.MeetRlyMsgListener clickReceiver;

	/**
	 * The context must be an Activity. It is cast to one here to read the display metrics, and the
	 * cast is repeated in getView to reach the application object.
	 */
	public MeetDetailAdapter(Context context,
			List<MeetingReplyLinkLocal> msgList) {
		mInflater = LayoutInflater.from(context);
		padTop = context
				.getResources()
				.getDimensionPixelSize(R.dimen.meet_attach_itme_paddingTop);
		displayMetrics = new DisplayMetrics();
		attachList = new ArrayList<MailAttachment>();
		for (int i = 0; i < 10; i++) {
			MailAttachment attach = new MailAttachment();
			attachList.add(attach);
		}
		this.context = context;
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		this.msgList = msgList;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.hii_img_default)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.hii_img_default)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.hii_img_default)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片以如何的编码方式显示
				.build(); // 创建配置过得DisplayImageOption对象
	}

	@Override
	public int getCount() {
		// The extra row is the meeting header at position 0, so an empty reply list still shows
		// one row.
		return msgList.size() + 1;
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
		// Position 0 is always the header. Otherwise the reply's type chooses the view: type 3
		// gives voice (2), types 2 and 4 give text with attachments (3), and any other type gives
		// plain text (1).
		if (position == 0) {
			return 0;
		} else if (msgList.get(position - 1).getType() == 3) {
			return 2;
		} else if (msgList.get(position - 1).getType() == 2) {
			return 3;
		} else if (msgList.get(position - 1).getType() == 4) {
			return 3;
		}
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return (0 to 3), or
		// ListView's recycler can hand back a view of the wrong layout.
		return 4;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh view is inflated and its holder filled only when no recycled view exists. Which
		// holder fields are set depends on the row type, so later binding code may only touch the
		// fields its own type filled.
		if (convertView == null) {
			holder = new ViewHolder();
			if (position == 0) {
				convertView = mInflater.inflate(R.layout.main_meet_item, null);
				holder.headText = (TextView) convertView
						.findViewById(R.id.head_name);
				holder.headImage = (SvgImageView) convertView
						.findViewById(R.id.head_image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.content.setMaxLines(100);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				View gridGroupView = convertView.findViewById(R.id.grid_group);
				holder.gridView = (GridView) gridGroupView
						.findViewById(R.id.grid);
				holder.gridView.setPadding(0, padTop, 0, 0);
				holder.gridView.setVerticalScrollBarEnabled(false);
				// The header grid starts with an empty list. initData fills that same list on each
				// bind, casting the adapter back to MeetItemAttachAdapter.
				List<MeetingAnnexsLocal> attachList = new ArrayList<MeetingAnnexsLocal>();
				MeetItemAttachAdapter attachListAdapter = new MeetItemAttachAdapter(
						context, attachList);
				holder.gridView.setAdapter(attachListAdapter);
				
				holder.meet_personView = convertView
						.findViewById(R.id.meet_person);
				holder.line2View = convertView.findViewById(R.id.line2);
				holder.line2View.setVisibility(View.VISIBLE);
				holder.meet_personView
						.setBackgroundResource(R.drawable.button_meetdetail_seeperson_bg_sel);
				// The header has six fixed attendee slots, each with a name text and a head image.
				// initData shows or hides each slot through the parent view of its head image.
				holder.personTexts[0] = (TextView) holder.meet_personView
						.findViewById(R.id.person1).findViewById(R.id.head_text);
				holder.personTexts[1] = (TextView) holder.meet_personView
						.findViewById(R.id.person2).findViewById(R.id.head_text);
				holder.personTexts[2] = (TextView) holder.meet_personView
						.findViewById(R.id.person3).findViewById(R.id.head_text);
				holder.personTexts[3] = (TextView) holder.meet_personView
						.findViewById(R.id.person4).findViewById(R.id.head_text);
				holder.personTexts[4] = (TextView) holder.meet_personView
						.findViewById(R.id.person5).findViewById(R.id.head_text);
				holder.personTexts[5] = (TextView) holder.meet_personView
						.findViewById(R.id.person6).findViewById(R.id.head_text);
				holder.personImgs[0] = (SvgImageView) holder.meet_personView
						.findViewById(R.id.person1).findViewById(R.id.head);
				holder.personImgs[1] = (SvgImageView) holder.meet_personView
						.findViewById(R.id.person2).findViewById(R.id.head);
				holder.personImgs[2] = (SvgImageView) holder.meet_personView
						.findViewById(R.id.person3).findViewById(R.id.head);
				holder.personImgs[3] = (SvgImageView) holder.meet_personView
						.findViewById(R.id.person4).findViewById(R.id.head);
				holder.personImgs[4] = (SvgImageView) holder.meet_personView
						.findViewById(R.id.person5).findViewById(R.id.head);
				holder.personImgs[5] = (SvgImageView) holder.meet_personView
						.findViewById(R.id.person6).findViewById(R.id.head);
				holder.three_pointIcon = (ImageView) holder.meet_personView.findViewById(R.id.three_point);
				holder.deleteView = (TextView) convertView
						.findViewById(R.id.delete);
			} else {
				// Position 0 is handled above, so only the reply view types 1 to 3 can arrive
				// here. Any other value would leave convertView null.
				switch (getItemViewType(position)) {
				case MSG_CONTENT: // 正常的邮件内容
					convertView = mInflater.inflate(R.layout.meet_detail_itme,
							null, false);
					holder.msgPressView = convertView.findViewById(R.id.bg);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.content = (TextView) convertView
							.findViewById(R.id.content);
					holder.date = (TextView) convertView.findViewById(R.id.date);
					holder.msgPressView = convertView.findViewById(R.id.bg);
					holder.headIcon = (ImageView) convertView
							.findViewById(R.id.headicon);
					holder.headText = (TextView) convertView
							.findViewById(R.id.headiconName);
					break;
				case MSG_VOICE:
					convertView = mInflater.inflate(
							R.layout.meet_detail_voice_itme, null, false);
					holder.msgPressView = convertView.findViewById(R.id.bg);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.date = (TextView) convertView.findViewById(R.id.date);
					holder.headIcon = (ImageView) convertView
							.findViewById(R.id.headicon);
					holder.headText = (TextView) convertView
							.findViewById(R.id.headiconName);
					holder.voiceBgView = (TextView) convertView
							.findViewById(R.id.content);
					holder.voiceIconAnimView = (ImageView) convertView
							.findViewById(R.id.voic_icon);
					holder.voiceIconBg = convertView.findViewById(R.id.voice_bg);
					break;
				case MSG_CONTENT_ATTACH:
					convertView = mInflater.inflate(R.layout.meet_detail_itme,
							null);
					holder.msgPressView = convertView.findViewById(R.id.bg);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.content = (TextView) convertView
							.findViewById(R.id.content);
					holder.date = (TextView) convertView.findViewById(R.id.date);
					View gAttachView = convertView
							.findViewById(R.id.meet_attach);
					holder.gridView = (GridView) gAttachView
							.findViewById(R.id.grid);
					// Each attachment row owns its own MeetRlyAttachAdapter, which is given this
					// adapter as its parent. getView later clears and refills its list on every
					// bind.
					List<MeetingAnnexsLocal> rlyAttachs = new ArrayList<MeetingAnnexsLocal>();
					MeetRlyAttachAdapter attachListAdapter = new MeetRlyAttachAdapter(
							context, rlyAttachs);
					holder.gridView.setAdapter(attachListAdapter);
					attachListAdapter.setParentAdapter(this);
					holder.meet_personView = convertView
							.findViewById(R.id.meet_person);
					holder.msgPressView = convertView.findViewById(R.id.bg);
					holder.headIcon = (ImageView) convertView
							.findViewById(R.id.headicon);
					holder.headText = (TextView) convertView
							.findViewById(R.id.headiconName);

					break;

				default:
					break;
				}
				// Looked up for every reply layout, because the failed-send marker is shown or
				// hidden for all reply rows.
				holder.failSendView = convertView.findViewById(R.id.fail_meet);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding happens after the holder is created or reused, so a recycled row is always
		// refilled with the data for its new position.
		if (position == 0) {// 主邮件
			initData(meetLink, holder);
			initListener(holder, null, position);
		} else { // 回复主邮件

			MeetingReplyLinkLocal localMsg = msgList.get(position - 1);
			// Status 2 means the reply is fully sent or received, so the list entry is used as it
			// is. Any other status checks the application's in-progress map for a fresher copy.
			if (localMsg.getStatus() == 2) { // 发送和接收完毕
			} else {
				// Looked up by the reply's local id. When found, that copy and its status,
				// attachments and media are what this row displays.
				MeetingReplyLinkLocal appTemp = (MeetingReplyLinkLocal) ((MyApplication) (((Activity) context)
						.getApplication())).getProgressMeetRlyAttachs().get(
						localMsg.getLocalId());
				if (appTemp != null) {
					// Once the in-progress copy no longer has status 1, it is taken out of the
					// shared map. It is still shown for this bind.
					if (appTemp.getStatus() != 1) {// 结束
						((MyApplication) (((Activity) context).getApplication()))
								.getProgressMeetRlyAttachs().remove(
										localMsg.getLocalId());
					}
					localMsg = appTemp;
					localMsg.setStatus(appTemp.getStatus());
					localMsg.setMeetingAnnexs(appTemp.getMeetingAnnexs());
					localMsg.setMediaEmail(appTemp.getMediaEmail());
				}
			}

			if (localMsg != null) {
				LinkUser user = localMsg.getLinkUser();
				if (user != null) {

					// FileTypeUtil decides the display name and whether a picture or a drawable
					// resource (getRes) is shown for the head.
					Name name = FileTypeUtil.getUserName(user);
					holder.headText.setText(name.getName());
					if (name.isShowImg()) {
						if (name.getNetPath() != null) {
							ImageLoader.getInstance().displayImage(
									name.getNetPath().replace(Constant.sdpath,
											"/sdcard"), holder.headIcon,
									options, imgLoadListener);
						} else {
							ImageLoader
									.getInstance()
									.displayImage(
											"file:///mnt"
													+ name.getHeadPath()
															.replace(
																	Constant.sdpath,
																	"/sdcard"),
											holder.headIcon, options,
											imgLoadListener);
						}
					} else {
						holder.headIcon.setImageResource(name.getRes());
					}
				}
				holder.name.setText(localMsg.getEmail()); // 发送人
				// The reply time is only checked for null. The text shown is built from
				// getLongtime.
				if (localMsg.getReplyTime() != null) {
					holder.date.setText(DateUtils.formatDateTime(new Date(
							localMsg.getLongtime())));
				}

				// Reply types 2 and 4 share the attachment layout. The body text is hidden when it
				// is null or empty, so the grid sits directly under the name.
				if (localMsg.getType() == 2 || localMsg.getType() == 4) { // 含有附件的
					if (localMsg.getReplyContent() != null
							&& !localMsg.getReplyContent().contentEquals("")) {
						holder.content.setVisibility(View.VISIBLE);
						holder.content.setText(localMsg.getReplyContent());
					} else {
						holder.content.setVisibility(View.GONE);
					}
					List<MeetingAnnexsLocal> attachs = localMsg
							.getMeetingAnnexs();
					MeetRlyAttachAdapter tempAdapter = (MeetRlyAttachAdapter) holder.gridView
							.getAdapter();
					// Clearing first keeps a recycled row from showing the previous reply's
					// attachments. updateGridView then sizes the grid to the new count, and 0
					// hides it.
					tempAdapter.getAttachList().clear(); // 移除原来的附件集合
					if (attachs != null && attachs.size() > 0) {
						tempAdapter.getAttachList().addAll(attachs);
						updateGridView(holder.gridView, attachs.size());
					} else {
						updateGridView(holder.gridView, 0);
					}
					tempAdapter.notifyDataSetChanged();
				} else {
					if (localMsg.getType() == 3) {
						MediaEmailLocal medialocal = localMsg.getMediaEmail();
						if (medialocal != null) {
							// Emptied first so a recycled row never shows another reply's length
							// while the real length is being worked out.
							holder.voiceBgView.setText("");// 先设置成空
							final TextView timeText = holder.voiceBgView;
							// The length comes from the first source available: a stored play
							// time, then the recording at the local path, then the downloaded file
							// under PATH_ATTACH_MEET, but only if that file exists. If none
							// applies, the text stays empty.
							if (medialocal.getPlayTime() != 0) {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = timeText;
								msg.arg1 = medialocal.getPlayTime();
								mhand.sendMessage(msg);
							} else if (medialocal.getLocalPath() != null) {
								RecordUtil.getTime(context,
										medialocal.getLocalPath(),
										new RecordUtil.OnReceiveVoiceListener() {

											@Override
											public void onReceiverVoiceLenthListener(
													int timeLenth) {
												Message msg = new Message();
												msg.what = 0;
												msg.obj = timeText;
												msg.arg1 = timeLenth;
												mhand.sendMessage(msg);
											}

										});
							} else if (medialocal.getFilePath() != null
									&& new File(Constant.PATH_ATTACH_MEET
											+ File.separator
											+ medialocal.getFilePath())
											.exists()) {
								// Same callback as above, but reading the copy stored under the
								// meeting attachment folder, joined with the platform file
								// separator.
								RecordUtil.getTime(
										context,
										Constant.PATH_ATTACH_MEET
												+ File.separator
												+ medialocal.getFilePath(),
										new RecordUtil.OnReceiveVoiceListener() {

											@Override
											public void onReceiverVoiceLenthListener(
													int timeLenth) {
												Message msg = new Message();
												msg.what = 0;
												msg.obj = timeText;
												msg.arg1 = timeLenth;
												mhand.sendMessage(msg);
											}

										});
							}

						}
					} else {
						holder.content.setVisibility(View.VISIBLE);
						holder.content.setText(localMsg.getReplyContent());
					}
				}

				// Status 3 marks a failed send. The marker's click and long-click listeners are
				// set in initListener.
				if (localMsg.getStatus() == 3) { // 发送失败
					holder.failSendView.setVisibility(View.VISIBLE);
				} else {
					holder.failSendView.setVisibility(View.GONE);
				}

				initListener(holder, localMsg, position);
				// The long click reports the msgList entry at position - 1, not the in-progress
				// copy that may have been bound above.
				holder.msgPressView
						.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								if (clickReceiver != null)
									clickReceiver.onLongClickMsgRlyItem(v,
											msgList.get(position - 1),
											position - 1);
								return true;
							}
						});
			}
		}

		return convertView;
	}

	/**
	 * Fills the header row from the meeting. Only the creator's head is drawn, and only when the
	 * host user's email equals the meeting email.
	 */
	private void initData(MeetingLinkLocal meetlink, ViewHolder holder) {
		holder.name.setText(meetlink.getEmail()); // 创建人邮箱
		holder.content.setText(meetlink.getTheme()); // 主题内容
		// The phone type is appended after three spaces. Without a send time the date text is left
		// unchanged.
		if (meetlink.getSendTime() != null)
			holder.date.setText(DateUtils.formatDateTime(meetlink.getSendTime())+ "   "+ meetlink.getPhoneType()); // 创建时间

		MeetItemAttachAdapter attachListAdapter = (MeetItemAttachAdapter) holder.gridView
				.getAdapter();
		// The shared list is cleared and refilled only when there are attachments. Otherwise the
		// grid is just hidden and keeps its old contents.
		if (meetlink.getMeetingAnnexs() != null
				&& meetlink.getMeetingAnnexs().size() > 0) {
			holder.gridView.setVisibility(View.VISIBLE);
			attachListAdapter.getAttachList().clear();
			attachListAdapter.getAttachList().addAll(meetlink.getMeetingAnnexs());
			updateGridView(holder.gridView,attachListAdapter.getAttachList().size());
		} else {
			holder.gridView.setVisibility(View.GONE);
		}

		holder.headImage.setVisibility(View.VISIBLE);
		holder.headText.setVisibility(View.VISIBLE);
		LinkUser hostUser = meetlink.getHostUser();
		if (hostUser != null) {
			Name name = FileTypeUtil.getUserName(hostUser);
			// The header avatar is filled only when the host's email equals the meeting email. In
			// that case the name text also gets the name's drawable resource as its background.
			if (hostUser.getEmail().contentEquals(meetlink.getEmail()))// 创建人
			{
				holder.headText.setText(name.getName());
				holder.headText.setBackgroundResource(name.getRes());
				if (!name.isShowImg()) {
					holder.headText.setBackgroundResource(name.getRes());
					holder.headImage.setVisibility(View.GONE);
				} else {
					if (name.getNetPath() != null) {
						ImageLoader.getInstance().displayImage(
								name.getNetPath().replace(Constant.sdpath,
										"/sdcard"), holder.headImage, options,imgLoadListener);
					} else {
						ImageLoader
								.getInstance()
								.displayImage(
										"file:///mnt"
												+ name.getHeadPath().replace(
														Constant.sdpath,
														"/sdcard"),
										holder.headImage, options,
										imgLoadListener);
					}
				}
			}
		}

		// leftNum counts every non-host user, including those past the sixth. It both fills the
		// slots in order and decides which remaining slots to hide.
		List<LinkUser> users = meetlink.getUserList(); // 其他用户信息
		int leftNum = 0; // 已经放置的数目
		holder.three_pointIcon.setVisibility(View.INVISIBLE);
		if (users != null && users.size() > 0) {

			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).getEmail().contentEquals(hostUser.getEmail())) { // 创建人，不再会参加人员中显示
				} else {
					Name name = FileTypeUtil.getUserName(users.get(i));
					// Users beyond the sixth are not drawn. Instead the three-point icon is made
					// visible, for example 8 attendees fill slots 0 to 5 and show the icon.
					if (leftNum < 6) {
						((View) holder.personImgs[leftNum].getParent())
								.setVisibility(View.VISIBLE);
						holder.personTexts[leftNum].setText(name.getName());
						if (!name.isShowImg()) {
							holder.personImgs[leftNum].setImageResource(name.getRes());
						} else {
							// Clears a recycled slot's previous picture before the asynchronous
							// load starts.
							holder.personImgs[leftNum].setImageResource(0);
							if (name.getNetPath() != null) {
								ImageLoader.getInstance().displayImage(name.getNetPath().replace(Constant.sdpath,"/sdcard"),holder.personImgs[leftNum], options,imgLoadListener);
							} else {
								ImageLoader.getInstance().displayImage("file:///mnt"+ name.getHeadPath().replace(Constant.sdpath,"/sdcard"),holder.personImgs[leftNum], options,imgLoadListener);
							}
						}
					} else {
						holder.three_pointIcon.setVisibility(View.VISIBLE);
					}
					leftNum++;
				}
			}

			// Unused slots are hidden with GONE. When no non-host user was placed they use
			// INVISIBLE instead, so the attendee row keeps its space. With 3 attendees, slots 3 to
			// 5 become GONE.
			int visible = View.GONE;
			if (leftNum == 0) {// 为0时隐藏空白项目
				visible = View.INVISIBLE;
			}
			for (int i = leftNum; i < 6; i++) {
				((View) holder.personImgs[i].getParent()).setVisibility(visible);
			}
		}else{
			// With no user list, all six slots are made INVISIBLE.
			for (int i = leftNum; i < 6; i++) {
				((View) holder.personImgs[i].getParent()).setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Registers click handlers for one row. For replies, position - 1 is passed so the receiver
	 * gets the msgList index. msg is null for the header and is only read in the reply branch.
	 */
	private void initListener(final ViewHolder holder,
			final MeetingReplyLinkLocal msg, final int position) {

		if (position != 0) {// 邮件回复相关操作处理
			// These handlers check clickReceiver when clicked, so they work even if it is set
			// after binding.
			holder.headIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (clickReceiver != null)
						clickReceiver.onClickMessageHead(v, msg, position - 1);
				}
			});

			holder.failSendView
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							if (clickReceiver != null)
								clickReceiver.onLongClickMsgRlyItem(v, msg,
										position - 1);
							return true;
						}
					});
			holder.failSendView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickReceiver != null)
						clickReceiver.onResendFailedMessage(v, msg,
								position - 1);
				}
			});

			// The attachment grid listeners are only attached when a receiver exists at bind time.
			// A receiver set later reaches these grids only after the rows are bound again.
			if (msg.getType() == 2 || msg.getType() == 4) {
				if (clickReceiver != null) {
					holder.gridView
							.setOnItemLongClickListener(new OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(
										AdapterView<?> parent, View view,
										int positions, long id) {
									clickReceiver.onLongClickAttachListItem(
											(position - 1), positions);// 正文在第0项，所以处理时判断，如果大于0，则减去1
									return true;
								}
							});
					holder.gridView
							.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent,

										View view, int positions, long id) {
									clickReceiver.onClickAttachListItem(view,
											(position - 1), positions);
								}
							});
				}

			} else {
				if (msg.getType() == 3) {// 语音类型
					if (clickReceiver != null) {
						final ImageView tempVoiceView = holder.voiceIconAnimView;
						holder.voiceIconBg
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Taps on the voice background are forwarded to the
										// animated icon, so both areas start the same action.
										tempVoiceView.performClick();
									}

								});

						holder.voiceIconAnimView
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// -2 is passed as the attachment index, which marks the
										// voice icon tap to onClickAttachListItem.
										clickReceiver.onClickAttachListItem(v,
												(position - 1), -2);
									}
								});
					}
				}

			}
			holder.msgPressView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap anywhere on the reply's background is turned into a click on its head
					// text view.
					holder.headText.performClick();
				}
			});

		} else { // 主邮件相关处理

			if (clickReceiver != null) {
				holder.headText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						clickReceiver.onClickMeetCreaterHead(v, position);
					}
				});
				holder.deleteView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickReceiver.onClickDeletMeet(v, position);
					}
				});
				holder.meet_personView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickReceiver.onClickSeeMeetPerson(v, position);
					}
				});
				// Here the inner position parameter hides the outer one, so the receiver gets the
				// tapped attachment's index, not the row position.
				holder.gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						clickReceiver.onClickSeeMeetAttachs(view, position);

					}
				});
			}
		}
	}

	/**
	 * Lays the grid out as a single row of n cells, each 69dp wide. The layout params are
	 * LinearLayout ones, which fit a grid inside a LinearLayout. n of zero or less hides the grid.
	 */
	private void updateGridView(GridView gridView, int n) {
		if (n <= 0) {
			gridView.setVisibility(View.GONE);
		} else {
			gridView.setVisibility(View.VISIBLE);
		}
		float d = displayMetrics.density;
		// Example: n = 3 at density 2.0 gives a width of 414px and columns of 138px. The height is
		// -2, which is WRAP_CONTENT.
		int gridviewWidth = (int) (n * (69) * d);
		int itemWidth = (int) ((69) * d);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, -2);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		gridView.setNumColumns(n);

	}

	/**
	 * Should be called before rows are bound, because some listeners are only registered when this
	 * is already set.
	 */
	public void setClickReceiver(MeetDetailActiviy.MeetRlyMsgListener clickReceiver) {
		this.clickReceiver = clickReceiver;
	}

	/**
	 * Holds the views of one row. Which fields are filled depends on the row type: the person
	 * arrays, deleteView and line2View are filled only for the header, and the voice fields only
	 * for voice replies.
	 */
	static class ViewHolder {
		public TextView name;
		public ImageView headIcon;
		public TextView headText;
		public SvgImageView headImage;
		public TextView date;
		public TextView content;
		public GridView gridView;
		public View meet_personView;
		public View msgPressView;
		public View failSendView;
		public TextView voiceBgView;
		public ImageView voiceIconAnimView;
		public View voiceIconBg;
		public TextView deleteView;
		public TextView[] personTexts = new TextView[6];
		public SvgImageView[] personImgs = new SvgImageView[6];
		public View line2View;
		public ImageView three_pointIcon;

	}
}
