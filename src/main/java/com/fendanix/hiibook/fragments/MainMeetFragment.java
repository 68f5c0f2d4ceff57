/*
 * Shows the current account's meetings in a swipe-menu list, backed by meetList, which the main
 * thread and several background threads read and write. A first load starts when onCreateView
 * posts a refresh event that this fragment receives itself. loadAllMeets then asks
 * MeetLocalController for a page, and onMeetsLoaded passes it to syncMeetList. That method removes
 * duplicates and hands new rows to the main thread through message 5, blocking until they are
 * merged. Many background paths send list changes to eventHandler on the main looper, which
 * re-sorts (pinned first, then latest activity) and refreshes the adapter. EventBus events apply
 * replies, drafts, pins and membership changes, while the row swipe menu and the multi-select bar
 * run MenuSelDoTask to mark read, pin or clear.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.custom.listviews.view.XListView;
import com.custom.swipemenulistview.SwipeMenu;
import com.custom.swipemenulistview.SwipeMenuCreator;
import com.custom.swipemenulistview.SwipeMenuItem;
import com.custom.swipemenulistview.SwipeMenuListView;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.activitys.MeetCreateGroupActivity;
import com.fendanix.hiibook.activitys.MeetInfoActivity;
import com.fendanix.hiibook.activitys.MeetSearchActivity;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.adapters.MeetAdapter;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.controller.TopSetController;
import com.fendanix.hiibook.controller.listener.MeetMessageListener;
import com.fendanix.hiibook.controller.listener.MeetMsgDoListener;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.TopSetMeetEntity;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.MailAction;
import com.fendanix.hiibook.events.AccountChangeEvent;
import com.fendanix.hiibook.events.LoginServerEvent;
import com.fendanix.hiibook.events.MeetAllInfoEvent;
import com.fendanix.hiibook.events.MeetMsgUpdateEvent;
import com.fendanix.hiibook.events.NewMeetMsgEvent;
import com.fendanix.hiibook.events.NewMsgPtomptEvent;
import com.fendanix.hiibook.events.RefreshMainMeetItemEvent;
import com.fendanix.hiibook.events.RefreshMeetTabPointEvent;
import com.fendanix.hiibook.events.UserLocalUpdateEvent;
import com.fendanix.hiibook.model.netclient.bodys.DraftMeet;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;
import com.fendanix.hiibook.model.viewbean.MeetUpdateBean;
import com.fendanix.hiibook.tasks.DbUpdateObjHandler;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ResourceUtils;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.views.MyDialog;
import com.fendanix.hiibook.views.MyDialogConfirmExit;
import com.fendanix.hiibook.views.MyStandDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 会议列表页面。
 */
public class MainMeetFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MeetMessageListener {

    /**
     * ButterKnife binds these in onCreateView and onDestroyView releases them; they make up the
     * multi-select action bar whose clicks are wired in bindListeners.
     */
    @BindView(R.id.delteContainer)
    RelativeLayout delteContainer;
    @BindView(R.id.deletText)
    TextView deletTextView;
    @BindView(R.id.cancleContainer)
    RelativeLayout cancleContainer;
    @BindView(R.id.setReadContainer)
    RelativeLayout setReadContainer;
    @BindView(R.id.topContainer)
    RelativeLayout topContainer;
    /**
     * Its tag doubles as a flag: non-null means the bar's pin button currently cancels a pin, null
     * means it pins.
     */
    @BindView(R.id.topText)
    TextView topTextView;
    /**
     * Set in onAttach; many background paths check it for null before using resources or
     * controllers.
     */
    private Activity activity;
    private View rootView;
    private MyApplication application;
    /**
     * Header rows shift list positions, so item and menu clicks subtract an offset before indexing
     * meetList.
     */
    private SwipeMenuListView meetListView;
    private MeetAdapter meetAdapter;
    private String logTag = "MainMeetFragment";
    /**
     * Its tag holds the HashMap of selected meetings, keyed by meeting id, that the bar's buttons
     * act on; it is null when nothing is selected.
     */
    private View selMenuView;
    private Unbinder unbinder;
    private Handler uiHandler;
    private View titleContainer;
    private TextView nameTextView;
    private View emptyView;
    private TextView clickTextView;
    private Button backButton, menuButton;
    /**
     * Must be non-null by the time initViews runs, because it reads the display name; it is
     * replaced on account-change and user-update events.
     */
    private UserLocal currentUser;//当前绑定的用户
    private MyDialog clearDialog;
    private MyStandDialog standDialog;
    private MyDialogConfirmExit exitDialog;
    /**
     * Backing list shared with MeetAdapter; it is also the monitor for the handoff between
     * syncMeetList and message 5.
     */
    private List<MeetingLinkLocal> meetList = new ArrayList<>();
    /**
     * Rows that syncMeetList has passed to the main thread but message 5 has not merged yet;
     * syncMeetList checks it so a row arriving twice in that gap is merged instead of added again.
     */
    private List<MeetingLinkLocal> pendingMeetList = new ArrayList<>();
    /**
     * -1 asks the controller for the first page; it is reset on every full reload.
     */
    private int startIndex = -1;
    private int pageIndex = 0;//页码
    /**
     * loading keeps loadAllMeets from starting a second load and makes onEventNewMeetMsgEvent wait
     * briefly; loaded records that a page has arrived since the last reset.
     */
    private boolean loading = false;
    private boolean loaded = false;
    /**
     * Filled from resources in onCreateView; a swipe menu's second item counts as "cancel pin"
     * only when its title equals this text.
     */
    private String topCancelText = ""; //取消置顶文字
    /**
     * Main-looper handler keyed on msg.what: 0 re-sort and refresh, 1 append one meeting and
     * re-sort, 2 refresh and post a prompt count, 3 remove one meeting, 4 clear the list and reset
     * load flags, 5 merge pending rows and wake syncMeetList, 6 post a tab prompt, 7 show a
     * message dialog, 8 show the one-hour notice.
     */
    private Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Pinned rows come first, newest pin time first; other rows are ordered by the
                    // newest of send time, latest reply time and draft time, newest first.
                    Collections.sort(meetList, new Comparator<Object>() {// 降序输出排序过后的集合
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareMeetings((MeetingLinkLocal) lhs, (MeetingLinkLocal) rhs);
                        }

                        // Example: A sent at 100 with a reply at 300 and a draft at 200 gets key
                        // 300; B sent at 250 with nothing else gets 250; neither is pinned, so
                        // a=300 > b=250 returns -1 and A sorts above B.
                        public int compareMeetings(MeetingLinkLocal o1, MeetingLinkLocal o2) {
                            long a = o1.getSendTime();
                            long b = o2.getSendTime();
                            if (o1.getMeetRlyNew() != null && o1.getMeetRlyNew().getLongtime() > a) {
                                a = o1.getMeetRlyNew().getLongtime();
                            }
                            if (o1.getDraftMeet() != null && o1.getDraftMeet().getTime() > a) {
                                a = o1.getDraftMeet().getTime();
                            }
                            if (o2.getMeetRlyNew() != null && o2.getMeetRlyNew().getLongtime() > b) {
                                b = o2.getMeetRlyNew().getLongtime();
                            }
                            if (o2.getDraftMeet() != null && o2.getDraftMeet().getTime() > b) {
                                b = o2.getDraftMeet().getTime();
                            }

                            // A row counts as pinned only if its TopSetMeetEntity exists and isTop
                            // is true; otherwise its pin time stays 0.
                            long lhsPinTime = 0;
                            boolean isTop1 = false;
                            if (o1.getTopSetMeetEntity() != null) {
                                isTop1 = o1.getTopSetMeetEntity().isTop();
                                if (isTop1) {
                                    lhsPinTime = o1.getTopSetMeetEntity().getTime();
                                }
                            }
                            long rhsPinTime = 0;
                            boolean isTop2 = false;
                            if (o2.getTopSetMeetEntity() != null) {
                                isTop2 = o2.getTopSetMeetEntity().isTop();
                                if (isTop2) {
                                    rhsPinTime = o2.getTopSetMeetEntity().getTime();
                                }
                            }
                            // When either side is pinned, only pin times decide. A row pinned at
                            // 50 against an unpinned row (0) returns -1, so the pinned row leads.
                            // Rows pinned at 50 and 80 put the 80 row first.
                            if (isTop1 || isTop2) {
                                return lhsPinTime < rhsPinTime ? 1 : (lhsPinTime > rhsPinTime ? -1 : 0);
                            } else {
                                // Returns 1 when lhs is older, so larger timestamps sort first and
                                // the order is descending.
                                return a < b ? 1 : (a == b ? 0 : -1);
                            }
                        }
                    });
                    if (meetAdapter != null) {
                        meetAdapter.notifyDataSetChanged();
                    }
                    break;
                // The row is appended first, then the whole list is re-sorted so it lands in place
                // by pin and activity time.
                case 1:
                    MeetingLinkLocal meeting = (MeetingLinkLocal) msg.obj;
                    meetList.add(meeting);
                    if (meetAdapter != null) {
                        meetAdapter.notifyDataSetChanged();
                    }
                    Collections.sort(meetList, new Comparator<Object>() {// 降序输出排序过后的集合
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareMeetings((MeetingLinkLocal) lhs, (MeetingLinkLocal) rhs);
                        }

                        // Same ordering as case 0; the keys are boxed Long here, so equality is
                        // tested through longValue.
                        public int compareMeetings(MeetingLinkLocal o1, MeetingLinkLocal o2) {
                            Long a = o1.getSendTime();
                            Long b = o2.getSendTime();
                            if (o1.getMeetRlyNew() != null && o1.getMeetRlyNew().getLongtime() > a) {
                                a = o1.getMeetRlyNew().getLongtime();
                            }
                            if (o1.getDraftMeet() != null && o1.getDraftMeet().getTime() > a) {
                                a = o1.getDraftMeet().getTime();
                            }
                            if (o2.getMeetRlyNew() != null && o2.getMeetRlyNew().getLongtime() > b) {
                                b = o2.getMeetRlyNew().getLongtime();
                            }
                            if (o2.getDraftMeet() != null && o2.getDraftMeet().getTime() > b) {
                                b = o2.getDraftMeet().getTime();
                            }

                            long lhsPinTime = 0;
                            boolean isTop1 = false;
                            if (o1.getTopSetMeetEntity() != null) {
                                isTop1 = o1.getTopSetMeetEntity().isTop();
                                if (isTop1) {
                                    lhsPinTime = o1.getTopSetMeetEntity().getTime();
                                }
                            }
                            long rhsPinTime = 0;
                            boolean isTop2 = false;
                            if (o2.getTopSetMeetEntity() != null) {
                                isTop2 = o2.getTopSetMeetEntity().isTop();
                                if (isTop2) {
                                    rhsPinTime = o2.getTopSetMeetEntity().getTime();
                                }
                            }
                            if (isTop1 || isTop2) {
                                return lhsPinTime < rhsPinTime ? 1 : (lhsPinTime > rhsPinTime ? -1 : 0);
                            } else {
                                return a < b ? 1 : (a.longValue() == b.longValue() ? 0 : -1);
                            }
                        }
                    });
                    if (meetAdapter != null) {
                        meetAdapter.notifyDataSetChanged();
                    }
                    break;
                // msg.obj, when present, is an Integer count; when absent, 0 is posted.
                case 2:
                    int num = 0;
                    if (msg.obj != null) {
                        num = (Integer) msg.obj;
                    }
                    if (meetAdapter != null) {
                        meetAdapter.notifyDataSetChanged();
                    }
                    NewMsgPtomptEvent newEvent = new NewMsgPtomptEvent("new_meet_msg", num);
                    EventBus.getDefault().post(newEvent);
                    break;
                // Sent by removeMeetById, which finds the row off the main thread; the removal
                // itself, by object equality, happens here on the main thread.
                case 3:
                    if (msg.obj != null) {
                        MeetingLinkLocal local = (MeetingLinkLocal) msg.obj;
                        if (local != null) {
                            meetList.remove(local);
                            if (meetAdapter != null) {
                                meetAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Both load flags are reset as well, so the next loadAllMeets call is not skipped.
                case 4:
                    meetList.clear();
                    loading = false;
                    loaded = false;
                    if (meetAdapter != null) {
                        meetAdapter.notifyDataSetChanged();
                    }
                    Log.info(logTag, "清除数据完成");
                    break;
                // msg.obj is the same list object syncMeetList built. That thread holds meetList's
                // monitor until it calls wait, so this synchronized block can only run once it is
                // parked.
                case 5:
                    List<MeetingLinkLocal> pendings = (List<MeetingLinkLocal>) msg.obj;
                    if (pendings != null) {
                        synchronized (meetList) {
                            meetList.addAll(pendings);
                            // Clearing both lists ends the pending window: the rows now sit in
                            // meetList, where later syncMeetList calls find them.
                            pendings.clear();
                            pendingMeetList.clear();
                        }
                        if (meetAdapter != null) {
                            meetAdapter.notifyDataSetChanged();
                        }
                        // Same descending pin and activity ordering as case 0.
                        Collections.sort(meetList, new Comparator<Object>() {// 降序输出排序过后的集合
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return compareMeetings((MeetingLinkLocal) lhs, (MeetingLinkLocal) rhs);
                            }

                            public int compareMeetings(MeetingLinkLocal o1, MeetingLinkLocal o2) {
                                Long a = o1.getSendTime();
                                Long b = o2.getSendTime();
                                if (o1.getMeetRlyNew() != null && o1.getMeetRlyNew().getLongtime() > a) {
                                    a = o1.getMeetRlyNew().getLongtime();
                                }
                                if (o1.getDraftMeet() != null && o1.getDraftMeet().getTime() > a) {
                                    a = o1.getDraftMeet().getTime();
                                }
                                if (o2.getMeetRlyNew() != null && o2.getMeetRlyNew().getLongtime() > b) {
                                    b = o2.getMeetRlyNew().getLongtime();
                                }
                                if (o2.getDraftMeet() != null && o2.getDraftMeet().getTime() > b) {
                                    b = o2.getDraftMeet().getTime();
                                }

                                long lhsPinTime = 0;
                                boolean isTop1 = false;
                                if (o1.getTopSetMeetEntity() != null) {
                                    isTop1 = o1.getTopSetMeetEntity().isTop();
                                    if (isTop1) {
                                        lhsPinTime = o1.getTopSetMeetEntity().getTime();
                                    }
                                }
                                long rhsPinTime = 0;
                                boolean isTop2 = false;
                                if (o2.getTopSetMeetEntity() != null) {
                                    isTop2 = o2.getTopSetMeetEntity().isTop();
                                    if (isTop2) {
                                        rhsPinTime = o2.getTopSetMeetEntity().getTime();
                                    }
                                }
                                if (isTop1 || isTop2) {
                                    return lhsPinTime < rhsPinTime ? 1 : (lhsPinTime > rhsPinTime ? -1 : 0);
                                } else {
                                    return a < b ? 1 : (a.longValue() == b.longValue() ? 0 : -1);
                                }
                            }
                        });
                        if (meetAdapter != null) {
                            meetAdapter.notifyDataSetChanged();
                        }
                        //唤醒在syncMeetList中等待的线程
                        synchronized (meetList) {
                            // Must come after the merge, because the waiting syncMeetList thread
                            // resumes only once its rows are in meetList.
                            meetList.notify();
                        }
                    }
                    break;
                // Posts a fixed count of 1 to mark the tab; refreshUnreadCount posts the real
                // totals.
                case 6:
                    NewMsgPtomptEvent tabUpdateEvent = new NewMsgPtomptEvent("new_meet_msg", 1);//通知Tab红点提醒
                    EventBus.getDefault().post(tabUpdateEvent);
                    break;
                // A single dialog is created on first use and reused, and each message only
                // replaces its text; its confirm callback is empty.
                case 7:
                    if (msg.obj != null) {
                        String msgTip = msg.obj.toString();
                        if (activity != null) {
                            if (exitDialog == null) {
                                exitDialog = new MyDialogConfirmExit(activity, R.style.framedialog);
                                exitDialog.setListener(new MyDialogConfirmExit.OnDialogCickListener() {
                                    @Override
                                    public void onConfirm(View v) {

                                    }
                                });
                            }
                            exitDialog.setMessage(msgTip);
                            exitDialog.show();
                        }
                    }
                    break;
                // Sent by the 107 event after the membership check passes.
                case 8:
                    if (msg.obj != null) {
                        showOneHourNotice((MeetingLinkLocal) msg.obj);
                    }
                    break;


            }

        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getActivity supplies the cached reference; the current user is read here so initViews
        // can show the name.
        this.activity = getActivity();
        currentUser = MyApplication.getInstance().getCurrentUser();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so events arrive even while no view
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the swipe menu click handler, which recognises the pin-cancel item by this
        // title.
        topCancelText = getResources().getString(R.string.email_main_list_item_menu_setTopCancle);
        application = (MyApplication) getActivity().getApplication();
        rootView = inflater.inflate(R.layout.meet2, container, false);
        // Created here on the main thread, so runnables posted to it run on the main thread.
        uiHandler = new Handler();
        // Binding has to come before initViews, which writes to the bound deletTextView.
        unbinder = ButterKnife.bind(this, rootView);
        initViews(rootView);//初始化
        bindListeners();//绑定监听器

        //触发一次获取会议列表
        MeetAllInfoEvent meetAllInfoEvent = new MeetAllInfoEvent(MeetAllInfoEvent.ACTION_REFRESH_ALLMEETINFO);
        // This fragment is registered itself, so onEventMeetAllInfoEvent receives this event and
        // starts loadAllMeets.
        EventBus.getDefault().post(meetAllInfoEvent);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (meetAdapter != null) {
            // Pairs with registerDataSetObserver in bindListeners; the ButterKnife views are
            // unbound after it.
            meetAdapter.unregisterDataSetObserver(dataObserver);
        }
        unbinder.unbind();
    }

    /**
     * Builds the title bar, list, swipe menu and dialogs; it must run before bindListeners, which
     * attaches listeners to meetAdapter and the views found here.
     */
    private void initViews(View rootView) {
        selMenuView = rootView.findViewById(R.id.main_sel_menu);
        deletTextView.setText("清空消息");
        View titleView = rootView.findViewById(R.id.main_title);
        titleView.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) titleView.findViewById(R.id.back);
        titleContainer = titleView.findViewById(R.id.title_container);
        nameTextView = (TextView) titleContainer.findViewById(R.id.name);
        menuButton = (Button) titleView.findViewById(R.id.menu);
        backButton.setVisibility(View.INVISIBLE);
        menuButton.setBackgroundResource(R.drawable.button_meet_allpersonadd_sel);
        menuButton.setVisibility(View.VISIBLE);
        // Dereferences currentUser, so onAttach must have found a current user.
        nameTextView.setText(currentUser.getUserVirtualName());
        meetListView = (SwipeMenuListView) rootView.findViewById(R.id.meet);
        // The adapter holds the same list instance as meetList, so changing the list and calling
        // notifyDataSetChanged updates the screen.
        meetAdapter = new MeetAdapter(activity, meetList);
        meetListView.setAdapter(meetAdapter);
        emptyView = rootView.findViewById(R.id.description);
        clickTextView = (TextView) emptyView.findViewById(R.id.click);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // View type 0 gets read, pin and clear items. Type 2 gets the same items, with the
                // pin item titled as cancel and widened to 105dp for the longer text. Any other
                // type gets no swipe menu.
                switch (menu.getViewType()) {
                    case 0:
                        addMenuItems(menu, null);
                        break;
                    case 2:
                        addMenuItems(menu, getResources().getString(R.string.email_main_list_item_menu_setTopCancle));
                        break;
                    default:
                        disableMenu(menu);
                        break;
                }
            }

            private void disableMenu(SwipeMenu menu) {
                menu.setShow(false);
            }

            // Items are added in the order read, pin, clear; onMenuItemClick relies on this order
            // through menu indexes 0, 1 and 2.
            private void addMenuItems(SwipeMenu menu, String cancleTopString) {
                SwipeMenuItem setReadItem = new SwipeMenuItem(activity.getApplicationContext());
                setReadItem.setBackground(new ColorDrawable(0xFFFF8000));//设置背景
                setReadItem.setWidth(dpToPx(70));
                // set item title
                setReadItem.setTitleSize(18);
                setReadItem.setTitleColor(Color.WHITE);
                setReadItem.setTitle(getResources().getString(R.string.email_main_list_item_menu_setRead));
                menu.addMenuItem(setReadItem);
                SwipeMenuItem topItem = new SwipeMenuItem(activity.getApplicationContext());
                topItem.setBackground(new ColorDrawable(0xFFAAAAAA));//设置背景
                topItem.setTitleSize(18);
                topItem.setTitleColor(Color.WHITE);
                if (cancleTopString == null) {
                    topItem.setWidth(dpToPx(70));
                    topItem.setTitle(getResources().getString(R.string.email_main_list_item_menu_setTop));

                } else {
                    topItem.setWidth(dpToPx(105));
                    topItem.setTitle(cancleTopString);
                }
                menu.addMenuItem(topItem);
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(0xFFFF0000));//设置背景
                deleteItem.setWidth(dpToPx(70));
                // set item title
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitle(getResources().getString(R.string.mailchat_itemMenu_clearMsg));
                menu.addMenuItem(deleteItem);
            }

        };
        meetListView.setMenuCreator(creator);
        // Pull-to-refresh and load-more are both off; if the listener below is called, it waits
        // 2000 ms, refreshes and stops the indicators.
        meetListView.setPullLoadEnable(false);
        meetListView.setPullRefreshEnable(false);
        meetListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        meetAdapter.notifyDataSetChanged();
                        stopListRefresh();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopListRefresh();
                        meetAdapter.notifyDataSetChanged();
                    }
                }, 2000);
            }
        });
        // Created once; showClearDialog sets a new confirm listener each time it opens the dialog.
        clearDialog = new MyDialog(activity, R.style.framedialog);
        clearDialog.setTitle(getString(R.string.meet_clear_msg_dialog_title));
    }

    /**
     * 停止刷新和加载更多
     */

    private void stopListRefresh() {
        // Ends both pull indicators and stamps the header with the current time as formatted by
        // DateUtils.formatRelativeDate.
        meetListView.stopRefresh();
        meetListView.stopLoadMore();
        meetListView.setRefreshTime(DateUtils.formatRelativeDate(new Date(System.currentTimeMillis())));
    }

    /**
     * dataObserver calls this on every adapter change, so the empty hint follows meetList's size.
     */
    private void updateEmptyView() {
        if (emptyView != null) {
            if (meetList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run after initViews, because it uses meetAdapter, selMenuView, clickTextView and the
     * title views assigned there.
     */
    private void bindListeners() {
        setReadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the selection map that onSelectionChanged stored in selMenuView's tag.
                new MenuSelDoTask((HashMap<Integer, MeetingLinkLocal>) selMenuView.getTag()).execute(MailAction.setRead);
            }
        });
        topContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuSelDoTask task = new MenuSelDoTask((HashMap<Integer, MeetingLinkLocal>) selMenuView.getTag());
                // A null tag means the selection is not pinned, so the button pins; a non-null tag
                // means it cancels the pin.
                if (topTextView.getTag() == null) {
                    task.execute(MailAction.setTop);
                } else {
                    task.execute(MailAction.cancleTop);
                }
            }
        });
        delteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MenuSelDoTask((HashMap<Integer, MeetingLinkLocal>) selMenuView.getTag()).execute(MailAction.clear);
            }
        });
        cancleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelMenu();
            }
        });
        // The adapter reports search taps, selection changes and the mark-all-read tap through
        // this listener.
        meetAdapter.setListener(new MeetMsgDoListener() {
            @Override
            public void onSearchClick(View view) {
                openActivity(MeetSearchActivity.class);
                getActivity().overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim);
            }

            @Override
            public void onSelectionChanged(MailAction action, HashMap<Integer, MeetingLinkLocal> entity, UserLocal userLocal) {
                // An empty selection hides the bar and drops the stored map; otherwise the pin
                // button's text and tag follow the action the adapter reports.
                if (entity.size() > 0) {
                    if (action == MailAction.cancleTop) {
                        topTextView.setText(getString(R.string.email_main_list_item_menu_setTopCancle));
                        topTextView.setTag(true);
                    } else {
                        topTextView.setText(getString(R.string.email_main_list_item_menu_setTop));
                        topTextView.setTag(null);
                    }
                    selMenuView.setTag(entity);
                    selMenuView.setVisibility(View.VISIBLE);
                } else {
                    selMenuView.setTag(null);
                    selMenuView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAllReadClick(View v, MailAction action, UserLocal userLocal) {
                // An empty, non-null map is passed so doInBackground still reaches the setAllRead
                // branch, which works on meetList as a whole.
                MenuSelDoTask task = new MenuSelDoTask(new HashMap<Integer, MeetingLinkLocal>());
                task.execute(MailAction.setAllRead);
            }
        });
        clickTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-list hint forwards its tap to the title bar's menu button, which opens
                // group creation.
                menuButton.performClick();
            }
        });
        titleContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(PersonalActivity.createIntent(getActivity(), currentUser.getEmail(), PersonalActivity.MODE_CONTACT));
            }
        });
        // Keeps the empty hint in step with every notifyDataSetChanged.
        meetAdapter.registerDataSetObserver(dataObserver);
        menuButton.setOnClickListener(this);
        meetListView.setOnItemClickListener(this);
        meetListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Swipe positions include one header row, so position 1 maps to meetList index 0;
                // a position outside the list shows a choose-item toast instead.
                position = position - 1;//减掉header占位
                if (position < meetList.size() && position >= 0) {
                    final MeetingLinkLocal meeting = meetList.get(position);
                    final HashMap<Integer, MeetingLinkLocal> meetMap = new HashMap<Integer, MeetingLinkLocal>();
                    // A one-entry map keyed by meeting id lets single-row actions reuse
                    // MenuSelDoTask.
                    meetMap.put(meeting.getMeetingId(), meeting);
                    switch (index) {
                        case 0:
                            new MenuSelDoTask(meetMap).execute(MailAction.setRead);
                            break;
                        case 1:
                            MenuSelDoTask task = new MenuSelDoTask(meetMap);
                            // The pin item's title sets the direction: the cancel text used for
                            // view type 2 cancels the pin, any other title pins.
                            if (menu.getMenuItem(1).getTitle().equals(topCancelText)) {
                                task.execute(MailAction.cancleTop);
                            } else {
                                task.execute(MailAction.setTop);
                            }
                            break;
                        case 2:
                            // Clearing asks for confirmation first; the task runs only from the
                            // dialog's confirm.
                            showClearDialog(meeting);
                            break;
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.tip_choose), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Callers that want a forced reload reset loading and loaded first, because a true loading
     * flag makes this method return at once.
     */
    private void loadAllMeets() {
        // Test-and-set under the fragment's monitor, so two callers cannot both start a load.
        synchronized (this) {
            if (loading) {
                return;
            } else {
                loading = true;
            }
        }

        Log.info(logTag, "start get all meets");
        // The list is emptied before the new page arrives, so the empty hint shows until
        // onMeetsLoaded merges the results.
        meetList.clear();
        if (meetAdapter != null) {
            meetAdapter.notifyDataSetChanged();
        }
        if (meetList.size() <= 0 || !loaded) {// 如果正在刷新页面，而且没有同步到最新消息，防止重复进行分页拖数据
            startIndex = -1;
            // The controller reports back through this fragment's onMeetsLoaded or
            // onMeetsLoadFailed, and both clear the loading flag.
            MeetLocalController.getInstance(MyApplication.getInstance()).loadMeetingPage(currentUser, startIndex, pageIndex, false, this);
        }
    }

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }
    };

    /**
     * Synchronized on the fragment. It finds the first row with the id and posts message 3 to
     * remove it on the main thread, then returns that row (or null) at once, while the row is
     * still in meetList.
     */
    private synchronized MeetingLinkLocal removeMeetById(int meetingId) {
        MeetingLinkLocal meetToRemove = null;
        for (int i = 0; i < meetList.size(); i++) {
            if (meetList.get(i).getMeetingId() == meetingId) {
                meetToRemove = meetList.get(i);
                break;
            }
        }
        if (meetToRemove != null) {

            android.os.Message msg = new android.os.Message();
            msg.what = 3;
            msg.obj = meetToRemove;
            eventHandler.sendMessage(msg);
        }
        return meetToRemove;
    }

    /**
     * 应用新消息到ListView
     */
    private void applyReply(MeetingReplyLinkLocal meetRly) {
        // A null reply does nothing. For a listed meeting, its latest reply and unread count are
        // replaced and message 0 re-sorts; the recount and re-sort are skipped when no activity is
        // attached.
        if (meetRly != null) {
            for (int i = 0; i < meetList.size(); i++) {
                MeetingLinkLocal meeting = meetList.get(i);
                if (meeting.getMeetingId() == meetRly.getMeetingId()) {
                    meeting.setMeetRlyNew(meetRly);
                    if (activity != null) {
                        meeting.setMsgNum(MeetLocalController
                                .getInstance(activity.getApplication())
                                .countUnreadOfMeeting(currentUser, meeting).intValue());
                        eventHandler.sendEmptyMessage(0);
                    }
                    return;
                }
            }
            // For a meeting not in the list, the row is loaded from the controller and reposted as
            // a type 1 NewMeetMsgEvent, which onEventNewMeetMsgEvent merges through syncMeetList.
            if (activity != null) {
                MeetingLinkLocal meeting = MeetLocalController.getInstance(activity
                        .getApplication()).getMeetingLink(meetRly.getMeetingId());
                if (meeting != null) {
                    meeting.setMsgNum(MeetLocalController
                            .getInstance(activity.getApplication())
                            .countUnreadOfMeeting(currentUser, meeting).intValue());
                    meeting.setMeetRlyNew(meetRly);
                    if (meetAdapter != null) {
                        EventBus.getDefault().post(new NewMeetMsgEvent(meeting, 1));
                    }
                    return;
                }
            }
            return;
        }
    }

    /**
     * 刷新会议的未读消息数
     */
    private int refreshUnreadCount() {
        // Reads currentUser's unread total and posts it as a new_meet_msg prompt; with no activity
        // attached nothing is posted and 0 is returned.
        int unreadNum = 0;
        if (activity != null) {
            unreadNum = MeetLocalController.getInstance(activity.getApplication()).countUnread(currentUser).intValue();
            if (unreadNum > 0) {
                List<MeetingLinkLocal> unreadMeetings = MeetLocalController.getInstance(activity).queryUnreadMeetings(currentUser, null, -1);
                // When the total is positive but the query finds no unread meetings, a DbUpdateObj
                // task carrying currentUser is queued on the application's task worker and 0 is
                // reported instead.
                if (unreadMeetings == null || unreadMeetings.size() == 0) {//没有拿到具体的未读

                    DbUpdateObj taskObj = new DbUpdateObj();
                    taskObj.setMsgType(1008);
                    Message msgObj = new Message();
                    msgObj.obj = currentUser;
                    taskObj.setMsg(msgObj);
                    ((MyApplication) activity.getApplication()).getTaskWorker().enqueue(new DbUpdateObjHandler(activity.getApplication(), taskObj));
                    unreadNum = 0;
                }
            }
            NewMsgPtomptEvent meetUnreadEvent = new NewMsgPtomptEvent("new_meet_msg", unreadNum);
            EventBus.getDefault().post(meetUnreadEvent);
        }
        return unreadNum;
    }

    /**
     * Merges a loaded batch into the list. It must run off the main thread, because with new rows
     * it blocks in meetList.wait until the main looper handles message 5.
     */
    private void syncMeetList(UserLocal user, List<MeetingLinkLocal> meetTempList) {
        if (meetTempList != null) {
            synchronized (meetList) {
                List<MeetingLinkLocal> needAddTo = new ArrayList<>();
                for (int k = 0; k < meetTempList.size(); k++) {
                    MeetingLinkLocal linkN = meetTempList.get(k);
                    // A row that arrives without a pin state gets one looked up by host email and
                    // meeting id.
                    if (linkN.getTopSetMeetEntity() == null && activity != null) {
                        TopSetMeetEntity meetTop = TopSetController.getInstance(activity.getApplication()).getTopSetMeetEntity(meetTempList.get(k).getHostEmail(), meetTempList.get(k).getMeetingId());
                        meetTempList.get(k).setTopSetMeetEntity(meetTop);
                    }
                    // Only rows that have a local id and whose host email is empty or equals the
                    // current user's email are merged; other rows are skipped without notice.
                    if (meetTempList.get(k).getLocalId() != null
                            && (TextUtils.isEmpty(meetTempList.get(k).getHostEmail()) ||
                            meetTempList.get(k).getHostEmail().contentEquals(currentUser.getEmail()))) {
                        boolean needAdd = true;
                        // Duplicates are checked in three stages: by local id against meetList, by
                        // local id against pendingMeetList, then by meeting id against this
                        // batch's own additions.
                        for (int i = 0; i < meetList.size(); i++) {
                            if (meetTempList.get(k).getLocalId().intValue() == meetList.get(i).getLocalId().intValue()) {
                                needAdd = false;
                                // On a match, a newer reply replaces the stored one. With a stored
                                // reply at 100, an incoming reply at 150 is kept and one at 90
                                // leaves the row unchanged. An incoming row with no reply never
                                // clears a stored one.
                                if (meetTempList.get(k).getMeetRlyNew() != null) {
                                    if (meetList.get(i).getMeetRlyNew() == null) {
                                        meetList.get(i).setMeetRlyNew(meetTempList.get(k).getMeetRlyNew());
                                        break;
                                    }
                                    if (meetList.get(i).getMeetRlyNew().getLongtime() < meetTempList.get(k)
                                            .getMeetRlyNew().getLongtime()) {
                                        meetList.get(i).setMeetRlyNew(meetTempList.get(k).getMeetRlyNew());
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        if (needAdd) {
                            //判断是否在等待列表中
                            for (int j = 0; j < pendingMeetList.size(); j++) {
                                if (meetTempList.get(k).getLocalId().intValue() == pendingMeetList.get(j).getLocalId().intValue()) {
                                    needAdd = false;
                                    if (meetTempList.get(k).getMeetRlyNew() != null) {
                                        if (pendingMeetList.get(j).getMeetRlyNew() == null) {
                                            pendingMeetList.get(j).setMeetRlyNew(meetTempList.get(k).getMeetRlyNew());
                                            break;
                                        }
                                        if (pendingMeetList.get(j).getMeetRlyNew()
                                                .getLongtime() < meetTempList.get(k).getMeetRlyNew().getLongtime()) {
                                            pendingMeetList.get(j).setMeetRlyNew(
                                                    meetTempList.get(k).getMeetRlyNew());
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        if (needAdd) {
                            for (int j = 0; j < needAddTo.size(); j++) {
                                if (needAddTo.get(j).getMeetingId() == meetTempList.get(k).getMeetingId()) {
                                    needAdd = false;
                                    if (meetTempList.get(k).getMeetRlyNew() != null) {
                                        if (needAddTo.get(j).getMeetRlyNew() == null) {
                                            needAddTo.get(j).setMeetRlyNew(meetTempList.get(k).getMeetRlyNew());
                                            break;
                                        }
                                        if (needAddTo.get(j).getMeetRlyNew().getLongtime() < meetTempList.get(k)
                                                .getMeetRlyNew().getLongtime()) {
                                            needAddTo.get(j).setMeetRlyNew(meetTempList.get(k).getMeetRlyNew());
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        if (needAdd) {
                            needAddTo.add(meetTempList.get(k));
                        }
                    }

                }
                // New rows go into pendingMeetList first so a concurrent call can see them, then
                // the same list object is sent as message 5.
                if (needAddTo.size() > 0) {//有新数据
                    pendingMeetList.addAll(needAddTo);
                    android.os.Message message = new android.os.Message();
                    message.what = 5;
                    message.obj = needAddTo;
                    eventHandler.sendMessage(message);
                    try {
                        // wait releases meetList's monitor so message 5 can enter its synchronized
                        // block; the notify after the merge wakes this thread again.
                        meetList.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    // With nothing new, message 0 still re-sorts, since merged replies may have
                    // changed activity times.
                    eventHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Applies a MeetUpdateBean to the first row with the same meeting id. An empty theme or image
     * string, or isTemp -1, leaves that field unchanged. The adapter refresh is posted to the UI
     * thread because this runs from a background event handler.
     */
    private void updateMeetInfo(MeetUpdateBean updateBean) {
        Log.debug(logTag, "meets size:" + meetList.size());
        for (MeetingLinkLocal m : meetList) {
            if (m.getMeetingId() == updateBean.meetingId) {
                if (!TextUtils.isEmpty(updateBean.theme)) {
                    m.setTheme(updateBean.theme);
                }
                if (!TextUtils.isEmpty(updateBean.themeImg)) {
                    m.setThemeImg(updateBean.themeImg);
                }
                if (updateBean.isTemp != -1 && updateBean.isTemp != m.getIsTemp()) {
                    m.setIsTemp(updateBean.isTemp);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        meetAdapter.notifyDataSetChanged();
                    }
                });
                break;
            }
        }
    }

    /**
     * Synchronized on the fragment. A row with the same meeting id gets only its user lists
     * replaced; otherwise the meeting is appended. In both cases message 0 re-sorts and refreshes.
     */
    private synchronized void upsertMeet(MeetingLinkLocal meeting, int unreadNum) {
        if (meeting != null) {
            for (int i = 0; i < meetList.size(); i++) {
                if (meetList.get(i).getMeetingId() == meeting.getMeetingId()) {
                    meetList.get(i).setUserList(meeting.getUserList());
                    meetList.get(i).setAllUsers(meeting.getAllUsers());
                    eventHandler.sendEmptyMessage(0);
                    return;
                }
            }
            meetList.add(meeting);
            eventHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onClick(View view) {
        // Reacts only to the title bar's menu button.
        if (view == menuButton) {
            openActivity(MeetCreateGroupActivity.class);
        }
    }

    private void showClearDialog(final MeetingLinkLocal meetingLink) {
        // The listener is replaced on every call, so confirm clears the meeting the dialog was
        // last opened for.
        clearDialog.setListener(new MyDialog.OnDialogCickListener() {
            @Override
            public void onConfirm(View v) {
                if (meetingLink != null) {
                    HashMap<Integer, MeetingLinkLocal> meetMap = new HashMap<>();
                    meetMap.put(meetingLink.getMeetingId(), meetingLink);
                    new MenuSelDoTask(meetMap).execute(MailAction.clear);
                }
            }
        });
        clearDialog.show();
    }

    /**
     * The notice text is built from the meeting theme on each call; the dialog, its title and its
     * button labels are set up once, on first use.
     */
    private void showOneHourNotice(final MeetingLinkLocal meetingLink) {
        String themeStr = meetingLink.getTheme();
        String noticeMsg = ResourceUtils.getString(R.string.meet_msg_notice_one_hour_text, themeStr);
        if (standDialog == null) {
            standDialog = new MyStandDialog(getActivity(), R.style.framedialog)
                    .setOnDialogClickListener(new MyStandDialog.OnDialogCickListener() {
                        @Override
                        public void onOk(View v) {
                            startActivity(MeetInfoActivity.createIntent(getActivity(), null, meetingLink));
                        }

                        @Override
                        public void onCancel(View v) {

                        }
                    });
            standDialog.setTitleText(getString(R.string.meet_time_to_forever_title_text));
            standDialog.setCancelText("忽略");
            standDialog.setOkText("设置");
        }
        standDialog.setContentText(noticeMsg);
        standDialog.show();
    }

    /**
     * Also clears the adapter's own selection state, so the list and the bar agree.
     */
    private void hideSelMenu() {
        selMenuView.setVisibility(View.GONE);
        selMenuView.setTag(null);
        if (meetAdapter != null) {
            meetAdapter.clearSelection();
        }
    }

    /**
     * 判断邮箱是否属于该会议的成员
     */
    private boolean isUserInMeet(String email, int meetingId) {
        // Looks up the meeting's member emails for currentUser; an empty list gives false,
        // otherwise an exact contains match decides.
        List<String> memberEmails = MeetLocalController.getInstance(MyApplication.getInstance()).queryMeetUserEmails(currentUser, meetingId);
        return memberEmails.size() > 0 ? memberEmails.contains(email) : false;
    }

    /**
     * Runs one MailAction over a map of meetings keyed by meeting id. It shows a progress dialog
     * first and does the storage work in doInBackground. onPostExecute then dismisses the progress
     * and either refreshes with a toast (setAllRead) or closes the selection bar.
     */
    class MenuSelDoTask extends SafeTask<MailAction, Integer, List<MeetingLinkLocal>> {

        private MailAction action;
        private HashMap<Integer, MeetingLinkLocal> meetMap;

        public MenuSelDoTask(HashMap<Integer, MeetingLinkLocal> meetMap) {
            this.meetMap = meetMap;
        }

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            showProgress(getString(R.string.tip_execute_ing));
        }

        @Override
        protected List<MeetingLinkLocal> doInBackground(MailAction... actions) throws Exception {
            // The action is kept in a field so onPostExecute can branch on it.
            action = actions[0];
            List<MeetingLinkLocal> meetLocals = null;
            // A null map returns null at once, and onPostExecute then leaves the selection bar
            // open.
            if (meetMap != null) {
                meetLocals = new ArrayList<MeetingLinkLocal>(meetMap.values());
            } else {
                return meetLocals;
            }
            switch (action) {
                // Cancelling and setting a pin share the same steps. If no entity exists, a type 1
                // entity is created for the current user. It is stamped with the current time,
                // flagged, saved through TopSetController and attached. The fresh stamp puts a
                // newly pinned row above older pins in the comparator.
                case cancleTop:
                    for (MeetingLinkLocal m : meetLocals) {
                        TopSetMeetEntity meetTop = m.getTopSetMeetEntity();
                        if (meetTop == null) {
                            meetTop = new TopSetMeetEntity();
                            meetTop.setType(1);
                            meetTop.setMeetingId(m.getMeetingId());
                            meetTop.setHostEmail(currentUser.getEmail());
                        }
                        meetTop.setTime(System.currentTimeMillis());
                        meetTop.setTop(false);
                        TopSetController.getInstance(MyApplication.getInstance()).updateTopSetMeetEntity(meetTop);
                        m.setTopSetMeetEntity(meetTop);
                        meetMap.get(m.getMeetingId()).setTopSetMeetEntity(meetTop);
                    }
                    // Re-sorts so the changed pin state moves the rows.
                    eventHandler.sendEmptyMessage(0);
                    break;
                case setTop:
                    for (MeetingLinkLocal m : meetLocals) {
                        TopSetMeetEntity meetTop = m.getTopSetMeetEntity();
                        if (meetTop == null) {
                            meetTop = new TopSetMeetEntity();
                            meetTop.setType(1);
                            meetTop.setMeetingId(m.getMeetingId());
                            meetTop.setHostEmail(currentUser.getEmail());
                        }
                        meetTop.setTime(System.currentTimeMillis());
                        meetTop.setTop(true);
                        TopSetController.getInstance(MyApplication.getInstance()).updateTopSetMeetEntity(meetTop);
                        m.setTopSetMeetEntity(meetTop);
                        meetMap.get(m.getMeetingId()).setTopSetMeetEntity(meetTop);
                    }
                    eventHandler.sendEmptyMessage(0);
                    break;
                // Zeroes counts in memory and in storage, then refreshUnreadCount posts the new
                // total; no re-sort follows, since the unread count is not a sort key.
                case setRead:
                    for (MeetingLinkLocal m : meetLocals) {
                        m.setMsgNum(0);
                        MeetLocalController.getInstance(MyApplication.getInstance()).markMeetingRead(currentUser, m);
                        meetMap.get(m.getMeetingId()).setMsgNum(0);
                    }
                    refreshUnreadCount();
                    break;
                // Deletes each meeting's stored data, drops its latest reply, recounts unread and
                // re-sorts; without the reply, the row's activity time falls back to its send or
                // draft time.
                case clear:
                    for (MeetingLinkLocal m : meetLocals) {
                        m.setMsgNum(0);
                        MeetLocalController.getInstance(MyApplication.getInstance()).deleteMeetingData(m.getMeetingId(), currentUser.getEmail());
                        m.setMeetRlyNew(null);
                        meetMap.get(m.getMeetingId()).setMsgNum(0);
                        meetMap.get(m.getMeetingId()).setMeetRlyNew(null);
                    }
                    refreshUnreadCount();
                    eventHandler.sendEmptyMessage(0);
                    break;
                // Marks everything read in storage for the user, then zeroes every row's in-memory
                // count whatever map was passed.
                case setAllRead:
                    MeetLocalController.getInstance(MyApplication.getInstance()).markAllRead(currentUser);
                    for (MeetingLinkLocal m : meetList) {
                        m.setMsgNum(0);
                    }
                    refreshUnreadCount();
            }
            return meetLocals;
        }

        @Override
        protected void onPostExecute(List<MeetingLinkLocal> meetLocals, Exception e) throws Exception {
            super.onPostExecute(meetLocals, e);
            dismissProgress();
            // setAllRead only needs a refresh and a success toast; other actions with a non-null
            // result close the selection bar and clear the adapter's selection.
            if (action == MailAction.setAllRead) {
                meetAdapter.notifyDataSetChanged();
                ToastUtil.showShortToast(getActivity(), getString(R.string.tip_sign_success));
            } else if (meetLocals != null) {
                hideSelMenu();
            }
        }
    }

    //-------------------------deal result-----------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // If getHeaderViewsCount returns 1, position 2 gives index 0; indexes outside meetList are
        // ignored.
        int index = position - meetListView.getHeaderViewsCount() - 1;
        Log.info(logTag, "arg2=" + position + " " + index);
        if (index < meetList.size() && index >= 0) {
            MeetingLinkLocal meeting = meetList.get(index);
            startActivity(MeetChatActiviy.createIntent(activity, null, meeting));
            // The local count is zeroed at once, so the row's unread count clears without a
            // reload.
            if (meeting.getMsgNum() > 0) {
                meeting.setMsgNum(0);
                meetAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Finds the row on a pool thread, then sets the entity on the UI thread and re-sorts through
     * message 0. Only the first matching row is updated, and nothing happens when no activity is
     * attached.
     */
    public void applyTopSet(final TopSetMeetEntity entity) {
        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (entity != null) {
                    int sLen = meetList.size();
                    for (int i = 0; i < sLen; i++) {
                        if (meetList.get(i).getMeetingId() == entity.getMeetingId()) {
                            if (activity != null) {
                                Log.info(logTag, "设置置顶:" + entity.isTop());
                                // The index is captured for the UI-thread runnable, which reads
                                // meetList at that index when it runs.
                                final int index = i;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        meetList.get(index).setTopSetMeetEntity(entity);
                                        eventHandler.sendEmptyMessage(0);
                                    }
                                });
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 刷新会议列表内部的会议
     */

    public void refreshMeetItem(Serializable meeting) {

        // A full meeting applies its latest reply and then recounts the overall total; a bare
        // reply only goes through applyReply, which recounts that meeting's own count.
        if (meeting instanceof MeetingLinkLocal) {
            applyReply(((MeetingLinkLocal) meeting).getMeetRlyNew());
            refreshUnreadCount();
        } else if (meeting instanceof MeetingReplyLinkLocal) {
            applyReply((MeetingReplyLinkLocal) meeting);
        }
    }

    /**
     * Only MeetingLinkLocal values lead to a removal; the lookup runs on a pool thread and the
     * removal finishes through message 3.
     */
    public void removeMeetOnMessage(final Serializable meetSerializable) {
        if (meetSerializable != null) {
            ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (meetSerializable instanceof MeetingLinkLocal) {
                        MeetingLinkLocal meetLocal = (MeetingLinkLocal) meetSerializable;
                        removeMeetById(meetLocal.getMeetingId());
                    }
                }
            });
        }
    }

    /**
     * Attaches the draft to the first row with the same meeting id and re-sorts, since draft time
     * is one of the activity keys; the re-sort is sent even when no row matched.
     */
    public void applyDraftMeet(Serializable dataObj) {
        if (dataObj != null && dataObj instanceof DraftMeet) {
            DraftMeet draftMeet = (DraftMeet) dataObj;
            int len = meetList.size();
            for (int i = 0; i < len; i++) {
                if (meetList.get(i).getMeetingId() == draftMeet.getMeetId()) {
                    meetList.get(i).setDraftMeet(draftMeet);
                    break;
                }
            }
            eventHandler.sendEmptyMessage(0);
        }
    }

    //---------------------------db result------------------------------
    @Override
    public void onMeetsLoaded(UserLocal user, List<MeetingLinkLocal> meetList, boolean isLastPage) {
        // The meetList parameter shadows the field, so syncMeetList receives the loaded page.
        // Pages for another account are dropped, but the flags are still updated.
        if (user.getEmail().contentEquals(currentUser.getEmail())) {
            syncMeetList(user, meetList);
        }
        // Set only after syncMeetList returns, and that call may have waited for the main-thread
        // merge.
        loaded = true;//加载完毕
        loading = false;
    }

    @Override
    public void onMeetsLoadFailed(UserLocal user, List<MeetingLinkLocal> meetLinks, String msg, Object e) {
        // Both flags are cleared so the next loadAllMeets call can start.
        Log.info(msg, "当前账户:" + user.getEmail() + ";错误信息：" + msg);
        loaded = false;
        loading = false;
    }


    //-----------------------------eventsBus-----------------------------------------------
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMeetMsgUpdateEvent(MeetMsgUpdateEvent updateEvent) {
        // Type 1 carries a TopSetMeetEntity and type 3 a meeting to remove; other types are
        // ignored.
        switch (updateEvent.msgActionType) {
            case 1:
                applyTopSet((TopSetMeetEntity) updateEvent.msg);
                break;
            case 3:
                removeMeetOnMessage((Serializable) updateEvent.msg);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventNewMeetMsgEvent(NewMeetMsgEvent newMeetMsgEvent) {
        // Runs on a background thread, so blocking here is allowed; the current user is fetched if
        // not yet set.
        if (currentUser == null) {
            currentUser = ((MyApplication) activity.getApplication()).getCurrentUser();//当前用户
        }
        // While a load is running, waits at most three 500 ms sleeps (1500 ms), then carries on
        // even if the load has not finished.
        for (int i = 0; loading; i++) {//还在执行那么，需要等待
            if (i < 3) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }

        Object msg = newMeetMsgEvent.msg;
        // The type of msg depends on msgType: 1, 103, 104, 107 and 1004 carry a MeetingLinkLocal;
        // 3 a MeetingReplyLinkLocal; 102 an Integer meeting id; 105, 106, 108 and 109 a
        // MeetUpdateBean.
        switch (newMeetMsgEvent.msgType) {
            case 1:
                Log.info(logTag, "收到新秘会UI消息");
                // Marks the tab, then merges the single meeting through the same path as a loaded
                // page.
                eventHandler.sendEmptyMessage(6);//触发全局未读变化。
                List<MeetingLinkLocal> meetingLinkLocals = new ArrayList<>();
                MeetingLinkLocal meetingLinkLocal = (MeetingLinkLocal) msg;
                meetingLinkLocals.add(meetingLinkLocal);
                syncMeetList(currentUser, meetingLinkLocals);//合并或添加到列表
                break;
            case 3:
                applyReply((MeetingReplyLinkLocal) msg);
                refreshUnreadCount();
                break;
            case 102:
                // The returned row can still be read here because the removal happens later on the
                // main thread; its theme fills the removal dialog text.
                MeetingLinkLocal meetToRemove = removeMeetById((Integer) msg);
                if (meetToRemove != null && activity != null) {
                    android.os.Message message = new android.os.Message();
                    message.what = 7;
                    message.obj = activity.getResources().getString(R.string.exit_dialog_meetDeletConfim, meetToRemove.getTheme());
                    eventHandler.sendMessage(message);
                }
                refreshUnreadCount();
                break;
            case 103:
                MeetingLinkLocal addLink = (MeetingLinkLocal) msg;
                upsertMeet(addLink, 0);
                break;
            // Recounts unread; then, if the current user is no longer a member, shows the exit
            // dialog and removes the row.
            case 104:
                if (activity != null) {
                    MeetingLinkLocal meeting = (MeetingLinkLocal) msg;
                    refreshUnreadCount();
                    if (meeting != null) {
                        if (currentUser == null) {
                            currentUser = ((MyApplication) activity.getApplication()).getCurrentUser();//当前用户
                        }
                        if (!isUserInMeet(currentUser.getEmail(), meeting.getMeetingId())) {
                            android.os.Message message = new android.os.Message();
                            message.what = 7;
                            message.obj = activity.getResources().getString(R.string.exit_dialog_meetConfim, meeting.getTheme());
                            eventHandler.sendMessage(message);
                            removeMeetById(meeting.getMeetingId());
                        }
                    }
                }
                break;
            // For members only, message 8 shows the one-hour notice for this meeting.
            case 107:
                if (activity != null) {
                    MeetingLinkLocal meeting = (MeetingLinkLocal) msg;
                    if (meeting != null) {
                        if (currentUser == null) {
                            currentUser = MyApplication.getInstance().getCurrentUser();//当前用户
                        }
                        if (isUserInMeet(currentUser.getEmail(), meeting.getMeetingId())) {
                            android.os.Message message = new android.os.Message();
                            message.what = 8;
                            message.obj = meeting;
                            eventHandler.sendMessage(message);
                        }
                    }
                }
                break;
            // Removes the row by the bean's meeting id, with no dialog.
            case 108:

                MeetUpdateBean removedBean = (MeetUpdateBean) msg;
                if (removedBean != null) {
                    removeMeetById(removedBean.meetingId);
                }
                break;
            // Theme, image and temp-state changes all go through updateMeetInfo.
            case 105:
            case 106:
            case 109:
                MeetUpdateBean updateBean = (MeetUpdateBean) msg;
                updateMeetInfo(updateBean);
                break;
            // Same handling as 104.
            case 1004:
                if (activity != null) {
                    MeetingLinkLocal meeting = (MeetingLinkLocal) msg;
                    refreshUnreadCount();
                    if (meeting != null) {
                        if (currentUser == null) {
                            currentUser = ((MyApplication) activity.getApplication()).getCurrentUser();//当前用户
                        }
                        if (!isUserInMeet(currentUser.getEmail(), meeting.getMeetingId())) {
                            android.os.Message message = new android.os.Message();
                            message.what = 7;
                            message.obj = activity.getResources().getString(R.string.exit_dialog_meetConfim, meeting.getTheme());
                            eventHandler.sendMessage(message);
                            removeMeetById(meeting.getMeetingId());
                        }
                    }
                }
                break;
        }
    }

    /**
     * 切换账户事件处理
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventAccountChange(AccountChangeEvent accountChangeEvent) {
        // Every action except deleting the current user switches to the new account: the title,
        // flags and selection bar are reset and the list is reloaded.
        if (accountChangeEvent != null) {
            if (accountChangeEvent.getAction() != AccountChangeEvent.DELETE_CURRENT_USER) {
                currentUser = accountChangeEvent.getUserLocal();
                if (currentUser != null) {
                    nameTextView.setText(currentUser.getUserVirtualName());
                }
                loading = false;//向关闭状态
                loaded = false; //向关闭状态
                // The cancel button's listener runs hideSelMenu, clearing any selection left from
                // the previous account.
                cancleContainer.performClick();
                loadAllMeets();//重新获取
                // refreshUnreadCount queries storage, so it runs on a pool thread instead of the
                // main thread.
                ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        refreshUnreadCount();
                    }
                });
            }
        }
    }

    /**
     * Runs on a background thread and only recounts and reposts the unread total.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventRefreshMeetTabPointEvent(RefreshMeetTabPointEvent refreshMeetTabPointEvent) {
        refreshUnreadCount();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventRefreshMainMeetItemEvent(RefreshMainMeetItemEvent itemEvent) {
        // Type 0 carries a DraftMeet and type 1 a meeting or reply; other types are ignored.
        if (itemEvent.type == 0) {
            applyDraftMeet((Serializable) itemEvent.obj);
        } else if (itemEvent.type == 1) {
            refreshMeetItem((Serializable) itemEvent.obj);

        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventLoginServerEvent(LoginServerEvent loginServerEvent) {
        // The flags are reset so loadAllMeets always reloads after a server login.
        loading = false;//状态
        loaded = false;
        loadAllMeets();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMeetAllInfoEvent(MeetAllInfoEvent meetAllInfoEvent) {
        // Other actions are ignored; onCreateView also posts this action for the first load.
        if (meetAllInfoEvent.action == MeetAllInfoEvent.ACTION_REFRESH_ALLMEETINFO) {
            loading = false;
            loaded = false;
            loadAllMeets();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventUserLocalUpdate(UserLocalUpdateEvent updateEvent) {
        // A null user keeps the current one.
        if (updateEvent.userLocal != null) {
            currentUser = updateEvent.userLocal;
            nameTextView.setText(currentUser.getUserVirtualName());
        }
    }

}
