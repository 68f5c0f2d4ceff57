/*
 * Shows one meeting's reply thread and lets the current user post text, voice recordings,
 * pictures, video and file attachments to it. onCreate reads the meeting from the intent and fills
 * a header with up to six other members. It also asks MeetLocalController for the newest page of
 * stored replies, which arrive through replyMsg; scrolling back to the top requests older pages
 * anchored at tempLast. Outgoing replies are built here, stored with insertMeetRlyMsgLocalNew,
 * uploaded through FileUpdownController when they carry files, and posted to /meetingReply/save,
 * after which recevieReomterDate and getFileUpDownData update their status in msgList. Work on
 * ThreadPoolExcuteUtils threads reaches the screen through the mhand handler, whose message codes
 * add, prepend, re-sort or refresh msgList, the list MeetDetailAdapter renders.
 */
package com.fendanix.hiibook.activitys;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.MeetDetailAdapter;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.HttpController;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fsck.k9.Account;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.fragments.MainMeetFragment;
import com.fendanix.hiibook.controller.listener.HttpPostReceiverListener;
import com.fendanix.hiibook.controller.listener.MeetReplyMsg;
import com.fendanix.hiibook.entitys.MediaEmailLocal;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.ImageUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.OnlinePahtUtils;
import com.fendanix.hiibook.utils.RecordUtil;
import com.fendanix.hiibook.utils.RecordUtil.OnReceiveStopListener;
import com.fendanix.hiibook.utils.ScreenUtils;
import com.fendanix.hiibook.utils.TextUtils;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.UmengUtils;
import com.fendanix.hiibook.utils.Utils;
import com.fendanix.hiibook.views.CustomRelativeLayout;
import com.fendanix.hiibook.views.MyDialog;
import com.fendanix.hiibook.views.MyDialog.OnDialogCickListener;
import com.fendanix.hiibook.views.MyPullListview;
import com.fendanix.hiibook.views.MyPullListview.OnRefreshListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click handler for its own buttons, as the HttpPostReceiverListener for every POST it
 * sends (results come back in recevieReomterDate), and as the proximity SensorEventListener that
 * chooses speaker or earpiece.
 */
public class MeetDetailActiviy extends BaseActivity implements OnClickListener,
		HttpPostReceiverListener, SensorEventListener {

	/**
	 * Intent extra key: actionIntent stores the serialized meeting under it and onCreate reads it
	 * back, so both sides must use this same constant.
	 */
	private static final String EXTRA_MEETDETAILS = "meet_details";
	private String tag = "MeetDetailActiviy";
	private View daohangView;
	private View headerView;
	private View menuItemsGroup;
	private Button backButton;
	private Button menuSend;
	private Button editMenuButton;
	private EditText editView;
	private TextView picSelView;
	private TextView voiceSelView;
	private TextView attachSelView;
	private LayoutInflater inflater;
	private View selPicPopView;
	private View selAttachPopView;
	private View selVoicePopView;
	private PopupWindow popWindowSel;
	/**
	 * The reply list shared by reference with meetBaseAdapter. Handler case 2 appends to it, case
	 * 3 prepends history pages, the delete clicks and sendRlyMsg remove from it, and
	 * checkAndShowData appends and re-sorts it by time.
	 */
	private List<MeetingReplyLinkLocal> msgList = new ArrayList<MeetingReplyLinkLocal>();
	/**
	 * Pixel distance computed in onCreate as 36 dp times the screen density; for example a density
	 * of 2.0 gives 72. The scroll listener compares the second row's bottom edge against it.
	 */
	private int headerHideThreshold = 0;
	private DisplayMetrics displayMetrics;
	private MyPullListview listView;
	private View selPopdeleteView;
	private PopupWindow popWindowDelSel;
	private TextView msgRlyDeleteView;
	private TextView msgRlyCopyView;
	private TextView titleView;
	private View selPopCopydeleteView;
	private TextView msgRlyCopyDeleteView;
	/**
	 * Six fixed header slots, filled in initView from person1 to person6; updateAllPersonInfo
	 * writes the first six non-creator members into them in order.
	 */
	private TextView[] personTexts = new TextView[6];
	private ImageView[] personImgs = new ImageView[6];
	private ImageView three_pointIcon;
	private MyDialog myDialog;
	private MeetingLinkLocal meetDetails;

	private MeetDetailAdapter meetBaseAdapter;
	/**
	 * Recording states used by mRecord_State: ACTION_DOWN starts a recording only when the state
	 * is not RECORD_ING, and a long enough ACTION_UP moves it to RECORD_ED before stopping.
	 */
	private static final int RECORD_NO = 0; // 不在录音
	private static final int RECORD_ING = 1; // 正在录音
	private static final int RECORD_ED = 2; // 完成录音
	private ImageView voiceIconView;
	/**
	 * Starts at 0 (RECORD_NO); it is compared only against RECORD_ING in the touch handler.
	 */
	private int mRecord_State = 0;// 录音的状态
	private RecordUtil mRecordUtil;
	private final int SEL_LINKMAN = 112;
	private SensorManager sensorManager;
	private Sensor mSensor;
	/**
	 * Reused buffer for the comma-joined annex path list in replyAttach; it is cleared at the
	 * start of each call, so earlier content never leaks into a new request.
	 */
	private StringBuffer tempStr = new StringBuffer();
	/**
	 * Collects "@" plus email for every contact picked; handler case 6 appends its whole content
	 * to the edit box. It is emptied only when the picker returns no contacts.
	 */
	private StringBuffer tempRlyPerson = new StringBuffer();
	/**
	 * Projection with only the MediaStore DATA column, used to turn a picked photo URI into a file
	 * path in onActivityResult.
	 */
	private String[] proj = new String[] { MediaStore.Images.Media.DATA };
	private CustomRelativeLayout bgRelative;
	private Toast topToast = null;
	private View voiceRecordingIconView;
	private ImageView recordingToastIconView;
	private TextView recordingToastTextView;
	/**
	 * Voice send flag: ACTION_DOWN sets 1, and moving the finger above the record pad sets 2. When
	 * the recorder stops, 2 deletes the file instead of sending it.
	 */
	private int sendState = 1;
	private ImageView showPicImageView;
	private View showPicView;
	private View saveAttachPopView;
	private List<MeetingReplyLinkLocal> tempSend = new ArrayList<MeetingReplyLinkLocal>();
	private Long historyLocalId = 0L;
	/**
	 * Oldest loaded reply, set by handler case 3 to msgList.get(0) after each page and passed to
	 * getLocalMeetMsgDivider as the anchor for the next older page; it is null for the first
	 * request.
	 */
	private MeetingReplyLinkLocal tempLast = null;
	/**
	 * Callbacks from MeetDetailAdapter for taps on the meeting header, attachments, voice bubbles
	 * and reply rows; it extends MeetRlyMsgListener so it needs to override only the events it
	 * handles.
	 */
	private MeetRlyMsgListener clickReceiver = new MeetRlyMsgListener() {

		// Opens the profile of the meeting creator, using the meeting's email rather than anything
		// taken from the tapped row.
		public void onClickMeetCreaterHead(View view, int Position) {
			super.onClickMeetCreaterHead(view, Position);
			startActivity(PersonalActivity.actionPersonalActivityIntent(
					MeetDetailActiviy.this, meetDetails.getEmail(), 2, true));
		}

		// Opens the full member list for this meeting, the same screen a tap on the header opens
		// in onClick.
		public void onClickSeeMeetPerson(View view, int Position) {
			startActivity(MeetAllPersonActiviy
					.actionMeetAllPersonActiviyIntent(MeetDetailActiviy.this,
							null, meetDetails));
		};

		// Opens the meeting-level attachment at Position. The viewer is chosen by
		// FileTypeUtil.getFileType on the annex name: 7 or 12 opens the gallery at that index, 9
		// does nothing, and any other type opens an HTML preview of the path returned by
		// OnlinePahtUtils.post. Exceptions from type detection or launching are caught and
		// printed, so a bad attachment leaves the screen as it was.
		public void onClickSeeMeetAttachs(View view, int Position) {
			MeetingAnnexsLocal attach = meetDetails.getMeetingAnnexs().get(
					Position);
			try {
				switch (FileTypeUtil.getFileType(attach.getAnnexName())) {
				case 7:
				case 12:
					startActivity(AttachPicGalleryActivity
							.actionActivityIntent(MeetDetailActiviy.this, null,
									meetDetails, Position));
					break;
				case 9:
					break;
				default:
					Log.info(tag, "文件类型:" + attach.getFileType());
					String htmlPath = OnlinePahtUtils.post(attach
							.getAnnexPath());
					startActivity(HtmlActivity.actionIntent(
							MeetDetailActiviy.this, htmlPath,
							attach.getAnnexName()));
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onClickMeetDetail(View view, int Position) {
		}

		// Asks for confirmation before leaving the meeting. The dialog is shown first and then
		// titled, and the title depends on whether the current user created the meeting;
		// confirming calls deletMeetByid, which picks the delete or quit request by the same test.
		public void onClickDeletMeet(View view, int Position) {
			myDialog.setListener(new OnDialogCickListener() {

				public void onConfirm(View v) {
					deletMeetByid(meetDetails.getMeetingId(), Position);
				}
			});
			myDialog.show();
			if (meetDetails.getEmail().contentEquals(currentUser.getEmail())) {
				myDialog.setTitle("你当真要解散当前秘会？");
			} else {
				myDialog.setTitle("你当真要退出当前秘会？");
			}
		}

		// Handles taps inside a reply row. An index of -2 means the voice bubble of reply posion;
		// an index of 0 or more selects that reply's attachment, and the viewer is chosen by the
		// attachment's stored file type instead of its name.
		public void onClickAttachListItem(View v, int posion, int index) {
			// Voice playback tries the reply's local recording path first and then the downloaded
			// copy under Constant.PATH_ATTACH_MEET; if neither file exists it only logs.
			if (index == -2) {
				if (msgList.size() > posion) {
					MeetingReplyLinkLocal temp = msgList.get(posion);
					MediaEmailLocal media = temp.getMediaEmail();
					if (media != null) {
						// The player may have been released by onStop or by the popup's dismiss
						// listener, so it is recreated on demand here.
						if (mRecordUtil == null) {
							mRecordUtil = new RecordUtil();
						}
						// The tapped view gets a looping frame animation as its background; the
						// same AnimationDrawable goes to RecordUtil.play, and the stop listener
						// puts the static icon back.
						final ImageView imageView = (ImageView) v;
						AnimationDrawable animationDraw = null;
						if (imageView != null) {
							imageView
									.setBackgroundResource(R.drawable.voice_paly_left_anim);
							animationDraw = (AnimationDrawable) imageView
									.getBackground();
							animationDraw.setOneShot(false);
						}
						if (media.getLocalPath() != null) {
							File file = new File(media.getLocalPath());
							if (file.exists()) {
								mRecordUtil.play(media.getLocalPath(),
										animationDraw,
										new OnReceiveStopListener() {

											public void onStopListener() {
												// Restores the icon through runOnUiThread so the
												// view change happens on the main thread whichever
												// thread calls onStopListener.
												runOnUiThread(new Runnable() {

													public void run() {
														imageView
																.setBackgroundResource(R.drawable.mail_voice_left_icon);
													}
												});
											}
										});
								// Returning here keeps the second path from being tried once
								// playback of the local file has started.
								return;
							}
						}
						// Fallback location: the file name from getFilePath joined under
						// Constant.PATH_ATTACH_MEET with the platform separator.
						if (media.getFilePath() != null) {
							Log.info(tag, "local path is:"
									+ Constant.PATH_ATTACH_MEET
									+ File.separator + media.getFilePath());
							File file = new File(Constant.PATH_ATTACH_MEET
									+ File.separator + media.getFilePath());
							if (file.exists()) {
								mRecordUtil.play(Constant.PATH_ATTACH_MEET
										+ File.separator + media.getFilePath(),
										animationDraw,
										new OnReceiveStopListener() {

											public void onStopListener() {
												runOnUiThread(new Runnable() {

													public void run() {
														imageView
																.setBackgroundResource(R.drawable.mail_voice_left_icon);
													}
												});
											}
										});
								return;
							}
						}
						Log.info(tag, "local path is not exist");
					}
				}
			} else {
				// Both checks guard against a row index or attachment index that no longer matches
				// msgList, for example after a delete; out-of-range taps do nothing.
				if (posion < msgList.size()) {
					final MeetingReplyLinkLocal msgRlyLinkLocal = msgList.get(posion);
					if (index >= 0 && msgRlyLinkLocal.getMeetingAnnexs() != null
							&& index < msgRlyLinkLocal.getMeetingAnnexs().size()) {

						MeetingAnnexsLocal attach = msgRlyLinkLocal
								.getMeetingAnnexs().get(index);
						// Type 7 or 12 opens the gallery for this reply at the index, 9 opens the
						// video player, 10 opens the zip viewer, and others open the HTML preview
						// together with the reply and attachment.
						switch (attach.getFileType()) {
						case 7:
						case 12:
							startActivity(AttachPicGalleryActivity
									.actionActivityIntent(
											MeetDetailActiviy.this,
											msgRlyLinkLocal, null, index));
							break;
						case 9:
							startActivity(VideoPlayActivity.actionIntent(
									MeetDetailActiviy.this, msgRlyLinkLocal,
									index));
							break;
						case 10:
							startActivity(ZipOnlineActivity.actionIntent(
									MeetDetailActiviy.this, attach));
							break;
						default:
							Log.info(tag, "文件类型:" + attach.getFileType());
							String htmlPath = OnlinePahtUtils.post(attach
									.getAnnexPath());
							startActivity(HtmlActivity.actionIntent(
									MeetDetailActiviy.this, htmlPath,
									attach.getAnnexName(), msgRlyLinkLocal,
									attach));
							break;
						}
					}
				}
			}
		}

		public void onLongClickAttachListItem(int posion, int index) {
		}

		// Offers to resend a failed reply; confirming passes it to sendRlyMsg, which retries by
		// message type.
		public void onResendFailedMessage(View view,
				final MeetingReplyLinkLocal meetRlyLinkLocal, int position) {
			super.onResendFailedMessage(view, meetRlyLinkLocal, position);
			myDialog.setListener(new OnDialogCickListener() {

				public void onConfirm(View v) {
					sendRlyMsg(meetRlyLinkLocal);

				}
			});
			myDialog.show();
			myDialog.setTitle("  好桑心,未发送成功  ").setOkText("重发").setCancelText("取消");
		}

		// Type 1 replies get the copy-and-delete popup (layout 7), others the delete-only popup
		// (layout 6). The reply is stored as the tag of the popup view that onClick later reads:
		// selPopCopydeleteView for type 1, msgRlyDeleteView otherwise.
		public void onLongClickMsgRlyItem(View view,
				MeetingReplyLinkLocal meetRlyLinkLocal, int position) {
			super.onLongClickMsgRlyItem(view, meetRlyLinkLocal, position);
			if (meetRlyLinkLocal.getType() == 1) {
				showDeleteView(view, 7);
				selPopCopydeleteView.setTag(meetRlyLinkLocal);
			} else {
				showDeleteView(view, 6);
				msgRlyDeleteView.setTag(meetRlyLinkLocal);
			}
		}

		public void onClickMessageHead(View view,
				MeetingReplyLinkLocal meetRlyLinkLocal, int position) {
			super.onClickMessageHead(view, meetRlyLinkLocal, position);
			startActivity(PersonalActivity.actionPersonalActivityIntent(
					MeetDetailActiviy.this, meetRlyLinkLocal.getLinkUser()
							.getEmail(), 2, true));
		};

	};
	/**
	 * Receives pages of stored replies from getLocalMeetMsgDivider. Only non-empty pages for this
	 * meeting go on to handler case 3, so an empty page leaves isPullRefreshEnd false and
	 * scrolling requests no further pages.
	 */
	private MeetReplyMsg replyMsg = new MeetReplyMsg() {

		public void getMeetNewMsg(UserLocal user,
				List<MeetingReplyLinkLocal> replyList, String msg, Object obj) {
			if (replyList != null && replyList.size() > 0) {
				MeetingLinkLocal tempMeet = (MeetingLinkLocal) obj;
				// Pages for other meetings are dropped by comparing meeting ids.
				if (tempMeet.getMeetingId() == meetDetails.getMeetingId()) {
					Message msgHand = new Message();
					msgHand.what = 3;
					msgHand.obj = replyList;
					mhand.sendMessage(msgHand);
				}
			}
		}
	};

	/**
	 * Builds the intent that opens this screen. The account UUID is added only when an account is
	 * given, and the meeting must be Serializable because it travels as an extra.
	 */
	public static Intent actionIntent(Context context, Account account,
			MeetingLinkLocal meetLinkLocal) {
		Intent intent = new Intent(context, MeetDetailActiviy.class);
		if (account != null) {
			intent.putExtra("account", account.getUuid());
		}
		intent.putExtra(EXTRA_MEETDETAILS, (Serializable) meetLinkLocal);
		return intent;
	}

	/**
	 * Setup order matters: meetDetails must be read before initView, because updateAllPersonInfo
	 * and the adapter use it. The proximity sensor is looked up here but registered only in
	 * onResume.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meet_detail);
		inflater = LayoutInflater.from(this);
		meetDetails = (MeetingLinkLocal) getIntent().getSerializableExtra(
				EXTRA_MEETDETAILS);
		initView();
		initListener();
		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Converts 36 dp to pixels for the header-hiding test in onScroll; on a density of 3.0 the
		// threshold is 108 px.
		headerHideThreshold = (int) (36 * displayMetrics.density);
		// Marks this meeting's replies as read for the current user as soon as the screen opens.
		MeetLocalController.getInstance(this.getApplication())
				.updateMeetMsgReadStateBymeeting(currentUser, meetDetails);
		// Turns off scroll-triggered paging until the first page arrives and handler case 3 turns
		// it back on.
		listView.setPullRefreshEnd(false);
		// Headset plug broadcasts switch between speaker and earpiece; the receiver is
		// unregistered in onDestroy.
		IntentFilter fileter = new IntentFilter();
		fileter.addAction(AudioManager.ACTION_HEADSET_PLUG);
		registerReceiver(broadcastReceive, fileter);
		// First page request: tempLast is still null and the id is 0, and the result comes back
		// through replyMsg.
		MeetLocalController.getInstance(getApplication())
				.getLocalMeetMsgDivider(currentUser, meetDetails, tempLast, 0L,
						replyMsg);
		// If the meeting arrived without attachments they are loaded from the local store; the
		// list comes back as handler case 5.
		if (meetDetails.getMeetingAnnexs() == null
				|| meetDetails.getMeetingAnnexs().size() == 0)
			MeetLocalController.getInstance(this.getApplication())
					.getLocalMeeting(meetDetails, mhand, 5);

	}

	private void initView() {
		voiceRecordingIconView = findViewById(R.id.voice_recording_view);
		recordingToastIconView = (ImageView) voiceRecordingIconView
				.findViewById(R.id.icon);
		recordingToastTextView = (TextView) voiceRecordingIconView
				.findViewById(R.id.text);
		// The login background is scaled to the full screen size before being set, so the image
		// covers the whole activity.
		ImageView bgImage = (ImageView) findViewById(R.id.meet_bg);
		Bitmap bitmap = ImageUtils.readBitMap(this, R.drawable.login_bg);
		Bitmap createScaledBitmap = ImageUtils.createScaledBitmap(bitmap,
				ScreenUtils.getScreenWidth(this),
				ScreenUtils.getScreenHeight(this));
		bgImage.setImageBitmap(createScaledBitmap);
		bgRelative = (CustomRelativeLayout) findViewById(R.id.bg);
		daohangView = findViewById(R.id.main_title);
		daohangView.setBackgroundResource(R.drawable.main_title_bg);
		backButton = (Button) daohangView.findViewById(R.id.back);
		titleView = (TextView) daohangView.findViewById(R.id.title);
		backButton.setBackgroundResource(R.drawable.button_back_sel);
		titleView.setText("秘会详情");
		headerView = findViewById(R.id.header);
		headerView.setOnClickListener(this);
		headerView
				.setBackgroundResource(R.drawable.button_meetdetail_seeperson_bg_sel);
		myDialog = new MyDialog(this, R.style.framedialog);
		three_pointIcon = (ImageView) headerView
				.findViewById(R.id.three_point);
		personTexts[0] = (TextView) headerView.findViewById(R.id.person1)
				.findViewById(R.id.head_text);
		personTexts[1] = (TextView) headerView.findViewById(R.id.person2)
				.findViewById(R.id.head_text);
		personTexts[2] = (TextView) headerView.findViewById(R.id.person3)
				.findViewById(R.id.head_text);
		personTexts[3] = (TextView) headerView.findViewById(R.id.person4)
				.findViewById(R.id.head_text);
		personTexts[4] = (TextView) headerView.findViewById(R.id.person5)
				.findViewById(R.id.head_text);
		personTexts[5] = (TextView) headerView.findViewById(R.id.person6)
				.findViewById(R.id.head_text);
		personImgs[0] = (ImageView) headerView.findViewById(R.id.person1)
				.findViewById(R.id.head);
		personImgs[1] = (ImageView) headerView.findViewById(R.id.person2)
				.findViewById(R.id.head);
		personImgs[2] = (ImageView) headerView.findViewById(R.id.person3)
				.findViewById(R.id.head);
		personImgs[3] = (ImageView) headerView.findViewById(R.id.person4)
				.findViewById(R.id.head);
		personImgs[4] = (ImageView) headerView.findViewById(R.id.person5)
				.findViewById(R.id.head);
		personImgs[5] = (ImageView) headerView.findViewById(R.id.person6)
				.findViewById(R.id.head);
		// Called only after all twelve header views are found, because it writes into personTexts
		// and personImgs.
		updateAllPersonInfo();
		listView = (MyPullListview) findViewById(R.id.listView1);
		// The adapter gets msgList itself, so every later change to the list only needs
		// notifyDataSetChanged.
		meetBaseAdapter = new MeetDetailAdapter(this, msgList);
		meetBaseAdapter.setMeetLink(meetDetails);
		meetBaseAdapter.setClickReceiver(clickReceiver);
		listView.setAdapter(meetBaseAdapter);
		listView.setOnScrollListener(new OnScrollListener() {

			// When scrolling stops with the first row visible and no page request pending, paging
			// is turned off and the next older page is requested from tempLast; handler case 3
			// turns paging on again.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getFirstVisiblePosition() == 0
						&& listView.isPullRefreshEnd()) {
					listView.setPullRefreshEnd(false);
					MeetLocalController.getInstance(getApplication())
							.getLocalMeetMsgDivider(currentUser, meetDetails,
									tempLast, historyLocalId, replyMsg);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Header visibility depends on the second child row. The header is hidden at the
				// very top. It is also hidden while the first visible item is 1 and that row's
				// bottom edge is still more than headerHideThreshold pixels down. Example: a
				// threshold of 72 and a row bottom of 100 hides it, while a row bottom of 60 shows
				// it. With fewer than two children nothing changes.
				View secondRow = listView.getChildAt(1);
				if (secondRow != null) {
					int value = secondRow.getHeight() + secondRow.getTop();
					if (firstVisibleItem == 0) {
						headerView.setVisibility(View.GONE);
					} else if (value > headerHideThreshold && firstVisibleItem == 1) {
						headerView.setVisibility(View.GONE);
					} else {
						headerView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		menuItemsGroup = findViewById(R.id.menu_items);
		picSelView = (TextView) menuItemsGroup.findViewById(R.id.menu_pic);
		voiceSelView = (TextView) menuItemsGroup.findViewById(R.id.menu_voice);
		attachSelView = (TextView) menuItemsGroup
				.findViewById(R.id.menu_attach);
		menuSend = (Button) findViewById(R.id.meetSend);
		editMenuButton = (Button) findViewById(R.id.meetMenu);
		editView = (EditText) findViewById(R.id.meetEdit);
		// Reacts to each text change: blank or whitespace-only text shows the menu button instead
		// of send. Text ending with "@" opens the contact picker for SEL_LINKMAN every time such a
		// change happens.
		editView.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().trim().contentEquals("")) {
					setSendstate(false);
				} else {
					if (s.toString().endsWith("@")) {
						startActivityForResult(AddRlyPersonActivity
								.actionLinkmanActivityIntent(
										MeetDetailActiviy.this, account),
								SEL_LINKMAN);
					}
					setSendstate(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Sends on the IME send action or on any Enter key event, and returns true only then so
		// the keyboard consumes the key.
		editView.setOnEditorActionListener(new OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if ((actionId == EditorInfo.IME_ACTION_SEND)
						|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					Log.info(tag, "begin send meet");
					handled = true;
					replyMessage();// 发送信息
				} else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				}
				return handled;
			}
		});

	}

	/**
	 * Fills the header with members other than the creator. The first six go into the slots and
	 * any further member shows three_pointIcon; unused slots become GONE, or INVISIBLE when there
	 * are no other members. For example, 8 users including the creator give 7 others: six slots
	 * filled and the dots shown. With 3 others, slots 3 to 5 are GONE.
	 */
	private void updateAllPersonInfo() {
		List<LinkUser> users = meetDetails.getUserList();
		int leftNum = 0;
		three_pointIcon.setVisibility(View.INVISIBLE);
		// With no user list at all, every slot is made INVISIBLE and the header's own visibility
		// is left unchanged.
		if (users != null && users.size() > 0) {
			headerView.setVisibility(View.VISIBLE);
			for (int i = 0; i < users.size(); i++) {
				// The creator is recognised by email equality with the meeting's email and is left
				// out of the slots.
				if (!users.get(i).getEmail()
						.contentEquals(meetDetails.getEmail())) {
					Name name = FileTypeUtil.getUserName(users.get(i));
					// leftNum keeps counting past six, so the trailing loop sees a value of 6 or
					// more and hides nothing.
					if (leftNum < 6) {
						((View) personImgs[leftNum].getParent())
								.setVisibility(View.VISIBLE);
						personTexts[leftNum].setText(name.getName());
						// FileTypeUtil.getUserName decides between a built-in resource icon and an
						// image loaded through ImageLoader.
						if (!name.isShowImg()) {
							personImgs[leftNum].setImageResource(name.getRes());
						} else {
							// The old image is cleared first so a recycled slot does not show the
							// previous picture while the new one loads.
							personImgs[leftNum].setImageResource(0);
							if (name.getNetPath() != null) {
								ImageLoader.getInstance().displayImage(
										name.getNetPath().replace(
												Constant.sdpath, "/sdcard"),
										personImgs[leftNum], options,
										imgLoadListener);
							} else {
								ImageLoader.getInstance().displayImage(
										"file:///mnt"
												+ name.getHeadPath().replace(
														Constant.sdpath,
														"/sdcard"),
										personImgs[leftNum], options,
										imgLoadListener);
							}
						}
					} else {
						three_pointIcon.setVisibility(View.VISIBLE);
					}
					leftNum++;
				}
			}
			// GONE collapses unused slots when at least one member is shown; INVISIBLE keeps the
			// space when nobody besides the creator is listed.
			int visible = View.GONE;
			if (leftNum == 0) {
				visible = View.INVISIBLE;
			}
			for (; leftNum < 6; leftNum++) {
				((View) personImgs[leftNum].getParent())
						.setVisibility(visible);
			}
		} else {
			for (; leftNum < 6; leftNum++) {
				((View) personImgs[leftNum].getParent())
						.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Image callback for the header: on completion it sets the loaded bitmap on the target view;
	 * start, failure and cancel are ignored.
	 */
	private ImageLoadingListener imgLoadListener = new ImageLoadingListener() {

		public void onLoadingStarted(String imageUri, View view) {
		}

		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			Log.info(tag, imageUri);
			if (view != null) {
				((ImageView) view).setImageBitmap(loadedImage);
			}
		}

		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * The activity itself handles every button in onClick; the pull-to-load-more footer only hides
	 * its UI, because older pages are loaded by the scroll listener.
	 */
	private void initListener() {
		backButton.setOnClickListener(this);
		menuSend.setOnClickListener(this);
		editMenuButton.setOnClickListener(this);
		picSelView.setOnClickListener(this);
		voiceSelView.setOnClickListener(this);
		attachSelView.setOnClickListener(this);
		listView.setmOnRefreshListener(new OnRefreshListener() {

			public void onRefreshHead() {
			}

			@Override
			public void onGetMoreFoot() {
				listView.updateUIhideFootMore();
				listView.updateUIhideHead();
			}
		});
	}

	/**
	 * Handles results from the picker activities. The popup is dismissed whenever data came back,
	 * and all work runs on the thread pool. Each branch builds a type 2 reply, stores it locally,
	 * starts its uploads, then posts handler case 2 to add it and case 4 to scroll down.
	 */
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.info(tag, "resultCode:" + requestCode + " " + requestCode + " " + data);
		// Result data is null when the picker was cancelled, so the popup stays open in that case.
		if (data != null) {
			if (popWindowSel != null)
				popWindowSel.dismiss();
		}
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {

			public void run() {
				MeetingReplyLinkLocal meetReplyLink = null;
				// The drawing and video branches need resultCode equal to the request code; the
				// other branches need only non-null data.
				if (resultCode == ResultCode.SELECT_TUYA && requestCode == ResultCode.SELECT_TUYA) {
					String selAttachStr = data.getExtras().getString(
							"selCamera");
					// A reply is created only if the returned file exists on disk.
					if (new File(selAttachStr).exists()) {
						MeetingAnnexsLocal attachImg = new MeetingAnnexsLocal();
						attachImg.setAnnexName(FileUtils
								.getFileName(selAttachStr));
						attachImg.setFileType(FileTypeUtil
								.getFileType(selAttachStr));
						attachImg.setLocalPath(selAttachStr);
						// The server-side annex name is derived from the local path by
						// FileUtils.generateNewFilePath; replyAttach later sends this value as
						// annexFile.
						attachImg.setAnnexPath(FileUtils
								.generateNewFilePath(selAttachStr, 1));
						meetReplyLink = new MeetingReplyLinkLocal();
						meetReplyLink.setEmail(currentUser.getEmail());
						meetReplyLink.setPhoneType("来自android手机");
						meetReplyLink.setType(2);
						meetReplyLink.setReadState(1);
						meetReplyLink.setReplyTime(new Date(System
								.currentTimeMillis()));
						meetReplyLink.setLongtime(meetReplyLink.getReplyTime()
								.getTime());
						meetReplyLink.setMeetingId(meetDetails.getMeetingId());
						List<MeetingAnnexsLocal> meetingAnnexs = new ArrayList<MeetingAnnexsLocal>();
						meetingAnnexs.add(attachImg);
						meetReplyLink.setMeetingAnnexs(meetingAnnexs);
						// The local insert happens before the upload starts, so the upload
						// callbacks see a reply that already exists in the local store.
						MeetLocalController
								.getInstance(MeetDetailActiviy.this)
								.insertMeetRlyMsgLocalNew(currentUser,
										meetReplyLink, null);
						// Upload index 0 ties progress and completion callbacks to the first and
						// only annex of this reply.
						FileUpdownController
								.getInstance(MeetDetailActiviy.this
										.getApplication()).uploadAttach(
										attachImg.getLocalPath(), true,
										meetReplyLink, 0, null);
						// A new Message is built per send; case 2 adds the reply to msgList on the
						// main thread and case 4 scrolls to the bottom.
						Message msg = new Message();
						msg.what = 2;
						msg.obj = meetReplyLink;
						mhand.sendMessage(msg);
						mhand.sendEmptyMessage(4);
					}
				} else if (resultCode == ResultCode.SELECT_CAMERA_VIDEO && requestCode == ResultCode.SELECT_CAMERA_VIDEO) {
					String selCameraVideoPath = data.getExtras().getString(
							"selCameraVideo");
					meetReplyLink = new MeetingReplyLinkLocal();
					meetReplyLink.setEmail(currentUser.getEmail());
					meetReplyLink.setPhoneType("来自android手机");
					meetReplyLink.setType(2);
					meetReplyLink.setReadState(1);
					meetReplyLink.setReplyTime(new Date(System
							.currentTimeMillis()));
					meetReplyLink.setLongtime(meetReplyLink.getReplyTime()
							.getTime());
					meetReplyLink.setMeetingId(meetDetails.getMeetingId());
					List<MeetingAnnexsLocal> meetingAnnexs = new ArrayList<MeetingAnnexsLocal>();
					MeetingAnnexsLocal attach = new MeetingAnnexsLocal();
					attach.setAnnexName(FileUtils
							.getFileName(selCameraVideoPath));
					attach.setLocalPath(selCameraVideoPath);
					attach.setFileType(9);
					attach.setAnnexPath(FileUtils.generateNewFilePath(
							selCameraVideoPath, 1));
					meetingAnnexs.add(attach);
					meetReplyLink.setMeetingAnnexs(meetingAnnexs);
					MeetLocalController.getInstance(MeetDetailActiviy.this)
							.insertMeetRlyMsgLocalNew(currentUser,
									meetReplyLink, null);
					FileUpdownController
							.getInstance(MeetDetailActiviy.this.getApplication())
							.uploadAttach(attach.getLocalPath(), true,
									meetReplyLink, 0, null);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = meetReplyLink;
					mhand.sendMessage(msg);
					mhand.sendEmptyMessage(4);
				} else if (requestCode == ResultCode.SELECT_PHONE_ATTACH && data != null) {
					String path = data.getExtras().getString("selAttach");
					meetReplyLink = new MeetingReplyLinkLocal();
					meetReplyLink.setEmail(currentUser.getEmail());
					meetReplyLink.setPhoneType("来自android手机");
					meetReplyLink.setType(2);
					meetReplyLink.setReadState(1);
					meetReplyLink.setReplyTime(new Date(System
							.currentTimeMillis()));
					meetReplyLink.setLongtime(meetReplyLink.getReplyTime()
							.getTime());
					meetReplyLink.setMeetingId(meetDetails.getMeetingId());
					List<MeetingAnnexsLocal> meetingAnnexs = new ArrayList<MeetingAnnexsLocal>();
					MeetingAnnexsLocal attach = new MeetingAnnexsLocal();
					attach.setAnnexName(FileUtils.getFileName(path));
					attach.setLocalPath(path);
					attach.setFileType(FileTypeUtil.getFileType(path));
					attach.setAnnexPath(FileUtils.generateNewFilePath(path, 1));
					meetingAnnexs.add(attach);
					meetReplyLink.setMeetingAnnexs(meetingAnnexs);
					MeetLocalController.getInstance(MeetDetailActiviy.this)
							.insertMeetRlyMsgLocalNew(currentUser,
									meetReplyLink, null);
					FileUpdownController
							.getInstance(MeetDetailActiviy.this.getApplication())
							.uploadAttach(attach.getLocalPath(), true,
									meetReplyLink, 0, null);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = meetReplyLink;
					mhand.sendMessage(msg);
					mhand.sendEmptyMessage(4);
				} else if (requestCode == ResultCode.SELECT_PHOTO && data != null) {
					Uri uri = data.getData();
					ContentResolver cr = getContentResolver();
					Cursor cursor = cr.query(uri, proj, null, null, null);
					if (cursor != null) {
						String img_path = null;
						if (cursor.moveToFirst()) {
							int actual_image_column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							img_path = cursor
									.getString(actual_image_column_index);
						}
						// The id is the part after the colon of the document id; for example a
						// document id of the form prefix:42 gives 42, which is matched against the
						// _ID column.
						if (img_path == null) { // 通过文档ID重新查询图片路径
							String wholeID = Utils.getDocumentId(uri);

							// Split at colon, use second item in the array
							String id = wholeID.split(":")[1];

							String[] column = { MediaStore.Images.Media.DATA };

							// where id is equal to
							String sel = MediaStore.Images.Media._ID + "=?";
							cursor = MeetDetailActiviy.this
									.getContentResolver()
									.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											column, sel, new String[] { id },
											null);
							int columnIndex = cursor.getColumnIndex(column[0]);

							if (cursor.moveToFirst()) {
								img_path = cursor.getString(columnIndex);
							}
						}
						cursor.close();
						// Runs on a pool thread, so the failure toast is posted back with
						// runOnUiThread.
						if (img_path == null) {
							runOnUiThread(new Runnable() {

								public void run() {
									Toast toast = Toast.makeText(
											MeetDetailActiviy.this, "获取系统图片失败", 0);
									toast.show();
								}
							});

						} else {
							meetReplyLink = new MeetingReplyLinkLocal();
							meetReplyLink.setEmail(currentUser.getEmail());
							meetReplyLink.setPhoneType("来自android手机");
							meetReplyLink.setType(2);
							meetReplyLink.setReadState(1);
							meetReplyLink.setReplyTime(new Date(System
									.currentTimeMillis()));
							meetReplyLink.setLongtime(meetReplyLink
									.getReplyTime().getTime());
							meetReplyLink
									.setMeetingId(meetDetails.getMeetingId());
							List<MeetingAnnexsLocal> meetingAnnexs = new ArrayList<MeetingAnnexsLocal>();
							MeetingAnnexsLocal attach = new MeetingAnnexsLocal();
							attach.setAnnexName(FileUtils.getFileName(img_path));
							attach.setLocalPath(img_path);
							attach.setFileType(FileTypeUtil
									.getFileType(img_path));
							attach.setAnnexPath(FileUtils.generateNewFilePath(
									img_path, 1));
							meetingAnnexs.add(attach);
							meetReplyLink.setMeetingAnnexs(meetingAnnexs);
							MeetLocalController
									.getInstance(MeetDetailActiviy.this)
									.insertMeetRlyMsgLocalNew(currentUser,
											meetReplyLink, null);
							FileUpdownController
									.getInstance(MeetDetailActiviy.this
											.getApplication()).uploadAttach(
											attach.getLocalPath(), true,
											meetReplyLink, 0, null);
							Message msg = new Message();
							msg.what = 2;
							msg.obj = meetReplyLink;
							mhand.sendMessage(msg);
							mhand.sendEmptyMessage(4);
						}
					}
				} else if (requestCode == ResultCode.SELECT_ATTACH && data != null) {
					String selAttachStr = data.getExtras().getString(
							"selAttach");
					List<MailAttachment> temp = GsonUtils
							.getListMailAttachment(selAttachStr);
					if (temp != null) {
						meetReplyLink = new MeetingReplyLinkLocal();
						meetReplyLink.setEmail(currentUser.getEmail());
						meetReplyLink.setPhoneType("来自android手机");
						meetReplyLink.setType(2);
						meetReplyLink.setReadState(1);
						meetReplyLink.setReplyTime(new Date(System
								.currentTimeMillis()));
						meetReplyLink.setLongtime(meetReplyLink.getReplyTime()
								.getTime());
						meetReplyLink.setMeetingId(meetDetails.getMeetingId());
						List<MeetingAnnexsLocal> meetingAnnexs = new ArrayList<MeetingAnnexsLocal>();
						Log.info(tag, "收到附件个数" + temp.size());
						for (int i = 0; i < temp.size(); i++) {
							MeetingAnnexsLocal attach = new MeetingAnnexsLocal();
							attach.setAnnexName(FileUtils.getFileName(temp
									.get(i).getPath()));
							attach.setLocalPath(temp.get(i).getPath());
							// A failed type lookup is only printed; that annex keeps whatever file
							// type MeetingAnnexsLocal defaults to.
							try {
								attach.setFileType(FileTypeUtil
										.getFileType(attach.getAnnexName()));
							} catch (Exception e) {
								e.printStackTrace();
							}
							attach.setAnnexPath(FileUtils
									.generateNewFilePath(temp.get(i).getPath(),
											1));
							meetingAnnexs.add(attach);
						}
						meetReplyLink.setMeetingAnnexs(meetingAnnexs);
						MeetLocalController.getInstance(MeetDetailActiviy.this)
								.insertMeetRlyMsgLocalNew(currentUser,
										meetReplyLink, null);
						for (int i = 0; i < meetReplyLink.getMeetingAnnexs()
								.size(); i++) {
							FileUpdownController.getInstance(
									MeetDetailActiviy.this.getApplication())
									.uploadAttach(
											meetReplyLink.getMeetingAnnexs()
													.get(i).getLocalPath(),
											true, meetReplyLink, i, null);
						}
						Message msg = new Message();
						msg.what = 2;
						msg.obj = meetReplyLink;
						mhand.sendMessage(msg);
						mhand.sendEmptyMessage(4);
					} else {
						Log.info(tag, "gson解析为Null " + selAttachStr);
					}
				} else if (requestCode == SEL_LINKMAN && data != null) {
					String receivers = data.getExtras()
							.getString("selReceiver");
					List<LinkUser> temp = GsonUtils.jsonToList(
							receivers, LinkUser.class);
					if (temp != null && temp.size() > 0) {
						for (int i = 0; i < temp.size(); i++) {
							tempRlyPerson.append("@" + temp.get(i).getEmail());
						}
						Log.info(tag, tempRlyPerson.toString());
						mhand.sendEmptyMessage(6);
					} else {
						tempRlyPerson.setLength(0);
					}
				}
			}
		});
	}

	/**
	 * Retries a failed reply according to its type: 1 is text, 2 carries attachments, 3 carries a
	 * voice recording. Other types and null do nothing.
	 */
	public void sendRlyMsg(final MeetingReplyLinkLocal msgReply) {
		if (msgReply != null) {
			switch (msgReply.getType()) {
			// The text reply is removed first because replyMessageContent adds it again through
			// handler case 2.
			case 1:
				msgList.remove(msgReply);
				replyMessageContent(msgReply);
				break;
			// Every annex not at status 2 is reset to 0 and uploaded again. The save request is
			// sent only when all annexes already had status 2; otherwise the upload callbacks in
			// getFileUpDownData take over.
			case 2:
				// 检查是否 都是成功
				boolean send = true;
				for (int i = 0; i < msgReply.getMeetingAnnexs().size(); i++) {
					if (msgReply.getMeetingAnnexs().get(i).getStatus() != 2) {
						send = false;
						msgReply.getMeetingAnnexs().get(i).setStatus(0);
						FileUpdownController
								.getInstance(getApplication())
								.uploadAttach(
										msgReply.getMeetingAnnexs().get(i)
												.getLocalPath(), true,
										msgReply, i, null);
					}
				}
				if (send) {
					replyAttach(msgReply);
				}

				break;
			// A voice reply whose file is not yet at status 2 is uploaded again; once uploaded,
			// only the save request is repeated.
			case 3:
				MediaEmailLocal mediaEmail = msgReply.getMediaEmail();
				if (mediaEmail != null) {
					if (mediaEmail.getStatus() != 2) {
						FileUpdownController.getInstance(getApplication())
								.uploadAttach(mediaEmail.getLocalPath(), true,
										msgReply, 0, null);
					} else {
						replyVoice(msgReply);
					}
				}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Posts an attachment reply to /meetingReply/save. replyContent is taken from the edit box at
	 * call time, and annexFile lists every non-null annex path separated by commas. For example,
	 * paths p1 and p2 give "p1,p2".
	 */
	public void replyAttach(MeetingReplyLinkLocal msgReply) {
		if (msgReply == null) {
			Log.info(tag, "语音消息为Null");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("meetingId", msgReply.getMeetingId() + "");
		map.put("email", msgReply.getEmail());
		map.put("replyContent", editView.getText().toString().trim());
		map.put("type", msgReply.getType() + "");
		map.put("phoneType", "来自android手机");
		List<MeetingAnnexsLocal> attachs = msgReply.getMeetingAnnexs();
		// tempStr is a shared field, so it is reset before building each list.
		tempStr.setLength(0);
		if (attachs != null) {
			for (int i = 0; i < attachs.size(); i++) {
				if (attachs.get(i).getAnnexPath() != null) {
					if (i == attachs.size() - 1) {
						tempStr.append(attachs.get(i).getAnnexPath());
					} else {
						tempStr.append(attachs.get(i).getAnnexPath() + ",");
					}
				}
			}
			map.put("annexFile", new String(tempStr));
		}
		Log.info(tag, "开始 Post 提交消息:" + new String(tempStr));
		// The reply is passed as the tag object, so recevieReomterDate can mark that exact
		// instance sent or failed.
		HttpController.getInstance(getApplication()).receiverPostData(tag,
				"/meetingReply/save", map, msgReply, this);
	}

	/**
	 * Posts a voice reply with type 3. annexFile is the generated server path stored in the
	 * media's file path, and no replyContent is sent.
	 */
	public void replyVoice(MeetingReplyLinkLocal msgReply) {
		if (msgReply == null) {
			Log.info(tag, "语音消息为Null");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("meetingId", msgReply.getMeetingId() + "");
		map.put("email", msgReply.getEmail());
		map.put("type", "3");
		map.put("phoneType", "来自android手机");
		if (msgReply.getMediaEmail() != null) {
			Log.info(tag,
					"up load voice file path:"
							+ msgReply.getMediaEmail().getFilePath());
			map.put("annexFile", msgReply.getMediaEmail().getFilePath());
		}
		HttpController.getInstance(getApplication()).receiverPostData(tag,
				"/meetingReply/save", map, msgReply, this);
	}

	/**
	 * Saves and posts a text reply on a pool thread. Status 3 marks an earlier failure: its stored
	 * text is reused, its time refreshed, its status set to 1 and the local row updated. Any other
	 * status takes the text from the edit box and inserts a new local row.
	 */
	public void replyMessageContent(final MeetingReplyLinkLocal msg) {
		if (msg == null) {
			Log.info(tag, "语音消息为Null");
			return;
		}
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {

			public void run() {
				MeetingReplyLinkLocal msgReply = msg;
				Map<String, String> map = new HashMap<String, String>();
				map.put("meetingId", meetDetails.getMeetingId() + "");
				map.put("email", currentUser.getEmail());
				map.put("type", "1");
				map.put("phoneType", "来自android手机");
				// Status 3 is the value recevieReomterDate sets when a save fails, so this branch
				// serves resends from sendRlyMsg.
				if (msgReply.getStatus() == 3) {
					map.put("replyContent", msgReply.getReplyContent());
					msgReply.setReplyTime(new Date(System.currentTimeMillis()));
					msgReply.setLongtime(msgReply.getReplyTime().getTime());
					msgReply.setStatus(1);
					MeetLocalController.getInstance(getApplication())
							.updateMeetRlyMsgLdfocalNewState(msgReply, null);
				} else {
					// New replies read the edit box from this pool thread.
					map.put("replyContent", editView.getText().toString()
							.trim());
					MeetLocalController
							.getInstance(MeetDetailActiviy.this.getApplication())
							.insertMeetRlyMsgLocalNew(currentUser, msgReply,
									null);
				}
				// The reply is shown (case 2) and scrolled to (case 4) before the POST, so it is
				// visible while the request is in flight.
				Message message = new Message();
				message.what = 2;
				message.obj = msgReply;
				mhand.sendMessage(message);
				mhand.sendEmptyMessage(4);
				HttpController.getInstance(getApplication()).receiverPostData(
						tag, "/meetingReply/save", map, msgReply,
						MeetDetailActiviy.this);
			}
		});
	}

	/**
	 * Builds a new text reply from the trimmed edit text with status 0, type 1 and the current
	 * time; blank input only shows a toast.
	 */
	public void replyMessage() {
		if (editView.getText().toString().trim().contentEquals("")) {
			Toast.makeText(this, "请输入回复内容", Toast.LENGTH_SHORT).show();
		} else {
			MeetingReplyLinkLocal msgReply = new MeetingReplyLinkLocal();
			msgReply.setEmail(currentUser.getEmail());
			msgReply.setMeetingId(meetDetails.getMeetingId());
			msgReply.setStatus(0);
			msgReply.setType(1);
			msgReply.setReadState(1);
			msgReply.setReplayContent(editView.getText().toString().trim());
			msgReply.setPhoneType("来自android手机");
			msgReply.setReplyTime(new Date(System.currentTimeMillis()));
			msgReply.setLongtime(msgReply.getReplyTime().getTime());
			replyMessageContent(msgReply);
			// The edit box is cleared right after replyMessageContent is called, and the
			// TextWatcher then shows the menu button again.
			editView.setText("");
		}
	}

	/**
	 * Asks the server to delete a reply; replies without a server id (replyId 0) are skipped
	 * because they were never saved there.
	 */
	public void postDeleteRlyMsg(final MeetingReplyLinkLocal rlyMsg) {
		if (rlyMsg != null) {
			if (rlyMsg.getReplyId() != 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("replyId", rlyMsg.getReplyId() + "");
				HttpController.getInstance(getApplication()).receiverPostData(
						tag, "/meetingReply/delete", map, rlyMsg, this);
			}
		}
	}

	/**
	 * The proximity sensor listens only while the activity is in the foreground; onPause
	 * unregisters it.
	 */
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	/**
	 * Releasing the player here stops any voice playback when the activity leaves the screen;
	 * later taps create a new RecordUtil.
	 */
	protected void onStop() {
		super.onStop();
		if (mRecordUtil != null) {// 为了在播放过程中 退出了 activity
			mRecordUtil.release();
			mRecordUtil = null;
		}
	}

	/**
	 * Puts the speakerphone back on before leaving and unregisters the headset receiver that
	 * onCreate registered.
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Needed because the proximity sensor or a plugged headset may have left the speaker off.
		setVoiceModeSpeakerPhoneOn(true);
		unregisterReceiver(broadcastReceive);
	}

	/**
	 * Dispatches by view identity. The popup menu views are created lazily in selPopupWindow, so
	 * before that their fields are null and cannot match the clicked view.
	 */
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == menuSend) {
			replyMessage();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("密会发送消息文字", "1");
			UmengUtils.logEventWithParams(this, "meetRlyType", map);
		} else if (v == editMenuButton) {
			checkMenuAnition();
		} else if (v == picSelView) {
			selPopupWindow(1);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("密会发送消息涂鸦", "1");
			UmengUtils.logEventWithParams(this, "meetRlyType", map);
		} else if (v == voiceSelView) {
			selPopupWindow(2);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("密会发送消息声音", "1");
			UmengUtils.logEventWithParams(this, "meetRlyType", map);
		} else if (v == attachSelView) {
			selPopupWindow(3);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("密会发送消息文件", "1");
			UmengUtils.logEventWithParams(this, "meetRlyType", map);
		} else if (v == headerView) {
			startActivity(MeetAllPersonActiviy
					.actionMeetAllPersonActiviyIntent(this, null, meetDetails));
		} else if (v == msgRlyDeleteView) {
			// Deletes only the local copy: the reply tagged on the delete-only popup is removed
			// from the list, the popup closes, and the row is deleted from the local store.
			MeetingReplyLinkLocal temp = (MeetingReplyLinkLocal) msgRlyDeleteView
					.getTag();
			if (temp != null) {
				msgList.remove(temp);
				meetBaseAdapter.notifyDataSetChanged();
				popWindowDelSel.dismiss();
				MeetLocalController.getInstance(getApplication())
						.deleteMeetRlyMsgLocal(temp);
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("密会消息删除", "1");
			UmengUtils.logEventWithParams(this, "meetRlyDoType", map);
		} else if (v == msgRlyCopyDeleteView) {
			// The copy-and-delete popup keeps its reply on selPopCopydeleteView's tag, set in
			// onLongClickMsgRlyItem, so both copy and delete read from there.
			MeetingReplyLinkLocal temp = (MeetingReplyLinkLocal) selPopCopydeleteView
					.getTag();
			if (temp != null) {
				msgList.remove(temp);
				meetBaseAdapter.notifyDataSetChanged();
				popWindowDelSel.dismiss();
				MeetLocalController.getInstance(getApplication())
						.deleteMeetRlyMsgLocal(temp);
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("密会消息删除", "1");
			UmengUtils.logEventWithParams(this, "meetRlyDoType", map);
		} else if (v == msgRlyCopyView) {
			// Copies the reply text to the clipboard through TextUtils.copyClipboard and confirms
			// with a toast.
			MeetingReplyLinkLocal temp = (MeetingReplyLinkLocal) selPopCopydeleteView
					.getTag();
			if (temp != null) {
				TextUtils.copyClipboard(temp.getReplyContent(),
						MeetDetailActiviy.this);
				popWindowDelSel.dismiss();
				Toast.makeText(this, "内容已复制", Toast.LENGTH_SHORT).show();
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("密会消息复制", "1");
			UmengUtils.logEventWithParams(this, "meetRlyDoType", map);
		}
	}

	/**
	 * Swaps between the send button and the menu button. When text becomes sendable, an open
	 * attachment menu is closed first with its animation, and pending animations on the menu
	 * button are cleared so it can be hidden at once.
	 */
	private void setSendstate(boolean isSend) {
		editMenuButton.clearAnimation();
		if (isSend) {
			if (menuItemsGroup.getVisibility() == View.VISIBLE) {
				checkMenuAnition();
			}
			editMenuButton.clearAnimation();
			menuSend.setVisibility(View.VISIBLE);
			editMenuButton.setVisibility(View.GONE);
		} else {
			menuSend.setVisibility(View.GONE);
			editMenuButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the bottom popup for a menu type: 1 drawing, photo or video, 2 voice recording, 3
	 * attachments, 4 picture preview, 5 save attachment. Types 6 and 7 only prepare
	 * popWindowDelSel, which showDeleteView positions. Each content view is inflated once and
	 * cached in its field, so listeners are attached only the first time.
	 */
	private void selPopupWindow(int type) {
		View view = null;
		switch (type) {
		// Both drawing entries use TuyaActivity with request code SELECT_TUYA, differing only in
		// the mode argument (2 here, 1 for taking a picture).
		case 1:
			if (selPicPopView == null) {
				selPicPopView = inflater.inflate(R.layout.mail_chat_pop_pic1,
						null);
				selPicPopView.setOnClickListener(null);
				selPicPopView.findViewById(R.id.pop_bg).setOnClickListener(
						new OnClickListener() {

							public void onClick(View v) {
								popWindowSel.dismiss();
							}
						});
				selPicPopView.findViewById(R.id.selPic).setOnClickListener(
						new OnClickListener() {

							public void onClick(View v) {
								startActivityForResult(
										TuyaActivity
												.actionIntent(
														MeetDetailActiviy.this,
														2), ResultCode.SELECT_TUYA);
							}
						});
				View takePicPopView = selPicPopView.findViewById(R.id.takePic);
				if (takePicPopView != null) {
					((ImageView) takePicPopView.findViewById(R.id.imageView1))
							.setImageResource(R.drawable.pop_item_takepic_sel);
					((TextView) takePicPopView.findViewById(R.id.textView1))
							.setText("拍照");
				}
				// Opens TuyaActivity in mode 1, and the result comes back through the same
				// SELECT_TUYA branch of onActivityResult.
				takePicPopView.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						startActivityForResult(
								TuyaActivity.actionIntent(
										MeetDetailActiviy.this, 1), ResultCode.SELECT_TUYA);
					}
				});
				View takeVideoPopView = selPicPopView
						.findViewById(R.id.takeVideo);
				if (takeVideoPopView != null) {
					((ImageView) takeVideoPopView.findViewById(R.id.imageView1))
							.setImageResource(R.drawable.pop_item_takevideo_sel);
					((TextView) takeVideoPopView.findViewById(R.id.textView1))
							.setText("录像");
				}
				// Video capture uses TakeVideoActivity, and its result is handled by the
				// SELECT_CAMERA_VIDEO branch of onActivityResult.
				takeVideoPopView.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MeetDetailActiviy.this,
								TakeVideoActivity.class);
						startActivityForResult(intent, ResultCode.SELECT_CAMERA_VIDEO);
					}
				});
			}
			view = selPicPopView;
			break;
		// Two sources for files: the attachment picker returns a JSON list (SELECT_ATTACH), and
		// the phone file browser returns one path (SELECT_PHONE_ATTACH).
		case 3:
			if (selAttachPopView == null) {
				selAttachPopView = inflater.inflate(
						R.layout.mail_chat_pop_attach1, null);
				selAttachPopView.setOnClickListener(null);
				View selAtPopView = selAttachPopView
						.findViewById(R.id.selAttach);
				if (selAtPopView != null) {
					((ImageView) selAtPopView.findViewById(R.id.imageView1))
							.setImageResource(R.drawable.pop_item_attach_sel);
					((TextView) selAtPopView.findViewById(R.id.textView1))
							.setText("从附件选择");
				}
				selAtPopView.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						startActivityForResult(
								AddAttachActivity
										.actionAttachActivity(MeetDetailActiviy.this, null),
								ResultCode.SELECT_ATTACH);
					}
				});
				View selPhonePopView = selAttachPopView
						.findViewById(R.id.selPhone);
				if (selPhonePopView != null) {
					((ImageView) selPhonePopView.findViewById(R.id.imageView1))
							.setImageResource(R.drawable.pop_item_phone_sel);
					((TextView) selPhonePopView.findViewById(R.id.textView1))
							.setText("从手机选择");
				}
				selPhonePopView.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						startActivityForResult(
								FileSelectActivity
										.actionIntent(MeetDetailActiviy.this),
								ResultCode.SELECT_PHONE_ATTACH);
					}
				});
				selAttachPopView.findViewById(R.id.pop_bg).setOnClickListener(
						new OnClickListener() {

							public void onClick(View v) {
								popWindowSel.dismiss();
							}
						});
			}
			view = selAttachPopView;
			break;
		// The voice pad records while the finger is held down. A tap on the pad is forwarded to
		// voiceIconView.
		case 2:
			if (selVoicePopView == null) {
				selVoicePopView = inflater.inflate(R.layout.mail_chat_pop_voice2, null);
				selVoicePopView.findViewById(R.id.pop_bg).setOnClickListener(
						new OnClickListener() {

							public void onClick(View v) {
								popWindowSel.dismiss();
							}
						});
				// The recorder is created when this view is first built; the popup's dismiss
				// listener releases it, and ACTION_DOWN recreates it if it is null.
				mRecordUtil = new RecordUtil();
				View voicePopView = selVoicePopView
						.findViewById(R.id.pop_content_bg);
				voicePopView.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						voiceIconView.performClick();
					}
				});
				voiceIconView = (ImageView) voicePopView
						.findViewById(R.id.voice_cion);
				voiceIconView.setImageResource(R.drawable.voice_record_nor);
				// Returns true for every event so the pad keeps receiving MOVE and UP after DOWN.
				voicePopView.setOnTouchListener(new OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:// 按下时候

							// Each press starts in send mode, shows the recording hint, and stores
							// the press time in voiceIconView's tag for the length check on
							// release.
							sendState = 1;
							showVoiceRecordToast(1, true);
							voiceIconView.setTag(System.currentTimeMillis());
							voiceIconView
									.setImageResource(R.drawable.voice_record_h);
							// A new recording starts only when none is running, into a file named
							// after the current time with an .amr extension under
							// Constant.PATH_VOICE_RECORD.
							if (mRecord_State != RECORD_ING) {
								mRecord_State = RECORD_ING;
								if (mRecordUtil == null) {
									mRecordUtil = new RecordUtil();
								}
								mRecordUtil.setmPath(Constant.PATH_VOICE_RECORD
										+ System.currentTimeMillis() + ".amr");
								mRecordUtil.start(null);
							}

							break;
						// On release the hint is hidden and the hold time is checked: under 500 ms
						// the recording is rejected, otherwise it is stopped and handled in the
						// stop callback.
						case MotionEvent.ACTION_UP:// 抬起时候
							if (topToast != null)
								topToast.cancel();
							showVoiceRecordToast(1, false);
							if (voiceIconView != null) {
								Long tempTime = (Long) voiceIconView.getTag();
								// For example, pressing at 10 000 ms and releasing at 10 300 ms
								// gives 300, which is under 500, so the user is told to record
								// again.
								if (System.currentTimeMillis() - tempTime < 500) {
									Toast.makeText(MeetDetailActiviy.this,
											"录制时间过短，请重新录制", Toast.LENGTH_SHORT).show();
									// 延时删除语音
									ThreadPoolExcuteUtils.getInstance()
											.execute(new Runnable() {

												public void run() {
													File file = new File(
															mRecordUtil
																	.getmPath());
													if (file.exists()) {
														file.deleteOnExit();
													}
												}
											});

									// Returning here leaves mRecord_State and the icon as they
									// were during the press.
									return true;
								} else {
									voiceIconView
											.setImageResource(R.drawable.voice_record_nor);
									// Only a recording started by this press is stopped, so a
									// second UP without a new DOWN does nothing.
									if (mRecord_State == RECORD_ING) {
										mRecord_State = RECORD_ED;
										try {
											if (mRecordUtil == null) {
												Toast.makeText(
														MeetDetailActiviy.this,
														"录音失败",
														Toast.LENGTH_SHORT)
														.show();
												return true;
											}
											mRecordUtil
													.stopRecord(new OnReceiveStopListener() {

														public void onStopListener() {
															if (mRecordUtil == null
																	|| mRecordUtil
																			.getmPath() == null)
																return;
															File file = new File(
																	mRecordUtil
																			.getmPath());
															if (file.exists()) {
																// sendState 2 means the finger slid above the pad
																// while recording, so the file is discarded instead
																// of sent.
																if (sendState == 2) {
																	file.delete();
																} else {
																	MeetingReplyLinkLocal meetReplyLink = new MeetingReplyLinkLocal();
																	meetReplyLink
																			.setEmail(currentUser
																					.getEmail());
																	meetReplyLink
																			.setPhoneType("来自android手机");
																	meetReplyLink
																			.setType(3);
																	meetReplyLink
																			.setReadState(1);
																	meetReplyLink
																			.setReplyTime(new Date(
																					System.currentTimeMillis()));
																	meetReplyLink
																			.setLongtime(meetReplyLink
																					.getReplyTime()
																					.getTime());
																	meetReplyLink
																			.setMeetingId(meetDetails
																					.getMeetingId());
																	MediaEmailLocal media = new MediaEmailLocal();
																	media.setLocalPath(mRecordUtil
																			.getmPath());
																	media.setFilePath(FileUtils
																			.generateNewFilePath(
																					mRecordUtil
																							.getmPath(),
																					1));
																	Log.info(tag,
																			"voice attach upload  local paht: "
																					+ media.getLocalPath());
																	Log.info(tag,
																			"voice attach upload jiami paht: "
																					+ media.getFilePath());
																	// Play time is read from the finished file by
																	// RecordUtil.getTime, so the stored duration matches
																	// the actual recording.
																	media.setPlayTime(RecordUtil
																			.getTime(
																					MeetDetailActiviy.this,
																					media.getLocalPath()));
																	meetReplyLink
																			.setMediaEmail(media);
																	// Same order as other outgoing replies: local
																	// insert, upload of the recording at index 0, then
																	// handler cases 2 and 4 to show it and scroll.
																	MeetLocalController
																			.getInstance(
																					MeetDetailActiviy.this)
																			.insertMeetRlyMsgLocalNew(
																					currentUser,
																					meetReplyLink,
																					null);
																	FileUpdownController
																			.getInstance(
																					MeetDetailActiviy.this
																							.getApplication())
																			.uploadAttach(
																					media.getLocalPath(),
																					true,
																					meetReplyLink,
																					0,
																					null);
																	Message msg = new Message();
																	msg.what = 2;
																	msg.obj = meetReplyLink;
																	mhand.sendMessage(msg);
																	mhand.sendEmptyMessage(4);
																}
															}
														}
													});
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}
							break;
						// A Y coordinate below -10 means the finger is more than 10 px above the
						// pad's top edge; that switches the hint to cancel and sets sendState to 2
						// for the stop callback.
						case MotionEvent.ACTION_MOVE:// 手指移动的时候

							Log.info(tag, "move:" + event.getY());
							boolean isShow = true;
							if (event.getY() < -10) {
								if (isShow) {
									showVoiceRecordToast(2, true);
								}
								sendState = 2;
							}

							break;
						default:
							break;
						}
						return true;
					}
				});
			}
			view = selVoicePopView;
			break;
		// Preview popup: tapping anywhere dismisses it, and the image is reset to the default head
		// picture every time it opens.
		case 4:
			if (showPicView == null) {
				showPicView = inflater.inflate(R.layout.meet_show_pic, null);
				showPicView.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						popWindowSel.dismiss();
					}
				});
				showPicImageView = (ImageView) showPicView
						.findViewById(R.id.imageView1);
			}
			showPicImageView.setImageResource(R.drawable.head_default);
			view = showPicView;
			break;
		// Save popup for one attachment. Before showing it, a caller must set saveAttachPopView's
		// tag to a map with "index" and "rlyMsg", which the save handler reads.
		case 5:// 保存文件
			if (saveAttachPopView == null) {
				saveAttachPopView = inflater.inflate(
						R.layout.meet_pop_attachsave, null);
				saveAttachPopView.setOnClickListener(null);
				View selSeeItem = saveAttachPopView
						.findViewById(R.id.seeAttach);
				if (selSeeItem != null) {
					((ImageView) selSeeItem.findViewById(R.id.imageView1))
							.setImageResource(R.drawable.pop_item_attach_h);
					((TextView) selSeeItem.findViewById(R.id.textView1))
							.setText("预览");
				}
				selSeeItem.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						startActivityForResult(
								AddAttachActivity
										.actionAttachActivity(MeetDetailActiviy.this, null),
								ResultCode.SELECT_ATTACH);
					}
				});
				View selsaveItem = saveAttachPopView
						.findViewById(R.id.seeAttach);
				if (selsaveItem != null) {
					((ImageView) selsaveItem.findViewById(R.id.imageView1))
							.setImageResource(R.drawable.pop_item_attach_h);
					((TextView) selsaveItem.findViewById(R.id.textView1))
							.setText("保存");
				}
				selsaveItem.setOnClickListener(new OnClickListener() {

					@SuppressWarnings("unchecked")
					public void onClick(View v) {
						// An existing local file or a copy under Constant.PATH_ATTACH_MEET counts
						// as already saved. Otherwise the annex status decides: 0, 3 or 10 start a
						// transfer with the upload flag false, 1 reports that a download is
						// running, and 2 reports it done.
						Map<String, Object> value = (Map<String, Object>) saveAttachPopView
								.getTag();
						int index = (Integer) value.get("index");
						MeetingReplyLinkLocal temp = (MeetingReplyLinkLocal) value
								.get("rlyMsg");
						if (temp.getMeetingAnnexs() != null
								&& temp.getMeetingAnnexs().size() > index) {
							MeetingAnnexsLocal attachs = temp
									.getMeetingAnnexs().get(index);
							if (attachs.getLocalPath() != null) {
								Log.info(tag, "本地附件存在" + attachs.getLocalPath());
								File file = new File(attachs.getLocalPath());
								if (file.exists()) {
									// 保存附件成功
									Toast.makeText(MeetDetailActiviy.this,
											"保存成功", Toast.LENGTH_SHORT).show();
									popWindowSel.dismiss();
									return;
								}
							}
							if (attachs.getAnnexPath() != null) {
								File file = new File(
										Constant.PATH_ATTACH_MEET
												+ File.separator
												+ attachs.getAnnexPath());
								if (file.exists()) {
									Log.info(tag, "本地存在"
											+ Constant.PATH_ATTACH_MEET
											+ File.separator
											+ attachs.getAnnexPath());
									// 保存附件成功
									Toast.makeText(MeetDetailActiviy.this,
											"保存成功", Toast.LENGTH_SHORT).show();
									popWindowSel.dismiss();
									return;
								} else {
									switch (attachs.getStatus()) {
									case 0:
									case 3:
									case 10:
										FileUpdownController
												.getInstance(
														MeetDetailActiviy.this)
												.uploadAttach(
														attachs.getAnnexPath(),
														false, temp,
														index, null);
										break;
									case 1:
										Toast.makeText(MeetDetailActiviy.this,
												"正在下载", Toast.LENGTH_SHORT)
												.show();
										break;
									case 2:
										Toast.makeText(MeetDetailActiviy.this,
												"下载成功", Toast.LENGTH_SHORT)
												.show();
										break;

									default:
										break;
									}
								}
							}
						} else {
							Toast.makeText(MeetDetailActiviy.this,
									"文件不存在,保存失败", Toast.LENGTH_SHORT).show();
						}
						popWindowSel.dismiss();
					}
				});
				saveAttachPopView.findViewById(R.id.pop_bg).setOnClickListener(
						new OnClickListener() {

							public void onClick(View v) {
								popWindowSel.dismiss();
							}
						});
			}
			view = saveAttachPopView;
			break;
		// Delete-only context menu: its view and popWindowDelSel are created once, and later calls
		// swap the content view back in.
		case 6:
			if (selPopdeleteView == null) {
				selPopdeleteView = inflater.inflate(R.layout.meet_rly_delete,
						null);
				msgRlyDeleteView = (TextView) selPopdeleteView
						.findViewById(R.id.delete);
				msgRlyDeleteView.setOnClickListener(this);
			}
			if (popWindowDelSel == null) {
				popWindowDelSel = new PopupWindow(selPopdeleteView,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				popWindowDelSel.setFocusable(true);
				popWindowDelSel.setOutsideTouchable(true);
				popWindowDelSel.setBackgroundDrawable(new ColorDrawable());
			} else {
				popWindowDelSel.setContentView(selPopdeleteView);
			}
			// Returns here, so type 6 never reaches the shared bottom popup code below.
			return;

		// Copy-and-delete menu: the padding dimension is applied to the bottom of both entries.
		case 7:
			if (selPopCopydeleteView == null) {
				selPopCopydeleteView = inflater.inflate(
						R.layout.meet_rly_copy_delete, null);
				msgRlyCopyDeleteView = (TextView) selPopCopydeleteView
						.findViewById(R.id.menu_right);
				msgRlyCopyView = (TextView) selPopCopydeleteView
						.findViewById(R.id.menu_left);
				msgRlyCopyDeleteView.setOnClickListener(this);
				msgRlyCopyView.setOnClickListener(this);
				int padding = getResources().getDimensionPixelSize(
						R.dimen.email_item_pop_menu_padding);
				msgRlyCopyView.setPadding(0, 0, 0, padding);
				msgRlyCopyDeleteView.setPadding(0, 0, 0, padding);
			}
			if (popWindowDelSel == null) {
				popWindowDelSel = new PopupWindow(selPopCopydeleteView,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				popWindowDelSel.setFocusable(true);
				popWindowDelSel.setOutsideTouchable(true);
				popWindowDelSel.setBackgroundDrawable(new ColorDrawable());
			} else {
				popWindowDelSel.setContentView(selPopCopydeleteView);
			}
			break;
		default:
			break;
		}
		// popWindowSel is shared by every bottom menu. It is created once at full screen size, and
		// later calls only replace its content view.
		if (popWindowSel == null) {
			popWindowSel = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			popWindowSel.setFocusable(false);
			popWindowSel.setOutsideTouchable(true);
			popWindowSel.setBackgroundDrawable(new ColorDrawable());
			popWindowSel.setFocusable(true);
			// Dismissing any bottom menu releases the recorder or player and drops the reference;
			// later voice or playback actions create a new RecordUtil when they find it null.
			popWindowSel.setOnDismissListener(new OnDismissListener() {

				public void onDismiss() {
					if (mRecordUtil != null) {
						mRecordUtil.release();
						mRecordUtil = null;
					}
				}
			});
		} else {
			popWindowSel.setContentView(view);
		}
		// The keyboard is hidden before the popup is anchored to the bottom of the window, and an
		// open attachment menu is closed behind it.
		hideKeyboard();
		popWindowSel.showAtLocation(backButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		if (menuItemsGroup.getVisibility() == View.VISIBLE) {
			checkMenuAnition();
		}
	}

	/**
	 * Opens a context menu above a reply row. The row's screen position is read after
	 * selPopupWindow prepares popWindowDelSel; the menu is placed a third of the row width from
	 * its left edge and one menu height above its top. For example, a row at (0, 500) that is 300
	 * wide with a menu height of 120 puts the menu at (100, 380).
	 */
	private void showDeleteView(View v, int sel) {
		selPopupWindow(sel);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		int menuHeight = getResources().getDimensionPixelSize(
				R.dimen.email_item_pop_menu_height);
		popWindowDelSel.showAtLocation(v, Gravity.NO_GRAVITY, x + v.getWidth() / 3, y
				- menuHeight);
	}

	/**
	 * The running recording-hint animation, kept so state 2 can stop it.
	 */
	private AnimationDrawable animationDraw;

	/**
	 * Shows or hides the recording hint. State 1 shows the slide-up hint with a looping animation;
	 * state 2 stops that animation and shows the cancel icon and text; false hides the whole view.
	 */
	private void showVoiceRecordToast(int state, boolean isSHow) {
		if (isSHow) {
			voiceRecordingIconView.setVisibility(View.VISIBLE);
			switch (state) {
			case 1:

				recordingToastTextView.setText("手指上滑取消发送");
				recordingToastIconView
						.setBackgroundResource(R.drawable.voice_recording_do_anim);
				animationDraw = (AnimationDrawable) recordingToastIconView
						.getBackground();
				animationDraw.setOneShot(false);
				if (animationDraw != null && !animationDraw.isRunning()) {
					animationDraw.start();
				}
				break;
			case 2:
				// 如果不停后 界面不被关闭
				if (animationDraw != null) {
					animationDraw.stop();
					animationDraw = null;
				}
				recordingToastTextView.setText("松开手指,取消发送");
				recordingToastIconView
						.setBackgroundResource(R.drawable.voice_record_cancle_icon);
				break;
			default:
				break;
			}
		} else {
			voiceRecordingIconView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds a centered custom toast once and reuses it, finding its text and icon views by the
	 * tags "text" and "icon" to update them on each call.
	 */
	public void initToast(Context context, String top_hint, int img_res) {
		if (topToast == null) {
			topToast = Toast.makeText(context, top_hint, Toast.LENGTH_LONG);
			topToast.setGravity(Gravity.CENTER, 0, 0);
			View view = LayoutInflater.from(context).inflate(
					R.layout.toast_img_save, null, false);
			TextView iconView = (TextView) view
					.findViewById(R.id.icon);
			TextView textView = (TextView) view.findViewById(R.id.text);
			textView.setText(top_hint);
			textView.setTag("text");
			iconView.setBackgroundResource(img_res);
			iconView.setTag("icon");
			topToast.setView(view);
			topToast.setDuration(60000);
		}
		((TextView) (topToast.getView().findViewWithTag("text")))
				.setText(top_hint);
		((TextView) (topToast.getView().findViewWithTag("icon")))
				.setBackgroundResource(img_res);
		topToast.show();
	}

	/**
	 * Toggles the attachment menu. Closing plays the hide animation and sets GONE when it ends;
	 * opening sets VISIBLE as the show animation starts. The menu button rotates up or down to
	 * match.
	 */
	private synchronized void checkMenuAnition() {
		if (menuItemsGroup.getVisibility() == View.VISIBLE) {
			Animation animClose = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.mailchat_menu_itmes_hide);
			animClose.setAnimationListener(new AnimationListener() {

				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
					menuItemsGroup.clearAnimation();
					menuItemsGroup.setVisibility(View.GONE);
				}
			});
			menuItemsGroup.startAnimation(animClose);
			Animation animRoate = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.mailchat_menu_sel_rotateup);
			editMenuButton.startAnimation(animRoate);
		} else {
			Animation animOpen = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.mailchat_menu_itmes_show);
			animOpen.setAnimationListener(new AnimationListener() {

				public void onAnimationStart(Animation animation) {
					menuItemsGroup.setVisibility(View.VISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
				}
			});
			menuItemsGroup.startAnimation(animOpen);
			Animation animRoate = AnimationUtils.loadAnimation(
					getApplicationContext(),
					R.anim.mailchat_menu_sel_rotatedown);
			editMenuButton.startAnimation(animRoate);
		}
	}

	/**
	 * Creators delete the meeting through /meeting/delete; other members leave through
	 * /meeting/quitMeeting with their email. The meeting id is the tag object so
	 * recevieReomterDate can remove the local copy.
	 */
	private void deletMeetByid(int meetingId, int positon) {
		if (meetDetails.getEmail().contentEquals(currentUser.getEmail())) {
			Log.info(tag, "删除密会" + positon);
			Map<String, String> map = new HashMap<String, String>();
			map.put("meetingId", meetingId + "");
			HttpController.getInstance(getApplication()).receiverPostData(tag,
					"/meeting/delete", map, meetingId, this);
		} else {
			Log.info(tag, "退出密会" + positon);
			Map<String, String> map = new HashMap<String, String>();
			map.put("meetingId", meetingId + "");
			map.put("email", currentUser.getEmail());
			HttpController.getInstance(getApplication()).receiverPostData(tag,
					"/meeting/quitMeeting", map, meetingId, this);
		}
	}

	/**
	 * Optionally appends replies, then re-sorts and refreshes on the main thread. It is used after
	 * status changes so the adapter shows the new status and time.
	 */
	private synchronized void checkAndShowData(
			List<MeetingReplyLinkLocal> temp) {
		if (temp != null) {
			msgList.addAll(temp);
		}
		runOnUiThread(new Runnable() {

			public void run() {
				// Sorts by getLongtime in ascending order. A reply whose time is larger, or when
				// either time is null, goes after the other, and equal times compare as -1. For
				// example, times 5 and 3 give 1, so 5 sorts after 3.
				Collections.sort(msgList, new Comparator<MeetingReplyLinkLocal>() {

					public int compare(MeetingReplyLinkLocal lhs,
							MeetingReplyLinkLocal rhs) {
						if (lhs.getLongtime() != null) {
							Long time1 = lhs.getLongtime();
							Long time2 = rhs.getLongtime();
							if (time1 == null || time2 == null || time1 > time2) {
								return 1;
							} else {
								return -1;
							}
						}
						return -1;
					}
				});
				meetBaseAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Copies the member lists from an updated meeting when the ids match and refreshes the list;
	 * the header is redrawn by handler case 1, which the caller sends.
	 */
	private synchronized void updateMeetAndUpdateShow(MeetingLinkLocal newMeetLink, int doState) {
		Log.info(tag, "更新密会成员 并更新UI");
		if (newMeetLink != null) {
			if (meetDetails.getMeetingId() == newMeetLink.getMeetingId()) {
				meetDetails.setUserList(newMeetLink.getUserList());
				meetDetails.setAllUsers(newMeetLink.getAllUsers());
				mhand.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Copies server id, status and time from a sent reply onto the matching entry in msgList,
	 * matched by local id, then re-sorts through checkAndShowData so the row moves to its server
	 * time.
	 */
	private void updateMeetRlyTime(final MeetingReplyLinkLocal meetRlyLocal) {
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {

			public void run() {
				// 从后往前找到同一条本地消息，同步服务端返回的信息
				for (int i = msgList.size() - 1; i >= 0; i--) {
					MeetingReplyLinkLocal temp = msgList.get(i);
					if (temp.getLocalId().intValue() == meetRlyLocal
							.getLocalId().intValue()) {
						temp.setReplyId(meetRlyLocal.getReplyId());
						temp.setStatus(meetRlyLocal.getStatus());
						temp.setLongtime(meetRlyLocal.getLongtime());
						temp.setReplyTime(meetRlyLocal.getReplyTime());
						break;
					}
				}
				checkAndShowData(null);
			}
		});
	}

	/**
	 * Main-thread handler created as a field. Pool threads use it for every msgList change that
	 * must reach the adapter; the what codes are 0 refresh, 1 redraw header, 2 add one reply, 3
	 * prepend a history page, 4 scroll to bottom, 5 set meeting attachments, 6 append picked
	 * mentions.
	 */
	private Handler mhand = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				meetBaseAdapter.notifyDataSetChanged();
				break;
			case 1:
				updateAllPersonInfo();
				break;
			// Adds the reply and sorts it into time order, so a reply whose time is older than the
			// last row still lands in place.
			case 2:
				final MeetingReplyLinkLocal temp = (MeetingReplyLinkLocal) msg.obj;
				msgList.add(temp);
				meetBaseAdapter.notifyDataSetChanged();
				Collections.sort(msgList,
						new Comparator<MeetingReplyLinkLocal>() {

							public int compare(MeetingReplyLinkLocal lhs,
									MeetingReplyLinkLocal rhs) {
								if (lhs.getLongtime() != null) {
									Long time1 = lhs.getLongtime();
									Long time2 = rhs.getLongtime();
									if (time1 == null || time2 == null
											|| (time1 > time2)) {
										return 1;
									} else {
										return -1;
									}
								}
								return -1;
							}
						});
				meetBaseAdapter.notifyDataSetChanged();
				break;
			// Prepends an older page and records its first item as tempLast. replyMsg posts only
			// non-empty pages, so msgList.get(0) always has an element here.
			case 3:
				int firstNum = msgList.size();
				List<MeetingReplyLinkLocal> localHistroyMsgs = (List<MeetingReplyLinkLocal>) msg.obj;
				msgList.addAll(0, localHistroyMsgs);
				tempLast = msgList.get(0);
				// On later pages the selection moves to the size before loading; for example, with
				// 20 rows shown and 10 loaded it moves to index 20. The first page keeps the
				// default position.
				if (firstNum != 0 && localHistroyMsgs.size() != 0) {
					final int postion = msgList.size()
							- localHistroyMsgs.size();
					listView.post(new Runnable() {

						public void run() {
							listView.setSelection(postion);
						}
					});
				}
				meetBaseAdapter.notifyDataSetChanged();
				// Turns scroll-triggered paging back on for the next time the list reaches the
				// top.
				listView.setPullRefreshEnd(true);
				break;
			case 4:
				scrollMyListViewToBottom();
				break;
			// Meeting attachments loaded in onCreate replace the empty list, and the adapter
			// redraws the header row.
			case 5:
				List<MeetingAnnexsLocal> attahs = (List<MeetingAnnexsLocal>) msg.obj;
				if (attahs != null) {
					meetDetails.setMeetingAnnexs(attahs);
					meetBaseAdapter.notifyDataSetChanged();
				}
				break;
			// Appends the whole mention buffer to the current text; appending can end the text
			// with an address rather than "@", so the picker does not reopen.
			case 6:
				editView.setText(editView.getText() + tempRlyPerson.toString());
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Empty implementation of the adapter callback interface, so clickReceiver overrides only the
	 * events this screen handles.
	 */
	public class MeetRlyMsgListener implements MainMeetFragment.OnClickReceiver {

		public void onClickMeetCreaterHead(View view, int Position) {

		}

		public void onClickMeetDetail(View view, int Position) {

		}

		public void onReCreateFailedMeet(View view, int Position) {

		}

		public void onClickDeletMeet(View view, int Position) {

		};

		public void onClickSeeMeetPerson(View view, int Position) {

		};

		public void onClickSeeMeetAttachs(View view, int Position) {

		};

		public void onClickAttachListItem(View v, int posion, int index) {

		};

		public void onLongClickAttachListItem(int posion, int index) {

		}

		public void onResendFailedMessage(View view,
				MeetingReplyLinkLocal meetRlyLinkLocal, int position) {

		}

		public void onLongClickMsgRlyItem(View view,
				MeetingReplyLinkLocal meetRlyLinkLocal, int position) {
		}

		public void onClickMessageHead(View view,
				MeetingReplyLinkLocal meetRlyLinkLocal, int position) {
		}

	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * A reading equal to the sensor's maximum range turns the speakerphone on; any closer reading
	 * turns it off so sound goes to the earpiece.
	 */
	public void onSensorChanged(SensorEvent event) {
		float range = event.values[0];
		if (range == mSensor.getMaximumRange()) {
			setVoiceModeSpeakerPhoneOn(true);
		} else {
			setVoiceModeSpeakerPhoneOn(false);
		}
	}

	/**
	 * Handles every POST result on a pool thread. Code 0 is success: a saved reply gets its server
	 * id, status 2 and the time from timeLong, is updated locally and synced into msgList. A
	 * delete or quit removes the local meeting, flags MyApplication to reload meetings and closes
	 * the screen. Code 3 is treated like success for delete and quit.
	 */
	@Override
	public void recevieReomterDate(int code, ResultHead<JsonObject> res,
			String message, final Object tempOjb) {
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {

			public void run() {
				if (code == 0) {
					// The response map supplies the id and the timeLong value; both are parsed
					// from strings before being stored on the reply passed as the tag object.
					if (res.getMethod().contentEquals("/meetingReply/save")) {
						Map<String, String> temp = GsonUtils.jsonToObj(res,
								Map.class);
						if (temp != null) {
							Log.info(tag, "密会id " + temp.get("timeLong"));
						}
						Integer rlyId = Integer.parseInt(temp.get("meetingId"));
						MeetingReplyLinkLocal meetRlyLinkLocal = (MeetingReplyLinkLocal) tempOjb;
						if (rlyId != null && meetRlyLinkLocal != null) {
							meetRlyLinkLocal.setReplyId(rlyId);
							meetRlyLinkLocal.setStatus(2);
							meetRlyLinkLocal.setReplyTime(new Date(Long
									.parseLong(temp.get("timeLong"))));
							meetRlyLinkLocal.setLongtime(Long.parseLong(temp
									.get("timeLong")));
							MeetLocalController
									.getInstance(getApplication())
									.updateMeetRlyMsgLocalNewState(
											meetRlyLinkLocal, 2, null);
							updateMeetRlyTime(meetRlyLinkLocal);
						}
					} else if (res.getMethod().contentEquals("/meeting/delete")) {
						// The tag object is the Integer meeting id that deletMeetByid sent.
						if (tempOjb != null) {
							MeetLocalController
									.getInstance(getApplication())
									.deleteLocalMeet((Integer) tempOjb);
							((MyApplication) getApplication())
									.setNeedReloadMeet(true);
							finish();
						}
					} else if (res.getMethod().contentEquals("/meeting/quitMeeting")) {
						if (tempOjb != null) {
							MeetLocalController
									.getInstance(getApplication())
									.deleteLocalMeet((Integer) tempOjb);
							((MyApplication) getApplication())
									.setNeedReloadMeet(true);
							finish();
						}

					}
				} else if (code == 3) {
					// Code 3 also removes the local meeting and closes the screen for delete and
					// quit.
					if (res.getMethod().contentEquals("/meeting/delete")) {
						if (tempOjb != null) {
							MeetLocalController
									.getInstance(getApplication())
									.deleteLocalMeet((Integer) tempOjb);
							((MyApplication) getApplication())
									.setNeedReloadMeet(true);
							finish();
						}
					} else if (res.getMethod().contentEquals("/meeting/quitMeeting")) {
						if (tempOjb != null) {
							MeetLocalController
									.getInstance(getApplication())
									.deleteLocalMeet((Integer) tempOjb);
							((MyApplication) getApplication())
									.setNeedReloadMeet(true);
							finish();
						}
					}
				} else {
					// Any other code marks a reply as failed with status 3 and re-sorts, so the
					// row shows the failure and onResendFailedMessage can retry it.
					if (tempOjb != null && tempOjb instanceof MeetingReplyLinkLocal) {
						MeetingReplyLinkLocal meetRlyLinkLocal = (MeetingReplyLinkLocal) tempOjb;
						meetRlyLinkLocal.setStatus(3);
						MeetLocalController
								.getInstance(getApplication())
								.updateMeetRlyMsgLocalNewState(meetRlyLinkLocal,
										3, null);
						checkAndShowData(null);
					}
				}
			}
		});
	}

	/**
	 * Receives pushed events. Type 3 is a new reply and also marks the meeting read; 102 closes
	 * the screen; 103 updates members and the header; 104 does the same unless the current user is
	 * no longer a member or the creator, in which case it closes; 105 updates members only.
	 */
	protected void getMessageMeet(int msgType, UserLocal user, Object obj) {
		if (msgType == 3) {
			// 更新读取状态
			MeetLocalController.getInstance(getApplication())
					.updateMeetMsgReadStateBymeeting(currentUser, meetDetails);
			MeetingReplyLinkLocal temp = (MeetingReplyLinkLocal) obj;
			if (temp != null) {
				Log.info(tag,
						"收到回复的消息，更新UI:"
								+ ((MeetingReplyLinkLocal) obj).getMeetingId());
				// A reply is shown only if it belongs to this meeting and was not sent by the
				// current user, because the user's own replies are already added when sent. A
				// missing sender or current user also lets it through.
				if (temp.getMeetingId() == meetDetails.getMeetingId()
						&& (temp.getLinkUser() == null
								|| currentUser == null || !temp
								.getLinkUser().getEmail()
								.contentEquals(currentUser.getEmail()))) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = temp;
					mhand.sendMessage(msg);
				}
			}
		} else {
			switch (msgType) {
			case 102:
				finish();
				break;
			case 103:
				updateMeetAndUpdateShow((MeetingLinkLocal) obj, 0);
				mhand.sendEmptyMessage(1);
				break;
			case 104:
				// currentUser is restored from MyApplication when null, because the membership
				// check reads its email.
				MeetingLinkLocal temp = (MeetingLinkLocal) obj;
				if (temp != null) {
					if(currentUser == null){
						currentUser = ((MyApplication)getApplication()).getCurrentUser();
					}
					// The user still belongs to the meeting if their email is in getAllUsers or
					// they created it; otherwise the screen closes.
					if (!temp.getAllUsers().contains(currentUser.getEmail())&&!currentUser.getEmail().contentEquals(temp.getEmail())) {
						finish();
						return;// 被删除 没有权限接受
					}
				}
				updateMeetAndUpdateShow(temp, 0);
				mhand.sendEmptyMessage(1);
				break;
			case 105:
				updateMeetAndUpdateShow((MeetingLinkLocal) obj, 0);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Applies transfer callbacks for replies of this meeting. Status 3 only refreshes. For
	 * uploads, types 2 and 3 with reply status 2 are synced into msgList; a type 2 in progress
	 * registers the annex with the adapter for progress display. Finished or running downloads of
	 * type 2 refresh the list.
	 */
	@Override
	protected void getFileUpDownData(boolean isUpload, int status,
			Serializable obj, Serializable curAttach, String msg,
			String progress) {
		super.getFileUpDownData(isUpload, status, obj, curAttach, msg, progress);
		if (obj instanceof MeetingReplyLinkLocal) {
			MeetingReplyLinkLocal meetRlyLinkLocal = (MeetingReplyLinkLocal) obj;
			if (meetRlyLinkLocal != null
					&& meetRlyLinkLocal.getMeetingId() == meetDetails.getMeetingId()) {
				if(status == 3){
					mhand.sendEmptyMessage(0);
				}else if (isUpload) {
					// The reply's own status, not the callback status, decides whether the upload
					// step has finished.
					switch (meetRlyLinkLocal.getType()) {
					case 3:
						if (meetRlyLinkLocal.getStatus() == 2) {
							updateMeetRlyTime(meetRlyLinkLocal);
						}
						break;
					case 2:
						if (meetRlyLinkLocal.getStatus() == 2) {
							updateMeetRlyTime(meetRlyLinkLocal);
						} else {
							meetBaseAdapter
									.addTempProgressAttach((MeetingAnnexsLocal) curAttach);
							mhand.sendEmptyMessage(0);
						}
						break;
					default:
						break;
					}
				} else {
					// Downloads only affect type 2 replies, whose rows show attachment state.
					switch (meetRlyLinkLocal.getType()) {
					case 2:
						mhand.sendEmptyMessage(0);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Posted to the list view so the selection runs after the new rows are laid out; getCount() -
	 * 1 is the last row.
	 */
	private void scrollMyListViewToBottom() {
		listView.post(new Runnable() {

			public void run() {
				listView.setSelection(meetBaseAdapter.getCount() - 1);
			}
		});
	}

	/**
	 * Switches the voice route only when the speakerphone state differs from the one asked for.
	 * The mode goes to MODE_IN_CALL to flip the speaker, and the voice-call stream is set to its
	 * maximum volume. After turning the speaker on the mode returns to MODE_NORMAL; after turning
	 * it off it stays in call mode.
	 */
	private void setVoiceModeSpeakerPhoneOn(boolean isSpeakerphoneOn) {
		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		}
		// Despite its name, this holds the maximum voice-call volume, so both branches set the
		// stream to full volume.
		int curVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		if (isSpeakerphoneOn) {
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(true);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL , curVolume, 0);
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		} else {
			if (audioManager.isSpeakerphoneOn()) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(false);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL , curVolume, 0);
			}
		}
	}

	/**
	 * Obtained lazily from the audio service on first use in setVoiceModeSpeakerPhoneOn.
	 */
	private AudioManager audioManager;
	/**
	 * Headset plug receiver: a state of 0 means unplugged and turns the speaker on, 1 means
	 * plugged in and turns it off; broadcasts without a state extra are ignored.
	 */
	private BroadcastReceiver broadcastReceive = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					Log.info(tag, "耳机拔出扬声器模式");
					setVoiceModeSpeakerPhoneOn(true);
				} else if (intent.getIntExtra("state", 0) == 1) {
					Log.info(tag, "耳机插入听筒模式");
					setVoiceModeSpeakerPhoneOn(false);
				}
			}
		}
	};

}
