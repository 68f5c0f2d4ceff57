/*
 * Shows the signed-in user's contact groups in a list. A header menu adds a contact or a group, a
 * search panel slides in over the header, and a toolbar mails or deletes the checked groups. The
 * visible list is always rebuilt from the local store by buildGroupList: when the view is created,
 * on every ContactsEvent, and after the server fetch in refreshGroups. That fetch sends the cached
 * version number and, when the reply has isupdate 1, rewrites the stored groups and contacts
 * first. The groups list is given to the adapter once and afterwards only cleared and refilled in
 * place before the adapter is notified. The adapter reports checked groups into selectedGroups,
 * which the mail and delete actions read, while userEmail keys every store lookup and cache entry
 * and changes on an account switch.
 */
package com.fendanix.hiibook.fragments;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lidroid.xutils.util.LogUtils;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AddLinkManActivity;
import com.fendanix.hiibook.activitys.ContactsGroupCreateActivity;
import com.fendanix.hiibook.activitys.ContactsListActivity;
import com.fendanix.hiibook.activitys.WriteEmailActivity;
import com.fendanix.hiibook.adapters.ContactsGroupAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.ContactsBookController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.AccountChangeEvent;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.events.LoginServerEvent;
import com.fendanix.hiibook.model.BaseApiModel;
import com.fendanix.hiibook.model.ContactsGroupCountData;
import com.fendanix.hiibook.model.ContactsGroupList;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.cache.ACache;
import com.fendanix.hiibook.views.MyStandDialog;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ContactsBookFragment extends BaseFragment {


    /**
     * Fixed ids of the three default groups that saveGroupList inserts when the store has no
     * default group; only the ungrouped one is marked undeletable with isCanDelete -1.
     */
    public static final int GROUP_ID_UNGROUPED = 0;  //未分组 group_id

    public static final int GROUP_ID_COLLEAGUE = 1;  //同事 group_id

    public static final int GROUP_ID_FRIENDS = 2;  //朋友 group_id

    /**
     * Tag attached to both POST requests sent from this fragment.
     */
    private static final String REQUEST_TAG = "ContactsBook";

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;

    @BindView(R.id.listview_contact_group)
    ListView listviewContactGroup;

    @BindView(R.id.view_contacts_toolbar)
    LinearLayout view_contacts_toolbar;

    @BindView(R.id.head_container)
    View headContainer;

    @BindView(R.id.edit_frame)
    RelativeLayout editFrame;

    /**
     * These three are looked up by hand in initViews, not bound; they form the delete button of
     * the selection toolbar, which is dimmed and made unclickable when an undeletable group is
     * checked.
     */
    ImageView delMenuImage;

    TextView delTitleText;

    RelativeLayout deleteGroupView;

    private Unbinder unbinder;

    private UserLocal currentUser;

    // 通讯录组 数据
    private List<ContactsGroup> groups = new ArrayList<>();

    private ContactsGroupAdapter groupAdapter;


    //选中的通讯录组
    private List<ContactsGroup> selectedGroups = new ArrayList<>();

    private Dialog menuDialog = null;
    private View addContactItem;
    private View createGroupItem;

    /**
     * Version of the local contact book, cached under userEmail + "vernum" and sent with the fetch
     * so the server can report whether the book changed.
     */
    private String vernum = "";

    private String userEmail = "";

    private FragmentManager fragmentManager;

    /**
     * Vertical shift in pixels of the current slide: minus the header height to open search, plus
     * it to close; onAnimationEnd reads it both to move the views and to choose which branch to
     * run.
     */
    private int translationOffset = 0;

    /**
     * False while a slide runs; slideSearch ignores further calls until onAnimationEnd sets it
     * back to true.
     */
    private boolean animationIdle = true;

    private ContactsSearchFragment searchFragment;

    /**
     * Recomputed on every check change; false when any checked group has isCanDelete -1.
     */
    private boolean allDeletable = true;


    /**
     * #初始化视图和数据
     */

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_contacts_book, null);
        // Binding must come before initViews, which reads the bound headerBar and list view.
        unbinder = ButterKnife.bind(this, view);
        initViews(view);
        initSearch();
        initListeners();
        // Registered here and unregistered in onDestroyView, so events reach the fragment only
        // while its views exist.
        EventBus.getDefault().register(this);
        // The sync service may have saved the book (and posted its event) before this tab was made.
        onEventContactsEvent(new ContactsEvent());
        return view;
    }

    private void initViews(View view) {
        delMenuImage = (ImageView) view.findViewById(R.id.imv_del_menu);
        delTitleText = (TextView) view.findViewById(R.id.tv_del_title);
        deleteGroupView = (RelativeLayout) view.findViewById(R.id.view_delete_group);
        // Needs a signed-in user, since getEmail is called on it with no null check.
        currentUser = MyApplication.getInstance().getCurrentUser();
        userEmail = currentUser.getEmail();
        initMenuDialog();
        headerBar.setTitle(getString(R.string.title_address_book));
        headerBar.setRightImageResource(R.drawable.button_meet_allpersonadd_sel);
        // The adapter is kept across view recreation; only the list view is newly attached to it.
        if (groupAdapter == null) {
            groupAdapter = new ContactsGroupAdapter(getActivity());
        }
        headerBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog();
            }
        });
        headerBar.getLeftViewContainer().setVisibility(View.GONE);
        groupAdapter.setItems(groups);
        listviewContactGroup.setAdapter(groupAdapter);
        groupAdapter.setmOnCheckedChangeListener(new OnCheckedChangeListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGroupsChecked(List<ContactsGroup> checkedGroups) {
                // Keeps the list the adapter passes rather than a copy, so clearSelection and the
                // delete callback act on that same list.
                ContactsBookFragment.this.selectedGroups = checkedGroups;
                if (checkedGroups != null && checkedGroups.size() > 0) {
                    view_contacts_toolbar.setVisibility(View.VISIBLE);
                    // Stops at the first undeletable group: checked [friends (0), ungrouped (-1)]
                    // ends with allDeletable false, while [colleague (0), friends (0)] ends with
                    // it true.
                    for (int i = 0; i < checkedGroups.size(); i++) {
                        if (checkedGroups.get(i).getIsCanDelete() == -1) {
                            allDeletable = false;
                            break;
                        } else {
                            allDeletable = true;
                        }
                    }
                    if (allDeletable) {
                        deleteGroupView.setClickable(true);
                        // Full opacity (255 and 1.0) marks the button as active; 100 and 0.5 show
                        // it disabled, and setClickable(false) keeps onClick from being reached.
                        delMenuImage.setImageAlpha(255);
                        delTitleText.setAlpha(1.0f);

                    } else {
                        deleteGroupView.setClickable(false);
                        delMenuImage.setImageAlpha(100);
                        delTitleText.setAlpha(0.5f);

                    }

                } else {
                    view_contacts_toolbar.setVisibility(View.GONE);

                }
            }
        });

    }


    private void initSearch() {
        // The search fragment is created once per view and shown or removed by slideSearch; its
        // close callback slides the header back down.
        fragmentManager = getActivity().getSupportFragmentManager();
        searchFragment = new ContactsSearchFragment();
        searchFragment.setReceiveFragmentListener(new ReciveFragmentListener() {
            @Override
            public void onFragmentClose() {
                slideSearch(false);
            }
        });
    }

    private void initListeners() {

        listviewContactGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the member list of the tapped group, passing the group itself and its name
                // as the screen title.
                ContactsGroup contactsGroup = (ContactsGroup) parent.getItemAtPosition(position);
                if (contactsGroup != null) {
                    String groupName = contactsGroup.getGroupName();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", groupName);
                    bundle.putParcelable("extra_acontactsgroup_tag", contactsGroup);
                    openActivity(ContactsListActivity.class, bundle);
                }

            }
        });

    }

    //初始化菜单弹出窗口
    private void initMenuDialog() {
        // Built once per view and reused by showMenuDialog; tapping outside closes it.
        menuDialog = new Dialog(getActivity(), R.style.add_dialog);
        View popupWindow_view = LayoutInflater.from(getContext())
                .inflate(R.layout.ui_dialog_contacts_menu, null);
        addContactItem = popupWindow_view
                .findViewById(R.id.item1);
        createGroupItem = popupWindow_view
                .findViewById(R.id.item2);
        menuDialog.setContentView(popupWindow_view);
        menuDialog.setCanceledOnTouchOutside(true);
        addContactItem.setOnClickListener(menuClickListener);
        createGroupItem.setOnClickListener(menuClickListener);
    }

    //菜单点击事件
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item1: //新建联系人
                    Bundle bundle = new Bundle();
                    // An explicit null tells the new-contact screen that no default group is
                    // chosen.
                    bundle.putParcelable("extra_default_group_tag", null);
                    openActivity(AddLinkManActivity.class, bundle);
                    menuDialog.dismiss();
                    break;
                case R.id.item2: //新建组
                    openActivity(ContactsGroupCreateActivity.class);
                    menuDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, so nothing may touch them after this.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }




    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back closes an open search panel instead of being handled by the base fragment.
        if(keyCode == KeyEvent.KEYCODE_BACK && searchFragment.isVisible()){
            slideSearch(false);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void showMenuDialog() {
        int marginRight = dpToPx(getResources()
                .getDimensionPixelSize(R.dimen.detail_menu_dailog_MaringTR));
        Window dailogWindow = menuDialog.getWindow();
        dailogWindow.setWindowAnimations(R.style.add_dialog_Anim);
        WindowManager.LayoutParams lp = dailogWindow.getAttributes();
        dailogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        // Anchors the menu at the top-right corner, one pixel below the header bar, with a light
        // 0.1 dim behind it.
        lp.y = headerBar.getHeight()+1;
        lp.x = marginRight;
        lp.dimAmount = 0.1f;
        dailogWindow.setAttributes(lp);
        dailogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        menuDialog.show();
    }


    @OnClick({R.id.edit_frame, R.id.view_send_mail, R.id.view_delete_group, R.id.view_create_meet, R.id.view_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_frame:
                slideSearch(true);
                break;
            case R.id.view_send_mail:
               sendMailToSelected();
                break;
            case R.id.view_delete_group:
                // Delete asks for confirmation only when groups exist and at least one is checked.
                if (groups != null && groups.size() > 0 && selectedGroups != null
                        && selectedGroups.size() > 0) {
                    showDeleteConfirm();
                }
                break;
            case R.id.view_cancel:
                clearSelection();
                break;
            default:
                break;
        }
    }

    private void sendMailToSelected(){
        // Gathers the stored contacts of each checked group and joins their emails with commas:
        // groups holding contacts A, B and C give "A,B,C". Contacts are not de-duplicated, so one
        // in two checked groups appears twice.
        if (selectedGroups != null && selectedGroups.size() > 0) {
            List<String> groupIds = new ArrayList<>();
            ContactsBookController bookController = ContactsBookController
                    .getInstance();
            List<ContactsInfo> allContactslist = new ArrayList<>();
            for (int i = 0; i < selectedGroups.size(); i++) {
                ContactsGroup contactsGroup = selectedGroups.get(i);
                groupIds.add(String.valueOf(contactsGroup.getGroupId()));
                List<ContactsInfo> contactsInGroup = bookController
                        .getContactsInGroup(contactsGroup.getGroupId(), userEmail);
               allContactslist.addAll(contactsInGroup);
            }

            if (allContactslist != null && allContactslist.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < allContactslist.size(); j++) {
                    ContactsInfo contactsInfo = allContactslist.get(j);
                    // A comma goes only before entries after the first, so there is no leading or
                    // trailing separator.
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(contactsInfo.getEmail());
                }
                WriteEmailSet generateOnlyReciverData = WriteEmailSet.generateOnlyReciverData(sb.toString());
                Bundle bundleWrite = new Bundle();
                bundleWrite.putSerializable("extra_write_init_setting",
                        generateOnlyReciverData);
                openActivity(WriteEmailActivity.class, bundleWrite);
                clearSelection();
            } else {
                ToastUtil.showShortToast(getActivity(), getString(R.string.tip_not_email_person));
            }
        }
    }

    /**
     * Clears the check state, hides the toolbar and shows the header again; the notify makes the
     * adapter redraw the rows without checks.
     */
    private void clearSelection() {
        if (selectedGroups != null && selectedGroups.size() > 0) {
            selectedGroups.clear();
        }
        view_contacts_toolbar.setVisibility(View.GONE);
        headerBar.setVisibility(View.VISIBLE);
        groupAdapter.notifyDataSetChanged();
    }

    private void showDeleteConfirm() {
        new MyStandDialog(getActivity(), R.style.framedialog)
                .setContentText(getString(R.string.text_is_del_person))
                .setOkText(getString(R.string.linkman_search_confirm))
                .setCancelText(getString(R.string.email_content_search_cancle))
                .setOnDialogClickListener(new MyStandDialog.OnDialogCickListener() {
                    @Override
                    public void onOk(View view) {
                        // Only the OK button starts the delete; cancel just closes the dialog.
                        deleteSelectedGroups();
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                }).show();
    }

    //删除选中的通讯录组
    private void deleteSelectedGroups() {

        // Builds a JSON-style id array: ids 3 and 5 give "3,5,", the last comma is removed and the
        // result is "[3,5]"; with no ids it is "[]".
        StringBuffer sb = new StringBuffer();
        if (selectedGroups != null && selectedGroups.size() > 0) {
            for (int i = 0; i < selectedGroups.size(); i++) {
                ContactsGroup contactsGroup = selectedGroups.get(i);
                sb.append(contactsGroup.getGroupId());
                sb.append(",");
            }
        }
        String groupIdList = "[" + (sb == null ? "" : (sb.lastIndexOf(",") == -1 ? "" : sb
                .deleteCharAt(sb.lastIndexOf(",")).toString())) + "]";
        LogUtils.d("groupIdList:"+groupIdList);

        PostRequest request = OkHttpUtils.post(Constant.BASE_URL + "/secret/deleteGroup")
                .tag(REQUEST_TAG).params("groupIdList", groupIdList).setCertificates(new InputStream[0]);
        // The local store and the list change only in onResponse, so a failed request leaves both
        // as they were.
        request.execute(new GsonCallback<BaseApiModel>(BaseApiModel.class, getActivity()) {

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showProgress(getString(R.string.dia_delete_ing));
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                dismissProgress();
                ToastUtil.showShortToast(getActivity(), getString(R.string.tip_del_failed));
            }

            @Override
            public void onResponse(boolean isFromCache, BaseApiModel baseApiModel, Request request,
                                 @Nullable Response response) {
                dismissProgress();
                // Removes the groups from the store and from the shown list before clearSelection
                // empties selectedGroups, which both calls still need.
                ContactsBookController
                        .getInstance().deleteGroups(selectedGroups, userEmail);
                groups.removeAll(selectedGroups);
                groupAdapter.notifyDataSetChanged();
                clearSelection();
            }
        });
    }


    public void refreshGroups() {

        //获得本地通讯录的版本号
        vernum = ACache.get(getActivity())
                .getAsString(userEmail+"vernum");
        LogUtils.d("vernum:" + vernum);
        // An open search panel is closed before the list is reloaded.
        if(searchFragment != null && searchFragment.isVisible()){
            slideSearch(false);
        }
        PostRequest request = OkHttpUtils.post(Constant.BASE_URL + "/secret/findContactViewList")
                .tag(REQUEST_TAG).params("vernum", vernum).setCertificates(new InputStream[0]);
        request.execute(new ContactsBookCallBack(ContactsGroupList.class, getActivity()));
    }


    /**
     * Stores the fetched book and rebuilds the list on success; on failure it posts ContactsEvent
     * so the list is still rebuilt from whatever the store holds.
     */
    private class ContactsBookCallBack extends GsonCallback<ContactsGroupList> {

        public ContactsBookCallBack(Class<ContactsGroupList> responseClazz, Context context) {
            super(responseClazz, context);
        }

        @Override
        public void onBefore(BaseRequest request) {
            super.onBefore(request);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            EventBus.getDefault().post(new ContactsEvent());
        }

        @Override
        public void onResponse(boolean isFromCache, ContactsGroupList contactsGroupList, Request request,
                                 @Nullable Response response) {
            if (contactsGroupList != null) {
                int isupdate = contactsGroupList.getIsupdate();
                String vernum = contactsGroupList.getVernum();
                // The new version is cached whether or not the book changed, so the next fetch
                // sends it.
                ACache.get(getActivity())
                        .put(userEmail+"vernum",vernum);
                // Only isupdate 1 rewrites the store; otherwise the list is rebuilt from the
                // existing data.
                if (isupdate == 1) {
                    //保存信息
                    saveGroupList(contactsGroupList);
                }
                if (groups != null && groups.size() > 0) {
                    groups.clear();
                }
                List<ContactsGroup> groupList = buildGroupList();
                groups.addAll(groupList);
                groupAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Loads the stored groups and sets on each one the count whose groupId matches: groups 0 and 1
     * with counts [{1, 4}] give group 1 a count of 4, and group 0 keeps whatever count it already
     * had. Groups keep the order of the store.
     */
    private List<ContactsGroup> buildGroupList() {
        ContactsBookController instance = ContactsBookController.getInstance();
        List<ContactsGroup> groupList = new ArrayList<>();

        List<ContactsGroup> contactsGroups = instance.getAllGroups(userEmail);
        List<ContactsGroupCountData> countList = instance.getGroupCounts(userEmail);
        if (contactsGroups != null && contactsGroups.size() > 0) {
            for (int i = 0; i < contactsGroups.size(); i++) {
                ContactsGroup contactsGroup = contactsGroups.get(i);
                if (countList != null && countList.size() > 0) {
                    for (int j = 0; j < countList.size(); j++) {
                        ContactsGroupCountData data = countList.get(j);
                        if (contactsGroup.getGroupId() == data.groupId) {
                            contactsGroup.setContactsCount(data.count);
                            break;
                        }
                    }
                }
                groupList.add(contactsGroup);
            }
        }
        return groupList;

    }

    /**
     * Puts the three default groups first when the store lacks them, then the server's groups, and
     * saves that list. Contacts are replaced wholesale: all stored contacts of the account are
     * deleted before the fetched list is saved.
     */
    private void saveGroupList(ContactsGroupList groupList) {
        List<ContactsGroup> glist = new ArrayList<>();
        ContactsBookController instance = ContactsBookController
                .getInstance();
        boolean hasDefaut = instance.hasDefaultGroup(userEmail);
        if (!hasDefaut) { //没有默认分组时先加入默认分组
            ContactsGroup contactsGroup = new ContactsGroup();
            contactsGroup = new ContactsGroup();
            contactsGroup.setGroupName(getString(R.string.group_name_un_group));
            contactsGroup.setGroupId(GROUP_ID_UNGROUPED);
            contactsGroup.setIsCanDelete(-1);
            glist.add(contactsGroup);

            contactsGroup = new ContactsGroup();
            contactsGroup.setGroupName(getString(R.string.group_name_colleague));
            contactsGroup.setIsCanDelete(0);
            contactsGroup.setGroupId(GROUP_ID_COLLEAGUE);
            glist.add(contactsGroup);

            contactsGroup = new ContactsGroup();
            contactsGroup.setGroupName(getString(R.string.group_name_friends));
            contactsGroup.setContactsCount(0);
            contactsGroup.setGroupId(GROUP_ID_FRIENDS);
            contactsGroup.setIsCanDelete(0);
            glist.add(contactsGroup);
        }
        List<ContactsGroup> teams = groupList.getGrouplist();
        if (teams != null && teams.size() > 0) {
            glist.addAll(teams);
        }

        instance.saveGroupsIfAbsent(glist, userEmail);

        //更新联系人
        instance.deleteAllContacts(userEmail);
        List<ContactsInfo> contactlist = groupList.getContactlist();
        instance.saveContacts(contactlist, userEmail);
    }

    /**
     * Implemented in initViews; the adapter calls it with the groups checked so far, empty or null
     * when none are.
     */
    public interface OnCheckedChangeListener {
        void onGroupsChecked(List<ContactsGroup> selectedGroups);
    }

    /**
     * Slides the header, search frame and list together by the header height over 200 ms.
     * TranslateAnimation moves only what is drawn, so at the end the animation is cleared and each
     * view is laid out again at the shifted position. Opening hides the header and shows the
     * search fragment in R.id.replace_page; closing removes that fragment at the start and shows
     * the header again. With a 120-pixel header, opening moves all three views up 120.
     */
    public synchronized void slideSearch(boolean isSearch) {
        if(animationIdle) {
            animationIdle = false;
            if (isSearch) {
                // Both branches read the height now, so a header that is already GONE could give 0
                // and no visible shift.
                translationOffset = -headContainer.getHeight();
            } else {
                translationOffset = headContainer.getHeight();
            }
            TranslateAnimation mMoveAnimation = new TranslateAnimation(0,              //fromXDelta
                    0,              //toXDelta
                    0,              //fromYDelta
                    translationOffset);             //toYDelta
            mMoveAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //动画开始时隐藏搜索框
                    if(searchFragment.isVisible()){
                        fragmentManager.beginTransaction()
                                .remove(searchFragment)
                                .commit();

                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    headContainer.clearAnimation();
                    editFrame.clearAnimation();

                    headContainer.layout(headContainer.getLeft(),
                            headContainer.getTop() + translationOffset, headContainer.getRight(), headContainer.getBottom() + translationOffset);
                    editFrame.layout(editFrame.getLeft(),
                            editFrame.getTop() + translationOffset, editFrame.getRight(), editFrame.getBottom() + translationOffset);
                    listviewContactGroup.layout(listviewContactGroup.getLeft(),
                            listviewContactGroup.getTop() + translationOffset, listviewContactGroup.getRight(), listviewContactGroup.getBottom() + translationOffset);

                    if (translationOffset < 0) {
                        headContainer.setVisibility(View.GONE);
                        // The search fragment opens in its default contact type and the see mode.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("contact_type_tag_extra",
                                ContactsSearchFragment.ContactType.defaut);
                        bundle.putSerializable("contact_select_type_tag_extra",
                                ContactsSearchFragment.DoType.see);
                        searchFragment.setArguments(bundle);
                        fragmentManager.beginTransaction()
                                .replace(R.id.replace_page, searchFragment)
                                .commit();

                    } else {
                        headContainer.setVisibility(View.VISIBLE);
                    }
                    // The next slide is accepted only after this point.
                    animationIdle = true;
                }
            });

            mMoveAnimation.setDuration(200);
            headContainer.startAnimation(mMoveAnimation);
            editFrame.startAnimation(mMoveAnimation);
            listviewContactGroup.startAnimation(mMoveAnimation);
        }

    }

    /**
     * Rebuilds the visible list from the local store on the main thread. It is posted after the
     * sync service saves the book, fetch failures and account switches.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventContactsEvent(ContactsEvent event){
        if(event != null){
            // The same list is cleared and refilled so the adapter sees the change; an empty store
            // leaves the list empty.
            if (groups != null && groups.size() > 0) {
                groups.clear();
            }
            List<ContactsGroup> contactsGroups = buildGroupList();
            if(contactsGroups != null && contactsGroups.size() > 0) {
                groups.addAll(contactsGroups);
            }
            groupAdapter.notifyDataSetChanged();

        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventLoginServerEvent(LoginServerEvent event){

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventAccountChange(AccountChangeEvent event){
        // Deleting the current user is ignored here; any other account event reloads the list only
        // when the email differs from the current one.
        if(event != null && event.getAction() != AccountChangeEvent.DELETE_CURRENT_USER) {
            if(currentUser == null || !currentUser.getEmail().contentEquals(event.getUserLocal().getEmail())) {
                currentUser = event.getUserLocal();
                userEmail = currentUser.getEmail();

                // Posting rather than calling directly still lands in onEventContactsEvent,
                // because this fragment is registered, and rebuilds the list for the new email.
                EventBus.getDefault().post(new ContactsEvent());
            }
        }
    }
}
