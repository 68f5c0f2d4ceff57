/*
 * Shows the current user's inbox as a list of conversations. Each row stands for one counterpart
 * address and carries an unread count; pinned rows sort first and blacklisted senders are left
 * out. Messages come from a local load when the lazy fragment first loads data, from mailbox sync
 * started by pull-to-refresh or load-more, and from EventBus events. Each of these paths ends in
 * addMessages, which merges a message into an existing conversation or queues it as a new one. New
 * conversations are appended to the shared messages list only by messageHandler on the main
 * looper; addMessages waits on that list's monitor until the append is done and then asks for a
 * re-sort. Multi-select actions run in MenuSelDoTask, which changes storage in the background and
 * updates the list afterwards.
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
import com.fendanix.hiibook.activitys.MailChattingActivity;
import com.fendanix.hiibook.adapters.EmailAdapter;
import com.fendanix.hiibook.controller.MailChatController;
import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.PrefenceController;
import com.fendanix.hiibook.controller.TopSetController;
import com.fendanix.hiibook.controller.listener.ActivityListener;
import com.fendanix.hiibook.controller.listener.EmailMessageListener;
import com.fendanix.hiibook.controller.listener.MailMsgDoListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.TopSetEntity;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.MailAction;
import com.fendanix.hiibook.events.AccountChangeEvent;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.events.MailMsgSelDoneEvent;
import com.fendanix.hiibook.events.MailMsgUpdateEvent;
import com.fendanix.hiibook.events.MainAdvertEvent;
import com.fendanix.hiibook.events.NewMailMsgEvent;
import com.fendanix.hiibook.events.NewMsgPtomptEvent;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.tasks.SaveUserHandler;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ToastUtil;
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
 * Lazy fragment holding the conversation list. The fields activity, userLocal and account are
 * filled in onAttach before the view exists, so createContentView and loadData can rely on them.
 */
public class MainMailChildChatFragment extends BaseNewLazyFragment implements AdapterView.OnItemClickListener {
    private XListView listView;
    private View loadingLayout;
    /**
     * Adapter over the same messages list object, so any change to messages shows after
     * notifyDataSetChanged.
     */
    private EmailAdapter adapter;
    /**
     * Created in onAttach on the attaching thread; used only to post the 2000 ms timeout that
     * closes the refresh and load-more spinners.
     */
    private Handler delayHandler;
    private Activity activity;
    /**
     * Account owner whose email filters visible messages and keys the blacklist, unread counts and
     * pin records; replaced on account change and re-read in loadFolderMessages.
     */
    private UserLocal userLocal;
    private UserLocal userLocalBackup;
    private Account account;
    private MessagingController messagingController;
    private MainMailChildThemeFragment.OnListViewScollListener scrollListener;
    private MailMsgDoListener msgDoListener;
    private View rootView;
    private final String logTag = "MainMailChildChatFragment";
    /**
     * Local message store used for folder ids, paging state, blacklist, unread counts and
     * conversation deletes.
     */
    private MessageLocalController messageLocalController;
    private List<MailUserMessage> extraMessages = new ArrayList<MailUserMessage>();// 用于暂时存放由其他途径获得的会话的固定信息，改善
    // 由于会话还未加载完成，而过早执行取未读邮件数的处理
    private List<MailUserMessage> messages = new ArrayList<MailUserMessage>();
    /**
     * Local id of the inbox folder; -1 until createContentView or loadFolderMessages resolves it.
     * isVisibleMessage and item clicks depend on it.
     */
    private int inboxFolderId = -1;
    /**
     * Name of the folder whose sync results are accepted; sync callbacks for any other folder are
     * only logged.
     */
    private String currentFolder = "";
    private String setTopCancelText = "";// 取消置顶的文字描述。用于多选模式中动态显示

    /**
     * True while the last pull request was a load-more rather than a refresh; only then can a
     * finished sync turn load-more off.
     */
    private boolean loadingMore = false;
    private float lastMotionY = -1, lastMotionX = 0;// 上次按下时 的Y,X坐标
    private int listPosition = 0;

    // Use this factory method to create a new instance of this fragment using the provided parameters.
    public static MainMailChildChatFragment newInstance(MainMailChildThemeFragment.OnListViewScollListener listener) {
        MainMailChildChatFragment frag = new MainMailChildChatFragment();
        frag.setScrollListener(listener);
        return frag;
    }

    public MainMailChildChatFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here, before createContentView runs, because createContentView already queries
        // it for the inbox folder id.
        messageLocalController = MessageLocalController.getInstance(MyApplication.getInstance());
        // Registered for the whole fragment lifetime and released in onDestroy, so events can
        // still arrive while the view is destroyed; addMessages returns early when rootView is
        // null.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Runs after the view exists, since loadFolderMessages touches listView and adapter
        // created in bindViews.
        loadFolderMessages(userLocal.getEmail());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_mail_child_theme, container, false);
        // Read once so that multi-select mode can show the unpin label without looking up the
        // resource again.
        setTopCancelText = getResources().getString(R.string.email_main_list_item_menu_setTopCancle);
        // 默认显示 收件箱
        currentFolder = account.getInboxFolderName();
        // The folder id is narrowed from long to int, and the int is what isVisibleMessage
        // compares against each message's folder id.
        inboxFolderId = (int) messageLocalController.getFolderId(account, currentFolder);
        Log.info(logTag, "open folder:" + currentFolder + " " + inboxFolderId);
        // bindViews builds the adapter, so it must run before bindItemClick and before any
        // loadFolderMessages call.
        bindViews(rootView);
        bindItemClick();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is taken from getActivity() rather than the parameter; both point to the
        // same activity during onAttach.
        this.activity = getActivity();
        // userLocal and account come from the application's current selection; an
        // AccountChangeEvent can replace them later.
        userLocal = ((MyApplication) (this.activity.getApplication())).getCurrentUser();
        account = ((MyApplication) (this.activity.getApplication())).getCurrentAccount();
        // A Handler built with no arguments binds to the looper of the thread calling onAttach.
        delayHandler = new Handler();
        messagingController = MessagingController.getInstance(activity.getApplication());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the observer that hides the loading layout, so it no longer reaches a layout
        // that belongs to the destroyed view.
        adapter.unregisterDataSetObserver(adapterObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate; events are delivered until this point.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Stores mode 0 each time this fragment becomes visible.
            PrefenceController.getInstance().setEmailMode(0);
        }
    }

    private void bindViews(View parentView) {
        loadingLayout = parentView.findViewById(R.id.loading_layout);
        listView = (XListView) parentView.findViewById(R.id.mail);
        // Load-more starts enabled here; loadFolderMessages and synchronizeMailboxFinished later
        // switch it according to whether the local store reports older messages.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The spinners are closed after 2 s whatever the sync does; the guard below tracks
                // whether a sync request is still running.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishRefresh();
                    }
                }, 2000);

                // isPullRefreshEnd acts as a busy flag. It is cleared before a sync starts and set
                // back through messageHandler case 5 when the sync finishes or fails, so a second
                // pull while a request runs only triggers the timeout.
                if (listView.isPullRefreshEnd()) {
                    if (account != null) {
                        loadingMore = false;
                        listView.setPullRefreshEnd(false);
                        // Syncs the inbox and also sends queued outgoing mail; both report through
                        // syncListener.
                        messagingController.synchronizeMailbox(account, account.getInboxFolderName(), syncListener, null);
                        messagingController.sendPendingMessages(account, syncListener);
                    }
                }
            }

            @Override
            public void onLoadMore() {
                // Same 2 s spinner timeout as refresh.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishRefresh();
                    }
                }, 2000);
                if (listView.isPullRefreshEnd()) {
                    if (account != null) {
                        // Marks the request as a load-more so that synchronizeMailboxFinished may
                        // disable further load-more when the store has nothing older.
                        loadingMore = true;
                        listView.setPullRefreshEnd(false);
                        messagingController.loadMoreMessages(account, account.getInboxFolderName(), syncListener);
                    }
                }
            }
        });
        // The adapter keeps the messages reference, so the list object must never be replaced,
        // only changed in place.
        adapter = new EmailAdapter(activity, messages);
        // Each adapter data change hides the loading layout through adapterObserver.
        adapter.registerDataSetObserver(adapterObserver);
        adapter.setMailMsgListener(new MailMsgDoListener() {
            @Override
            public void onItemAction(View view, int position, MailAction mailAction, UserLocal userLocal) {
                // Whatever action the adapter reports, this listener runs mark-all-read. The empty
                // map makes MenuSelDoTask return an empty, non-null list, which later triggers the
                // success toast.
                new MenuSelDoTask(new HashMap<String, MailUserMessage>()).execute(MailAction.setAllRead);
                UmengUtils.logEvent(getActivity(), "action_email_markAllRead");
            }

            @Override
            public void onSelectionChanged(MailAction action, HashMap<String, MailUserMessage> datas, UserLocal userLocal) {
                // Selection changes go on to the host listener when one was set with
                // setMsgDoListener.
                if (msgDoListener != null) {
                    msgDoListener.onSelectionChanged(action, datas, userLocal);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setScrollbarFadingEnabled(true);
    }

    /**
     * 加载收件箱邮件
     * 
     * @param userEmail
     */
    private void loadFolderMessages(final String userEmail) {
        // Re-reads the inbox name and id because the account may have changed since
        // createContentView.
        currentFolder = account.getInboxFolderName();
        inboxFolderId = (int) messageLocalController.getFolderId(account, currentFolder);
        // Load-more is only offered when the local store reports more messages in the inbox.
        if (messageLocalController.hasMoreMessages(account, currentFolder)) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
        // Empties the rows before loading, so a reload after an account switch does not mix two
        // users' conversations.
        messages.clear();
        // 设置 跨账号数据 头，为了可以再次加载
        adapter.loadAdvert(userLocal);
        adapter.notifyDataSetChanged();
        userLocal = ((MyApplication) (activity.getApplication())).getCurrentUser();
        // The loading layout stays visible until the load callback hides it, or until the adapter
        // reports a data change.
        setLoadingVisible(true);

        messageLocalController.loadChatMainMessages(userLocal, new EmailMessageListener() {

            @Override
            public void onMessagesLoaded(UserLocal userLocal, List<MailUserMessage> loadedMessages) {
                // addMessages blocks until messageHandler on the main looper has appended new
                // rows, so this callback must not run on the main thread.
                addMessages(loadedMessages);
                // A detached fragment has no activity to post the UI change to, so the loading
                // layout is then left as it is.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoadingVisible(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * 绑定item点击事件
     */
    private void bindItemClick() {
        listView.setOnItemClickListener(this);
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void finishRefresh() {
        // Closes both the refresh and the load-more spinners, since one timeout serves both
        // gestures.
        listView.stopRefresh();
        listView.stopLoadMore();
        // Shows the time of this stop, formatted relative to now, as the last refresh time.
        listView.setRefreshTime(DateUtils.formatRelativeDate(new Date(System.currentTimeMillis())));
    }

    private void clearUnreadCounts() {
        // Zeroes the unread badge of every row in memory only; storage is not touched here.
        for (int i = 0; i < messages.size(); i++) {
            messages.get(i).setUnReadMessage(0);
        }
    }

    /**
     * Observer registered in bindViews; any data change from the adapter hides the loading layout.
     */
    private DataSetObserver adapterObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            setLoadingVisible(false);
        }
    };

    private void requestAdapterRefresh() {
        // Asks messageHandler (case 4) to notify the adapter on the main thread, so callers on
        // background threads can use it.
        messageHandler.sendEmptyMessage(4);
    }

    /**
     * 判断是否是可以显示的邮件。默认在收件箱列表中显示
     * 
     * @param muMessage
     * @return
     */
    private boolean isVisibleMessage(MailUserMessage muMessage) {
        // A message is shown when it is non-null, not deleted, not in the draft folder and owned
        // by the current user's address. It must also be a mail or have an attachment type other
        // than 111, and lie in the inbox, in folder -1 or in the outbox folder. For example, a
        // non-mail item with attach type 111 is rejected even if it lies in the inbox.
        boolean visible = (muMessage != null && !muMessage.getMailMessage().isDelete()
                && !muMessage.getMailMessage().getFolder().contentEquals("DRAFTBOX") && muMessage.getMailMessage().getEmail().contentEquals(userLocal.getEmail()))
                && (muMessage.getMailMessage().isMail() || muMessage.getMailMessage().getAttachType() != 111)
                && (muMessage.getMailMessage().getFolderId() == inboxFolderId || muMessage.getMailMessage().getFolderId() == -1 || muMessage.getMailMessage().getFolderId() == MailSendController.OUTBOX_FOLDER_ID);
        if (visible) {
            return true;
        } else {
            return false;
        }
    }

    /** Set the scrollListener **/
    public void setScrollListener(MainMailChildThemeFragment.OnListViewScollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Bound to the main looper so that every case runs on the UI thread, whichever thread sends
     * the message.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Re-sort request; sent after each addMessages batch and after pin changes.
            case 2:
                sortMessages();
                break;
            // Appends one row and wakes a thread waiting on messages; the add happens before the
            // monitor is taken, and notify needs the monitor.
            case 3:
                MailUserMessage message = (MailUserMessage) msg.obj;
                messages.add(message);
                synchronized (messages) {
                    messages.notify();
                }
                adapter.notifyDataSetChanged();
                break;
            // Plain adapter refresh, as sent by requestAdapterRefresh.
            case 4:
                adapter.notifyDataSetChanged();
                break;
            // Sets the pull-to-refresh busy flag on the main thread; endPullRefresh always sends
            // true, which allows the next pull.
            case 5:
                boolean pullRefreshEnd = (Boolean) msg.obj;
                listView.setPullRefreshEnd(pullRefreshEnd);
                break;
            // Broadcasts a prompt event with count 0 under the new-mail key.
            case 6:
                EventBus.getDefault().post(new NewMsgPtomptEvent("new_emial_msg", 0));
                break;
            // When arg1 is 0 the rows' unread counts are zeroed and the prompt reset before the
            // toast; any other arg1 only shows msg.obj as a toast.
            case 7:
                if (activity != null) {
                    if (msg.arg1 == 0) {
                        clearUnreadCounts();
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new NewMsgPtomptEvent("new_emial_msg", 0));
                    }
                    ToastUtil.showShortToast(activity, msg.obj.toString());
                }
                break;
            // Appends the batch built by addMessages. Taking the monitor here only succeeds once
            // that thread is in messages.wait(), so extraMessages is already filled when it is
            // cleared here. notify then wakes the waiting thread.
            case 8:// 由 添加邮件 函数自添加添加邮件
                List<MailUserMessage> msgList = (List<MailUserMessage>) msg.obj;
                if (null != msgList) {
                    synchronized (messages) {
                        messages.addAll(msgList);
                        // msgList is the same list object addMessages built, so clearing it
                        // empties that batch after the rows are copied into messages.
                        msgList.clear();
                        extraMessages.clear();
                        messages.notify();
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * add messages, then sort the conversations.
     * if message owner is user, then message merge by toPerson
     * if message owner is friend, then message merge by fromPerson.
     * 
     * @param mailUserMessages
     */
    public void addMessages(List<MailUserMessage> mailUserMessages) {
        // A null rootView means the view was never created or was destroyed, so there are no rows
        // to merge into.
        if (mailUserMessages == null || rootView == null) {
            return;
        }

        // Holds the monitor for the whole merge, so concurrent callers from the loader and from
        // EventBus threads run one at a time. The wait at the end releases the monitor.
        synchronized (messages) {
            // Conversations found in this call that match no existing row; they go to the main
            // thread as one batch.
            List<MailUserMessage> userMessages = new ArrayList<MailUserMessage>();
            for (int j = 0; j < mailUserMessages.size(); j++) {
                MailUserMessage muMessage = mailUserMessages.get(j);
                if (isVisibleMessage(muMessage)) {
                    String mailName = muMessage.getUser().getEmail();
                    boolean sendMsg = false;
                    // The blacklist is loaded for every visible message, and loaded again below
                    // when it is non-empty.
                    int blackListSize = messageLocalController.loadBlacklist(userLocal).size();
                    // 如果有 黑名单 在会话中不显示
                    if (blackListSize == 0) {
                        // With an empty blacklist nothing is filtered, and an adapter refresh is
                        // queued instead.
                        requestAdapterRefresh();
                    } else {
                        // The check uses the sender address as it stands, before a sent message is
                        // rekeyed to its recipient below.
                        List<String> blackList = messageLocalController.loadBlacklist(userLocal);
                        if (blackList.contains(mailName)) {
                            continue;
                        }
                    }
                    // A message from the user belongs to the recipient's conversation. When sender
                    // and recipient are both the user's own address, the key stays the user's own
                    // address.
                    if (mailName.contentEquals(userLocal.getEmail())) {
                        sendMsg = true;
                        if (!mailName.contentEquals(muMessage.getMailMessage().getToPerson())) {// 有时会有所发即所收的情况
                            mailName = muMessage.getMailMessage().getToPerson();
                        }
                    }
                    // 初始时会话按最大消息来显示,如果是发送消息，注意修正会话的信息
                    if (!TextUtils.isEmpty(mailName)) {// 邮件名字不能为空
                        muMessage.setUnReadMessage(messageLocalController.countUnreadConversation(userLocal, mailName));
                        boolean find = false;
                        // Sent messages have the user as their sender, so the recipient is looked
                        // up in the contact table and set as the row's user.
                        if (sendMsg) {
                            LinkUser user;
                            try {
                                if (activity != null) {
                                    user = (LinkUser) ((MyApplication) activity.getApplication()).getCurrentDbUtils()
                                            .findFirst(Selector.from(LinkUser.class).where("email", "=", muMessage.getMailMessage().getToPerson()));
                                    // An unknown recipient gets a new contact holding only the
                                    // address; saving it is queued on the app's task worker rather
                                    // than done here.
                                    if (user == null) {
                                        user = new LinkUser();
                                        user.setEmail(muMessage.getMailMessage().getToPerson());
                                        ((MyApplication) activity.getApplication()).getTaskWorker().enqueue(
                                                new SaveUserHandler(user, activity.getApplicationContext()));
                                    }
                                } else {
                                    // Without an activity there is no database handle, so an
                                    // in-memory contact is used and nothing is saved.
                                    user = new LinkUser();
                                    user.setEmail(muMessage.getMailMessage().getToPerson());
                                }
                                muMessage.setUser(user);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }

                        // Rows match by trimmed address, so an address with padding merges with
                        // the same address without it.
                        for (int i = 0; i < messages.size(); i++) {
                            if (messages.get(i).getUser().getEmail().trim().contentEquals(mailName.trim())) {// 如果是发送消息，则不会有本地用户对自己的UMessage
                                                                                                             // 存在
                                find = true;
                                messages.get(i).setUser(muMessage.getUser());
                                // 前面初始化的时候会
                                // 带着最大Mid的来，所以这里直接覆盖
                                if (muMessage.isCoverInfo() || muMessage.getMailMessage().getTime() > messages.get(i).getMailMessage().getTime()) {
                                    messages.get(i).setMailMessage(muMessage.getMailMessage());
                                    messages.get(i).setAttachs(muMessage.getAttachs());
                                }
                                // Pin state and unread count always come from the incoming
                                // message, even when the row keeps its older content.
                                messages.get(i).setTopSetEntity(muMessage.getTopSetEntity());
                                messages.get(i).setUnReadMessage(muMessage.getUnReadMessage());
                                break;
                            }
                        }
                        if (!find) {
                            // Next, looks for a conversation already queued earlier in this same
                            // call, so two messages for one new address give a single row.
                            for (int i = 0; i < userMessages.size(); i++) {
                                if (userMessages.get(i).getUser().getEmail().trim().contentEquals(mailName.trim())) {// 如果是发送消息，则不会有本地用户对自己的UMessage
                                                                                                                    // 存在
                                    find = true;
                                    userMessages.get(i).setUser(muMessage.getUser());
                                    // 前面初始化的时候会
                                    // 带着最大Mid的来，所以这里直接覆盖
                                    if (muMessage.isCoverInfo() || muMessage.getMailMessage().getTime() > userMessages.get(i).getMailMessage().getTime()) {
                                        userMessages.get(i).setMailMessage(muMessage.getMailMessage());
                                        userMessages.get(i).setAttachs(muMessage.getAttachs());
                                    }
                                    userMessages.get(i).setTopSetEntity(muMessage.getTopSetEntity());
                                    userMessages.get(i).setUnReadMessage(muMessage.getUnReadMessage());
                                    break;
                                }
                            }
                        }
                        if (!find) {
                            // Then checks rows handed to the main thread by an earlier call and
                            // not yet appended.
                            for (int i = 0; i < extraMessages.size(); i++) {
                                if (extraMessages.get(i).getUser() != null && extraMessages.get(i).getUser().getEmail() != null && mailName != null
                                        && extraMessages.get(i).getUser().getEmail().trim().contentEquals(mailName.trim())) {// 如果是发送消息，则不会有本地用户对自己的UMessage
                                                                                                                          // 存在
                                    find = true;
                                    extraMessages.get(i).setUser(muMessage.getUser());
                                    // 前面初始化的时候会
                                    // 带着最大Mid的来，所以这里直接覆盖
                                    if (muMessage.isCoverInfo() || muMessage.getMailMessage().getTime() > extraMessages.get(i).getMailMessage().getTime()) {
                                        extraMessages.get(i).setMailMessage(muMessage.getMailMessage());
                                        extraMessages.get(i).setAttachs(muMessage.getAttachs());
                                    }
                                    extraMessages.get(i).setTopSetEntity(muMessage.getTopSetEntity());
                                    extraMessages.get(i).setUnReadMessage(muMessage.getUnReadMessage());
                                    break;
                                }
                            }
                        }
                        // Only a message with no match in any of the three lists starts a new
                        // conversation.
                        if (!find) {
                            userMessages.add(muMessage);
                        }
                    }
                }
            }
            // When there is nothing new, no wait happens and only the re-sort is requested.
            if (userMessages.size() > 0) {
                android.os.Message msg = new android.os.Message();
                msg.what = 8;
                msg.obj = userMessages;// 先行暂存邮件，待前面会话处理完成后再加载
                messageHandler.sendMessage(msg);
                // Filled while the monitor is still held, so the handler, which needs the monitor
                // for case 8, cannot clear extraMessages before this step.
                extraMessages.addAll(userMessages);
                try {
                    // Releases the monitor and blocks until case 8 (or case 3) calls notify on
                    // messages; this is why addMessages must not run on the main thread.
                    messages.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Re-sorting is queued after the append, so new rows take their place by pin and time.
            messageHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Marks the pull refresh as ended on the main thread.
     */
    private void endPullRefresh(String info) {
        // Sends case 5 with true so that the busy flag is set on the main thread; callers here are
        // sync callbacks on other threads.
        android.os.Message msg = new android.os.Message();
        msg.what = 5;
        msg.obj = true;
        messageHandler.sendMessage(msg);
    }

    /**
     * Callback for sync, load-more and pending-send calls. Only the finish and failure hooks
     * change list state; the others log or do nothing.
     */
    private ActivityListener syncListener = new ActivityListener() {
        @Override
        public void onStatusChanged() {

        }

        @Override
        public void synchronizeMailboxStarted(Account account, String folder) {
            Log.info(logTag, "synchronizeMailboxStarted");
            super.synchronizeMailboxStarted(account, folder);
        }

        @Override
        public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox, int numNewMessages) {
            Log.info(logTag, "synchronizeMailboxFinished" + numNewMessages + ";" + totalMessagesInMailbox + " ");
            // Results for another folder are ignored, which keeps a stale sync from closing a
            // newer request's busy flag.
            if (folder != null && folder.equals(currentFolder)) {
                // Load-more is disabled only after a load-more request, when the store reports
                // nothing older and an activity is present to post the change to.
                if (messageLocalController.hasMoreMessages(account, folder) == false && MainMailChildChatFragment.this.activity != null && loadingMore) {
                    MainMailChildChatFragment.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.setPullLoadEnable(false);// 第一次加载的时候可能会prestrain多个一样的请求，等于设置后可能还会为true
                        }
                    });
                }
                // Each finished sync for the current folder clears the busy flag, whether or not
                // new mail arrived.
                endPullRefresh("");
                super.synchronizeMailboxFinished(account, folder, totalMessagesInMailbox, numNewMessages);
            } else {
                Log.info(logTag, "last folder:" + folder + ";" + "current folder:" + currentFolder);
            }
        }

        @Override
        public void synchronizeMailboxFailed(Account account, String folder, String message) {
            Log.info(logTag, "synchronizeMailboxFailed");
            // A failed sync also clears the busy flag, so the user can pull again.
            endPullRefresh("");
            super.synchronizeMailboxFailed(account, folder, message);
        }

        @Override
        public void synchronizeMailboxAddOrUpdateMessage(Account account, String folder, Message message) {
        }

        @Override
        public void synchronizeMailboxRemovedMessage(Account account, String folder, Message message) {
        };

        @Override
        public void listLocalMessagesStarted(Account account, String folder) {
            Log.info(logTag, "listLocalMessagesStarted");
        };

        // Listing failures and completions also clear the busy flag.
        @Override
        public void listLocalMessagesFailed(Account account, String folder, String message) {
            Log.info(logTag, "listLocalMessagesFailed");
            endPullRefresh("");
        };

        @Override
        public void listLocalMessagesFinished(Account account, String folder) {
            Log.info(logTag, "listLocalMessagesFinished");
            endPullRefresh("");
        };

        @Override
        public void listLocalMessagesRemoveMessage(Account account, String folder, Message message) {
        };

        @Override
        public void listLocalMessagesUpdateMessage(Account account, String folder, Message message) {
        };

        @Override
        public void searchStats(AccountStats stats) {
            super.searchStats(stats);
        }

        @Override
        public void folderStatusChanged(Account account, String folderName, int unreadMessageCount) {
            Log.info(logTag, "folderStatusChanged");
            super.folderStatusChanged(account, folderName, unreadMessageCount);
        }

        @Override
        public void messageUidChanged(Account account, String folder, String previousUid, String newUid) {
        };

        @Override
        public void accountStatusChanged(BaseAccount account, AccountStats stats) {
            super.accountStatusChanged(account, stats);
            Log.info(logTag, "accountStatusChanged ");
        }

        @Override
        public void synchronizeMailboxProgress(Account account, String folder, int completed, int total) {
            super.synchronizeMailboxProgress(account, folder, completed, total);
            Log.info(logTag, "synchronizeMailboxProgress ");
        }

        @Override
        public void sendPendingMessagesStarted(Account account) {
            super.sendPendingMessagesStarted(account);
            Log.info(logTag, "sendPendingMessagesStarted ");
        }

        @Override
        public void sendPendingMessagesCompleted(Account account) {
            super.sendPendingMessagesCompleted(account);
            Log.info(logTag, "sendPendingMessagesCompleted ");
        }

        @Override
        public void sendPendingMessagesFailed(Account account) {
            super.sendPendingMessagesFailed(account);
            Log.info(logTag, "sendPendingMessagesFailed ");
        }
    };

    private void clearSelectedMessages() {
        // Empties the adapter's multi-select map and redraws, so no row stays checked after an
        // action.
        adapter.getSelectedMessages().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 排序会话：置顶的会话按置顶时间从新到旧排在前面，其余按邮件时间从新到旧
     */
    private void sortMessages() {
        // Sorts the shared list in place on the task's background thread and refreshes the adapter
        // in onPostExecuteSafely.
        new SafeTask<String, String, String>() {

            @Override
            protected String doInBackgroundSafely(String... params) throws Exception {
                Collections.sort(messages, new Comparator<MailUserMessage>() {

                    @Override
                    public int compare(MailUserMessage lhs, MailUserMessage rhs) {
                        int result = 0;
                        long lhsTime = lhs.getMailMessage().getTime();
                        long rhsTime = rhs.getMailMessage().getTime();
                        long lhsPinTime = 0, rhsPinTime = 0;
                        // anyPinned becomes true when either side is pinned; rhsPinned tracks the
                        // right side on its own, for its pin time.
                        boolean anyPinned = false, rhsPinned = false;
                        if (lhs.getTopSetEntity() != null) {
                            anyPinned = lhs.getTopSetEntity().isTop();
                            if (anyPinned) {
                                lhsPinTime = lhs.getTopSetEntity().getTime();
                            }
                        }
                        if (!anyPinned) {
                            if (rhs.getTopSetEntity() != null) {
                                anyPinned = rhs.getTopSetEntity().isTop();
                            }
                        }

                        if (rhs.getTopSetEntity() != null) {
                            rhsPinned = rhs.getTopSetEntity().isTop();
                            if (rhsPinned) {
                                rhsPinTime = rhs.getTopSetEntity().getTime();
                            }
                        }
                        // When at least one side is pinned, the later pin time sorts first and an
                        // unpinned side counts as 0. For example, lhs pinned at 1000 against an
                        // unpinned rhs gives 1000 > 0, so the result is -1 and lhs comes first.
                        if (anyPinned || rhsPinned) {
                            result = lhsPinTime >= rhsPinTime ? (lhsPinTime > rhsPinTime ? -1 : 0) : 1;
                        } else {
                            // Neither side pinned: the newer mail time sorts first, and equal
                            // times give 0.
                            result = (lhsTime >= rhsTime ? (lhsTime > rhsTime ? -1 : 0) : 1);
                        }

                        return result;
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecuteSafely(String s, Exception e) throws Exception {
                super.onPostExecuteSafely(s, e);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first three list positions come before the conversation rows, so position 3 maps to
        // messages index 0. Taps on those first positions give negative indexes and are ignored by
        // the bounds check.
        position -= 3;
        if (messages.size() > position && position >= 0) {
            // Opens the chat for the row's trimmed address in the inbox folder, with 0 as the last
            // argument.
            activity.startActivity(MailChattingActivity.getStartIntent(activity, account, messages.get(position).getUser().getEmail().trim(), inboxFolderId, currentFolder, 0L));
        }
    }

    /**
     * Event: event of account change.
     * 
     * @param event
     * @see <p>
     *      Get event in main Thread.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventAccountChange(AccountChangeEvent event) {
        if (event != null) {
            // Deleting the current user does not reload; other actions reload only when the
            // address really changes, so profile edits under the same address keep the loaded
            // list.
            if (event.getAction() != AccountChangeEvent.DELETE_CURRENT_USER) {
                // when userLocal is changing, but If userLocal don't change it's username, not load all messages.
                if (userLocal == null || !userLocal.getEmail().contentEquals(event.getUserLocal().getEmail())) {
                    userLocal = event.getUserLocal();
                    account = event.getAccount();
                    loadFolderMessages(userLocal.getEmail());
                }
            }
        }
    }

    /**
     * invoked whenever new mail messages
     * 
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventNewMailMsg(NewMailMsgEvent event) {
        // Action type 2 is ignored; any other type converts or casts the payload to a conversation
        // message.
        if (event.msgActionType != 2) {
            MailUserMessage muMessage = null;
            if (event.msg instanceof MailMessage) {
                muMessage = messageLocalController.toMailUserMessage((MailMessage) event.msg);
            } else if (event.msg instanceof MailUserMessage) {
                muMessage = (MailUserMessage) event.msg;
            }
            if (muMessage != null) {
                // A message without pin state gets the stored pin record of type 1 for its owner
                // and sender, so sorting sees the right pin status.
                if (activity != null && muMessage.getTopSetEntity() == null) {
                    muMessage.setTopSetEntity(TopSetController.getInstance(activity.getApplication()).getTopSetEntity(muMessage.getMailMessage().getEmail(),
                            1, muMessage.getUser().getEmail()));
                }
                List<MailUserMessage> muMsgs = new ArrayList<MailUserMessage>();
                muMsgs.add(muMessage);
                // Runs on an EventBus background thread, which addMessages needs because it waits
                // on the main-thread handler.
                addMessages(muMsgs);
            }
        }
    }

    /**
     * invoked whenever update mail messages
     * 
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventMailMsgUpdate(MailMsgUpdateEvent event) {
        // Every update first posts a prompt event with count 0.
        EventBus.getDefault().post(new NewMsgPtomptEvent("new_emial_msg", 0));
        // The matching row is removed on the UI thread; the search itself runs here on the
        // background thread.
        if (event.msgActionType == MailMsgUpdateEvent.ACTION_MAIL_UPDATE_LAHEI) {
            LinkUser linkUser = (LinkUser) event.msg;
            int size = messages.size();
            for (int i = 0; i < size; i++) {
                if (linkUser.getEmail().equals(messages.get(i).getUser().getEmail())) {
                    final MailUserMessage target = messages.get(i);
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                messages.remove(target);
                                requestAdapterRefresh();
                            }
                        });
                    }
                    break;
                }
            }
        } else if (event.msgActionType == MailMsgUpdateEvent.ACTION_MAIL_UPDATE_NO_LAHEI && event.msg instanceof LinkUser) {
            LinkUser linkUser = (LinkUser) event.msg;
            // Looks up the latest inbox message for this contact and merges it back as a
            // conversation.
            MailUserMessage muMessage = MailChatController.getInstance().findChatMessage(linkUser.getEmail(), inboxFolderId, userLocal.getEmail());
            if (muMessage != null) {
                if (activity != null && muMessage.getTopSetEntity() == null) {
                    muMessage.setTopSetEntity(TopSetController.getInstance(activity.getApplication()).getTopSetEntity(muMessage.getMailMessage().getEmail(),
                            1, muMessage.getUser().getEmail()));
                }
                List<MailUserMessage> muMsgs = new ArrayList<MailUserMessage>();
                muMsgs.add(muMessage);
                addMessages(muMsgs);
            }

        } else if (event.msg instanceof MailUserMessage || event.msg instanceof MailMessage) {
            MailUserMessage muMessage = null;
            if (event.msg instanceof MailMessage) {
                muMessage = messageLocalController.toMailUserMessage((MailMessage) event.msg);
            } else if (event.msg instanceof MailUserMessage) {
                muMessage = (MailUserMessage) event.msg;
            }
            // Other updates are merged only if they pass the same visibility rules as a loaded
            // message.
            if (muMessage != null && isVisibleMessage(muMessage)) {
                if (activity != null && muMessage.getTopSetEntity() == null) {
                    muMessage.setTopSetEntity(TopSetController.getInstance(activity.getApplication()).getTopSetEntity(muMessage.getMailMessage().getEmail(),
                            1, muMessage.getUser().getEmail()));
                }
                List<MailUserMessage> muMsgs = new ArrayList<MailUserMessage>();
                muMsgs.add(muMessage);
                addMessages(muMsgs);
            }
        }
    }

    // linkman's info is changed
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event) {
        // The row is replaced only when the name differs, or a non-null thumbnail differs; a null
        // thumbnail in the update never causes a redraw on its own.
        if (event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY) {
            LinkUser linkUser = event.linkUser;
            int size = messages.size();
            for (int i = 0; i < size; i++) {
                if (linkUser.getEmail().equals(messages.get(i).getUser().getEmail())) {
                    if (linkUser.getUserVirtualName().equals(messages.get(i).getUser().getUserVirtualName())
                            && (linkUser.getThumbnail() == null || linkUser.getThumbnail().equals(messages.get(i).getUser().getThumbnail()))) {
                        break;
                    }
                    // The new contact is set from the background thread; only the redraw is posted
                    // to the UI thread.
                    messages.get(i).setUser(linkUser);
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    break;
                }
            }
        }
    }

    /**
     * invoked whenever update mail messages double click
     * 
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventMailMsgSelDoneEvent(MailMsgSelDoneEvent event) {
        // List type 0 identifies selection events for this list; other types are ignored.
        if (event != null && event.listType == 0) {
            new MenuSelDoTask(event.data).execute(event.mailAction);
        }
    }

    /**
     * @param event
     *            跨账号模式，通知界面 头部的变化
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainAdvertDismissEvent(MainAdvertEvent event) {
        if (adapter != null) {
            // Dismiss hides the header, and refresh reloads it with null before redrawing.
            if (event.action == MainAdvertEvent.ACTION_DISMISS) {
                adapter.hideAdvert();
            } else if (event.action == MainAdvertEvent.ACTION_REFRESH) {
                adapter.loadAdvert(null);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setMsgDoListener(MailMsgDoListener listener) {
        this.msgDoListener = listener;
    }

    /**
     * Runs one multi-select action: storage changes in doInBackgroundSafely, then list and adapter
     * updates in onPostExecuteSafely. The action is stored in a field there, so
     * onPostExecuteSafely reads the value set during the background step.
     */
    class MenuSelDoTask extends SafeTask<MailAction, Integer, List<MailUserMessage>> {
        private MailAction action;
        private HashMap<String, MailUserMessage> selectedMessages;

        public MenuSelDoTask(HashMap<String, MailUserMessage> selectedMessages) {
            this.selectedMessages = selectedMessages;
        }

        @Override
        protected void onPreExecuteSafely() throws Exception {
            super.onPreExecuteSafely();
            // Shows a progress dialog, which onPostExecuteSafely closes.
            showProgress(getString(R.string.dialog_progress_handle));
        }

        @Override
        protected List<MailUserMessage> doInBackgroundSafely(MailAction... params) throws Exception {
            action = params[0];
            // Mark-all-read uses the application's current user, while the other actions use the
            // fragment's userLocal.
            UserLocal localUser = MyApplication.getInstance().getCurrentUser();
            List<MailUserMessage> doMailUserMessages = null;
            if (null != selectedMessages) {
                // The selection is copied into a list, which is also returned for removal after a
                // delete. A null map gives a null result, and no action is taken.
                doMailUserMessages = new ArrayList<MailUserMessage>(selectedMessages.values());
                switch (action) {
                case setRead:
                    for (MailUserMessage mailMessage : doMailUserMessages) {
                        mailMessage.setUnReadMessage(0);
                        // Zeroes the badge in memory and marks the conversation read in storage
                        // with the arguments null and 6.
                        MessageLocalController.getInstance(MyApplication.getInstance()).markConversationRead(userLocal, mailMessage.getUser(), null, 6);
                    }
                    EventBus.getDefault().post(new NewMsgPtomptEvent("new_emial_msg", 0));
                    break;
                case setTop:
                    for (MailUserMessage message : doMailUserMessages) {
                        TopSetController topController = TopSetController.getInstance(MyApplication.getInstance());
                        TopSetEntity topSetEntity = message.getTopSetEntity();
                        // A conversation with no pin record gets a new one keyed by the contact
                        // address, type 1 and the host address, matching what onEventNewMailMsg
                        // looks up.
                        if (topSetEntity == null) {
                            topSetEntity = new TopSetEntity();
                            topSetEntity.setTheme(message.getUser().getEmail());
                            topSetEntity.setType(1);
                            topSetEntity.setHostEmail(userLocal.getEmail());
                        }
                        // The pin time is set to now, so the latest pin sorts first in
                        // sortMessages.
                        topSetEntity.setTime(System.currentTimeMillis());
                        topSetEntity.setTop(true);
                        // 增加或者更新数据库中的置顶信息
                        message.setTopSetEntity(topSetEntity);
                        topController.updateTopSetEntity(topSetEntity);
                    }
                    break;
                case cancleTop:
                    for (MailUserMessage message : doMailUserMessages) {
                        TopSetController topController = TopSetController.getInstance(MyApplication.getInstance());
                        TopSetEntity topSetEntity = message.getTopSetEntity();
                        if (topSetEntity == null) {
                            topSetEntity = new TopSetEntity();
                            topSetEntity.setTheme(message.getUser().getEmail());
                            topSetEntity.setType(1);
                            topSetEntity.setHostEmail(userLocal.getEmail());
                        }
                        topSetEntity.setTime(System.currentTimeMillis());
                        topSetEntity.setTop(false);
                        message.setTopSetEntity(topSetEntity);
                        topController.updateTopSetEntity(topSetEntity);
                        // 增加或者更新数据库中的置顶信息
                    }
                    break;
                case delete:
                    // Removes the stored messages of each conversation; the rows leave the list in
                    // onPostExecuteSafely.
                    for (MailUserMessage message : doMailUserMessages) {
                        MessageLocalController.getInstance(MyApplication.getInstance()).deleteConversationMessages(userLocal, message.getUser().getEmail());
                    }
                    EventBus.getDefault().post(new NewMsgPtomptEvent("new_emial_msg", 0));
                    break;
                case setAllRead:
                    // Marks everything read in storage for the user, then zeroes every row in
                    // memory, not just the selected ones.
                    MessageLocalController.getInstance(MyApplication.getInstance()).markAllReadForUser(localUser);
                    for (MailUserMessage message : messages) {
                        message.setUnReadMessage(0);
                    }
                    EventBus.getDefault().post(new NewMsgPtomptEvent("new_emial_msg", 0));
                    break;
                default:
                    break;
                }
            }
            return doMailUserMessages;
        }

        @Override
        protected void onPostExecuteSafely(List<MailUserMessage> result, Exception ex) throws Exception {
            super.onPostExecuteSafely(result, ex);
            dismissProgress();
            // Mark-all-read arrives with an empty selection, so only the other actions clear the
            // selection.
            if (action != MailAction.setAllRead) {
                clearSelectedMessages();
            }
            switch (action) {
            case setTop:
            case cancleTop:
                // Pin changes move rows, so a re-sort is queued through messageHandler case 2.
                messageHandler.sendEmptyMessage(2);
                break;
            case delete:
                if (null != result) {
                    // Removes the deleted conversations from the rows by object identity or
                    // equals, as defined by MailUserMessage.
                    messages.removeAll(result);
                    adapter.notifyDataSetChanged();
                }
                break;
            case setAllRead:
                // The empty list from mark-all-read is non-null, so the redraw and success toast
                // run.
                if (result != null) {
                    adapter.notifyDataSetChanged();
                    ToastUtil.showShortToast(getActivity(), getString(R.string.tip_sign_success));
                }
                break;
            default:
                break;
            }
        }

    }
}
