/*
 * Shows the current user's own meetings in a paged list and keeps that list in step with local
 * storage, server replies, pushed messages and upload progress. Pages come from
 * MeetLocalController through getMeets and are passed to the mhand Handler, which merges them into
 * the shared meets list, sorts it newest first and refreshes the MeetAdapter. Row actions from the
 * adapter reach onClickReceiver, which opens other screens, retries failed creations or deletes a
 * meeting. A meeting with a server id is deleted through "/meeting/delete" and finished in
 * recevieReomterDate; one without is removed locally. meets is changed both on pool threads and on
 * the main thread.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lidroid.xutils.http.RequestParams;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.MeetAdapter;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.HttpController;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fsck.k9.Account;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.fragments.MainMeetFragment;
import com.fendanix.hiibook.controller.listener.HttpPostReceiverListener;
import com.fendanix.hiibook.controller.listener.MeetMessageListener;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.ImageUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.OnlinePahtUtils;
import com.fendanix.hiibook.utils.ScreenUtils;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.views.MyDialog;
import com.fendanix.hiibook.views.MyPullListview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetMyActivity extends BaseActivity implements View.OnClickListener, HttpPostReceiverListener, MeetMessageListener {

	/**
	 * A single dialog is reused for every delete confirmation; each delete click replaces its
	 * listener.
	 */
	private MyDialog myDialog; // 菜单dialog
	private Button backButton;
	private TextView mainTitle;
	private MyPullListview listView;
	private MeetAdapter meetBaseAdapter;

	/**
	 * The adapter is built on this same list object, so every change to it needs
	 * notifyDataSetChanged, and adapter positions index straight into it.
	 */
	private List<MeetingLinkLocal> meets = new ArrayList<MeetingLinkLocal>();
	private List<MeetingLinkLocal> deleteMeets = new ArrayList<MeetingLinkLocal>(); // 保存需要被删除的本地副本

	private UserLocal currentUser;

	private String tag = "MeetMyActivity";

	/**
	 * currentPageIndex goes up by one on each page request from scrolling; pageNum is never
	 * changed here and is passed as is with every request.
	 */
	private int currentPageIndex = 0;
	private int pageNum = 0;

	/**
	 * The account UUID is stored under "account" only when an account is given; a null account
	 * gives an intent with no extra.
	 */
	public static Intent actionMeetMyActivityIntent(Context context, Account account) {
		Intent intent = new Intent(context, MeetMyActivity.class);
		if (account != null) {
			intent.putExtra("account", account.getUuid());
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meet);

		// currentUser must be set before the first load, because getMeets and the delete paths
		// compare its email.
		currentUser = ((MyApplication) getApplication()).getCurrentUser();

		initView();
		initListener();

		// needRemote is true on the first load, so getMeets clears the list before the page is
		// added.
		MeetLocalController.getInstance(getApplication()).getLocalMeet(currentUser, currentPageIndex, pageNum, true, this);
	}

	private void initView() {
		ImageView bgImage = (ImageView) findViewById(R.id.meet_bg);
		// The background is scaled to the full screen width and height before it is shown.
		Bitmap backGoundBit = ImageUtils.createScaledBitmap(ImageUtils.readBitMap(this, R.drawable.login_bg), ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
		bgImage.setImageBitmap(backGoundBit);

		myDialog = new MyDialog(this, R.style.framedialog); // 对话框

		View daohangView = (View) findViewById(R.id.main_title);
		// A null click listener still leaves the title bar clickable, so taps on it stop there.
		daohangView.setOnClickListener(null);
		daohangView.setBackgroundResource(R.drawable.main_title_bg);

		backButton = (Button) daohangView.findViewById(R.id.back);
		mainTitle = (TextView) daohangView.findViewById(R.id.title);
		mainTitle.setText("我发起的秘会");// 秘会

		listView = (MyPullListview) findViewById(R.id.meet);
		// The pull header is hidden; new pages come only from scrolling to the end.
		listView.setPullTitleShow(false); // 去除下拉刷新的头
		meetBaseAdapter = new MeetAdapter(this, meets);
		meetBaseAdapter.setClickReceiver(onClickReceiver);
		listView.setAdapter(meetBaseAdapter);

	}

	private void initListener() {
		backButton.setOnClickListener(this);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs on every scroll state change while the last row is visible, including when
				// all rows fit on screen, so one gesture can move the page index on more than
				// once.
				if (view.getLastVisiblePosition() == view.getCount() - 1)// 最后一个可见的
				{
					currentPageIndex++;
					// needRemote is false, so getMeets appends this page without clearing.
					MeetLocalController.getInstance(getApplication()).getLocalMeet(currentUser, currentPageIndex, pageNum, false, MeetMyActivity.this);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * Every Position handed to these callbacks is an index into meets.
	 */
	private MainMeetFragment.OnClickReceiver onClickReceiver = new MainMeetFragment.OnClickReceiver() {

		@Override
		public void onClickSeeMeetPerson(View v, int Position) {
			startActivity(MeetAllPersonActiviy.actionMeetAllPersonActiviyIntent(MeetMyActivity.this, null, meets.get(Position)));
		}

		@Override
		public void onClickSeeMeetAttachs(View v, int Position) {
			Toast.makeText(MeetMyActivity.this, "onClickSeeMeetAttachs postion " + Position, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onClickMeetDetail(View v, int Position) {
			// Only a meeting with status value 2 opens its detail screen; any other status shows a
			// wait toast.
			if (meets.get(Position).getStatus() != 2) {
				Toast.makeText(MeetMyActivity.this, "密会还没有创建成功,请稍后", Toast.LENGTH_SHORT).show();
			} else {
				startActivity(MeetDetailActiviy.actionIntent(MeetMyActivity.this, null, meets.get(Position)));
			}
		}

		@Override
		public void onClickDeletMeet(View v, final int Position) {
			Log.info(tag, "准备删除 localid:" + meets.get(Position).getLocalId());
			myDialog.setListener(new MyDialog.OnDialogCickListener() {
				@Override
				public void onConfirm(View v) {
					((MyApplication) getApplication()).setNeedReloadMeet(true);
					// The list can change between showing the dialog and confirming, so the index
					// is checked again.
					if (Position >= 0 && Position < meets.size()) {
						// The delete flag lets getFileUpDownData drop the local record if an
						// upload for this meeting reports later.
						meets.get(Position).setDelete(true);
						final MeetingLinkLocal removeMeet = meets.get(Position);

						// With a server id the row stays in meets until the server answers;
						// deletMeetByid sends the request.
						if (removeMeet.getMeetingId() != 0) {
							deletMeetByid(removeMeet.getMeetingId(), Position);
						} else { // 删除本地密会

							// With no server id the row is removed at once and the storage work
							// runs on a pool thread.
							meets.remove(removeMeet);
							meetBaseAdapter.notifyDataSetChanged();

							// Status 3 only deletes the local record; any other status first
							// cancels each attachment transfer and sets the attach state to 3,
							// then deletes the record.
							if (removeMeet.getStatus() == 3) {
								ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
									@Override
									public void run() {
										MeetLocalController.getInstance(getApplication()).deleteLocalMeetByloclaId(removeMeet.getLocalId().intValue());
									}
								});

							} else {
								ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
									@Override
									public void run() {

										if (removeMeet != null && removeMeet.getMeetingAnnexs() != null) {
											for (int i = 0; i < removeMeet.getMeetingAnnexs().size(); i++) {
												// The transfer key is the attachment's runtime class
												// name followed by its id. For a MeetingAnnexsLocal
												// with id 15 it is
												// "com.fendanix.hiibook.netclient.res.MeetingAnnexsLocal15".
												String idChannel = removeMeet.getMeetingAnnexs().get(i).getClass().getName() + removeMeet.getMeetingAnnexs().get(i).getId();
												// The key is the attachment's class name with its id
												// appended.
												FileUpdownController.getInstance(getApplication()).cancle(idChannel);
											}
										}
										// 更新本地存储状态
										MeetLocalController.getInstance(getApplication()).updateLocalMeetAttachState(removeMeet, null, 3);
										MeetLocalController.getInstance(getApplication()).deleteLocalMeetByloclaId(removeMeet.getLocalId().intValue());
									}
								});

							}
						}
					}
				}
			});
			// The dialog is shown first; its title is then chosen by whether the current user
			// created the meeting.
			myDialog.show();

			if (meets.get(Position).getEmail().contentEquals(currentUser.getEmail())) {
				myDialog.setTitle("你当真要解散当前秘会？");
			} else {
				myDialog.setTitle("你当真要退出当前秘会？");
			}
		}

		@Override
		public void onClickAttachListItem(View v, int posion, int index) {

			// index selects an attachment inside the meeting at posion.
			MeetingAnnexsLocal attach = meets.get(posion).getMeetingAnnexs().get(index);
			try {
				// Types 7 and 12 open the gallery at this attachment, 9 does nothing, and any
				// other type opens an HTML view of the online path; any exception is only printed.
				int type = FileTypeUtil.getFileType(attach.getAnnexName());
				switch (type) {
				case 7:
				case 12:
					startActivity(AttachPicGalleryActivity.actionActivityIntent(MeetMyActivity.this, null, meets.get(posion), index));
					break;
				case 9:
					break;

				default:
					Log.info(tag, "文件类型:" + attach.getFileType());
					String url = attach.getAnnexPath();

					String htmlPath = OnlinePahtUtils.post(url);
					startActivity(HtmlActivity.actionIntent(MeetMyActivity.this, htmlPath, attach.getAnnexName()));

					break;

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLongClickAttachListItem(int posion, int index) {

		}

		@Override
		public void onClickMeetCreaterHead(View v, int Position) {
			startActivity(PersonalActivity.actionPersonalActivityIntent(MeetMyActivity.this, meets.get(Position).getEmail(), 2, true));
		}

		@Override
		public void onReCreateFailedMeet(View v, int Position) {
			// Status is set to 1 and the row redrawn before the meeting is handed back to
			// postCreateNewMeet.
			if (Position >= 0 && Position < meets.size()) {
				meets.get(Position).setStatus(1);
				meetBaseAdapter.notifyDataSetChanged();
				// 开始创建
				MeetLocalController.getInstance(getApplication()).postCreateNewMeet(meets.get(Position));
			}

		}
	};

	/**
	 * Only the creator sends the request; the row position travels as the tag object, so the reply
	 * knows which row to remove. Anyone else gets a toast, and the row stays with its delete flag
	 * set.
	 */
	private void deletMeetByid(int meetingId, int positon) {

		if (meets.get(positon).getEmail().contentEquals(currentUser.getEmail())) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("meetingId", meetingId + "");
			HttpController.getInstance(getApplication()).receiverPostData(tag, "/meeting/delete", map, positon, this);
		} else {
			Toast.makeText(this, "你没有权限", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Requests the user's meetings by email; the reply arrives in recevieReomterDate.
	 */
	private void getMyMeet() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("email", currentUser.getEmail());
		HttpController.getInstance(getApplication()).receiverPostDataXutils(tag, "/meeting/findMyselfMeeting", params, null, this);
	}

	/**
	 * The list is handed to the main thread as message 2, so merging and sorting happen there.
	 */
	private synchronized void checkAndShowData(List<MeetingLinkLocal> temp) {
		Message msg = new Message();
		msg.obj = temp;
		msg.what = 2;
		mhand.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		}
	}

	@Override
	public void recevieReomterDate(final int code, final ResultHead<JsonObject> res, final String message, final Object tempOjb) {

		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (code == 0) {
					if (res.getMethod().contentEquals("/meeting/findMyselfMeeting")) {
						GsonUtils.resultToList(res, MeetingLinkLocal.class);
					}
					if (res.getMethod().contentEquals("/meeting/delete")) {
						final int position = (Integer) tempOjb;
						if (position < meets.size()) {
							MeetingLinkLocal tempLink = meets.remove(position);
							MeetLocalController.getInstance(getApplication()).deleteLocalMeet(tempLink);
							((MyApplication) getApplication()).setNeedReloadMeet(true);

							if (tempLink != null) {
								deleteMeets.add(tempLink);
							}
							// The adapter is notified through mhand because it must be refreshed
							// on the main thread.
							mhand.sendEmptyMessage(0);
						}
					}
				} else if (code == 3) {
					if (res.getMethod().contentEquals("/meeting/delete")) {
						final int position = (Integer) tempOjb;
						if (position < meets.size()) {
							MeetingLinkLocal tempLink = meets.remove(position);
							MeetLocalController.getInstance(getApplication()).deleteLocalMeet(tempLink);
							((MyApplication) getApplication()).setNeedReloadMeet(true);

							if (tempLink != null) {
								deleteMeets.add(tempLink);
							}
							mhand.sendEmptyMessage(0);
						}
					}
				} else {
					if (res.getMethod().contentEquals("/meeting/delete")) {
						// Toasts need the main thread, so the failure message is posted there.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(MeetMyActivity.this, "密会删除失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
					Log.info(tag, code + " " + message);
				}
			}
		});
	}

	/**
	 * Message 0 only refreshes, 1 resorts meets then refreshes, and 2 appends the list in obj,
	 * then sorts and refreshes.
	 */
	private Handler mhand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				meetBaseAdapter.notifyDataSetChanged();
				break;
			case 1:
				Collections.sort(meets, new Comparator<MeetingLinkLocal>() {
					@Override
					public int compare(MeetingLinkLocal lhs, MeetingLinkLocal rhs) {

						// Sorts newest first: for lhs time 100 and rhs time 200 it returns 1,
						// placing lhs after rhs; equal times return -1.
						Long time1 = lhs.getSendTime().getTime();
						Long time2 = rhs.getSendTime().getTime();
						if (time1 < time2) {
							return 1;
						}
						return -1;
					}
				});
				meetBaseAdapter.notifyDataSetChanged();
				break;
			case 2:
				List<MeetingLinkLocal> temp = (List<MeetingLinkLocal>) msg.obj;

				if (temp != null) {
					// A null list still leads to a sort and a refresh.
					meets.addAll(temp);
				}

				Collections.sort(meets, new Comparator<MeetingLinkLocal>() {
					@Override
					public int compare(MeetingLinkLocal lhs, MeetingLinkLocal rhs) {
						Long time1 = lhs.getSendTime().getTime();
						Long time2 = rhs.getSendTime().getTime();
						if (time1 < time2) {
							return 1;
						}
						return -1;
					}
				});

				meetBaseAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	public void getMeets(UserLocal user, List<MeetingLinkLocal> meets, boolean needRemote) {

		if (needRemote) {
			this.meets.clear();
			meetBaseAdapter.notifyDataSetChanged();
		}

		if (meets != null && user.getEmail().contentEquals(currentUser.getEmail())) {
			checkAndShowData(meets);
		}

	}

	@Override
	public void getMeetsError(UserLocal user, List<MeetingLinkLocal> meets, String errorMsg, Object tempOjb) {

	}

	@Override
	protected void getMessageMeet(int msgType, UserLocal user, Object obj) {
		Log.info(tag, "收到新消息:" + msgType);
		switch (msgType) {
		case 103:
			updateMeetAndUpdateShow((MeetingLinkLocal) obj, 0);
			break;
		case 102:
			deleteMeetAndUpdateShow((Integer) obj);
			break;
		case 104:
			MeetingLinkLocal newMeetLink = (MeetingLinkLocal) obj;
			if (newMeetLink != null) {
				// currentUser is reloaded if it is null, because the membership check below needs
				// its email.
				if (currentUser == null) {
					currentUser = ((MyApplication) getApplication()).getCurrentUser();
				}
				if (!newMeetLink.getAllUsers().contains(currentUser.getEmail()) && !currentUser.getEmail().contentEquals(newMeetLink.getEmail())) { // 本人已不在这个密会中
					deleteMeetAndUpdateShow(newMeetLink.getMeetingId());
					break;
				}
			}
			updateMeetAndUpdateShow((MeetingLinkLocal) obj, 0);
			break;
		case 105:
			updateMeetAndUpdateShow((MeetingLinkLocal) obj, 0);

			break;
		default:
			break;
		}
	}

	@Override
	protected void getFileUpDownData(boolean isUpload, int stastus, Serializable obj, Serializable curAttach, String curFilePath, String transProgress) {
		super.getFileUpDownData(isUpload, stastus, obj, curAttach, curFilePath, transProgress);
		if (obj instanceof MeetingLinkLocal && isUpload) {
			MeetingLinkLocal temp = (MeetingLinkLocal) obj;
			// 看看是否需要删除
			if (temp.isDelete()) {
				Log.info(tag, "密会本地id:" + temp.getLocalId() + "删除");
				if (temp.getMeetingId() == 0) {
					Log.info(tag, "密会本地id:" + temp.getLocalId() + "删除");
					MeetLocalController.getInstance(getApplication()).deleteLocalMeetByloclaId(temp.getLocalId().intValue());
					return;
				} else {
					Log.info(tag, "密会本地id:" + temp.getLocalId() + "创建成功");
				}
			}
			Log.info(tag, "更新上传密会状态：" + temp.getStatus());
			// 更新密会状态
			for (int i = 0; i < meets.size(); i++) {
				// 找到比较的密会
				if (meets.get(i).getLocalId().longValue() == temp.getLocalId().longValue()) {
					meets.get(i).setMeetingId(temp.getMeetingId());
					meets.get(i).setLongtime(temp.getLongtime());
					meets.get(i).setStatus(stastus);
					break;
				}
			}
			updateUI();
		}

	}

	/**
	 * Matches by server meeting id and copies the member lists into the first match; the list is
	 * resorted only when a match is found.
	 */
	private synchronized void updateMeetAndUpdateShow(MeetingLinkLocal newMeetLink, int doState) {
		Log.info(tag, "更新密会成员 并更新UI");
		if (newMeetLink != null) {
			for (int i = 0; i < meets.size(); i++) {
				if (meets.get(i).getMeetingId() == newMeetLink.getMeetingId()) {
					meets.get(i).setUserList(newMeetLink.getUserList());
					meets.get(i).setAllUsers(newMeetLink.getAllUsers());
					updateUI();
					break;
				}
			}
		}
	}

	/**
	 * Removes the first row with this meeting id; the list is resorted even when none matches.
	 */
	private synchronized void deleteMeetAndUpdateShow(int meetId) {
		Log.info(tag, "删除密会 并更新UI");
		for (int i = 0; i < meets.size(); i++) {
			if (meets.get(i).getMeetingId() == meetId) {
				meets.remove(i);
				break;
			} else {
				Log.info(tag, "开始遍历：" + meets.get(i).getMeetingId() + " " + meetId);
			}
		}

		updateUI();
	}

	/**
	 * Resorting is posted as message 1 so it always runs on the main thread.
	 */
	private synchronized void updateUI() {
		mhand.sendEmptyMessage(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the back button so it gets the same finish and exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backButton.performClick();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
