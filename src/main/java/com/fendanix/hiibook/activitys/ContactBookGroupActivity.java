/*
 * Shows the user's contacts as an expandable list of groups, keeps that list in step with the
 * server, and lets the user select contacts to email, meet or remove. On start, loadData either
 * reads local groups straight away or first asks the server for a contact update keyed by a cached
 * version number. The callback posts ContactsEvent, and onEventContactsEvent answers it by
 * rerunning LoadContactsInfosTask, which refills groups and groupContactMap. The adapter holds the
 * same groups, groupContactMap, selectedContacts and checkedGroups instances, so the activity
 * edits them in place and then calls notifyDataSetChanged. A header animation swaps the list for
 * ContactsSearchFragment and back.
 */
package com.fendanix.hiibook.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.PinnedHeaderExpandableGroupAdapter;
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
import com.fendanix.hiibook.tasks.SaveContacterHandler;
import com.fendanix.hiibook.tasks.UItask.FastMeetTask;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.cache.ACache;
import com.fendanix.hiibook.views.MyStandDialog;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 联系人管理
 * 1   服务器更新联系人的通知接收,更新联系人群组
 * 2   根据服务更新的联系人列表,更新本地联系人表
 * 3   从本地表中读取联系人列表,显示群组关系
 * 编辑模式:联系人群组的删除和批量删除
 */

public class ContactBookGroupActivity extends BaseActivity implements ReciveFragmentListener {

    private static final String TAG = "ContactsBook";
    @BindView(R.id.edit_frame)
    RelativeLayout editFrame;
    @BindView(R.id.listview_contact_group)
    FloatingGroupExpandableListView mListview;
    @BindView(R.id.edit_Text)
    TextView mEditFrame;
    // Group Map:String-->groupid
    private HashMap<String, ArrayList<ContactsInfo>> groupContactMap = new HashMap<String, ArrayList<ContactsInfo>>();
    private List<ContactsGroup> groups = new ArrayList<ContactsGroup>();
    /**
     * Selected contacts, keyed first by group code and then by a per-contact key. Only the inner
     * values are used, flattened by collectSelected.
     */
    private HashMap<String, HashMap<String, ContactsInfo>> selectedContacts = new HashMap<String, HashMap<String, ContactsInfo>>();
    /**
     * Group code to whether the whole group is checked. addMembersToGroup and showRemoveDialog
     * test only for the key, not the Boolean value.
     */
    private HashMap<String, Boolean> checkedGroups = new HashMap<String, Boolean>();
    private PinnedHeaderExpandableGroupAdapter adapter;

    private Dialog loadingDialog = null;
    /**
     * Version number cached for the current account, read in loadData and compared with the
     * server's value in ContactsBookCallBack.onResponse.
     */
    private String localVernum = "";
    private String currentEmail = "";

    private LinearLayout toolbarLayout;
    private RelativeLayout sendMailLayout;
    private RelativeLayout meetLayout;
    private RelativeLayout cancelLayout;
    private int mode = 0;

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;

    private ExpandItemListener expandItemListener;
    private UserLocal currentUser;
    // 搜索的中间布局
    @BindView(R.id.replace_page)
    FrameLayout replacePage;

    @BindView(R.id.progress_layout)
    RelativeLayout progressLayout;

    private FragmentManager fragmentManager;
    private ContactsSearchFragment searchFragment;

    @BindView(R.id.head_container)
    FrameLayout headContainer;

    @BindView(R.id.search_text)
    TextView searchText;
    @BindView(R.id.searchHideLine)
    View searchHideLine;
    @BindView(R.id.search_icon)
    TextView searchIcon;

    private View emptyView, secondaryView, tertiaryView;

    /*
        用于页面间动画的偏移量
     */
    private int animationOffset = 0;

    // 避免多次点击导致动画执行2次
    private boolean canAnimate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_book_group);
        // Binding must come before initViews, because initViews uses headerBar and mListview.
        ButterKnife.bind(this);
        toolbarLayout = (LinearLayout) findViewById(R.id.view_contactbook_group_toolbar);
        sendMailLayout = (RelativeLayout) findViewById(R.id.view_send_mail);
        meetLayout = (RelativeLayout) findViewById(R.id.item_view_layout1);
        cancelLayout = (RelativeLayout) findViewById(R.id.view_cancel);
        initViews();
        initSearchFragment();
        initListeners();
        // Registered before loadData, so the ContactsEvent posted by the request callback reaches
        // onEventContactsEvent.
        EventBus.getDefault().register(this);
        loadData();
    }

    private void initViews() {
        currentUser = MyApplication.getInstance().getCurrentUser();
        currentEmail = currentUser.getEmail();
        headerBar.setTitle(getString(R.string.title_address_new_book));
        //初始化数据
        // 设置adapter
        adapter = new PinnedHeaderExpandableGroupAdapter(groupContactMap, groups, selectedContacts, checkedGroups, this);
        expandItemListener = new ExpandItemListener();
        adapter.setListener(expandItemListener);
        // Wraps the adapter in WrapperExpandableListAdapter so the FloatingGroupExpandableListView
        // can pin the current group header.
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
        mListview.setAdapter(wrapperAdapter);
    }

    private void setMode(int mode) {
        this.mode = mode;
    }

    private void initSearchFragment() {
        fragmentManager = this.getSupportFragmentManager();
        searchFragment = new ContactsSearchFragment();
    }


    private void initListeners() {


        // 设置联系人列表项的点击监听
        mListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // In edit mode a tap toggles the contact's selection. Otherwise it opens the
                // contact's personal page, passing the contact's email as the chat id.
                if (adapter.isEditMode()) {
                    adapter.toggleContact(groupPosition, childPosition);
                    adapter.notifyDataSetChanged();
                } else {
                    // Looks up the contact by group code, so the group must already have been
                    // loaded by loadGroupContacts, which onGroupClick does before a group can
                    // expand.
                    String chatID = groupContactMap.get(groups.get(groupPosition).getGroupCode()).get(childPosition).getEmail();
                    startActivity(PersonalActivity.createIntent(ContactBookGroupActivity.this, chatID, PersonalActivity.MODE_CONTACT));
                }
                return false;
            }
        });

        // 设置组列表项的点击监听
        mListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ContactsGroup group = groups.get(groupPosition);
                loadGroupContacts(group);
                adapter.notifyDataSetChanged();
                return false;
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters what onCreate registered, so the bus does not keep delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void loadData() {

        // If the account already has an ungrouped group locally, the data is read from the local
        // store without a server round trip. Otherwise the server is queried first.
        boolean hasUngrouped = ContactsController.getInstance().hasUngroupedGroup(currentUser.getEmail());

        if (hasUngrouped) {
            startLoadContactsTask();
        } else {
            // The cache key is the email followed by "vernum". If nothing is cached, localVernum
            // may be null or blank, which onResponse treats as a first update.
            localVernum = ACache.get(MyApplication.getInstance()).getAsString(currentEmail + "vernum");
            LogUtil.d(TAG, "vernum:" + localVernum);
            // 先执行Vernum的比对过程
            OkHttpUtils
                    .post(Constant.BASE_URL + "/secret/findContactViewList")
                    .tag(TAG)
                    .params("vernum", localVernum)
                    .setCertificates()
                    .execute(new ContactsBookCallBack(ContactsUpdateList.class, this));
        }
    }

    private void startLoadContactsTask() {
        // allContacts is passed as params[0] and may be filled by the background step.
        new LoadContactsInfosTask().execute(allContacts);
    }

    /**
     * Holds device phone contacts read by LoadContactsInfosTask when this list is still empty.
     */
    private ArrayList<ContactsInfo> allContacts = new ArrayList<>();

    /**
     * Reads the account's groups on a background thread, then rebuilds the group list on the UI
     * thread with each group's members still unloaded.
     */
    private class LoadContactsInfosTask extends SafeTask<ArrayList<ContactsInfo>, Integer, List<ContactsGroup>> {

        @Override
        protected List<ContactsGroup> doInBackgroundSafely(ArrayList<ContactsInfo>... params) throws Exception {

            // Groups come from the local store for the current account. Member lists are not read
            // here but lazily in loadGroupContacts.
            List<ContactsGroup> groups = ContactsController.getInstance().getGroups(currentUser.getEmail());

            // Runs only while the list passed in is empty, so phone contacts are read at most
            // until one read returns something. A failed read is printed and ignored, and the
            // groups are still returned.
            if (params[0].size() == 0) {// 如果没有联系人，则去读取本地手机联系人
                try {
                    params[0].clear();
                    ArrayList<ContactsInfo> phones = ContactsController.getInstance().loadPhoneContactInfos(4000, 0);
                    if (phones != null && phones.size() > 0) {
                        params[0].addAll(phones);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return groups;
        }

        @Override
        protected void onPostExecuteSafely(List<ContactsGroup> loadedGroupAndContacts, Exception error) throws Exception {
            super.onPostExecuteSafely(loadedGroupAndContacts, error);

            // Both collections are the instances handed to the adapter in initViews, so
            // they are cleared and refilled in place, never reassigned.
            groups.clear();
            groupContactMap.clear();
            // Every group is mapped to this one empty list, which marks all of them as not yet
            // loaded. loadGroupContacts later puts a fresh list for a group rather than adding to
            // this one.
            ArrayList<ContactsInfo> conacts = new ArrayList<>();
            if (loadedGroupAndContacts != null) {
                for (ContactsGroup g : loadedGroupAndContacts) {
                    groupContactMap.put(g.getGroupCode(), conacts);
                }
                groups.addAll(loadedGroupAndContacts);
            }
            adapter.notifyDataSetChanged();
            // Collapses every group after the refresh, so expanded rows don't show stale or empty
            // member lists.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                mListview.collapseGroup(i);
            }
        }
    }

    /**
     * Handles the adapter's group checkbox and selection callbacks.
     */
    private class ExpandItemListener implements OnExpandItemClickListener {

        @Override
        public void onGroupExpandClick(View groupView, int groupPosition) {
            ContactsGroup gr = groups.get(groupPosition);
            String group_id = gr.getGroupCode();


            // A group counts as checked only if its key is present and mapped to true. Checking it
            // first loads its members, so selectGroup has contacts to mark.
            if (checkedGroups.containsKey(group_id) && checkedGroups.get(group_id)) {
                adapter.deselectGroup(groupPosition);
            } else {
                loadGroupContacts(gr);
                adapter.selectGroup(groupPosition);
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSelectionChanged(HashMap<String, HashMap<String, ContactsInfo>> selectedHashMap,
                                       HashMap<String, Boolean> checkedHashMap) {
            // Only shows the toolbar. Hiding it again is done by clearSelection.
            if (selectedHashMap.size() > 0 || checkedHashMap.size() > 0) {
                toolbarLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onItemChildClick(ContactsInfo info, int groupPosition) {
        }
    }

    /**
     * 加载群组的联系人;
     *
     * @param group
     */
    private void loadGroupContacts(ContactsGroup group) {
        // Reads members from the local store only when the group has no entry or an empty list, so
        // a group is queried again each time it is still empty. A null result leaves the map
        // unchanged.
        if (groupContactMap.get(group.getGroupCode()) == null
                || groupContactMap.get(group.getGroupCode()).size() <= 0) {
            ArrayList<ContactsInfo> contacts = ContactsController.getInstance().getContactsInGroup(group.getGroupCode(), currentUser.getEmail());
            if (contacts != null) {
                groupContactMap.put(group.getGroupCode(), contacts);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @OnClick({R.id.item_view_layout1, R.id.view_cancel, R.id.view_send_mail, R.id.edit_frame})
    public void onClick(View view) {

        // edit_frame opens search, send_mail writes to the selection, cancel drops it, and
        // item_view_layout1 starts a meeting with the selected contacts. Every branch except
        // search ends by clearing the selection.
        switch (view.getId()) {
            case R.id.edit_frame:
                animateHeader(true);
                break;
            case R.id.view_send_mail:
                writeEmailToSelected();
                clearSelection();
                break;
            case R.id.view_cancel:
                clearSelection();
                break;
            case R.id.item_view_layout1:
                List<ContactsInfo> selectedInfos = collectSelected(selectedContacts);
                List<LinkUser> selectedLinkUsers = new ArrayList<>();
                // Each selected contact becomes a LinkUser carrying only its virtual name and
                // email, which FastMeetTask receives.
                for (ContactsInfo c : selectedInfos) {
                    LinkUser u = new LinkUser();
                    String userVirtualName = c.getUserVirtualName();
                    String contactsEmail = c.getEmail();
                    u.setUserName(userVirtualName);
                    u.setEmail(contactsEmail);
                    selectedLinkUsers.add(u);
                }
                new FastMeetTask(this, selectedLinkUsers).execute();

                clearSelection();
                break;
            default:
                break;
        }
    }

    /**
     * Soft-deletes every group currently listed for the account, not only checked ones, then posts
     * a group-delete ContactsEvent, which onEventContactsEvent answers with a reload.
     */
    private void deleteGroups() {
        for (ContactsGroup g : groups) {
            ContactsController.getInstance().softDeleteGroup(g.getGroupCode(), currentUser.getEmail());
        }

        ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactGroup_delete);
        EventBus.getDefault().post(event);
    }

    private void addMembersToGroup() {
        // Takes the first listed group whose code appears in checkedGroups. If none does, a null
        // group and an empty contact list are put in the bundle.
        ContactsGroup group = null;
        for (ContactsGroup g : groups) {
            if (checkedGroups.containsKey(g.getGroupCode())) {
                group = g;
                break;
            }
        }
        ArrayList<ContactsInfo> contacts = new ArrayList<>();

        if (group != null) {
            contacts.addAll(groupContactMap.get(group.getGroupCode()));
        }

        Bundle bundle = new Bundle();
        bundle.putString("extra_page_title_tag",
                getString(R.string.key_value_add_member));

        bundle.putParcelable("extra_acontactsgroup_tag",
                group);
        bundle.putParcelableArrayList("extra_contact_list_sel_tag",
                contacts);

        openActivity(ContactsGroupAddpersonActivity.class, bundle);

        clearSelection();
    }

    /**
     * Flattens the two-level selection into one list. For example, two groups with 2 and 3
     * selected contacts give 5 entries, in HashMap iteration order.
     */
    private List<ContactsInfo> collectSelected(HashMap<String, HashMap<String, ContactsInfo>> map) {
        List<HashMap<String, ContactsInfo>> list = new ArrayList<>(map.values());
        List<ContactsInfo> selectedContacts = new ArrayList<>();
        for (HashMap<String, ContactsInfo> m : list) {
            List<ContactsInfo> groupContacts = new ArrayList<>(m.values());

            for (ContactsInfo info : groupContacts) {
                selectedContacts.add(info);
            }
        }
        return selectedContacts;
    }

    private void writeEmailToSelected() {
        if (selectedContacts.size() > 0) {
            List<ContactsInfo> list = collectSelected(selectedContacts);

            if (list != null && list.size() > 0) {
                // Joins the selected emails with commas and no spaces. For example, two contacts
                // with emails e1 and e2 give "e1,e2" as the receiver field of a new mail.
                StringBuilder str = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    if (str.length() > 0) {
                        str.append(",");
                    }
                    str.append(list.get(i).getEmail());
                }


                WriteEmailSet writeEmailSet = WriteEmailSet.generateOnlyReciverData(str.toString());
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_write_init_setting", writeEmailSet);
                openActivity(WriteEmailActivity.class, bundle);
            } else {
                ToastUtil.showShortToast(currentActivity, getString(R.string.no_email_person));
            }
        } else {
            ToastUtil.showShortToast(currentActivity, getString(R.string.no_email_person));
        }
    }


    /**
     * Resets both selection maps, hides the action toolbar, shows the header bar again and
     * redraws. It is the common exit for every selection action.
     */
    private void clearSelection() {
        checkedGroups.clear();
        selectedContacts.clear();

        toolbarLayout.setVisibility(View.GONE);
        headerBar.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();

    }

    /**
     * Selections from group "0" are marked deleted from contacts. Selections from any other group
     * are moved to ungrouped. A separate ContactsEvent is posted for each part, so both parts can
     * trigger a reload.
     */
    private void removeSelectedContacts() {
        /// 删除从0组选择的联系人
        if (selectedContacts.containsKey("0")) {
            HashMap<String, HashMap<String, ContactsInfo>> groupZeroSelection = new HashMap<>();
            groupZeroSelection.put("0", selectedContacts.get("0"));
            List<ContactsInfo> selectedInfo0 = collectSelected(groupZeroSelection);
            ContactsController.getInstance().markContactsDeleted(selectedInfo0, currentUser.getEmail());

            // Group "0" is removed from the selection before the second step, so those contacts
            // are not also saved as ungrouped.
            selectedContacts.remove("0");

            ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_delete);
            event.setContactsInfos(selectedInfo0);
            EventBus.getDefault().post(event);
        }

        // 移除选中的其他分组里面联系人到未分组
        if (selectedContacts.size() != 0) {

            List<ContactsInfo> selectedInfos = collectSelected(selectedContacts);

            //  修改选中的联系人  为无分组
            ContactsController.getInstance().saveContactsAsUngrouped(selectedInfos, currentUser.getEmail());
            ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_yichu);
            event.setContactsInfos(selectedInfos);
            EventBus.getDefault().post(event);
        }
    }

    private void showRemoveDialog() {
        String moveToUngroupedMsg = getString(R.string.tip_remove_member_to_ungroup);
        String removeFromContactsMsg = getString(R.string.tip_remove_from_contacts);

        String msg = moveToUngroupedMsg;

        // The prompt is chosen by whether group "0" is checked, and this matches the split in
        // removeSelectedContacts.
        if (checkedGroups.containsKey("0")) {
            msg = removeFromContactsMsg;
        }
        MyStandDialog dialog = new MyStandDialog(this, R.style.framedialog)
                .setContentText(msg)
                .setOkText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel))
                .setOnDialogClickListener(new MyStandDialog.OnDialogCickListener() {
                    @Override
                    public void onOk(View view) {
                        removeSelectedContacts();
                    }

                    @Override
                    public void onCancel(View view) {
                    }
                });
        // The selection is cleared whenever the dialog is dismissed, whichever way that happens.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearSelection();
            }
        });
        dialog.show();
    }

    /**
     * Shows a progress indicator during the version-check request, then posts ContactsEvent so the
     * list reloads from the local store.
     */
    private class ContactsBookCallBack extends GsonCallback<ContactsUpdateList> {

        public ContactsBookCallBack(Class<ContactsUpdateList> clazz, Context context) {
            super(clazz, context);
        }

        @Override
        public void onBefore(BaseRequest request) {
            super.onBefore(request);
            // The progress indicator is hidden again in both onResponse and onAfter.
            showProgress(getString(R.string.loading_message));
        }

        @Override
        public void onAfter(boolean isOk, ContactsUpdateList result, Call call, @Nullable Response response, @Nullable Exception error) {
            super.onAfter(isOk, result, call, response, error);
            hideProgress();
            // onResponse below also posts ContactsEvent, so one successful request can trigger more
            // than one reload.
            EventBus.getDefault().post(new ContactsEvent());
        }

        @Override
        public void onResponse(boolean isFromCache, ContactsUpdateList result, Request request, @Nullable Response response) {
            hideProgress();
            // Posted before the new data is saved, so this reload can show the local data as it
            // was before the update.
            EventBus.getDefault().post(new ContactsEvent());

            if (result != null) {
                String serverNum = result.getVernum();
                LogUtil.d(TAG, "serverNum:" + serverNum);
                // The user is read again so that the save task is keyed to the account current
                // when the response arrives.
                currentUser = MyApplication.getInstance().getCurrentUser();
                currentEmail = currentUser.getEmail();
                // The comparison below uses localVernum as read in loadData. SaveContacterHandler
                // caches the server value under the current email with "vernum" appended once
                // the contacts are written.
                if (!StringUtils.isBlank(serverNum)) {

                    if (StringUtils.isBlank(localVernum)) {// 第一次更新
                        LogUtil.d(TAG, "----the first update local db ------");
                        MyApplication.getInstance().getTaskWorker().enqueue(new SaveContacterHandler(result, currentEmail));
                    } else {// 需要更新

                        // Both values are parsed as integers. For example, local "5" and server
                        // "7" enqueue a save, while server "5" or "4" leaves the local store
                        // unchanged.
                        if (Integer.parseInt(serverNum) > Integer.parseInt(localVernum)) {
                            LogUtil.d(TAG, "----start update local db ------");
                            MyApplication.getInstance().getTaskWorker().enqueue(new SaveContacterHandler(result, currentEmail));
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onFragmentClose() {
        animateHeader(false);
    }


    /**
     * 对容器执行动画
     * 在通讯录与搜索之间切换
     *
     */
    synchronized public void animateHeader(boolean hide) {
        // The method is synchronized and guarded by canAnimate, so overlapping calls, such as
        // repeated taps or a back press during the slide, start no second animation.
        if (!canAnimate) {
            return;
        }
        canAnimate = false;
        /*
            距离 view top 的距离
         */
        if (hide) {
            // 隐藏
            animationOffset = -headContainer.getHeight();
        } else {
            animationOffset = headContainer.getHeight();
        }
        // 构造动画
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, animationOffset);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 移除 fragment
                if (searchFragment.isVisible()) {
                    fragmentManager
                            .beginTransaction()
                            .remove(searchFragment)
                            .commit();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 清理
                headContainer.clearAnimation();
                mEditFrame.clearAnimation();

                headContainer.layout(headContainer.getLeft(),
                        headContainer.getTop() + animationOffset,
                        headContainer.getRight(),
                        headContainer.getBottom() + animationOffset);

                mEditFrame.layout(mEditFrame.getLeft(),
                        mEditFrame.getTop() + animationOffset,
                        mEditFrame.getRight(),
                        mEditFrame.getBottom() + animationOffset);

                mListview.layout(mListview.getLeft(),
                        mListview.getTop() + animationOffset,
                        mListview.getRight(),
                        mListview.getBottom() + animationOffset);

                // 隐藏 添加 fragment
                if (animationOffset < 0) {
                    // 隐藏
                    headContainer.setVisibility(View.GONE);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("contact_type_tag_extra", ContactsSearchFragment.ContactType.defaut);
                    bundle.putSerializable("contact_select_type_tag_extra", ContactsSearchFragment.DoType.see);
                    // 携带参数
                    searchFragment.setArguments(bundle);
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.replace_page, searchFragment)
                            .commit();
                } else {
                    headContainer.setVisibility(View.VISIBLE);
                }
                canAnimate = true;
            }
        });
        // 播放时长
        translateAnimation.setDuration(200);
        // The same animation object drives all three views, so they move together and its end
        // listener runs the clean-up for all of them.
        headContainer.startAnimation(translateAnimation);
        mEditFrame.startAnimation(translateAnimation);
        mListview.startAnimation(translateAnimation);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        // Back closes the search view with the slide animation while the fragment is visible.
        // Otherwise it keeps the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchFragment.isVisible()) {
            animateHeader(false);
            consume = true;
        } else {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    /**
     * 相应{@link ContactsEvent} 类型的事件;
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventContactsEvent(ContactsEvent event) {
        if (event != null) {
            startLoadContactsTask();
        }

    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event) {
        if (event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY) {
            LinkUser u = event.linkUser;
            ContactsGroup group = ContactsController.getInstance().findGroupByContactEmail(u.getEmail(), currentUser.getEmail());
            if (group != null) {
                ArrayList<ContactsInfo> tmpCons = groupContactMap.get(group.getGroupCode());
                if (tmpCons != null) {
                    for (ContactsInfo c : tmpCons) {
                        // Updates only the first cached contact whose email matches, then returns.
                        // The thumbnail is used as the head icon ahead of the portrait path. A
                        // group whose members are not loaded is skipped.
                        if (c != null && c.getEmail().equals(u.getEmail())) {
                            c.setUserName(u.getUserVirtualName());
                            if (!TextUtils.isEmpty(u.getThumbnail())) {
                                c.setHeadIcon(u.getThumbnail());
                            } else if (!TextUtils.isEmpty(u.getPortraitPath())) {
                                c.setHeadIcon(u.getPortraitPath());
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Callbacks from PinnedHeaderExpandableGroupAdapter for group checkbox taps, child taps and
     * selection changes, set on the adapter in initViews.
     */
    public interface OnExpandItemClickListener {
        /**
         * group expand click
         *
         * @param groupView
         * @param groupPosition
         */
        void onGroupExpandClick(View groupView, int groupPosition);

        void onItemChildClick(ContactsInfo info, int position);

        /**
         * group or item checkbox click
         *
         * @param selectedHashMap
         * @param checkedHashMap
         */
        void onSelectionChanged(HashMap<String, HashMap<String, ContactsInfo>> selectedHashMap,
                                HashMap<String, Boolean> checkedHashMap);
    }

}
