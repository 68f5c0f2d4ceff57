/*
 * Shows the logged-in user's active linked contacts in a selectable list and, when the header's
 * save image is tapped, files the chosen ones under the group passed in the intent. onCreate binds
 * views, builds the adapter in initViews, fills contactsInfos in loadContacts, prepares a menu
 * dialog and registers with EventBus; onDestroy undoes the observer and bus registration. The
 * adapter reports selections into selectedContacts, which saveContacts tags with the group code,
 * saves and broadcasts before closing. Link-user changes arriving on the bus patch matching rows.
 */
package com.fendanix.hiibook.activitys;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.enums.ContactUpdateEnum;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ResourceUtils;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.AbsListViewOverScrollDecorAdapter;

public class ContactsGroupAddpersonActivity extends BaseActivity {
    private final String TAG ="ContactsGroupAddpersonActivity";
    @BindView(R.id.header_bar) TitleHeaderBar headerBar;
    @BindView(R.id.setReadIcon) ImageView setReadIcon;
    @BindView(R.id.view_create_meet) RelativeLayout viewCreateMeet;
    @BindView(R.id.topIcon) ImageView topIcon;
    @BindView(R.id.topText) TextView topText;
    @BindView(R.id.view_send_mail) RelativeLayout viewSendMail;
    @BindView(R.id.imv_del_menu) ImageView imvDelMenu;
    @BindView(R.id.tv_del_title) TextView tvDelTitle;
    @BindView(R.id.view_delete_group) RelativeLayout viewDeleteGroup;
    @BindView(R.id.cancleIcon) ImageView cancleIcon;
    @BindView(R.id.view_cancel) RelativeLayout viewCancel;
    @BindView(R.id.view_contacts_toolbar) LinearLayout viewContactsToolbar;
    @BindView(R.id.searchHideLine) View searchHideLine;
    @BindView(R.id.edit_Text) TextView editText;
    @BindView(R.id.search_icon) TextView searchIcon;
    @BindView(R.id.search_text) TextView searchText;
    @BindView(R.id.edit_frame) RelativeLayout editFrame;
    @BindView(R.id.listview_contacts) ListView listviewContacts;
    @BindView(R.id.no_data_layout) View nodataView;

    /**
     * Target group read from EXTRA_CONTACT_GROUP; its group code is stamped onto every saved
     * contact.
     */
    private ContactsGroup contactsGroup;

    /** 通讯录联系人列表. */
    private List<ContactsInfo> contactsInfos = new ArrayList<ContactsInfo>();
    /**
     * 适配器.
     */
    private ContactsListAdapter adapter = null;

    /**
     * Intent extra keys read in initViews: the group, the page title and a list of preselected
     * contacts.
     */
    public static final String EXTRA_CONTACT_GROUP = "extra_acontactsgroup_tag";

    public static final String EXTRA_PAGE_TITLE = "extra_page_title_tag";

    public static final String EXTRA_CONTACT_LIST_SEL = "extra_contact_list_sel_tag";

    private List<ContactsInfo> preselectedContacts;

    /**
     * 标题
     */
    private String title = ResourceUtils.getString(R.string.title_contacts);

    /**
     * Dialog built by initMenuDialog; its two item views share menuClickListener.
     */
    private Dialog menuDialog = null;
    private View menuItem1, menuItem2;

    /** 选择的联系人 */
    private List<ContactsInfo> selectedContacts = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);
        ButterKnife.bind(this);

        // initViews must come before loadContacts, because it creates the adapter and registers
        // dataObserver, which loadContacts' notifyDataSetChanged relies on; that first
        // notification then sets the no-data view.
        initViews();
        loadContacts();
        initMenuDialog();
        // Registered last and unregistered in onDestroy; onEventLinkUserLocalUpdate receives posts
        // from here on.
        EventBus.getDefault().register(this);
    }

    /**
     * 读取页面参数并初始化列表.
     */
    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With extras present, title takes the extra's value in place of the default contacts
            // title.
            title = bundle.getString(EXTRA_PAGE_TITLE);
            contactsGroup = bundle.getParcelable(EXTRA_CONTACT_GROUP);
            preselectedContacts = bundle.getParcelableArrayList(EXTRA_CONTACT_LIST_SEL);
        }

        // finish() only asks the activity to close; the rest of initViews still runs with
        // contactsGroup null.
        if (contactsGroup == null) {
            Log.info(TAG,"contactsGroup is null");
            finish();
        }

        editFrame.setVisibility(View.GONE);
        headerBar.setTitle(title);
        headerBar.setRightImageResource(R.drawable.button_personal_mdfsave_sel);
        headerBar.setRightImageClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                saveContacts();
            }
        });
        // Adds a bounce effect when the list is dragged past its ends.
        new VerticalOverScrollBounceEffectDecorator(new AbsListViewOverScrollDecorAdapter(listviewContacts),
            1.0f, 1.0f, -2f);
        // The adapter is handed the same contactsInfos list that loadContacts clears and refills
        // before notifying it.
        adapter = new ContactsListAdapter(this);
        adapter.setItems(contactsInfos);

        listviewContacts.setAdapter(adapter);
        adapter.setListView(listviewContacts);

        // Whenever the adapter reports a selection, selectedContacts is replaced by the list it
        // passes; saveContacts and the cancel button act on that list.
        adapter.setmOnSelectedListener(new ContactsListActivity.OnSelectedContactsListener() {
            @Override public void onSelectedContacts(List<ContactsInfo> list) {
                selectedContacts = list;
            }
        });

        adapter.registerDataSetObserver(dataObserver);
    }

    private void initMenuDialog() {
        // The layout is inflated with no parent and set as the dialog content; tapping outside
        // dismisses the dialog.
        menuDialog = new Dialog(this, R.style.add_dialog);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.ui_dialog_contacts_list_menu, null);

        menuItem1 = layout.findViewById(R.id.item1);
        menuItem2 = layout.findViewById(R.id.item2);

        menuDialog.setContentView(layout);
        menuDialog.setCanceledOnTouchOutside(true);

        menuItem1.setOnClickListener(menuClickListener);
        menuItem2.setOnClickListener(menuClickListener);
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {

            }
        }
    };

    @Override protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in initViews and onCreate so neither the adapter nor the
        // bus keeps calling into a destroyed activity.
        adapter.unregisterDataSetObserver(dataObserver);
        EventBus.getDefault().unregister(this);
    }


    @OnClick({ R.id.view_create_meet, R.id.view_send_mail, R.id.view_delete_group, R.id.view_cancel })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_cancel:
                // Cancel empties the selection in place, swaps the selection toolbar back for the
                // header bar, clears isSelected on every contact and redraws the list.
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
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 加载可选的联系人.
     */
    private void loadContacts() {
        // Rebuilds contactsInfos from the active link users of the logged-in user's email, one
        // ContactsInfo per user; a null result leaves the list empty, and the notification then
        // shows the no-data view.
        contactsInfos.clear();
        List<LinkUser> activeLinkUsers =
            PersonController.getInstance(getApplication()).getActiveLinkUsers(userLocal.getEmail());

        if (activeLinkUsers != null) {
            for(LinkUser linkUser : activeLinkUsers){
                ContactsInfo contactsInfo = linkUser.generateContactsInfo();
                contactsInfos.add(contactsInfo);
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void saveContacts() {
        // currentSelectedContacts is null when nothing is selected, and that null is passed on to
        // both the save call and the event.
        List<ContactsInfo> currentSelectedContacts =
            collectSelectedContacts(contactsGroup.getGroupCode());
        ContactsController.getInstance().saveContacts(currentSelectedContacts, userLocal.getEmail());

        // 通知更新列表
        ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_add);
        event.setContactsInfos(currentSelectedContacts);
        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * 将选择的联系人归入指定分组, 没有选择时返回 null.
     */
    private List<ContactsInfo> collectSelectedContacts(String groupId) {
        List<ContactsInfo> result = null;
        if (this.selectedContacts != null && this.selectedContacts.size() != 0) {
            for (int i = 0; i < this.selectedContacts.size(); i++) {
                ContactsInfo info = this.selectedContacts.get(i);
                info.setGroupCode(groupId);
                info.setIsUpdate(1);//add
                info.isSelected = false;
            }
            result = this.selectedContacts;
        }else{
            result = null;
        }
        return result;
    }

    /**
     * Runs after each notifyDataSetChanged: shows nodataView when contactsInfos is empty and hides
     * it otherwise; it does nothing while nodataView is null.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override public void onChanged() {
            super.onChanged();
            if(nodataView != null) {
                if (contactsInfos.size() > 0) {
                    nodataView.setVisibility(View.GONE);
                } else {
                    nodataView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Runs on a background thread, so only the row data is changed here and the adapter refresh is
     * posted to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event) {

        // Only modify actions are handled; the first contact whose email matches gets the new
        // virtual name and thumbnail, then the loop stops.
        if (event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY) {
            LinkUser linkUser = event.linkUser;
            for (ContactsInfo contactsInfo : contactsInfos) {
                if (contactsInfo.getEmail().equals(linkUser.getEmail())) {
                    contactsInfo.setUserName(linkUser.getUserVirtualName());
                    contactsInfo.setHeadIcon(linkUser.getThumbnail());
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                }
            }

        }
    }

}
