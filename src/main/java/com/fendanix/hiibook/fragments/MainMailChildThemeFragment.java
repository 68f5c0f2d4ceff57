/*
 * Shows the current user's inbox as a list of mail themes, one row per theme, and keeps that list
 * in step with mail syncs, EventBus events and bulk actions on selected rows. Stored themes are
 * loaded through MessageLocalController. Pull-to-refresh and load-more start MessagingController
 * requests, and the syncListener callbacks re-enable pulling through the main-thread
 * messageHandler. Every incoming batch passes through mergeMessages, which folds messages into
 * existing themes or hands new themes to messageHandler, waits on displayMessages until the main
 * thread has added them, and then asks for a background sort. displayMessages is shared by
 * background event handlers, the sort task and the UI, and onAttach, view creation and loadData
 * must run in that order because each reads fields the previous one sets.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.fendanix.hiibook.activitys.MailChattingThemeActivity;
import com.fendanix.hiibook.adapters.EmailThemeAdapter;
import com.fendanix.hiibook.controller.MailThemeController;
import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.PrefenceController;
import com.fendanix.hiibook.controller.TopSetController;
import com.fendanix.hiibook.controller.listener.ActivityListener;
import com.fendanix.hiibook.controller.listener.EmailMessageListener;
import com.fendanix.hiibook.controller.listener.MailMsgDoListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MailThemeBean;
import com.fendanix.hiibook.entitys.TopSetEntity;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.MailAction;
import com.fendanix.hiibook.events.AccountChangeEvent;
import com.fendanix.hiibook.events.EmailThemeModifyEvent;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.events.MailMsgSelDoneEvent;
import com.fendanix.hiibook.events.MailMsgUpdateEvent;
import com.fendanix.hiibook.events.MainAdvertEvent;
import com.fendanix.hiibook.events.NewMailMsgEvent;
import com.fendanix.hiibook.events.NewMsgPtomptEvent;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.DateUtils;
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

public class MainMailChildThemeFragment extends BaseNewLazyFragment implements
        AdapterView.OnItemClickListener
{
    private final String tag = "MainMailChildThemeFragment";
    /**
     * Receives selection changes that the adapter reports; set through setMsgDoListener and may
     * stay null, in which case those changes are dropped.
     */
    private MailMsgDoListener msgDoListener;
    private View rootView;

    private Activity activity;

    // 列表
    private XListView listView;

    // 列表适配器
    private EmailThemeAdapter adapter;
    /**
     * New themes already handed to messageHandler but not yet in displayMessages. A second thread
     * entering mergeMessages while the first waits merges into these instead of adding a duplicate
     * row; handler code 8 clears the list once they are displayed.
     */
    private List<MailUserMessage> cachedMessages = new ArrayList<MailUserMessage>();
    /**
     * List handed to the adapter, and also the monitor for the wait/notify handshake between
     * mergeMessages and messageHandler; both background threads and the main thread change it.
     */
    private List<MailUserMessage> displayMessages = new ArrayList<MailUserMessage>();

    // 本地消息操作控制器
    private MessageLocalController messageLocalController;

    private MessagingController messagingController;

    private Account account;

    /**
     * True while a load-more request started from the list is pending, false after a
     * pull-to-refresh; synchronizeMailboxFinished turns load-more off only when this is true.
     */
    private boolean pullLoadingMore = false;

    // 用户
    private UserLocal userLocal;

    // 备用本地用户
    private UserLocal backupUserLocal;

    // 无主题时的标题
    private String noThemeTitle = "无主题";
    private View loadingLayout;

    // 列表滚动监听
    private OnListViewScollListener scrollListener;

    // UI线程的Handler，用于延时刷新UI
    private Handler uiHandler;
    private float touchX = -1, touchY = 0;

    /**
     * Last first-visible position reported by onScroll, read when scrolling stops to decide
     * whether the list is back near the top.
     */
    private int firstVisibleItem = 0;

    /**
     * Stays -1 until createContentView or openFolder resolves the inbox id; isRelevantMessage
     * compares each message's folder id with it.
     */
    private long folderId = -1;
    private String folderName = "";

    /**
     * Hides the loading layout on every adapter data change, so any notifyDataSetChanged also
     * removes the spinner.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        public void onChanged() {
            super.onChanged();
            setLoadingVisible(false);
        };
    };

    // 邮件同步回调
    private final ActivityListener syncListener = new ActivityListener()
    {
        // Callbacks passed to synchronizeMailbox, sendPendingMessages and loadMoreMessages. Most
        // of them only log or do nothing; the finished and failed callbacks call setRefreshEnd so
        // the next pull gesture can start a request.
        @Override
        public void onStatusChanged()
        {
        }

        @Override
        public void synchronizeMailboxStarted(Account account, String folder)
        {
            Log.info(tag, "synchronizeMailboxStarted");
            super.synchronizeMailboxStarted(account, folder);
        }

        @Override
        public void synchronizeMailboxFinished(Account account, String folder, int total, int newCount)
        {
            Log.info(tag, "synchronizeMailboxFinished" + newCount);
            // After a load-more that left no older messages in the inbox, pull-to-load is switched
            // off on the UI thread. A plain refresh leaves it unchanged because pullLoadingMore is
            // false.
            if (!messageLocalController.hasMoreMessages(account, folderName)
                    && activity != null && pullLoadingMore)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listView.setPullLoadEnable(false);
                    }
                });
            }
            // Runs whatever the outcome, clearing the pull-end block that onRefresh and onLoadMore
            // set.
            setRefreshEnd("");
            super.synchronizeMailboxFinished(account, folder, total, newCount);
        }

        @Override
        public void synchronizeMailboxFailed(Account account, String folder, String errorMessage)
        {
            Log.info(tag, "synchronizeMailboxFailed");
            // A failed sync also ends the refresh; otherwise every later gesture would be ignored,
            // since the list would never report the pull as ended.
            setRefreshEnd("");
            super.synchronizeMailboxFailed(account, folder, errorMessage);
        }

        @Override
        public void synchronizeMailboxAddOrUpdateMessage(Account account, String folder, Message message)
        {
        }

        @Override
        public void synchronizeMailboxRemovedMessage(Account account, String folder, Message message)
        {
        }

        @Override
        public void listLocalMessagesStarted(Account account, String folder)
        {
            Log.info(tag, "listLocalMessagesStarted");
        }

        @Override
        public void listLocalMessagesFailed(Account account, String folder, String errorMessage)
        {
            Log.info(tag, "listLocalMessagesFailed");
            // Local listing failures and completions end the refresh in the same way as sync
            // results.
            setRefreshEnd("");
        }

        @Override
        public void listLocalMessagesFinished(Account account, String folder)
        {
            Log.info(tag, "listLocalMessagesFinished");
            setRefreshEnd("");
        }

        @Override
        public void listLocalMessagesRemoveMessage(Account account, String folder, Message message)
        {
        }

        @Override
        public void listLocalMessagesUpdateMessage(Account account, String folder, Message message)
        {
        }

        @Override
        public void searchStats(AccountStats stats)
        {
            super.searchStats(stats);
        }

        @Override
        public void folderStatusChanged(Account account, String folder, int status)
        {
            Log.info(tag, "folderStatusChanged");
            super.folderStatusChanged(account, folder, status);
        }

        @Override
        public void messageUidChanged(Account account, String folder, String oldUid, String newUid)
        {
        }

        @Override
        public void accountStatusChanged(BaseAccount account, AccountStats stats)
        {
            super.accountStatusChanged(account, stats);
            Log.info(tag, "accountStatusChanged ");
        }

        @Override
        public void synchronizeMailboxProgress(Account account, String folder, int completed, int total)
        {
            super.synchronizeMailboxProgress(account, folder, completed, total);
            Log.info(tag, "synchronizeMailboxProgress ");
        }

        @Override
        public void sendPendingMessagesStarted(Account account)
        {
            super.sendPendingMessagesStarted(account);
            Log.info(tag, "sendPendingMessagesStarted ");
        }

        @Override
        public void sendPendingMessagesCompleted(Account account)
        {
            super.sendPendingMessagesCompleted(account);
            Log.info(tag, "sendPendingMessagesCompleted ");
        }

        @Override
        public void sendPendingMessagesFailed(Account account)
        {
            super.sendPendingMessagesFailed(account);
            Log.info(tag, "sendPendingMessagesFailed ");
        }
    };

    /**
     * Attaches the scroll listener before the fragment is shown. The no-argument constructor
     * leaves it null, and both scroll callbacks check for null before using it.
     */
    public static MainMailChildThemeFragment newInstance(OnListViewScollListener listViewScrollListener) {
        MainMailChildThemeFragment fragment = new MainMailChildThemeFragment();
        fragment.setScrollListener(listViewScrollListener);
        return fragment;
    }

    public MainMailChildThemeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The local controller is created here, before any view exists, because the EventBus
        // subscribers registered on the next line call into it.
        messageLocalController = MessageLocalController
                .getInstance(MyApplication.getInstance());
        // Registers every @Subscribe method from this point on, possibly before the view exists;
        // mergeMessages returns early while rootView is null. onDestroy undoes this.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Opening the inbox relies on initViews having created listView and adapter and on
        // userLocal having been set in onAttach.
        openFolder(userLocal.getEmail());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState)
    {
        // Builds the list, then resolves the inbox folder name and id from the account fetched in
        // onAttach, so account must be non-null by this point.
        rootView = inflater.inflate(R.layout.fragment_main_mail_child_theme,
                container, false);
        initViews(rootView);
        bindItemClick();
        folderName = account.getInboxFolderName();
        folderId = (int) messageLocalController.getFolderId(account,
                folderName);
        return rootView;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        if (noThemeTitle == null)
        {
            noThemeTitle = getResources().getString(
                    R.string.email_description_noTitle);
        }
        // fetch local user
        userLocal = ((MyApplication) this.activity.getApplication())
                .getCurrentUser();
        // The current account from the application; createContentView, openFolder and every sync
        // request read it.
        account = ((MyApplication) this.activity.getApplication())
                .getCurrentAccount();

        // Created on the thread that runs onAttach, which is the main thread, so the delayed
        // finishRefresh calls touch the list on the UI thread.
        uiHandler = new Handler();
        messagingController = MessagingController.getInstance(activity
                .getApplication());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the observer registration from initViews and the EventBus registration from
        // onCreate.
        adapter.unregisterDataSetObserver(dataObserver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again it stores email mode 1 in the preference
        // controller.
        if (!hidden)
        {
            PrefenceController.getInstance().setEmailMode(1);
        }
    }

    /* ***************************************邮箱操作start*********************************************** */
    /**
     * 打开收件箱
     *
     * @param email
     */
    private void openFolder(String email) {
        // Resolved again on every open, so an account switch through onEventAccountChange picks up
        // the new account's inbox name and id.
        folderName = account.getInboxFolderName();
        folderId = (int) messageLocalController.getFolderId(account,
                folderName);
        Log.info(tag, "open folder:" + folderName + " " + folderId);
        // 获取当前用户
        userLocal = ((MyApplication) activity.getApplication()).getCurrentUser();

        // Pull-to-load is offered only while the local store reports older messages for this
        // folder.
        if (messageLocalController.hasMoreMessages(account, folderName))
        {
            listView.setPullLoadEnable(true);
        } else
        {
            listView.setPullLoadEnable(false);
        }
        adapter.setUserEmail(userLocal.getEmail());
        adapter.loadAdvert(userLocal);
        // The list is emptied before loading so the previous account's themes disappear.
        // notifyDataSetChanged hides the loading layout through dataObserver, which is why the
        // layout is shown only after that call.
        displayMessages.clear();
        adapter.notifyDataSetChanged();
        setLoadingVisible(true);
        // loadRecentThemes calls back with stored themes. mergeMessages runs on the callback's
        // thread and may block it until the main thread has added new themes; the loading layout
        // is then hidden on the UI thread.
        messageLocalController.loadRecentThemes(userLocal, new EmailMessageListener()
        {
            @Override
            public void onMessagesLoaded(UserLocal userLocal, List<MailUserMessage> messages)
            {
                mergeMessages(messages);
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setLoadingVisible(false);
                        }
                    });
                }
            }
        });

    }

    /**
     * 初始化界面
     *
     */
    private void initViews(View root) {
        loadingLayout = root.findViewById(R.id.loading_layout);
        listView = (XListView) root.findViewById(R.id.mail);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener()
        {
            @Override
            public void onRefresh()
            {
                // finishRefresh always runs 2000 ms after the gesture to stop the header and
                // footer animations, whether or not a sync was started or has ended.
                uiHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finishRefresh();
                    }
                }, 2 * 1000);
                // A new request starts only after the previous one has reported its end through
                // setRefreshEnd. Setting the end flag to false here makes later pulls do nothing
                // but the timed finishRefresh until a sync callback clears it. Pending outgoing
                // mail is sent with the same listener.
                if (listView.isPullRefreshEnd() && account != null)
                {
                    pullLoadingMore = false;
                    listView.setPullRefreshEnd(false);
                    messagingController.synchronizeMailbox(account, account.getInboxFolderName(), syncListener, null);
                    messagingController.sendPendingMessages(account, syncListener);
                }
            }

            @Override
            public void onLoadMore()
            {
                uiHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finishRefresh();
                    }
                }, 2 * 1000);
                // Same gate as onRefresh. pullLoadingMore is set so that
                // synchronizeMailboxFinished can disable load-more once no older messages remain.
                if (listView.isPullRefreshEnd() && account != null)
                {
                    pullLoadingMore = true;
                    listView.setPullRefreshEnd(false);
                    messagingController.loadMoreMessages(account, account
                            .getInboxFolderName(), syncListener);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(final AbsListView view,
                                             final int scrollState) {
                switch (scrollState) {
                    // At rest within positions 0 to 2 the listener is told the list is at the top.
                    // onScroll reports leaving the top only past position 3, so resting at
                    // position 3 triggers neither call.
                    case SCROLL_STATE_IDLE:
                        // 不滚动
                        if (firstVisibleItem <= 2 && scrollListener != null)
                        {
                            scrollListener.onListScrolled(true, 0);
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount)
            {
                firstVisibleItem = firstVisible;
                if (firstVisibleItem > 3 && scrollListener != null) {
                    scrollListener.onListScrolled(false, 0);
                }
            }
        });

        // The adapter is given displayMessages; the rest of this class changes that list and then
        // calls notifyDataSetChanged.
        adapter = new EmailThemeAdapter(activity, displayMessages);
        adapter.registerDataSetObserver(dataObserver);
        adapter.setUserEmail(userLocal.getEmail());
        // Selection changes are forwarded to msgDoListener only when one has been set.
        adapter.setMailMsgListener(new MailMsgDoListener() {
            @Override
            public void onSelectionChanged(MailAction action, HashMap<String, MailUserMessage> selection, UserLocal userLocal)
            {
                if (msgDoListener != null)
                {
                    msgDoListener.onSelectionChanged(action, selection, userLocal);
                }
            }

            @Override
            public void onItemAction(View v, int position, MailAction action, UserLocal userLocal)
            {
                // Any item action from the adapter runs the mark-all-read task and ignores the
                // view, position and action. The empty but non-null map lets doInBackgroundSafely
                // reach its switch, and the setAllRead branch ignores the selection.
                new MenuSelDoTask(new HashMap<String, MailUserMessage>()).execute(new MailAction[]{MailAction.setAllRead});
                UmengUtils.logEvent(getActivity(), "action_email_markAllRead");
            }
        });
        listView.setAdapter(adapter);
        listView.setScrollbarFadingEnabled(true);
    }

    /*
     * 设置顶部提示的可见性
     */
    private void setLoadingVisible(boolean visible) {
        if (visible)
        {
            loadingLayout.setVisibility(View.VISIBLE);
        } else
        {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定列表项的点击事件
     *
     */
    private void bindItemClick() {
        listView.setOnItemClickListener(this);
    }

    private void finishRefresh() {
        // Stops both pull animations and stamps the header with the current time, formatted as a
        // relative date.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils
                .formatRelativeDate(new Date(System.currentTimeMillis())));
    }

    /* ***************************************邮箱操作end*********************************************** */

    /**
     * 将邮件合并到主题列表中
     * @param: @param messages 新增的邮件
     * @return: void
     */
    public void mergeMessages(List<MailUserMessage> messages)
    {
        // Batches that arrive before createContentView are dropped rather than queued; a null list
        // is ignored.
        if (messages == null || rootView == null)
        {
            return;
        }

        // Holding the displayMessages monitor serialises merges coming from background event
        // threads and from the load callback, and it pairs with the wait/notify handshake below.
        synchronized (displayMessages)
        {
            List<MailUserMessage> addMessages = new ArrayList<MailUserMessage>();
            for (int j = 0; j < messages.size(); j++)
            {
                MailUserMessage newMessage = messages.get(j);
                // 判断邮件是否需显示
                if (!isRelevantMessage(newMessage))
                {
                    continue;
                }

                newMessage.getUser().getEmail();

                // Requests an adapter refresh (handler code 4) for each relevant message whenever
                // the user's blacklist is empty; the blacklist is read again from the store on
                // every iteration.
                if (messageLocalController.loadBlacklist(userLocal).size() == 0)
                {
                    notifyAdapterChanged();
                }

                 String themeUid =  newMessage.getMailMessage()
                        .getThemeUUid();
                // Messages without a theme id cannot be grouped, so they are skipped entirely.
                if (TextUtils.isEmpty(themeUid))
                {
                    continue;
                }
                // The unread count comes from the store for the whole theme, not from this batch.
                newMessage.setUnReadMessage(messageLocalController.countUnreadTheme(userLocal, themeUid));
                boolean hasBeenMerge = false;

                // 查找正在显示的列表中是否已有该主题
                int hasExitEmail = -1;
                // Theme ids are searched linearly, first among displayed themes, then among new
                // themes gathered earlier in this batch, then in cachedMessages, so one theme
                // never gets two rows.
                for (int i = 0; i < displayMessages.size(); i++)
                {
                    if (displayMessages.get(i).getMailMessage()
                            .getThemeUUid()
                            .contentEquals(themeUid))
                    {
                        hasExitEmail = i;
                        break;
                    }
                }

                if (hasExitEmail != -1)
                {
                    hasBeenMerge = true;
                    displayMessages.get(hasExitEmail).setUser(newMessage.getUser());
                    // The theme always takes the incoming user and unread count. The shown message
                    // and attachments change only when the incoming message is newer or flagged to
                    // cover; for example, a shown time of 1000 and an incoming 900 without the
                    // flag keeps the 1000 message.
                    if (newMessage.isCoverInfo() || newMessage.getMailMessage().getTime() > displayMessages.get(hasExitEmail).getMailMessage().getTime())
                    {
                        displayMessages.get(hasExitEmail).setMailMessage(newMessage.getMailMessage());
                        displayMessages.get(hasExitEmail).setAttachs(newMessage.getAttachs());
                    }
                    displayMessages.get(hasExitEmail).setUnReadMessage(newMessage.getUnReadMessage());
                } else
                {
                    for (int i = 0; i < addMessages.size(); i++)
                    {
                        if (addMessages.get(i).getMailMessage()
                                .getThemeUUid().contentEquals(themeUid))
                        {
                            addMessages.get(i).setUser(newMessage.getUser());
                            if (newMessage.isCoverInfo() || newMessage.getMailMessage().getTime() > addMessages.get(i).getMailMessage().getTime())
                            {
                                addMessages.get(i).setMailMessage(newMessage.getMailMessage());
                                addMessages.get(i).setAttachs(newMessage.getAttachs());
                            }
                            addMessages.get(i).setUnReadMessage(newMessage.getUnReadMessage());
                            hasBeenMerge = true;
                            break;
                        }
                    }
                }

                if (!hasBeenMerge)
                {

                    // Covers themes that another merge has already sent to the main thread but
                    // that are not yet in displayMessages. Entries with no user or no user email
                    // are not matched.
                    for (int k = 0; k < cachedMessages.size(); k++)
                    {
                        if (cachedMessages.get(k).getUser() != null
                                && cachedMessages.get(k).getUser().getEmail() != null
                                && cachedMessages.get(k)
                                    .getMailMessage().getThemeUUid()
                                    .contentEquals(themeUid))
                        {
                            cachedMessages.get(k).setUser(
                                    newMessage.getUser());
                            if (newMessage.isCoverInfo() || newMessage.getMailMessage().getTime() > cachedMessages.get(k).getMailMessage().getTime())
                            {
                                cachedMessages.get(k).setMailMessage(newMessage.getMailMessage());
                                cachedMessages.get(k).setAttachs(newMessage.getAttachs());
                            }
                            cachedMessages.get(k).setUnReadMessage(
                                    newMessage.getUnReadMessage());
                            hasBeenMerge = true;
                            break;
                        }
                    }
                }
                // A theme found in none of the three lists becomes a new row.
                if (!hasBeenMerge)
                {
                    addMessages.add(newMessage);
                }
            }

            if (addMessages.size() > 0)
            {
                // New themes go to the main thread as code 8. They are added to cachedMessages
                // while this thread still holds the monitor, so code 8's synchronized block, which
                // clears both lists, can only run after this addAll.
                android.os.Message msg = new android.os.Message();
                msg.what = 8;
                msg.obj = addMessages;
                messageHandler.sendMessage(msg);

                cachedMessages.addAll(addMessages);
                // wait releases the monitor until code 8 has added the new themes and called
                // notify, and meanwhile another merge may enter and find those themes in
                // cachedMessages. An interruption is only printed, and the merge carries on.
                try
                {
                    // 等待UI线程将新主题加入列表
                    displayMessages.wait();
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

            }

            // Every merge asks the main thread to re-sort (code 2), including merges that only
            // updated existing themes.
            messageHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Accepts a message only if it is not in the draft box, belongs to the current user's address,
     * and has the inbox folder id resolved by openFolder or the outbox id; null gives false. For
     * example, a message of the current user whose folderId equals OUTBOX_FOLDER_ID is accepted
     * even though it is not in the inbox.
     */
    private boolean isRelevantMessage(MailUserMessage newMessage)
    {
        boolean result = false;
        if (newMessage != null)
        {
            String folder = newMessage.getMailMessage().getFolder();
            if (folder.contentEquals("DRAFTBOX"))
            {
                Log.info(tag, "当前草稿箱被拦截用户为：" + newMessage.getUser().getEmail());
            } else
            {
                if (newMessage.getMailMessage().getEmail().contentEquals(userLocal.getEmail())
                        && (newMessage.getMailMessage().getFolderId() == folderId || newMessage.getMailMessage().getFolderId() == MailSendController.OUTBOX_FOLDER_ID))
                {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * @Description: 通知刷新结束，参数未使用
     * @return: void
     */
    private void setRefreshEnd(final String id)
    {
        // Posts code 5 with true, which sets the list's pull-end flag again so onRefresh and
        // onLoadMore may start a new request. Sync threads can call this because only the main
        // thread touches the list.
        android.os.Message msg = new android.os.Message();
        msg.what = 5;
        msg.obj = true;

        messageHandler.sendMessage(msg);
    }

    /**
     * @Title: notifyAdapterChanged
     * @Description: 通过handler通知列表刷新
     * @return: void
     */
    private void notifyAdapterChanged()
    {
        messageHandler.sendEmptyMessage(4);
    }

    /**
     * @Title: clearUnreadCounts
     * @Description: 将显示的主题全部设为已读
     * @return: void
     */
    private void clearUnreadCounts()
    {
        // Zeroes the counts in memory only; the caller refreshes the adapter and nothing is
        // written to the store.
        for (int i = 0; i < displayMessages.size(); i++)
        {
            displayMessages.get(i).setUnReadMessage(0);
        }
    }

    /* ***************************************消息列表排序 start***************************************************/

    private void updateTopSet(MailUserMessage topEntity)
    {
        // Finds the displayed entry whose top-set theme equals this one, replaces its top-set
        // entity and re-sorts only when a match was found. An empty theme string changes nothing.
        String theme = topEntity.getTopSetEntity().getTheme();
        if (!TextUtils.isEmpty(theme))
        {
            boolean hasFind = false;
            for (int i = 0; i < displayMessages.size(); i++)
            {
                if (theme.contentEquals(displayMessages.get(i).getTopSetEntity().getTheme()))
                {
                    hasFind = true;
                    displayMessages.get(i).setTopSetEntity(topEntity.getTopSetEntity());
                    break;
                }
            }

            if (hasFind) {
                messageHandler.sendEmptyMessage(2);
            }
        }

    }

    /**
     * 异步按顺序排序列表内容
     */
    private void sortMessages()
    {
        // Sorts displayMessages in place on a background thread; the adapter is refreshed when the
        // task finishes on the UI thread.
        new SafeTask<String, String, String>()
        {
            @Override
            protected String doInBackgroundSafely(String... params) throws Exception
            {
                Collections.sort(displayMessages, new Comparator()
                {

                    @Override
                    public int compare(Object lhs, Object rhs)
                    {
                        return compareMessages((MailUserMessage) lhs,
                                (MailUserMessage) rhs);
                    }

                    // 置顶的主题按置顶时间排在前面，其余按邮件时间倒序
                    public int compareMessages(MailUserMessage lhs,
                                               MailUserMessage rhs) {
                        Long lhsTime = lhs.getMailMessage().getTime();
                        Long rhsTime = rhs.getMailMessage().getTime();
                        boolean lhsIsTop = false, rhsIsTop = false;
                        long lhsTopTime = 0, rhsTopTime = 0;
                        if (lhs.getTopSetEntity() != null)
                        {
                            lhsIsTop = lhs.getTopSetEntity().isTop();
                            if (lhsIsTop)
                            {
                                lhsTopTime = lhs.getTopSetEntity().getTime();
                            }
                        }

                        // rhs's pin state is needed here only to choose the branch when lhs is not
                        // pinned; inside the branch rhs's pin time is read independently.
                        if (!lhsIsTop && rhs.getTopSetEntity() != null)
                        {
                            rhsIsTop = rhs.getTopSetEntity().isTop();
                        }

                        // When either side is pinned only pin times are compared, and an unpinned
                        // side counts as 0. A theme pinned at 500 against an unpinned one gives
                        // -1, so the pinned theme comes first; two pinned themes put the later pin
                        // first. With neither pinned, the later mail time comes first.
                        if (lhsIsTop || rhsIsTop)
                        {
                            if (rhs.getTopSetEntity() != null
                                    && rhs.getTopSetEntity().isTop())
                            {
                                rhsTopTime = rhs.getTopSetEntity().getTime();
                            }
                            if (lhsTopTime < rhsTopTime)
                                return 1;
                            else if (lhsTopTime > rhsTopTime)
                                return -1;
                            else
                                return 0;
                        } else
                        {
                            if (lhsTime < rhsTime)
                                return 1;
                            else if (lhsTime > rhsTime)
                                return -1;
                            else
                                return 0;
                        }
                    }

                });

                return null;
            }

            @Override
            protected void onPostExecuteSafely(String result, Exception exception)
                    throws Exception
            {
                super.onPostExecuteSafely(result, exception);
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }

        }.execute();

    }

    /* ***************************************消息列表排序 end***************************************************/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // 减去列表头部占用的位置
        position = position - 3;
        // Positions 0 to 2 and positions past the end open nothing. For example, position 5 opens
        // displayMessages index 2.
        if (displayMessages.size() > position && position >= 0)
        {
            // Opens the theme's conversation for the current account, passing 0L as the last
            // argument.
            Intent intent = MailChattingThemeActivity.createIntent(
                    activity, account, displayMessages.get(position), 0L);
            startActivity(intent);
        }
    }

    /**
     * UI更新的Handler
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper())
    {
        // Runs on the main looper, so every code here touches views on the UI thread. Code 2
        // re-sorts, codes 3 and 8 add themes and wake a waiting merge, code 4 redraws, code 5 sets
        // the pull-end flag, and codes 6 and 7 post prompts or toasts.
        @Override
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {

                case 2:
                    sortMessages();
                    break;
                case 3:// 添加单条消息
                    MailUserMessage entity = (MailUserMessage) msg.obj;
                    displayMessages.add(entity);
                    // notify sits inside synchronized because Object.notify requires the caller to
                    // hold the monitor.
                    synchronized (displayMessages)
                    {
                        displayMessages.notify();
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 4:// 添加消息更新列表
                    adapter.notifyDataSetChanged();
                    break;

                case 5:// 通知刷新结束

                    boolean update = (Boolean) msg.obj;

                    listView.setPullRefreshEnd(update);
                    break;

                case 6:// 发出新邮件提示事件
                    EventBus.getDefault().post(new NewMsgPtomptEvent("new_emial_msg", 0));
                    break;
                case 7:

                    if (activity == null)
                        break;
                    // An arg1 of 0 zeroes every shown unread count, redraws, posts the new-mail
                    // prompt and shows msg.obj as a toast; any other arg1 only shows the toast.
                    if (msg.arg1 == 0)
                    {
                        {
                            clearUnreadCounts();
                            adapter.notifyDataSetChanged();

                            EventBus.getDefault().post(new NewMsgPtomptEvent("new_emial_msg", 0));
                            Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else
                    {
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 8:
                    List<MailUserMessage> tmps = (List<MailUserMessage>) msg.obj;
                    if (tmps != null)
                    {
                        // The batch is added, then that list and cachedMessages are cleared before
                        // notify, so the waiting merge resumes with both empty. tmps is the same
                        // list object that mergeMessages built, and the adapter redraws after the
                        // monitor is released.
                        synchronized (displayMessages)
                        {
                            displayMessages.addAll(tmps);
                            tmps.clear();
                            cachedMessages.clear();
                            displayMessages.notify();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void setScrollListener(OnListViewScollListener scrollListener)
    {
        this.scrollListener = scrollListener;
    }

    /**
     * listview滑动监听器
     */
    public interface OnListViewScollListener
    {
        // 滑动滑块
        public abstract void onListScrolled(boolean firstIndex, int index);
    }


    public void setMsgDoListener(MailMsgDoListener msgDoListener) {
        this.msgDoListener = msgDoListener;
    }

    private void clearMessages()
    {
        // Empties the adapter's selection map in place and redraws so checked rows show unchecked.
        adapter.getSelectedMessages().clear();
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventAccountChange(AccountChangeEvent event) {
        // Account changes other than deleting the current user reopen the inbox, but only when no
        // user is set or the email address differs. openFolder clears and reloads the list.
        if (event != null && event.getAction() != AccountChangeEvent.DELETE_CURRENT_USER)
        {
            if (userLocal == null || !userLocal.getEmail().contentEquals(event.getUserLocal().getEmail()))
            {
                userLocal = event.getUserLocal();
                account = event.getAccount();
                if (messageLocalController != null) {
                    openFolder(userLocal.getEmail());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventNewMailMsg(NewMailMsgEvent event) {
        // Runs on a background thread. Events with msgActionType 1 are ignored; a MailMessage is
        // converted to a MailUserMessage, and other payload types leave msg null.
        if (event.msgActionType != 1)
        {
            MailUserMessage msg = null;
            if (event.msg instanceof MailMessage)
            {
                msg = MessageLocalController.getInstance(MyApplication.getInstance()).toMailUserMessage((MailMessage) event.msg);

            }else if (event.msg instanceof MailUserMessage)
            {
                msg = (MailUserMessage) event.msg;
            }
            // Only messages for the current user's address continue; draft and folder filtering
            // happens later, inside mergeMessages.
            if (msg != null && msg.getMailMessage().getEmail().contentEquals(userLocal.getEmail()))
            {
                // Missing theme members, pin record and theme bean are looked up in their
                // controllers before merging, so the merged entry carries them.
                if (msg.getThemePersons() == null || msg.getThemePersons().size() == 0)
                {
                    msg.setThemePersons(MailThemeController.getInstance(MyApplication.getInstance()).findThemeMembers(userLocal, msg.getMailMessage().getThemeUUid()));
                }
                if (activity != null && msg.getTopSetEntity() == null) {
                    msg.setTopSetEntity(TopSetController.getInstance(activity.getApplication()).getTopSetEntity(msg.getMailMessage().getEmail(), 0, msg.getMailMessage().getUniqueTheme()));
                }
                if (msg.getMailThemeBean() == null)
                {
                    msg.setMailThemeBean(MailThemeController.getDefaultInstance().findThemeBean(msg.getMailMessage().getEmail(), msg.getMailMessage().getThemeUUid()));
                }
                List<MailUserMessage> messages = new ArrayList<>();
                messages.add(msg);
                mergeMessages(messages);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventMailMsgUpdate(MailMsgUpdateEvent event) {

        // Updates aimed at the main chat UI are ignored. Pin updates only refresh the matching
        // row's pin record, while every other update posts the new-mail prompt first, even if the
        // message later proves irrelevant.
        if (event.msgActionType != MailMsgUpdateEvent.ACTION_MAIL_UPDATE_MAIN_CHATUI) {

            if (event.msgActionType == MailMsgUpdateEvent.ACTION_MAIL_UPDATE_SETTOP) {
                if (event.msg != null && event.msg instanceof MailUserMessage) {
                    MailUserMessage msg = (MailUserMessage) event.msg;
                    updateTopSet(msg);
                }
            } else {
                EventBus.getDefault().post(new NewMsgPtomptEvent("new_emial_msg", 0));
                MailUserMessage msg = null;
                if (event.msg instanceof MailMessage) {
                    msg = messageLocalController.toMailUserMessage((MailMessage) event.msg);
                } else if (event.msg instanceof MailUserMessage) {
                    msg = (MailUserMessage) event.msg;
                }
                // Relevance is checked before the merge here, so messages for other folders or
                // drafts do not even get their pin record looked up.
                if (msg != null && isRelevantMessage(msg)) {
                    if (activity != null && msg.getTopSetEntity() == null) {
                        msg.setTopSetEntity(TopSetController.getInstance(activity.getApplication()).getTopSetEntity(msg.getMailMessage().getEmail(), 0, msg.getMailMessage().getUniqueTheme()));
                    }
                    List<MailUserMessage> list = new ArrayList<>();
                    list.add(msg);
                    mergeMessages(list);
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event) {
        // Only modify actions are handled. Each displayed entry whose sender has this address
        // takes the new LinkUser, and within each theme the first member with that address gets
        // the new portrait and thumbnail.
        if (event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY) {
            LinkUser linkUser = event.linkUser;

            for (MailUserMessage msg : displayMessages) {
                if (msg.getUser().getEmail().equals(linkUser.getEmail())) {
                    msg.setUser(linkUser);
                }

                List<LinkUser> themeMembers = msg.getThemePersons();
                if (themeMembers != null) {
                    for (LinkUser themeMember : themeMembers) {
                        if (linkUser.getEmail().equals(themeMember.getEmail())) {
                            themeMember.setPortraitPath(linkUser.getPortraitPath());
                            themeMember.setThumbnail(linkUser.getThumbnail());
                            break;
                        }
                    }
                }
            }

            // The list is changed on this background thread, and the redraw is posted to the UI
            // thread afterwards.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * 处理多选后的分发事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventMailMsgSelDoneEvent(MailMsgSelDoneEvent event) {
        // Only multi-select results for list type 1 are handled; the event's data map becomes the
        // task's selection.
        if (event != null && event.listType == 1) {

            new MenuSelDoTask(event.data).execute(new MailAction[]{event.mailAction});
        }
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventEmailThemeModifyEvent(EmailThemeModifyEvent event) {
        // A mark change replaces the theme bean of the first displayed theme with that id. An info
        // update replaces both bean and members. In each case the redraw is posted to the UI
        // thread and the loop stops at the first match.
        if (event.action == EmailThemeModifyEvent.action_modify_mark) {
            MailThemeBean themeBean = event.mailThemeBean;
            if (themeBean != null) {
                for (MailUserMessage msg : displayMessages) {
                    if (themeBean.getThemeUUid().contentEquals(msg.getMailMessage().getThemeUUid())) {
                        msg.setMailThemeBean(themeBean);
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                        break;
                    }
                }
            }
        } else if (event.action == EmailThemeModifyEvent.action_updateInfo) {
            MailUserMessage theme = event.mailUserMessage;
            if (theme != null && theme.getMailMessage() != null) {
                for (MailUserMessage msg : displayMessages) {
                    if (theme.getMailMessage().getThemeUUid().contentEquals(msg.getMailMessage().getThemeUUid())) {
                        msg.setMailThemeBean(theme.getMailThemeBean());
                        msg.setThemePersons(theme.getThemePersons());
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainAdvertDismissEvent(MainAdvertEvent event) {
        // Dismissal hides the advert. Refresh reloads it with a null user and redraws, and other
        // actions are ignored.
        if (adapter != null) {
            if (event.action == MainAdvertEvent.ACTION_DISMISS) {
                adapter.hideAdvert();
            } else if (event.action == MainAdvertEvent.ACTION_REFRESH) {
                adapter.loadAdvert(null);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Applies a bulk action to a selection of themes in the background, between a progress dialog
     * and UI cleanup. The action is the first execute argument; the result is the selection's
     * values, or null when the selection is null, in which case nothing is changed.
     */
    class MenuSelDoTask extends SafeTask<MailAction, Integer, List<MailUserMessage>> {
        private HashMap<String, MailUserMessage> selection;
        private MailAction action;

        public MenuSelDoTask(HashMap<String, MailUserMessage> selection) {
            this.selection = selection;
        }

        @Override
        protected void onPreExecuteSafely() throws Exception {
            super.onPreExecuteSafely();
            MainMailChildThemeFragment.this.showProgress(getString(R.string.dialog_progress_handle));
        }

        @Override
        protected List<MailUserMessage> doInBackgroundSafely(MailAction... params) throws Exception {
            action = params[0];
            List<MailUserMessage> messages = null;
            // setAllRead uses this user taken from the application, while the other actions use
            // the fragment's userLocal field.
            UserLocal userLocal = MyApplication.getInstance().getCurrentUser();
            if (selection != null) {
                messages = new ArrayList<MailUserMessage>(selection.values());
                switch (action) {
                    case setRead://设置已读
                        for (MailUserMessage entity : messages) {
                            entity.setUnReadMessage(0);
                            // Zeroes the row's unread count and marks the whole theme read in the
                            // store, passing null and 6 as given.
                            MessageLocalController.getInstance(MyApplication.getInstance()).markThemeRead(
                                    MainMailChildThemeFragment.this.userLocal,
                                    entity.getMailMessage().getThemeUUid(),
                                    null, 6);
                        }
                        EventBus.getDefault().post(new NewMsgPtomptEvent("new_emial_msg", 0));
                        break;
                    case setTop://标识置顶
                        for (MailUserMessage mUserMessage : messages) {
                            TopSetEntity topEntity = mUserMessage.getTopSetEntity();
                            // A theme without a pin record gets a new one keyed by its theme id
                            // and the user's address, with type 0. The pin time is stamped now, so
                            // the most recently pinned theme sorts first.
                            if (topEntity == null) {
                                topEntity = new TopSetEntity();
                                topEntity.setTheme(mUserMessage.getMailMessage().getThemeUUid());
                                topEntity.setHostEmail(MainMailChildThemeFragment.this.userLocal.getEmail());
                                topEntity.setType(0);
                            }
                            topEntity.setTime(System.currentTimeMillis());
                            topEntity.setTop(true);
                            mUserMessage.setTopSetEntity(topEntity);
                            TopSetController.getInstance(MyApplication.getInstance()).updateTopSetEntity(topEntity);
                        }

                        break;
                    case cancleTop://取消置顶
                        for (MailUserMessage mUserMessage : messages) {
                            TopSetEntity notTopEntity = mUserMessage.getTopSetEntity();
                            if (notTopEntity == null) {
                                notTopEntity = new TopSetEntity();
                                notTopEntity.setTheme(mUserMessage.getMailMessage().getThemeUUid());
                                notTopEntity.setHostEmail(MainMailChildThemeFragment.this.userLocal.getEmail());
                                notTopEntity.setType(0);
                            }
                            // Unpinning still stamps the time and persists the record; the
                            // comparator ignores the time of unpinned themes.
                            notTopEntity.setTime(System.currentTimeMillis());
                            notTopEntity.setTop(false);
                            mUserMessage.setTopSetEntity(notTopEntity);
                            TopSetController.getInstance(MyApplication.getInstance()).updateTopSetEntity(notTopEntity);
                        }
                        break;
                    case delete://删除
                        for (MailUserMessage message : messages) {
                            // 删除电子邮件线程
                            MessageLocalController.getInstance(MyApplication.getInstance()).deleteThemeMessages(MainMailChildThemeFragment.this.userLocal, message.getMailMessage().getThemeUUid());
                        }
                        EventBus.getDefault().post(new NewMsgPtomptEvent("new_emial_msg", 0));
                        break;
                    case setAllRead://全部未读信件设置为已读
                        // 将所有的设置为已读
                        MessageLocalController.getInstance(MyApplication.getInstance()).markAllReadForUser(userLocal);
                        // Zeroes every shown row count from the background thread; the redraw
                        // happens in onPostExecuteSafely.
                        for (MailUserMessage msg : displayMessages)
                        {
                            msg.setUnReadMessage(0);
                        }
                        EventBus.getDefault().post(new NewMsgPtomptEvent("new_emial_msg", 0));
                        break;
                    default:
                        break;
                }
            }
            return messages;
        }

        @Override
        protected void onPostExecuteSafely(List<MailUserMessage> result, Exception e) throws Exception {
            super.onPostExecuteSafely(result, e);
            MainMailChildThemeFragment.this.dismissProgress();
            if (action != MailAction.setAllRead)//全部已读时不需要清除选中项
            {
                clearMessages();
            }
            // Pin changes re-sort through code 2. Delete removes the entries equal to the returned
            // selection from displayMessages. setAllRead only redraws, since its counts were
            // already zeroed in the background.
            switch (action) {
                case setTop:
                case cancleTop:
                    messageHandler.sendEmptyMessage(2);
                    break;
                case delete:
                    if (result != null) {
                        displayMessages.removeAll(result);
                        adapter.notifyDataSetChanged();
                    }

                    break;
                case setAllRead:
                    if (result != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
