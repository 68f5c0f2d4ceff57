/*
 * Shows the user's contact groups in a swipe list topped by a search title row and a create-group
 * row, and keeps them in step with a server-side contact version. On create it reads groups from
 * the local store if that store was set up before. Otherwise it asks the server for the contact
 * list, queues a database save when the server version is newer, and posts a ContactsEvent that
 * the EventBus subscriber turns into a local reload. Groups chosen through the adapter go into the
 * shared selectedGroups list, which drives the toolbar and the send-mail and quick-meeting
 * actions. Tapping the search row slides the header out and shows a search fragment, and closing
 * that fragment or pressing back slides the header back.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.custom.swipemenulistview.SwipeMenu;
import com.custom.swipemenulistview.SwipeMenuCreator;
import com.custom.swipemenulistview.SwipeMenuItem;
import com.custom.swipemenulistview.SwipeMenuListView;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.NewContactBookGroupAdapter;
import com.fendanix.hiibook.adapters.listener.OnMyItemClickListener;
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
import com.fendanix.hiibook.fragments.ContactsSearchFragment;
import com.fendanix.hiibook.model.ContactsUpdateList;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.tasks.SaveContacterHandler;
import com.fendanix.hiibook.tasks.UItask.FastMeetTask;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.cache.ACache;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Handles list taps and long presses itself, and receives onFragmentClose from the search fragment
 * so the header can slide back in.
 */
public class NewContactBookGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ReciveFragmentListener {
    @BindView(R.id.head_container)
    FrameLayout headContainer;//头布局容器
    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.listview_contact_group)
    SwipeMenuListView mListview;

    private View addGroupView;
    private View titleView;

    //分组操作菜单
    private LinearLayout toolbarLayout;
    private RelativeLayout sendMailLayout;
    private RelativeLayout fastMeetLayout;
    private RelativeLayout cancelLayout;
    @BindView(R.id.progress_layout)
    RelativeLayout progressLayout;

    //fragment实现搜索功能
    private FragmentManager fragmentManager;
    private ContactsSearchFragment searchFragment;
    @BindView(R.id.replace_page)
    FrameLayout replacePage;
    /**
     * Adapter callback that shows the group toolbar while any group is selected.
     */
    private ExpandItemListener expandListener;

    private final static String LOG_TAG = "ContactsBook";
    private NewContactBookGroupAdapter adapter;
    /**
     * Backing list of the adapter, refilled in place by loadLocalGroups so the adapter sees each
     * reload without being rebuilt.
     */
    private List<ContactsGroup> groups = new ArrayList<>();
    /**
     * Handed to the adapter at construction and read by the toolbar actions. clearSelection
     * empties it after each action.
     */
    private List<ContactsGroup> selectedGroups = new ArrayList<>();
    private UserLocal userLocal;
    /**
     * Recorded in loadContacts so the server callback can compare it with the version it receives.
     */
    private String localVernum = "";  //本地联系人版本号
    private String email = "";  //当前用户邮箱

    /**
     * Shared by slideHeader and its animation listener. Negative means the header moved up,
     * positive means it moved back down.
     */
    private int animOffset = 0;
    /**
     * Guards slideHeader so a new slide cannot start while the previous 200 ms animation is still
     * running.
     */
    private boolean animationIdle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_book_group);
        // Binding must come after setContentView, and initViews relies on the bound headerBar and
        // mListview.
        ButterKnife.bind(this);
        toolbarLayout = (LinearLayout) findViewById(R.id.view_contactbook_group_toolbar);
        sendMailLayout = (RelativeLayout) findViewById(R.id.view_send_mail);
        fastMeetLayout = (RelativeLayout) findViewById(R.id.item_view_layout1);
        cancelLayout = (RelativeLayout) findViewById(R.id.view_cancel);
        initViews();
        initSearchFragment();
        initListeners();
        // Registered before loadContacts so the ContactsEvent posted by the request callback
        // reaches onEventContactsEvent.
        EventBus.getDefault().register(this);

        loadContacts();
    }

    private void initViews() {
        userLocal = MyApplication.getInstance().getCurrentUser();
        email = userLocal.getEmail();

        headerBar.setTitle(getString(R.string.title_my_group));
        addGroupView = View.inflate(this, R.layout.layout_groupdetail_add, null);
        titleView = View.inflate(this, R.layout.meet_edit_title, null);
        ((TextView) addGroupView.findViewById(R.id.tv_group_name)).setText(R.string.title_creat_group);
        expandListener = new ExpandItemListener();
        // The adapter gets both lists by reference, so later changes to groups and selectedGroups
        // need only notifyDataSetChanged.
        adapter = new NewContactBookGroupAdapter(groups, selectedGroups);
        adapter.setListener(expandListener);
        mListview.addHeaderView(titleView);
        mListview.addHeaderView(addGroupView);
        mListview.setAdapter(adapter);
        mListview.setPullRefreshEnable(false);
        mListview.setPullLoadEnable(false);
        //侧滑菜单：管理分组
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem createGroupItem = new SwipeMenuItem(getApplicationContext());


                createGroupItem.setBackground(new ColorDrawable(Color.RED));
                createGroupItem.setWidth(dipToPx(90));
                createGroupItem.setTitle(getString(R.string.title_marger_group));
                createGroupItem.setTitleSize(18);
                createGroupItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(createGroupItem);

            }
        };
        mListview.setMenuCreator(creator);
        // Every swipe item opens the group manager, whatever the row position or item index.
        mListview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                Intent intent = new Intent(NewContactBookGroupActivity.this,ContactGroupManagerActivity.class);
                startActivity(intent);
            }
        });

    }

    private void initSearchFragment() {
        fragmentManager = getSupportFragmentManager();
        searchFragment = new ContactsSearchFragment();
    }

    private void initListeners() {
        mListview.setOnItemClickListener(this);
        mListview.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the two headers the count is 2. Position 1 opens group creation, position 0 starts
        // the search slide, and position 2 maps to group index 0.
        int headerViewCount= mListview.getHeaderViewsCount() ;
        // Header positions are counted back from the header count. The last header is addGroupView
        // and the one before it is titleView, in the order they are added in initViews.
        if (position ==headerViewCount-1 ){
            startActivity(new Intent(this, ContactsGroupCreateActivity.class));
        } else if (position ==headerViewCount-2 ){ //search view
            slideHeader(true);
        } else {
            // In edit mode a tap toggles the group at its data index, with headers subtracted.
            // Otherwise the tap opens that group's detail page.
            if (adapter.isEditMode()){
                adapter.toggleSelection(position-headerViewCount);
                adapter.notifyDataSetChanged();
            }else {
                NewContactGroupActivity.start(this, (ContactsGroup) mListview.getAdapter().getItem(position) );
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        //长按弹出管理分组选项
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog groupDialog = builder.create();
        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        String[] items = new String[]{getString(R.string.title_marger_group)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(NewContactBookGroupActivity.this,ContactGroupManagerActivity.class);
                startActivity(intent);
            }
        });

        builder.show();
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void loadContacts() {
        // An existing ungrouped group is taken as the sign that the local store was set up, so no
        // server request is made.
        boolean hasUngroupedGroup = ContactsController.getInstance().hasUngroupedGroup(userLocal.getEmail());
        //判断是否进行了初始化
        if (hasUngroupedGroup) {
            loadLocalGroups();
        } else {
            // The cached version is stored per user under the email followed by "vernum".
            String vernum = ACache.get(MyApplication.getInstance()).getAsString(email + "vernum");
            localVernum = vernum;
            LogUtil.debug(LOG_TAG, "vernum:" + vernum);
            // Posts the cached version to the server. ContactsBookCallBack parses the reply into a
            // ContactsUpdateList.
            OkHttpUtils.post(Constant.BASE_URL + "/secret/findContactViewList")
                    .tag(LOG_TAG)
                    .params("vernum", vernum)
                    .setCertificates(new InputStream[0])
                    .execute(new ContactsBookCallBack(ContactsUpdateList.class, NewContactBookGroupActivity.this));
        }
    }

    private void loadLocalGroups() {
        // Clearing first makes each reload replace the list rather than append to it. The local
        // list below shadows the field, so results go into this.groups explicitly.
        groups.clear();
        List<ContactsGroup> groups = ContactsController.getInstance().getGroups(userLocal.getEmail());
        if (groups != null) {
            for (ContactsGroup group : groups) {
                // Groups whose code is "0" are kept out of the list.
                if (!"0".equals(group.getGroupCode())) {
                    this.groups.add(group);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    // 联系人更新数据处理
    private class ContactsBookCallBack extends GsonCallback<ContactsUpdateList> {
        public ContactsBookCallBack(Class<ContactsUpdateList> clazz, Context context) {
            super(clazz, context);
        }

        @Override
        public void onBefore(BaseRequest request) {
            super.onBefore(request);
            showProgress(getString(R.string.dia_jia_zai_zhong));
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            hideProgress();
            // Even on failure the event reloads whatever groups are already stored locally.
            EventBus.getDefault().post(new ContactsEvent());
        }

        @Override
        public void onResponse(boolean isFromCache, ContactsUpdateList contactsUpdateList, Request request, @Nullable Response response) {
            hideProgress();
            // The event is posted before any save is queued, so the reload it causes reads the
            // database as it stands at that moment.
            EventBus.getDefault().post(new ContactsEvent());
            if (contactsUpdateList != null) {
                String serverNum = contactsUpdateList.getVernum();
                LogUtil.debug(LOG_TAG, "serverNum:" + serverNum);

                // Reads the current user again so the save is filed under that user's email.
                userLocal = MyApplication.getInstance().getCurrentUser();
                email = userLocal.getEmail();

                // The cached version is recorded by SaveContacterHandler once the contacts are
                // written. An empty server version skips the database write.
                if (!StringUtils.isEmpty(serverNum)) {
                    if (StringUtils.isEmpty(localVernum)) {//若本地没有数据，加载网络数据入库
                        LogUtil.debug(LOG_TAG, "----the first update local db ------");
                        MyApplication.getInstance().getTaskWorker().enqueue(new SaveContacterHandler(contactsUpdateList, email));
                    } else {//有数据进行数据库更新
                        // Both versions must parse as decimal integers. With server "12" and local
                        // "10" the save is queued, while with local "12" nothing is written.
                        if (Integer.parseInt(serverNum) > Integer.parseInt(localVernum)) {
                            LogUtil.debug(LOG_TAG, "----start update local db ------");
                            MyApplication.getInstance().getTaskWorker().enqueue(new SaveContacterHandler(contactsUpdateList, email));
                        }
                    }
                }
            }

        }
    }

    @OnClick({R.id.view_send_mail, R.id.view_cancel, R.id.item_view_layout1})
    public void onClick(View view) {
        // Each action reads selectedGroups before clearSelection empties it, so the clear must
        // stay last.
        switch (view.getId()) {
            case R.id.view_send_mail:

                sendMail(); clearSelection();
                break;

            case R.id.view_cancel:
                clearSelection();
                break;
            case R.id.item_view_layout1:
                startFastMeet(); clearSelection();
                break;
        }
    }

    /**
     * A single selected group gives its name as the meeting subject. With no groups selected, the
     * default subject is used and the invitee list is empty.
     */
    private void startFastMeet(){
        String subject = getString(R.string.str_meet);
        List<LinkUser> selectedLinkUsers = new ArrayList<>();
        if (selectedGroups.size()>0){
            if (selectedGroups.size()==1){
                ContactsGroup group = selectedGroups.get(0);
                subject = group.getGroupName();
                List<ContactsInfo> contactsInGroup = ContactsController.getInstance().getContactsInGroup(group.getGroupCode(), userLocal.getEmail());
                // Each contact becomes a LinkUser holding its virtual name and email. Contacts in
                // several selected groups are added once per group.
                for (ContactsInfo info:contactsInGroup){
                    LinkUser linkUser = new LinkUser();
                    String userName = info.getUserVirtualName();
                    String email = info.getEmail();
                    linkUser.setUserName(userName);
                    linkUser.setEmail(email);
                    selectedLinkUsers.add(linkUser);
                }
            }else {
                for (ContactsGroup group : selectedGroups){
                    List<ContactsInfo> contactsInGroup = ContactsController.getInstance().getContactsInGroup(group.getGroupCode(), userLocal.getEmail());
                    for (ContactsInfo info:contactsInGroup){
                        LinkUser linkUser = new LinkUser();
                        String userName = info.getUserVirtualName();
                        String email = info.getEmail();
                        linkUser.setUserName(userName);
                        linkUser.setEmail(email);
                        selectedLinkUsers.add(linkUser);
                    }
                }
            }
        }

        // Starts the quick-meeting flow with the subject and invitees built above.
        new FastMeetTask(NewContactBookGroupActivity.this, subject, selectedLinkUsers).execute();
    }

    /**
     * Soft-deletes each group in the groups list for the current user, then posts a
     * contactGroup_delete event that triggers a reload through onEventContactsEvent.
     */
    private void deleteSelectedGroups() {
        for (ContactsGroup contactsGroup : groups) {
            ContactsController.getInstance().softDeleteGroup(contactsGroup.getGroupCode(), userLocal.getEmail());
        }
        ContactsEvent contactsEvent = new ContactsEvent(ContactUpdateEnum.contactGroup_delete);
        EventBus.getDefault().post(contactsEvent);
    }

    private void addPersonToGroup() {
        ContactsGroup theGroup = null;
        for (ContactsGroup group : groups) {
            if (selectedGroups.contains(null)) {
                theGroup = group;
                break;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("extra_page_title_tag", getString(R.string.str_add_grouper));
        bundle.putParcelable("extra_acontactsgroup_tag", theGroup);
        openActivity(ContactsGroupAddpersonActivity.class, bundle);
        clearSelection();

    }

    /**
     * Collects the values of every inner map into one flat list. The order follows HashMap
     * iteration, so it is unspecified.
     */
    private List<ContactsInfo> flattenContacts(HashMap<String, HashMap<String, ContactsInfo>> contacts) {
        List<HashMap<String, ContactsInfo>> list = new ArrayList<>(contacts.values());
        List<ContactsInfo> contact_list = new ArrayList<>();
        for (HashMap<String, ContactsInfo> map : list) {
            List<ContactsInfo> tempList = new ArrayList<>(map.values());
            for (ContactsInfo info : tempList) {
                contact_list.add(info);
            }
        }
        return contact_list;
    }

    /**
     * 给选中分组的所有联系人写邮件
     */
    private void sendMail() {
        // Gathers the contacts of every selected group, in selection order, before building the
        // recipient string.
        List<ContactsInfo> list = new ArrayList<>();
        if (selectedGroups.size()>0){
            for(ContactsGroup group:selectedGroups){
                list.addAll(ContactsController.getInstance().getContactsInGroup(group.getGroupCode(), userLocal.getEmail()));
            }
        }else {
            ToastUtil.showShortToast(this, getString(R.string.tip_not_email_person));
        }

        if (list.size() == 0) {
            ToastUtil.showShortToast(this, getString(R.string.tip_not_email_person));
        } else {
            if (list != null && list.size() > 0) {
                // Joins the addresses with commas, so three contacts give "e1,e2,e3". The
                // separator is added only once the buffer holds text.
                StringBuilder buffer = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    if (buffer.length() > 0) {
                        buffer.append(",");
                    }
                    buffer.append(list.get(i).getEmail());
                }
                WriteEmailSet writeEmailSet = WriteEmailSet.generateOnlyReciverData(buffer.toString());
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_write_init_setting", writeEmailSet);
                openActivity(WriteEmailActivity.class, bundle);
            }
        }
    }

    /**
     * Empties the shared selection, hides the toolbar and shows the title bar again, then redraws
     * the rows without their selection marks.
     */
    private void clearSelection() {
        selectedGroups.clear() ;
        toolbarLayout.setVisibility(View.GONE);
        headerBar.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFragmentClose() {
        slideHeader(false);
    }

    /**
     * Moves the header, title row and list together by the header's height. Calls made while an
     * animation is running are ignored.
     */
    public synchronized void slideHeader(boolean slideUp) {
        if (animationIdle) {
            animationIdle = false;

            if (slideUp) {
                // For a header 120 px tall the offset is -120 when sliding up and +120 when
                // sliding back.
                animOffset = -headContainer.getHeight();
            } else {
                animOffset = headContainer.getHeight();
            }

            TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, animOffset);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // 移除正在显示的搜索页
                    if (searchFragment.isVisible()) {
                        fragmentManager.beginTransaction().remove(searchFragment).commit();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A TranslateAnimation moves only the drawing, so the views are cleared and
                    // laid out again at the offset. Without this they would snap back to their old
                    // places.
                    headContainer.clearAnimation();
                    titleView.clearAnimation();
                    headContainer.layout(headContainer.getLeft(), headContainer.getTop() + animOffset,
                            headContainer.getRight(), headContainer.getBottom() + animOffset);
                    titleView.layout(titleView.getLeft(), titleView.getTop()+ animOffset,
                            titleView.getRight(), titleView.getBottom() + animOffset);
                    mListview.layout(mListview.getLeft(), mListview.getTop()+ animOffset,
                            mListview.getRight(), mListview.getBottom() + animOffset);
                    // After sliding up, the header is hidden and the search fragment is placed in
                    // replace_page with default-contact and view-only arguments.
                    if (animOffset < 0) {
                        headContainer.setVisibility(View.GONE);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("contact_type_tag_extra", ContactsSearchFragment.ContactType.defaut);
                        bundle.putSerializable("contact_select_type_tag_extra", ContactsSearchFragment.DoType.see);
                        searchFragment.setArguments(bundle);
                        fragmentManager.beginTransaction().replace(R.id.replace_page, searchFragment).commit();
                    } else {
                        headContainer.setVisibility(View.VISIBLE);
                    }
                    // Set only once the animation ends, so the next slide waits for this one to
                    // finish.
                    animationIdle = true;
                }
            });
            animation.setDuration(200);
            // The same animation object runs on all three views so they move in step.
            headContainer.startAnimation(animation);
            titleView.startAnimation(animation);
            mListview.startAnimation(animation);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back closes an open search page by sliding the header down and consumes the key.
        // Otherwise the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchFragment.isVisible()) {
            slideHeader(false);
            handled = true;
        }
        return handled ? handled : super.onKeyDown(keyCode, event);
    }



    //分组选择事件监听
    private class ExpandItemListener implements OnMyItemClickListener<ContactsGroup> {
        @Override
        public void onItemChildClick(View view, int position) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onContactSelect(ContactsGroup contactsGroup, int position) {

        }

        @Override
        public void onSelectionChanged(List<ContactsGroup> selectedGroups) {
            // The toolbar is visible only while at least one group is selected.
            if (selectedGroups.size()>0){
                toolbarLayout.setVisibility(View.VISIBLE);
            }else {
                toolbarLayout.setVisibility(View.GONE);
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventContactsEvent(ContactsEvent contactsEvent) {
        if (contactsEvent!=null){
            loadLocalGroups();
            Log.d("NewContactBookGroupActi"," reLoadData();");
        }

    }
}
