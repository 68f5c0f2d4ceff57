/*
 * Shows the mail conversations of one folder or folder group as a pull-to-refresh list and keeps
 * that list current from local storage, server syncs and EventBus events. Android calls onAttach
 * first, which caches the activity, user, account and controllers. onCreate then registers with
 * EventBus, and onCreateView reads the folder arguments, builds the list and posts a
 * MailFolderTypeChangeEvent, which this fragment receives itself in onEventFolderMails to start a
 * local load. Loader callbacks, new-mail events and mergeMessages build lists that uiHandler
 * applies on the main thread, and the shared messages list doubles as the lock and wait/notify
 * monitor between those threads. Pull-to-refresh and load-more start MessagingController syncs
 * whose activityListener callbacks re-enable refreshing, and MenuSelDoTask applies batch actions
 * chosen elsewhere.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.listviews.view.XListView;
import com.fsck.k9.Account;
import com.fsck.k9.AccountStats;
import com.fsck.k9.BaseAccount;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.mail.Message;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MaildetailsActivity;
import com.fendanix.hiibook.activitys.WriteEmailActivity;
import com.fendanix.hiibook.adapters.EmailFolderAdapter;
import com.fendanix.hiibook.controller.MailLocalMsgOperateController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.controller.listener.ActivityListener;
import com.fendanix.hiibook.controller.listener.EmailMessageListener;
import com.fendanix.hiibook.controller.listener.MailMsgDoListener;
import com.fendanix.hiibook.entitys.Folders;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.MailAction;
import com.fendanix.hiibook.events.AccountChangeEvent;
import com.fendanix.hiibook.events.AtTransforMsgAtEvent;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.events.MailDraftEvent;
import com.fendanix.hiibook.events.MailFolderTypeChangeEvent;
import com.fendanix.hiibook.events.MailMsgSelDoneEvent;
import com.fendanix.hiibook.events.MailMsgUpdateEvent;
import com.fendanix.hiibook.events.NewMailMsgEvent;
import com.fendanix.hiibook.events.NewMsgPtomptEvent;
import com.fendanix.hiibook.model.FolderListModel;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.tasks.SaveUserHandler;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.UmengUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 收件邮件的文件夹。
 * 
 */
public class MainMailChildFolderFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private final String TAG = MainMailChildFolderFragment.class
			.getSimpleName();
	private XListView listView;
	private View loadingLayout;
	private View noDataLayout;
	private View rootView;
	/**
	 * Collects every entry that mergeMessages has added as new, and serves as its third lookup
	 * when matching by sender; nothing in this class clears it, so it outlives folder switches.
	 */
	private List<MailUserMessage> allMessages = new ArrayList<MailUserMessage>();
	/**
	 * Backing list of the adapter (the same instance is handed to EmailFolderAdapter) and also the
	 * monitor that mergeMessages waits on and uiHandler cases 8 and 3 notify.
	 */
	private List<MailUserMessage> messages = new ArrayList<MailUserMessage>();
	private EmailFolderAdapter adapter;
	/**
	 * Stored by setScrollListener.
	 */
	private MainMailChildThemeFragment.OnListViewScollListener scrollListener;// 滚动监听
	private UserLocal userLocal;
	private FolderListModel folderListModel;
	private List<Folders> folders;
	private MessageLocalController messageLocalController;
	/**
	 * Ids taken from the folder list model, plus -102 for the draft folder; used by the group
	 * loaders and as the filter for new-mail events.
	 */
	private List<Integer> folderIds = new ArrayList<Integer>();
	private MailMsgDoListener mailMsgDoListener;

	/**
	 * Stays -1 when no arguments are given; the value -105 makes onCreateView treat the fragment
	 * as the starred folder.
	 */
	private long folderId = -1;
	private String folderName = "";
	/**
	 * Falls back to folderName in onCreateView when the argument is missing or empty.
	 */
	private String vitialFolderName = "";

	private Activity activity;

	/**
	 * These four flags are set once in onCreateView and then pick the loader, the delete behaviour
	 * and the new-mail handling.
	 */
	private boolean draftFolder = false;
	private boolean deleteFolder = false;
	private boolean sendFolder = false;
	private boolean starFolder = false;

	/**
	 * Created in onAttach on the calling (main) thread and used only to schedule the 2000 ms stop
	 * of the refresh indicators.
	 */
	private Handler postHandler;

	// 底部加载我更多的同步标志
	private boolean loadingMore = false;

	private MessagingController messagingController;
	private Account account;
	/**
	 * False until the first loader callback runs, so an empty list before loading does not show
	 * the no-data view.
	 */
	private boolean dataLoaded = false;
	/**
	 * Starts as a generic empty text and is replaced in onCreateView by a folder-specific one.
	 */
	private String emptyText;

	public static MainMailChildFolderFragment newInstance() {
		return new MainMailChildFolderFragment();
	}

	public MainMailChildFolderFragment() {
		// Required empty public constructor
	}

	/**
	 * Registration has to happen before onCreateView posts the folder change event, or this
	 * fragment would miss its own load trigger.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Uses the activity cached in onAttach, which Android runs before onCreateView.
		messageLocalController = MessageLocalController.getInstance(activity
				.getApplication());
		rootView = inflater.inflate(R.layout.fragment_main_mail_child_theme,
				container, false);
		emptyText = getString(R.string.yun_file_nodata_text);
		// 获取当前的数据。
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Each key has a fallback, so a missing argument yields folderId -1 and empty names.
			folderId = bundle.getLong(FOLDER_ID_KEY, -1);
			folderName = bundle.getString(FOLDER_NAME_KEY, "");
			vitialFolderName = bundle.getString(FOLDER_VITIAL_NAME_KEY, "");
			String json = bundle.getString(FOLDER_LISTS_KEY);
			// If the JSON yields no model, folders stays null, folderIds stays empty and every
			// folder-type flag stays false.
			folderListModel = GsonUtils.fromJson(json, FolderListModel.class);
			if (folderListModel != null) {
				folders = folderListModel.getFolders();
				this.folderIds.addAll(folderListModel.getFolderIds());

				// The folder type comes from a substring match of the model name against localized
				// strings, and the first match wins; a name containing both the draft and inbox
				// strings is treated as drafts.
				if (folderListModel.getName().contains(
						getString(R.string.email_folder_draft))) {
					this.draftFolder = true;
					// Adds the id -102 to the ids used by the group loaders and by the new-mail
					// filter in onEventNewMailMsg.
					this.folderIds.add(-102);
					UmengUtils.logEvent(getActivity(), "action_email_draft");
					emptyText = getString(R.string.no_data_text_email_draft);
				} else if (folderListModel.getName().contains(
						getString(R.string.mailchat_itemMenu_delete))) {
					this.deleteFolder = true;
					emptyText = getString(R.string.no_data_text_email_delete);
				} else if (folderListModel.getName().contains(
						getString(R.string.mail_takeVideo_send))) {
					this.sendFolder = true;
					emptyText = getString(R.string.no_data_text_email_send);
				} else if (folderListModel.getName().contains(
						getString(R.string.email_folder_inbox))) {
					UmengUtils.logEvent(getActivity(), "action_email_input");
					emptyText = getString(R.string.no_data_text_email_inbox);
				} else if (folderListModel.getName().contains(
						getString(R.string.email_folder_trash))) {
					emptyText = getString(R.string.no_data_text_email_trash);
				}
			}

			if (TextUtils.isEmpty(vitialFolderName)) {
				vitialFolderName = folderName;
			}

			// Checked after the name matching, so the starred flag and its empty text win over any
			// earlier match.
			if (folderId == -105) { // 收藏夹.重新处理数据。
				this.starFolder = true;
				emptyText = getString(R.string.no_data_text_email_star);
			}

		}
		Log.info(TAG, "open folder ids:" + folderIds.toString());
		Log.info(TAG, "open folder:" + folderName + " " + folderId);
		initListView(rootView);
		initListeners();
		// Starts the first local load: the posted event comes back to onEventFolderMails on the
		// main thread.
		postFolderChangeEvent();
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = getActivity();
		userLocal = ((MyApplication) this.activity.getApplication())
				.getCurrentUser();
		account = ((MyApplication) this.activity.getApplication())
				.getCurrentAccount();
		postHandler = new Handler();
		messagingController = MessagingController.getInstance(activity
				.getApplication());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataSetObserver);
		}
		EventBus.getDefault().unregister(this);
		// 退出邮件模块时，更新未读数到朋友列表。
		if (messages.size() > 0) {
			EventBus.getDefault().post(
					new MailMsgUpdateEvent(messages.get(0).getMailMessage(),
							MailMsgUpdateEvent.ACTION_MAIL_UPDATE_READ));
		}
	}

	/**
	 * Load-more is enabled only when hasLocalMessages reports more pages, while pull-refresh is
	 * always enabled.
	 */
	private void initListView(View rootView) {
		listView = (XListView) rootView.findViewById(R.id.mail);
		// 底部加载更多的状态控制
		if (hasLocalMessages()) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				postHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopRefreshing();
					}
				}, 2000);
				// 同步中，
				if (listView.isPullRefreshEnd() && account != null) {
					loadingMore = false;
					listView.setPullRefreshEnd(false);
					if (folders != null && folders.size() > 0) {

						// Starts one sync per folder in the group; the first folder to finish or
						// fail makes isPullRefreshEnd true again.
						for (Folders folder : folders) {
							messagingController.synchronizeMailbox(account, folder.getName(),
									activityListener, null);
						}

					} else {
						messagingController.synchronizeMailbox(account, folderName,
								activityListener, null);
					}
				}
			}

			// 底部加载更多的时候，去远程获取数据。
			@Override
			public void onLoadMore() {
				postHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopRefreshing();
					}
				}, 2000);
				// 同步中，
				if (listView.isPullRefreshEnd() && account != null) {
					loadingMore = true;
					listView.setPullRefreshEnd(false);
					if (folders != null && folders.size() > 0) {

						for (Folders folder : folders) {
							messagingController.loadMoreMessages(account,
									folder.getName(), activityListener);
						}

					} else {
						messagingController.loadMoreMessages(account, folderName,
								activityListener);
					}
				}
			}
		});
		// The adapter gets whatever listener setMailMsgDoListener stored before this point; a
		// listener set after onCreateView does not reach this adapter.
		adapter = new EmailFolderAdapter(activity, messages);
		adapter.setListener(mailMsgDoListener);

		listView.setAdapter(adapter);
		listView.setScrollbarFadingEnabled(true);

		loadingLayout = rootView.findViewById(R.id.loading_layout);
		noDataLayout = rootView.findViewById(R.id.no_data_layout);
		TextView noDataTextView = (TextView) noDataLayout
				.findViewById(R.id.text);
		noDataTextView.setText(emptyText);
		// Registered after the loading and no-data views are looked up, because onChanged toggles
		// them.
		adapter.registerDataSetObserver(dataSetObserver);

	}

	/**
	 * Sends the current id and name as a TYPE_FOLDER change; onEventFolderMails here reloads the
	 * list, and other subscribers also receive it.
	 */
	private void postFolderChangeEvent() {
		// 文件夹切换之后推送事件，更新列表信息
		Folders folder = new Folders();
		folder.setFolderId(folderId);
		folder.setName(folderName);
		MailFolderTypeChangeEvent typeChangeEvent = new MailFolderTypeChangeEvent(
				MailFolderTypeChangeEvent.TYPE_FOLDER,
				folder);
		EventBus.getDefault().post(typeChangeEvent);

	}

	/**
	 * 存在可以分页加载的邮件列表
	 * 
	 * @return
	 */
	private boolean hasLocalMessages() {
		if (folders != null) {
			for (Folders folder : folders) {
				if (messageLocalController.hasMoreMessages(account,
						folder.getName())) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	private void initListeners() {
		// Tapping the empty view starts a sync under the same busy guard as pull-refresh, plus
		// hasLocalMessages.
		noDataLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 同步中，
				if (listView.isPullRefreshEnd() && hasLocalMessages()
						&& account != null) {
					loadingMore = false;
					listView.setPullRefreshEnd(false);
					if (folders != null && folders.size() > 0) {

						for (Folders folder : folders) {
							messagingController.synchronizeMailbox(account,
									folder.getName(), activityListener, null);
						}

					} else {
						messagingController.synchronizeMailbox(account,
								folderName, activityListener, null);
					}
				}

			}
		});
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	/**
	 * Stops both indicators and stamps the current time as the refresh label.
	 */
	private void stopRefreshing() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.formatRelativeDate(new Date(System
				.currentTimeMillis())));
	}

	/**
	 * 设置选中用户所有信息标记为已读
	 */
	private void markAllRead() {
		// Changes only the in-memory entries; nothing here writes to the store.
		for (int i = 0; i < messages.size(); i++) {
			messages.get(i).setUnReadMessage(0);
			messages.get(i).getMailMessage()
					.setReadState(1);
		}
	}

	/**
	 * 刷新adapter信息
	 */
	private void notifyUiUpdate() {
		// What code 4 only redraws the list on the main thread, so background event handlers can
		// use it after changing entries.
		uiHandler.sendEmptyMessage(4);
	}

	private boolean isValidMessage(MailUserMessage msg) {
		// Only a null check.
		return msg != null;
	}

	public void setScrollListener(MainMailChildThemeFragment.OnListViewScollListener listView) {
		scrollListener = listView;
	}

	/**
	 * Passes an empty, non-null map, so doInBackground reaches the setAllRead case, which ignores
	 * the selection; its empty result list is non-null, so onPostExecute redraws.
	 */
	public void markAllAsRead() {
		new MenuSelDoTask((new HashMap<String, MailUserMessage>()))
				.execute(MailAction.setAllRead);

	}

	/**
	 * Bundle keys that the creator of this fragment fills for onCreateView.
	 */
	public static final String FOLDER_ID_KEY = "extra_folder_id_key";
	public static final String FOLDER_NAME_KEY = "extra_folder_name_key";
	public static final String FOLDER_VITIAL_NAME_KEY = "extra_folder_vitial_name_key";
	public static final String FOLDER_LISTS_KEY = "extra_folder_LISTS_key";

	/**
	 * Bound to the main looper, so every case runs on the UI thread: 5 ends a refresh, 8 replaces
	 * the list, 4 redraws, 2 sorts, 3 appends, 6 posts a zero prompt, 7 reports mark-all-read.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(final android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5: // 刷新完成
				// finishRefresh always sends true, which lets the next pull or tap start a sync.
				Boolean pullRefreshEnd = (Boolean) msg.obj;
				listView.setPullRefreshEnd(pullRefreshEnd);
				break;
			case 8: // 最新的邮件信息。
				List<MailUserMessage> threadgroups = (List<MailUserMessage>) msg.obj;
				if (threadgroups != null) {
					// The lock makes this wait until mergeMessages has entered wait(); notify then
					// wakes it. Clearing the passed list afterwards leaves allMessages intact,
					// because addAll copied the references before the lock was released.
					synchronized (messages) {
						messages.clear();
						messages.addAll(threadgroups);
						messages.notify();
						threadgroups.clear();
					}
					adapter.notifyDataSetChanged();
				}

				break;
			case 4: // 刷新邮箱未读数
				adapter.notifyDataSetChanged();
				break;
			case 2: // 所有数据。
				/**
				 * Single thread
				 */

				Collections.sort(messages,
						new Comparator<MailUserMessage>() {
							public int compare(MailUserMessage o1,
									MailUserMessage o2) {
								Long lhsDate = o1.getMailMessage().getTime();
								Long rhsDate = o2.getMailMessage().getTime();
								Long lhTime = 0l;
								Long rhTime = 0l;
								boolean anyPinned = false; // 谁的时间比较新
								if (o1.getTopSetEntity() != null) {
									anyPinned = o1.getTopSetEntity().isTop();
									if (anyPinned) {
										lhTime = o1.getTopSetEntity()
												.getTime();
									}
								}
								if (!anyPinned && o2.getTopSetEntity() != null) {
									anyPinned = o2.getTopSetEntity().isTop();
								}
								if (anyPinned) { // 需要比较置顶时间
									if (o2.getTopSetEntity() != null
											&& o2.getTopSetEntity().isTop()) {
										rhTime = o2.getTopSetEntity().getTime();
									}
									if (lhTime < rhTime) {
										return 1;
									} else if (lhTime > rhTime) {
										return -1;
									} else {
										return 0;
									}
								} else {
									if (lhsDate < rhsDate)
										return 1;
									if (lhsDate > rhsDate)
										return -1;
									return 0;
								}
							}
						});
				adapter.notifyDataSetChanged();
				break;
			case 3: // 添加消息到列表之中。且需要考虑重复插入的问题
				MailUserMessage entity = (MailUserMessage) msg.obj;
				// The entry is appended before the lock is taken; the synchronized block exists
				// only to call notify.
				messages.add(entity);
				synchronized (messages) {
					messages.notify();
				}
				adapter.notifyDataSetChanged();
				break;
			case 6:
				// Posts a zero count for the new-mail prompt.
				EventBus.getDefault().post(
						new NewMsgPtomptEvent(
								"new_emial_msg", 0));
				break;
			case 7: // 全部已读标记
				if (activity != null) {
					// arg1 0 means success, and only then are entries marked read and the read
					// update posted; both branches expect a non-null msg.obj for the toast text.
					if (msg.arg1 == 0) {
						markAllRead();
						adapter.notifyDataSetChanged();
						EventBus.getDefault().post(
								new NewMsgPtomptEvent(
										"new_emial_msg", 0));
						// 推送通知更新邮件数据, 这个操作需要在执行消息列表的合并操作前执行
						if (messages.size() > 0) {
							EventBus.getDefault().post(
									new MailMsgUpdateEvent(messages.get(0)
											.getMailMessage(),
											MailMsgUpdateEvent.ACTION_MAIL_UPDATE_READ));
						}
						Toast.makeText(activity, msg.obj.toString(),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, msg.obj.toString(),
								Toast.LENGTH_SHORT).show();
					}
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on every notifyDataSetChanged: the no-data view appears only when loading has finished
	 * and the list is empty; otherwise both overlays are hidden.
	 */
	private DataSetObserver dataSetObserver = new DataSetObserver() {
		public void onChanged() {
			super.onChanged();
			if (dataLoaded && messages.size() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
			} else {
				noDataLayout.setVisibility(View.INVISIBLE);
				loadingLayout.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * 合并线程新消息信息到邮件数据列表
	 * 
	 * @param list
	 */
	private void updateMessages(final List<MailUserMessage> list) {
		// Builds a new list of the current entries plus the incoming ones, sorts it newest first
		// and lets uiHandler case 8 swap it in; unlike mergeMessages, it does no per-sender
		// matching.
		synchronized (messages) {
			List<MailUserMessage> tempMessages = new ArrayList<MailUserMessage>();
			tempMessages.addAll(messages);
			tempMessages.addAll(list);
			MessageLocalController
					.getInstance(MyApplication.getInstance())
					.sortByTimeDesc(tempMessages);
			android.os.Message msg = new android.os.Message();
			msg.what = 8;
			msg.obj = tempMessages;
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * 合并消息
	 * 
	 * @param dbMailMessages
	 */
	public void mergeMessages(List<MailUserMessage> dbMailMessages) {
		// Folds entries into one per sender address. Each sender is looked up first in the visible
		// list, then in this batch's new entries, then in allMessages; a match is updated in place
		// and anything unmatched becomes new. The calling thread waits on messages until the main
		// thread applies the new entries, so this must not be called on the main thread.
		if (dbMailMessages != null) {
			// Before onCreateView, or with no root view, the batch is ignored.
			if (rootView == null) { // 判断fragment还是否存在，如果不存在，则不做处理
				return;
			}
			synchronized (messages) {
				List<MailUserMessage> allNew = new ArrayList<MailUserMessage>();
				for (int i = 0; i < dbMailMessages.size(); i++) {
					MailUserMessage mailMessage = dbMailMessages.get(i);
					if (isValidMessage(mailMessage)) {
						String email = mailMessage.getUser().getEmail();
						// The blacklist is loaded for each message: when it is empty a redraw is
						// queued, and otherwise a listed sender is skipped.
						if (messageLocalController.loadBlacklist(userLocal)
								.size() == 0) { // 黑名单为0个,直接刷新UI。
							notifyUiUpdate();
						} else {
							if (messageLocalController.loadBlacklist(userLocal)
									.contains(email)) { // 在黑名单中，跳过。
								continue;
							}
						}

						// Mail sent by the current user is grouped under its recipient: a message
						// from a@x, where a@x is the user, to b@y gets the key b@y and is flagged
						// sent.
						boolean sent = false;
						if (email.contentEquals(userLocal.getEmail())) {
							// 已发送的消息
							if (!email.contentEquals(mailMessage
									.getMailMessage().getToPerson())) {
								email = mailMessage.getMailMessage()
										.getToPerson();
							}
							sent = true;

						}

						// An empty key drops the message entirely, so it is neither merged nor
						// added as new.
						if (!TextUtils.isEmpty(email)) {
							mailMessage
									.setUnReadMessage(messageLocalController
											.countUnreadConversation(userLocal,
													email));
							if (sent) { // 已发送的信息
								LinkUser user;
								// If the lookup throws DbException, setUser is skipped and the
								// entry keeps its old user.
								try {
									if (activity != null) {
										user = ((MyApplication) activity
												.getApplication())
												.getCurrentDbUtils()
												.findFirst(
														Selector
																.from(LinkUser.class)
																.where("email",
																		"=",
																		mailMessage
																				.getMailMessage()
																				.getToPerson()));
										// An unknown recipient gets a LinkUser holding only the
										// email, queued for saving on the task worker, and is used
										// right away.
										if (user == null) {
											user = new LinkUser();
											user.setEmail(mailMessage
													.getMailMessage()
													.getToPerson());
											((MyApplication) activity
													.getApplication())
													.getTaskWorker()
													.enqueue(new SaveUserHandler(
															user,
															activity.getApplicationContext()));
										}
									} else {
										user = new LinkUser();
										user.setEmail(mailMessage
												.getMailMessage()
												.getToPerson());
									}
									mailMessage.setUser(user);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
							// Three passes follow, each of which sets hasOldMsg and stops on the
							// first match by trimmed address.
							boolean hasOldMsg = false;
							for (int m = 0; m < messages.size(); m++) {
								if (messages
										.get(m)
										.getUser()
										.getEmail()
										.trim()
										.contentEquals(
												email.trim())) { // 列表中存在这个人的消息
									messages.get(m)
											.setUser(mailMessage.getUser());
									// 如果不存在同一个vital的信息的话，那么必须根据时间merge信息
									if (mailMessage.isCoverInfo()
											|| mailMessage.getMailMessage()
													.getTime() > messages.get(m)
													.getMailMessage().getTime()) { // 时间也比较新，赋值。
										messages.get(m).setMailMessage(
												mailMessage.getMailMessage());
										messages.get(m).setAttachs(
												mailMessage.getAttachs());
									}
									messages.get(m).setTopSetEntity(
											mailMessage.getTopSetEntity());
									messages.get(m).setUnReadMessage(
											mailMessage.getUnReadMessage());
									hasOldMsg = true;
									break;
								}
							}

							// Merges several messages from the same sender within this batch into
							// one new entry.
							if (!hasOldMsg) { // 已经在附加消息中了，
								for (int m = 0; m < allNew.size(); m++) {
									if (allNew.get(m).getUser().getEmail()
											.trim().contentEquals(email.trim())) {
										allNew.get(m).setUser(
												mailMessage.getUser());
										if (mailMessage.isCoverInfo()
												|| mailMessage
														.getMailMessage()
														.getTime() > allNew
														.get(m)
														.getMailMessage()
														.getTime()) { // 时间也比较新
											allNew.get(m)
													.setMailMessage(
															mailMessage
																	.getMailMessage());
											allNew.get(m).setAttachs(
													mailMessage.getAttachs());
										}
										allNew.get(m).setTopSetEntity(
												mailMessage.getTopSetEntity());
										allNew.get(m).setUnReadMessage(
												mailMessage.getUnReadMessage());
										hasOldMsg = true;
										break;
									}
								}
							}

							// Checks senders added by earlier merges; only this pass guards
							// against null users and addresses.
							if (!hasOldMsg) {
								// 此刻说明此消息+联系人正在缓存数据之中,
								for (int m = 0; m < allMessages.size(); m++) {
									if (allMessages.get(m).getUser() != null
											&& allMessages.get(m).getUser()
													.getEmail() != null
											&& email != null
											&& allMessages
													.get(m)
													.getUser()
													.getEmail()
													.trim()
													.contentEquals(
															email.trim())) { // 列表中存在这个人的消息
														// 如果不存在同一个vital的信息的话，那么必须根据时间merge信息
														// 且消息的时间比较新
										allMessages.get(m).setUser(
												mailMessage.getUser());
										if (mailMessage.isCoverInfo()
												|| mailMessage
														.getMailMessage()
														.getTime() > allMessages
														.get(m)
														.getMailMessage()
														.getTime()) { // 时间也比较新，赋值。
											allMessages
													.get(m)
													.setMailMessage(
															mailMessage
																	.getMailMessage());
											allMessages.get(m).setAttachs(
													mailMessage.getAttachs());
										}
										allMessages.get(m).setTopSetEntity(
												mailMessage.getTopSetEntity());
										allMessages.get(m).setUnReadMessage(
												mailMessage.getUnReadMessage());
										hasOldMsg = true;
										break;
									}

								}
							}
							if (!hasOldMsg) {
								allNew.add(mailMessage); // 列表和history中都没有的数据。
							}
						}
					}
				}

				// Sends allNew to case 8 and records it in allMessages while still holding the
				// lock; wait() then releases the lock so the main thread can apply the entries and
				// notify.
				if (allNew.size() > 0) {
					android.os.Message msg = new android.os.Message();
					msg.what = 8;
					msg.obj = allNew;
					uiHandler.sendMessage(msg);
					allMessages.addAll(allNew);
					try { // 这个阻塞很容易造成耗时
						messages.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Sorting is queued even when no entry is new, since in-place updates can change
				// pin or time order.
				uiHandler.sendEmptyMessage(2); // 通知主线程排序
			}
		}
	}

	/**
	 * Always sends what code 5 with true; the text argument is not read.
	 */
	private void finishRefresh(String text) {
		android.os.Message message = new android.os.Message();
		message.what = 5;
		message.obj = true;
		uiHandler.sendMessage(message);
	}

	/**
	 * Callbacks from MessagingController for syncs started here; those that touch views go through
	 * runOnUiThread or uiHandler.
	 */
	private ActivityListener activityListener = new ActivityListener() {
		@Override
		public void onStatusChanged() {
		}

		@Override
		public void synchronizeMailboxStarted(Account account, String folder) {
			Log.info(TAG, "synchronizeMailboxStarted");
			super.synchronizeMailboxStarted(account, folder);
		}

		@Override
		public void synchronizeMailboxFinished(Account account, String folder,
				int totalMessagesInMailbox, int numNewMessages) {
			Log.info(TAG, "synchronizeMailboxFinished" + numNewMessages);
			// After a load-more pass with no further local pages, load-more is switched off. With
			// folders null, hasLocalMessages is true, so a single-folder view never switches it
			// off here.
			if (!hasLocalMessages() && activity != null && loadingMore) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						listView.setPullLoadEnable(false);
					}
				});
			}

			finishRefresh("");
			super.synchronizeMailboxFinished(account, folder,
					totalMessagesInMailbox, numNewMessages);
		}

		@Override
		public void synchronizeMailboxFailed(Account account, String folder,
				String message) {
			Log.info(TAG, "synchronizeMailboxFailed");
			// A failed sync also ends the busy state, so the user can pull again.
			finishRefresh("");
			super.synchronizeMailboxFailed(account, folder, message);
		}

		@Override
		public void synchronizeMailboxAddOrUpdateMessage(Account account,
				String folder, Message message) {
		}

		@Override
		public void synchronizeMailboxRemovedMessage(Account account,
				String folder, Message message) {
		}

		@Override
		public void listLocalMessagesStarted(Account account, String folder) {
			Log.info(TAG, "listLocalMessagesStarted");
		}

		@Override
		public void listLocalMessagesFailed(Account account, String folder,
				String message) {
			Log.info(TAG, "listLocalMessagesFailed");
			finishRefresh("");
		}

		@Override
		public void listLocalMessagesFinished(Account account, String folder) {
			Log.info(TAG, "listLocalMessagesFinished");
			finishRefresh("");
		}

		@Override
		public void listLocalMessagesRemoveMessage(Account account,
				String folder, Message message) {
		}

		@Override
		public void listLocalMessagesUpdateMessage(Account account,
				String folder, Message message) {
		}

		@Override
		public void searchStats(AccountStats stats) {
			super.searchStats(stats);
		}

		@Override
		public void folderStatusChanged(Account account, String folder,
				int unreadMessageCount) {
			Log.info(TAG, "folderStatusChanged");
			super.folderStatusChanged(account, folder, unreadMessageCount);
		}

		@Override
		public void messageUidChanged(Account account, String folder,
				String oldUid, String newUid) {
		}

		@Override
		public void accountStatusChanged(BaseAccount account,
				AccountStats stats) {
			super.accountStatusChanged(account, stats);
			Log.info(TAG, "accountStatusChanged ");
		}

		@Override
		public void synchronizeMailboxProgress(Account account, String folder,
				int completed, int total) {
			super.synchronizeMailboxProgress(account, folder, completed, total);
			Log.info(TAG, "synchronizeMailboxProgress ");
		}

		@Override
		public void sendPendingMessagesStarted(Account account) {
			super.sendPendingMessagesStarted(account);
			Log.info(TAG, "sendPendingMessagesStarted ");
		}

		@Override
		public void sendPendingMessagesCompleted(Account account) {
			super.sendPendingMessagesCompleted(account);
			Log.info(TAG, "sendPendingMessagesCompleted ");
		}

		@Override
		public void sendPendingMessagesFailed(Account account) {
			super.sendPendingMessagesFailed(account);
			Log.info(TAG, "sendPendingMessagesFailed ");
		}
	};

	/**
	 * Must be called before onCreateView, because the adapter receives the listener only there.
	 */
	public void setMailMsgDoListener(MailMsgDoListener mailMsgDoListener) {
		this.mailMsgDoListener = mailMsgDoListener;
	}

	private void clearAdapterSelection() {
		// Empties the adapter's selection map and redraws so the check marks disappear.
		adapter.getSelectedMessages().clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Applies one MailAction to a map of selected entries: onPreExecute shows a progress dialog,
	 * doInBackground writes the change to the store and to the entries, and onPostExecute updates
	 * the list.
	 */
	class MenuSelDoTask extends
			SafeTask<MailAction, Integer, List<MailUserMessage>> {
		private MailAction action;
		private HashMap<String, MailUserMessage> selectedMessages;

		public MenuSelDoTask(HashMap<String, MailUserMessage> selectedMessages) {
			this.selectedMessages = selectedMessages;
		}

		@Override
		protected void onPreExecute() throws Exception {
			super.onPreExecute();
			showProgress(getString(R.string.dialog_progress_handle));
		}

		@Override
		protected List<MailUserMessage> doInBackground(
				final MailAction... params) throws Exception {
			// Stored in the field because onPostExecute gets only the result list and reads the
			// action from here.
			action = params[0];
			List<MailUserMessage> result = null;
			// With a null map, result stays null, the switch is skipped, and onPostExecute only
			// dismisses progress and clears the selection.
			if (selectedMessages != null) {
				result = new ArrayList<MailUserMessage>(
						selectedMessages.values());
				List<MailMessage> dels = null;
				switch (action) {
				// Marks each selected entry read in memory and in the store, keyed by the address
				// stored on its mail message.
				case setRead:
					MessageLocalController controller = null;
					for (MailUserMessage m : result) {
						String email = m.getMailMessage().getEmail();
						m.setUnReadMessage(0);
						m.getMailMessage().setReadState(
								1);
						controller = MessageLocalController.getInstance(MyApplication
								.getInstance());
						controller.markMessageRead(email, m.getMailMessage().getId(),
								null, 6);
					}
					EventBus.getDefault().post(
							new NewMsgPtomptEvent(
									"new_emial_msg", 0));
					break;
				case delete:
					dels = new ArrayList<MailMessage>();
					for (MailUserMessage messge : result) {
						dels.add(messge.getMailMessage());
					}
					// Whether mail is removed for good or moved depends on the folder flags set in
					// onCreateView.
					if (deleteFolder || draftFolder) {
						// 从数据库中删除
						MessageLocalController.getInstance(MyApplication.getInstance())
								.deleteMessagesPermanently(dels);
					} else {
						// 删除到垃圾邮件
						messageLocalController.deleteMessages(dels);
					}
					EventBus.getDefault().post(
							new NewMsgPtomptEvent(
									"new_emial_msg", 0));
					break;
				case cancleStar:
					for (MailUserMessage message : result) {
						long id = message.getMailMessage().getId();
						// Entries whose id is zero or negative are left untouched.
						if (id > 0) {
							MailLocalMsgOperateController
									.getInstance()
									.updateStarFlag(
											userLocal.getEmail(),
											id,
											false);
						}
					}
					break;
				case setAllRead:
					// Ignores the selection and marks every stored message of the current user
					// read, then every entry in the visible list.
					UserLocal local = MyApplication.getInstance().getCurrentUser();
					MessageLocalController.getInstance(MyApplication.getInstance())
							.markAllReadForUser(local);
					for (MailUserMessage messge : messages) {
						messge.setUnReadMessage(0);
						messge.getMailMessage().setReadState(
								1);
					}
					EventBus.getDefault().post(
							new NewMsgPtomptEvent(
									"new_emial_msg", 0));
					break;
				default:
					break;
				}

			}
			return result;

		}

		@Override
		protected void onPostExecute(List<MailUserMessage> t, Exception e)
				throws Exception {
			super.onPostExecute(t, e);
			dismissProgress();
			// Selection is cleared except for setAllRead, which markAllAsRead starts without one.
			if (action != MailAction.setAllRead) {
				clearAdapterSelection();
			}
			switch (action) {
			case delete:
				if (t != null) {
					// Deleted entries, like unstarred ones below, leave this list, because they no
					// longer belong to the folder shown.
					messages.removeAll(t);
					adapter.notifyDataSetChanged();
				}
				break;
			case cancleStar:
				if (t != null) {
					messages.removeAll(t);
					adapter.notifyDataSetChanged();
				}
				break;
			case setAllRead:
				if (t != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}

		}

	}

	// ///////////////////////////////////////////类操作
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// Positions 0 and 1 are header rows, so position 2 maps to entry 0; positions below 2 or
		// past the end are ignored.
		index = index - 2; // 列表头部占两个位置
		if (messages.size() > index && index >= 0) {
			// Drafts reopen in the editor; other mail clears the in-memory unread count and opens
			// the detail screen with this class's simple name as tag, the tag that
			// onEventAtTransforMsgAtEvent matches.
			if (draftFolder) {
				WriteEmailSet writeEmailSet = WriteEmailSet
						.generateDraftData(messages.get(index));
				Bundle bundle = new Bundle();
				bundle.putSerializable("extra_write_init_setting",
						writeEmailSet);
				openActivity(WriteEmailActivity.class, bundle);
			} else {
				messages.get(index).setUnReadMessage(0);
				startActivity(MaildetailsActivity.buildIntentWithNameTag(activity,
						account,
						messages.get(index).getMailMessage()
						.getSender(), messages.get(index),
						this.getClass().getSimpleName(), true));
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Returns false, so long presses are not consumed here.
		return false;
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventFolderMails(
			MailFolderTypeChangeEvent mailFolderTypeChangeEvent) {
		// Reloads the list for the folder in the event: it empties the list, refreshes the user
		// and picks a loader from the group and folder-type flags. Every loader callback sets
		// dataLoaded before handing its result to updateMessages.
		if (mailFolderTypeChangeEvent != null
				&& mailFolderTypeChangeEvent.type == MailFolderTypeChangeEvent.TYPE_FOLDER) { // 来自子文件夹页面的文件夹变化。
			messages.clear();
			adapter.notifyDataSetChanged();
			userLocal = ((MyApplication) activity.getApplication())
					.getCurrentUser();
			folderName = mailFolderTypeChangeEvent.folders.getName();
			// Narrowed to int because the single-folder loaders take int ids.
			folderId = (int) mailFolderTypeChangeEvent.folders.getFolderId();
			if (folders != null && folders.size() > 0) {
				// Group views load across all folderIds, either as deleted messages or with the
				// send-folder option.
				if (deleteFolder) { // 垃圾邮件箱不进行同步操作
					messageLocalController.loadDeletedMessagesByFolders(
							userLocal, folderIds, new EmailMessageListener() {
								@Override
								public void onMessagesLoaded(UserLocal user,
										List<MailUserMessage> groups) {
									dataLoaded = true;
									updateMessages(groups);
								}
							});
				} else { // 列出所有文件夹的邮件信息
					loadingLayout.setVisibility(View.VISIBLE);
					messageLocalController.loadFolderMessages(userLocal,
							folderIds, sendFolder, new EmailMessageListener() {
								@Override
								public void onMessagesLoaded(UserLocal user,
										List<MailUserMessage> groups) {
									dataLoaded = true;
									updateMessages(groups);
									if (activity != null) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												loadingLayout
														.setVisibility(View.GONE);
											}
										});
									}
								}
							});
				}

			} else {
				if (deleteFolder) { // 垃圾邮件箱不进行同步操作
					messageLocalController.loadFolderMessagesByFolderId(
							userLocal, (int) folderId,
							new EmailMessageListener() {
								@Override
								public void onMessagesLoaded(UserLocal user,
										List<MailUserMessage> groups) {
									dataLoaded = true;
									updateMessages(groups);
								}
							});
				} else if (starFolder) {
					// Starred mail is read synchronously on this thread, and refresh and load-more
					// are disabled because nothing syncs it.
					listView.setPullRefreshEnable(false); // 禁止刷新
					listView.setPullLoadEnable(false); // 禁止加载更多
					MailLocalMsgOperateController controller = MailLocalMsgOperateController
							.getInstance();
					List<MailUserMessage> groups = controller
							.findStarredMessages(userLocal.getEmail());
					dataLoaded = true;
					updateMessages(groups);
				} else { // 正常
					loadingLayout.setVisibility(View.VISIBLE);
					messageLocalController.loadFolderMessagesFiltered(
							userLocal, (int) folderId, sendFolder,
							new EmailMessageListener() {
								@Override
								public void onMessagesLoaded(UserLocal user,
										List<MailUserMessage> groups) {
									dataLoaded = true;
									updateMessages(groups);
									if (activity != null) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												loadingLayout
														.setVisibility(View.GONE);
											}
										});
									}
								}
							});

				}
			}

		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventAccountChange(AccountChangeEvent accountEvent) {
		// Only a change to a different email reloads; the same user, or a DELETE_CURRENT_USER
		// action, leaves the list alone.
		if (accountEvent != null) {
			if (accountEvent.getAction() != AccountChangeEvent.DELETE_CURRENT_USER) {
				if (userLocal == null
						|| !userLocal.getEmail().contentEquals(
								accountEvent.getUserLocal().getEmail())) { // 确定不是同一个人的才需要切换
					userLocal = accountEvent.getUserLocal();
					account = accountEvent.getAccount();
				} else {
					return;
				}
				postFolderChangeEvent();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onEventNewMailMsg(NewMailMsgEvent newMailMsgEvent) {
		MailUserMessage message = null;
		if (newMailMsgEvent.msg instanceof MailMessage) {
			message = messageLocalController
					.toMailUserMessage((MailMessage) newMailMsgEvent.msg);
		} else if (newMailMsgEvent.msg instanceof MailUserMessage) {
			message = (MailUserMessage) newMailMsgEvent.msg;
		}
		if (isValidMessage(message)
				&& folderIds.contains(message.getMailMessage().getFolderId())
				&& message.getMailMessage().getEmail()
						.equals(userLocal.getEmail())) {

			// In the send folder the first listed receiver becomes the contact shown: "a@x,b@y"
			// gives a@x, used only if a stored LinkUser exists.
			if (sendFolder
					&& !TextUtils.isEmpty(message.getMailMessage()
							.getReceiver())) {
				String toPerson = message.getMailMessage().getReceiver()
						.split(",")[0];
				LinkUser link = PersonController
						.getInstance(MyApplication.getInstance()).getLinkUserByEmail(
								toPerson);
				if (link != null) {
					message.setUser(link);
				}

			}
			List<MailUserMessage> list = new ArrayList<MailUserMessage>();
			list.add(message);
			updateMessages(list);
		}
	}

	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onEventMailMsgUpdate(
			MailMsgUpdateEvent mailMsgUpdateUnReadEvent) {
		if (starFolder
				&& (mailMsgUpdateUnReadEvent.msgActionType == MailMsgUpdateEvent.ACTION_MAIL_UPDATE_STAR || mailMsgUpdateUnReadEvent.msgActionType == MailMsgUpdateEvent.ACTION_MAIL_UPDATE_CANCLE_STAR)) {
			postFolderChangeEvent();
			return;
		} else {
			EventBus.getDefault().post(
					new NewMsgPtomptEvent("new_emial_msg",
							0));
		}

		if (mailMsgUpdateUnReadEvent.msgActionType == MailMsgUpdateEvent.ACTION_MAIL_UPDATE_LAHEI) {
			LinkUser linkMsg = (LinkUser) mailMsgUpdateUnReadEvent.msg;
			// The size is read once, and removal is deferred to the UI thread, so indexes stay
			// valid while this loop runs; only the first entry from that contact is removed.
			int adapterSize = messages.size();
			for (int i = 0; i < adapterSize; i++) {
				if (linkMsg.getEmail().equals(
						messages.get(i).getUser().getEmail())) {
					// 联系人消息直接删除
					final MailUserMessage userMessage = messages.get(i);
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								messages.remove(userMessage);
								notifyUiUpdate();
							}
						});

					}
					break;
				}
			}
			return;
		} else if (mailMsgUpdateUnReadEvent.msgActionType == MailMsgUpdateEvent.ACTION_MAIL_UPDATE_NO_LAHEI) {
			// 这种的已经作废。
		}

		MailUserMessage entity = null;
		if (mailMsgUpdateUnReadEvent.msg instanceof MailMessage) {
			entity = messageLocalController
					.toMailUserMessage((MailMessage) mailMsgUpdateUnReadEvent.msg);
		} else if (mailMsgUpdateUnReadEvent.msg instanceof MailUserMessage) {
			entity = (MailUserMessage) mailMsgUpdateUnReadEvent.msg;
		}
		if (entity != null) {
			// A read update applies only to mail in the current folderId and sets read state 1 on
			// the first entry with the same id.
			if (entity.getMailMessage().getFolderId() == folderId) { // 查看这个消息呢，要进行已读操作
				if (mailMsgUpdateUnReadEvent.msgActionType == MailMsgUpdateEvent.ACTION_MAIL_UPDATE_READ) { // 消息在邮件列表查看了,将改消息置为已读
					for (int i = 0; i < messages.size(); i++) {
						if ((entity.getMailMessage().getId() == messages.get(i).getMailMessage().getId())) {
							messages.get(i).getMailMessage()
									.setReadState(1);
							notifyUiUpdate();
							break;
						}
					}
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onEventMailDraftEvent(MailDraftEvent mailDraftEvent) {
		if (folderListModel != null
				&& folderListModel.getName().contains(
						getString(R.string.email_folder_draft))) {
			MailMessage msg = mailDraftEvent.draftMsg;
			if (msg != null) {
				for (int i = 0; i < messages.size(); i++) {
					if (msg.getId() == messages.get(i).getMailMessage().getId()) {
						if (mailDraftEvent.action == MailDraftEvent.action_delete) {
							if (activity != null) {
								final MailUserMessage userMessage = messages
										.get(i);
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										messages.remove(userMessage);
										adapter.notifyDataSetChanged(); // 这里仍然操作了view..
									}
								});
							}
						} else {
							messages.get(i).setMailMessage(msg);
							if (activity != null) {
								uiHandler
										.sendEmptyMessage(2);
							}
						}
						break;
					}
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onEventLinkUserLocalUpdate(
			LinkUserLocalUpdateEvent linkUserLocalUpdateEvent) {
		// Replaces the contact on matching entries when the display name differs, or when the new
		// thumbnail is non-null and differs, then redraws on the UI thread.
		if (linkUserLocalUpdateEvent.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY) { // 联系人更新
			LinkUser link = linkUserLocalUpdateEvent.linkUser;
			for (MailUserMessage userMessage : messages) {
				if (userMessage.getUser().getEmail().equals(link.getEmail())) {
					if (!link.getUserVirtualName()
							.equals(userMessage.getUser().getUserVirtualName())
							|| (link.getThumbnail() != null && !link
									.getThumbnail().equals(
											userMessage.getUser().getThumbnail()))) { // 更新成员
						userMessage.setUser(link);
					}
				}
			}
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged(); // 这里仍然操作了view..
					}
				});
			}

		}
	}

	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onEventMailMsgSelDoneEvent(
			MailMsgSelDoneEvent mailMsgSelDoneEvent) {
		// Only selections with list type 2 are handled here; the event's map and action go
		// straight to MenuSelDoTask.
		if (mailMsgSelDoneEvent != null
				&& mailMsgSelDoneEvent.listType == 2) {
			new MenuSelDoTask(mailMsgSelDoneEvent.data)
					.execute(mailMsgSelDoneEvent.mailAction);
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventAtTransforMsgAtEvent(
			AtTransforMsgAtEvent atTransforMsgAtEvent) {
		// Answers a notice addressed to this class's simple name, the tag sent from onItemClick,
		// by posting the messages list itself rather than a copy.
		if (atTransforMsgAtEvent.action_type == AtTransforMsgAtEvent.action_notice
				&& (this.getClass().getSimpleName().contentEquals(atTransforMsgAtEvent.nameTag))) {
			EventBus.getDefault().post(
					new AtTransforMsgAtEvent(
							AtTransforMsgAtEvent.action_recive_data,
							atTransforMsgAtEvent.nameTag, messages));
		}
	}
}
