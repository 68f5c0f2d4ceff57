/*
 * Lists the current user's visible contacts whose group code is "0" and lets the user pick some,
 * then saves the picked ones with group code "1". onCreate binds the views, builds the adapter
 * over groupContacts with its empty-view observer, and then fills that list. The adapter reports
 * picks through a listener into selectedContacts, which the header bar's save button reads. Saving
 * writes through ContactsController, posts a ContactsEvent carrying the same list and closes the
 * screen. While the screen is open, EventBus profile-change events patch matching rows in place.
 */
package com.fendanix.hiibook.activitys;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.ContactsListAdapter;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.enums.ContactUpdateEnum;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.AbsListViewOverScrollDecorAdapter;

public class MyColleagueAddpersonActivity extends BaseActivity {
    private final String tag = "ContactsGroupAddpersonActivity";
    public static final String EXTRA_CONTACT_LIST_SEL_TAG = "extra_contact_list_sel_tag";
    public static final String EXTRA_PAGE_TITLE_TAG = "extra_page_title_tag";
    public static final String EXTRA_CONTACTS_GROUP_TAG = "extra_acontactsgroup_tag";

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.setReadIcon)
    ImageView setReadIcon;
    @BindView(R.id.view_create_meet)
    RelativeLayout viewCreateMeet;
    @BindView(R.id.topIcon)
    ImageView topIcon;
    @BindView(R.id.topText)
    TextView topText;
    @BindView(R.id.view_send_mail)
    RelativeLayout viewSendMail;
    @BindView(R.id.imv_del_menu)
    ImageView imvDelMenu;
    @BindView(R.id.tv_del_title)
    TextView tvDelTitle;
    @BindView(R.id.view_delete_group)
    RelativeLayout viewDeleteGroup;
    @BindView(R.id.cancleIcon)
    ImageView cancleIcon;
    @BindView(R.id.view_cancel)
    RelativeLayout viewCancel;
    @BindView(R.id.view_contacts_toolbar)
    LinearLayout viewContactsToolbar;
    @BindView(R.id.searchHideLine)
    View searchHideLine;
    @BindView(R.id.edit_Text)
    TextView editText;
    @BindView(R.id.search_icon)
    TextView searchIcon;
    @BindView(R.id.search_text)
    TextView searchText;
    @BindView(R.id.edit_frame)
    RelativeLayout editFrame;
    @BindView(R.id.listview_contacts)
    ListView listviewContacts;
    @BindView(R.id.no_data_layout)
    View nodataView;
    private List<ContactsInfo> allContacts;
    /**
     * Handed to the adapter in initViews. Rows are added to this list in place and then the
     * adapter is notified, rather than a new list being passed.
     */
    private List<ContactsInfo> groupContacts = new ArrayList<>();
    private ContactsListAdapter contactsAdapter = null;
    /**
     * Stays null until the adapter's listener first fires. After that it is the very list the
     * adapter passed, so clearing or editing it here changes that list too.
     */
    private List<ContactsInfo> selectedContacts = null;

    /**
     * Shows the empty-state view when groupContacts is empty and hides it otherwise. It runs on
     * each adapter notifyDataSetChanged, including the one at the end of the first fill. It checks
     * groupContacts, not the adapter's count.
     */
    private DataSetObserver adapterObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            super.onChanged();

            // The bound fields can be null once the bindings are cleared, so this check keeps a
            // late notification from touching a missing view.
            if (nodataView != null)
            {
                if (groupContacts.size() > 0)
                {
                    nodataView.setVisibility(View.GONE);
                }
                else
                {
                    nodataView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);
        // Must come before initViews, because it fills every @BindView field that initViews uses.
        ButterKnife.bind(this);

        // Must run before loadUngroupedContacts, which calls contactsAdapter.notifyDataSetChanged.
        // The adapter and its observer are created here, so the initial fill also toggles the
        // empty view.
        initViews();
        loadUngroupedContacts();

        // Registered after the first fill, so profile updates find rows already in groupContacts.
        // Unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initViews() {

        // The search frame from the shared layout is hidden, so this screen shows only the list.
        editFrame.setVisibility(View.GONE);

        headerBar.setTitle("添加到我的同事");
        headerBar.setRightImageResource(R.drawable.button_personal_mdfsave_sel);
        headerBar.setRightImageClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
               saveSelectedContacts();
            }
        });

        // Adds an overscroll bounce to the list. The decorator object is not kept in any field.
        new VerticalOverScrollBounceEffectDecorator(new AbsListViewOverScrollDecorAdapter(listviewContacts), 1.0F, 1.0F, -2.0F);
        contactsAdapter = new ContactsListAdapter(this);
        contactsAdapter.setItems(groupContacts);
        listviewContacts.setAdapter(contactsAdapter);
        contactsAdapter.setListView(listviewContacts);
        // Each callback replaces selectedContacts with the adapter's current selection list.
        contactsAdapter.setmOnSelectedListener(new ContactsListActivity.OnSelectedContactsListener() {
            @Override
            public void onSelectedContacts(List<ContactsInfo> s) {
                selectedContacts = s;
            }
        });

        // Registered after setItems and before loadUngroupedContacts notifies, so the first fill
        // already updates the empty view.
        contactsAdapter.registerDataSetObserver(adapterObserver);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        contactsAdapter.unregisterDataSetObserver(adapterObserver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Four views route clicks here, but only view_cancel has a case. Clicks on the other three
     * reach the switch and do nothing.
     */
    @OnClick({R.id.view_create_meet, R.id.view_send_mail, R.id.view_delete_group, R.id.view_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel empties the selection, swaps the contacts toolbar back for the header bar,
            // clears every row's isSelected flag, and then refreshes so the check marks disappear.
            case R.id.view_cancel: {
                if (selectedContacts != null && selectedContacts.size() > 0) {
                    selectedContacts.clear();
                }
                viewContactsToolbar.setVisibility(View.GONE);
                headerBar.setVisibility(View.VISIBLE);
                if (groupContacts != null && groupContacts.size() > 0) {
                    for (int i = 0; i < groupContacts.size(); i++) {
                        groupContacts.get(i).isSelected = false;
                    }
                }
                contactsAdapter.notifyDataSetChanged();
            }
            break;
        }
    }

    /**
     * Appends rather than replaces, so a second call would list rows twice. For example, visible
     * contacts with codes "0", "1", "0" give two rows.
     */
    private void loadUngroupedContacts() {
        List<ContactsInfo> visibleContacts = ContactsController.getInstance().getVisibleContacts(userLocal.getEmail());
        Log.d("MyColleagueAddpersonAct", "temp:" + visibleContacts);
        Log.d("MyColleagueAddpersonAct", "temp:" + visibleContacts.size());
        if (visibleContacts != null && visibleContacts.size() > 0) {
            for (ContactsInfo contactsInfo : visibleContacts) {
                Log.d("MyColleagueAddpersonAct", contactsInfo.getGroupCode());
                if (contactsInfo.getGroupCode().equals("0")) {
                    groupContacts.add(contactsInfo);
                }
            }
        }
        // Notifies even when nothing was added, so the observer then shows the empty view.
        contactsAdapter.notifyDataSetChanged();
    }


    /**
     * Runs in this order: mark the selection, persist it for the user's email, broadcast it as an
     * add, then close. The event holds the same list objects that were saved.
     */
    private void saveSelectedContacts() {
        List<ContactsInfo> infoList = assignGroupCode("1");
        ContactsController.getInstance().saveContacts(infoList, userLocal.getEmail());
        ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_add);
        event.setContactsInfos(infoList);
        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * Sets the given code, sets isUpdate to 1 and clears isSelected on each selected contact in
     * place. It returns selectedContacts itself, or null when nothing is selected.
     */
    private List<ContactsInfo> assignGroupCode(String groupCode) {
        List<ContactsInfo> result = null;
        if (selectedContacts != null && selectedContacts.size() != 0) {
            for (int i = 0; i < selectedContacts.size(); i++) {
                selectedContacts.get(i).setGroupCode(groupCode);
                selectedContacts.get(i).setIsUpdate(1);
                selectedContacts.get(i).isSelected = false;
            }
            result = selectedContacts;
        }
        return result;
    }

    //新成员个人信息修改通知
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event)
    {
        // Only the modify action is handled; other actions are ignored.
        if (event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY)
        {
            LinkUser temp = event.linkUser;
            // Runs on a background thread. Only the first contact whose email matches is changed,
            // because of the return. Just the adapter refresh is posted to the UI thread.
            for (ContactsInfo info : groupContacts) {
                if (info.getEmail().equals(temp.getEmail())) {
                    info.setUserName(temp.getUserVirtualName());
                    info.setHeadIcon(temp.getThumbnail());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contactsAdapter.notifyDataSetChanged();
                        }
                    });
                    return;
                }
            }
        }
    }
}
