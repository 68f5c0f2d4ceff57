/*
 * Shows the signed-in user's contacts as a floating-header expandable list of groups. A synthetic
 * phone-contacts group with code "-1" is placed first and filled from the device address book. On
 * create, the screen loads groups from the local database when the ungrouped group exists.
 * Otherwise it posts the cached version number to the server, and the callback queues a save and
 * posts a ContactsEvent that reloads from the database. Each group's contacts are loaded when it
 * is first clicked. The activity, the adapter and ExpandItemListener share the groups list and the
 * contactsByGroup, selectedContacts and selectedGroups maps, which drive selection mode and a
 * bottom toolbar for mail, delete and add actions. A header slide animation swaps the search
 * fragment in and out.
 */
package com.fendanix.hiibook.activitys;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.PinnedHeaderExpandableAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.ContactUpdateEnum;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.fragments.ContactsSearchFragment;
import com.fendanix.hiibook.model.ContactsUpdateList;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.tasks.SaveContacterHandler;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.cache.ACache;
import com.fendanix.hiibook.utils.grant.PermissionsManager;
import com.fendanix.hiibook.utils.grant.PermissionsResultAction;
import com.fendanix.hiibook.views.MyStandDialog;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements ReciveFragmentListener so the search fragment can call onFragmentClose, which slides
 * the header back into view.
 */
public class ContactNewBookActivity extends BaseActivity implements ReciveFragmentListener {
    private static final String LOG_TAG = "ContactsBook";
    @BindView(R.id.header_bar)//use butterknife
            TitleHeaderBar headerBar;
    @BindView(R.id.head_container)
    View headContainer;
    @BindView(R.id.edit_frame)
    RelativeLayout editFrame;
    /**
     * The three menu item views are not bound by ButterKnife, because they live in the dialog
     * layout that initMenuDialog inflates; they are looked up from that view instead.
     */
    View menuItemAddPerson;
    View menuItemCreateGroup;
    View menuItemManageGroup;
    @BindView(R.id.view_contacts_toolbar)
    LinearLayout view_contacts_toolbar;
    /**
     * These toolbar views are looked up by findViewById in initViews; setBottomBarState changes
     * their clickability and alpha as the selection changes.
     */
    ImageView deleteMenuIcon;
    TextView deleteTitleText;
    RelativeLayout deleteGroupLayout;
    ImageView deletePersonIcon;
    TextView deletePersonText;
    RelativeLayout deletePersonLayout;
    ImageView addPersonIcon;
    TextView addPersonText;
    RelativeLayout addPersonLayout;
    @BindView(R.id.listview_contact_group)
    FloatingGroupExpandableListView mListView;
    /**
     * The adapter receives the same list and map instances declared below. Code here therefore
     * mutates those collections in place and then calls notifyDataSetChanged, rather than handing
     * the adapter new data.
     */
    private PinnedHeaderExpandableAdapter adapter;
    /**
     * Filled in place by the background tasks, which receive this list as params[0]; an empty list
     * means the device contacts have not been loaded yet. It also becomes the contactsByGroup
     * entry for group "-1".
     */
    private ArrayList<ContactsInfo> phoneContacts = new ArrayList<>();
    /**
     * Keyed by group code. After a local load, every group maps to one shared empty list, and
     * loadGroupContacts replaces an entry with a database query the first time that group is
     * clicked.
     */
    private HashMap<String, ArrayList<ContactsInfo>> contactsByGroup = new HashMap<>();
    private List<ContactsGroup> groups = new ArrayList<>();
    /**
     * Outer key is the group code; the inner map holds the contacts selected within that group.
     * The adapter fills it, and flattenContacts turns it into a flat list for mailing and
     * deleting.
     */
    private HashMap<String, HashMap<String, ContactsInfo>> selectedContacts = new HashMap<>();
    /**
     * Group code to selected flag. Key "0" (the ungrouped group) changes the text of the delete
     * confirmation.
     */
    private HashMap<String, Boolean> selectedGroups = new HashMap<>();
    private Dialog menuDialog = null;
    /**
     * Version number cached per user under the key email + "vernum". When it is empty, the server
     * response is saved without comparing versions.
     */
    private String localVernum = "";
    private String currentEmail = "";
    private UserLocal currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When no user is signed in, the activity finishes before binding, registering or syncing,
        // so none of the later steps runs without a user.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_new_book);
        currentUser = MyApplication.getInstance().getCurrentUser();
        if (currentUser == null) {
            finish();
        } else {
            // Binding must come before initViews and initListeners, because both use the
            // bound headerBar and mListView.
            ButterKnife.bind(this);
            initViews();
            initSearchFragment();
            initListeners();
            EventBus.getDefault().register(this);//注册EventBus，在onDestroy中反注册
            // Sync runs after EventBus registration so that the ContactsEvent posted by the
            // network callback reaches onEventContactsEvent.
            syncContacts();

        }
    }

    private void initViews() {
        deleteMenuIcon = (ImageView) findViewById(R.id.imv_del_menu);
        deleteTitleText = (TextView) findViewById(R.id.tv_del_title);
        deleteGroupLayout = (RelativeLayout) findViewById(R.id.view_delete_group);
        deletePersonLayout = (RelativeLayout) findViewById(R.id.view_delete_person);
        deletePersonIcon = (ImageView) findViewById(R.id.imv_del_person);
        deletePersonText = (TextView) findViewById(R.id.tv_del_person);
        addPersonLayout = (RelativeLayout) findViewById(R.id.view_add_person);
        addPersonIcon = (ImageView) findViewById(R.id.imv_add_person);
        addPersonText = (TextView) findViewById(R.id.tv_add_person);

        // currentEmail is set here and later used as the cache key in syncContacts, so initViews
        // has to run before syncContacts.
        this.currentUser = MyApplication.getInstance().getCurrentUser();
        currentEmail = currentUser.getEmail();
        // The menu dialog is built once here and reused by every showMenuDialog call.
        this.initMenuDialog();
        headerBar.setTitle(this.getString(R.string.main_right_linkman));
        headerBar.setRightImageResource(R.drawable.button_meet_allpersonadd_sel);
        headerBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog();
            }
        });


        // The adapter gets the shared collections. The list view is given the wrapper, while
        // notifyDataSetChanged is called on the inner adapter throughout this class.
        adapter = new PinnedHeaderExpandableAdapter(
                contactsByGroup, groups, selectedContacts, selectedGroups, this);
        // The listener is set before the adapter is attached, so header taps and selection changes
        // reach ExpandItemListener from the first layout.
        expandItemListener = new ExpandItemListener();
        adapter.setListener(expandItemListener);
        WrapperExpandableListAdapter wrapperAdapter =
                new WrapperExpandableListAdapter(adapter);
        mListView.setAdapter(wrapperAdapter);
    }

    private ExpandItemListener expandItemListener;

    private void initSearchFragment() {
        // The search fragment is created once and reused. animateHeaderVisibility sets its
        // arguments and places it into R.id.replace_page each time search is shown.
        fragmentManager = getSupportFragmentManager();
        searchFragment = new ContactsSearchFragment();
    }

    /**
     * 初始化列表的子项和群组点击事件
     */
    private void initListeners() {
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // In edit mode a child tap toggles that contact's selection. Otherwise the contact
                // is looked up through its group code and PersonalActivity opens for its email.
                // For group "-1" that list is phoneContacts. Returning false keeps the list view's
                // default handling.
                if (adapter.getEditMode()) {
                    adapter.toggleContact(groupPosition, childPosition);
                    adapter.notifyDataSetChanged();
                } else {
                    ContactsGroup group = groups.get(groupPosition);
                    ArrayList<ContactsInfo> contacts = contactsByGroup.get(group.getGroupCode());
                    String email = contacts.get(childPosition).getEmail();
                    startActivity(PersonalActivity.createIntent(ContactNewBookActivity.this,
                            email, PersonalActivity.MODE_CONTACT));

                }
                return false;
            }
        });

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Loads the group's contents before the list expands it. Returning false lets
                // ExpandableListView do its normal expand or collapse. For group "-1" the load is
                // asynchronous, so its rows appear once the task calls notifyDataSetChanged.
                ContactsGroup group = groups.get(groupPosition);
                ContactNewBookActivity.this.loadGroupContacts(group);
                adapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    @TargetApi(16)
    private void setBottomBarState(int state) {
        switch (state) {
            case 0:
                deletePersonLayout.setClickable(false);
                deletePersonIcon.setImageAlpha(100);
                deletePersonText.setAlpha(0.5f);
                addPersonLayout.setClickable(false);
                addPersonIcon.setImageAlpha(100);
                addPersonText.setAlpha(0.5f);
                break;
            case 1:
                deletePersonLayout.setClickable(true);
                deletePersonIcon.setImageAlpha(255);
                deletePersonText.setAlpha(1.0f);
                addPersonLayout.setClickable(true);
                addPersonIcon.setImageAlpha(255);
                addPersonText.setAlpha(1.0f);
                break;
            default:
                deletePersonLayout.setClickable(false);
                deletePersonIcon.setImageAlpha(100);
                deletePersonText.setAlpha(0.5f);

                deleteGroupLayout.setClickable(false);
                deleteMenuIcon.setImageAlpha(100);
                deleteTitleText.setAlpha(0.5f);
                break;
        }
    }

    //顶部下拉框
    private void initMenuDialog() {
        // The dialog uses the add_dialog style and the contacts menu layout; the same listener
        // handles all three items.
        menuDialog = new Dialog(this, R.style.add_dialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ui_dialog_contacts_menu, null);
        menuItemAddPerson = view.findViewById(R.id.item1);
        menuItemCreateGroup = view.findViewById(R.id.item2);
        menuItemManageGroup = view.findViewById(R.id.item3);

        menuDialog.setContentView(view);
        // Tapping outside the dialog dismisses it.
        menuDialog.setCanceledOnTouchOutside(true);
        menuItemAddPerson.setOnClickListener(menuClickListener);
        menuItemCreateGroup.setOnClickListener(menuClickListener);
        menuItemManageGroup.setOnClickListener(menuClickListener);
    }

    /**
     * Each branch starts its activity and then dismisses the menu. The add-person branch passes a
     * null default group, as its own comment notes.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item1:
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_default_group_tag", null);//传一个null过去 默认分组
                    openActivity(AddLinkManActivity.class, bundle);
                    menuDialog.dismiss();
                    break;
                case R.id.item2:
                    openActivity(ContactsGroupCreateActivity.class);
                    menuDialog.dismiss();
                    break;
                case R.id.item3:
                    openActivity(ContactGroupManagerActivity.class);
                    menuDialog.dismiss();
                    break;
            }
        }
    };

    //在标题栏右上方弹出下拉菜单
    private void showMenuDialog() {
        // Anchors the dialog top-right, with y just below the header's left image (its height plus
        // one pixel) and x taken from the margin dimension through dipToPx. dimAmount 0.1 with
        // FLAG_DIM_BEHIND gives a light dim behind the menu.
        int offsetX = dipToPx(getResources().getDimensionPixelSize(R.dimen.detail_menu_dailog_MaringTR));
        Window window = menuDialog.getWindow();
        window.setWindowAnimations(R.style.add_dialog_Anim);
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        attributes.y = headerBar.getLeftImageView().getHeight() + 1;
        attributes.x = offsetX;
        attributes.dimAmount = 0.1f;
        window.setAttributes(attributes);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        menuDialog.show();
    }

    /**
     * Does nothing once phoneContacts is non-empty. On API 23 and above (above LOLLIPOP_MR1, which
     * is 22), READ_CONTACTS is requested at runtime through PermissionsManager. The size check
     * repeats inside onGranted because the list may have been filled while the request was
     * pending. Below API 23 the task starts directly.
     */
    private void loadPhoneContacts() {
        //获取当前应用的读取通信录权限
        if (this.phoneContacts.size() <= 0) {  //判断手机通讯录有无加载过
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {  //android6.0
                PermissionsManager.getInstance().requestPermissions(ContactNewBookActivity.this,
                        new String[]{Manifest.permission.READ_CONTACTS}, new PermissionsResultAction() {//读通信录的权限
                            @Override
                            public void onGranted() {
                                if (ContactNewBookActivity.this.phoneContacts.size() == 0) {//判断手机通讯录有无加载过
                                    new LoadPhoneContactsTask().execute(ContactNewBookActivity.this.phoneContacts);
                                }
                            }

                            @Override
                            public void onDenied(String permission) {
                                // When permission is denied, a toast asks the user to enable it,
                                // and the phone-contacts group stays as last loaded.
                                Toast.makeText(currentActivity, getString(R.string.tip_open_contact_permission), Toast.LENGTH_SHORT).show();
                            }
                        });
            } else { //android6.0以下
                if (phoneContacts.size() == 0) {//判断手机通讯录有无加载过
                    new LoadPhoneContactsTask().execute(phoneContacts);
                }

            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {//权限请求结果回调
        // Forwards results to PermissionsManager, which calls the PermissionsResultAction
        // registered in loadPhoneContacts. Without this forwarding, onGranted and onDenied would
        // never run.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the adapter's header and selection callbacks, set on the adapter in initViews.
     */
    private class ExpandItemListener implements OnExpandItemClickListener {
        @Override
        public void onHeadClick(View parent, int groupPosition) {
            Log.info(LOG_TAG, "onHeadSelectListenr:" + groupPosition);
            ContactsGroup group = groups.get(groupPosition);
            String groupCode = group.getGroupCode();
            // A group whose flag is true is deselected. Otherwise its contacts are loaded into
            // contactsByGroup first and the group is then selected through the adapter.
            if (selectedGroups.containsKey(groupCode) &&
                    selectedGroups.get(groupCode) == true) {//点击选择了
                adapter.deselectGroup(groupPosition);
            } else {
                ContactNewBookActivity.this.loadGroupContacts(group);//获取群组的所有联系人
                adapter.selectGroup(groupPosition);
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSelectionChanged(HashMap<String, HashMap<String, ContactsInfo>> selectedContacts, HashMap<String, Boolean> selectedGroups) {
            Log.info(LOG_TAG, "onSelectItemChange:");
            // The toolbar is hidden when nothing is selected. Delete and add are enabled only when
            // at most one group is selected and no phone contact (key "-1") is selected. For
            // example, selecting two groups gives state 0, and selecting one group "1" with some
            // of its contacts gives state 1.
            if (selectedContacts.size() <= 0 && selectedGroups.size() <= 0) {
                view_contacts_toolbar.setVisibility(View.GONE);
            } else {
                view_contacts_toolbar.setVisibility(View.VISIBLE);
                if (selectedGroups.size() <= 1 &&
                        !selectedContacts.containsKey("-1")) {
                    setBottomBarState(1);
                } else {
                    setBottomBarState(0);
                }
            }
        }

        @Override
        public void onChildItemClick(ContactsInfo head, int childViewPosition) {

        }
    }

    private void syncContacts() {
        //判断本地是否存在数据
        boolean isExistData = ContactsController.getInstance().hasUngroupedGroup(currentUser.getEmail());//本地数据库中是否有数据
        // The presence of the ungrouped group counts as "local data exists". In that case only the
        // local load runs and no network request is made.
        if (isExistData) {     //判断有无[未分组]
            loadLocalContacts();
        } else {
            // The stored version is sent to the server and kept in localVernum, so the response
            // can be compared with it.
            localVernum = ACache.get(MyApplication.getInstance()).getAsString(currentEmail + "vernum");//本地数据库当前用户的 通讯录
            LogUtil.debug(LOG_TAG, "vernum:" + localVernum);
            //获取通信录群组所有数据接口
            PostRequest postRequest = OkHttpUtils.post(Constant.BASE_URL + "/secret/findContactViewList").tag(LOG_TAG).params("vernum", localVernum);
            // setCertificates is applied to the request before execute; the callback parses the
            // body into ContactsUpdateList.
            postRequest.setCertificates().execute(new ContactsBookCallBack(ContactsUpdateList.class, ContactNewBookActivity.this));
        }
    }

    /**
     * Gson-parsing callback that shows a progress indicator for the duration of the request and
     * triggers a local reload when it ends.
     */
    private class ContactsBookCallBack extends GsonCallback<ContactsUpdateList> {

        public ContactsBookCallBack(Class<ContactsUpdateList> clazz, Context context) {
            super(clazz, context);
        }


        @Override
        public void onBefore(BaseRequest request) {
            super.onBefore(request);
            showProgress(ContactNewBookActivity.this.getString(R.string.loading_message));
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            // Even on failure a ContactsEvent is posted, so the list reloads from whatever the
            // local database holds.
            super.onError(isFromCache, call, response, e);
            hideProgress();
            EventBus.getDefault().post(new ContactsEvent());
        }

        @Override
        public void onResponse(boolean isFromCache, ContactsUpdateList result, Request request, @Nullable Response response) {
            hideProgress();
            // The event is posted before any save is enqueued. The reload it triggers reads the
            // database as it stands, while the enqueued SaveContacterHandler runs later on the
            // task worker.
            EventBus.getDefault().post(new ContactsEvent());
            if (result != null) {

                String serverNum = result.getVernum();//服务器获取的当前用户的 通讯录
                LogUtil.debug(LOG_TAG, "serverNum:" + serverNum);
                // The current user is read again because the response arrives later; its email is
                // the key the save uses.
                currentUser = MyApplication.getInstance().getCurrentUser();
                currentEmail = currentUser.getEmail();
                // SaveContacterHandler caches the server version under the same key once the save
                // below has written the contacts.
                // The result is saved only when the server version is non-empty and either no
                // local version exists or the server number is numerically greater. For example,
                // local "12" and server "13" saves, while "12" and "12" skips. Both values are
                // parsed as int.
                if (!StringUtils.isEmpty(serverNum)) {  //服务器返回通信录！=空字符串
                    if (StringUtils.isEmpty(localVernum)) {//本地的通信录 == 空字符串
                        LogUtil.debug(LOG_TAG, "----the first update local db ------");
                        SaveContacterHandler saveHandler = new SaveContacterHandler(result, currentEmail);//保存服务器获取数据到数据库
                        MyApplication.getInstance().getTaskWorker().enqueue(saveHandler);
                    } else if (Integer.parseInt(serverNum) > Integer.parseInt(localVernum)) {  //服务器的>本地的，更新通信录
                        LogUtil.debug(LOG_TAG, "----start update local db ------");
                        SaveContacterHandler saveHandler = new SaveContacterHandler(result, currentEmail);//保存服务器获取数据到数据库
                        MyApplication.getInstance().getTaskWorker().enqueue(saveHandler);
                    }
                }
            }
        }

    }

    /**
     * 获取本地群组和手机通讯录联系人
     */
    private void loadLocalContacts() {
        // phoneContacts is passed so the task can fill it when it is still empty and then count it
        // for group "-1".
        new LoadContactsInfosTask().execute(ContactNewBookActivity.this.phoneContacts);
    }

    /**
     * 获取群组的所用子集
     */
    private void loadGroupContacts(ContactsGroup group) {
        // Group "-1" is filled from the device asynchronously. Other groups are queried
        // synchronously from the database, but only while their entry is missing or empty. A query
        // that returns an empty list is stored, so the next click queries again.
        if ("-1".equals(group.getGroupCode())) {
            loadPhoneContacts();
        } else {
            if (this.contactsByGroup.get(group.getGroupCode()) == null ||
                    this.contactsByGroup.get(group.getGroupCode()).size() <= 0) {
                ArrayList<ContactsInfo> info = ContactsController.getInstance().getContactsInGroup(group.getGroupCode(), this.currentUser.getEmail());
                if (info != null) {
                    //本地数据库中可以获取到数据
                    contactsByGroup.put(group.getGroupCode(), info);
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Implemented by ExpandItemListener and handed to the adapter through setListener; the adapter
     * reports header taps and selection changes through it.
     */
    public interface OnExpandItemClickListener {
        void onHeadClick(View parent, int groupPosition);

        void onChildItemClick(ContactsInfo head, int childViewPosition);

        void onSelectionChanged(HashMap<String, HashMap<String, ContactsInfo>> selectedContacts, HashMap<String, Boolean> selectedGroups);

    }

    /**
     * In the background, reads the user's groups from the database and, if the passed list is
     * empty, reads device contacts into it with loadPhoneContactInfos(4000, 0). The result is the
     * database groups with the phone-contacts group inserted first.
     */
    private class LoadContactsInfosTask extends SafeTask<ArrayList<ContactsInfo>, Integer, List<ContactsGroup>> {
        @Override
        protected List<ContactsGroup> doInBackground(ArrayList<ContactsInfo>... params) throws Exception {
            List<ContactsGroup> totalGroups = ContactsController.getInstance().getGroups(currentUser.getEmail());

            // The synthetic phone-contacts group uses code "-1", which the rest of the class
            // checks to tell device contacts apart from database groups.
            ContactsGroup group = new ContactsGroup();
            group.setGroupCode("-1");
            group.setGroupName(getString(R.string.phone_caontact_title));
            group.setContactsCount(0);
            if (params[0].size() == 0) {
                // A failure while reading device contacts is printed and swallowed. The group
                // count then reflects whatever the list holds, for example 0.
                try {

                    params[0].clear();
                    ArrayList<ContactsInfo> infos = ContactsController.getInstance()
                            .loadPhoneContactInfos(4000, 0);//读取手机通信录
                    if (infos != null && infos.size() > 0) {
                        params[0].addAll(infos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            group.setContactsCount(params[0].size());
            // Inserting at index 0 makes the phone-contacts group the first row.
            totalGroups.add(0, group);//加入[通讯录]这个群组在最顶上，放集合最一开始的位置
            return totalGroups;
        }

        @Override
        protected void onPostExecute(List<ContactsGroup> result, Exception e) throws Exception {
            super.onPostExecute(result, e);
            // Rebuilds the shared collections on the main thread. Each group maps to one shared
            // empty list instance. loadGroupContacts replaces an entry rather than adding to it,
            // so the shared list stays empty. Entry "-1" is then overwritten with phoneContacts.
            groups.clear();
            contactsByGroup.clear();

            ArrayList<ContactsInfo> emptyContactsInfo = new ArrayList<ContactsInfo>();
            if (result != null) {
                for (ContactsGroup aGroup : result) {
                    contactsByGroup.put(aGroup.getGroupCode(), emptyContactsInfo);//群组名对应的人为空
                }
            }
            groups.addAll(result);//名字
            contactsByGroup.put("-1", phoneContacts);//通讯录名字对应的人为
            adapter.notifyDataSetChanged();
            //collapes所有符合条件的group
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                mListView.collapseGroup(i);//把所有的列表关闭
            }
        }
    }

    /**
     * Performs the same device read as LoadContactsInfosTask but returns only the phone-contacts
     * group; that returned group is not added to groups.
     */
    private class LoadPhoneContactsTask extends SafeTask<ArrayList<ContactsInfo>, Integer, ContactsGroup> {

        @Override
        protected ContactsGroup doInBackground(ArrayList<ContactsInfo>... params) throws Exception {
            ContactsGroup noGroup = new ContactsGroup();
            noGroup.setGroupCode("-1");
            noGroup.setGroupName(getString(R.string.phone_caontact_title));
            noGroup.setContactsCount(0);

            if (params[0].size() == 0) {
                try {
                    params[0].clear();
                    ArrayList<ContactsInfo> infos = ContactsController
                            .getInstance()
                            .loadPhoneContactInfos(4000,
                                    0);
                    if (infos != null && infos.size() > 0) {
                        params[0].addAll(infos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            noGroup.setContactsCount(params[0].size());

            return noGroup;
        }

        @Override
        protected void onPostExecute(ContactsGroup result, Exception e)
                throws Exception {
            super.onPostExecute(result, e);
            // When nothing was loaded (for example after an empty read), nothing changes.
            // Otherwise entry "-1" is rebound to phoneContacts, but only if a "-1" group is
            // already in the list.
            if (phoneContacts.size() > 0) {
                Iterator<ContactsGroup> it = ContactNewBookActivity.this.groups.iterator();
                while (it.hasNext()) {
                    ContactsGroup group = it.next();
                    if ("-1".equals(group.getGroupCode()) == true) {
                        ContactNewBookActivity.this.contactsByGroup.put("-1", phoneContacts);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * 创建群组，并保存分组和直接组员到本地
     */
    private void saveContactGroups(ContactsUpdateList result) {
        // The local list shadows the groups field. When the ungrouped group is missing, three
        // defaults are seeded: code "0" ungrouped (isCanDelete -1), code "1" colleagues and code
        // "2" friends (both isCanDelete 0). Server groups are appended after them.
        List<ContactsGroup> groups = new ArrayList<ContactsGroup>();
        boolean ungroup = ContactsController.getInstance().hasUngroupedGroup(currentEmail);//本地数据库中是否有数据
        if (ungroup == false) {
            //如果不存在 则新增 未分组 、同事 、朋友 群组
            ContactsGroup group = new ContactsGroup();
            group.setGroupName(
                    getString(R.string.group_name_un_group));
            group.setGroupCode("0");
            group.setIsCanDelete(-1);
            groups.add(group);
            group = new ContactsGroup();
            group.setGroupName(
                    getString(R.string.group_name_colleague));
            group.setIsCanDelete(0);
            group.setGroupCode("1");
            groups.add(group);
            group = new ContactsGroup();
            group.setGroupName(
                    getString(R.string.group_name_friends));
            group.setContactsCount(0);
            group.setGroupCode("2");
            group.setIsCanDelete(0);

            groups.add(group);//加入 分组
        }

        List<ContactsGroup> gou = result.getGrouplist();

        if (gou != null && gou.size() > 0) {
            groups.addAll(gou);//加入 服务器获取的分组
        }

        // Order matters: groups are saved, all of the user's contacts are deleted, and then the
        // server update is applied, so contacts are replaced rather than merged. The event then
        // reloads the list.
        ContactsController.getInstance().saveGroups(groups, this.currentEmail);
        ContactsController.getInstance().deleteAllContacts(this.currentEmail);
        ContactsController.getInstance().applyContactUpdates(result, this.currentEmail);
        EventBus.getDefault().post(new ContactsEvent());
    }

    ///////////////////////底部弹出窗口 off///////////////////////////////////////////////////////////////////

    /**
     * 底部操作编辑框：搜索，取消，群发，删除
     ******************************************************/

    @OnClick({R.id.edit_frame, R.id.view_create_meet, R.id.view_send_mail, R.id.view_delete_group, R.id.view_cancel, R.id.view_delete_person, R.id.view_add_person})
    public void onClick(View v) {
        // ButterKnife routes the listed view ids here. The mail, cancel and add actions all end by
        // leaving select mode.
        switch (v.getId()) {
            case R.id.edit_frame:///点击搜索框
                // Tapping the search frame slides the header up; the search fragment is shown when
                // the animation ends.
                animateHeaderVisibility(true);
                break;
            case R.id.view_send_mail:   //编辑框，群发
                sendMailToSelected();
                this.exitSelectMode();
                break;
            case R.id.view_delete_person:   //编辑框,删除
                this.showDeleteConfirm();//从自己的通讯录删除其它人
                break;
            case R.id.view_cancel:  //编辑框，取消
                this.exitSelectMode();
                break;
            case R.id.view_add_person:  //编辑框,添加
                // Picks the first group, in display order, that has any entry in selectedGroups;
                // containsKey means a false flag also matches. That group and a copy of its loaded
                // contacts are passed on. With no match, a null group and an empty list are sent.
                ContactsGroup selectedGroup = null;
                for (ContactsGroup group : groups) {
                    if (selectedGroups.containsKey(group.getGroupCode()) == true) {
                        selectedGroup = group;
                        break;
                    }
                }
                ArrayList<ContactsInfo> contacters = new ArrayList<>();
                if (selectedGroup != null) {//选中的分组的所用联系人信息
                    contacters.addAll(contactsByGroup.get(selectedGroup.getGroupCode()));
                }
                Bundle bundle = new Bundle();
                bundle.putString("extra_page_title_tag", getString(R.string.key_value_add_member));
                bundle.putParcelable("extra_acontactsgroup_tag", selectedGroup);
                bundle.putParcelableArrayList("extra_contact_list_sel_tag", contacters);//传递序列化数据
                openActivity(ContactsGroupAddpersonActivity.class, bundle);

                this.exitSelectMode();
                break;

        }
    }

    //将HashMap<String, HashMap<String, ContactsInfo>>集合转变为List<ContactsInfo>集合
    private List<ContactsInfo> flattenContacts(HashMap<String, HashMap<String, ContactsInfo>> items) {
        // Flattens every group's selection into one list; the order follows HashMap iteration. For
        // example {"1": {a, b}, "2": {c}} yields three contacts.
        List<HashMap<String, ContactsInfo>> selectedList = new ArrayList<>(items.values());
        List<ContactsInfo> contacts = new ArrayList<>();
        for (HashMap<String, ContactsInfo> theMap : selectedList) { // 每个map中存放的是每个分组中的联系人集合
            List<ContactsInfo> list = new ArrayList<>(theMap.values());
            for (ContactsInfo item : list) {
                contacts.add(item);
            }
        }
        return contacts;
    }

    private void sendMailToSelected() { // 群发功能
        if (selectedContacts.size() > 0) {
            List<ContactsInfo> contacts = flattenContacts(selectedContacts);
            if (contacts != null && contacts.size() > 0) {
                // Joins emails with commas and no leading separator, because the comma is added
                // only once the builder is non-empty. Two contacts give "e1,e2". The result fills
                // only the recipient field of the compose screen.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < contacts.size(); i++) {
                    if (builder.length() > 0) {
                        builder.append(",");//分割字符
                    }
                    ContactsInfo item = contacts.get(i);
                    builder.append(item.getEmail());
                }
                WriteEmailSet emailSet = WriteEmailSet.generateOnlyReciverData(builder.toString());
                //传递数据到“写邮件”界面
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_write_init_setting", emailSet);
                openActivity(WriteEmailActivity.class, bundle);

            } else {
                // Both empty cases show the same toast and open nothing.
                ToastUtil.showShortToast(currentActivity, getString(R.string.tip_nobody_can_send));
            }
        } else {
            ToastUtil.showShortToast(currentActivity, getString(R.string.tip_nobody_can_send));
        }
    }

    /**
     * Clears the selection maps in place; they are the adapter's own instances, so the next notify
     * shows no selection. The header is shown again and the toolbar hidden.
     */
    private void exitSelectMode() {// 取消群发页面
        selectedGroups.clear();
        selectedContacts.clear();
        view_contacts_toolbar.setVisibility(View.GONE);//关闭底部操作栏
        headerBar.setVisibility(View.VISIBLE);//开启顶部栏
        adapter.notifyDataSetChanged();
    }

    private void deleteSelectedContacts() {
        // Contacts selected under "0" (ungrouped) are marked deleted and announced as
        // contactInfo_delete, then removed from the map. The second step therefore covers only
        // contacts from other groups, which are saved as ungrouped and announced as
        // contactInfo_yichu. For example, selections under "0" and "1" delete the first set and
        // move the second.
        if (selectedContacts.containsKey("0")) {//该组员在[未分组]下面
            HashMap<String, HashMap<String, ContactsInfo>> temp = new HashMap<String, HashMap<String, ContactsInfo>>();
            temp.put("0", selectedContacts.get("0"));//只取[未分组]下选中的联系人
            List<ContactsInfo> contacts = flattenContacts(temp);
            ContactsController.getInstance().markContactsDeleted(contacts, currentUser.getEmail());//数据库中删除相应line
            selectedContacts.remove("0");//将[未分组]对应的值去掉
            ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_delete);//删除联系人OK
            event.setContactsInfos(contacts);
            EventBus.getDefault().post(event);
        }
        if (selectedContacts.size() != 0) {  //选定的组员不在[未分组]中，进行保存并发送通知
            List<ContactsInfo> contacts = flattenContacts(selectedContacts);

            ContactsController.getInstance().saveContactsAsUngrouped(contacts, currentUser.getEmail());//保存联系人
            ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_yichu);
            event.setContactsInfos(contacts);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 弹出删除确认框，确认后删除或移出选中的联系人，关闭时退出选择模式
     */
    private void showDeleteConfirm() {
        // The message depends on selectedGroups holding "0", not on selectedContacts. With the
        // ungrouped group selected the text describes a full delete; otherwise it describes a move
        // to ungrouped.
        String text = getString(R.string.tip_remove_member_to_ungroup);//显示当移出的成员，在本应用中就相当于转移到未分组名下

        if (selectedGroups.containsKey("0") == true) {//选中了[未分组]
            text = getString(R.string.tip_remove_from_contacts);//显示全部删除
        }
        MyStandDialog dialog = new MyStandDialog(this, R.style.framedialog)
                .setContentText(text)
                .setOkText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel))
                .setOnDialogClickListener(new MyStandDialog.OnDialogCickListener() {
                    @Override
                    public void onOk(View view) {
                        // deleteSelectedContacts reads selectedContacts, so the selection must
                        // still exist at this point.
                        ContactNewBookActivity.this.deleteSelectedContacts();
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                });
        // The dismiss listener leaves select mode however the dialog closes, whether by OK, cancel
        // or otherwise.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ContactNewBookActivity.this.exitSelectMode();
            }
        });
        dialog.show();
    }

    ///////////////////////底部弹出窗口 on///////////////////////////////////////////////////////////////////


    ///////////////////////////////接口ReciveFragment方法 off//////////////////////////////////
    private int animOffset = 0;
    private boolean canAnimate = true;
    private ContactsSearchFragment searchFragment;
    private FragmentManager fragmentManager;

    @Override
    public void onFragmentClose() {
        // Called by the search fragment when it closes, to slide the header and list back down.
        this.animateHeaderVisibility(false);
    }

    public synchronized void animateHeaderVisibility(boolean visible) {
        Log.info(LOG_TAG, "click事件 开始" + " isShow:" + visible);
        if (canAnimate) {
            canAnimate = false;
            if (visible) {
                // Showing search shifts by minus the header height, and hiding shifts by plus it.
                // With a 120 px header, showing moves the three views up 120 px and hiding moves
                // them down 120 px.
                animOffset = -headContainer.getHeight();
            } else {
                animOffset = headContainer.getHeight();//控件的高
            }

            //TranslateAnimation 移动
            TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, animOffset);
            anim.setAnimationListener(new Animation.AnimationListener() {//viewAnim 监听类
                @Override
                public void onAnimationStart(Animation animation) {
                    // On the hiding path, the search fragment is removed as soon as the slide
                    // starts.
                    if (searchFragment.isVisible()) {
                        fragmentManager.beginTransaction()
                                .remove(searchFragment).commit();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // TranslateAnimation only moves the drawing. At the end each animation is
                    // cleared and the views are laid out again, shifted by animOffset, so their
                    // real positions match where they were drawn instead of snapping back.
                    headContainer.clearAnimation();//清除动画
                    editFrame.clearAnimation();

                    //改变view的位置
                    headContainer.layout(headContainer.getLeft(), headContainer.getTop() + animOffset,
                            headContainer.getRight(), headContainer.getBottom() + animOffset);
                    editFrame.layout(editFrame.getLeft(), editFrame.getTop() + animOffset,
                            editFrame.getRight(), editFrame.getBottom() + animOffset);
                    mListView.layout(mListView.getLeft(), mListView.getTop() + animOffset,
                            mListView.getRight(), mListView.getBottom() + animOffset);



                    // After sliding up, the header is hidden and the search fragment gets default
                    // contact and see-only arguments before it replaces R.id.replace_page. After
                    // sliding down, the header is shown again.
                    if (animOffset < 0) { //显示 ContactsSearchFragment
                        headContainer.setVisibility(View.GONE);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("contact_type_tag_extra",
                                ContactsSearchFragment.ContactType.defaut);
                        bundle.putSerializable("contact_select_type_tag_extra",
                                ContactsSearchFragment.DoType.see);
                        searchFragment.setArguments(bundle);
                        fragmentManager.beginTransaction().replace(R.id.replace_page, searchFragment).commit();
                    } else {

                        headContainer.setVisibility(View.VISIBLE);

                    }

                    // Re-enabled only here, so a tap during the 200 ms slide is ignored.
                    canAnimate = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // One animation object drives all three views, so they move in step.
            anim.setDuration(200);  //动画运动时间
            headContainer.startAnimation(anim);
            editFrame.startAnimation(anim);
            mListView.startAnimation(anim);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // While search is visible, Back slides the header back instead of leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.searchFragment.isVisible()) {
            this.animateHeaderVisibility(false);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    ///////////////////////////////接口ReciveFragment方法 on//////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventContactsEvent(ContactsEvent event) {
        // Runs on the main thread and reloads groups from the database. Events come from the
        // network callback and from deleteSelectedContacts.
        if (event != null) {
            loadLocalContacts();
        }
    }

    ///////////////////////////////注解方法 off//////////////////////////////////
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event) {
        // Runs on a background thread. It finds the contact's group in the database and updates
        // the first loaded contact with the same email in place. The name is always replaced; the
        // icon prefers the thumbnail, then the portrait path, and stays unchanged if both are
        // empty. Only the adapter notify is posted to the UI thread.
        if (event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY) {
            final LinkUser localItem = event.linkUser;

            ContactsGroup group = ContactsController.getInstance().findGroupByContactEmail(localItem.getEmail(), currentUser.getEmail());//获取该联系人所在的群组
            if (group != null) {
                ArrayList<ContactsInfo> contacts = contactsByGroup.get(group.getGroupCode());//获取该组员的子集联系人
                if (contacts != null) {
                    for (ContactsInfo aContact : contacts) {//比较 字集里面的邮箱 和联系人的邮箱
                        if (aContact != null && aContact.getEmail().equals(localItem.getEmail()) == true) {
                            aContact.setUserName(localItem.getUserVirtualName());//同步头部信息和名字
                            if (!TextUtils.isEmpty(localItem.getThumbnail())) {
                                aContact.setHeadIcon(localItem.getThumbnail());
                            } else if (!TextUtils.isEmpty(localItem.getPortraitPath())) {
                                aContact.setHeadIcon(localItem.getPortraitPath());
                            }

                            runOnUiThread(new Runnable() {//不适用handler通知主线程
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            break;
                        }
                    }
                }
            }
        }
    }
/////////////////////////注解方法 on///////////////////////////////////

}
