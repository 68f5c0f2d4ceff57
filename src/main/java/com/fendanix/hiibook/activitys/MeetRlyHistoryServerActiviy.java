/*
 * Shows the server-side reply history of one meeting as a pull-to-refresh list, and plays voice
 * replies or opens attachments when they are tapped. onCreate reads the meeting from the intent
 * and starts a GetHistoryTask. The task posts the meeting id and pageNum to the history endpoint,
 * then parses and sorts the page in the background. It reports its outcome through numbered
 * MyHandler messages. MyHandler inserts each returned page at the front of replyList, which is the
 * same list the adapter displays, and re-enables refreshing so that a pull-down can request the
 * page stored in pageNum until it passes totalPages. The screen also closes when an EventBus
 * MeetDeleteEvent names its meeting.
 */
package com.fendanix.hiibook.activitys;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.listviews.view.XListView;
import com.fsck.k9.Account;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.MeetRlyHistoryAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.entitys.MediaEmailLocal;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.events.MeetDeleteEvent;
import com.fendanix.hiibook.model.jsonbean.PostHistoryMeetingRly;
import com.fendanix.hiibook.model.netclient.res.MeetingReplyLinkSever;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;
import com.fendanix.hiibook.utils.TextCustomUtils;
import com.fendanix.hiibook.views.MyDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MeetRlyHistoryServerActiviy extends BaseActivity implements View.OnClickListener{

	/**
	 * Intent extra key for the serialized MeetingLinkLocal that createIntent writes and onCreate
	 * reads back.
	 */
	private static final String MEET_DETAILS_KEY = "meet_details";
	private String logTag = "MeetRlyHistoryServerActiviy";
	private LayoutInflater inflater;
	private View titleBar;
	private Button backButton;
	private TextView titleView;

	private MeetRlyHistoryAdapter adapter;
	private View noDataLayout;
	private XListView listView;

	private Handler uiHandler;

	private MeetingReplyLinkLocal lastReply = null;
	private long lastTime = 0;

	/**
	 * pageNum is the next page to request. parseReplies overwrites both fields from each
	 * successful response, with pageNum set to the server pagenum + 1 and totalPages set to
	 * counts, and onRefresh compares them to decide whether another load is allowed.
	 */
	private int pageNum = 1;
	private int totalPages = 2;

	private MyDialog loadingDialog;

	/**
	 * Static handler with a weak reference, so queued messages do not keep a finished activity
	 * alive. Message codes: 3 prepends a page, 8 ends the refresh, 9 shows an error, 10 redraws
	 * one reply, 11 updates the empty view, 12 shows the permission tip.
	 */
	private MyHandler messageHandler = new MyHandler(this);
	/**
	 * True until the first onResume; GetHistoryTask shows its progress dialog only while this is
	 * set, so later pull-to-refresh loads run without the dialog.
	 */
	private boolean firstLoad = true;

	/**
	 * Holds every loaded reply, with later-fetched pages inserted at the front. The adapter is
	 * built on this same list, so MyHandler changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<MeetingReplyLinkSever> replyList = new ArrayList<MeetingReplyLinkSever>();
	private RecordUtil recordUtil;
	private MeetingLinkLocal meetingLink;
	private AnimationDrawable animDrawable;
	private ImageView playingImage;
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onListChanged(List<MeetingReplyLinkSever> list) {
		}

		@Override
		public void onItemContentClick(View view, int position, int childPosition, MeetingReplyLinkSever meetingReplyLinkSever) {
			startActivity(PersonalActivity.createIntent(MeetRlyHistoryServerActiviy.this,
					meetingReplyLinkSever.getLinkUser().getEmail(),
					PersonalActivity.MODE_CONTACT, true));

		}

		@Override
		public void onItemAction(View source, int position, int childPosition, MeetingReplyLinkSever item) {
			// Here position is the chosen action index (0 = open or play, 1 = copy); the reply's
			// place in the list arrives as childPosition.
			switch (position) {
				case 0:
					handleReplyAction(source, item, childPosition);
					break;
				case 1:
					// Copying applies only to type 1 replies with non-empty text; action 1 on any
					// other type does nothing.
					if (item.getType() == 1) {
						String copyText = item.getReplyContent();
						if (!TextUtils.isEmpty(copyText)) {
							TextCustomUtils.copyToClipboard(copyText,
									MeetRlyHistoryServerActiviy.this);
							Toast.makeText(MeetRlyHistoryServerActiviy.this,
									getString(R.string.tip_text_has_copy), Toast.LENGTH_SHORT).show();
						}
					}
					break;

			}
		}


	};

	public static Intent createIntent(Context context, Account account,
	   MeetingLinkLocal meetingLink){
		return createIntent(context, account, meetingLink, false);
	}

	/**
	 * meetingLinkLocal must not be null, because it is dereferenced before being stored. The
	 * account is added as its UUID only when it is present.
	 */
	public static Intent createIntent(Context context, Account account,
			MeetingLinkLocal meetingLinkLocal, boolean newTask){
		Intent i = new Intent(context, MeetRlyHistoryServerActiviy.class);

		if( account != null)
			i.putExtra("account", account.getUuid());

		if(meetingLinkLocal.getMeetRlyNew() == null){
		}

		i.putExtra(MEET_DETAILS_KEY, meetingLinkLocal);

		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.meet_rlyhistory_server);
		inflater = LayoutInflater.from(this);

		meetingLink = (MeetingLinkLocal) getIntent().getSerializableExtra(MEET_DETAILS_KEY);
		// Without a meeting nothing can be loaded, so the screen closes before the views,
		// listeners or the EventBus registration are set up.
		if(meetingLink ==null){
			finish();
		}else{
			uiHandler = new Handler();
			initViews();
			initListeners();

			// Only network state 0 starts the first load; any other state shows a toast and makes
			// no request here.
			if(((MyApplication)getApplication()).getNetworkState() == 0){
				loadHistory(meetingLink.getMeetingId(),pageNum);
			}else{
				Toast.makeText(this,getString(R.string.tip_network_error),Toast.LENGTH_SHORT).show();
			}

			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clearing the flag after the first resume means only the load started in onCreate can
		// show the progress dialog.
		if(firstLoad) {
			firstLoad = false;
		}
	}

	private void initViews() {
		titleBar = findViewById(R.id.main_title);
		titleBar.setBackgroundResource(R.drawable.main_title_bg);

		backButton = (Button) titleBar.findViewById(R.id.back);
		titleView = (TextView) titleBar.findViewById(R.id.title);

		backButton.setBackgroundResource(R.drawable.button_back_sel);
		titleView.setText(getString(R.string.meet_history_message));

		listView = (XListView) findViewById(R.id.listView1);
		// The adapter receives replyList itself, not a copy, so later insertions only need a
		// notify.
		adapter = new MeetRlyHistoryAdapter(this,replyList);
		adapter.setCurrentUser(userLocal);
		adapter.setListerner(itemClickListener);
		listView.setAdapter(adapter);

		adapter.notifyDataSetChanged();

		// Marks a load as pending. Message 8 or 3 sets this back to true, and onRefresh starts a
		// new load only while it is true.
		listView.setPullRefreshEnd(false);

		loadingDialog = new MyDialog(this, R.style.framedialog);

		noDataLayout = findViewById(R.id.no_data_layout);
		TextView textView = (TextView)noDataLayout.findViewById(R.id.text);
		textView.setText(getString(R.string.msg_has_no_chat_history));

		noDataLayout.setOnClickListener(null);
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		// Pull-up loading is off; pulling down is the only way to fetch further pages.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		listView.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Example: after a response with pagenum 3 and counts 3, pageNum
								// is 4, so the next pull disables refreshing. After a response
								// with pagenum 1, pageNum is 2 and page 2 is requested.
								if (pageNum > totalPages) {
									listView.setPullRefreshEnable(false);
								} else {
									// While a load is in flight the flag is false, so repeated
									// pulls fall through to simply stopping the indicator. The
									// return skips stopRefresh because message 8 does that when
									// the task finishes.
									if(listView.isPullRefreshEnd()) {
										listView.setPullRefreshEnd(false);
										loadHistory(meetingLink.getMeetingId(), pageNum);
										return;
									}
								}
								adapter.notifyDataSetChanged();
								listView.stopRefresh();
								listView.setRefreshTime(DateUtils
										.formatRelativeDate(new Date(
												System.currentTimeMillis())));
							}
						}, 10);
					}

					@Override
					public void onLoadMore() {

						// Only redraws the list and stops both indicators after 2 s; no data is
						// requested here.
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
								listView.stopRefresh();
								listView.stopLoadMore();
								listView.setRefreshTime(DateUtils
										.formatRelativeDate(new Date(
												System.currentTimeMillis())));
							}
						}, 2000);
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Releasing the player on stop ends any playback; the next voice tap creates a new
		// RecordUtil.
		if (recordUtil != null) {
			recordUtil.release();
			recordUtil = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The parameters are not used: GetHistoryTask reads meetingLink and the pageNum field when it
	 * runs.
	 */
	private void loadHistory(final int meetingId,final int pageNum){
		final GetHistoryTask getHistoryTask = new GetHistoryTask();
		getHistoryTask.execute();
	}

	private class GetHistoryTask extends SafeTask<Integer,Integer,List<MeetingReplyLinkSever>>{

		@Override
		protected void onPreExecuteSafely() throws Exception {
			super.onPreExecuteSafely();
			// Shows the loading dialog only for the load started from onCreate, because firstLoad
			// is cleared in onResume.
			if(firstLoad) {
				showProgress("正在加载...");
			}
		}

		@Override
		protected void onCancelledSafely() {
			super.onCancelledSafely();
			hideProgress();
		}

		@Override
		protected List<MeetingReplyLinkSever> doInBackgroundSafely(Integer... params) throws Exception {
			HashMap<String,String> param = new HashMap<String, String>();
			param.put("meetingId",meetingLink.getMeetingId()+"");
			// This is the activity field, so each request asks for the page that the previous
			// parseReplies call stored.
			param.put("pageNum", pageNum + "");
			ResultHead<JsonElement> result = OKhttpController.getInstance().postFormWithTokenSync(logTag, Constant.BASE_URL, "/secret/findMeetHistoryById", param);

			// Code 0 carries the page. 1005 becomes an exception whose message is toasted via
			// message 9. 2 switches the empty view to the permission tip. Any other code yields
			// null.
			if(result.getCode() == 0) {
				JsonObject body = result.getBody().getAsJsonObject();
				if(body!=null) {
					// parseReplies also updates pageNum and totalPages, and it starts downloads
					// for annexes and audio it finds.
					List<MeetingReplyLinkSever> replyList = parseReplies(body);
					if (replyList.size() > 0) {
						Collections.sort(replyList, new Comparator<MeetingReplyLinkSever>() {
							@Override
							public int compare(MeetingReplyLinkSever lhs, MeetingReplyLinkSever rhs) {
								return compareByLongtime(lhs, rhs);

							}

							// The result starts at -1 and becomes 1 only when lhs has a time and
							// either rhs has none or lhs's time is larger. For example, 5 vs 3
							// gives 1, and 3 vs 5 gives -1. A reply without a time compared on the
							// left gives -1, so replies are ordered by ascending time with untimed
							// ones ahead.
							public int compareByLongtime(MeetingReplyLinkSever lhs, MeetingReplyLinkSever rhs) {
								int i = -1;
								if (lhs.getLongtime() != null) {
									Long lhsTime = lhs.getLongtime();
									Long rhsTime = rhs.getLongtime();
									if (lhsTime != null && rhsTime != null) {
										if (lhsTime > rhsTime) {
											i = 1;
										}
									} else {
										i = 1;
									}
								}
								return i;
							}
						});
						return replyList;
					}
				}
			} else if(result.getCode() == 1005){
				/**
				 * 1005获取历史消息失败
				 */
				throw new Exception(getString(R.string.tip_get_history_msg_error));
			}else if(result.getCode() == 2){
				// Sends message 12 to replace the empty-state text with the
				// tip_has_no_history_view_permission string, then cancels the task.
				messageHandler.sendEmptyMessage(12);
				cancel(true);
			}


			// This null covers an empty page, a null body and the unlisted codes.
			// onPostExecuteSafely turns it into message 11.
			return null;
		}



		@Override
		protected void onPostExecuteSafely(List<MeetingReplyLinkSever> meetingReplyLinkSevers, Exception e) throws Exception {
			hideProgress();

			super.onPostExecuteSafely(meetingReplyLinkSevers, e);
			// Message 8 stops the refresh indicator and sets the pending flag back, so the next
			// pull can load again.
			messageHandler.sendEmptyMessage(8);

			if(e!=null){
				Message message = new Message();
				message.what = 9;
				message.obj = e.getMessage();
				messageHandler.sendMessage(message);
			}else{
				// A non-empty page goes to message 3 for insertion. Otherwise message 11 decides
				// whether the empty view should show.
				if(meetingReplyLinkSevers!=null) {
					Message message = new Message();
					message.what = 3;
					message.obj = meetingReplyLinkSevers;
					messageHandler.sendMessage(message);
				}else{
					messageHandler.sendEmptyMessage(11);
				}
			}
		}
	}

	private void scrollToBottom() {
		listView.post(new Runnable() {
			@Override
			public void run() {
				// Selecting the index equal to the item count moves the list to its last row. It
				// is posted so that it runs after the list has laid out any new data.
				listView.setSelection(adapter.getCount());
			}
		});
	}

	/**
	 * 适配器中处理事件
	 */
	private void handleReplyAction(View source, MeetingReplyLinkSever item, int position) {
		// voiceAnim stays null when source is null, and is passed to playWithAnimation that way.
		AnimationDrawable voiceAnim = null;

		switch (item.getType()) {
		case 2:
			List<MeetingAnnexsLocal> meetAnnesLocalList = item.getMeetingAnnexs();
			// Only the first annex decides the action; an empty annex list makes the tap do
			// nothing.
			if(meetAnnesLocalList.size() > 0){
				switch (meetAnnesLocalList.get(0).getFileType()) {
					// File type 7 opens the viewer over the whole replyList, starting at this
					// reply's position.
					case 7:
						startActivity(SeeOnViewPaperActivity.buildIntent(
								this,
								(Serializable) replyList,
								5,
								false,
								position,
								userLocal,
								null, null));
						break;
					case 9:
					case 12:
						final String localPath = meetAnnesLocalList.get(0).getTargetPathHashCodePath();
						File localFile = new File(localPath);
						// For types 9 and 12, a missing target file is queued for download first,
						// but the viewer opens immediately either way.
						if (!localFile.exists()) {
							FileUpdownController.getInstance(getApplication()).startDownloadService(
									meetAnnesLocalList.get(0).getAnnexPath(),
									localPath,
									item,
									0);
						}
						startActivity(SeeOnViewPaperActivity.buildIntent(
								this,
								(Serializable) replyList,
								5,
								false,
								position,
								userLocal,
								null, null));
						break;

					// Every other file type goes to the attachment open-method chooser for this
					// annex.
					default:
						startActivity(SelectSeeMethodsAttachActiviy.createIntent(this,
								item, meetAnnesLocalList.get(0), true));
						break;

				}
			}
			break;
		case 3:
			adapter.notifyDataSetChanged();

			// The player is created lazily. If audio is already playing, a tap only stops it and
			// restores the previous icon, without starting the tapped reply, even when a different
			// reply was tapped.
			if (recordUtil == null) {
				recordUtil = new RecordUtil();
			} else if (recordUtil.isPlaying()) {
				recordUtil.stopPlaying();
				if (playingImage != null) {
					// The view's tag must be a Boolean: true selects the left-side icon set, false
					// the right-side one.
					if ((Boolean) playingImage.getTag()) {
						playingImage
								.setBackgroundResource(R.drawable.mail_voice_left_icon);
					} else {
						playingImage
								.setBackgroundResource(R.drawable.mail_voice_right_icon);
					}
				}

				break;
			}

			MediaEmailLocal media = item.getMediaEmail();

			if (media != null) {
				// Resets whichever view was animating before, then makes the tapped view the new
				// playingImage.
				if (playingImage != null) {
					if ((Boolean) playingImage.getTag()) {
						playingImage
								.setBackgroundResource(R.drawable.mail_voice_left_icon);

					} else {
						playingImage
								.setBackgroundResource(R.drawable.mail_voice_right_icon);
					}
				}


				final ImageView voiceView = (ImageView) source;
				playingImage = voiceView;

				if (voiceView != null) {
					if ((Boolean) voiceView.getTag()) {
						voiceView.setBackgroundResource(R.drawable.voice_paly_left_anim);
					} else {
						voiceView.setBackgroundResource(R.drawable.voice_paly_right_anim);
					}

					// The background set just above is an animation drawable; it loops until the
					// stop listener swaps the static icon back in.
					voiceAnim = (AnimationDrawable) voiceView.getBackground();
					voiceAnim.setOneShot(false);
				}

				// Playback prefers the reply's own local file, then the cached download at the
				// hash-code target path. When neither exists nothing plays and only the log line
				// is written.
				if (media.getLocalPath() != null
						&& new File(media.getLocalPath()).exists()) {
					float volume = ((MyApplication) getApplication())
							.getVolumeRatio();
					recordUtil.playWithAnimation(media.getLocalPath(),
							voiceAnim, volume,
							new RecordUtil.OnReceiveStopListener() {

						@Override
						public void onStop() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if ((Boolean) voiceView
											.getTag()) {
										voiceView
												.setBackgroundResource(R.drawable.mail_voice_left_icon);
									} else {
										voiceView
												.setBackgroundResource(R.drawable.mail_voice_right_icon);
									}
								}

							});
						}
					});

				} else {
					if (media.getFilePath() != null) {
						String cachedPath = media.getTargetPathHashCodePath();
						Log.info(logTag, "local(net) path is:" + cachedPath);
						if (new File(cachedPath).exists()) {
							float volume = ((MyApplication) getApplication()).getVolumeRatio();
							recordUtil.playWithAnimation(cachedPath, voiceAnim, volume,
									new RecordUtil.OnReceiveStopListener() {

								@Override
								public void onStop() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if ((Boolean) voiceView
													.getTag()) {
												voiceView
														.setBackgroundResource(R.drawable.mail_voice_left_icon);
											} else {
												voiceView
														.setBackgroundResource(R.drawable.mail_voice_right_icon);
											}
										}

									});
								}
							});
							// The break skips the log line below, which is reached only when no
							// playable file was found.
							break;
						}
					}
					Log.info(logTag, "local path is not exist");
				}

			}


			break;

		}

	}

	@Override
	protected void onFileSendResult(boolean isOnline, int currentConnectionState,final Serializable localEmail, Serializable ackEmail, String attPath, String sourcePath) {
		super.onFileSendResult(isOnline, currentConnectionState, localEmail, ackEmail, attPath, sourcePath);
		// Results apply only to replies of this same meeting that arrive with isOnline false.
		// State 3 refreshes any reply type, while states 1 and 2 refresh only types 2 and 3.
		if (localEmail instanceof MeetingReplyLinkLocal) {
			MeetingReplyLinkLocal meetingReplyLinkLocal = (MeetingReplyLinkLocal) localEmail;
			if(meetingReplyLinkLocal!=null&&meetingReplyLinkLocal.getMeetingId() == meetingLink.getMeetingId()) {
				if (!isOnline) {
					if (currentConnectionState == 3) {
						Message message = new Message();
						message.what = 10;
						message.obj = meetingReplyLinkLocal;
						// The item refresh goes through message 10 so that the adapter is updated
						// from the handler.
						messageHandler.sendMessage(message);
					} else if (currentConnectionState == 1
							|| currentConnectionState == 2) {
						switch (meetingReplyLinkLocal.getType()) {
							case 2:
							case 3: {
								Message message = new Message();
								message.what = 10;
								message.obj = meetingReplyLinkLocal;
								messageHandler.sendMessage(message);
								break;
							}
							default:
								break;
						}
					}
				}
			}
		}

	}


	private static class MyHandler extends Handler {
		private final WeakReference<MeetRlyHistoryServerActiviy> activityRef;

		public MyHandler(MeetRlyHistoryServerActiviy activity){
			activityRef =new WeakReference<MeetRlyHistoryServerActiviy>(activity);

		}
		@TargetApi(21)
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// If the activity has already been collected, the message is dropped.
			MeetRlyHistoryServerActiviy meetRlyHistoryServer = activityRef.get();
			if(meetRlyHistoryServer!=null) {
				final XListView listView = meetRlyHistoryServer.getListView();
				final MeetRlyHistoryAdapter adapter = meetRlyHistoryServer.getAdapter();
				final View noDataLayout = meetRlyHistoryServer.getNoDataLayout();
				final MeetingLinkLocal meetingLinkSever = meetRlyHistoryServer.getMeetingLink();
				final List<MeetingReplyLinkSever> replyList = meetRlyHistoryServer.getReplyList();

				switch (msg.what) {
					case 0:
						adapter.notifyDataSetChanged();
						break;
					case 3:// 更多历史
					{
						// Example: with 20 replies shown and 10 older ones prepended, the formerly
						// first reply is now at index 30 - 20 = 10. setSelectionFromTop puts index
						// 10 back at the saved top offset, so the visible rows do not jump.
						int oldSize = replyList.size();
						List<MeetingReplyLinkSever> olderReplies = (List<MeetingReplyLinkSever>) msg.obj;
						View v = listView.getChildAt(0);
						int top = (v == null) ? 0 : v.getTop();

						replyList.addAll(0, olderReplies);
						adapter.notifyDataSetChanged();
						// Skipped on the first page or an empty page, where there is no earlier
						// position to keep.
						if (oldSize != 0 && olderReplies.size() != 0)
							listView.setSelectionFromTop(replyList.size() - oldSize, top);

						// Marks the load as finished so that onRefresh may request the next page.
						listView.setPullRefreshEnd(true);

					}
					break;

					case 4:
						meetRlyHistoryServer.scrollToBottom();
						break;

					// Attaches a delivered annex list to the meeting and redraws; a null list is
					// ignored.
					case 5: {
						List<MeetingAnnexsLocal> annesList = (List<MeetingAnnexsLocal>) msg.obj;
						if (annesList != null) {
							meetingLinkSever.setMeetingAnnexs(annesList);
							adapter.notifyDataSetChanged();
						}
					}
						break;
					case 8:
						listView.setPullRefreshEnd(true);
						listView.stopRefresh();
						break;
					case 9:
						if (msg.obj != null) {
							Toast.makeText(meetRlyHistoryServer
									, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						}
						break;

					case 10: {
						MeetingReplyLinkLocal meetingReplyLinkLocal = (MeetingReplyLinkLocal) msg.obj;
						if(meetingReplyLinkLocal!=null){
							adapter.refreshReplyItem(listView, meetingReplyLinkLocal);
						}
						break;
					}
					// An empty page shows the empty view only if nothing has been loaded at all,
					// so an empty later page leaves existing replies visible.
					case 11:
						if (replyList.size() <= 0) {
							noDataLayout.setVisibility(View.VISIBLE);
						} else {
							noDataLayout.setVisibility(View.GONE);
						}
						break;
					// Overwrites the no-history text set in initViews, so the empty view now shows
					// the permission tip.
					case 12:
						noDataLayout.setVisibility(View.VISIBLE);
						TextView textView = (TextView) noDataLayout.findViewById(R.id.text);
						textView.setText(R.string.tip_has_no_history_view_permission);
						break;
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	/**
	 * Delivered on the main thread; a deletion of this same meeting id closes the screen.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMeetDeleteEvent(MeetDeleteEvent event){
		if(event.meetingLinkLocal!=null){
			if(event.meetingLinkLocal.getMeetingId() == meetingLink.getMeetingId()){
				finish();
			}
		}
	}

	/**
	 * Callbacks set on the adapter through setListerner. onItemAction's childPosition is what
	 * handleReplyAction uses as the list position.
	 */
	public interface OnItemClickListener {

		void onListChanged(List<MeetingReplyLinkSever> replyList);

		void onItemContentClick(View view, int position, int childPosition, MeetingReplyLinkSever msgRlyLocal);

		void onItemAction(View source, int position, int childPosition, MeetingReplyLinkSever meetingReplyLinkSever);
	}

	/**
	 * These getters give the static MyHandler access to the activity's list, adapter, empty view
	 * and meeting.
	 */
	public XListView getListView() {
		return listView;
	}

	public MeetRlyHistoryAdapter getAdapter() {
		return adapter;
	}

	public MeetingLinkLocal getMeetingLink() {
		return meetingLink;
	}

	public View getNoDataLayout() {
		return noDataLayout;
	}

	public List<MeetingReplyLinkSever> getReplyList() {
		return replyList;
	}

	private List<MeetingReplyLinkSever> parseReplies(JsonObject object){
		// Called from doInBackgroundSafely. Besides parsing, it sets totalPages from counts and
		// pageNum to pagenum + 1; for example, pagenum 2 makes the next request page 3.
		totalPages = object.get("counts").getAsInt();
		pageNum = object.get("pagenum").getAsInt() + 1;

		List<PostHistoryMeetingRly> historyMsgList = GsonUtils.jsonToList(object.get("replylist").toString(), PostHistoryMeetingRly.class);

		List<MeetingReplyLinkSever> replyList = new ArrayList<MeetingReplyLinkSever>();
		if(historyMsgList!=null){
			for(int i =0;i<historyMsgList.size();i++){
				// Entries whose transform returns null are dropped, so the result can be shorter
				// than replylist.
				MeetingReplyLinkSever item = historyMsgList.get(i).transform();
				if(item == null){
					continue;
				}
				// A reply whose only annex has file type 12 and a non-empty annex path is
				// downloaded to its target path during parsing.
				if(item.getMeetingAnnexs()!=null&&item.getMeetingAnnexs().size()==1&&
						item.getMeetingAnnexs().get(0).getFileType() == 12){
					String meetingAnnexesPath = item.getMeetingAnnexs().get(0).getAnnexPath();
					String targetPath = item.getMeetingAnnexs().get(0).getTargetPathHashCodePath();
					if(!TextUtils.isEmpty(meetingAnnexesPath)){
						FileUpdownController.getInstance(getApplication()).startDownloadService(meetingAnnexesPath, targetPath, item, 0);
					}
				}

				// Audio is downloaded unless it already exists at its local path or, when a remote
				// path is set, at the cached target path. For example, a missing local file plus
				// an existing cached file means no download.
				if(item.getMediaEmail()!=null){
					boolean needDownloadAudio = true;
					if(item.getMediaEmail().getLocalPath() != null){
						needDownloadAudio =  !(new File(item.getMediaEmail().getLocalPath()).exists());
					}
					if(item.getMediaEmail().getFilePath() != null
							&& new File(item.getMediaEmail().getTargetPathHashCodePath()).exists()){
						needDownloadAudio = false;
					}
					if(needDownloadAudio) {
						String filePath = item.getMediaEmail().getFilePath();
						String targetFilePath = item.getMediaEmail().getTargetPathHashCodePath();
						if (!TextUtils.isEmpty(filePath)) {
							FileUpdownController.getInstance(getApplication()).downloadFile(filePath, targetFilePath);
						}
					}
				}
				replyList.add(item);
			}
		}
		return replyList;
	}
}
