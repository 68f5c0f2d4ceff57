/*
 * Runs the chat screen for one meeting. It loads stored replies for the meeting passed in the
 * launching Intent and shows them sorted by time in a pull-to-refresh list. The user can send
 * text, emoji, voice, photo, video and file replies, and can copy, forward or delete selected
 * ones. Worker threads, network callbacks, EventBus subscribers and the broadcast receiver mostly
 * post numbered messages to MyHandler, which changes replyList and the adapter on the main thread.
 * Outgoing replies are built as MeetingReplyLinkLocal objects and then either queued on the
 * application task worker or posted to /secret/sendMeetReply; a reply's status becomes 2 on server
 * success and 3 on failure. onCreate must build the views before binding listeners, and onDestroy
 * unregisters the receiver, EventBus and the download listener and then saves the draft.
 */
package com.fendanix.hiibook.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.listviews.view.XListView;
import com.czt.mp3recorder.MP3Recorder;
import com.fsck.k9.Account;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.MeetChatAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.controller.MeetNotcieController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.controller.listener.MeetReplyMsg;
import com.fendanix.hiibook.downloader.DownloadFileInfo;
import com.fendanix.hiibook.downloader.FileDownloader;
import com.fendanix.hiibook.downloader.listener.OnFileDownloadStatusListener;
import com.fendanix.hiibook.downloader.listener.OnRetryableFileDownloadStatusListener;
import com.fendanix.hiibook.emoji.DisplayRules;
import com.fendanix.hiibook.emoji.Emojicon;
import com.fendanix.hiibook.emoji.FaceCategroyAdapter;
import com.fendanix.hiibook.emoji.InputHelper;
import com.fendanix.hiibook.emoji.OnOperationListener;
import com.fendanix.hiibook.emoji.PagerSlidingTabStrip;
import com.fendanix.hiibook.emoji.SoftKeyboardStateHelper;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MediaEmailLocal;
import com.fendanix.hiibook.entitys.MeetNotification;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.FileChooseEvent;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.events.MeetNoticeEvent;
import com.fendanix.hiibook.events.NewMeetLocalSendMsgEvent;
import com.fendanix.hiibook.events.NewMeetMsgEvent;
import com.fendanix.hiibook.events.RefreshMainMeetItemEvent;
import com.fendanix.hiibook.events.RefreshMeetTabPointEvent;
import com.fendanix.hiibook.filemanager.FileManagerActivity;
import com.fendanix.hiibook.model.MeetingRoleAndPermisson;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.model.netclient.bodys.DraftMeet;
import com.fendanix.hiibook.model.netclient.res.NettyData;
import com.fendanix.hiibook.model.viewbean.MeetUpdateBean;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.tasks.DraftMeetHandler;
import com.fendanix.hiibook.tasks.MeetingReplyLinkLocalNewHanlder;
import com.fendanix.hiibook.tasks.ServerDataHandler;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.FileSizeUtil;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;
import com.fendanix.hiibook.utils.ResourceUtils;
import com.fendanix.hiibook.utils.TextCustomUtils;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.Utils;
import com.fendanix.hiibook.utils.grant.PermissionsManager;
import com.fendanix.hiibook.utils.grant.PermissionsResultAction;
import com.fendanix.hiibook.video.ui.PlayVideoActiviy;
import com.fendanix.hiibook.video.ui.RecorderActivity;
import com.fendanix.hiibook.views.CustomRelativeLayout;
import com.fendanix.hiibook.views.CutCopyPasteEditText;
import com.fendanix.hiibook.views.MyBottomMenuDialog;
import com.fendanix.hiibook.views.MyDialog;
import com.fendanix.hiibook.views.MyDialogConfirmExit;
import com.fendanix.hiibook.views.photopicker.PhotoPickerActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 会议聊天主界面，负责发送和接收用户聊天信息，如文字、图片、语音、文件
 */
public class MeetChatActiviy extends Base2Activity implements View.OnClickListener, OnRetryableFileDownloadStatusListener, SoftKeyboardStateHelper.SoftKeyboardStateListener {
	private String logTag = "MeetChatActiviy";
	private XListView listView;
	private TextView leftIcon, rightIcon, titleText;
	private TextView noticeIcon;
	private View titleBar, leftView, rightView, centerView;
	private Button backButton, menuButton;
	private View bottomEditView, bottomEditGroup;
	private View wordView, picView, takePicView, voiceView, videoView, fileView, emojiView, textSendView, meetSendView;

	private View voiceRecordingView;
	private Dialog menuDialog;
	private LayoutInflater inflater;
	private MeetingLinkLocal meetingLink;
	private MeetChatAdapter chatAdapter;
	private DraftMeet draft;
	private MyBottomMenuDialog bottomMenuDialog;
	// 标题栏菜单项
	private View menuItem1, menuItem2, menuItem3;
	private View bottomMenuView;
	private View voiceRecordGroup;
	private ImageView voiceIcon, voiceRecordingIcon;
	private ImageView keyboardSwitchView;
	// 声效动画
	private AnimationDrawable recordAnimation;
	private TextView voiceRecordingText;
	private TextView voiceModeView, forwardView, forwardWithAttachView, deleteView, transmitToMeetView;// 发送到其他会议
	private CutCopyPasteEditText inputEdit;
	private ImageView unreadMsgView,guideView;
	// 正在播放语音的图标
	private ImageView playingVoiceView;
	private RecordUtil recordUtil;
	private MeetingReplyLinkLocal currentReply;
	// 会议角色和与权限
	private MeetingRoleAndPermisson meetingRole;
	/**
	 * TYPE_FILE and TYPE_VOICE also act as recording modes. TYPE_FILE means the recording in
	 * progress will be kept and sent; TYPE_VOICE means the finger slid up and releasing will
	 * discard it. showVoiceRecording uses the same values to choose which overlay to show.
	 */
	public static final int MODE_NONE = 0, TYPE_FILE = 1, TYPE_VOICE = 2;
	private static final String EXTRA_MEET_DETAILS = "meet_details";
	private static final String EXTRA_MSG_NEED_LOCATION = "msg_need_location";
	// 是否需要定位到最新消息
	private boolean needLocation = false;
	private MyDialogConfirmExit exitDialog;
	private MeetingReplyLinkLocal lastReply = null;
	/**
	 * Set by loadPendingReplies from lastReply's local id.
	 */
	private long lastLocalId = 0;
	/**
	 * One recorder is reused for every press of the voice button. The press handler sets its state
	 * to 3 when starting fails or permission is denied, and the release handler only calls stop
	 * when the state is 2.
	 */
	private MP3Recorder recorder = new MP3Recorder();
	private int pendingState = STATE_IDLE;
	private static final int STATE_IDLE = 0, STATE_RECORDING = 1, STATE_CANCEL = 2;
	/**
	 * Updated on every ACTION_MOVE while recording. The background send task reads it after
	 * release and deletes the file instead of sending it when it is TYPE_VOICE.
	 */
	private int recordMode = STATE_RECORDING;
	private MyDialog dialog;
	/**
	 * Reused by sendReply, which clears it and then joins each annex path with commas.
	 */
	private StringBuffer annexPathBuffer = new StringBuffer();
	/**
	 * Top offset of the first visible list row, captured when the root layout reports a size
	 * change. It is used to shift the list by the keyboard height so the same rows stay in view.
	 */
	private int savedScrollTop = 0;
	private Handler mainHandler;
	/**
	 * Set by scrollToBottom after it jumps to the end. The next keyboard-hidden layout change
	 * reads and clears it, and then jumps to the last row instead of restoring the offset.
	 */
	private boolean scrollToBottom = false;
	private boolean headsetPlugged = false;
	private int pendingCount = 0;
	/**
	 * Despite its name, this holds the fourth argument of onScroll, which AbsListView passes as
	 * the total item count. The idle-scroll check compares it with the meeting's message count.
	 */
	private int lastVisibleItem = 0;
	/**
	 * Content of the draft loaded from storage through handler message 7. saveDraft checks it so
	 * that erasing a previously saved draft is still written back.
	 */
	private String draftText = "";

	private ViewPager facePager;
	private RelativeLayout toolboxLayout;
	private PagerSlidingTabStrip faceTabs;
	private FaceCategroyAdapter faceAdapter;
	private List<String> faceImagePaths;

	private OnOperationListener operationListener;
	private OnToolBoxListener toolBoxListener;
	private SoftKeyboardStateHelper keyboardStateHelper;
	private boolean keyboardShown = false;
	private EmoticonHandler emoticonHandler;
	/**
	 * Target of almost every cross-thread UI update in this class. Message codes are handled in
	 * MyHandler.handleMessage.
	 */
	private MyHandler handler = new MyHandler(MeetChatActiviy.this);

	/**
	 * Face category currently loaded in the emoji pager. Tapping the emoji button again for the
	 * same category closes the panel instead of reloading it.
	 */
	private int faceCategoryType = 0;// 当前表情分类
	/**
	 * Backing list of the chat adapter. It is re-sorted by longtime in ascending order after each
	 * bulk change, so index 0 is the oldest reply shown and the last index is the newest.
	 */
	private List<MeetingReplyLinkLocal> replyList = new ArrayList<MeetingReplyLinkLocal>();
	/**
	 * Replies queried from local storage for the unread-jump feature (loadOfflineReplies).
	 * loadPendingReplies later prepends the entries older than the oldest shown reply.
	 */
	private List<MeetingReplyLinkLocal> historyReplies = new ArrayList<MeetingReplyLinkLocal>();

	/**
	 * Main-thread dispatcher that holds the activity only weakly. Background code sends it a what
	 * code, plus an object when needed, and each case changes the reply list, the adapter or
	 * navigation.
	 */
	private class MyHandler extends Handler {
		private final WeakReference<MeetChatActiviy> activityRef;

		public MyHandler(MeetChatActiviy activity) {
			activityRef = new WeakReference<MeetChatActiviy>(activity);
		}

		@TargetApi(21)
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final MeetChatActiviy activity = activityRef.get();
			// The weak reference is cleared once the activity is collected, and then the message
			// is dropped.
			if (activity != null) {
				MeetChatAdapter adapter = activity.getChatAdapter();
				List<MeetingReplyLinkLocal> replyList = activity.getReplyList();
				MeetingLinkLocal meetingLink = activity.getMeetingLink();
				boolean needLocation = activity.isNeedLocation();
				final XListView listView = activity.getListView();
				activity.getExitDialog();
				switch (msg.what) {
				case 0: {// 更新用户头像和人数
					adapter.notifyDataSetChanged();
					break;
				}
				// Appends an incoming or re-sent reply and re-sorts by time. A reply with a null
				// longtime is treated as smaller than anything.
				case 2: {// 新消息到来
					replyList.add((MeetingReplyLinkLocal) msg.obj);
					adapter.notifyDataSetChanged();
					Collections.sort(replyList, new Comparator<MeetingReplyLinkLocal>() {
						public int compare(MeetingReplyLinkLocal lhs, MeetingReplyLinkLocal rhs) {
							if (lhs.getLongtime() == null) {
								return -1;
							}
							Long f1 = lhs.getLongtime();
							Long f2 = rhs.getLongtime();
							if (f1 == null || f2 == null) {
								return 1;
							}
							if (f1 > f2) {
								return 1;
							} else {
								return -1;
							}
						}
					});
					// Scrolls only when the user is already near the end. Example: with 30 rows
					// and last visible position 27, 27 >= 30 - 3, so message 4 jumps to the newest
					// reply; a user reading further up keeps their position.
					adapter.notifyDataSetChanged();
					// 用户浏览到底部，进行消息定位
					if (listView != null && listView.getLastVisiblePosition() >= listView.getCount() - 3) {
						sendEmptyMessage(4);
					}
					break;
				}
				case 3: {// 刷新列表
					// Handles a page from replyCallback. The old size and the first row's top
					// offset are captured before older replies are inserted, so the view can be
					// restored afterwards.
					int oldSize = replyList.size();
					View view = listView.getChildAt(0);
					int top = (view == null) ? 0 : view.getTop();

					List<MeetingReplyLinkLocal> more = (List<MeetingReplyLinkLocal>) msg.obj;
					replyList.addAll(0, more);
					Collections.sort(replyList, new Comparator<MeetingReplyLinkLocal>() {
						public int compare(MeetingReplyLinkLocal lhs, MeetingReplyLinkLocal rhs) {
							if (lhs.getLongtime() == null) {
								return -1;
							}
							Long f1 = lhs.getLongtime();
							Long f2 = rhs.getLongtime();
							if (f1 == null || f2 == null) {
								return 1;
							}
							if (f1 > f2) {
								return 1;
							} else {
								return -1;
							}
						}
					});
					adapter.notifyDataSetChanged();
					// On the first page, or when no rows came back, the list either points at the
					// meeting's newest reply (location mode) or, if it was empty before, scrolls
					// to the bottom.
					if (oldSize == 0 || more.size() == 0) {
						if (needLocation) {
							for (int i = 0; i < replyList.size(); i++) {
								// 进行消息定位
								if (replyList.get(i).getLocalId().intValue() == meetingLink.getMeetRlyNew().getLocalId().intValue()) {
									replyList.get(i).setPointToMsg(true);
									final int position = i;
									listView.post(new Runnable() {
										@Override
										public void run() {
											listView.setSelection(position);
										}
									});
									break;
								}
							}
						} else {
							if (oldSize == 0) {
								sendEmptyMessage(4);
							}
						}
					} else {
						// Keeps the previously first row in place. Example: oldSize 20 and 15
						// older rows added gives size 35, so position 35 - 20 = 15 is selected
						// with the same top offset.
						listView.setSelectionFromTop(replyList.size() - oldSize, top);
					}
					// Marks the refresh as finished; onRefresh ignores pulls until this flag is
					// true again.
					listView.setPullRefreshEnd(true);
					break;
				}
				case 4: {
					activity.scrollToBottom();
					break;
				}
				case 5: {
					List<MeetingAnnexsLocal> meetingAnnexsList = (List<MeetingAnnexsLocal>) msg.obj;
					if (meetingAnnexsList != null) {
						meetingLink.setMeetingAnnexs(meetingAnnexsList);
						adapter.notifyDataSetChanged();
					}
					break;
				}
				case 7: {
					// Draft loaded by MeetLocalController.loadDraft. Content with both '[' and ']'
					// is turned into emoji spans before it is shown. draftText keeps the raw
					// content for saveDraft.
					activity.draft = (DraftMeet) msg.obj;
					if (activity.draft != null) {
						String content = activity.draft.getContent();
						if (!TextUtils.isEmpty(content) && content.indexOf("[") != -1 && content.indexOf("]") != -1) {
							InputHelper inputHelper = new InputHelper(MeetChatActiviy.this);
							Spannable span = inputHelper.toEmojiSpannable(activity.inputEdit.getResources(), content);
							activity.inputEdit.setText(span);
						} else {
							activity.inputEdit.setText(content);
						}

						activity.draftText = activity.draft.getContent();
					}
					break;
				}
				case 8: {// 获取到离线消息后
					if (listView != null) {
						// No more stored replies for this meeting, so pull-to-refresh is switched
						// off and the pending refresh is closed.
						listView.setPullRefreshEnable(false);
						listView.setPullRefreshEnd(true);
					}
					break;
				}
				case 9: {// 获取到离线消息后
					// Prepends the older offline replies collected by loadPendingReplies, re-sorts
					// them, and moves to the top so the user sees the oldest unread reply first.
					replyList.addAll(0, (List<MeetingReplyLinkLocal>) msg.obj);
					Collections.sort(replyList, new Comparator<MeetingReplyLinkLocal>() {
						public int compare(MeetingReplyLinkLocal lhs, MeetingReplyLinkLocal rhs) {
							if (lhs.getLongtime() == null) {
								return -1;
							}
							Long f1 = lhs.getLongtime();
							Long f2 = rhs.getLongtime();
							if (f1 == null || f2 == null) {
								return 1;
							}
							if (f1 > f2) {
								return 1;
							} else {
								return -1;
							}
						}
					});
					adapter.notifyDataSetChanged();
					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(0);
						}
					});
					break;
				}
				case 10: {
					MeetingReplyLinkLocal reply = (MeetingReplyLinkLocal) msg.obj;
					if (reply != null && reply.getLocalId() != null) {
						// Redraws only the row for this reply, for example after upload progress
						// or a status change. A reply without a local id cannot be matched and is
						// skipped.
						adapter.refreshItem(listView, reply);
					}
					break;
				}
				case 11: {
					MeetingReplyLinkLocal reply = (MeetingReplyLinkLocal) msg.obj;
					if (reply != null) {
						// Appends a reply sent locally, without sorting, and always scrolls to the
						// bottom so the sender sees their own message.
						replyList.add(reply);
						adapter.notifyDataSetChanged();
					}

					sendEmptyMessage(4);
					break;
				}
				case 12: {
					if (msg.obj != null) {
						Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 13:// 消息转发到邮件
				{
					// Builds a forward-by-email setting from the selected reply, opens the mail
					// writer with it, and leaves selection mode.
					WriteEmailSet forward = WriteEmailSet.generateFwdMeetData((MeetingReplyLinkLocal) msg.obj);
					Bundle args = new Bundle();
					args.putSerializable("extra_write_init_setting", forward);
					MeetChatActiviy.this.openActivity(WriteEmailActivity.class, args);
					activity.toggleBottomMenu(false);
					break;
				}
				case 14:// 消息转发到会议
				{
					// Opens the meeting picker with the selected reply and leaves selection mode.
					activity.startActivity(MeetTransmitToActivity.createIntent(activity, null, (MeetingReplyLinkLocal) msg.obj));
					activity.toggleBottomMenu(false);
					break;
				}
				case 15: {
					if (msg.obj != null) {
						// Closes the screen only when a message text was attached.
						activity.finish();
					}
					break;
				}
				case 16: {
					// Shows the unread-notice badge on the centre title area.
					if (MeetChatActiviy.this.noticeIcon != null) {
						MeetChatActiviy.this.noticeIcon.setVisibility(View.VISIBLE);
					}
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * Builds the launch Intent with location mode off.
	 */
	public static Intent createIntent(Context context, Account account, MeetingLinkLocal meeting) {
		return createIntent(context, account, meeting, false);
	}

	/**
	 * @param needLocation
	 *            true:定位到新消息位置
	 */
	public static Intent createIntent(Context context, Account account, MeetingLinkLocal meeting, boolean needLocation) {
		Intent intent = new Intent(context, MeetChatActiviy.class);
		if (null != account) {
			intent.putExtra("account", account.getUuid());
		}
		// Location mode needs the meeting's newest reply to find its target, so it is forced off
		// when the meeting has none.
		if (meeting.getMeetRlyNew() == null) {
			needLocation = false;
		}
		intent.putExtra(EXTRA_MEET_DETAILS, meeting);
		intent.putExtra(EXTRA_MSG_NEED_LOCATION, needLocation);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the chat is open.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.meet_detail2);
		inflater = LayoutInflater.from(this);
		meetingLink = (MeetingLinkLocal) getIntent().getSerializableExtra(EXTRA_MEET_DETAILS);
		needLocation = getIntent().getBooleanExtra(EXTRA_MSG_NEED_LOCATION, false);
		// Without meeting details there is nothing to show, so the activity closes before any view
		// or listener is set up.
		if (meetingLink == null) {
			finish();
		} else {
			mainHandler = new Handler();
			initViews();
			bindListeners();
			// One receiver handles headset plug, screen-on and file-send progress broadcasts.
			// onDestroy unregisters it.
			IntentFilter headSetFilter = new IntentFilter();
			headSetFilter.addAction("android.intent.action.HEADSET_PLUG");
			headSetFilter.addAction("android.intent.action.SCREEN_ON");
			headSetFilter.addAction("com.way.filesend");
			this.registerReceiver(headsetReceiver, headSetFilter);
			EventBus.getDefault().register(this);
			FileDownloader.registerDownloadStatusListener(this);
			showGuideIfNeeded();
			// Location mode loads replies starting from the meeting's newest reply; otherwise the
			// newest page is loaded, with lastReply still null. Both deliver their results to
			// replyCallback.
			if (needLocation) {
				MeetLocalController.getInstance(getApplication()).loadRepliesSince(userLocal, meetingLink, meetingLink.getMeetRlyNew(), 0L,
						replyCallback);
			} else {
				MeetLocalController.getInstance(getApplication()).loadMeetingReplies(userLocal, meetingLink, lastReply, replyCallback);
			}
			// Runs the offline history load, read marking, draft load and notice count off the
			// main thread.
			new UpdateDataAsyncTask().execute();
			loadRoleAndPermission(meetingLink);
			setVideoPickListener();
		}
	}

	private void showGuideIfNeeded(){
		// Shows the guide image once: after it is shown, the preference is set to false. The
		// image's tag records which guide drawable is displayed.
		boolean shouldShow = MyApplication.getInstance().consumeHintFlag("shwo_meet_chat_gudie");
		if(shouldShow){
			guideView.setTag(R.drawable.main_meet_chat_gudie1);
			guideView.setImageResource(R.drawable.main_meet_chat_gudie1);
			guideView.setVisibility(View.VISIBLE);
			MyApplication.getInstance().putBooleanPref("shwo_meet_chat_gudie",false);
		}else{
			guideView.setVisibility(View.GONE);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initViews() {
		voiceRecordingView = findViewById(R.id.voice_recording_view);
		voiceRecordingIcon = (ImageView) voiceRecordingView.findViewById(R.id.icon);
		voiceRecordingText = (TextView) voiceRecordingView.findViewById(R.id.text);
		titleBar = findViewById(R.id.main_title);
		titleBar.setBackgroundResource(R.drawable.main_title_bg);
		backButton = (Button) titleBar.findViewById(R.id.back);
		titleText = (TextView) titleBar.findViewById(R.id.title);
		menuButton = (Button) titleBar.findViewById(R.id.menu);
		backButton.setBackgroundResource(R.drawable.button_back_sel);
		// The meeting theme is rendered as HTML, so markup in the theme is shown styled.
		titleText.setText(Html.fromHtml(meetingLink.getTheme()));
		menuButton.setBackgroundResource(R.drawable.meet_detail_menu_new_right);
		menuButton.setVisibility(View.VISIBLE);
		listView = (XListView) findViewById(R.id.listView1);

		chatAdapter = new MeetChatAdapter(this, replyList);
		chatAdapter.setCurrentUser(userLocal);
		chatAdapter.setListerner(itemClickListener);

		leftView = findViewById(R.id.left);
		listView.setAdapter(chatAdapter);
		chatAdapter.notifyDataSetChanged();
		listView.setPullRefreshEnd(false);
		leftIcon = (TextView) leftView.findViewById(R.id.leftIcon);
		// The invite icon looks disabled for anyone whose email differs from the meeting's email.
		// onClick applies the same test before opening the invite screen.
		if (!userLocal.getEmail().contentEquals(meetingLink.getEmail())) {
			leftIcon.setBackgroundResource(R.drawable.button_meet_invitefriend_no_sel);
		}
		rightView = findViewById(R.id.right);
		rightIcon = (TextView) rightView.findViewById(R.id.rightIcon);

		centerView = findViewById(R.id.center);
		noticeIcon = (TextView) centerView.findViewById(R.id.noticeIcon);
		centerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeIcon.setVisibility(View.GONE);
				startActivity(MeetNoticeListActivity.newIntent(MeetChatActiviy.this, meetingLink));
			}
		});

		unreadMsgView = (ImageView) findViewById(R.id.seeUnreadMsgView);
		// The unread button's tag is its state: 0 means shown and offline history not yet merged,
		// 2 means loading, 3 means nothing pending. Example: a meeting with 20 unread messages
		// opened normally gets tag 0 and a visible button.
		if (needLocation || meetingLink.getMsgNum() < 15) {
			unreadMsgView.setTag(3);
		} else {
			unreadMsgView.setTag(0);
			unreadMsgView.setVisibility(View.VISIBLE);
		}

		inputEdit = (CutCopyPasteEditText) findViewById(R.id.meetEdit);

		initVoiceRecordGroup();

		bottomEditView = findViewById(R.id.bottome_edit);
		bottomEditGroup = findViewById(R.id.bottome_edit_group);
		wordView = bottomEditGroup.findViewById(R.id.word);
		((ImageView) wordView.findViewById(R.id.menu_icon)).setImageResource(R.drawable.meet_chat_text_nor);

		picView = bottomEditGroup.findViewById(R.id.pic);
		((ImageView) picView.findViewById(R.id.menu_icon)).setImageResource(R.drawable.meet_chat_camera_nor);

		takePicView = bottomEditGroup.findViewById(R.id.take_pic);
		((ImageView) takePicView.findViewById(R.id.menu_icon)).setImageResource(R.drawable.meet_chat_camera_nor);

		voiceView = bottomEditGroup.findViewById(R.id.vocie);

		videoView = bottomEditGroup.findViewById(R.id.video);
		((ImageView) videoView.findViewById(R.id.menu_icon)).setImageResource(R.drawable.meet_chat_video_nor);

		fileView = bottomEditGroup.findViewById(R.id.file);
		((ImageView) fileView.findViewById(R.id.menu_icon)).setImageResource(R.drawable.meet_chat_file_nor);

		emojiView = bottomEditGroup.findViewById(R.id.emoji);
		((ImageView) emojiView.findViewById(R.id.menu_icon)).setImageResource(R.drawable.biaoqing_add);

		meetSendView = bottomEditGroup.findViewById(R.id.meetSend);
		((ImageView) meetSendView.findViewById(R.id.menu_icon)).setImageResource(R.drawable.meet_chat_send_nor);
		textSendView = bottomEditGroup.findViewById(R.id.textSend);

		bottomMenuView = findViewById(R.id.bottome_menu);
		voiceModeView = (TextView) findViewById(R.id.voice_mode);
		voiceModeView.setTag(true);
		forwardView = (TextView) findViewById(R.id.zhuanfa);
		forwardView.setText(getResources().getString(R.string.mainMailItem_copy));
		forwardWithAttachView = (TextView) findViewById(R.id.zhuanfaWidthAttach);
		deleteView = (TextView) findViewById(R.id.delete);
		transmitToMeetView = (TextView) findViewById(R.id.transmitToMeet);
		initMenuDialog();

		dialog = new MyDialog(MeetChatActiviy.this, R.style.framedialog);

		// Any touch on the chat background dismisses the soft keyboard. Returning false lets the
		// touch continue to the views below.
		findViewById(R.id.meet_bg).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// handle screen touches for autoHide
				if (keyboardShown) {
					hideKeyboard();
				}
				return false;
			}
		});

		((CustomRelativeLayout) findViewById(R.id.bg)).setOnSizeChangedListener(new CustomRelativeLayout.onSizeChangedListener() {

			@Override
			public void onSizeChanged(final boolean flag, final int value) {
				// The flag is true when the keyboard appears and value is the height change. The
				// list is shifted by that amount in a posted runnable, so the shift runs after the
				// resize layout.
				keyboardShown = flag;
				Log.debug(logTag, "showKeyboard " + flag + " " + value + " " + savedScrollTop);
				if (MeetChatActiviy.this.listView.getChildAt(0) != null) {
					MeetChatActiviy.this.savedScrollTop = MeetChatActiviy.this.listView.getChildAt(0).getTop();
					if (flag) {
						listView.post(new Runnable() {
							@TargetApi(21)
							@Override
							public void run() {
								listView.setSelectionFromTop(listView.getFirstVisiblePosition(), savedScrollTop - value);
							}
						});
					} else {
						listView.post(new Runnable() {
							@TargetApi(21)
							@Override
							public void run() {
								// After an explicit scroll-to-bottom the jump is repeated here,
								// because restoring the old offset would move the list away from
								// the end.
								if (scrollToBottom) {
									scrollToBottom = false;
									listView.setSelection(chatAdapter.getCount());
								} else {
									listView.setSelectionFromTop(listView.getFirstVisiblePosition(), savedScrollTop + value);
								}
							}
						});
					}

				}
			}
		});

		initFacePanel();
		initCutCopyPaste();
		guideView = (ImageView)findViewById(R.id.guide);
	}

	/**
	 * 处理复制和粘贴内容，在粘贴的时候有可能带有字符串表情，所以需要进行字符串解析
	 */
	private void initCutCopyPaste() {
		inputEdit.setOnCutCopyPasteListener(new CutCopyPasteEditText.OnCutCopyPasteListener() {
			@Override
			public void onCut() {
			}

			@Override
			public void onCopy() {
			}

			@Override
			public void onPaste() {
				String contentText = getClipboardText(MeetChatActiviy.this);
				// Only text containing both '[' and ']' is treated as possibly holding emoji
				// codes. The whole field is then rebuilt as the current text plus the clipboard
				// text converted to spans, and the cursor is put at the end.
				if (contentText.indexOf("[") != -1 && contentText.indexOf("]") != -1) {
					String content = inputEdit.getText().toString();
					InputHelper inputHelper = new InputHelper(MeetChatActiviy.this);
					Spannable span = inputHelper.toEmojiSpannable(getResources(), content + contentText);
					inputEdit.setText(span);

					// 设置选中位置在文本末尾
					CharSequence text = inputEdit.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}

				}
			}
		});
	}

	@SuppressLint("NewApi")
	public String getClipboardText(final Context context) {
		// Before Honeycomb the legacy text clipboard is used; newer systems read the first item of
		// the primary clip. An empty clipboard on newer systems yields "".
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence text = clipboardManager.getText();
			return text.toString();

		} else {
			android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			context.getContentResolver();

			ClipData clipData = cm.getPrimaryClip();

			if (null == clipData) {
				return "";
			}

			// Only the first clip item is read; other items are ignored.
			ClipData.Item item = clipData.getItemAt(0);

			item.getUri();

			return readClipText(context, item).toString();
		}
	}

	@SuppressLint("NewApi")
	public CharSequence readClipText(final Context context, final ClipData.Item item) {
		CharSequence text;
		// Returns the item text when present. Otherwise it tries the item's URI as a text stream,
		// then the item's Intent as a URI string, and otherwise returns "".
		text = item.getText();
		if (text == null) {
			final Uri uri = item.getUri();
			if (uri != null) {
				final String url = uri.toString();
				FileInputStream stream = null;
				try {
					// Asks the content provider for any text MIME type and reads it as UTF-8 in
					// 8192-character chunks.
					final AssetFileDescriptor descr = context.getContentResolver().openTypedAssetFileDescriptor(uri, "text/*", null);

					stream = descr.createInputStream();
					final InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
					final StringBuilder builder = new StringBuilder(128);
					final char[] buffer = new char[8192];
					int len;
					while ((len = reader.read(buffer)) > 0) {
						builder.append(buffer, 0, len);
					}
					text = builder.toString();
					return text;
				} catch (final FileNotFoundException e) {
					// Ignore.
				} catch (final IOException e) {
					// On a read error the exception's text is returned as the clip text. When the
					// URI cannot be opened, the method falls through and returns the URI string.
					Log.error("ClippedData", "Failure loading text", e);
					return e.toString();
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (final IOException e) {
						}
					}
				}
				return url;
			} else {
				final Intent intent = item.getIntent();
				if (intent != null) {
					return intent.toUri(Intent.URI_INTENT_SCHEME);
				} else {
					return "";
				}
			}
		}
		return text;
	}

	private void initFacePanel() {
		// Listens for the soft keyboard opening so the face panel can be hidden; see
		// onSoftKeyboardOpened.
		keyboardStateHelper = new SoftKeyboardStateHelper(getWindow().getDecorView());
		keyboardStateHelper.addSoftKeyboardStateListener(this);

		toolboxLayout = (RelativeLayout) findViewById(R.id.toolbox_layout_face);
		facePager = (ViewPager) findViewById(R.id.toolbox_pagers_face);
		faceTabs = (PagerSlidingTabStrip) findViewById(R.id.toolbox_tabs);
		faceAdapter = new FaceCategroyAdapter(getSupportFragmentManager(), 1);

		emojiView.setOnClickListener(createFaceTabClickListener(1));

		inputEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFacePanel();
			}
		});

	}

	private void showNoticeBadgeIfNeeded() {
		// Counts unread meeting notices for this user and meeting. It runs on the async task's
		// thread, so the badge is shown through handler message 16.
		long unread = MeetNotcieController.getInstance(getApplication()).countUnread(userLocal, meetingLink.getMeetingId());
		if (unread > 0) {
			handler.sendEmptyMessage(16);
		}
	}

	private View.OnClickListener createFaceTabClickListener(final int type) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the emoji button while the panel already shows the same category swaps
				// back to the keyboard. Otherwise the category is loaded and the panel is opened.
				if (MeetChatActiviy.this.isFacePanelShown() && type == faceCategoryType) {
					hideFacePanel();
					showSoftInput();
				} else {
					loadFaceCategory(type);
					showFacePanel();
				}
			}
		};
	}

	private void loadFaceCategory(final int type) {
		faceAdapter = new FaceCategroyAdapter(getSupportFragmentManager(), type);
		// A chosen emoji is inserted at the cursor by InputHelper, and the delete key on the panel
		// removes one character or emoji through DisplayRules.backspace.
		faceAdapter.setOnOperationListener(new OnOperationListener() {
			@Override
			public void onPackageSelected(String packageName) {
			}

			@Override
			public void onEmojiSelected(Emojicon emojicon) {
				InputHelper inputHelper = new InputHelper(MeetChatActiviy.this);
				inputHelper.input(inputEdit, emojicon);
			}

			@Override
			public void onEmojiDeleted(Emojicon emojicon) {
				DisplayRules.backspace(inputEdit);
			}

			@Override
			public void onFunctionSelected(int position) {
			}
		});

		faceCategoryType = type;
		List<String> paths = new ArrayList<String>();
		File externalStorageFile = new File("");
		if (externalStorageFile.isDirectory()) {
			File[] files = externalStorageFile.listFiles();
			for (File file : files) {
				if (!file.isHidden())
					paths.add(file.getAbsolutePath());
			}
		}
		showFacePages(paths);
	}

	public void showFacePages(List<String> pages) {
		faceImagePaths = pages;
		faceAdapter.setImagePaths(pages);
		facePager.setAdapter(faceAdapter);
		faceTabs.setViewPager(facePager);
		if (faceCategoryType == 2) {
			faceTabs.setVisibility(View.GONE);
		} else {
			// The tab strip is shown only when there is at least one page path. Example: 0 paths
			// gives 0 + 1 < 2, so it is hidden; 1 path gives 2, so it is visible. Category 2
			// always hides it.
			if (pages.size() + 1 < 2) {
				faceTabs.setVisibility(View.GONE);
			} else {
				faceTabs.setVisibility(View.VISIBLE);
			}
		}
	}

	public void showFacePanel() {
		hideSoftInput();
		// The keyboard is asked to hide first, and the panel appears 50 ms later; the emoji icon
		// then shows a keyboard symbol so the next tap switches back.
		toolboxLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				toolboxLayout.setVisibility(View.VISIBLE);
				((ImageView) emojiView.findViewById(R.id.menu_icon)).setImageResource(R.drawable.jianpan);
				if (toolBoxListener != null) {
					toolBoxListener.onToolBoxShown();
				}
			}
		}, 50);
	}

	public boolean isFacePanelShown() {
		return toolboxLayout.getVisibility() == View.VISIBLE;
	}

	public void hideFacePanel() {
		toolboxLayout.setVisibility(View.GONE);
		((ImageView) emojiView.findViewById(R.id.menu_icon)).setImageResource(R.drawable.biaoqing_add);
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Only hides the keyboard when an input method is active and some view has focus, because
		// the window token comes from the focused view.
		if (imm.isActive() && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the focused view's window token, so a view must hold focus when this is called.
		imm.showSoftInputFromInputMethod(getCurrentFocus().getWindowToken(), 0);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void bindListeners() {
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(MeetInfoActivity.createIntent(currentActivity, null, meetingLink));
			}
		});
		guideView.setOnClickListener(this);
		menuItem1.setOnClickListener(this);
		menuItem2.setOnClickListener(this);
		menuItem3.setOnClickListener(this);
		transmitToMeetView.setOnClickListener(this);
		forwardWithAttachView.setOnClickListener(this);
		voiceModeView.setOnClickListener(this);
		forwardView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		unreadMsgView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		leftIcon.setOnClickListener(this);
		rightIcon.setOnClickListener(this);
		// Taps on the wider left and right areas are forwarded to their icons, so both share the
		// onClick handling.
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				leftIcon.performClick();
			}
		});
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rightIcon.performClick();
			}
		});
		picView.setOnClickListener(this);
		takePicView.setOnClickListener(this);
		voiceView.setOnClickListener(this);
		videoView.setOnClickListener(this);
		fileView.setOnClickListener(this);
		meetSendView.setOnClickListener(this);
		textSendView.setOnClickListener(this);
		// Only pull-down refresh (older replies) is used; pull-up loading is switched off.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				// The hint is cleared while the field has focus and put back when focus leaves.
				if (hasFocus) {
					inputEdit.setHint("");
				} else {
					inputEdit.setHint(getResources().getString(R.string.meet_rly_sendEdit_hintText));
				}
			}
		});
		emoticonHandler = new EmoticonHandler(inputEdit);

		// Scrolling by touch or fling hides the keyboard. When scrolling stops, the unread button
		// is hidden once the total row count passes the meeting's message count.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int state) {
				switch (state) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					hideKeyboard();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (unreadMsgView.getVisibility() == View.VISIBLE) {
						if (lastVisibleItem > meetingLink.getMsgNum()) {
							hideUnreadButton();
						}
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int arg1, int arg2, int visibleItemCount) {
				lastVisibleItem = visibleItemCount;
			}
		});

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Loads the next older page only when the previous refresh has finished and the
				// unread button is not loading (state 3 or 0). The oldest shown reply, index 0, is
				// the anchor, or null for an empty list.
				int state = (Integer) unreadMsgView.getTag();
				if (listView.isPullRefreshEnd() && (state == 3 || state == 0)) {
					listView.setPullRefreshEnd(false);
					if (replyList.size() > 0) {
						lastReply = replyList.get(0);
					} else {
						lastReply = null;
					}
					MeetLocalController.getInstance(getApplication()).loadMeetingReplies(userLocal, meetingLink, lastReply, replyCallback);
				}
			}

			@Override
			public void onLoadMore() {
				// Pull-up loading is disabled in bindListeners; this only resets the footer and
				// refresh time after 2 seconds.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						chatAdapter.notifyDataSetChanged();
						listView.stopRefresh();
						listView.stopLoadMore();
						listView.setRefreshTime(DateUtils.formatRelativeDate(new Date(System.currentTimeMillis())));
					}
				}, 2000);
			}
		});
	}

	private void initVoiceRecordGroup() {
		voiceRecordGroup = findViewById(R.id.voice_recoid_group);
		keyboardSwitchView = (ImageView) voiceRecordGroup.findViewById(R.id.keyboardView);
		// The keyboard icon inside the voice group returns to text input mode.
		keyboardSwitchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchVoiceMode(false);
			}
		});
		// A tap on the whole voice group is forwarded to the record icon.
		voiceRecordGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voiceIcon.performClick();
			}
		});
		voiceIcon = (ImageView) voiceRecordGroup.findViewById(R.id.voice_cion);
		voiceIcon.setImageResource(R.drawable.voice_record_nor);

		// Press-and-hold recording. DOWN starts an MP3 file, MOVE above the button switches to
		// cancel mode, and UP or CANCEL stops the recorder, checks the length and sends the file
		// in the background. Returning true keeps receiving the move and up events.
		voiceRecordGroup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// 请求应用运行权限
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
						// From API 23 on, recording starts only after RECORD_AUDIO is granted;
						// older systems start directly in the else branch.
						PermissionsManager.getInstance().requestPermissions(MeetChatActiviy.this,
								new String[] { Manifest.permission.RECORD_AUDIO }, new PermissionsResultAction() {
									@Override
									public void onGranted() {
										// 获得授权后，进行的操作
										showVoiceRecording(TYPE_FILE, true);
										voiceIcon.setImageResource(R.drawable.voice_record_h);
										// The press time is stored in the icon's tag. Release
										// reads it to measure the length, and a null tag means no
										// recording was started.
										voiceIcon.setTag(System.currentTimeMillis());

										recordMode = TYPE_FILE;
										try {
											// Each recording gets its own file named by the
											// current time in milliseconds under
											// Constant.RECORD_PATH.
											recorder.start(Constant.RECORD_PATH + System.currentTimeMillis() + ".mp3");
										} catch (Exception e) {
											Log.warn(logTag, e.getMessage(), e);
											// Marks the recorder as failed (state 3) so the
											// release handler does not call stop on a recorder
											// that never started.
											recorder.setState(3);
											Toast.makeText(MeetChatActiviy.this,
													getResources().getString(R.string.record_voice_error), Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onDenied(String permission) {
										// 拒绝授权做的操作
										recorder.setState(3);
										Toast.makeText(currentActivity, getResources().getString(R.string.record_voice_error),
												Toast.LENGTH_SHORT).show();
									}
								});
					} else {
						// 直接进行的操作
						showVoiceRecording(TYPE_FILE, true);
						voiceIcon.setImageResource(R.drawable.voice_record_h);
						voiceIcon.setTag(System.currentTimeMillis());

						recordMode = TYPE_FILE;
						try {
							recorder.start(Constant.RECORD_PATH + System.currentTimeMillis() + ".mp3");
						} catch (Exception e) {
							Log.warn(logTag, e.getMessage(), e);
							recorder.setState(3);
							Toast.makeText(MeetChatActiviy.this, getResources().getString(R.string.record_voice_error),
									Toast.LENGTH_SHORT).show();
						}

					}

					break;
				}
				// 按钮由按下状态变为松开状态
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					// The overlay is hidden on every release, even when nothing was recorded.
					showVoiceRecording(TYPE_FILE, false);

					if (recorder == null || voiceIcon.getTag() == null) {// 没有按下录音按钮
						break;
					}
					final String path = recorder.getFilePath();
					final long starTime = (Long) voiceIcon.getTag();
					// Locks on the touch listener instance. The recorder is stopped only from
					// state 2; any other state except 3 ends handling here.
					synchronized (this) {
						if (recorder == null) {
							break;
						}
						int state = recorder.getState();
						if (state != 3) {
							if (state != 2) {
								break;
							}
							recorder.stop();
						}
					}

					if (voiceIcon == null) {
						break;
					} else {
						voiceIcon.setImageResource(R.drawable.voice_record_nor);
					}
					// Recordings held under 500 ms are rejected with a toast, and the file is
					// marked for deletion.
					if (System.currentTimeMillis() - starTime < 500) {
						Toast.makeText(MeetChatActiviy.this, "录制时间过短，请重新录制", Toast.LENGTH_SHORT).show();
						final File f = new File(path);
						if (f.exists()) {
							f.deleteOnExit();
						}
						break;
					}

					int duration;
					try {
						// The length is read from the finished file. If it cannot be read, the
						// user sees the recording error toast and nothing is sent.
						duration = RecordUtil.getVoiceDuration(MeetChatActiviy.this, path);
					} catch (IOException e) {
						Toast.makeText(MeetChatActiviy.this, getResources().getString(R.string.record_voice_error), Toast.LENGTH_SHORT)
								.show();
						break;
					}

					// Builds and queues the voice reply on a pool thread so that file checks and
					// database work stay off the UI thread.
					ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							File f = new File(path);
							if (f.exists()) {
								// Recordings released in cancel mode, or with a length of 0, are
								// deleted instead of sent.
								if (recordMode == TYPE_VOICE || duration == 0) {
									f.delete();
									return;
								}
								MeetingReplyLinkLocal reply = new MeetingReplyLinkLocal();
								reply.setEmail(userLocal.getEmail());
								reply.setHostEmail(userLocal.getEmail());
								reply.setPhoneType("Android");
								// Type 3 is a voice reply; its audio is carried by the
								// MediaEmailLocal rather than by the annex list.
								reply.setType(3);
								reply.setReadState(1);
								reply.setReplyTime(System.currentTimeMillis());
								reply.setLongtime(reply.getReplyTime());
								reply.setMeetingId(meetingLink.getMeetingId());
								MediaEmailLocal mediaEmail = new MediaEmailLocal();
								mediaEmail.setLocalPath(path);
								// The file path is stored together with a path derived by
								// FileUtils.getPathByType with type 1. sendVoiceReply later posts
								// that derived path as annexFile.
								mediaEmail.setFilePath(FileUtils.getPathByType(path, 1));
								Log.debug(logTag, "voice attach upload  local paht: " + mediaEmail.getLocalPath());
								Log.debug(logTag, "voice attach upload jiami paht: " + mediaEmail.getFilePath());
								mediaEmail.setPlayTime(duration);
								Log.debug(logTag, "record time:" + mediaEmail.getPlayTime());
								reply.setMediaEmail(mediaEmail);
								((MyApplication) getApplication()).getTaskWorker().enqueue(new MeetingReplyLinkLocalNewHanlder(reply, getApplicationContext()));
							}
						}
					});
					break;
				}

				case MotionEvent.ACTION_MOVE:
					if ((event.getY() < -10f)) {
						// 向上滑动了,松开取消,并弹出提示框
						showVoiceRecording(TYPE_VOICE, true);
						recordMode = TYPE_VOICE;
					} else {
						// 未向上滑动 ，正常录音
						recordMode = TYPE_FILE;
						showVoiceRecording(TYPE_FILE, true);
					}

					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Hands permission results to PermissionsManager, which calls back the onGranted or
		// onDenied action registered by the request.
		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
	}

	/**
	 * @param voiceMode
	 *            是否语音模式
	 */
	private void switchVoiceMode(boolean voiceMode) {
		// In voice mode the text input group is replaced by the hold-to-record group and the
		// keyboard is hidden. In both modes the list stays anchored above the bottom edit area.
		if (voiceMode) {
			voiceRecordGroup.setVisibility(View.VISIBLE);
			bottomEditGroup.setVisibility(View.GONE);
			hideKeyboard();
		} else {
			bottomEditGroup.setVisibility(View.VISIBLE);
			voiceRecordGroup.setVisibility(View.GONE);
		}
		// 更新ListView间距
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		params.addRule(RelativeLayout.ABOVE, bottomEditView.getId());
		listView.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases any voice playback player and stops the recorder when the screen is no longer
		// visible.
		if (recordUtil != null) {
			recordUtil.release();
			recordUtil = null;
		}
		// 停止录音
		if (recorder != null) {
			recorder.stop();
		}
	}

	@Override
	protected void onDestroy() {
		// The newest reply is copied into the meeting before the refresh event is posted, so the
		// meeting list can show it as the latest message.
		super.onDestroy();

		FileDownloader.unregisterDownloadStatusListener(this);

		EventBus.getDefault().post(new RefreshMeetTabPointEvent());
		this.unregisterReceiver(headsetReceiver);
		if (replyList.size() > 0) {
			meetingLink.setMeetRlyNew(replyList.get(replyList.size() - 1));
			EventBus.getDefault().post(new RefreshMainMeetItemEvent(meetingLink, 1));
		}
		// Saves the draft before EventBus unregisters, because saveDraft itself posts an event.
		saveDraft();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.debug(logTag, "resultCode:" + requestCode + " " + requestCode + " " + data);

		// Every result is handled on a pool thread, because each branch may read files or query
		// content providers before queueing replies.
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The camera, doodle and video results must match both the request code and the
				// result code. Photo and attachment results only need a request code and non-null
				// data.
				if (resultCode == ResultCode.SELECT_TUYA && requestCode == ResultCode.SELECT_TUYA) {
					handleCameraResult(data);
				} else if (resultCode == ResultCode.SELECT_CAMERA_VIDEO && requestCode == ResultCode.SELECT_CAMERA_VIDEO) {
					String videoFilepath = data.getExtras().getString("selCameraVideo");
					sendVideoFile(videoFilepath);
				} else if (requestCode == ResultCode.SELECT_PHOTO && data != null) {
					handleSystemImage(data);
				} else if (requestCode == ResultCode.SELECT_ATTACH && data != null) {
					handleAttachmentsResult(data);
				} else if (requestCode == ResultCode.SELECT_CUSTOM_PTHOTOS) {
					// Camera and video results returned through the custom photo picker are routed
					// to the same handlers as direct camera and video results.
					if (resultCode != ResultCode.SELECT_MULTY_PTHOTOS) {
						if (resultCode == ResultCode.SELECT_TUYA) {
							handleCameraResult(data);
						} else if (resultCode == ResultCode.SELECT_CAMERA_VIDEO) {
							String videoFilepath = data.getExtras().getString("selCameraVideo");
							sendVideoFile(videoFilepath);
						}
					}
				}
			}
		});
	}

	/**
	 * 处理从系统相册选择的图片
	 * 
	 * @param data
	 */
	private void handleSystemImage(final Intent data) {
		final Uri uri = data.getData();
		// Resolves a file path for the picked image from the DATA column of the returned URI.
		final Cursor cursor = getContentResolver().query(uri, dataColumns, null, null, null);

		if (cursor != null) {

			String path = null;
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}

			if (path == null) {
				// When the DATA column is empty, the document id has the form "kind:id". The part
				// after the colon is used to look the image up by _ID in external media. Example:
				// "image:42" gives the query _ID = 42.
				String wholeID = Utils.getDocumentId(uri);

				// Split at colon, use second item in the array
				String id = wholeID.split(":")[1];

				String[] column = { MediaStore.Images.Media.DATA };

				// where id is equal to
				String sel = MediaStore.Images.Media._ID + "=?";

				Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { id },
						null);

				int columnIndex = imageCursor.getColumnIndex(column[0]);

				if (imageCursor.moveToFirst()) {
					path = imageCursor.getString(columnIndex);
				}
				imageCursor.close();
			}
			cursor.close();

			// When no path could be found, the failure toast is shown on the UI thread, because
			// this method runs on a pool thread.
			if (path == null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MeetChatActiviy.this, MeetChatActiviy.this.getString(R.string.tip_get_system_image_failed),
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				MeetingReplyLinkLocal reply = new MeetingReplyLinkLocal();
				reply.setEmail(userLocal.getEmail());
				reply.setHostEmail(userLocal.getEmail());
				reply.setPhoneType("Android");
				// Type 2 marks a file reply; the picked image becomes its single annex, and the
				// task worker saves and uploads it.
				reply.setType(2);
				reply.setReadState(1);
				reply.setReplyTime(System.currentTimeMillis());
				reply.setLongtime(reply.getReplyTime());
				reply.setMeetingId(meetingLink.getMeetingId());
				List<MeetingAnnexsLocal> annexs = new ArrayList<MeetingAnnexsLocal>();
				MeetingAnnexsLocal annex = new MeetingAnnexsLocal();

				annex.setAnnexName(FileUtils.getFileName(path));
				annex.setLocalPath(path);
				annex.setFileType(FileTypeUtil.getFileType(path));
				annex.setAnnexPath(FileUtils.getPathByType(path, 1));
				annexs.add(annex);
				reply.setMeetingAnnexs(annexs);
				((MyApplication) getApplication()).getTaskWorker().enqueue(new MeetingReplyLinkLocalNewHanlder(reply, getApplicationContext()));
			}
		}
	}

	/**
	 * 处理从邮件选择附件后的返回结果
	 */
	private void handleAttachmentsResult(Intent data) {
		// The selected mail attachments arrive as a JSON list. Each attachment becomes a separate
		// type 2 reply with one annex.
		String attachs = data.getExtras().getString("selAttach");
		List<MailAttachment> attachments = GsonUtils.getListMailAttachment(attachs);
		if (null != attachments) {
			for (int i = 0; i < attachments.size(); i++) {
				MeetingReplyLinkLocal reply = new MeetingReplyLinkLocal();
				reply.setEmail(userLocal.getEmail());
				reply.setHostEmail(userLocal.getEmail());
				reply.setPhoneType("Android");
				reply.setType(2);
				reply.setReadState(1);
				reply.setReplyTime(System.currentTimeMillis());
				reply.setLongtime(reply.getReplyTime());
				reply.setMeetingId(meetingLink.getMeetingId());
				List<MeetingAnnexsLocal> annexs = new ArrayList<MeetingAnnexsLocal>();
				MeetingAnnexsLocal annex = new MeetingAnnexsLocal();
				annex.setAnnexName(FileUtils.getFileName(attachments.get(i).getPath()));
				annex.setLocalPath(attachments.get(i).getPath());
				// A file type that cannot be determined from the name is only logged; the reply is
				// still sent.
				try {
					annex.setFileType(FileTypeUtil.getFileType(annex.getAnnexName()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The annex length is the size of the local file reported by FileSizeUtil with
				// unit 1, stored as a string.
				annex.setLength(FileSizeUtil.getFileSize(annex.checkLocalFileExist(), 1) + "");
				annex.setAnnexPath(FileUtils.getPathByType(attachments.get(i).getPath(), 1));
				annexs.add(annex);
				reply.setMeetingAnnexs(annexs);
				((MyApplication) getApplication()).getTaskWorker().enqueue(new MeetingReplyLinkLocalNewHanlder(reply, getApplicationContext()));
			}
		} else {
			Log.debug(logTag, "gson解析为Null " + attachs);
		}
	}

	/**
	 * 处理从拍照返回的结果
	 * 
	 * @param data
	 */
	private void handleCameraResult(Intent data) {
		// Reads the captured image path from the result. A missing file yields no reply.
		String imagePath = data.getExtras().getString("selCamera");
		File file = new File(imagePath);
		if (file.exists()) {
			MeetingAnnexsLocal annex = new MeetingAnnexsLocal();
			annex.setAnnexName(FileUtils.getFileName(imagePath));
			annex.setFileType(FileTypeUtil.getFileType(imagePath));
			annex.setLocalPath(imagePath);
			annex.setAnnexPath(FileUtils.getPathByType(imagePath, 1));
			MeetingReplyLinkLocal reply = new MeetingReplyLinkLocal();
			reply.setEmail(userLocal.getEmail());
			reply.setHostEmail(userLocal.getEmail());
			reply.setPhoneType("Android");
			reply.setType(2);
			reply.setReadState(1);
			reply.setReplyTime(System.currentTimeMillis());
			reply.setLongtime(reply.getReplyTime());
			reply.setMeetingId(meetingLink.getMeetingId());
			List<MeetingAnnexsLocal> annexs = new ArrayList<MeetingAnnexsLocal>();
			annexs.add(annex);
			reply.setMeetingAnnexs(annexs);

			((MyApplication) getApplication()).getTaskWorker().enqueue(new MeetingReplyLinkLocalNewHanlder(reply, getApplicationContext()));

		}
	}

	private void setVideoPickListener() {
		// Registers a listener on PlayVideoActiviy. A video picked there is re-posted as a
		// FileChooseEvent, which onEventFileChooseEvent turns into a file reply.
		PlayVideoActiviy.setPickFinishListener(new PlayVideoActiviy.PickFinishListener() {
			@Override
			public void onPickFinish(String pickedPath) {
				List<String> listFile = new ArrayList<String>();
				listFile.add(pickedPath);
				EventBus.getDefault().post(new FileChooseEvent(listFile));
			}
		});
	}


	private void sendVideoFile(final String videoFilepath) {
		MeetingReplyLinkLocal reply = new MeetingReplyLinkLocal();
		reply.setEmail(userLocal.getEmail());
		reply.setHostEmail(userLocal.getEmail());
		reply.setPhoneType("Android");
		reply.setType(2);
		reply.setReadState(1);
		reply.setReplyTime(System.currentTimeMillis());
		reply.setLongtime(reply.getReplyTime());
		reply.setMeetingId(meetingLink.getMeetingId());
		List<MeetingAnnexsLocal> annexs = new ArrayList<MeetingAnnexsLocal>();
		MeetingAnnexsLocal annex = new MeetingAnnexsLocal();
		annex.setAnnexName(FileUtils.getFileName(videoFilepath));
		annex.setLocalPath(videoFilepath);
		// File type 9 is one of the three types (7, 9, 12) that handleReplyClick opens in the
		// paged viewer.
		annex.setFileType(9);
		annex.setAnnexPath(FileUtils.getPathByType(videoFilepath, 1));
		annexs.add(annex);
		reply.setMeetingAnnexs(annexs);
		((MyApplication) getApplication()).getTaskWorker().enqueue(new MeetingReplyLinkLocalNewHanlder(reply, getApplicationContext()));
	}

	private void saveDraft() {
		// Stores the trimmed input text for this meeting.
		String content = inputEdit.getText().toString().trim();

		// Nothing is stored only when both the input and the loaded draft are empty. Example:
		// loaded draft "hi" and an empty field still saves an empty draft with time 0, so the old
		// draft is replaced.
		if (TextUtils.isEmpty(content) && TextUtils.isEmpty(draftText)) {
			return;
		}

		if (draft == null) {
			draft = new DraftMeet();
		}
		draft.setContent(content);
		draft.setMeetId(meetingLink.getMeetingId());
		draft.setHostEmail(meetingLink.getHostEmail());

		// The time is set only on the first save, so later edits keep the original draft time.
		if (draft.getTime() == 0) {
			draft.setTime(System.currentTimeMillis());
		}

		if (TextUtils.isEmpty(draft.getContent())) {
			draft.setTime(0);
		}

		// The meeting list is told about the draft (mode 0) before the task worker persists it.
		EventBus.getDefault().post(new RefreshMainMeetItemEvent(draft, 0));
		((MyApplication) getApplication()).getTaskWorker().enqueue(new DraftMeetHandler(draft, getApplicationContext()));
	}

	private void initMenuDialog() {
		// The title menu dialog is created once, and its three items are wired to onClick in
		// bindListeners.
		menuDialog = new Dialog(this, R.style.add_dialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.ui_menu_dialog_meet_detail, null);
		menuItem1 = layout.findViewById(R.id.item1);
		menuItem2 = layout.findViewById(R.id.item2);
		menuItem3 = layout.findViewById(R.id.item3);
		menuDialog.setContentView(layout);
		menuDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 菜单弹出框显示
	 */
	private void showMenuPopup() {
		// Anchors the menu to the top-right, one pixel below the back button's height, with a
		// slight dim behind it.
		int margin = dipToPx(getResources().getDimensionPixelSize(R.dimen.detail_menu_dailog_MaringTR));
		Window dialogWindow = menuDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.add_dialog_Anim);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.RIGHT | Gravity.TOP);
		lp.y = backButton.getHeight() + 1;
		lp.x = margin;
		lp.dimAmount = 0.1f;
		dialogWindow.setAttributes(lp);
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		menuDialog.show();
	}

	/**
	 * 当前用户是否有管理权限
	 */
	private boolean hasManagePermission() {
		// Managing means the role is SUPER_ADMIN or ADMIN, or the module's m_sharecontent flag is
		// 0. It is false until the role request has returned.
		return meetingRole != null
				&& ("SUPER_ADMIN".contentEquals(meetingRole.role.role) || "ADMIN".contentEquals(meetingRole.role.role) || meetingRole.module.m_sharecontent == 0);
	}

	/**
	 * 加载会议的角色和权限
	 * 
	 * @param meetingLink
	 */
	private void loadRoleAndPermission(final MeetingLinkLocal meetingLink) {
		// Meetings with id 0 skip the role request, so the forwarding actions stay disabled.
		if (meetingLink != null && meetingLink.getMeetingId() != 0) {
			String meetId = String.valueOf(meetingLink.getMeetingId());
			PostRequest postRequest = OkHttpUtils.post(Constant.BASE_URL + "/secret/getMeetingRoleByEmail").tag(logTag);
			postRequest.params("meetingid", meetId).setCertificates(new InputStream[0]).execute(new GsonCallback<MeetingRoleAndPermisson>(MeetingRoleAndPermisson.class, currentActivity) {
				@Override
				public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
					super.onError(isFromCache, call, response, e);
				}

				@Override
				public void onResponse(boolean isFromCache, MeetingRoleAndPermisson t, Request request, @Nullable Response response) {
					// Stores the role and re-applies the bottom button rules so forwarding becomes
					// available for managers. A null result leaves everything as it was.
					MeetChatActiviy.this.hideProgress();
					if (t != null) {
						meetingRole = t;
						updateBottomButtons(0, null);
					}
				}
			});
		}
	}

	private void scrollToBottom() {
		// Selects past the last adapter row in a posted runnable, so the list is laid out first.
		// It then sets the flag that keeps the next keyboard close from scrolling away.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(chatAdapter.getCount());
				scrollToBottom = true;
			}
		});

	}

	@Override
	public void onClick(final View v) {
		// When the selection menu is open, back only leaves selection mode; otherwise the keyboard
		// is hidden and the screen closes.
		if (v == backButton) {
			if (bottomMenuView.getVisibility() == View.VISIBLE) {
				toggleBottomMenu(false);
			} else {
				hideKeyboard();
				finish();
			}
		} else if (v == menuButton) {
			showMenuPopup();
		} else if (v == leftIcon) {
			// Only the user whose email equals the meeting's email may invite people.
			if (userLocal.getEmail().contentEquals(meetingLink.getEmail())) {
				// 邀请好友
				startActivity(AddMeetPersonActivity.createIntent(this, mailAccount, true, meetingLink));
			} else {
				Toast.makeText(this, getString(R.string.tip_only_sponsor_can_invite), Toast.LENGTH_SHORT).show();
			}

		} else if (v == rightIcon) {
			// 会议资料
			startActivity(YunFileActivity.newIntent(this, meetingLink));
		} else if (v == wordView) {
		} else if (v == picView) {
			showAttachMenu(1);
		} else if (v == takePicView) {
			openCamera(TYPE_FILE);
		} else if (v == voiceView) {
			switchVoiceMode(true);
		} else if (v == videoView) {
			openVideoRecorder();
		} else if (v == fileView) {
			showAttachMenu(3);
			hideFacePanel();
		} else if (v == emojiView) {

		} else if (v == meetSendView || v == textSendView) {
			sendTextReply();
		} else if (v == forwardView) {
			// The copy action works only when updateBottomButtons has tagged a single text reply.
			MeetingReplyLinkLocal reply = (MeetingReplyLinkLocal) forwardView.getTag();
			if (reply != null) {
				TextCustomUtils.copyToClipboard(reply.getReplyContent(), this);
				Toast.makeText(this, getString(R.string.tip_content_copy), Toast.LENGTH_SHORT).show();
				toggleBottomMenu(false);
			}
		} else if (v == deleteView) {
			// The selected replies come from the delete view's tag, set in onRepliesChanged. They
			// are removed from the list and from storage, and the adapter's selection is cleared.
			List<MeetingReplyLinkLocal> needDelete = new ArrayList<MeetingReplyLinkLocal>();

			List<MeetingReplyLinkLocal> selectedReplies = (List<MeetingReplyLinkLocal>) deleteView.getTag();
			if (selectedReplies != null) {
				needDelete.addAll(selectedReplies);
			}
			if (needDelete.size() > 0) {
				replyList.removeAll(needDelete);
				chatAdapter.getSelectedItems().clear();
				chatAdapter.notifyDataSetChanged();
				toggleBottomMenu(false);
				MeetLocalController.getInstance(getApplication()).deleteReplies(needDelete);
			}

		} else if (v == voiceModeView) {
			synchronized (this) {
				((Boolean) voiceModeView.getTag()).booleanValue();
			}
		} else if (v == transmitToMeetView) {
			// 转发到会议
			this.checkFileAndNotify((MeetingReplyLinkLocal) transmitToMeetView.getTag(), 1);
		} else if (v == forwardWithAttachView) {
			this.checkFileAndNotify((MeetingReplyLinkLocal) forwardWithAttachView.getTag(), 0);
		} else if (v == unreadMsgView) {
			// Ignored while a refresh is running. The tag guarded by the lock stops a second tap
			// from starting another load (state 2 means loading).
			if (listView.isPullRefreshEnd()) {
				synchronized (this) {
					int state = (Integer) unreadMsgView.getTag();
					if (state == 2) {
						return;
					}
					unreadMsgView.setTag(2);
				}
				hideUnreadButton();
				loadPendingReplies();
			}
		} else if (v == menuItem1) {
			startActivity(MeetRlyHistoryServerActiviy.createIntent(this, mailAccount, meetingLink));
			if (menuDialog.isShowing()) {
				menuDialog.dismiss();
			}
		} else if (v == menuItem2) {
			startActivity(YunFileActivity.newIntent(this, meetingLink));
		}  else if (v == menuItem3) {
			noticeIcon.setVisibility(View.GONE);
			startActivity(MeetNoticeListActivity.newIntent(this, meetingLink));
		}else if (v == guideView){
			guideView.setVisibility(View.GONE);
		}
	}

	/**
	 * Type 1 offers the photo picker or video recording; type 3 offers a local file or a mail
	 * attachment. The same bottom dialog is reused and refilled each time.
	 */
	private void showAttachMenu(int type) {
		switch (type) {
		case 1:
			// 相册或短视频
			if (bottomMenuDialog == null) {
				bottomMenuDialog = new MyBottomMenuDialog(this, R.style.framedialog);
			}

			String[] photoTexts = new String[] { ResourceUtils.getString(R.string.headerbg_eggfind_dialog_tag_txt), getString(R.string.mail_chat_pop_picRecordVideo) };

			String[] photoHints = new String[] { getString(R.string.headerbg_eggfind_dialog_hint_txt), getString(R.string.tv_shortvideo_select_hint) };

			// The dialog shows as many items as there are texts, here two.
			bottomMenuDialog.setSelectedMenu(photoTexts.length).setMenuTexts(photoTexts, photoHints).setListener(new MyBottomMenuDialog.BottomStandDilogListener() {
				@Override
				public void onItem1Click(View v) {
					super.onItem1Click(v);
					openPhotoPicker();
				}

				@Override
				public void onItem2Click(View v) {
					super.onItem2Click(v);
					openVideoRecorder();
				}
			});
			bottomMenuDialog.show();
			break;
		case 3:
			if (bottomMenuDialog == null) {
				bottomMenuDialog = new MyBottomMenuDialog(this, R.style.framedialog);
			}
			String[] attachTexts = new String[] { ResourceUtils.getString(R.string.mail_chat_pop_attachPhone), getString(R.string.mail_chat_pop_attachEmail) };
			String[] attachHints = new String[] { getString(R.string.tv_localfile_write_email_hint), getString(R.string.tv_emailfile_select_hint) };
			bottomMenuDialog.setSelectedMenu(attachTexts.length).setMenuTexts(attachTexts, attachHints).setListener(new MyBottomMenuDialog.BottomStandDilogListener() {
				@Override
				public void onItem1Click(View v) {
					super.onItem1Click(v);
					openFileManager();
				}

				@Override
				public void onItem2Click(View v) {
					super.onItem2Click(v);
					startActivityForResult(AddAttachActivity.createIntent(currentActivity, null), ResultCode.SELECT_ATTACH);
				}
			});
			bottomMenuDialog.show();
			break;
		default:
			break;
		}
	}

	private void openFileManager() {
		// 请求应用运行权限
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			// Storage permissions are requested before the file manager opens on API 23 and later;
			// its result comes back with request code SELECT_PHONE_ATTACH.
			PermissionsManager.getInstance().requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
					new PermissionsResultAction() {
						@Override
						public void onGranted() {
							// 获得授权后，进行的操作
							MeetChatActiviy.this.openActivityForResult(FileManagerActivity.class, ResultCode.SELECT_PHONE_ATTACH);
						}

						@Override
						public void onDenied(String permission) {
							// 拒绝授权做的操作
							Toast.makeText(currentActivity, getString(R.string.tv_no_permisson_read_phone_file), Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			// 直接进行的操作
			openActivityForResult(FileManagerActivity.class, ResultCode.SELECT_PHONE_ATTACH);
		}
	}

	private void openPhotoPicker() {
		// Camera and storage read permissions are required before the picker opens on API 23 and
		// later.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			PermissionsManager.getInstance().requestPermissions(this, new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE },
					new PermissionsResultAction() {
						@Override
						public void onGranted() {
							// 获得授权后，进行的操作

							Bundle bundle = new Bundle();
							// Picker options: mode 0, at most 9 items, camera shortcut on and
							// videos off. The result comes back through SELECT_CUSTOM_PTHOTOS.
							bundle.putInt("select_mode", 0);
							bundle.putInt("max_num", 9);
							bundle.putBoolean("is_show_camera", true);
							bundle.putBoolean("is_show_video", false);
							MeetChatActiviy.this.openActivityForResult(PhotoPickerActivity.class, ResultCode.SELECT_CUSTOM_PTHOTOS, bundle);
						}

						@Override
						public void onDenied(String permission) {
							// 拒绝授权做的操作
							Toast.makeText(currentActivity, getString(R.string.tip_need_open_camera_permissions), Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			// 直接进行的操作
			Bundle bundle = new Bundle();
			bundle.putInt("select_mode", 0);
			bundle.putInt("max_num", 9);
			bundle.putBoolean("is_show_camera", true);
			bundle.putBoolean("is_show_video", false);
			openActivityForResult(PhotoPickerActivity.class, ResultCode.SELECT_CUSTOM_PTHOTOS, bundle);
		}
	}

	/**
	 * type 为 TYPE_FILE 时显示录音中，为 TYPE_VOICE 时显示松开取消
	 * 
	 * @param type
	 * @param show
	 */
	private void showVoiceRecording(int type, boolean show) {
		// TYPE_FILE shows the looping recording animation with the slide-to-cancel hint;
		// TYPE_VOICE stops that animation and shows the release-to-cancel icon. Hiding uses
		// INVISIBLE, so the overlay keeps its layout space.
		if (voiceRecordingView != null) {
			if (show) {
				voiceRecordingView.setVisibility(View.VISIBLE);
				switch (type) {
				case TYPE_FILE:
					voiceRecordingText.setText(getString(R.string.slide_finger_cancel_send));
					voiceRecordingIcon.setBackgroundResource(R.drawable.voice_recording_do_anim);
					// The animation is taken from the background just set, and is started only
					// when it is not already running, because MOVE events call this repeatedly.
					recordAnimation = (AnimationDrawable) voiceRecordingIcon.getBackground();
					// 设置是否循环播放，true为循环播放，false为播放一次
					recordAnimation.setOneShot(false);
					if (!recordAnimation.isRunning()) {
						recordAnimation.start();
					}
					break;
				case TYPE_VOICE:
					if (recordAnimation != null) {
						recordAnimation.stop();
						recordAnimation = null;
					}
					voiceRecordingText.setText(getString(R.string.losen_finger_cancel_send));
					voiceRecordingIcon.setBackgroundResource(R.drawable.voice_record_cancle_icon);
					break;
				default:
					break;
				}
			} else {
				voiceRecordingView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Retries a reply by its type: 1 is text, 2 is file, 3 is voice. Other types are ignored.
	 */
	public void resendMessage(MeetingReplyLinkLocal reply) {
		if (reply != null) {
			switch (reply.getType()) {
			case 1: {
				// The text reply is removed first because resendReply adds it back through handler
				// message 2.
				replyList.remove(reply);
				resendReply(reply);
				break;
			}
			case 2: {

				reply.setStatus(1);
				chatAdapter.notifyDataSetChanged();

				// Each annex is reset to status 0 and queued for upload with its index, so
				// progress broadcasts can name the annex.
				for (int i = 0; i < reply.getMeetingAnnexs().size(); i++) {
					reply.getMeetingAnnexs().get(i).setStatus(0);
					FileUpdownController.getInstance(getApplication()).queueTask(reply.getMeetingAnnexs().get(i).checkLocalFileExist(), true, reply, i, null);

				}
				break;
			}
			case 3: {
				reply.setStatus(1);
				chatAdapter.notifyDataSetChanged();
				MediaEmailLocal mediaEmail = reply.getMediaEmail();
				if (mediaEmail != null) {
					// A voice file with media status 2 is not uploaded again; only the reply
					// record is posted. Any other status queues the upload first.
					if (mediaEmail.getStatus() != 2) {
						FileUpdownController.getInstance(getApplication()).queueTask(mediaEmail.getLocalPath(), true, reply, 0, null);
					} else {
						sendVoiceReply(reply);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}

	public void sendReply(final MeetingReplyLinkLocal reply) {
		if (reply != null) {
			// Posts a reply record with its type, meeting, sender, content, recipient and local
			// id. The local id lets the result be matched back to the row in replyList.
			PostRequest postRequest = OkHttpUtils.post(Constant.BASE_URL + "/secret/sendMeetReply").tag(logTag);
			postRequest.params("types", reply.getType() + "").params("meetingId", reply.getMeetingId() + "").params("email", reply.getEmail()).params("replyContent", reply.getReplyContent())
					.params("phoneType", "Android").params("toEmail", reply.getToEmail()).params("localId", reply.getLocalId() + "");

			List<MeetingAnnexsLocal> annexs = reply.getMeetingAnnexs();
			// Joins annex paths with commas and no comma after the last. Example: paths a and b
			// give "a,b".
			annexPathBuffer.setLength(0);
			if (annexs != null) {
				for (int i = 0; i < annexs.size(); i++) {
					Log.debug(logTag, "annexFile path:" + annexs.get(i).getAnnexPath());
					if (annexs.get(i).getAnnexPath() != null) {
						if (i == annexs.size() - 1) {
							annexPathBuffer.append(annexs.get(i).getAnnexPath());
						} else {
							annexPathBuffer.append(annexs.get(i).getAnnexPath() + ",");
						}
						// The same three field names are added once per annex that has a server
						// path, so several annexes send repeated fields.
						postRequest.params("fileName", annexs.get(i).getAnnexName());
						postRequest.params("annexFile", annexs.get(i).getAnnexPath());
						postRequest.params("length", annexs.get(i).getLength() + "");
					}
				}
			}
			try {
				postRequest.setCertificates(new InputStream[0]).execute(new GsonCallback<String>(String.class, getApplication()) {
					@Override
					public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
						// On failure the reply is marked status 3 in memory and in storage, and
						// the list is re-sorted and redrawn so the row shows the failed state.
						super.onError(isFromCache, call, response, e);
						reply.setStatus(3);
						MeetLocalController.getInstance(getApplication()).updateLocalMsgStatus(reply, 3, null);
						refreshReplyList(null);
					}

					@Override
					public void onResponse(boolean isFromCache, String t, Request request, @Nullable Response response) {
						if (t != null) {
							MeetingReplyLinkLocal replyCopy = reply;
							// The response must be a JSON object with replyId and replyTime. The
							// server's time replaces the local one, so the row sorts by server
							// order.
							JsonElement element = new JsonParser().parse(t.toString());
							if (element != null && replyCopy != null) {
								JsonObject json = element.getAsJsonObject();
								replyCopy.setReplyId(json.get("replyId").getAsInt());
								replyCopy.setStatus(2);
								replyCopy.setReplyTime(json.get("replyTime").getAsLong());
								replyCopy.setLongtime(replyCopy.getReplyTime());

								// The confirmed reply is handed to ServerDataHandler as message
								// type 1001, and then the in-list copy with the same local id is
								// updated.
								NettyData data = new NettyData();
								data.setMsgTyep(1001);
								data.setObj(replyCopy);
								((MyApplication) MeetChatActiviy.this.getApplication()).getTaskWorker().enqueue(new ServerDataHandler(data, MeetChatActiviy.this.getApplicationContext()));
								updateReplySent(replyCopy);
							}
						}
					}
				});

			} catch (Exception e) {
				// Exceptions thrown while starting the request are treated like a network failure.
				reply.setStatus(3);
				MeetLocalController.getInstance(getApplication()).updateLocalMsgStatus(reply, 3, null);
				refreshReplyList(null);
			}
		}
	}

	/**
	 * Same flow as sendReply, but for a voice reply. It sends length 0, the audio's derived path
	 * as annexFile and its play time as recordTimes.
	 */
	public void sendVoiceReply(final MeetingReplyLinkLocal reply) {
		if (reply != null) {
			PostRequest postRequest = OkHttpUtils.post(Constant.BASE_URL + "/secret/sendMeetReply").tag(logTag);
			postRequest.params("types", reply.getType() + "").params("meetingId", reply.getMeetingId() + "").params("email", reply.getEmail()).params("replyContent", reply.getReplyContent())
					.params("phoneType", "Android").params("toEmail", reply.getToEmail()).params("localId", reply.getLocalId() + "").params("length", "0");

			if (reply.getMediaEmail() != null) {
				Log.debug(logTag, "up load voice file path:" + reply.getMediaEmail().getFilePath());
				postRequest.params("annexFile", reply.getMediaEmail().getFilePath());
				postRequest.params("recordTimes", reply.getMediaEmail().getPlayTime() + "");
			}
			try {
				postRequest.setCertificates(new InputStream[0]).execute(new GsonCallback<String>(String.class, getApplication()) {
					@Override
					public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
						super.onError(isFromCache, call, response, e);
						reply.setStatus(3);
						MeetLocalController.getInstance(getApplication()).updateLocalMsgStatus(reply, 3, null);
						refreshReplyList(null);
					}

					@Override
					public void onResponse(boolean isFromCache, String t, Request request, @Nullable Response response) {
						if (t != null) {
							MeetingReplyLinkLocal replyCopy = reply;
							JsonElement element = new JsonParser().parse(t.toString());
							if (element != null && replyCopy != null) {
								JsonObject json = element.getAsJsonObject();
								replyCopy.setReplyId(json.get("replyId").getAsInt());
								replyCopy.setStatus(2);
								replyCopy.setReplyTime(json.get("replyTime").getAsLong());
								replyCopy.setLongtime(replyCopy.getReplyTime());

								NettyData data = new NettyData();
								data.setMsgTyep(1001);
								data.setObj(replyCopy);
								((MyApplication) MeetChatActiviy.this.getApplication()).getTaskWorker().enqueue(new ServerDataHandler(data, MeetChatActiviy.this.getApplicationContext()));
								updateReplySent(replyCopy);
							}
						}
					}
				});
			} catch (Exception e) {
				reply.setStatus(3);
				MeetLocalController.getInstance(getApplication()).updateLocalMsgStatus(reply, 3, null);
				refreshReplyList(null);
			}
		}
	}

	private void resendReply(final MeetingReplyLinkLocal reply) {
		if (reply != null) {
			// A reply not in status 3 (a new one) goes to the task worker as a new local reply. A
			// failed reply (status 3) is re-posted directly on a pool thread.
			if (reply.getStatus() != 3) {
				((MyApplication) getApplication()).getTaskWorker().enqueue(new MeetingReplyLinkLocalNewHanlder(reply, getApplicationContext()));
			} else {
				ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// The request parameters are captured from the reply before its time and
						// status are reset below.
						PostRequest postRequest = OkHttpUtils.post(Constant.BASE_URL + "/secret/sendMeetReply").tag(logTag);
						postRequest.params("types", reply.getType() + "").params("meetingId", reply.getMeetingId() + "").params("email", reply.getEmail())
								.params("replyContent", reply.getReplyContent()).params("phoneType", "Android").params("toEmail", reply.getToEmail())
								.params("localId", reply.getLocalId() + "");

						// A failed reply gets a new local time and status 1 (sending), and its
						// stored record is updated.
						if (reply.getStatus() == 3) {
							reply.setReplyTime(System.currentTimeMillis());
							reply.setLongtime(reply.getReplyTime());
							reply.setStatus(1);
							// 修改数据库内容
							MeetLocalController.getInstance(getApplication()).saveReplyAttachments(reply, null);
						} else {
							MeetLocalController.getInstance(getApplication()).insertMeetReply(userLocal, reply, null);
						}

						// Adds the reply back to the visible list (removed by resendMessage) and
						// scrolls to the bottom before the request starts.
						Message sendMsg = new Message();
						sendMsg.what = 2;
						sendMsg.obj = reply;
						handler.sendMessage(sendMsg);
						handler.sendEmptyMessage(4);

						try {
							postRequest.setCertificates(new InputStream[0]).execute(new GsonCallback<String>(String.class, getApplication()) {
								@Override
								public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
									super.onError(isFromCache, call, response, e);
									reply.setStatus(3);
									MeetLocalController.getInstance(getApplication()).updateLocalMsgStatus(reply, 3, null);
									refreshReplyList(null);
								}

								@Override
								public void onResponse(boolean isFromCache, String t, Request request, @Nullable Response response) {
									if (t != null) {
										MeetingReplyLinkLocal replyCopy = reply;
										JsonElement element = new JsonParser().parse(t.toString());
										if (element != null && replyCopy != null) {
											JsonObject json = element.getAsJsonObject();
											replyCopy.setReplyId(json.get("replyId").getAsInt());
											replyCopy.setStatus(2);
											replyCopy.setReplyTime(json.get("replyTime").getAsLong());
											replyCopy.setLongtime(replyCopy.getReplyTime());

											NettyData data = new NettyData();
											data.setMsgTyep(1001);
											data.setObj(replyCopy);
											((MyApplication) MeetChatActiviy.this.getApplication()).getTaskWorker().enqueue(new ServerDataHandler(data, MeetChatActiviy.this.getApplicationContext()));
											updateReplySent(replyCopy);
										}
									}
								}
							});
						} catch (Exception e) {
							reply.setStatus(3);
							MeetLocalController.getInstance(getApplication()).updateLocalMsgStatus(reply, 3, null);
							refreshReplyList(null);
						}
					}
				});
			}
		}
	}

	private void sendTextReply() {
		// Whitespace-only input is rejected with a hint toast.
		if (inputEdit.getText().toString().trim().contentEquals("")) {
			Toast.makeText(MeetChatActiviy.this, getString(R.string.tip_input_reply_content), Toast.LENGTH_SHORT).show();
		} else {
			MeetingReplyLinkLocal reply = new MeetingReplyLinkLocal();
			reply.setEmail(userLocal.getEmail());
			reply.setHostEmail(userLocal.getEmail());
			reply.setMeetingId(meetingLink.getMeetingId());
			// Status 0 sends the reply down resendReply's new-reply path through the task worker.
			reply.setStatus(0);
			reply.setType(1);
			reply.setReadState(1);
			reply.setReplyContent(inputEdit.getText().toString().trim());
			reply.setPhoneType("Android");
			reply.setReplyTime(System.currentTimeMillis());
			reply.setLongtime(reply.getReplyTime());

			// The field is cleared right after the reply is handed off, so the send button reverts
			// through the text watcher.
			resendReply(reply);
			inputEdit.setText("");
		}
	}

	/**
	 * 切换底部菜单栏的显示
	 * 
	 * @param show
	 */
	private synchronized void toggleBottomMenu(boolean show) {

		// Swaps the input bar for the action bar, re-anchors the list above whichever bar is
		// showing, and switches the adapter into or out of multi-select. Opening resets the action
		// buttons; closing re-enables them and restores the back icon.
		if (show) {
			bottomEditView.setVisibility(View.GONE);
			bottomMenuView.setVisibility(View.VISIBLE);

			// 更新ListView间距
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
			params.addRule(RelativeLayout.ABOVE, bottomMenuView.getId());
			listView.setLayoutParams(params);
			backButton.setBackgroundResource(R.drawable.button_writemail_close_sel);
			updateBottomButtons(0, null);
		} else {
			bottomEditView.setVisibility(View.VISIBLE);
			bottomMenuView.setVisibility(View.GONE);

			// 更新ListView间距
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
			params.addRule(RelativeLayout.ABOVE, bottomEditView.getId());
			listView.setLayoutParams(params);

			// 还原按钮状态
			voiceModeView.setVisibility(View.GONE);
			forwardView.setVisibility(View.VISIBLE);
			voiceModeView.setEnabled(true);
			voiceModeView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));
			forwardView.setEnabled(true);
			forwardView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));
			forwardWithAttachView.setEnabled(true);
			forwardWithAttachView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));
			backButton.setBackgroundResource(R.drawable.button_back_sel);
		}
		// The adapter shows selection boxes only while the menu is open.
		chatAdapter.setSelectionMode(show);
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新消息已被服务器接收
	 * 
	 * @param reply
	 */
	private void updateReplySent(final MeetingReplyLinkLocal reply) {
		// Runs on a pool thread. It scans from the newest row for the reply with the same local id
		// and copies the server id, status and times into it; refreshReplyList then re-sorts and
		// redraws on the UI thread.
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				for (int i = replyList.size() - 1; i >= 0; i--) {
					if (replyList.get(i).getLocalId().intValue() == reply.getLocalId().intValue()) {
						replyList.get(i).setReplyId(reply.getReplyId());
						replyList.get(i).setStatus(reply.getStatus());
						replyList.get(i).setLongtime(reply.getLongtime());
						replyList.get(i).setReplyTime(reply.getReplyTime());
						break;
					}
				}
				refreshReplyList(null);
			}
		});
	}

	private void updateBottomButtons(int action, MeetingReplyLinkLocal selectedRly) {
		// The action is the number of selected replies. 0 clears every target and applies the
		// permission rule; 1 with manage permission enables actions for that reply; anything else,
		// such as 2 selected or no permission, disables them.
		if (action == 0) {
			transmitToMeetView.setTag(null);
			forwardWithAttachView.setTag(null);
			forwardView.setTag(null);
			deleteView.setTag(null);

			if (this.hasManagePermission()) {
				forwardWithAttachView.setEnabled(true);
				forwardWithAttachView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));

				transmitToMeetView.setEnabled(true);
				transmitToMeetView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));
			} else {
				forwardWithAttachView.setEnabled(false);
				forwardWithAttachView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_N));

				transmitToMeetView.setEnabled(false);
				transmitToMeetView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_N));
			}
		} else if (action == 1 && this.hasManagePermission()) {
			// 可用
			forwardWithAttachView.setEnabled(true);
			forwardWithAttachView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));

			// 可用
			transmitToMeetView.setEnabled(true);
			transmitToMeetView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));

			transmitToMeetView.setTag(selectedRly);
			forwardWithAttachView.setTag(selectedRly);

			// A text reply (type 1) can be copied; a voice reply (type 3) shows the voice mode
			// button instead; other types show a disabled copy button.
			switch (selectedRly.getType()) {
			case 1: {
				// 复制
				forwardView.setTag(selectedRly);
				voiceModeView.setVisibility(View.GONE);
				forwardView.setVisibility(View.VISIBLE);

				forwardView.setEnabled(true);
				forwardView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));
				break;
			}
			case 3: {
				voiceModeView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));
				voiceModeView.setEnabled(true);
				voiceModeView.setVisibility(View.VISIBLE);
				forwardView.setVisibility(View.GONE);
				break;
			}
			default: {
				// 不可用
				voiceModeView.setVisibility(View.GONE);
				forwardView.setVisibility(View.VISIBLE);

				forwardView.setEnabled(false);
				forwardView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_N));
				break;
			}
			}
		} else {
			// 不可用
			voiceModeView.setEnabled(false);
			voiceModeView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_N));

			// 不可用
			forwardView.setEnabled(false);
			forwardView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_N));
			forwardView.setTag(null);

			// 不可用
			forwardWithAttachView.setEnabled(false);
			forwardWithAttachView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_N));
			forwardWithAttachView.setTag(null);

			// 不可用
			transmitToMeetView.setTag(null);
			transmitToMeetView.setEnabled(false);
			transmitToMeetView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_N));
		}
	}

	/**
	 * 刷新会议成员信息
	 * 
	 * @param link
	 */
	private synchronized void updateMembers(MeetingLinkLocal link, int mode) {
		Log.debug(logTag, "更新秘会成员 并更新UI");
		// Applies member changes only for this meeting, then redraws the list through handler
		// message 0.
		if (link != null) {
			if (meetingLink.getMeetingId() == link.getMeetingId()) {
				meetingLink.setUserList(link.getUserList());
				meetingLink.setAllUsers(link.getAllUsers());
				handler.sendEmptyMessage(0);
			}
		}
	}

	private synchronized void refreshReplyList(final List<MeetingReplyLinkLocal> added) {
		// Appends the given replies, if any, and then re-sorts by time and notifies the adapter on
		// the UI thread, so it is safe to call from callbacks on other threads.
		if (added != null) {
			replyList.addAll(added);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Collections.sort(replyList, new Comparator<MeetingReplyLinkLocal>() {
					public int compare(MeetingReplyLinkLocal lhs, MeetingReplyLinkLocal rhs) {
						if (lhs.getLongtime() == null) {
							return -1;
						}
						Long f1 = lhs.getLongtime();
						Long f2 = rhs.getLongtime();
						if (f1 == null || f2 == null) {
							return 1;
						}
						if (f1 > f2) {
							return 1;
						} else {
							return -1;
						}
					}
				});
				chatAdapter.notifyDataSetChanged();
			}
		});
	}

	private void postReplyMessage(MeetingReplyLinkLocal reply, boolean isLocal) {
		// Local replies use message 2 (insert, sort, and scroll only near the bottom). Others use
		// message 11 (append and always scroll).
		Message msg = new Message();
		if (isLocal) {
			msg.what = 2;
		} else {
			msg.what = 11;
		}
		msg.obj = reply;
		handler.sendMessage(msg);
	}

	private void loadPendingReplies() {
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The anchor is lastReply, or else the reply with the smallest local id in the
				// list. Only offline history older than that anchor is prepended.
				if (lastReply != null) {
					lastLocalId = lastReply.getLocalId();
				} else {
					for (int i = 0; i < replyList.size(); i++) {
						if (lastReply == null) {
							lastReply = replyList.get(i);
						} else {
							if (lastReply.getLocalId().intValue() > replyList.get(i).getLocalId().intValue()) {
								lastReply = replyList.get(i);
							}
						}
					}
				}

				if (lastReply != null) {
					List<MeetingReplyLinkLocal> validDate = new ArrayList<MeetingReplyLinkLocal>();

					// Scans from the end of the history. Example: anchor local id 50 and history
					// ids [30, 40, 60] give [40, 30]; message 9 then prepends and re-sorts them.
					for (int i = historyReplies.size() - 1; i >= 0; i--) {
						if (lastReply.getLocalId().intValue() > historyReplies.get(i).getLocalId().intValue()) {
							validDate.add(historyReplies.get(i));
						}
					}
					if (validDate.size() > 0) {
						// The anchor moves to the last history entry, and the button state becomes
						// 3 so pull-to-refresh works again.
						lastReply = historyReplies.get(historyReplies.size() - 1);
						Message message = new Message();
						message.what = 9;
						message.obj = validDate;
						handler.sendMessage(message);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							unreadMsgView.setTag(3);
						}
					});
				}
			}
		});
	}

	private void loadOfflineReplies() {
		// Fills historyReplies only while the unread button is in state 0, querying as many
		// replies as the meeting reports unread.
		int state = (Integer) unreadMsgView.getTag();
		if (state == 0) {
			List<MeetingReplyLinkLocal> history = MeetLocalController.getInstance(getApplication()).queryMeetingReplies(userLocal, meetingLink,
					meetingLink.getMsgNum());
			if (history != null) {
				historyReplies.addAll(history);
			}
		}
	}

	private void hideUnreadButton() {
		// Slides the unread button out and removes it.
		unreadMsgView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_to_right));
		unreadMsgView.setVisibility(View.GONE);
	}

	private MeetReplyMsg replyCallback = new MeetReplyMsg() {
		@Override
		public void onResult(UserLocal user, List<MeetingReplyLinkLocal> newList, String error, Object callback) {
			// Only results for the meeting shown here are used. The last element of the page
			// becomes the anchor, and the page goes to message 3; an empty page or another
			// meeting's result goes to message 8 and ends paging.
			if (newList != null && newList.size() > 0 && ((MeetingLinkLocal) callback).getMeetingId() == meetingLink.getMeetingId()) {
				lastReply = newList.get(newList.size() - 1);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = newList;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(8);
			}
			// The pull header is reset 100 ms later, whichever branch ran.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					chatAdapter.notifyDataSetChanged();
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime(DateUtils.formatRelativeDate(new Date(System.currentTimeMillis())));
				}
			}, 100);
		}
	};

	private class UpdateDataAsyncTask extends SafeTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackgroundSafely(String... params) throws Exception {
			if (!needLocation) {
				loadOfflineReplies();
			}
			MeetLocalController.getInstance(getApplication()).markMeetingRead(userLocal, meetingLink);
			MeetLocalController.getInstance(getApplication()).loadDraft(meetingLink.getMeetingId(), handler, 7);
			showNoticeBadgeIfNeeded();
			return true;
		}
	}

	private boolean isMember(String email) {
		// Returns false when the meeting has no stored member emails.
		List<String> userList = MeetLocalController.getInstance(getApplication()).queryMeetUserEmails(userLocal, meetingLink.getMeetingId());
		if (userList.size() > 0) {
			return userList.contains(email);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// While the action bar is open, any key is consumed to close it.
		if (bottomMenuView.getVisibility() == View.VISIBLE) {
			toggleBottomMenu(false);
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	public XListView getListView() {
		return listView;
	}

	public MeetingLinkLocal getMeetingLink() {
		return meetingLink;
	}

	public MeetChatAdapter getChatAdapter() {
		return chatAdapter;
	}

	public MyDialogConfirmExit getExitDialog() {
		return exitDialog;
	}

	public List<MeetingReplyLinkLocal> getReplyList() {
		return replyList;
	}

	public boolean isNeedLocation() {
		return needLocation;
	}


	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Headset state 0 clears the flag and 1 sets it. File-send broadcasts are used only
			// for uploads of meeting replies with a status above 0 other than 4.
			if (action.contentEquals("android.intent.action.HEADSET_PLUG")) {
				if (intent.hasExtra("state")) {
					if (intent.getIntExtra("state", 0) == 0) {
						headsetPlugged = false;
					} else if (intent.getIntExtra("state", 0) == 1) {
						headsetPlugged = true;
					}
				}
			} else if (action.contentEquals("android.intent.action.SCREEN_ON")) {

			} else if (action.contentEquals("com.way.filesend")) {
				int state = intent.getIntExtra("res_staus", -1);
				if (state > 0) {
					Serializable replyObject = intent.getSerializableExtra("res_msg_rly");
					Serializable annexObject = intent.getSerializableExtra("res_msg_curAttach");
					String msg = intent.getStringExtra("res_msg_description");
					String current = intent.getStringExtra("res_msg_cur_progress");
					boolean isUpload = intent.getBooleanExtra("res_is_upload", false);
					if (isUpload && replyObject instanceof MeetingReplyLinkLocal) {
						if (state != 4) {
							handleFileSendResult(isUpload, state, replyObject, annexObject, msg, current);
						}
					}
				}
			}
		}
	};

	public interface OnToolBoxListener {
		void onToolBoxShown();
	}

	/**
	 * Callbacks from the chat adapter: selection changes, avatar taps, and item taps whose group
	 * selects the action.
	 */
	public interface OnItemClickListener {
		// 更新多选
		public void onRepliesChanged(List<MeetingReplyLinkLocal> selectedReplies);

		// 点击头像
		public void onAvatarClick(View parent, int group, int child, MeetingReplyLinkLocal reply);

		public void onItemMenuClick(View parent, int group, int child, MeetingReplyLinkLocal reply);
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onRepliesChanged(List<MeetingReplyLinkLocal> selectedReplies) {
			// The full selection is kept on the delete view, while updateBottomButtons gets the
			// count and the first selected reply.
			if (selectedReplies.size() > 0) {
				deleteView.setTag(selectedReplies);
				updateBottomButtons(selectedReplies.size(), selectedReplies.get(0));
			} else {
				updateBottomButtons(selectedReplies.size(), null);
			}
		}

		@Override
		public void onAvatarClick(View parent, int group, int child, MeetingReplyLinkLocal reply) {
			startActivity(PersonalActivity.createIntent(MeetChatActiviy.this, reply.getLinkUser().getEmail(), PersonalActivity.MODE_CONTACT, true));
		}

		@Override
		public void onItemMenuClick(View view, int group, int child, final MeetingReplyLinkLocal reply) {
			// Group 0 opens or plays the reply, 1 enters selection mode, 2 retries a failed send
			// or download, 3 leaves selection mode.
			switch (group) {
			case 0:
				handleReplyClick(view, reply, child);
				break;
			case 1:
				toggleBottomMenu(true);
				break;
			case 2: {
				// Retry is offered only when the network state is 0; otherwise a
				// network-unavailable toast is shown.
				if (((MyApplication) getApplication()).getNetworkState() == 0) {
					dialog.setListener(new MyDialog.OnDialogCickListener() {

						@Override
						public void onConfirm(View v) {
							// A received reply re-downloads its first annex; the user's own reply
							// is sent again through resendMessage.
							if (reply.isTo()) {
								if (reply.getMeetingAnnexs() != null && reply.getMeetingAnnexs().size() > 0) {
									Toast.makeText(MeetChatActiviy.this, getString(R.string.tip_start_download), Toast.LENGTH_SHORT).show();

									MeetingAnnexsLocal annex = reply.getMeetingAnnexs().get(0);
									FileUpdownController.getInstance(getApplication()).downloadFile((annex).getAnnexPath(), annex.getTargetPathHashCodePath());
								}

							} else {
								resendMessage(reply);
							}
						}
					});

					// The dialog is shown first and then given the title and button texts for the
					// download or send case.
					dialog.show();
					if (reply.isTo()) {
						dialog.setTitle(getString(R.string.title_attachment_download_failed)).setOkText(getString(R.string.re_download))
								.setCancelText(getString(R.string.popup_cancle));
					} else {
						dialog.setTitle(getString(R.string.title_meet_send_failed)).setOkText(getString(R.string.tip_resend))
								.setCancelText(getString(R.string.popup_cancle));
					}
				} else {
					// 网络不可用时提示
					Toast.makeText(MeetChatActiviy.this, getString(R.string.network_description_disable), Toast.LENGTH_SHORT).show();

				}

			}
				break;
			case 3:
				if (bottomMenuView.getVisibility() == View.VISIBLE) {
					toggleBottomMenu(false);
				}
				break;
			default:
				break;
			}
		}
	};

	private void checkFileAndNotify(final MeetingReplyLinkLocal reply, final int action) {
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread. A file reply needs its first annex on disk and a voice
				// reply needs its media file; if not, message 12 shows a toast. Otherwise action 0
				// forwards by mail (message 13) and action 1 forwards to a meeting (message 14).
				if (reply != null) {
					// 检查本地文件
					switch (reply.getType()) {
					case 2: {
						if (reply.getMeetingAnnexs() == null || reply.getMeetingAnnexs().size() == 0 || reply.getMeetingAnnexs().get(0).checkLocalFileExist() == null) {
							Message errorMsg = new Message();
							errorMsg.obj = getString(R.string.msg_local_file_not_exists);
							errorMsg.what = 12;
							handler.sendMessage(errorMsg);
							return;
						}
						break;
					}
					case 3: {

						if (reply.getMediaEmail() == null || reply.getMediaEmail().checkLocalFileExist() == null) {
							Message errorMsg = new Message();
							errorMsg.obj = getString(R.string.msg_local_file_not_exists);
							errorMsg.what = 12;
							handler.sendMessage(errorMsg);
							return;
						}
						break;
					}
					default:
						break;
					}

					Message msg = new Message();
					msg.obj = reply;
					if (action == 0) {
						msg.what = 13;
					} else if (action == 1) {
						msg.what = 14;
					}
					handler.sendMessage(msg);
				} else {
					Message errorMsg = new Message();
					errorMsg.obj = getString(R.string.msg_message_error);
					errorMsg.what = 12;
					handler.sendMessage(errorMsg);
				}
			}
		});
	}

	private void handleReplyClick(View view, MeetingReplyLinkLocal reply, int position) {
		// File replies open by the first annex's type; voice replies toggle playback.
		switch (reply.getType()) {
		case 2: {

			List<MeetingAnnexsLocal> annexs = reply.getMeetingAnnexs();
			if (annexs.size() > 0) {
				// Types 7, 9 and 12 open the paged viewer over the whole reply list at this
				// position. Other types open the chooser for how to view the attachment.
				int type = annexs.get(0).getFileType();
				switch (type) {
				case 7:
				case 9:
				case 12:
					startActivity(SeeOnViewPaperActivity.buildIntent(MeetChatActiviy.this, (Serializable) replyList, 5, false, position, userLocal, null, null));
					break;
				default:
					startActivity(SelectSeeMethodsAttachActiviy.createIntent(MeetChatActiviy.this, reply, annexs.get(0), true));
					break;
				}
			}
		}
			break;
		case 3: {
			chatAdapter.notifyDataSetChanged();

			// If something is playing, the tap only stops it and restores that row's icon, so
			// tapping any voice row while audio plays acts as stop.
			if (recordUtil == null) {
				recordUtil = new RecordUtil();
			} else {
				if (recordUtil.isPlaying()) {
					recordUtil.stopPlaying();
					if (playingVoiceView != null) {
						if ((Boolean) playingVoiceView.getTag()) {
							playingVoiceView.setBackgroundResource(R.drawable.mail_voice_left_icon);

						} else {
							playingVoiceView.setBackgroundResource(R.drawable.mail_voice_right_icon);
						}
					}
					break;
				}
			}

			final MediaEmailLocal voiceAttach = reply.getMediaEmail();
			if (voiceAttach != null) {
				// Resets the previously playing row's icon before the tapped row becomes the
				// current one. The Boolean tag on each icon chooses the left or right drawable.
				if (playingVoiceView != null) {
					if ((Boolean) playingVoiceView.getTag()) {
						playingVoiceView.setBackgroundResource(R.drawable.mail_voice_left_icon);

					} else {
						playingVoiceView.setBackgroundResource(R.drawable.mail_voice_right_icon);
					}
				}

				final ImageView clickedView = (ImageView) view;
				playingVoiceView = clickedView;
				AnimationDrawable drawable = null;
				if (clickedView != null) {
					if ((Boolean) clickedView.getTag()) {
						clickedView.setBackgroundResource(R.drawable.voice_paly_left_anim);
					} else {
						clickedView.setBackgroundResource(R.drawable.voice_paly_right_anim);
					}

					drawable = (AnimationDrawable) clickedView.getBackground();
					// 设置是否循环播放，true为循环播放，false为播放一次
					drawable.setOneShot(false);
				}

				// Plays the local recording if it exists, otherwise the downloaded copy. The
				// animation runs until the player's stop callback restores the icon on the UI
				// thread.
				if (voiceAttach.getLocalPath() != null && new File(voiceAttach.getLocalPath()).exists()) {
					// 将按钮变为暂停图标
					float vol = ((MyApplication) getApplication()).getVolumeRatio();
					recordUtil.playWithAnimation(voiceAttach.getLocalPath(), drawable, vol, new RecordUtil.OnReceiveStopListener() {
						@Override
						public void onStop() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if ((Boolean) clickedView.getTag()) {
										clickedView.setBackgroundResource(R.drawable.mail_voice_left_icon);
									} else {
										clickedView.setBackgroundResource(R.drawable.mail_voice_right_icon);
									}
								}
							});
						}
					});
					break;
				} else if (voiceAttach.getFilePath() != null) {
					String path = voiceAttach.getTargetPathHashCodePath();

					if (new File(path).exists()) {
						// 将按钮变为暂停图标
						float vol = ((MyApplication) getApplication()).getVolumeRatio();
						recordUtil.playWithAnimation(path, drawable, vol, new RecordUtil.OnReceiveStopListener() {
							@Override
							public void onStop() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if ((Boolean) clickedView.getTag()) {
											clickedView.setBackgroundResource(R.drawable.mail_voice_left_icon);
										} else {
											clickedView.setBackgroundResource(R.drawable.mail_voice_right_icon);
										}
									}
								});
							}
						});
						break;
					}
				}
				// Reached only when neither copy exists on disk. The file is downloaded to its
				// hashed target path, and the user must tap again to play it.
				FileUpdownController.getInstance(getApplication()).downloadFile(voiceAttach.getFilePath(), voiceAttach.getTargetPathHashCodePath());

				Log.debug(logTag, "local path is not exist:");
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Camera and microphone permissions are needed from API 23 on. The recorder's result returns
	 * through SELECT_CAMERA_VIDEO to onActivityResult.
	 */
	private void openVideoRecorder() {
		// 请求应用运行权限
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			PermissionsManager.getInstance().requestPermissions(this, new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, new PermissionsResultAction() {
				@Override
				public void onGranted() {
					// 获得授权后，进行的操作
					Intent intent = new Intent();
					intent.setClass(MeetChatActiviy.this, RecorderActivity.class);
					startActivityForResult(intent, ResultCode.SELECT_CAMERA_VIDEO);
				}

				@Override
				public void onDenied(String permission) {
					// 拒绝授权做的操作
					Toast.makeText(currentActivity, getString(R.string.tip_need_open_camera_permissions), Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// 直接进行的操作
			Intent intent = new Intent();
			intent.setClass(this, RecorderActivity.class);
			startActivityForResult(intent, ResultCode.SELECT_CAMERA_VIDEO);
		}
	}

	/**
	 * Opens the doodle or camera screen with the given type. Its image path returns through
	 * SELECT_TUYA.
	 */
	private void openCamera(final int type) {
		// 请求应用运行权限
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			PermissionsManager.getInstance().requestPermissions(this, new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE }, new PermissionsResultAction() {
				@Override
				public void onGranted() {
					// 获得授权后，进行的操作
					Intent intent = TuyaActivity.createIntent(MeetChatActiviy.this, type);
					startActivityForResult(intent, ResultCode.SELECT_TUYA);
				}

				@Override
				public void onDenied(String permission) {
					// 拒绝授权做的操作
					Toast.makeText(currentActivity, getString(R.string.tip_need_open_camera_permissions), Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// 直接进行的操作
			Intent intent = TuyaActivity.createIntent(this, type);
			startActivityForResult(intent, ResultCode.SELECT_TUYA);
		}
	}

	@Override
	public void onSoftKeyboardOpened(int keyboardHeight) {
		// The emoji panel and the keyboard are never shown together.
		hideFacePanel();
	}

	@Override
	public void onSoftKeyboardClosed() {

	}

	// 获取下载或发送的进度
	protected void handleFileSendResult(boolean isUpload, int state, Serializable replyObject, Serializable annexObject, String msg, String current) {
		// Applies upload progress for replies of this meeting. State 3 copies the status into the
		// matching row, state 1 redraws file and voice rows, and state 2 marks the reply sent.
		super.onFileSendResult(isUpload, state, replyObject, annexObject, msg, current);
		if (replyObject instanceof MeetingReplyLinkLocal) {
			MeetingReplyLinkLocal reply = (MeetingReplyLinkLocal) replyObject;
			if (reply.getMeetingId() == meetingLink.getMeetingId() && reply.getLocalId() != null && isUpload) {

				// The matching row is found by local id from the newest end, and only that row is
				// redrawn.
				if (state == 3) {
					MeetingReplyLinkLocal matchedReply = null;
					// 更新消息状态
					for (int i = replyList.size() - 1; i >= 0; i--) {
						if (replyList.get(i).getLocalId().intValue() == reply.getLocalId().intValue()) {
							replyList.get(i).setStatus(reply.getStatus());
							matchedReply = replyList.get(i);
							break;
						}
					}
					if (matchedReply != null) {
						Message sendMsg = new Message();
						sendMsg.what = 10;
						sendMsg.obj = matchedReply;
						handler.sendMessage(sendMsg);
					}
				} else if (state == 1) {
					// Only file and voice rows show progress, so text replies are not redrawn
					// here.
					switch (reply.getType()) {
					case 2:
					case 3:
					{
						Message sendMsg = new Message();
						sendMsg.what = 10;
						sendMsg.obj = reply;
						handler.sendMessage(sendMsg);
						break;
					}
					default:
						break;
					}
				} else if (state == 2) {
					// A text reply gets its status and times copied and the whole list redrawn.
					// File and voice replies are updated and re-sorted, and their own rows
					// redrawn.
					switch (reply.getType()) {
					case 1:// 文本
					{
						for (int i = replyList.size() - 1; i >= 0; i--) {
							if (replyList.get(i).getLocalId().intValue() == reply.getLocalId().intValue()) {
								replyList.get(i).setStatus(reply.getStatus());
								replyList.get(i).setLongtime(reply.getLongtime());
								replyList.get(i).setReplyTime(reply.getReplyTime());
								handler.sendEmptyMessage(0);
								break;
							}
						}
						break;
					}
					case 2:// 文件
					case 3:// 音频
					{
						updateReplySent(reply);

						Message sendMsg = new Message();
						sendMsg.what = 10;
						sendMsg.obj = reply;
						handler.sendMessage(sendMsg);
						break;
					}
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {

	}

	@Override
	public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {

	}

	@Override
	public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {

	}

	@Override
	public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {

	}

	@Override
	public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float currentSpeedInKB, long remainingTime) {
		// Progress, completion and failure all redraw the row that matches the download.
		chatAdapter.updateDownloadProgress(listView, downloadFileInfo);
	}

	@Override
	public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {

	}

	@Override
	public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
		chatAdapter.updateDownloadProgress(listView, downloadFileInfo);
	}

	@Override
	public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failType) {
		chatAdapter.updateDownloadProgress(listView, downloadFileInfo);
	}

	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onEventNewMeetLocalSendMsgEvent(NewMeetLocalSendMsgEvent event) {
		// Runs on a background thread. Replies for other meetings are ignored, and matches go
		// through handler message 11.
		MeetingReplyLinkLocal msg = event.meetingReplyLinkLocal;
		if(msg!=null){
			if(msg.getMeetingId() == meetingLink.getMeetingId()){
				postReplyMessage(msg, false);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMeetNotice(MeetNoticeEvent message) {
		if(message!=null ){
			// The badge is cleared when another screen reports that the notices were read.
			if(message.getAction().equals("action_clear_tag")){
				if(noticeIcon!=null){
					noticeIcon.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 收到新消息
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onEventNewMeetMsgEvent(NewMeetMsgEvent event) {
		// Event type 3 is a new reply. The meeting is marked read even when the reply belongs to
		// another meeting.
		int type = event.msgType;
		Object msg = event.msg;
		if (type == 3) {
			MeetLocalController.getInstance(getApplication()).markMeetingRead(userLocal, meetingLink);
			MeetingReplyLinkLocal rly = (MeetingReplyLinkLocal) msg;
			if (rly != null) {
				if (rly.getMeetingId() == meetingLink.getMeetingId()) {
					Message message = new Message();
					message.what = 2;
					message.obj = rly;
					handler.sendMessage(message);
				}
			}
		} else {
			switch (type) {
			// Type 4 is a notice; a notice for this meeting shows the badge.
			case 4: {
				if (msg instanceof MeetNotification) {
					MeetNotification notice = (MeetNotification) msg;
					if (notice != null && notice.getMeetingId() == meetingLink.getMeetingId()) {
						handler.sendEmptyMessage(16);
					}
				}
				break;
			}
			case 102: {
				// Type 102 carries a meeting id; when it matches, this screen closes through
				// message 15 with text attached.
				if (msg instanceof Integer) {
					int meetId = (Integer) msg;
					if (meetId == meetingLink.getMeetingId()) {
						Message m = new Message();
						m.what = 15;
						m.obj = getResources().getString(R.string.exit_dialog_meetDeletConfim, meetingLink.getTheme());
						handler.sendMessage(m);
					}
				}
				break;
			}
			case 103: {
				// Type 103 updates members. updateMembers ignores other meetings.
				MeetingLinkLocal ml = (MeetingLinkLocal) msg;
				updateMembers(ml, 0);
				handler.sendEmptyMessage(1);
				break;
			}

			case 104: {
				MeetingLinkLocal meetAdd = (MeetingLinkLocal) msg;
				if (meetAdd != null && meetAdd.getMeetingId() == meetingLink.getMeetingId()) {
					if (userLocal == null) {
						userLocal = ((MyApplication) getApplication()).getCurrentUser();
					}
					// After a membership change, a user whose email is no longer among the stored
					// members leaves the screen; otherwise the member lists are refreshed.
					if (!isMember(userLocal.getEmail())) { // 此邮箱是被踢用户
						Message m = new Message();
						m.what = 15;
						m.obj = getResources().getString(R.string.exit_dialog_meetConfim, meetAdd.getTheme());
						handler.sendMessage(m);
					} else {
						updateMembers(meetAdd, 0);
						handler.sendEmptyMessage(1);
					}
				}
				break;
			}

			case 1004: {
				MeetingLinkLocal meetFriend = (MeetingLinkLocal) msg;
				if (meetFriend != null && meetFriend.getMeetingId() == meetingLink.getMeetingId()) {
					if (userLocal == null) {
						userLocal = ((MyApplication) getApplication()).getCurrentUser();
					}
					if (!isMember(userLocal.getEmail())) { // 此邮箱是被踢用户
						Message m = new Message();
						m.what = 15;
						m.obj = getResources().getString(R.string.exit_dialog_meetConfim, meetFriend.getTheme());
						handler.sendMessage(m);
					} else {
						updateMembers(meetFriend, 0);
						handler.sendEmptyMessage(1);
					}
				}
				break;
			}

			case 108: {
				MeetUpdateBean meetDissmis = (MeetUpdateBean) msg;
				// Type 108 for this meeting sends message 15 without text.
				if (meetDissmis != null && meetDissmis.meetingId == meetingLink.getMeetingId()) {
					Message m = new Message();
					m.what = 15;
					handler.sendMessage(m);
				}
				break;
			}

			case 106: {
				MeetUpdateBean meetUpdate = (MeetUpdateBean) event.msg;
				// Type 106 renames the meeting when a non-empty theme arrives, and updates the
				// title on the UI thread.
				if (meetUpdate != null && !TextUtils.isEmpty(meetUpdate.theme)) {
					meetingLink.setTheme(meetUpdate.theme);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							titleText.setText(Html.fromHtml(meetingLink.getTheme()));
						}
					});
				}
			}
				break;

			default:
				break;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onEventFileChooseEvent(FileChooseEvent event) {
		// Each non-empty path becomes its own type 2 reply with one annex whose length is the
		// local file size.
		if (event != null && event.getFilePathList() != null) {
			for (String path : event.getFilePathList()) {
				if(TextUtils.isEmpty(path)){
					continue;
				}

				MeetingReplyLinkLocal reply = new MeetingReplyLinkLocal();
				reply.setEmail(userLocal.getEmail());
				reply.setHostEmail(userLocal.getEmail());
				reply.setPhoneType("Android");
				reply.setType(2);
				reply.setReadState(1);
				reply.setReplyTime(System.currentTimeMillis());
				reply.setLongtime(reply.getReplyTime());
				reply.setMeetingId(meetingLink.getMeetingId());
				List<MeetingAnnexsLocal> annexs = new ArrayList<MeetingAnnexsLocal>();
				MeetingAnnexsLocal annex = new MeetingAnnexsLocal();

				annex.setAnnexName(FileUtils.getFileName(path));
				annex.setLocalPath(path);
				annex.setFileType(FileTypeUtil.getFileType(path));
				annex.setAnnexPath(FileUtils.getPathByType(path, 1));
				annex.setLength(FileSizeUtil.getFileSize(annex.checkLocalFileExist(), 1) + "");
				annexs.add(annex);
				reply.setMeetingAnnexs(annexs);
				MyApplication.getInstance().getTaskWorker().enqueue(new MeetingReplyLinkLocalNewHanlder(reply, getApplicationContext()));
			}
		}

	}


	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event) {
		// Only modify events are applied. Every reply from that contact gets the new contact
		// object, and then the list is redrawn.
		if (event.action  == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY) {
			LinkUser linkUser = event.linkUser;

			for (MeetingReplyLinkLocal reply : replyList) {
				if (reply.getLinkUser().getEmail().equals(linkUser.getEmail())) {
					reply.setLinkUser(linkUser);
				}
			}
			handler.sendEmptyMessage(0);
		}
	}

	private class EmoticonHandler implements TextWatcher {
		/**
		 * Watches the input field. Removing any part of an emoji image span deletes the whole
		 * emoji, and the two send buttons swap depending on whether there is text.
		 */
		private final ArrayList<ImageSpan> removedSpans = new ArrayList<ImageSpan>();
		private final EditText editText;

		public EmoticonHandler(EditText editText) {
			this.editText = editText;
			this.editText.addTextChangedListener(this);
		}

		public void insert(String emoticon, int resId) {
			// Replaces the current selection with the emoticon text and covers it with an image
			// span at the drawable's natural size.
			Drawable drawable = editText.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			Editable message = editText.getEditableText();
			message.replace(start, end, emoticon);
			message.setSpan(span, start, start + emoticon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			// Before a deletion, records each image span overlapping the range being removed.
			// Example: "[smile]" covers 0 to 7; a backspace removes 6 to 7, and the span overlaps
			// it.
			if (count > 0) {
				int end = start + count;
				Editable message = editText.getEditableText();
				// 记录将被删除的表情
				for (ImageSpan span : message.getSpans(start, end, ImageSpan.class)) {
					int spanStart = message.getSpanStart(span);
					int spanEnd = message.getSpanEnd(span);
					if (spanStart < end && spanEnd > start) {
						removedSpans.add(span);
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable text) {
			Editable message = editText.getEditableText();
			// Each recorded span is removed together with whatever text it still covers. In the
			// example, the remaining 0 to 6 is deleted, so the whole emoji disappears.
			if (removedSpans != null && removedSpans.size() > 0) {
				for (int i = 0; i < removedSpans.size(); i++) {
					ImageSpan span = removedSpans.get(i);
					int start = message.getSpanStart(span);
					int end = message.getSpanEnd(span);
					message.removeSpan(span);
					if (start != end) {
						message.delete(start, end);
					}
				}
			}
			removedSpans.clear();
		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			// Empty text shows the default send button; any text shows the text send button.
			if (TextUtils.isEmpty(text)) {
				textSendView.setVisibility(View.GONE);
				meetSendView.setVisibility(View.VISIBLE);
			} else {
				textSendView.setVisibility(View.VISIBLE);
				meetSendView.setVisibility(View.GONE);
			}
		}
	}

}
