package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.listviews.view.XListView;
import com.custom.swipemenulistview.SwipeMenu;
import com.custom.swipemenulistview.SwipeMenuCreator;
import com.custom.swipemenulistview.SwipeMenuItem;
import com.custom.swipemenulistview.SwipeMenuListView;
import com.google.gson.JsonObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MainActivity;
import com.fendanix.hiibook.activitys.MeetDetailActiviy2;
import com.fendanix.hiibook.activitys.MeetNewActiviy2;
import com.fendanix.hiibook.adapters.MeetAdapter2;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.HttpController;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.interfaces.HttpPostReceiverListener;
import com.fendanix.hiibook.interfaces.MeetMessageListener;
import com.fendanix.hiibook.interfaces.MeetSearchMsgListener;
import com.fendanix.hiibook.netclient.bean.MeetingView;
import com.fendanix.hiibook.netclient.res.MeetingAnnexsLocal;
import com.fendanix.hiibook.netclient.res.MeetingLinkLocal;
import com.fendanix.hiibook.netclient.res.MeetingReplyLinkLocal;
import com.fendanix.hiibook.netclient.res.ResultHead;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.views.MyDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 密会界面
 */
public class MainMeetFragment2 extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, MeetMessageListener,
		HttpPostReceiverListener, AdapterView.OnItemLongClickListener {

	/** 设置 & 添加button **/
	private Button menuButton;

	/** menu pop 底部列表 **/
	private PopupWindow popWindowDelSel;

	private TextView msgRlyCopyDeleteView;
	private TextView msgRlyCopyView;
	private View selPopCopydeleteView;

	/** 当前选择账户 **/
	private UserLocal currentUser;
	private Handler mHandler;
	private LayoutInflater inflater;

	/** 根布局 **/
	private View view;

	/** 密会列表 **/
	private SwipeMenuListView listView;

	/** 密会search 列表 **/
	private ListView searchListView;

	/** 当前列表需要展示的密会集合 **/
	private List<MeetingLinkLocal> meets = new ArrayList<MeetingLinkLocal>();

	/** 搜索到的密会集合 **/
	private List<MeetingLinkLocal> meetsSearch = new ArrayList<MeetingLinkLocal>();

	/** 当前列表展示的密会对应的适配器 **/
	private MeetAdapter2 meetBaseAdapter;

	/** 当前列表搜索密会对应的适配器 **/
	private MeetAdapter2 searchBaseAdapter;

	/** 当前页码 **/
	private int currentPageIndex = 0;

	/** 是否需要加载本地数据 ，true 为是 **/
	private boolean loadDataLocal = true;

	/** 当前加载的数据数 如果为0 则全部加载 **/
	private int pageNum = 0;

	/** 是否正在加载数据 **/
	private boolean isLoadingData = false;

	private EditText searchEdit;
	private View searchTitleView;

	/** 属性窗口 **/
	private MyDialog myDialog;

	private MyApplication myApplication;

	private Activity hostActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Assumes the host activity is a MainActivity; any other host fails this cast.
		currentUser = ((MainActivity) getActivity()).getCurrentUser();
		hostActivity = getActivity();
	}

	private String tag = "MainMeetFragment2";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation, so initView and initListener run only
		// once per fragment instance.
		if (view == null) {
			myApplication = (MyApplication) getActivity().getApplication();
			view = inflater.inflate(R.layout.meet2, container, false);
			this.inflater = LayoutInflater.from(getActivity());
			mHandler = new Handler();
			initView(view);
			initListener();
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			// Detaches the kept view from its old container. Without this, returning it again from
			// onCreateView would add a view that already has a parent, which throws
			// IllegalStateException. The parent is assumed non-null here.
			parent.removeView(view);
		}
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		menuButton = (Button) view.findViewById(R.id.menu);
		menuButton.requestFocus();
		// The tag holds a Boolean for the button mode. true shows "+" and starts a new meet; false
		// is search mode, labelled "取消".
		menuButton.setTag(true);
		searchTitleView = view.findViewById(R.id.main_title);
		searchTitleView.findViewById(R.id.title_bg).setBackgroundResource(0);
		searchEdit = (EditText) searchTitleView.findViewById(R.id.editText1);
		searchEdit.clearFocus();

		listView = (SwipeMenuListView) view.findViewById(R.id.meet);
		meetBaseAdapter = new MeetAdapter2(getActivity(), meets);
		listView.setAdapter(meetBaseAdapter);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Only view type 0 gets the read/delete items. Every other type has its swipe menu
				// hidden.
				switch (menu.getViewType()) {
				case 0:
					createMenu1(menu);
					break;

				default:
					dismiss(menu);
					break;
				}

			}

			private void dismiss(SwipeMenu menu) {
				menu.setShow(false);
			}

			private void createMenu1(SwipeMenu menu) {
				// "read" item
				SwipeMenuItem item1 = new SwipeMenuItem(
						hostActivity.getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.rgb(0xC6, 0xC6,
						0xC6)));
				// Example: at display density 2.0, 90 dp gives 180 px.
				item1.setWidth(dp2px(90));
				item1.setTitleSize(18);
				item1.setTitleColor(Color.WHITE);
				item1.setTitle("已读");
				menu.addMenuItem(item1);

				// "delete" item
				SwipeMenuItem item2 = new SwipeMenuItem(
						hostActivity.getApplicationContext());
				item2.setBackground(new ColorDrawable(Color
						.rgb(0xF2, 0x79, 0x35)));
				item2.setWidth(dp2px(90));
				item2.setTitleSize(18);
				item2.setTitleColor(Color.WHITE);
				item2.setTitle("删除");
				menu.addMenuItem(item2);
			}

		};
		// set creator
		listView.setMenuCreator(creator);

		searchListView = (ListView) view.findViewById(R.id.meetSearch);
		searchBaseAdapter = new MeetAdapter2(getActivity(), meetsSearch);
		searchListView.setAdapter(searchBaseAdapter);

		// Only the bottom load-more gesture is active; pull-to-refresh is turned off.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						meetBaseAdapter.notifyDataSetChanged();
						stopLoadingShow();
					}
				}, 2000);
			}

			@Override
			public void onLoadMore() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The footer animation is stopped first, so it ends even when the load is
						// skipped.
						stopLoadingShow();
						// isLoadingData blocks overlapping loads. It is cleared when a local page
						// arrives non-empty, when getAllMeets cannot run, and in the getAllMeets
						// response and error callbacks.
						if (isLoadingData) {
							Log.info(tag, "当前正在查找数据");
						} else {
							// Local paging increments the page before querying, because page 0 is
							// already loaded by onStart.
							isLoadingData = true;
							// 如果需要加载本地数据
							if (loadDataLocal) {
								// 页数+1
								currentPageIndex++;
								if (myApplication != null) {
									MeetLocalController.getInstance(
											myApplication).getLocalMeet(
											currentUser, currentPageIndex,
											pageNum, false, MainMeetFragment2.this);
								}
							} else {
								// The server branch sends the meetingId of the last row in meets
								// as maxMeetingId. An empty list sends "0".
								if (meets.size() > 0) {

									Log.info(tag, "开始获取"
											+ meets.get(meets.size() - 1)
													.getMeetingId() + "之前 密会");
									getAllMeets(meets.get(meets.size() - 1)
											.getMeetingId() + "");
								} else {
									getAllMeets("0");
								}
							}
							meetBaseAdapter.notifyDataSetChanged();
						}
					}
				}, 2000);
			}
		});

		myDialog = new MyDialog(getActivity(), R.style.framedialog);
	}

	/**
	 * 停止显示加载动画
	 */
	private void stopLoadingShow() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	private void initListener() {
		menuButton.setOnClickListener(this);
		searchEdit.setOnClickListener(this);
		searchTitleView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Swipe-menu positions are used as direct indexes into meets, without the one-step
				// offset of onItemClick. Index 0 is "read" and 1 is "delete", matching the order
				// of items in createMenu1.
				if (position < meets.size() && position >= 0) {
					switch (index) {
					case 0:
						setMeetAllMsgRead(meets.get(position));
						break;
					case 1:
						showDialogDeletMeet(meets.get(position));
						break;
					default:
						break;
					}
				} else {
					Toast.makeText(hostActivity, "没有选中条目", Toast.LENGTH_SHORT).show();
				}

			}
		});
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The search list is a plain ListView, so its positions index meetsSearch
				// directly.
				startActivity(MeetDetailActiviy2.actionIntent(getActivity(),
						null, meetsSearch.get(arg2), true));
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A blank or whitespace-only key clears the results instead of searching.
				String key = s.toString().trim();
				if (!TextUtils.isEmpty(key)) {
					MeetLocalController.getInstance(myApplication)
							.searchKeyWordInRlyMsg(key, currentUser,
									new MeetSearchMsgListener() {

										@Override
										public void getSearchMeetMsg(int status,
												UserLocal currentUser,
												final List<MeetingLinkLocal> searchMeets, String msg) {
											if (hostActivity != null) {
												// Results may arrive off the UI thread, so
												// meetsSearch is changed and redrawn only inside
												// runOnUiThread.
												hostActivity.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														meetsSearch.clear();
														meetsSearch
																.addAll(searchMeets);
														searchBaseAdapter
																.notifyDataSetChanged();
													}
												});
											}

										}
									});
				} else {
					if (hostActivity != null) {
						hostActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								meetsSearch.clear();
								searchBaseAdapter.notifyDataSetChanged();
							}
						});
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.info(tag, "edit text focus:" + hasFocus);
				// Focusing the search box switches the button into search mode.
				if (hasFocus) {
					searchEdit.setHint("");
					setMenuButtonShowAdd(false);
				} else {
					searchEdit.setHint("搜索");
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		// 恢复接收消息 数据
		if (((MyApplication) getActivity().getApplication()).isNeedReloadMeet()) {
			((MyApplication) getActivity().getApplication())
					.setNeedReloadMeet(false);
			// The application flag forces a full reload: the list is emptied here and refilled by
			// the block below.
			meets.clear();
			if (meetBaseAdapter != null) {
				meetBaseAdapter.notifyDataSetChanged();
			}
		}

		// An empty list always restarts local paging from page 0.
		if (meets.size() <= 0) {
			loadDataLocal = true;
			currentPageIndex = 0;
			MeetLocalController.getInstance(getActivity().getApplication())
					.getLocalMeet(currentUser, currentPageIndex, pageNum,
							false, this);
		}

		// The badge count queries the database, so it runs on the pool thread and posts its result
		// to mhand.
		if (hostActivity == null || ((MainActivity) hostActivity).checkMeetNewMsgTagShow()) {
			ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					updateNewMsgNumTitle();
				}
			});
		}

	}

	/**
	 * 切换账号时调用
	 * 
	 * @param user
	 */
	public void modifyAccount(final UserLocal user) {
		currentUser = user;
		if (getActivity() != null) {
			// The clear is sent through mhand so it runs on the handler's thread. It is skipped
			// when the fragment is not attached.
			mhand.sendEmptyMessage(4);
		}
	}

	/**
	 * 获取当前所有的密会
	 * 
	 * @param maxid
	 */
	private void getAllMeets(String maxid) {
		Activity activity = getActivity();
		// With no activity no request is sent. The flag is cleared so the next load-more is not
		// blocked forever.
		if (activity == null) {
			isLoadingData = false;
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("email", currentUser.getEmail());
			map.put("maxMeetingId", maxid + "");
			HttpController.getInstance(activity.getApplication())
					.receiverPostData(tag, "/meeting/getAllMeeting", map, null,
							this);
		}
	}

	/**
	 * 通过 meetid删除大会并更新ui
	 * 
	 * @param meetId
	 */
	private synchronized void deleteMeetAndUpdateShow(int meetId) {
		Log.info(tag, "删除密会 并更新UI");
		MeetingLinkLocal meet = null;
		// Only the first meet with a matching meetingId is removed. The removal itself is posted
		// as message 3.
		for (int i = 0; i < meets.size(); i++) {
			if (meets.get(i).getMeetingId() == meetId) {
				meet = meets.get(i);
				break;
			} else {
				Log.info(tag, "开始遍历：" + meets.get(i).getMeetingId() + " "
						+ meetId);
			}
		}
		if (meet != null) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = meet;
			mhand.sendMessage(msg);
		}
	}

	/**
	 * 更新密会下的条目未读消息
	 * 
	 * @param meetRlymsgLocal
	 */
	private void updateMeetingLinkMsgNum(MeetingReplyLinkLocal meetRlymsgLocal) {
		if (meetRlymsgLocal != null) {
			for (int i = 0; i < meets.size(); i++) {

				// Only the first matching meet is updated. Its unread count is read from the
				// database and is skipped while hostActivity is null.
				if (meets.get(i).getMeetingId() == meetRlymsgLocal
						.getMeetingId()) {
					meets.get(i).setMeetRlyNew(meetRlymsgLocal);

					if (hostActivity != null) {
						Long msgNum = MeetLocalController.getInstance(
								hostActivity.getApplication()).getLocalAllUnreadRlymsg(
								currentUser, meets.get(i));
						meets.get(i).setMsgNum(msgNum.intValue());
						mhand.sendEmptyMessage(0);
					}
					break;
				}
			}
		}
	}

	/**
	 * 更新密会主页面新消息状态
	 */
	private void updateNewMsgNumTitle() {
		if (hostActivity != null) {
			Long msgNum = MeetLocalController.getInstance(hostActivity.getApplication())
					.getLocalAllUnreadRlymsg(currentUser);
			Log.info(tag, "未读取消息数:" + msgNum);
			Message msg = new Message();
			msg.what = 2;
			msg.obj = msgNum.intValue();
			mhand.sendMessage(msg);
		}
	}

	/**
	 * 已读/删除 popwindow
	 */
	private void selPopupWindow(int type) {
		switch (type) {
		case 1:

			// The popup view and the window are built once and reused on later long presses.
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
				msgRlyCopyView.setText("已读");
			}

			if (popWindowDelSel == null) {
				popWindowDelSel = new PopupWindow(selPopCopydeleteView,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				popWindowDelSel.setFocusable(true);
				popWindowDelSel.setOutsideTouchable(true);
				// A background drawable is set so the focusable popup can be dismissed by outside
				// touches.
				popWindowDelSel.setBackgroundDrawable(new ColorDrawable());
			} else {
				popWindowDelSel.setContentView(selPopCopydeleteView);
			}

			break;
		default:
			break;
		}
		setKeyBoardGone();
	}

	/**
	 * 显示属性弹窗
	 * 
	 * @param v
	 */
	private void showDeleteView(View v) {
		selPopupWindow(1);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int x = location[0];// 获取当前所点击位置的X坐标
		int y = location[1];// 获取当前所点击位置的Y坐标
		int menuHeight = getResources().getDimensionPixelSize(
				R.dimen.email_item_pop_menu_height);

		// Places the popup a third of the way across the row and one menu height above its top.
		// Example: row at (0, 400), width 720, menu height 100 gives (240, 300).
		popWindowDelSel.showAtLocation(v, Gravity.NO_GRAVITY,
				v.getWidth() / 3 + x, y - menuHeight);

	}

	/**
	 * 将新密会信息（一般是从网络中获取的）--加入密会集合和刷新界面
	 * 
	 * @param user
	 * @param meetList
	 */
	private synchronized void newMeetListAndUpdateShow(UserLocal user,
			List<MeetingLinkLocal> meetList) {
		if (meetList != null) {
			// Duplicates are checked against meets as it is now. Entries in meetList that
			// duplicate each other are all kept, because nothing is added until message 5 is
			// handled.
			List<MeetingLinkLocal> temp = new ArrayList<MeetingLinkLocal>();
			for (int i = 0; i < meetList.size(); i++) {
				if (newMeetAndUpdateShow(user, meetList.get(i))) {
					temp.add(meetList.get(i));
				}
			}
			Message msg = new Message();
			msg.what = 5;
			msg.obj = temp;
			mhand.sendMessage(msg);
		}
	}

	/**
	 * 判断新密会信息是否需要加入当前密会集合
	 * 
	 * @param user
	 * @param meetLinkLocal
	 * @return 返回是否需要添加 true为需要
	 */
	private boolean newMeetAndUpdateShow(UserLocal user,
			MeetingLinkLocal meetLinkLocal) {
		if (meetLinkLocal == null || user == null) {
			Log.info(tag, "有数据为null");
		} else {
			// 是否需要添加 --- 当这个密会已经被本地插入过 就不需要添加
			boolean needAdd = false;
			// Duplicates are matched by localId, not meetingId. An empty list accepts everything;
			// a null meet or user is rejected.
			if (meets.size() > 0) {
				for (int i = 0; i < meets.size(); i++) {
					needAdd = true;
					if (meetLinkLocal.getLocalId().longValue() == meets.get(i)
							.getLocalId().longValue()) {
						needAdd = false;
						break;
					}
				}
			} else {
				needAdd = true;
			}

			// 可以添加
			if (needAdd) {
				return true;
			} else {
				Log.info(tag, "密会id:" + meetLinkLocal.getMeetingId() + "没有添加 local id:"
						+ meetLinkLocal.getLocalId());
			}
		}
		// 不需要添加
		return false;
	}

	/**
	 * 更新密会成员，不存在时加入列表
	 * 
	 * @param newMeetLink
	 */
	private synchronized void updateMeetAndUpdateShow(
			MeetingLinkLocal newMeetLink, int doState) {
		Log.info(tag, "更新密会成员 并更新UI");
		if (newMeetLink != null) {
			// 是否已经找到已经存在的密会
			for (int i = 0; i < meets.size(); i++) {
				// Matched by meetingId, and only the member lists are replaced. A meet not found
				// is appended.
				if (meets.get(i).getMeetingId() == newMeetLink.getMeetingId()) {
					meets.get(i).setUserList(newMeetLink.getUserList());
					meets.get(i).setAllUsers(newMeetLink.getAllUsers());
					mhand.sendEmptyMessage(0);
					return;
				}
			}

			// 没有找到该密会
			meets.add(newMeetLink);
			mhand.sendEmptyMessage(0);
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the fragment. Adds, removals, clears and re-sorts of meets are sent here as messages: 0
	 * re-sort, 1 add one, 2 unread badge (Integer obj), 3 remove one, 4 clear, 5 add a batch.
	 */
	private Handler mhand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 更新数据和排序
				Collections.sort(meets, new Comparator<MeetingLinkLocal>() {
					@Override
					public int compare(MeetingLinkLocal lhs,
							MeetingLinkLocal rhs) {

						// Orders by effective time, newest first. Effective time is the later of
						// the send time and the latest reply's time. Example: lhs sent at 1000
						// with a reply at 5000 counts as 5000; rhs sent at 3000 with no reply
						// counts as 3000; lhs sorts first. Equal times return -1.
						Long time1 = lhs.getSendTime().getTime();
						Long time2 = rhs.getSendTime().getTime();

						if (lhs.getMeetRlyNew() != null) {
							if (lhs.getMeetRlyNew().getLongtime() > time1) {
								time1 = lhs.getMeetRlyNew().getLongtime();
							}
						}

						if (rhs.getMeetRlyNew() != null) {
							if (rhs.getMeetRlyNew().getLongtime() > time2) {
								time2 = rhs.getMeetRlyNew().getLongtime();
							}
						}

						// 从后往前
						return time1 < time2 ? 1 : -1;
					}
				});
				if (meetBaseAdapter != null) {
					meetBaseAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				// 更新一条数据
				MeetingLinkLocal addedMeet = (MeetingLinkLocal) msg.obj;
				// The list is redrawn before sorting, then redrawn again after the sort.
				meets.add(addedMeet);
				if (meetBaseAdapter != null) {
					meetBaseAdapter.notifyDataSetChanged();
				}
				Collections.sort(meets, new Comparator<MeetingLinkLocal>() {
					@Override
					public int compare(MeetingLinkLocal lhs,
							MeetingLinkLocal rhs) {

						Long time1 = lhs.getSendTime().getTime();
						Long time2 = rhs.getSendTime().getTime();

						if (lhs.getMeetRlyNew() != null) {
							if (lhs.getMeetRlyNew().getLongtime() > time1) {
								time1 = lhs.getMeetRlyNew().getLongtime();
							}
						}

						if (rhs.getMeetRlyNew() != null) {
							if (rhs.getMeetRlyNew().getLongtime() > time2) {
								time2 = rhs.getMeetRlyNew().getLongtime();
							}
						}

						// 从后往前
						return time1 < time2 ? 1 : -1;
					}
				});
				if (meetBaseAdapter != null) {
					meetBaseAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				// 更新新消息提示
				int msgNum = (Integer) msg.obj;
				if (meetBaseAdapter != null) {
					meetBaseAdapter.notifyDataSetChanged();
				}

				if (hostActivity != null) {
					if (msgNum > 0) {
						((MainActivity) hostActivity).showNewMeetMsg(true);
					} else {
						((MainActivity) hostActivity).showNewMeetMsg(false);
					}
				}

				break;
			case 3:
				// 删除对应密会并更新
				MeetingLinkLocal meet = (MeetingLinkLocal) msg.obj;
				if (meet != null) {
					meets.remove(meet);
					if (meetBaseAdapter != null) {
						meetBaseAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 4:
				meets.clear();
				if (meetBaseAdapter != null) {
					meetBaseAdapter.notifyDataSetChanged();
				}
				break;
			case 5:
				// 更新数据和排序
				@SuppressWarnings("unchecked")
				List<MeetingLinkLocal> meetsTemp = (List<MeetingLinkLocal>) msg.obj;
				// Receives the batch already filtered by newMeetListAndUpdateShow.
				meets.addAll(meetsTemp);
				if (meetBaseAdapter != null) {
					meetBaseAdapter.notifyDataSetChanged();
				}
				Collections.sort(meets, new Comparator<MeetingLinkLocal>() {
					@Override
					public int compare(MeetingLinkLocal lhs,
							MeetingLinkLocal rhs) {

						Long time1 = lhs.getSendTime().getTime();
						Long time2 = rhs.getSendTime().getTime();

						if (lhs.getMeetRlyNew() != null) {
							if (lhs.getMeetRlyNew().getLongtime() > time1) {
								time1 = lhs.getMeetRlyNew().getLongtime();
							}
						}

						if (rhs.getMeetRlyNew() != null) {
							if (rhs.getMeetRlyNew().getLongtime() > time2) {
								time2 = rhs.getMeetRlyNew().getLongtime();
							}
						}

						// 从后往前
						return time1 < time2 ? 1 : -1;
					}
				});
				if (meetBaseAdapter != null) {
					meetBaseAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 更新密会入口处
	 * 
	 * @param temp
	 */
	private void updateNewMeetRlyMsgToMain(MeetingReplyLinkLocal temp) {
		if (temp != null) {
			for (int i = 0; i < meets.size(); i++) {
				if (meets.get(i).getMeetingId() == temp.getMeetingId()) {
					meets.get(i).setMeetRlyNew(temp);
					return;
				}
			}
			// 这个密会还没有拉取到数据库 ---其他用户创建的密会还没有在本地 去网络拉取
			try {
				// When the meet is not in the list, it is looked up in the database. If it is
				// missing there too, it is fetched with /meeting/findMeeting, whose response
				// inserts it locally.
				MeetingLinkLocal meetLocal = myApplication
						.getCurrentDbUtils()
						.findFirst(
								Selector.from(MeetingLinkLocal.class).where(
										"meetingId", "=",
										temp.getMeetingId()));
				if (meetLocal != null) {
					meetLocal.setMeetRlyNew(temp);
				} else {
					postGetMeetByMeetid(temp);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除大会 通过对象
	 * 
	 * @param removeMeet
	 */
	private void deletMeetByid(MeetingLinkLocal removeMeet) {

		// 根据当前的邮箱地址 区分当前是谁
		if (removeMeet.getEmail().contentEquals(currentUser.getEmail())) {
			Log.info(tag, "删除密会  密会id" + removeMeet.getMeetingId());
			// 删除密会
			Map<String, String> map = new HashMap<String, String>();
			map.put("meetingId", removeMeet.getMeetingId() + "");
			// The meetingId is passed as the request tag and comes back as tempOjb in
			// recevieReomterDate. The owner deletes the meet; any other member quits it.
			HttpController
					.getInstance(getActivity().getApplication())
					.receiverPostData(tag, "/meeting/delete", map,
							removeMeet.getMeetingId(), this);

		} else {
			Log.info(tag, "退出密会" + removeMeet.getMeetingId());
			Map<String, String> map = new HashMap<String, String>();
			map.put("meetingId", removeMeet.getMeetingId() + "");
			map.put("email", currentUser.getEmail());

			HttpController
					.getInstance(getActivity().getApplication())
					.receiverPostData(tag, "/meeting/quitMeeting", map,
							removeMeet.getMeetingId(), this);
		}
	}

	/**
	 * 通过密会id从网络拉取密会
	 * 
	 * @param meetRlyMsgLocal
	 */
	private void postGetMeetByMeetid(
			MeetingReplyLinkLocal meetRlyMsgLocal) {
		// 这个密会还没有拉取到数据库 ---其他用户创建的密会还没有在本地 去网络拉取
		Map<String, String> map = new HashMap<String, String>();
		// tempOjb for this request is the reply, not an Integer.
		map.put("meetingId",
				new StringBuilder(String.valueOf(meetRlyMsgLocal.getMeetingId()))
						.toString());
		HttpController.getInstance(myApplication).receiverPostData(tag,
				"/meeting/findMeeting", map, meetRlyMsgLocal, this);
	}

	@Override
	public void onClick(View v) {
		if (v == menuButton) {
			// Relies on the Boolean tag set in initView and setMenuButtonShowAdd.
			boolean isShowAdd = (Boolean) menuButton.getTag();
			Log.info(tag, "clicek isShowAdd:" + isShowAdd);
			if (isShowAdd) {
				startActivity(MeetNewActiviy2.actionMeetNewActiviyIntent(
						getActivity(), null));
			} else {
				setMenuButtonShowAdd(true);
			}
		} else if (v == searchEdit || v == searchTitleView) {
			setMenuButtonShowAdd(false);
		} else if (v == msgRlyCopyDeleteView) {
			// The meet was stored on the popup view's tag by onItemLongClick.
			popWindowDelSel.dismiss();
			MeetingLinkLocal removeMeet = (MeetingLinkLocal) selPopCopydeleteView
					.getTag();
			showDialogDeletMeet(removeMeet);
		} else if (v == msgRlyCopyView) {
			popWindowDelSel.dismiss();
			MeetingLinkLocal meetLinkLocal = (MeetingLinkLocal) selPopCopydeleteView
					.getTag();
			setMeetAllMsgRead(meetLinkLocal);
		}
	}

	/**
	 * 显示 删除对话框
	 * 
	 * @param removeMeet
	 */
	private void showDialogDeletMeet(final MeetingLinkLocal removeMeet) {
		myDialog.setListener(new MyDialog.OnDialogCickListener() {
			@Override
			public void onConfirm(View v) {
				// meetingId 0 means the server never created the meet, so it is removed only from
				// the list and the local database.
				if (removeMeet.getMeetingId() != 0) {// 联网删除
					deletMeetByid(removeMeet);
				} else {
					meets.remove(removeMeet);
					meetBaseAdapter.notifyDataSetChanged();

					// 如果只是创建密会失败 那么只需要删除本地
					if (removeMeet.getStatus() == 3) {
						// Creation failed, so there are no transfers to cancel and only the local
						// row is deleted.
						ThreadPoolExcuteUtils.getInstance().execute(
								new Runnable() {
									@Override
									public void run() {
										MeetLocalController
												.getInstance(
														getActivity()
																.getApplication())
												.deleteLocalMeetByloclaId(
														removeMeet
																.getLocalId()
																.intValue());
									}
								});
					} else {
						ThreadPoolExcuteUtils.getInstance().execute(
								new Runnable() {
									@Override
									public void run() {
										if (removeMeet != null) {
											if (removeMeet.getMeetingAnnexs() != null) {
												for (int i = 0; i < removeMeet
														.getMeetingAnnexs()
														.size(); i++) {
													// The transfer channel key is the attachment class
													// name followed by its id; it must match the key
													// used when the transfer was started.
													String idChannel = String.valueOf(((MeetingAnnexsLocal) removeMeet
															.getMeetingAnnexs()
															.get(i)).getClass()
															.getName())
															+ ((MeetingAnnexsLocal) removeMeet
																	.getMeetingAnnexs()
																	.get(i))
																	.getId();
													// 取消传输
													FileUpdownController
															.getInstance(
																	getActivity()
																			.getApplication())
															.cancle(idChannel);
												}
											}
										}
										MeetLocalController
												.getInstance(
														getActivity()
																.getApplication())
												.updateLocalMeetAttachState(
														removeMeet, null, 3);
										MeetLocalController
												.getInstance(
														getActivity()
																.getApplication())
												.deleteLocalMeetByloclaId(
														removeMeet
																.getLocalId()
																.intValue());
									}
								});
					}
				}
			}

		});
		myDialog.show();
		// The owner, found by matching email, is asked about dissolving; anyone else is asked
		// about quitting.
		if (removeMeet.getEmail().contentEquals(currentUser.getEmail())) {
			myDialog.setTitle("你当真要解散当前秘会？");
		} else {
			myDialog.setTitle("你当真要退出当前秘会？");
		}
	}

	/**
	 * 设置当前密会的所有未读消息为已读
	 * 
	 * @param meetLinkLocal
	 */
	private void setMeetAllMsgRead(MeetingLinkLocal meetLinkLocal) {
		// 设置当前消息数为0
		if (meetLinkLocal != null) {
			// The count is zeroed in memory before the database update, so the redraw shows 0 at
			// once.
			meetLinkLocal.setMsgNum(0);
			MeetLocalController.getInstance(getActivity().getApplication())
					.updateMeetMsgReadStateBymeeting(currentUser,
							meetLinkLocal);
			// When the new-message marker is not showing, a redraw is enough. Otherwise the badge
			// is recomputed off the UI thread, and its message 2 also redraws the list.
			if (hostActivity != null && !((MainActivity) hostActivity).checkMeetNewMsgTagShow()) {
				meetBaseAdapter.notifyDataSetChanged();
			} else {
				ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						updateNewMsgNumTitle();
					}
				});
			}
		}
	}

	/**
	 * 是否显示+号
	 * 
	 * @param isShowAdd
	 */
	private void setMenuButtonShowAdd(boolean isShowAdd) {
		// The tag is set first, because onClick reads it to pick the mode.
		menuButton.setTag(isShowAdd);
		if (isShowAdd) {
			searchListView.setVisibility(View.GONE);
			menuButton.setText("");
			searchEdit.setText("");
			menuButton.setBackgroundResource(R.drawable.button_meet_allpersonadd_sel);
			searchEdit.clearFocus();
			setKeyBoardHide();
		} else {
			searchListView.setVisibility(View.VISIBLE);
			searchEdit.requestFocus();
			menuButton.setText("取消");
			menuButton.setBackgroundResource(0);
			setKeyBoardShow();
		}
	}

	public void receiveMeet(Context context, int msgType, UserLocal user,
			Object obj) {
		Log.info(tag, "收到新消息:" + msgType);
		// msgType 1 is a new meet, 3 a new reply, 102 a deleted meet with an Integer id, 103 an
		// added member, 104 a removed member, 105 attendee state.
		switch (msgType) {
		case 1:
			Log.info(tag, "收到新密会UI消息");
			// 有新密会消息推送—更新列表(网络拉取的新密会，必定有UI 所以需要 msgType=1需要单独
			// 来写)
			MeetingLinkLocal tempMeet = (MeetingLinkLocal) obj;

			// 添加 展示新密会
			if (newMeetAndUpdateShow(user, tempMeet)) {
				Log.info(tag, "收到net 密会id:" + tempMeet.getMeetingId() + "添加成功 local id:"
						+ tempMeet.getLocalId());
				Message msg = new Message();
				msg.what = 1;
				msg.obj = tempMeet;
				mhand.sendMessage(msg);
			}

			break;
		case 3:
			/**
			 * 更新密会的新消息 更新主界面的通知 1.更新当前消息数；2.主界面新消息通知栏
			 **/
			MeetingReplyLinkLocal meetRlyMsgLocal = (MeetingReplyLinkLocal) obj;
			updateMeetingLinkMsgNum(meetRlyMsgLocal);
			updateNewMsgNumTitle();
			break;
		case 102:
			/* 删除密会 */
			deleteMeetAndUpdateShow((Integer) obj);
			updateNewMsgNumTitle();
			break;
		case 103:
			/* 添加密会成员 */
			updateMeetAndUpdateShow((MeetingLinkLocal) obj, 0);
			break;
		case 104:
			/* 删除密会成员 */
			MeetingLinkLocal temp = (MeetingLinkLocal) obj;
			if (hostActivity != null) {
				updateNewMsgNumTitle();
				if (temp != null) {
					if (currentUser == null) {
						currentUser = ((MyApplication) hostActivity.getApplication())
								.getCurrentUser();
					}
					// A user who is neither in the member list nor the owner has been removed, so
					// the meet is dropped instead of updated.
					if (!temp.getAllUsers().contains(currentUser.getEmail())
							&& !currentUser.getEmail().contentEquals(
									temp.getEmail())) {
						deleteMeetAndUpdateShow(temp.getMeetingId());
						break;
					}
				}
			}
			// 更新密会
			updateMeetAndUpdateShow((MeetingLinkLocal) obj, 0);

			break;
		case 105:
			updateNewMsgNumTitle();
			/* 更新密会参会者状态 */
			updateMeetAndUpdateShow((MeetingLinkLocal) obj, 0);

			break;
		default:
			break;
		}
	}

	public void getNetworkState(int networkType) {
	}

	public void updateObj(Serializable serialObj) {
		/* 更新密会未读消息数 */
		if (serialObj instanceof MeetingLinkLocal) {
			MeetingLinkLocal temp = (MeetingLinkLocal) serialObj;
			updateMeetingLinkMsgNum(temp.getMeetRlyNew());
			updateNewMsgNumTitle();
		}
	}

	public void getFileUpDownData(boolean isUpload, int status,
			Serializable obj, Serializable curAttach, String msg, String progress) {
		/* 更新网络传输进度 */
		if (obj instanceof MeetingLinkLocal) {
			if (isUpload) {
				/* 附件上传 创建密会 或 添加密会信息 或 创建密会回复 或添加回复的附件信息 */
				MeetingLinkLocal temp = (MeetingLinkLocal) obj;
				// A deleted meet with meetingId 0 only needs its local row deleted, and nothing
				// else is updated.
				if (temp.isDelete()) {
					Log.info(tag, "密会本地id:" + temp.getLocalId() + "删除");
					/** 删除密会 **/
					if (temp.getMeetingId() == 0) {
						// 仅仅是删除本地
						Log.info(tag, "密会本地id:" + temp.getLocalId() + "删除");
						MeetLocalController.getInstance(
								getActivity().getApplication())
								.deleteLocalMeetByloclaId(
										temp.getLocalId().intValue());
						return;
					} else {
						// 需要联网删除 并且刚创建成功
						Log.info(tag, "密会本地id:" + temp.getLocalId() + "创建成功");
					}
				}
				Log.info(tag, "更新上传密会状态：" + temp.getStatus());

				// Matched by localId, because a newly created meet gets its server meetingId from
				// this upload.
				for (int i = 0; i < meets.size(); i++) {
					if (meets.get(i).getLocalId().longValue() == temp
							.getLocalId().longValue()) {
						meets.get(i).setMeetingId(temp.getMeetingId());
						meets.get(i).setLongtime(temp.getLongtime());
						meets.get(i).setStatus(status);
						break;
					}
				}
				mhand.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * List positions are one ahead of meets, so row arg2 maps to meets.get(arg2 - 1); position 0
	 * and anything past the end do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		/* 跳转到详情页 */
		if (arg2 - 1 >= 0 && arg2 - 1 < meets.size()) {
			switch (meets.get(arg2 - 1).getStatus()) {
			// Status 2 opens the detail page. Status 3 means creation failed: the row is set back
			// to 1 and creation is posted again. Any other status is still being created.
			case 2:
				startActivity(MeetDetailActiviy2.actionIntent(getActivity(),
						null, meets.get(arg2 - 1)));
				break;
			case 3:
				Toast.makeText(getActivity(), "当前秘会创建失败,正在尝试重新创建该密会",
						Toast.LENGTH_SHORT).show();
				meets.get(arg2 - 1).setStatus(1);
				meetBaseAdapter.notifyDataSetChanged();
				MeetLocalController.getInstance(getActivity().getApplication())
						.postCreateNewMeet(meets.get(arg2 - 1));
				break;
			default:
				Toast.makeText(getActivity(), "密会正在创建,请稍后",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Same one-step offset as onItemClick. Returning false for out-of-range rows leaves the
		// long press unconsumed.
		if (arg2 - 1 >= meets.size() || arg2 - 1 < 0) {
			return false;
		}
		showDeleteView(arg1);
		// Must follow showDeleteView, which inflates selPopCopydeleteView on first use. The popup
		// buttons read the chosen meet back from this tag in onClick.
		selPopCopydeleteView.setTag(meets.get(arg2 - 1));
		return true;
	}

	/**
	 * Converts dp to pixels using the current display density.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void getMeets(UserLocal user, List<MeetingLinkLocal> meetsList,
			boolean clear) {
		// A non-empty local page clears the loading flag. It is added to the list only if it
		// belongs to the current account.
		if (meetsList != null && meetsList.size() != 0) {
			isLoadingData = false;
			// 只添加当前账户的密会
			if (user.getEmail().contentEquals(currentUser.getEmail())) {
				newMeetListAndUpdateShow(user, meetsList);
			}
		} else {
			loadDataLocal = true;
			/** 获取应该服务器后面的数据 **/
			if (this.meets.size() > 0) {
				// An empty local page switches to the server. The lowest meetingId found is sent
				// as the bound; example: ids 12, 7, 30 send "7".
				int meetId = 0;
				for (int i = 0; i < this.meets.size(); i++) {
					if (meetId == 0) {
						meetId = this.meets.get(i).getMeetingId();
					} else {
						if (meetId > this.meets.get(i).getMeetingId()) {
							meetId = this.meets.get(i).getMeetingId();
						}
					}
				}
				Log.info(tag, "开始获取" + meetId + "之前 密会");
				getAllMeets(meetId + "");
			} else {
				getAllMeets("0");
			}
		}
	}

	@Override
	public void getMeetsError(UserLocal use, List<MeetingLinkLocal> meetsList,
			String msg, Object obj) {
		// Clears the flag so load-more can try again after an error.
		isLoadingData = false;

		Toast.makeText(getActivity(),
				"当前账户:" + use.getEmail() + ";错误信息：" + msg, Toast.LENGTH_SHORT)
				.show();

	}

	@Override
	public void recevieReomterDate(final int code,
			final ResultHead<JsonObject> res, final String message,
			final Object tempOjb) {
		// The footer animation is stopped here, before the work moves to the pool thread, which
		// must not touch views.
		if (res.getMethod().contentEquals("/meeting/getAllMeeting")) {
			stopLoadingShow();
		}
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// Code 0 is success. For delete and quit, code 3 is handled the same way: the meet
				// is removed locally. Any other code only shows a toast on delete failure.
				if (code == 0) {// 成功
					if (res.getMethod().contentEquals("/meeting/getAllMeeting")) {
						isLoadingData = false;
						List<MeetingView> meetViews = GsonUtils.resultToList(
								res, MeetingView.class);
						if (meetViews != null && meetViews.size() > 0) {
							if (hostActivity != null) {
								MeetLocalController.getInstance(
										hostActivity.getApplication())
										.insertNewMeetingViews(currentUser,
												meetViews);
							}
						}
					} else if (res.getMethod().contentEquals("/meeting/delete")) {
						if (tempOjb != null && hostActivity != null) {

							MeetLocalController.getInstance(hostActivity.getApplication())
									.deleteLocalMeet(
											(Integer) tempOjb);
							deleteMeetAndUpdateShow((Integer) tempOjb);
						}
						updateNewMsgNumTitle();
					} else if (res.getMethod().contentEquals(
							"/meeting/quitMeeting")) {
						if (tempOjb != null && hostActivity != null) {
							MeetLocalController.getInstance(hostActivity.getApplication())
									.deleteLocalMeet(
											(Integer) tempOjb);
							deleteMeetAndUpdateShow((Integer) tempOjb);
						}
						updateNewMsgNumTitle();
					} else if (res.getMethod().contentEquals(
							"/meeting/findMeeting")) {
						MeetingView meetViews = GsonUtils.jsonToObj(res,
								MeetingView.class);
						if (meetViews != null) {
							List<MeetingView> temp = new ArrayList<MeetingView>();
							temp.add(meetViews);
							MeetLocalController.getInstance(myApplication)
									.insertNewMeetingViews(currentUser, temp);
						}
					}

				} else if (code == 3) {
					if (res.getMethod().contentEquals("/meeting/delete")) {
						if (tempOjb != null && hostActivity != null) {
							MeetLocalController.getInstance(hostActivity.getApplication())
									.deleteLocalMeet(
											(Integer) tempOjb);
							deleteMeetAndUpdateShow((Integer) tempOjb);
						}
						updateNewMsgNumTitle();
					} else if (res.getMethod().contentEquals(
							"/meeting/getAllMeeting")) {
						isLoadingData = false;
					} else if (res.getMethod().contentEquals(
							"/meeting/quitMeeting")) {
						if (tempOjb != null && hostActivity != null) {
							MeetLocalController.getInstance(hostActivity.getApplication())
									.deleteLocalMeet(
											(Integer) tempOjb);
							deleteMeetAndUpdateShow((Integer) tempOjb);
						}
						updateNewMsgNumTitle();
					}
				} else {
					if (res.getMethod().contentEquals("/meeting/delete")) {
						if (hostActivity != null) {
							hostActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(hostActivity, "密会删除失败",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else if (res.getMethod().contentEquals(
							"/meeting/getAllMeeting")) {
						isLoadingData = false;
					}
					Log.info(tag, code + " " + message);
				}
			}
		});
	}
}
