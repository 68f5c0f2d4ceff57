/*
 * Lets the user build a list of meeting members from grouped address-book contacts, phone
 * contacts, search suggestions or typed email addresses, and returns that list as the activity
 * result. Every way of picking a person calls setPersonSelected, which keeps selectedPersons
 * unique by email and refreshes the horizontal strip. Most picks also call updateGroupSelection,
 * which mirrors the choice into the per-group selection maps handed to the expandable list's
 * adapter. Groups and phone contacts are read by tasks, and a group's members are loaded only when
 * that group or its header is clicked. Typed text drives a local search whose suggestions come
 * back through searchHandler.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.AutoEamilReceiverAdapter;
import com.fendanix.hiibook.adapters.MeetSelPersonAdapter;
import com.fendanix.hiibook.adapters.PinnedHeaderExpandableAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.model.ContactsUpdateList;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.tasks.SaveContacterHandler;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.EmailUtils;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.cache.ACache;
import com.fendanix.hiibook.utils.grant.PermissionsManager;
import com.fendanix.hiibook.utils.grant.PermissionsResultAction;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 增减成员界面
 */
public class MeetAddPersonActivity extends BaseActivity {

    private static final String TAG = "MeetAddPersonActivity";

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;

    @BindView(R.id.searchEdit)
    AutoCompleteTextView searchEdit;

    @BindView(R.id.selPersonsRecycleView)
    RecyclerView selPersonsRecycleView;//选择出来的人列表显示
    private MeetSelPersonAdapter selPersonAdapter; // 适配器

    @BindView(R.id.listview_contact_group)
    FloatingGroupExpandableListView listviewContactGroup;
    private PinnedHeaderExpandableAdapter pinnedHeaderAdapter;
    private ExpandItemListener expandItemListener;

    private AutoEamilReceiverAdapter emailReceiverAdapter;         // 通讯录搜索适配器
    private ArrayList<ContactsInfo> phoneContacts = new ArrayList<>();    // 手机联系人
    /**
     * Maps a group code to its loaded members; after a load, "-1" maps to the phoneContacts list
     * itself.
     */
    private HashMap<String, ArrayList<ContactsInfo>> groupContacts = new HashMap<>();   // 通讯录中各个组别中的联系人
    /**
     * Listeners index this list by the expandable list's group position; after
     * LoadContactsInfosTask, index 0 holds the phone group "-1".
     */
    private List<ContactsGroup> contactGroups = new ArrayList<>();

    private HashMap<String, HashMap<String, ContactsInfo>> groupContactMaps = new HashMap<>(); // 存放组件选中的联系人 <所属组，<联系人邮箱地址,联系人>>
    /**
     * True marks a group as selected as a whole: onHeadClick then deselects it instead of
     * selecting it, and updateGroupSelection sets it false or drops it once one of its members is
     * removed.
     */
    private HashMap<String, Boolean> groupExpandedState = new HashMap<>(); // 各组别的状态，键值为所属组

    /**
     * Kept unique by email through setPersonSelected; this list is given to selPersonAdapter and
     * is put into the result intent by confirmSelection.
     */
    private ArrayList<ContactsInfo> selectedPersons = new ArrayList<>();// 当前选中的联系人
    /**
     * Intent key used both to read the preselected contacts and to return the final selection.
     */
    public static final String EXTRA_SEL_PERSONS = "extra_sel_persons";
    /**
     * Read from the cache in loadContacts before the request; an empty value makes onResponse save
     * the server list without comparing versions.
     */
    private String localVernum = "";//本地通讯录版本
    /**
     * Stays empty until onResponse sets it from the current user.
     */
    private String userEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_addperso_layout);
        ButterKnife.bind(this);
        // This creates selPersonAdapter and pinnedHeaderAdapter, which initListeners and
        // applyIntentSelection use, so it must run before them.
        initViews();
        initListeners();
        // Starts a task or a network request; applyIntentSelection below does not wait for the
        // contact groups loaded here.
        loadContacts();

        applyIntentSelection();
    }

    private void initViews() {
        headerBar.setTitle(getString(R.string.key_value_add_member));
        headerBar.setRightText(getString(R.string.linkman_search_confirm));

        // selectedPersons is passed to the adapter here, and each later change to that list is
        // followed by notifyDataSetChanged on it.
        selPersonAdapter = new MeetSelPersonAdapter(this, selectedPersons);
        //设置RecyclerView 布局管理器为 Linear类型
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        //设置格式
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selPersonsRecycleView.setLayoutManager(linearLayoutManager);
        //设置Adapter，把数据设置给RecyclerView
        selPersonsRecycleView.setAdapter(selPersonAdapter);

        //联系人展开列表
        pinnedHeaderAdapter = new PinnedHeaderExpandableAdapter(groupContacts, contactGroups, groupContactMaps,
                groupExpandedState, this);
        // Receives the adapter's selection callbacks: child item clicks go to setPersonSelected,
        // and header clicks select or deselect a whole group.
        expandItemListener = new ExpandItemListener();
        pinnedHeaderAdapter.setListener(expandItemListener);
        // The floating-group list is given its adapter through WrapperExpandableListAdapter, which
        // wraps pinnedHeaderAdapter.
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(pinnedHeaderAdapter);
        listviewContactGroup.setAdapter(wrapperAdapter);


        emailReceiverAdapter = new AutoEamilReceiverAdapter(this);
        searchEdit.setAdapter(emailReceiverAdapter);
        // Suggestions can appear after a single typed character.
        searchEdit.setThreshold(1);
        searchEdit.setDropDownBackgroundResource(R.drawable.drop_down_bg_color);
        // Anchoring the dropdown to the field itself puts the suggestions directly under it.
        searchEdit.setDropDownAnchor(searchEdit.getId());
    }

    private void initListeners() {
        headerBar.setRightImageClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        //适配器里点击事件
        selPersonAdapter.setOnRecyclerViewItemClickListener(new MeetSelPersonAdapter.OnRecyclerViewItemClickListener() {

            @Override
            public void onItemClick(View view, ContactsInfo contactsInfo) {
                // Tapping a selected person opens their detail page in contact mode.
                String email = contactsInfo.getEmail();
                startActivity(PersonalActivity.createIntent(currentActivity, email, PersonalActivity.MODE_CONTACT));
            }

            // Removal here is by object equality, unlike setPersonSelected, which matches by
            // email; the group state is then cleared for that email.
            @Override
            public void onItemDelete(View view, ContactsInfo contactsInfo) {
                //点击叉号
                selectedPersons.remove(contactsInfo);
                updateGroupSelection(contactsInfo, true);
                selPersonAdapter.notifyDataSetChanged();
            }
        });

        listviewContactGroup.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long
                    id) {
                // 点击联系人，进入详情页面
                if (pinnedHeaderAdapter.getEditMode()) {
                    // 编辑状态
                    pinnedHeaderAdapter.toggleContact(groupPosition, childPosition);
                    pinnedHeaderAdapter.notifyDataSetChanged();
                } else {
                    // Outside edit mode, the clicked child is looked up as
                    // groupContacts[groupCode][childPosition], and that person's detail page is
                    // opened.
                    ContactsGroup group = contactGroups.get(groupPosition);
                    String groupCode = group.getGroupCode();
                    ArrayList<ContactsInfo> contactsInfos = groupContacts.get(groupCode);
                    String email = contactsInfos.get(childPosition).getEmail();
                    startActivity(PersonalActivity.createIntent(currentActivity, email, PersonalActivity.MODE_CONTACT));
                }
                return false;
            }
        });

        listviewContactGroup.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ContactsGroup contactsGroup = contactGroups.get(groupPosition);
                // Fills the group's members on first click; returning false leaves expanding and
                // collapsing to the list's default handling.
                loadGroupContacts(contactsGroup);
                pinnedHeaderAdapter.notifyDataSetChanged();
                return false;
            }
        });

        searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current link-user list, which searchHandler
                // replaces on each search result.
                LinkUser currentLinkUser = emailReceiverAdapter.getLinkUsers().get(position);
                ContactsInfo contactsInfo = currentLinkUser.generateContactsInfo();
                setPersonSelected(contactsInfo, false);
                updateGroupSelection(contactsInfo, false);
                // Clearing the text calls onTextChanged again with an empty string, which sends a
                // null result to searchHandler and closes the suggestions.
                searchEdit.setText("");
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A space ends an entry: non-blank text containing a space, such as an address
                // followed by a space, is validated as an email, while text without a space only
                // runs a suggestion search.
                if (s.toString().lastIndexOf(" ") != -1 && s.toString().trim().
                        length() > 0) {
                    String content = s.toString().trim();
                    // checkEmail returns null for a valid address and otherwise the message shown
                    // in the toast; an invalid entry stays in the field.
                    String returnMessage = EmailUtils.checkEmail(content);
                    if (returnMessage != null) {
                        Toast.makeText(currentActivity, returnMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        // An address that is already selected is skipped, but the field is still
                        // cleared.
                        if (!isEmailSelected(content)) {
                            ContactsInfo contactsInfo = PersonController.getInstance(getApplication())
                                    .getContactsInfo(content,
                                            userLocal.getEmail());
                            setPersonSelected(contactsInfo, false);
                            updateGroupSelection(contactsInfo, false);
                        }
                        searchEdit.setText("");
                    }
                } else {
                    if (s.toString().trim().contentEquals("")) {
                        // Blank text is answered directly with a null result, which empties and
                        // closes the suggestions.
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = null;
                        searchHandler.sendMessage(msg);
                    } else {
                        // searchHandler acts only on what 0, the code passed here with it.
                        MessageLocalController.getInstance(getApplication()).searchLinkUsers(s.toString().toString(),
                                searchHandler, 0);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter is handled, and it is always consumed, even when the
                // field is blank. The same validation as the space path runs, but with a fixed
                // error text.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    String email = searchEdit.getText().toString().trim();
                    if (email.length() > 0) {
                        String returnMessage = EmailUtils.checkEmail(email);
                        if (returnMessage != null) {
                            Toast.makeText(currentActivity, getString(R.string.email_address_not_effective),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (!isEmailSelected(email)) {
                                ContactsInfo contactsInfo = PersonController.getInstance(getApplication())
                                        .getContactsInfo
                                                (email,
                                                userLocal.getEmail());
                                setPersonSelected(contactsInfo, false);
                                updateGroupSelection(contactsInfo, false);
                            }
                            searchEdit.setText("");
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Linear scan by exact, case-sensitive email match over the current selection.
     */
    private boolean isEmailSelected(String email) {
        for (ContactsInfo info : selectedPersons) {
            if (info.getEmail().equals(email)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否还需读取传入的已选联系人
     */
    private boolean intentPending = true;

    /**
     * The flag limits the preselection to one pass per activity instance; each passed contact is
     * added and mirrored into its group like a manual pick, and an absent or empty extra changes
     * nothing.
     */
    private void applyIntentSelection() {
        if (intentPending) {
            intentPending = false;
            Intent intent = getIntent();
            if (intent != null) {
                ArrayList<ContactsInfo> list = intent.getParcelableArrayListExtra(EXTRA_SEL_PERSONS);
                if (list != null && list.size() != 0) {
                    for (ContactsInfo contactsInfo : list) {
                        setPersonSelected(contactsInfo, false);
                        updateGroupSelection(contactsInfo, false);
                    }
                }
            }
        }
    }

    /**
     * 确认选择结果
     */
    private void confirmSelection() {
        // An empty selection finishes without setting a result, so the caller receives the default
        // RESULT_CANCELED with no data.
        if (selectedPersons.size() > 0) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(EXTRA_SEL_PERSONS, selectedPersons);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void loadContacts() {
        // When an ungrouped group exists for the user, groups are read through ContactsController
        // on a task; otherwise the server list is requested with the cached version number.
        if (ContactsController.getInstance().hasUngroupedGroup(userLocal.getEmail())) {
            loadContactsInfos();
        } else {
            // Cache key is userEmail + "vernum", the same key SaveContacterHandler writes.
            localVernum = ACache.get(MyApplication.getInstance()).getAsString(userEmail + "vernum");
            LogUtil.debug(TAG, "vernum:" + localVernum);
            // The request carries the cached version as parameter vernum and uses TAG as its tag.
            PostRequest postRequest = OkHttpUtils.post((Constant.BASE_URL + "/secret/findContactViewList"))
                    .tag(TAG).params("vernum", localVernum).setCertificates(new InputStream[0]);
            // The callback only shows and hides progress, posts ContactsEvent and may queue a save
            // of the returned list.
            postRequest.execute(new ContactsBookCallBack(ContactsUpdateList.class, this));
        }
    }

    private void loadContactsInfos() {
        LoadContactsInfosTask loadInfos = new LoadContactsInfosTask();
        // phoneContacts is handed to the task, which fills it when it is empty.
        loadInfos.execute(phoneContacts);
    }

    private void loadGroupContacts(ContactsGroup group) {
        // "-1" is the code both load tasks give the phone-contacts group.
        if ("-1".equals(group.getGroupCode())) {
            // 手机联系人
            loadPhoneContacts();
        } else if (groupContacts.get(group.getGroupCode()) == null || groupContacts
                .get(group.getGroupCode()).size() <= 0) {
            // Other groups are read once: a missing or empty entry, like the shared empty list set
            // after the initial load, triggers a read, and a non-null result replaces it.
            ArrayList<ContactsInfo> contactsInfos = ContactsController.getInstance().getContactsInGroup(group
                    .getGroupCode(), userLocal.getEmail());
            if (contactsInfos != null) {
                groupContacts.put(group.getGroupCode(), contactsInfos);
                pinnedHeaderAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadPhoneContacts() {
        // Nothing is reloaded once phone contacts exist; on API 23 and above, READ_CONTACTS is
        // requested at runtime first.
        if (phoneContacts.size() <= 0) {
            // 6.0以上需要动态获取权限
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                PermissionsManager.getInstance().requestPermissions(this, new
                                String[]{"android.permission.READ_CONTACTS"},
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                // The emptiness check is repeated inside the callback, so a grant
                                // arriving after the list was filled starts no second load.
                                if (phoneContacts.size() == 0) {
                                    LoadPhoneContactsTask loadPhone = new LoadPhoneContactsTask();
                                    loadPhone.execute(phoneContacts);
                                }
                            }

                            @Override
                            public void onDenied(String permission) {
                                Toast.makeText(currentActivity, getString(R.string
                                        .tip_permission_open), Toast.LENGTH_SHORT).show();
                            }
                        });
            } else if (phoneContacts.size() == 0) {
                LoadPhoneContactsTask loadPhone = new LoadPhoneContactsTask();
                loadPhone.execute(phoneContacts);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are forwarded to PermissionsManager, through which loadPhoneContacts made its
        // request.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * 从好友组件设置选中状态
     *
     * @param contactsInfo 联系人
     * @param delete       true：删除，false：添加
     */
    private void setPersonSelected(ContactsInfo contactsInfo, boolean delete) {
        // 查询当前选中状态
        boolean selected = true;
        // Finds the entry with the same email; a match means the person is already selected, so an
        // add does nothing and a delete removes that entry.
        for (ContactsInfo info : selectedPersons) {
            if (info.getEmail().equals(contactsInfo.getEmail())) {
                // The loop breaks right after removing, so the for-each iterator is never advanced
                // over the changed list, which would throw ConcurrentModificationException.
                if (delete) {
                    selectedPersons.remove(info);
                    selPersonAdapter.notifyDataSetChanged();
                }
                selected = false;
                break;
            }
        }
        // Only a person with no email match is appended.
        if (selected && !delete) {
            selectedPersons.add(contactsInfo);
            selPersonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 同步组件选中状态<br>
     *
     * @param contactsInfo 联系人
     * @param delete       true：不选中，false：选中
     */
    private void updateGroupSelection(ContactsInfo contactsInfo, boolean delete) {
        int index, subIndex;
        String group = contactsInfo.getGroupCode();
        // A contact with a null or empty group code leaves the group state untouched.
        if (!TextUtils.isEmpty(group)) {
            HashMap<String, ContactsInfo> groupSelectedContacts = groupContactMaps.get(group);
            if (delete) {
                if (groupSelectedContacts != null) {
                    groupSelectedContacts.remove(contactsInfo.getEmail());
                    groupContactMaps.put(group, groupSelectedContacts);

                    // If the group was flagged as selected as a whole, the flag becomes false, or
                    // is removed when no member of the group remains selected.
                    boolean expanded = groupExpandedState.get(group);
                    if (expanded) {
                        if (groupSelectedContacts.size() == 0) {
                            groupExpandedState.remove(group);
                        } else {
                            groupExpandedState.put(group, false);
                        }
                    }

                    // 更新视图
                    pinnedHeaderAdapter.notifyDataSetChanged();
                }
            } else if (groupSelectedContacts == null || !groupSelectedContacts.containsKey(contactsInfo.getEmail())) {
                // Adds go through the adapter's toggleContact, so they need the group's member
                // list already in groupContacts; without it nothing is toggled.
                ArrayList<ContactsInfo> contactsInfos = groupContacts.get(group);
                if (contactsInfos != null) {
                    subIndex = -1;
                    index = -1;
                    // subIndex becomes the member's position by email and index the group's
                    // position by code; both start at -1 for not found.
                    for (int i = 0; i < contactsInfos.size(); i++) {
                        if (contactsInfos.get(i).getEmail().equals(contactsInfo.getEmail())) {
                            subIndex = i;
                            break;
                        }
                    }
                    for (int i = 0; i < contactGroups.size(); i++) {
                        if (contactGroups.get(i).getGroupCode().equals(contactsInfo.getGroupCode())) {
                            index = i;
                            break;
                        }
                    }
                    if (index > 0 && subIndex > 0) {
                        pinnedHeaderAdapter.toggleContact(index, subIndex);
                    }
                }
            }
        }
    }

    /**
     * 选择事件
     */
    private class ExpandItemListener implements ContactNewBookActivity.OnExpandItemClickListener {

        @Override
        public void onSelectionChanged(HashMap<String, HashMap<String, ContactsInfo>> groupContacts,
                                       HashMap<String,
                                               Boolean> groupExpandedState) {


        }

        @Override
        public void onChildItemClick(ContactsInfo contact, int position) {
            // position -1 is the adapter's signal to deselect; any other value selects, and
            // setPersonSelected ignores repeats by email.
            if (position == -1) {
                // 取消选中该联系人
                setPersonSelected(contact, true);
            } else {
                setPersonSelected(contact, false);
            }
        }

        @Override
        public void onHeadClick(View view, int groupPosition) {

            ContactsGroup group = contactGroups.get(groupPosition);
            String groupCode = group.getGroupCode();
            // containsKey comes first because get on a missing key returns null, which would throw
            // when unboxed. A group flagged true is deselected as a whole; otherwise its members
            // are loaded first, so selectGroup has them.
            if (groupExpandedState.containsKey(groupCode) && groupExpandedState.get(groupCode)) {
                // 取消该组选中
                pinnedHeaderAdapter.deselectGroup(groupPosition);
            } else {
                loadGroupContacts(group);
                pinnedHeaderAdapter.selectGroup(groupPosition);
            }
            pinnedHeaderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载联系人
     */
    private class LoadContactsInfosTask extends SafeTask<ArrayList<ContactsInfo>, Integer, List<ContactsGroup>> {
        @Override
        protected List<ContactsGroup> doInBackgroundSafely(ArrayList<ContactsInfo>... params) throws Exception {
            // 读取所有分组
            List<ContactsGroup> cgList = ContactsController.getInstance().getGroups(userLocal.getEmail());
            ContactsGroup phoneContact = new ContactsGroup();
            phoneContact.setGroupCode("-1");
            phoneContact.setGroupName(getString(R.string.tip_telephone_contact));
            phoneContact.setContactsCount(0);
            // Phone contacts are read only when the list is empty; an exception from the read is
            // printed and swallowed, so the phone group is still added with the count the list
            // then holds.
            if (params[0].size() == 0) {
                // 首次加载本地通讯录
                try {
                    params[0].clear();
                    ArrayList<ContactsInfo> phoneContacts = ContactsController.getInstance()
                            .loadPhoneContactInfos(4000, 0);
                    if (phoneContacts != null && phoneContacts.size() > 0) {
                        params[0].addAll(phoneContacts);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            phoneContact.setContactsCount(params[0].size());
            // The phone group goes first, at position 0.
            cgList.add(0, phoneContact);
            return cgList;
        }

        @Override
        protected void onPostExecuteSafely(List<ContactsGroup> result, Exception e) throws Exception {
            super.onPostExecuteSafely(result, e);
            // These are the collections handed to pinnedHeaderAdapter in initViews, which is why
            // the adapter is notified below.
            contactGroups.clear();
            groupContacts.clear();
            ArrayList<ContactsInfo> defaultContact = new ArrayList<>();
            if (result != null) {
                // Every group code maps to one shared empty list until loadGroupContacts puts a
                // real list for it.
                for (ContactsGroup group : result) {
                    groupContacts.put(group.getGroupCode(), defaultContact);
                }
            }
            contactGroups.addAll(result);
            // "-1" then maps to the phoneContacts field itself, the list the background step
            // filled.
            groupContacts.put("-1", phoneContacts);
            pinnedHeaderAdapter.notifyDataSetChanged();
            // All groups start collapsed after a reload.
            for (int i = 0; i < pinnedHeaderAdapter.getGroupCount(); i++) {
                listviewContactGroup.collapseGroup(i);
            }
        }
    }

    private class LoadPhoneContactsTask extends SafeTask<ArrayList<ContactsInfo>, Integer, ContactsGroup> {

        @Override
        protected ContactsGroup doInBackgroundSafely(ArrayList<ContactsInfo>... params) throws Exception {
            // Reads phone contacts the same way as LoadContactsInfosTask, without reading the
            // groups.
            ContactsGroup phoneContact = new ContactsGroup();
            phoneContact.setGroupCode("-1");
            phoneContact.setGroupName(getString(R.string.tip_telephone_contact));
            phoneContact.setContactsCount(0);
            if (params[0].size() == 0) {
                // 首次加载本地通讯录
                try {
                    params[0].clear();
                    ArrayList<ContactsInfo> phoneContacts = ContactsController.getInstance()
                            .loadPhoneContactInfos(4000, 0);
                    if (phoneContacts != null && phoneContacts.size() > 0) {
                        params[0].addAll(phoneContacts);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            phoneContact.setContactsCount(params[0].size());
            return phoneContact;
        }

        @Override
        protected void onPostExecuteSafely(ContactsGroup result, Exception e) throws Exception {
            super.onPostExecuteSafely(result, e);
            // The "-1" entry is bound only when the phone group is already in contactGroups, that
            // is, after LoadContactsInfosTask has finished.
            if (phoneContacts.size() > 0) {
                for (ContactsGroup contactsGroup : contactGroups) {
                    if ("-1".equals(contactsGroup.getGroupCode())) {
                        groupContacts.put("-1", phoneContacts);
                        break;
                    }
                }
                pinnedHeaderAdapter.notifyDataSetChanged();
            }
        }
    }

    private class ContactsBookCallBack extends GsonCallback<ContactsUpdateList> {
        public ContactsBookCallBack(Class<ContactsUpdateList> parseClass, Context context) {
            super(parseClass, context);
        }

        /**
         * Shows progress before the request; onAfter and onResponse both hide it and post
         * ContactsEvent.
         */
        @Override
        public void onBefore(BaseRequest request) {
            super.onBefore(request);
            showProgress(getString(R.string.loading_message));
        }

        @Override
        public void onAfter(boolean isNetError, ContactsUpdateList result, Call call, @Nullable Response response, @Nullable Exception
                e) {
            super.onAfter(isNetError, result, call, response, e);
            hideProgress();
            EventBus.getDefault().post(new ContactsEvent());
        }

        @Override
        public void onResponse(boolean isFromCache, ContactsUpdateList data, Request request, @Nullable Response
                response) {
            hideProgress();
            EventBus.getDefault().post(new ContactsEvent());
            if (data != null) {
                String serverNum = data.getVernum();
                LogUtil.debug(TAG, "serverNum:" + serverNum);
                // The current user is re-read, so the save is queued under that user's email.
                userLocal = MyApplication.getInstance().getCurrentUser();
                userEmail = userLocal.getEmail();
                // The comparison uses localVernum read when the request was made;
                // SaveContacterHandler caches the server version once the contacts are written.
                // Contacts are saved when there is no local version or the server's is higher:
                // local "12", server "15" saves; server "12" skips.
                if (!StringUtils.isEmpty(serverNum)) {
                    if (StringUtils.isEmpty(localVernum)) {
                        LogUtil.debug(TAG, "----the first update local db ------");
                        MyApplication.getInstance().getTaskWorker().enqueue(new SaveContacterHandler(data, userEmail));
                    } else {
                        // Both versions are parsed as decimal ints, so a value that is not numeric
                        // throws NumberFormatException here.
                        int serverVernum = Integer.parseInt(serverNum);
                        int localVernumValue = Integer.parseInt(localVernum);
                        if (serverVernum > localVernumValue) {
                            LogUtil.debug(TAG, "----start update local db ------");
                            MyApplication.getInstance().getTaskWorker().enqueue(new SaveContacterHandler(data, userEmail));
                        }
                    }
                }
            }
        }
    }

    /**
     * Created while the activity is constructed on the UI thread, so it handles messages on the
     * main looper; onTextChanged posts to it directly and also passes it to searchLinkUsers.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // obj is taken as a list of LinkUser; a non-null list replaces the adapter's
                    // list, and a null one empties it.
                    List<LinkUser> linkUsers = (List<LinkUser>) msg.obj;
                    if (linkUsers != null) {
                        emailReceiverAdapter.getLinkUsers().clear();
                        emailReceiverAdapter.getLinkUsers().addAll(linkUsers);
                        emailReceiverAdapter.notifyDataSetChanged();
                        // The dropdown is shown or closed only while the field is visible.
                        if (searchEdit.isShown()) {
                            searchEdit.showDropDown();
                        }
                    } else {
                        emailReceiverAdapter.getLinkUsers().clear();
                        emailReceiverAdapter.notifyDataSetChanged();
                        if (searchEdit.isShown()) {
                            searchEdit.dismissDropDown();
                        }
                    }
                    break;
            }
        }
    };
}
