/*
 * Shows a combined inbox of mail messages in a pull-to-refresh list and keeps that list in step
 * with sync results, EventBus events and batch actions. Messages come from the local message
 * controller when the fragment loads or the account changes. Pulling down syncs the inbox and
 * sends pending mail, and pulling up loads older mail; both share one listener whose end callbacks
 * reopen the list for the next pull. Any thread that adds messages goes through addMessages, which
 * drops duplicates and hands each batch to the main-thread handler. Batch read and delete requests
 * run in MenuSelDoTask.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.custom.listviews.view.XListView;
import com.fsck.k9.Account;
import com.fsck.k9.AccountStats;
import com.fsck.k9.BaseAccount;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.mail.Message;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MaildetailsActivity;
import com.fendanix.hiibook.adapters.EmailAllAdapter;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.PrefenceController;
import com.fendanix.hiibook.controller.listener.ActivityListener;
import com.fendanix.hiibook.controller.listener.EmailMessageListener;
import com.fendanix.hiibook.controller.listener.MailMsgDoListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.MailAction;
import com.fendanix.hiibook.events.AccountChangeEvent;
import com.fendanix.hiibook.events.AtTransforMsgAtEvent;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.events.MailMsgSelDoneEvent;
import com.fendanix.hiibook.events.MailMsgUpdateEvent;
import com.fendanix.hiibook.events.NewMailMsgEvent;
import com.fendanix.hiibook.events.NewMsgPtomptEvent;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.ToastUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainMailChildAllFragment extends
		BaseNewLazyFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private final String tag = "MainMailChildAllFragment";

	private View rootView;
	private View loadingLayout;
	private XListView mailListView;
	
	private Account account;
	private EmailAllAdapter adapter;
	private Activity activity;
	private Handler delayHandler;
	private MessagingController messagingController;
	private UserLocal userLocal;
	private MessageLocalController messageLocalController;

	private MailMsgDoListener msgDoListener;

	private List<MailUserMessage> unusedMessages = new ArrayList<MailUserMessage>();

	/**
	 * Backing list for the adapter. Background threads and the main thread both change it, so
	 * addMessages and handler case 8 lock on it.
	 */
	private List<MailUserMessage> mailMessages = new ArrayList<MailUserMessage>();
	/**
	 * Set true by onLoadMore and false by onRefresh, so synchronizeMailboxFinished can tell
	 * whether the pass that just ended was a load-more pass.
	 */
	private boolean loadingMore = false;
	private int statusCode = -1;
	private String folderName = "";

	public static MainMailChildAllFragment newInstance(){
		return new MainMailChildAllFragment();
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so activity is already set here.
		messageLocalController = MessageLocalController.getInstance(activity.getApplication());
		// Registers the @Subscribe handlers below; onDestroy unregisters them.
		EventBus.getDefault().register(this);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main_mail_child_theme, container, false);
		// initViews creates the list view and adapter, and bindListeners needs the list view, so
		// this order must hold.
		initViews(rootView);
		bindListeners();

		statusCode = -104;
		return rootView;
	}
	
	@Override
	protected void loadData() {
		super.loadData();
		// Called by the lazy base fragment; each call clears the list and reloads it from the
		// local store.
		loadInboxMessages();
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = getActivity();
		userLocal = ((MyApplication) this.activity.getApplication()).getCurrentUser();
		account = ((MyApplication) this.activity.getApplication()).getCurrentAccount();

		// A Handler created without a looper binds to the calling thread's looper, which is the
		// main thread in onAttach; it only delays stopRefreshing.
		delayHandler = new Handler();
		messagingController = MessagingController.getInstance(activity.getApplication());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.unregisterDataSetObserver(dataObserver);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			PrefenceController.getInstance().setEmailMode(3);
		}
	}

	@SuppressWarnings("deprecation")
	private void initViews(View rootView) {		
		loadingLayout = rootView.findViewById(R.id.loading_layout);
		mailListView = (XListView) rootView.findViewById(R.id.mail);
		// Load-more is offered only while the local controller reports more inbox messages;
		// synchronizeMailboxFinished can switch it off later.
		if (messageLocalController.hasMoreMessages(account,account.getInboxFolderName()))
		{
			mailListView.setPullLoadEnable(true);
		} else
		{
			mailListView.setPullLoadEnable(false);
		}
		mailListView.setPullRefreshEnable(true);
		mailListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// After 2000 ms the spinner is stopped whether or not the sync has ended.
				delayHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							stopRefreshing();
						}
					}, 2000);
				// The pull-refresh-end flag acts as a busy flag: it is cleared here, and
				// endRefresh sets it back to true through handler case 5 when a sync ends or
				// fails. A second pull during a running sync only restarts the 2-second timer.
				if (mailListView.isPullRefreshEnd() && account != null)
				{
					loadingMore = false;
					mailListView.setPullRefreshEnd(false);
					messagingController.synchronizeMailbox(
							MainMailChildAllFragment.this.account,
							account.getInboxFolderName(), syncListener,
							null);
					// Pending outgoing mail is sent with the same listener; its send callbacks
					// only log.
					messagingController.sendPendingMessages(account,
							syncListener);
				}
			}

			@Override
			public void onLoadMore() {


				delayHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopRefreshing();
					}
				}, 2000);
				if (mailListView.isPullRefreshEnd() && account != null)
				{
					loadingMore = true;
					mailListView.setPullRefreshEnd(false);
					// Fetches older inbox messages; the result arrives through syncListener like a
					// normal sync.
					messagingController.loadMoreMessages(
							MainMailChildAllFragment.this.account,
									account.getInboxFolderName(), syncListener);
				}
			}

		});

		// The adapter gets the same list instance, so changes to mailMessages appear after
		// notifyDataSetChanged.
		adapter = new EmailAllAdapter(activity, mailMessages);
		// Any data change hides the loading overlay.
		adapter.registerDataSetObserver(dataObserver);
		adapter.setDoListener(new MailMsgDoListener() {

			@Override
			public void onItemAction(View v, int position, MailAction action,
					UserLocal userLocal) {
				// The view, position and action passed in are ignored, so every item action marks
				// all mail read. The map is empty but not null, because doInBackground skips its
				// whole switch when the map is null.
				MenuSelDoTask task = new MenuSelDoTask(new HashMap<String, MailUserMessage>());
				task.execute(MailAction.setAllRead);

			}

			@Override
			public void onSelectionChanged(MailAction action,
					HashMap<String, MailUserMessage> msgMap,
					UserLocal userLocal) {
				// Selection changes are forwarded only when a host has set a listener with
				// setMsgDoListener.
				if (msgDoListener != null) {
					msgDoListener.onSelectionChanged(action, msgMap, userLocal);
				}
			}
		});

		mailListView.setAdapter(adapter);
		mailListView.setScrollbarFadingEnabled(true);
	}

	private void bindListeners() {
		mailListView.setOnItemClickListener(this);
		mailListView.setOnItemLongClickListener(this);
	}
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			showLoading(false);
		};
	};

	/**
	 * Clears the list and shows the overlay, then lets the controller deliver the inbox. The
	 * callback feeds addMessages and hides the overlay through runOnUiThread, because the callback
	 * thread is not assumed to be the main thread.
	 */
	private void loadInboxMessages() {
		mailMessages.clear();
		adapter.notifyDataSetChanged();
		showLoading(true);

		messageLocalController.loadAllInboxMessages(userLocal, new EmailMessageListener(){

			@Override
			public void onMessagesLoaded(UserLocal userLocal,
			                   List<MailUserMessage> mailUserMessages) {
				addMessages(mailUserMessages);
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(false);
						}
					});
				}

			}
		});
		
	}
	/**
	 * Shared by synchronizeMailbox, sendPendingMessages and loadMoreMessages. The finished and
	 * failed callbacks for sync and local listing call endRefresh so a new pull can start; most
	 * other callbacks only log or do nothing.
	 */
	private ActivityListener syncListener = new ActivityListener() {

		@Override
		public void onStatusChanged() {
		}

		public void synchronizeMailboxStarted(Account account, String folder) {
			Log.info(tag, "synchronizeMailboxStarted");
			super.synchronizeMailboxStarted(account, folder);
		}

		public void synchronizeMailboxFinished(Account account, String folder,
				int totalMessagesInMailbox, int numNewMessages) {
			Log.info(tag, "synchronizeMailboxFinished" + numNewMessages);
			// Load-more is switched off only after a load-more pass, and only when the controller
			// reports nothing further.
			if (messageLocalController.hasMoreMessages(account,folderName) == false && activity != null && loadingMore == true)
			{
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The view change is posted with runOnUiThread, because this callback is
						// not assumed to run on the main thread.
						mailListView.setPullLoadEnable(false);
					}
				});
			}
			endRefresh("");
			super.synchronizeMailboxFinished(account, folder,
					totalMessagesInMailbox, numNewMessages);
		}

		public void synchronizeMailboxAddOrUpdateMessage(Account account,
				String folder, Message message) {
		}

		public void synchronizeMailboxRemovedMessage(Account account,
				String folder, Message message) {
		};

		public void synchronizeMailboxFailed(Account account, String folder,
				String message) {
			Log.info(tag, "synchronizeMailboxFailed");
			endRefresh("");
			super.synchronizeMailboxFailed(account, folder, message);
		}

		@Override
		public void listLocalMessagesStarted(Account account, String folder) {
			Log.info(tag, "listLocalMessagesStarted");
		};

		@Override
		public void listLocalMessagesFailed(Account account, String folder,
				String message) {
			Log.info(tag, "listLocalMessagesFailed");
			endRefresh("");
		};

		@Override
		public void listLocalMessagesFinished(Account account, String folder) {
			Log.info(tag, "listLocalMessagesFinished");
			endRefresh("");
		};

		@Override
		public void listLocalMessagesRemoveMessage(Account account,
				String folder, Message message) {
		};

		@Override
		public void listLocalMessagesUpdateMessage(Account account,
				String folder, Message message) {
		};

		@Override
		public void searchStats(AccountStats stats) {

			super.searchStats(stats);
		}

		@Override
		public void folderStatusChanged(Account account, String folder,
				int statusMessage) {
			Log.info(tag, "folderStatusChanged");
			super.folderStatusChanged(account, folder, statusMessage);
		}

		@Override
		public void messageUidChanged(Account account, String folder,
				String oldUid, String newUid) {
		};

		@Override
		public void accountStatusChanged(BaseAccount account,
				AccountStats stats) {
			super.accountStatusChanged(account, stats);
			Log.info(tag, "accountStatusChanged ");

		}

		@Override
		public void synchronizeMailboxProgress(Account account, String folder,
				int completed, int total) {
			super.synchronizeMailboxProgress(account, folder, completed, total);
			Log.info(tag, "synchronizeMailboxProgress ");
		}

		@Override
		public void sendPendingMessagesStarted(Account account) {
			super.sendPendingMessagesStarted(account);
			Log.info(tag, "sendPendingMessagesStarted ");
		}
		@Override
		public void sendPendingMessagesCompleted(Account account) {
			super.sendPendingMessagesCompleted(account);
			Log.info(tag, "sendPendingMessagesCompleted ");
		}

		@Override
		public void sendPendingMessagesFailed(Account account) {
			super.sendPendingMessagesFailed(account);
			Log.info(tag, "sendPendingMessagesFailed ");
		}
	};

	/**
	 * Toggles the overlay between VISIBLE and GONE, so a hidden overlay takes no layout space.
	 */
	private void showLoading(boolean loading) {
		if (loading) {
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Ends both the refresh and the load-more indicators and stamps the header with a relative
	 * form of the current time.
	 */
	private void stopRefreshing() {
		mailListView.stopRefresh();
		mailListView.stopLoadMore();
		mailListView.setRefreshTime(DateUtils.formatRelativeDate(new Date(System.currentTimeMillis())));
	}

	/**
	 * Changes only the in-memory flags; handler case 7 calls it and then refreshes the adapter.
	 */
	private void markAllRead() {
		for (int i = 0; i < mailMessages.size(); i++) {
			mailMessages.get(i).setUnReadMessage(0);
			mailMessages.get(i).getMailMessage().setReadState(1);
		}
	}
	/**
	 * Lets background event handlers refresh the list: code 4 makes the main-thread handler call
	 * notifyDataSetChanged.
	 */
	private void refreshAdapter()
	{
		uiHandler.sendEmptyMessage(4);
	}
	private void sortMessages()
	{
		// Sorting runs on a pool thread, and code 3 then refreshes the adapter on the main thread.
		ThreadPoolExcuteUtils.getInstance().execute(
				new Runnable() {
					@Override
					public void run() {
						// newest first
						Collections.sort(mailMessages, new Comparator() {
							public int compare(Object a, Object b) {
								return compareMessages((MailUserMessage) a, (MailUserMessage) b);
							}

							public int compareMessages(MailUserMessage linkMessageA,
													   MailUserMessage linkMessageB)
							{
								long timeA = linkMessageA.getMailMessage().getTime();
								long timeB = linkMessageB.getMailMessage().getTime();
								// With timeA=100 and timeB=200 this returns 1, so A sorts after B;
								// equal times return 0 and keep their relative order.
								return timeA < timeB ? 1: timeA == timeB ? 0 : -1;

							}

						});
						uiHandler.sendEmptyMessage(3);
					}
				});
	}
	/**
	 * Bound to the main looper, so every case may touch views. Codes 3 and 4 refresh the adapter,
	 * 5 sets the pull-refresh-end flag, 6 posts a zero new-mail prompt, 7 reports a mark-all-read
	 * result, and 8 appends a batch from addMessages.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}

				break;

			case 4:
				adapter.notifyDataSetChanged();
				break;
			case 5:
				// msg.obj must be a Boolean here; endRefresh always sends true.
				boolean isLoadMore = (Boolean) msg.obj;
				mailListView.setPullRefreshEnd(isLoadMore);
				break;
			case 6:
				EventBus.getDefault().post(
						new NewMsgPtomptEvent("new_emial_msg",
								0));
				break;
			case 7:
				if (activity != null)
				{
					// arg1 0 means success: the list is marked read locally, the prompt count is
					// reset to 0, and the text in obj is shown. Any other arg1 only shows the
					// text.
					if (msg.arg1 == 0)
					{
						markAllRead();
						adapter.notifyDataSetChanged();
						EventBus.getDefault().post(
								new NewMsgPtomptEvent("new_emial_msg",
										0));
						Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();

					} else
					{
						Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 8:
				// appends the messages from addMessages and wakes the waiting thread
				synchronized (mailMessages) {
					List<MailUserMessage> newMessagees = (List<MailUserMessage>) msg.obj;
					if (newMessagees != null)
					{
						mailMessages.addAll(newMessagees);
						adapter.notifyDataSetChanged();

						Log.info(tag, "add end");
					}
					// Called even when obj is null, so the thread blocked in addMessages is always
					// released.
					mailMessages.notify();
				}
				// Runs after the monitor is released; the sort itself runs on a pool thread.
				sortMessages();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Drops messages that repeat one earlier in the same batch or one already shown, matching on
	 * both id and email. For example, a batch [5/a, 5/a, 7/b] against a list that already holds
	 * 7/b adds only the first 5/a. Nothing happens before the view exists, because rootView is
	 * still null.
	 */
	public void addMessages(List<MailUserMessage> newMessages)
	{
		if (newMessages == null || rootView == null)
		{
			return;
		}
		synchronized (mailMessages)
		{
			List<MailUserMessage> addTemp = new ArrayList<MailUserMessage>();
			for (int i = 0; i < newMessages.size(); i++)
			{
				MailUserMessage  usermessage = newMessages.get(i);
				long msgID = usermessage.getMailMessage().getId();
				String emial = usermessage.getMailMessage().getEmail();
				Log.info(tag, "start check emial id:" + msgID + ";" + mailMessages.size());
				boolean matchedRes = false;
				if (addTemp.size() > 0)
				{
					for (int j = 0; j < addTemp.size(); j++)
					{
						if (addTemp.get(j).getMailMessage().getId() == msgID && addTemp.get(j).getMailMessage().getEmail().equals(emial)  )
						{
							matchedRes = true;
							Log.info(tag, "addTemp has id:" + msgID);
							break;
						}
					}
				}
				if (!matchedRes) {

					// Checks a snapshot array of the shown list instead of the list itself.
					MailUserMessage[] newlinkList = new MailUserMessage[mailMessages.size()];
					mailMessages.toArray(newlinkList);
					for (int k = 0; k < newlinkList.length; k++) {
						if (newlinkList[k].getMailMessage().getId() == msgID && newlinkList[k].getMailMessage().getEmail().equals(emial) ) {
							Log.info(tag, "newlinkList has id:" + msgID);
							matchedRes = true;
							break;
						}

					}
				}
				if (!matchedRes)
				{

					Log.info(tag, "add emial id:" + usermessage.getMailMessage().getId());
					addTemp.add(usermessage);
				}

			}
			// An empty batch skips the handoff, so the caller does not wait.
			if (addTemp.size() > 0) {
				android.os.Message msg = new android.os.Message();
				msg.what = 8;
				msg.obj = addTemp;
				uiHandler.sendMessage(msg);
				// wait until the UI thread has added the messages
				try {
					// wait releases the monitor so case 8 on the main thread can take it, append
					// the batch and notify. Callers must therefore be off the main thread, as the
					// listener callback and the background event handlers are, or case 8 could
					// never run.
					mailMessages.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Sets the pull-refresh-end flag back to true through the main-thread handler, so the next
	 * pull is accepted.
	 */
	private void endRefresh(String str)
	{
		android.os.Message msg = new android.os.Message();
		msg.what = 5;
		msg.obj = true;
		uiHandler.sendMessage(msg);
	}
	public void setMsgDoListener(MailMsgDoListener msgDoListener) {
		this.msgDoListener = msgDoListener;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The list's position counts two rows before the first message, so position 2 maps to
		// index 0; positions outside the list are ignored.
		int index = position - 2;
		if (mailMessages.size() > index && index >= 0) {
			mailMessages.get(index).setUnReadMessage(0);
			// The class's simple name is passed as the name tag; onEventAtTransforMsgAtEvent
			// answers requests carrying that tag.
			startActivity(MaildetailsActivity.buildIntentWithNameTag(activity,
					account,
					mailMessages.get(index).getMailMessage().getSender(),
							mailMessages.get(index),
					this.getClass().getSimpleName(),true));
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
		// Returning false leaves the long click unconsumed.
		return false;
	}

	private void clearMessages() {
		// Empties the adapter's selection map, so no row stays selected after a batch action.
		adapter.getSelectedMessages().clear();
		adapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventAccountChange(AccountChangeEvent event)
	{
		// A delete-current-user action is ignored. Any other action switches user and account, and
		// the list reloads only if the views were already built, which is when the adapter is
		// non-null.
		if (event == null || event.getAction() == AccountChangeEvent.DELETE_CURRENT_USER )
		{
			return;
		}
		userLocal = event.getUserLocal();
		account = event.getAccount();

		if (adapter != null)
		{
			loadInboxMessages();
		}
	}
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onEventNewMailMsg(NewMailMsgEvent event)
	{
		// Only action type 0 adds a message; a MailMessage is first converted to a
		// MailUserMessage.
		if (event.msgActionType == 0) {

			MailUserMessage userMessage = null;
			if (event.msg instanceof MailMessage) {
				userMessage = messageLocalController.toMailUserMessage((MailMessage) event.msg);

			} else if (event.msg instanceof MailUserMessage) {
				userMessage = (MailUserMessage) event.msg;

			}

			if (userMessage != null)
			{
				List<MailUserMessage> mailUserMessages = new ArrayList<MailUserMessage>();
				mailUserMessages.add(userMessage);
				addMessages(mailUserMessages);
			}

		}
	}
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event) {
		if (event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY )
		{
			LinkUser linkUser = event.linkUser;
			// Every shown message whose user email matches gets the updated linked user; the
			// adapter is then refreshed on the main thread.
			for (MailUserMessage mailUser : mailMessages)
			{
				if (mailUser.getUser().getEmail().equals(linkUser.getEmail()))
				{
					mailUser.setUser(linkUser);
				}
			}
			if (activity != null )
			{
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onEventMailMsgUpdate(MailMsgUpdateEvent event) {
		MailUserMessage userMessage = null;

		if (event.msg instanceof MailMessage) {
			userMessage = messageLocalController.toMailUserMessage((MailMessage) event.msg);

		} else if (event.msg instanceof MailUserMessage) {
			userMessage = (MailUserMessage) event.msg;

		}
		// Only read updates are handled; the first entry that matches on both id and email is
		// marked read.
		if (userMessage != null && event.msgActionType == MailMsgUpdateEvent.ACTION_MAIL_UPDATE_READ )
		{
			for (int i = 0; i < mailMessages.size(); i++)
			{
				if (userMessage.getMailMessage().getId() == mailMessages.get(i).getMailMessage().getId() && userMessage.getMailMessage().getEmail().equals(mailMessages.get(i).getMailMessage().getEmail()) )
				{
					mailMessages.get(i).setUnReadMessage(0);
					mailMessages.get(i).getMailMessage().setReadState(1);
					refreshAdapter();
					break;
				}
			}
			return;
		}
	}
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onEventMailMsgSelDoneEvent(MailMsgSelDoneEvent event)
	{
		// listType 3 picks out this list's batch requests; the task starts from this background
		// thread.
		if (event != null && event.listType == 3) {
			MenuSelDoTask task = new MenuSelDoTask(event.data);
			task.execute(event.mailAction);


		}
	}
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventAtTransforMsgAtEvent(AtTransforMsgAtEvent event)
	{
		// Replies with the whole current list, but only to a notice addressed by this class's
		// simple name.
		if ((event.action_type == AtTransforMsgAtEvent.action_notice) && (getClass().getSimpleName().contentEquals(event.nameTag) ))
		{
			EventBus.getDefault().post(new AtTransforMsgAtEvent(AtTransforMsgAtEvent.action_recive_data,event.nameTag,mailMessages));
		}
	}
	/**
	 * Shows a progress message, performs the chosen action in the background, and updates the list
	 * afterwards. The map values are the messages the action applies to.
	 */
	class MenuSelDoTask extends SafeTask<MailAction,Integer, List<MailUserMessage>>
	{
		private MailAction action;
		private HashMap<String,MailUserMessage> msgMap;
		public MenuSelDoTask(HashMap<String,MailUserMessage> msgMap)
		{
			this.msgMap = msgMap;
		}
		@Override
		protected void onPreExecute() throws Exception {
			super.onPreExecute();
			showProgress("正在处理，请稍后...");
		}

		@Override
		protected List<MailUserMessage> doInBackground(MailAction... params) throws Exception {
			action = params[0];
			List<MailUserMessage> msgs = null;
			// A null map leaves msgs null, so no action runs and onPostExecute skips both its
			// delete and toast branches.
			if (msgMap != null) {
				msgs = new ArrayList(msgMap.values());
				switch (action) {
					case setAllRead:
						// Marks everything read in the local store and in memory, whatever the map
						// holds.
						MessageLocalController.getInstance(MyApplication
								.getInstance()).markAllRead();
						for (MailUserMessage msg : mailMessages) {

							msg.setUnReadMessage(0);
							msg.getMailMessage().setReadState(1);
						}

						EventBus.getDefault().post(
								new NewMsgPtomptEvent(
										"new_emial_msg", 0));
						break;
					case setRead:
						for (MailUserMessage msg : msgs) {
							String email = msg.getMailMessage().getEmail();

							msg.setUnReadMessage(0);
							MessageLocalController.getInstance(
									MyApplication.getInstance()).markMessageRead(
									email, msg.getMailMessage().getId(), null, 6);
						}
						EventBus.getDefault().post(
								new NewMsgPtomptEvent(
										"new_emial_msg", 0));
						break;
					case delete:
						// Collects the underlying mail records, because the controller deletes
						// MailMessage objects.
						List<MailMessage> toDelete = new ArrayList<>();
						for (MailUserMessage msg : msgs) {
							toDelete.add(msg.getMailMessage());
						}
						MessageLocalController.getInstance(
								MyApplication.getInstance()).deleteMessages(toDelete);
						EventBus.getDefault().post(
								new NewMsgPtomptEvent(
										"new_emial_msg", 0));

						break;
					default:
						break;
				}
			}

			return msgs;
		}
		@Override
		protected void onPostExecute(List<MailUserMessage> t, Exception e)
				throws Exception {
			super.onPostExecute(t, e);
			dismissProgress();
			// The selection is cleared after every action except setAllRead.
			if (action != MailAction.setAllRead) {
				clearMessages();
			}
			switch (action) {
				case delete:
					if (t != null) {
						// Removes the list entries that are equal to the messages returned for
						// deletion.
						mailMessages.removeAll(t);
						adapter.notifyDataSetChanged();
					}
					break;
				case setAllRead:
					// From onItemAction the map is empty but not null, so t is an empty list and
					// the toast still shows.
					if (t != null) {
						adapter.notifyDataSetChanged();
						ToastUtil.showShortToast(getActivity(), "标记成功");
					}
					break;
				default:
					break;
			}
		}

	}

}
