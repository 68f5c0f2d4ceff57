/*
 * Shows the user's in-link contacts from the local database in a swipe list, with a fixed
 * phone-contacts entry above the list that opens PhoneContactsActivity. loadLinkUsers fills the
 * shared linkUsers list, which LinkManAdapter displays. A swipe delete removes an entry from that
 * list and marks it not-in-link through MessageLocalController, while EventBus events add or
 * refresh entries in the same list. Scroll and touch handlers report list movement to the
 * OnListViewScollListener given to newInstance: true near the top, false after scrolling down.
 * onAttach must run before onCreateView, because loading and view setup both use activity.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.swipemenulistview.SwipeMenu;
import com.custom.swipemenulistview.SwipeMenuCreator;
import com.custom.swipemenulistview.SwipeMenuItem;
import com.custom.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.activitys.PhoneContactsActivity;
import com.fendanix.hiibook.adapters.LinkManAdapter;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.events.UserLocalUpdateEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class MainLinkManFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private LinkManAdapter linkManAdapter;
    /**
     * Receives onListScrolled(true or false, 0). It may be null, so every call to it is guarded.
     */
    private MainMailChildThemeFragment.OnListViewScollListener scrollListener;
    private final String TAG = "MainLinkManFragment";
    /**
     * -1 means the current gesture has no reference point yet. The first ACTION_MOVE sets it and
     * ACTION_UP resets it.
     */
    private float lastTouchY = -1;
    private float touchDeltaY = 0;
    private UserLocal userLocal;
    /**
     * Written by onScroll, and read by both the idle check and the touch handler.
     */
    private int firstVisibleItem = 0;

    /**
     * Shared with LinkManAdapter by reference, so every change to it is followed by
     * notifyDataSetChanged.
     */
    private List<LinkUser> linkUsers = new ArrayList<>();
    private Activity activity;
    private View rootView;
    private SwipeMenuListView listView;
    private View phoneContactView;

    /**
     * Only the scroll listener is kept; the string argument is not stored.
     */
    public static MainLinkManFragment newInstance(String param1, MainMailChildThemeFragment.OnListViewScollListener scrollListener) {
        MainLinkManFragment fragment = new MainLinkManFragment();
        fragment.setScrollListener(scrollListener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, not only while its view exists. Events can
        // therefore change linkUsers before the view is recreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.linkman_fragment, container, false);
        // Loading comes before initViews so the adapter created there starts with the loaded rows.
        loadLinkUsers();
        initViews(rootView);
        initListeners();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached here because view setup, database access and click handlers all use it after
        // attach.
        this.activity = getActivity();
        userLocal = ((MyApplication) this.activity.getApplication()).getCurrentUser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View view) {
        phoneContactView = view.findViewById(R.id.phoneContactView);
        phoneContactView.setVisibility(View.VISIBLE);
        View item = phoneContactView.findViewById(R.id.item);
        item.findViewById(R.id.icon).setBackgroundResource(R.drawable.fragment_linkman_list_phone_icon);
        ((TextView)item.findViewById(R.id.title)).setText(activity.getString(R.string.phone_caontact_title));
        phoneContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = PhoneContactsActivity.newIntent(activity);
                activity.startActivity(intent);
            }
        });
        listView = (SwipeMenuListView) view.findViewById(R.id.listView1);
        linkManAdapter = new LinkManAdapter(activity, this.linkUsers);
        listView.setAdapter(linkManAdapter);
        // Pull-to-load and pull-to-refresh are both off, so the list shows only what linkUsers
        // holds.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only rows of view type 0 get a swipe menu with a delete button; every other type
                // gets no menu.
                switch (menu.getViewType()) {
                    case 0:
                        addDeleteItem(menu);
                        break;
                    case 1:
                        hideMenu(menu);
                        break;
                    case 2:
                        hideMenu(menu);
                        break;
                    default:
                        hideMenu(menu);
                        break;
                }
            }

            private void hideMenu(SwipeMenu menu) {
                menu.setShow(false);//不设置侧滑菜单
            }

            private void addDeleteItem(SwipeMenu menu) {
                // The single delete button is 90 dp wide. Its click is handled by the menu item
                // listener in initListeners, which ignores the item index because this is the only
                // item.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        activity.getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF2, 0x79, 0x35)));
                // set item width
                deleteItem.setWidth(dpToPx(90));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitle("删除");
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Reports true when scrolling stops with the first visible row at index 2
                        // or lower. For example, a fling that settles with row 1 on top sends
                        // true.
                        if (firstVisibleItem <= 2 && scrollListener != null) {
                            scrollListener.onListScrolled(true, 0);
                        }
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int _firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisibleItem = _firstVisibleItem;
                // Reports false on every scroll step once the first visible row is above 3. At
                // exactly 3 neither branch fires, so the last report stands.
                if (firstVisibleItem > 3) {
                    if (scrollListener != null) {
                        scrollListener.onListScrolled(false, 0);
                    }
                }
            }
        });
    }

    private void loadLinkUsers() {
        try {
            ((MyApplication)activity.getApplication()).getCurrentDbUtils().createTableIfNotExist(LinkUser.class);
            // Selects only rows with isInLink true, ordered by email ascending.
            List<LinkUser> list = ((MyApplication)activity.getApplication()).getCurrentDbUtils()
                    .findAll(Selector.from(LinkUser.class).where("isInLink", "=", true).orderBy("email", false));
            // A null result or a DbException leaves linkUsers as it was, so a failed first load
            // leaves the list empty.
            if (list != null) {
                linkUsers.clear();
                linkUsers.addAll(list);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (lastTouchY == -1) {
                            lastTouchY = event.getRawY();
                        }
                        // The delta is measured from the first MOVE of the gesture, not from DOWN;
                        // a negative value means the finger moved up. For example, a first move at
                        // y 800 and a later one at 770 give -30, which is more than 20 px, so with
                        // the first visible row above 2 the listener gets false.
                        touchDeltaY = event.getRawY() - lastTouchY;
                        if (scrollListener != null && firstVisibleItem > 2) {
                            if (Math.abs(touchDeltaY) > 20) {
                                if (touchDeltaY < 0)
                                    scrollListener.onListScrolled(false, 0);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        lastTouchY = -1;
                        break;
                }
                // Returning false leaves the event to the list, so normal scrolling and swiping
                // still work.
                return false;
            }
        });

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // A position outside linkUsers shows a toast instead of deleting anything.
                if (position < linkUsers.size() && position >= 0) {
                    deleteLinkUser(linkUsers.get(position));
                } else {
                    Toast.makeText(activity, "没有选中条目", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void deleteLinkUser(LinkUser linkUser) {
        if (linkUser != null) {
            // The row is removed from the screen first, then marked not-in-link in storage through
            // the controller. The LinkUser comes from linkUsers itself, so remove finds that same
            // object.
            linkUsers.remove(linkUser);
            linkManAdapter.notifyDataSetChanged();
            MessageLocalController.getInstance(activity.getApplication()).markUserNotInLink(linkUser);
        }
    }

    public void setScrollListener(MainMailChildThemeFragment.OnListViewScollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one from the list position to index linkUsers, so position 1 opens the first
        // contact. The contact's email selects the person shown in PersonalActivity's contact
        // mode.
        Intent intent = PersonalActivity.createIntent(activity, linkUsers.get(position - 1).getEmail(), PersonalActivity.MODE_CONTACT, true);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves long presses unhandled, so a normal click can still follow.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventUserLocalUpdate(UserLocalUpdateEvent event) {
        // An event with a null userLocal keeps the current one.
        if (event.userLocal != null) {
            userLocal = event.userLocal;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event) {
        // ADD appends to the end without re-sorting by email and without checking whether the user
        // is already present. Any other action is treated as an update.
        if (event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_ADD) {
            if (event.linkUser != null) {
                linkUsers.add(event.linkUser);
                linkManAdapter.notifyDataSetChanged();
            }
        } else {
            if (event.linkUser != null) {
                // An update matches by email and copies the portrait path, thumbnail, user name
                // and mark name onto the first matching entry only, then refreshes. An email not
                // in the list changes nothing.
                for (int i = 0; i < linkUsers.size(); i++) {
                    if (linkUsers.get(i).getEmail().contentEquals(event.linkUser.getEmail())) {
                        linkUsers.get(i).setPortraitPath(event.linkUser.getPortraitPath());
                        linkUsers.get(i).setThumbnail(event.linkUser.getThumbnail());
                        linkUsers.get(i).setUserName(event.linkUser.getUserName());
                        linkUsers.get(i).setMarkName(event.linkUser.getMarkName());
                        linkManAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
}
