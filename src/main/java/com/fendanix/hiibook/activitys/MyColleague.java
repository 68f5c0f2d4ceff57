/*
 * Shows the user's contacts whose group code is "1" in a swipe-menu list with a search row and an
 * add-person row as list headers. On start it either rebuilds the list from ContactsController
 * right away or first asks the server for contacts, passing the cached version number. The server
 * callback posts a ContactsEvent, which this activity also receives, and that leads to
 * refreshContacts. contacts and selectedContacts are shared with the adapter, so changes to them
 * appear after adapter.refresh(). Tapping the search row slides the header up and swaps in a
 * search fragment; the back key or the fragment sliding back undoes it.
 */
package com.fendanix.hiibook.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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

import com.custom.swipemenulistview.SwipeMenu;
import com.custom.swipemenulistview.SwipeMenuCreator;
import com.custom.swipemenulistview.SwipeMenuItem;
import com.custom.swipemenulistview.SwipeMenuListView;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.MyColleagueAdapter;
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
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.fragments.ContactsSearchFragment;
import com.fendanix.hiibook.model.ContactsUpdateList;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.tasks.SaveContacterHandler;
import com.fendanix.hiibook.tasks.UItask.FastMeetTask;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.StringUtils;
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

public class MyColleague extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ReciveFragmentListener {

    private SwipeMenuListView listView;
    private MyColleagueAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initAdapter, so it is always changed in
     * place and never reassigned. Otherwise the adapter would keep showing a stale list.
     */
    private List<ContactsInfo> contacts;
    private TextView addPersonText;
    private RelativeLayout emptyLayout;
    /**
     * Acts as an "idle" flag rather than "in progress": true means no slide is running.
     * slideSearchPanel drops calls while it is false.
     */
    private boolean animating = true;
    /**
     * Signed pixel distance of the current slide, set to minus or plus the header container's
     * height. onAnimationEnd uses its sign to decide whether the panel opened or closed.
     */
    private int slideOffset = 0;

    private RelativeLayout addPersonLayout;
    /**
     * Passed to LoadContactsInfosTask, which fills it with phone contacts only while it is empty,
     * so the phone load happens once per activity instance.
     */
    private ArrayList<ContactsInfo> loadedContacts = new ArrayList<>();
    private View groupDetailView;
    private RelativeLayout itemViewLayout;
    RelativeLayout cancelLayout, sendMailLayout;
    private View meetEditTitleView;
    protected Activity activity;

    /**
     * Passed to the adapter at construction. Both exitSelectMode and deleteSelectedContacts clear
     * it, so anything that reads the selection must run before those.
     */
    private List<ContactsInfo> selectedContacts = new ArrayList<>();
    private FrameLayout headContainer;
    private TitleHeaderBar headerBar;
    private ContactsSearchFragment searchFragment;
    private FragmentManager fragmentManager;

    @BindView(R.id.view_contactbook_group_toolbar)
    LinearLayout view_contacts_toolbar;
    /**
     * Cached contacts version, read from ACache under the user's email followed by the literal
     * "vernum". It is sent with the request and compared against the server's version in the
     * callback.
     */
    private String vernum = "";
    private String userEmail = "";
    private static final String requestTag = "ContactsBook";
    private UserLocal user;
    /**
     * Filled only when LoadContactsInfosTask finishes. Until then it is empty, and
     * addPersonToGroup finds no group.
     */
    private List<ContactsGroup> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initFragments creates searchFragment, and initViews sets
        // user, contacts and the adapter. loadContacts needs all of these, because
        // refreshContacts clears contacts and reads user.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_colleague);
        ButterKnife.bind(this);
        //注册eventbus
        EventBus.getDefault().register(this);
        initFragments();
        initViews();
        loadContacts();
    }

    /**
     * initView must run before initAdapter, because the two views it inflates become list headers
     * there. setListener also needs the toolbar layouts found by initView.
     */
    private void initViews() {
        emptyLayout = (RelativeLayout) findViewById(R.id.empty);
        addPersonText = (TextView) findViewById(R.id.add_person);
        addPersonText.setVisibility(View.GONE);
        headerBar = (TitleHeaderBar) findViewById(R.id.header_add);
        headContainer = (FrameLayout) findViewById(R.id.head_container);
        listView = (SwipeMenuListView) findViewById(R.id.add_listview);
        //配置标题，
        user = MyApplication.getInstance().getCurrentUser();
        headerBar.setTitle(getString(R.string.MyColleague));


        initView();
        initAdapter();
        setListener();

        // The swipe menu has only the delete item, so any menu click opens the delete confirmation
        // for the contact at that position.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                ContactsInfo info = adapter.getContact(position);
                showDeleteDialog(info);
            }
        });

    }

    /**
     * If the controller reports an ungrouped group for this email, local data is shown with no
     * network call. Otherwise the request goes out, and the list is rebuilt later through the
     * ContactsEvent posted by ContactsBookCallBack.
     */
    private void loadContacts() {
        if (ContactsController.getInstance().hasUngroupedGroup(user.getEmail())) {
            refreshContacts();
        } else {
            userEmail = user.getEmail();
            vernum = ACache.get(MyApplication.getInstance()).getAsString(userEmail + "vernum");
            PostRequest request = OkHttpUtils.post(Constant.SERVER_URL + "/secret/findContactViewList").tag(requestTag).params("vernum", vernum).setCertificates(new InputStream[0]);
            request.execute(new ContactsBookCallBack(ContactsUpdateList.class, MyColleague.this));


        }
    }

    /**
     * Runs on the main thread because refreshContacts touches views and the adapter. It fires for
     * every ContactsEvent, including the ones this activity posts after deletes and in the server
     * callback.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventContactsEvent(ContactsEvent event) {
        //联系人修改后，进入页面刷新联系人。
        refreshContacts();
    }

    /**
     * Rebuilds contacts in place from the controller's visible contacts, keeping only group code
     * "1". For example, contacts in groups "1", "2" and "1" leave two rows. With zero rows the
     * empty layout is shown; the list view's visibility is left unchanged in that branch.
     */
    private void refreshContacts() {
        contacts.clear();
        for (ContactsInfo info : ContactsController.getInstance().getVisibleContacts(user.getEmail())) {
            if ("1".equals(info.getGroupCode()))
                contacts.add(info);
        }
        adapter.refresh();
        if (contacts.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        // A new task starts on every refresh. Groups are reloaded each time, but phone contacts
        // only while loadedContacts is still empty.
        new LoadContactsInfosTask().execute(new ArrayList[]{loadedContacts});
    }



    private void setListener() {
        cancelLayout.setOnClickListener(this);
        sendMailLayout.setOnClickListener(this);
        itemViewLayout.setOnClickListener(this);
    }

    /**
     * Each toolbar action ends with exitSelectMode, which clears selectedContacts. So
     * sendMailToSelected and startFastMeet must run first, while the selection still exists.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_send_mail:
                sendMailToSelected();
                exitSelectMode();
                break;
            case R.id.view_cancel:
                exitSelectMode();
                break;
            case R.id.item_view_layout1:
                startFastMeet();
                exitSelectMode();
                break;
        }
    }

    /**
     * Finds the group with code "1" among the groups loaded by LoadContactsInfosTask. It opens the
     * add-person screen with that group and the current contacts as the already-chosen list. If
     * the task has not finished, the group extra is null.
     */
    private void addPersonToGroup() {
        ContactsGroup group = null;
        for (ContactsGroup g : groups) {
            if ("1".equals(g.getGroupCode())) {
                group = g;
                break;
            }
        }
        Bundle extra = new Bundle();
        extra.putString("extra_page_title_tag", getString(R.string.tip_add_contact_to_group));
        extra.putParcelable("extra_acontactsgroup_tag", group);
        // The cast holds because initAdapter creates contacts as an ArrayList.
        extra.putParcelableArrayList("extra_contact_list_sel_tag", (ArrayList<? extends Parcelable>) contacts);
        openActivity(GroupAddpersonActivity.class, extra);
        exitSelectMode();

    }

    /**
     * Builds a fast-meeting title and a LinkUser for each selected contact (name and email), then
     * hands both to FastMeetTask. Three selected contacts give the colleague group name as title;
     * exactly one gives that contact's virtual name.
     */
    private void startFastMeet() {
        String meetName;
        meetName = getString(R.string.group_name_colleague);
        String title;

        List<LinkUser> linkUsers = new ArrayList<>();

        title = meetName;
        if (selectedContacts.size() == 1) {
            title = selectedContacts.get(0).getUserVirtualName();
        }
        for (ContactsInfo contactsInfo : selectedContacts) {
            LinkUser linkUser = new LinkUser();
            String userVirtualName = contactsInfo.getUserVirtualName();
            String email = contactsInfo.getEmail();
            linkUser.setUserName(userVirtualName);
            linkUser.setEmail(email);
            linkUsers.add(linkUser);
        }
        new FastMeetTask(this, title, linkUsers).execute();
    }


    /**
     * The dismiss listener leaves select mode however the dialog closes, whether by confirm or
     * cancel. Only confirm deletes all selected contacts.
     */
    private void showDeleteAllDialog() {
        String content = getString(R.string.title_del_from_contacts);
        MyStandDialog dialog = new MyStandDialog(this, R.style.framedialog).setContentText(content).setOkText(getString(R.string.linkman_search_confirm))
                .setCancelText(getString(R.string.linkman_search_cancle)).setOnDialogClickListener(new MyStandDialog.OnDialogCickListener() {
                    @Override
                    public void onOk(View view) {
                        deleteSelectedContacts();
                    }

                    @Override
                    public void onCancel(View view) {
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                exitSelectMode();
            }
        });
        dialog.show();
    }

    /**
     * Same confirmation as showDeleteAllDialog, but confirm deletes only the given contact. It is
     * used by both the swipe menu and the long-press menu.
     */
    private void showDeleteDialog(final ContactsInfo info) {
        String content = getString(R.string.title_del_from_contacts);
        MyStandDialog dialog = new MyStandDialog(this, R.style.framedialog).setContentText(content).setOkText(getString(R.string.linkman_search_confirm))
                .setCancelText(getString(R.string.linkman_search_cancle)).setOnDialogClickListener(new MyStandDialog.OnDialogCickListener() {
                    @Override
                    public void onOk(View view) {
                        deleteContact(info);
                    }

                    @Override
                    public void onCancel(View view) {
                    }


                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                exitSelectMode();
            }
        });

        dialog.show();
    }


    /**
     * Delete the selected contacts.
     *
     */
    private void deleteSelectedContacts() {
        // Steps run in order: mark deleted in the controller for this user, drop from the
        // on-screen list, clear the selection, redraw, then broadcast a delete event carrying
        // infos.
        List<ContactsInfo> infos = selectedContacts;

        ContactsController.getInstance().markContactsDeleted(infos, user.getEmail());
        contacts.removeAll(infos);
        selectedContacts.clear();
        adapter.refresh();
        ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_delete);
        event.setContactsInfos(infos);
        EventBus.getDefault().post(event);
        if (selectedContacts.size() == 0) {

        }
    }

    /**
     * Delete a single contact.
     *
     */
    private void deleteContact(ContactsInfo info) {
        // Marks one contact deleted for this user, then removes and redraws. The posted delete
        // event carries no contact list and also reaches this activity's own onEventContactsEvent,
        // which rebuilds the list from the controller.
        ContactsController.getInstance().markContactDeleted(info, user.getEmail());
        contacts.remove(info);
        adapter.refresh();
        ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_delete);
        EventBus.getDefault().post(event);
        if (selectedContacts.size() == 0) {
        }
    }

    /**
     * Restores normal mode: selection emptied, selection toolbar hidden, title bar shown, and the
     * adapter switched out of edit mode before redrawing.
     */
    private void exitSelectMode() {
        selectedContacts.clear();
        view_contacts_toolbar.setVisibility(View.GONE);
        headerBar.setVisibility(View.VISIBLE);
        adapter.setEditMode(false);
        adapter.refresh();
    }

    private void sendMailToSelected() {
        if (selectedContacts.size() > 0) {
            List<ContactsInfo> infos = selectedContacts;
            if (infos != null && infos.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < infos.size(); i++) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(infos.get(i).getEmail());
                }
                WriteEmailSet writeEmailSet = WriteEmailSet.generateOnlyReciverData(sb.toString());

                Bundle extras = new Bundle();
                extras.putSerializable("extra_write_init_setting", writeEmailSet);
                openActivity(WriteEmailActivity.class, extras);
            } else {
                //给一个空提示。
                ToastUtil.showShortToast(activity, getString(R.string.no_email_person));
            }
        } else {
            ToastUtil.showShortToast(activity, getString(R.string.no_email_person));
        }
    }


    /**
     * The fragment is created once and reused. It is attached only when the search panel slides up
     * and removed when it slides down.
     */
    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        searchFragment = new ContactsSearchFragment();
    }

    /**
     * The two inflated views are not part of the activity layout. initAdapter adds them as list
     * headers, with meetEditTitleView first.
     */
    private void initView() {
        itemViewLayout = (RelativeLayout) findViewById(R.id.item_view_layout1);
        cancelLayout = (RelativeLayout) findViewById(R.id.view_cancel);

        sendMailLayout = (RelativeLayout) findViewById(R.id.view_send_mail);
        groupDetailView = View.inflate(this, R.layout.layout_groupdetail_add, null);

        addPersonLayout = (RelativeLayout) findViewById(R.id.contacts_group_addperson);

        meetEditTitleView = View.inflate(this, R.layout.meet_edit_title, null);

    }

    /**
     * Header order matters: onItemClick treats the next-to-last header as the search row and the
     * last header as the add-person row. getHeaderViewsCount is read there instead of assuming 2.
     * Pull-to-refresh and load-more are turned off, so only the swipe menu and clicks act on the
     * list.
     */
    private void initAdapter() {
        contacts = new ArrayList<ContactsInfo>();
        adapter = new MyColleagueAdapter(contacts, selectedContacts);
        adapter.setListener(new ExpandItemListener());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.addHeaderView(meetEditTitleView);
        listView.addHeaderView(groupDetailView);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                deleteItem.setWidth(dipToPx(90));
                deleteItem.setTitle(MyColleague.this.getString(R.string.email_main_list_item_menu_setDelete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }

        };
        // set creator
        listView.setMenuCreator(creator);
    }

    /**
     * With show true the header container, title view and list move up by the header's height;
     * with show false they move back down. For example, a header height of 120 gives an offset of
     * -120 when opening and +120 when closing. A call made while a slide is running is ignored.
     */
    private void slideSearchPanel(boolean show) {
        if (!animating)
            return;
        animating = false;
        if (show) {
            slideOffset = -headContainer.getHeight();
        } else {
            slideOffset = headContainer.getHeight();
        }
        TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, 0, slideOffset);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // When closing, the search fragment is still visible, so it is removed as the
                // slide starts. When opening it is not yet visible, so nothing happens here.
                if (searchFragment.isVisible()) {
                    fragmentManager.beginTransaction().remove(searchFragment).commit();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation moves only the drawing, not the views. So each view is
                // cleared and laid out again by the same offset, otherwise it would snap back to
                // its old place.
                headContainer.clearAnimation();
                meetEditTitleView.clearAnimation();
                headContainer.layout(headContainer.getLeft(), headContainer.getTop() + slideOffset,
                        headContainer.getRight(), headContainer.getBottom() + slideOffset);
                meetEditTitleView.layout(meetEditTitleView.getLeft(), meetEditTitleView.getTop() + slideOffset,
                        meetEditTitleView.getRight(), meetEditTitleView.getBottom() + slideOffset);
                listView.layout(listView.getLeft(), listView.getTop() + slideOffset, listView.getRight(), listView.getBottom() + slideOffset);

                // A negative offset means the panel opened. The header is hidden, and the fragment
                // is shown in replace_page with the default contact type and the "see" action.
                if (slideOffset < 0) {
                    headContainer.setVisibility(View.GONE);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("contact_type_tag_extra", ContactsSearchFragment.ContactType.defaut);
                    bundle.putSerializable("contact_select_type_tag_extra", ContactsSearchFragment.DoType.see);
                    searchFragment.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.replace_page, searchFragment).commit();
                } else {
                    headContainer.setVisibility(View.VISIBLE);
                }
                animating = true;
            }
        });
        // The same 200 ms animation object runs on all three views, so they move together and its
        // listener handles the end state.
        slideAnimation.setDuration(200);
        headContainer.startAnimation(slideAnimation);
        meetEditTitleView.startAnimation(slideAnimation);
        listView.startAnimation(slideAnimation);
    }

    /**
     * Back while the search fragment is visible closes the panel and consumes the key instead of
     * leaving the activity. Every other key follows the normal path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && searchFragment.isVisible()) {
            slideSearchPanel(false);
            consume = true;
        } else {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    @Override
    public void onFragmentClose() {
        slideSearchPanel(false);
    }

    /**
     * list item事件
     *
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headCount = listView.getHeaderViewsCount();
        Log.d("MyColleague", "headerViewsCount:" + headCount);
        Log.d("MyColleague", "position:" + position);
        if (position == headCount - 1) {
            addPersonToGroup();
        } else if (position == headCount - 2) {
            //open search
            slideSearchPanel(true);
        } else {

            if (adapter.isEditMode()) {
                adapter.toggleSelection(position - headCount);
                adapter.refresh();
            } else {
                ContactsInfo contact = adapter.getContact(position - headCount);
                Intent intent = PersonalActivity.createIntent(this, contact.getEmail(), PersonalActivity.MODE_CONTACT);
                startActivity(intent);

            }
        }

    }

    /**
     * Offers a single delete option for the pressed row. In edit mode it deletes every selected
     * contact; otherwise only the pressed one. Returning true consumes the event so onItemClick
     * does not also fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final int headCount = listView.getHeaderViewsCount();

        final ContactsInfo info = adapter.getContact(position - headCount);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setItems(new String[]{"删除好友"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (adapter.isEditMode()) {
                    showDeleteAllDialog();
                } else {
                    showDeleteDialog(info);
                }
            }
        });
        builder.show();
        return true;
    }

    /**
     * Handles the contacts request. Progress is shown in onBefore and hidden in onResponse and
     * onAfter. Both of these post a ContactsEvent, so the list is rebuilt from local data through
     * onEventContactsEvent.
     */
    private class ContactsBookCallBack extends GsonCallback<ContactsUpdateList> {

        public ContactsBookCallBack(Class<ContactsUpdateList> roleClass, Context context) {
            super(roleClass, context);
        }

        @Override
        public void onBefore(BaseRequest request) {
            super.onBefore(request);
            showProgress(MyColleague.this.getString(R.string.xlistview_header_hint_loading));
        }

        @Override
        public void onAfter(boolean isFromCache, ContactsUpdateList result, Call call, @Nullable Response response, @Nullable Exception exception) {
            super.onAfter(isFromCache, result, call, response, exception);
            hideProgress();
            ContactsEvent contactsEvent = new ContactsEvent();
            EventBus.getDefault().post(contactsEvent);

        }

        @Override
        public void onResponse(boolean isFromCache, final ContactsUpdateList data, Request request, @Nullable Response response) {
            hideProgress();
            ContactsEvent contactsEvent = new ContactsEvent();
            EventBus.getDefault().post(contactsEvent);
            if (data != null) {

                String netVernum = data.getVernum();
                // Re-reads the current user and email before saving, so the save task is keyed to
                // the account that is active when the response arrives.
                user = MyApplication.getInstance().getCurrentUser();
                userEmail = user.getEmail();
                // SaveContacterHandler caches the server's version once the contacts are written.
                // Contacts are saved only when there was no cached version, or when the new one is
                // numerically higher. Cached "5" and server "7" saves; server "5" skips. Both must
                // parse as decimal integers or parseInt throws.
                if (!StringUtils.isEmpty(netVernum)) {
                    // With no cached version (first load for this user), any server version is
                    // saved without parsing.
                    if (StringUtils.isEmpty(vernum)) {
                        MyApplication.getInstance().getTaskWorker().enqueue(new SaveContacterHandler(data, userEmail));
                    } else {
                        if (Integer.parseInt(netVernum) > Integer.parseInt(vernum)) {
                            MyApplication.getInstance().getTaskWorker().enqueue(new SaveContacterHandler(data, userEmail));
                        }
                    }


                }

            }
        }
    }

    /**
     * Receives callbacks from MyColleagueAdapter. Its only effect on the screen is redrawing after
     * a child click and showing or hiding the selection toolbar.
     */
    private class ExpandItemListener implements OnMyItemClickListener<ContactsInfo> {

        @Override
        public void onItemChildClick(View view, int pos) {
            adapter.refresh();
        }

        @Override
        public void onContactSelect(ContactsInfo item, int position) {

        }

        @Override
        public void onSelectionChanged(List<ContactsInfo> selectInfos) {
            // The toolbar is shown for one or more selected contacts and hidden at zero.
            if (selectInfos.size() > 0) {
                view_contacts_toolbar.setVisibility(View.VISIBLE);
            } else {
                view_contacts_toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the user's groups in the background and fills the passed list with phone contacts only
     * while it is empty. The result replaces the activity's groups list in place.
     */
    private class LoadContactsInfosTask extends SafeTask<ArrayList<ContactsInfo>, Integer, List<ContactsGroup>> {

        @Override
        protected List<ContactsGroup> doInBackgroundSafely(ArrayList<ContactsInfo>... params) throws Exception {
            List<ContactsGroup> groups = ContactsController.getInstance().getGroups(user.getEmail());
            // params[0] is loadedContacts. Its emptiness is the only thing that stops the phone
            // contacts from being loaded again on every refresh.
            if (params[0].size() == 0) {
                try {
                    params[0].clear();
                    ArrayList<ContactsInfo> contactsInfos = ContactsController.getInstance().loadPhoneContactInfos(4000, 0);
                    if (contactsInfos != null && contactsInfos.size() > 0) {
                        params[0].addAll(contactsInfos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return groups;
        }

        @Override
        protected void onPostExecuteSafely(List<ContactsGroup> loadedGroups, Exception exception) throws Exception {
            super.onPostExecuteSafely(loadedGroups, exception);
            // Filled in place, so the groups field keeps the same list object that
            // addPersonToGroup reads.
            groups.clear();
            groups.addAll(loadedGroups);
        }
    }
    /**
     * Runs on a background thread, so only the adapter notification is posted to the UI thread.
     * Only the modify action is handled. The first contact whose email exactly matches gets the
     * new thumbnail, or the portrait path if the thumbnail is empty; the icon is unchanged if both
     * are empty. That contact's name is always replaced with the virtual name, and the loop stops
     * after that first match.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event) {
        if (event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY) {
            if (contacts != null) {
                LinkUser linkUser = event.linkUser;
                for (ContactsInfo contactsInfo : contacts) {
                    if (contactsInfo.getEmail().contentEquals(linkUser.getEmail())) {
                        if (!TextUtils.isEmpty(event.linkUser.getThumbnail()))
                            contactsInfo.setHeadIcon(event.linkUser.getThumbnail());
                        else
                        if (!TextUtils.isEmpty(event.linkUser.getPortraitPath()))
                            contactsInfo.setHeadIcon(event.linkUser.getPortraitPath());
                        contactsInfo.setUserName(event.linkUser.getUserVirtualName());
                        runOnUiThread(new Runnable() {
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
