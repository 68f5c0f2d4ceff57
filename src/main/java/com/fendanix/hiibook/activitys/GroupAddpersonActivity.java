/*
 * Lets the user pick contacts that are not yet in any group and add them to the group passed in
 * the intent. onCreate closes the screen at once if there is no local user. Otherwise it builds
 * the list and header in initViews, fills the shared contactsInfos list in loadContacts, prepares
 * the menu dialog and subscribes to EventBus. Selections reach selectedContacts through the
 * adapter's callback. The save button then stamps them with the group, stores them through
 * ContactsController, posts a ContactsEvent and finishes. A background EventBus handler refreshes
 * names and icons in contactsInfos and redraws the list on the UI thread.
 */
package com.fendanix.hiibook.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.enums.ContactUpdateEnum;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.AbsListViewOverScrollDecorAdapter;

/**
 * Description: 从联系人列表中选中联系人，添加到群组
 */

public class GroupAddpersonActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra keys; initViews reads the group as a Parcelable and the page title as a String
     * under these names.
     */
    public static final String EXTRA_CONTACTS_GROUP = "extra_acontactsgroup_tag";
    public static final String EXTRA_PAGE_TITLE = "extra_page_title_tag";
    public static final String EXTRA_CONTACT_LIST_SEL = "extra_contact_list_sel_tag";

    private final String logTag = "ContactsGroupAddpersonActivity";

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.listview_contacts)
    ListView listviewContacts;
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
    @BindView(R.id.no_data_layout)
    View nodataView;

    private ContactsGroup contactsGroup;

    private View headerView;
    private RelativeLayout emptyView;

    /**
     * loadContacts refills this list in place rather than replacing it. The adapter, the cancel
     * handler, the empty-state observer and the event handler all read it.
     */
    private List<ContactsInfo> contactsInfos = new ArrayList<ContactsInfo>();
    private ContactsListAdapter contactsAdapter = null;
    private String pageTitle = "联系人";
    private RelativeLayout menuLayout;

    private Dialog menuDialog = null;
    private View dialogItem1;
    private View dialogItem2;
    /**
     * Set only by the adapter's selection callback, so it stays null until the user first changes
     * a selection.
     */
    private List<ContactsInfo> selectedContacts = null;

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    };

    /**
     * Keeps the no-data view in step with contactsInfos on every adapter change: shown when the
     * list is empty, hidden otherwise. Registered in initViews and unregistered in
     * onDestroy.
     */
    private DataSetObserver emptyStateObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (nodataView != null) {
                if (contactsInfos.size() > 0) {
                    nodataView.setVisibility(View.GONE);
                } else {
                    nodataView.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactsgroup_addlist);
        ButterKnife.bind(this);
        // userLocal comes from BaseActivity and supplies the email used to load and save contacts.
        // Without it the screen closes before any view, adapter or subscription is set up.
        if (userLocal == null) {
            finish();
            return;
        }
        // Order matters: initViews creates emptyView and contactsAdapter, and
        // loadContacts needs both.
        initViews();
        loadContacts();
        initMenuDialog();

        // Registered last, so events can only arrive once contactsInfos and the adapter exist;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * 获取数据,初始化本页面元素
     */
    private void initViews() {
        emptyView = (RelativeLayout) findViewById(R.id.empty);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Whenever extras are present, this replaces the default title with whatever the extra
            // holds.
            pageTitle = bundle.getString(GroupAddpersonActivity.EXTRA_PAGE_TITLE);
            contactsGroup = bundle.getParcelable(GroupAddpersonActivity.EXTRA_CONTACTS_GROUP);
        }
        // A group is required because saveSelectedContacts reads its group code.
        if (contactsGroup == null) {
            Log.info(logTag, "contactsGroup is null");
            finish();
        }
        headerBar.setTitle(pageTitle);
        headerBar.setRightImageResource(R.drawable.button_personal_mdfsave_sel);
        // The save icon is the only path that writes the selection to storage.
        headerBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelectedContacts();
            }
        });
        new VerticalOverScrollBounceEffectDecorator(new AbsListViewOverScrollDecorAdapter(listviewContacts), 1.0F, 1.0F,
                -2.0F);
        // Inflated without a parent; its label comes from a string resource, and taps on it are
        // handled in onItemClick.
        headerView = View.inflate(this, R.layout.layout_groupdetail_add, null);
        ((TextView) headerView.findViewById(R.id.tv_group_name)).setText(getString(R.string.add_person_page_title));
        contactsAdapter = new ContactsListAdapter(this);
        contactsAdapter.setItems(contactsInfos);
        // The header is added before setAdapter, which older Android versions require. It then
        // sits at list position 0, the position onItemClick checks.
        listviewContacts.addHeaderView(headerView);
        listviewContacts.setAdapter(contactsAdapter);
        contactsAdapter.setListView(listviewContacts);
        listviewContacts.setOnItemClickListener(this);
        // The adapter reports the current selection as a list. The reference is kept as is, and
        // buildSelectedContacts later edits those same entries.
        contactsAdapter.setmOnSelectedListener(new ContactsListActivity.OnSelectedContactsListener() {
            @Override
            public void onSelectedContacts(List<ContactsInfo> contactsInfos) {
                selectedContacts = contactsInfos;
            }
        });
        // Registered after setItems, so the notify in loadContacts already updates the
        // no-data view.
        contactsAdapter.registerDataSetObserver(emptyStateObserver);
    }

    private void initMenuDialog() {
        // Built once and reused; both dialog items share menuClickListener, and a tap outside the
        // dialog dismisses it.
        menuDialog = new Dialog(this, R.style.add_dialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ui_dialog_contacts_list_menu, null);
        dialogItem1 = view.findViewById(R.id.item1);
        dialogItem2 = view.findViewById(R.id.item2);
        menuDialog.setContentView(view);
        menuDialog.setCanceledOnTouchOutside(true);

        dialogItem1.setOnClickListener(menuClickListener);
        dialogItem2.setOnClickListener(menuClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the adapter is missing when the activity finished early without a local user
        if (contactsAdapter != null) {
            contactsAdapter.unregisterDataSetObserver(emptyStateObserver);
        }
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.view_create_meet, R.id.view_send_mail, R.id.view_delete_group, R.id.view_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_create_meet:
                break;
            case R.id.view_send_mail:
                break;
            case R.id.view_delete_group:
                break;
            case R.id.view_cancel:
                // Leaving selection mode empties the selection list and swaps the toolbar back for
                // the header bar. It also clears every contact's isSelected flag and redraws, so
                // no row still shows as selected.
                if (selectedContacts != null && selectedContacts.size() > 0) {
                    selectedContacts.clear();
                }
                viewContactsToolbar.setVisibility(View.GONE);
                headerBar.setVisibility(View.VISIBLE);
                if (contactsInfos != null && contactsInfos.size() > 0) {
                    for (int i = 0; i < contactsInfos.size(); i++) {
                        contactsInfos.get(i).isSelected = false;
                    }
                }
                contactsAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void loadContacts() {
        contactsInfos.clear();
        // The controller is asked only for contacts without a group for this user's email; a null
        // result is treated as an empty list.
        List<ContactsInfo> list = ContactsController.getInstance().getUngroupedLinkUserContacts(userLocal.getEmail());
        if (list != null) {
            contactsInfos.addAll(list);
        }
        // emptyView is toggled only here, while nodataView follows emptyStateObserver on every
        // adapter change.
        if (contactsInfos.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listviewContacts.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // This notify redraws the rows and also fires emptyStateObserver.
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * 选中的联系人加入到群组中
     */
    private void saveSelectedContacts() {
        // Each selected contact is stamped with this group's code before being saved under the
        // user's email.
        List<ContactsInfo> result = buildSelectedContacts(contactsGroup.getGroupCode());
        ContactsController.getInstance().saveContacts(result, userLocal.getEmail());

        // The event carries the same list that was just saved, so subscribers see the new group
        // code and update flag.
        ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_add);
        event.setContactsInfos(result);
        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * 构建选中联系人的联系人列表
     */
    private List<ContactsInfo> buildSelectedContacts(String groupCode) {
        // Returns null, not an empty list, when nothing is selected.
        List<ContactsInfo> result = null;

        if (selectedContacts == null
                || selectedContacts.size() == 0) {
            return result;
        }
        // Entries are changed in place and the same list instance is returned. Example: two
        // selected contacts and groupCode "g1" leave both with group code "g1", isUpdate 1 and
        // isSelected false.
        for (int i = 0; i < selectedContacts.size(); i++) {
            selectedContacts.get(i).setGroupCode(groupCode);
            // 标记本次联系人的同步状态
            selectedContacts.get(i).setIsUpdate(1);
            // 清空选择状态的标识
            selectedContacts.get(i).isSelected = false;
        }

        result = selectedContacts;
        return result;
    }

    /**
     * Runs on a background thread, so the list redraw is posted to the UI thread through
     * runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event) {
        // Only modify actions are handled. Contacts are matched by email, and only the first match
        // gets the new virtual name and thumbnail before the loop stops.
        if (event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY)
        {
            LinkUser linkUser = event.linkUser;
            for (ContactsInfo contactsInfo : contactsInfos)
            {
                if (contactsInfo.getEmail().equals (linkUser.getEmail()))
                {
                    contactsInfo.setUserName (linkUser.getUserVirtualName());
                    contactsInfo.setHeadIcon (linkUser.getThumbnail());

                    runOnUiThread (new Runnable() {
                        @Override
                        public void run() {
                            contactsAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getHeaderViewsCount() - 1 is the last header, the one added in initViews. With that
        // single header the count is 1, so position 0 opens AddLinkManActivity, while contact rows
        // do nothing here.
        if (position == listviewContacts.getHeaderViewsCount() - 1) {
            startActivity (new Intent(this, AddLinkManActivity.class));
        }
    }
}
