/*
 * Shows the members of one contact group passed in the launching Intent, loading them from
 * ContactsController for the current user into a SwipeMenuListView under two header rows: one
 * opens a search fragment and one opens the add-members screen. The contacts and selectedContacts
 * lists are shared with MyColleagueAdapter, so each change made here is followed by
 * adapter.refresh(). Removing a member by swipe, long press or edit-mode selection goes through a
 * confirm dialog, moves the contact to ungrouped and posts a ContactsEvent; this activity is
 * itself subscribed, so that event reloads the list through refreshContacts. The bottom toolbar
 * shows while a selection exists and offers mailing, a quick meeting or cancelling, each of which
 * leaves edit mode.
 */
package com.fendanix.hiibook.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.tasks.SaveContacterHandler;
import com.fendanix.hiibook.tasks.UItask.FastMeetTask;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.cache.ACache;
import com.fendanix.hiibook.views.MyStandDialog;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 群组,或是直接显示联系
 */
public class NewContactGroupActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
ReciveFragmentListener {
    /**
     * Intent extra key under which start() stores the ContactsGroup parcel and onCreate reads it
     * back.
     */
    public static String groupExtraKey = "ContactGroup_groupCode";
    protected Activity hostActivity;
    private TitleHeaderBar headerBar;
    private MyColleagueAdapter adapter;
    private FrameLayout headContainer;
    private View meetTitleHeader, addHeader;
    private ContactsSearchFragment searchFragment;
    private FragmentManager fragmentManager;
    /**
     * True while no header slide is running; animateList ignores calls while it is false, so two
     * slides never overlap.
     */
    private boolean animationIdle = true;
    /**
     * Signed pixel distance of the current slide: the negative height of headContainer when
     * sliding up to search, the positive height when sliding back; onAnimationEnd reads it to lay
     * the views out again.
     */
    private int animationOffset = 0;
    private SwipeMenuListView listView;
    /**
     * Both lists are handed to the adapter by reference in initViews, so changes made to them here
     * reach the adapter without creating a new one.
     */
    private List<ContactsInfo> contacts = new ArrayList<>();
    private List<ContactsInfo> selectedContacts = new ArrayList<>();
    /**
     * localVernum is not assigned in this class, and ContactsBookCallBack treats an empty local
     * version as none and saves the server list.
     */
    private String localVernum = "", userEmail = "";
    private UserLocal currentUser;
    private ContactsGroup group;
    private RelativeLayout emptyView;
    private TextView addPersonText;
    /**
     * Not private because ButterKnife.bind in onCreate goes through the generated binding class,
     * which assigns this field directly.
     */
    @BindView(R.id.view_contactbook_group_toolbar)
    LinearLayout view_contacts_toolbar;
    private RelativeLayout meetLayout;
    RelativeLayout cancelLayout, sendMailLayout;
    private String groupName;
    private List<ContactsGroup> groups = new ArrayList<>();

    /**
     * Starts this screen for a group; onCreate sets up the list only when the group and its name
     * are both non-null.
     */
    public static void start(Context context, ContactsGroup group) {
        Intent intent = new Intent(context, NewContactGroupActivity.class);
        intent.putExtra(groupExtraKey, group);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_colleague);
        ButterKnife.bind(this);
        group = getIntent().getParcelableExtra(groupExtraKey);
        // Only with a group and a group name are the event subscription, views and list set up;
        // otherwise the bare layout stays with no adapter or listeners.
        if (group != null) {
            groupName = group.getGroupName();
            if (groupName != null) {
                EventBus.getDefault().register(this);
                initFragments();
                // initViews must run before refreshContacts, which reads currentUser,
                // emptyView, listView and adapter set there.
                initViews();
                refreshContacts();
            }
        }
    }

    private void refreshContacts() {
        // Reads the group's members for the signed-in user's account; a null result keeps the
        // previous contents of contacts rather than clearing them.
        ArrayList<ContactsInfo> list = ContactsController.getInstance().getContactsInGroup(group.getGroupCode(), currentUser.getEmail());
        if (list != null) {
            contacts.clear();
            contacts.addAll(list);
        }

        // An empty list shows the empty view; in that branch the list view's visibility is left as
        // it was.
        if (contacts.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        adapter.refresh();

    }

    private void initViews() {
        emptyView = (RelativeLayout) findViewById(R.id.empty);
        addPersonText = (TextView) findViewById(R.id.add_person);
        addPersonText.setVisibility(View.GONE);
        headerBar = (TitleHeaderBar) findViewById(R.id.header_add);
        headContainer = (FrameLayout) findViewById(R.id.head_container);
        listView = (SwipeMenuListView) findViewById(R.id.add_listview);
        currentUser = MyApplication.getInstance().getCurrentUser();
        headerBar.setTitle(groupName);
        meetLayout = (RelativeLayout) findViewById(R.id.item_view_layout1);
        cancelLayout = (RelativeLayout) findViewById(R.id.view_cancel);
        sendMailLayout = (RelativeLayout) findViewById(R.id.view_send_mail);
        // Both rows are inflated without a parent so they can be list headers; added in the order
        // below, addHeader is the last header and meetTitleHeader the one before it, which
        // onItemClick relies on.
        addHeader = View.inflate(this, R.layout.layout_groupdetail_add, null);
        meetTitleHeader = View.inflate(this, R.layout.meet_edit_title, null);

        cancelLayout.setOnClickListener(this);
        sendMailLayout.setOnClickListener(this);
        meetLayout.setOnClickListener(this);

        // The adapter works on the same two list objects, so selection made through it lands in
        // selectedContacts.
        adapter = new MyColleagueAdapter(contacts, selectedContacts);
        adapter.setListener(new ExpandItemListener());

        listView.setAdapter(adapter);

        listView.addHeaderView(meetTitleHeader);
        listView.addHeaderView(addHeader);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(NewContactGroupActivity.this.getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                // set item width
                deleteItem.setWidth(dipToPx(90));
                deleteItem.setTitle(NewContactGroupActivity.this.getString(R.string.btn_del));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position from the swipe listener is passed as is to adapter.getContact, with
                // no header offset subtracted.
                ContactsInfo info = adapter.getContact(position);
                confirmDeleteContact(info);
            }
        });


    }

    /**
     * Delivered on the main thread, so refreshContacts may touch views; it also runs for events
     * this activity posts after its own deletes.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventContactsEvent(ContactsEvent event) {
        refreshContacts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each toolbar action calls exitEditMode after acting, which clears the selection, so
            // sendEmailToSelected and startMeeting must read selectedContacts before it.
            case R.id.view_send_mail:
                sendEmailToSelected();
                exitEditMode();
                break;
            case R.id.view_cancel:
                exitEditMode();
                break;
            case R.id.item_view_layout1:  // 电话会议
                startMeeting();
                exitEditMode();
                break;

            default:
                break;
        }
    }

    /**
     * Passes the group and its current members so the add screen knows who is already in it; the
     * cast holds because contacts is created as an ArrayList.
     */
    private void openAddMembers() {
        Bundle args = new Bundle();
        args.putString("extra_page_title_tag", getString(R.string.act_add_to_person_group));
        args.putParcelable("extra_acontactsgroup_tag", group);
        args.putParcelableArrayList("extra_contact_list_sel_tag", (ArrayList<ContactsInfo>) contacts);
        openActivity(GroupAddpersonActivity.class, args);
        exitEditMode();
    }


    private void startMeeting() {
        String title = getString(R.string.str_my_colleague);
        List<LinkUser> members = new ArrayList<>();
        // A single selection names the meeting after that contact; zero or several selections keep
        // the generic title. Each selected contact becomes a LinkUser with its name and email.
        if (selectedContacts.size() == 1) {
            title = selectedContacts.get(0).getUserVirtualName();
        }
        for (ContactsInfo info : selectedContacts) {
            LinkUser member = new LinkUser();
            member.setUserName(info.getUserVirtualName());
            member.setEmail(info.getEmail());
            members.add(member);
        }
        new FastMeetTask(this, title, members).execute();
    }


    /**
     * Confirm removes every selected contact; the dismiss listener then leaves edit mode whichever
     * button led to the dismissal.
     */
    private void confirmDeleteSelected() {
        String bodyContent = getString(R.string.str_del_address);
        MyStandDialog dialog = new MyStandDialog(NewContactGroupActivity.this, R.style.framedialog)
                .setContentText(bodyContent)
                .setOkText(getString(R.string.text_confirm))
                .setCancelText(getString(R.string.text_cancel))
                .setOnDialogClickListener(new MyStandDialog.OnDialogCickListener() {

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
                exitEditMode();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog as confirmDeleteSelected but acting on one contact, as used by the swipe menu
     * and by long press outside edit mode.
     */
    private void confirmDeleteContact(ContactsInfo info) {
        String bodyContent = getString(R.string.str_del_address);
        MyStandDialog dialog = new MyStandDialog(NewContactGroupActivity.this, R.style.framedialog)
                .setContentText(bodyContent)
                .setOkText(getString(R.string.text_confirm))
                .setCancelText(getString(R.string.cancel))
                .setOnDialogClickListener(new MyStandDialog.OnDialogCickListener() {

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
                exitEditMode();
            }
        });
        dialog.show();
    }

    /**
     * Moves the selected contacts to ungrouped through the controller, drops them from the shown
     * list, empties the selection and posts a delete ContactsEvent.
     */
    private void deleteSelectedContacts() {
        final List<ContactsInfo> selected = selectedContacts;
        ContactsController.getInstance().saveContactsAsUngrouped(selected, currentUser.getEmail());
        contacts.removeAll(selected);
        selectedContacts.clear();
        adapter.refresh();
        ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_delete);
        event.setContactsInfos(selected);
        EventBus.getDefault().post(event);
        if (selectedContacts.size() == 0) {
        }
    }

    /**
     * Wraps the one contact in a list for the controller; contacts.remove drops the first element
     * equal to info, and the posted event leads onEventContactsEvent to reload from the
     * controller.
     */
    private void deleteContact(ContactsInfo info) {
        List<ContactsInfo> updatedContactsInfo = new ArrayList<>();
        updatedContactsInfo.add(info);
        ContactsController.getInstance().saveContactsAsUngrouped(updatedContactsInfo, currentUser.getEmail());
        contacts.remove(info);
        adapter.refresh();
        ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_delete);
        EventBus.getDefault().post(event);
        if (selectedContacts.size() == 0) {
        }
    }

    /**
     * Returns to browse mode: clears the selection, hides the toolbar, shows the title bar again
     * and turns off the adapter's edit mode.
     */
    private void exitEditMode() {
        selectedContacts.clear();
        view_contacts_toolbar.setVisibility(View.GONE);
        headerBar.setVisibility(View.VISIBLE);
        adapter.setEditMode(false);
        adapter.refresh();
    }

    private void sendEmailToSelected() {
        if (selectedContacts.size() > 0) {
            List<ContactsInfo> infoList = selectedContacts;
            if (infoList != null && infoList.size() > 0) {
                // Joins the selected emails with commas, e.g. contacts with emails A, B and C give
                // "A,B,C", which generateOnlyReciverData turns into recipient data for
                // WriteEmailActivity.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < infoList.size(); i++) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(infoList.get(i).getEmail());
                }
                WriteEmailSet writeEmailSet = WriteEmailSet.generateOnlyReciverData(sb.toString());
                Bundle args = new Bundle();
                args.putSerializable("extra_write_init_setting", writeEmailSet);
                openActivity(WriteEmailActivity.class, args);
            } else {
                ToastUtil.showShortToast(hostActivity,
                        getString(R.string.tip_not_email_person));
            }
        } else {
            ToastUtil.showShortToast(hostActivity,
                    getString(R.string.tip_not_email_person));
        }

    }

    private void initFragments() {
        // The search fragment is created once here and reused; animateList attaches it after
        // sliding up and removes it when a slide starts.
        fragmentManager = getSupportFragmentManager();
        searchFragment = new ContactsSearchFragment();
    }

    /**
     * With show the header container, meet header and list slide up by the header height and the
     * search fragment is then shown; without it they slide back. E.g. a 150 px header gives an
     * offset of -150 to open and +150 to close.
     */
    private void animateList(final boolean show) {
        if (animationIdle) {
            animationIdle = false;
            if (show) {
                animationOffset = -headContainer.getHeight();
            } else {
                animationOffset = headContainer.getHeight();
            }
            TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                    animationOffset);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Drops a visible search fragment as soon as a slide starts, so closing begins
                    // by removing it.
                    if (searchFragment.isVisible()) {
                        fragmentManager.beginTransaction()
                                .remove(searchFragment).commit();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // TranslateAnimation moves only the drawing, so after clearing it each view is
                    // laid out again shifted by the same offset; without this the views would jump
                    // back to their old places.
                    headContainer.clearAnimation();
                    meetTitleHeader.clearAnimation();
                    headContainer.layout(headContainer.getLeft(),
                            headContainer.getTop() + animationOffset,
                            headContainer.getRight(),
                            headContainer.getBottom() + animationOffset);
                    meetTitleHeader.layout(
                            meetTitleHeader.getLeft(),
                            meetTitleHeader.getTop() + animationOffset,
                            meetTitleHeader.getRight(),
                            meetTitleHeader.getBottom() + animationOffset);
                    listView.layout(listView.getLeft(), listView.getTop()
                                    + animationOffset,
                            listView.getRight(),
                            listView.getBottom() + animationOffset);
                    // A negative offset means the upward slide ended: the header is hidden and the
                    // search fragment, set to the default contact type in see mode, is put into
                    // replace_page.
                    if (animationOffset < 0) {
                        headContainer.setVisibility(View.GONE);

                        Bundle searchArgs = new Bundle();
                        searchArgs.putSerializable("contact_type_tag_extra", ContactsSearchFragment.ContactType.defaut);
                        searchArgs.putSerializable("contact_select_type_tag_extra", ContactsSearchFragment.DoType.see);
                        searchFragment.setArguments(searchArgs);
                        fragmentManager.beginTransaction()
                                .replace(R.id.replace_page, searchFragment)
                                .commit();
                    } else {
                        headContainer.setVisibility(View.VISIBLE);
                    }
                    // Set back to true only when the 200 ms slide ends, so calls made during it
                    // are dropped.
                    animationIdle = true;
                }
            });
            anim.setDuration(200);
            // The three views run one shared animation so they move in step.
            headContainer.startAnimation(anim);
            meetTitleHeader.startAnimation(anim);
            listView.startAnimation(anim);
        }
    }

    @Override
    public void onFragmentClose() {
        animateList(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the search fragment is visible closes search with the slide instead of
        // leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchFragment.isVisible()) {
                animateList(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The last two header rows are the add row and the search row; e.g. with headerCount 2,
        // position 0 opens search, 1 opens add members and 2 is the first contact, adapter index
        // 0.
        int headerCount = listView.getHeaderViewsCount();
        if (position == headerCount - 1) {        //添加成员
            openAddMembers();
        } else if (position == headerCount - 2) {         //搜索成员

            animateList(true);
        } else {
            // In edit mode a tap toggles the contact at position minus the headers; otherwise the
            // item comes from listView.getAdapter(), which includes the headers, so position is
            // used as is.
            if (adapter.isEditMode()) {
                adapter.toggleSelection(position - headerCount);
                adapter.refresh();

            } else {
                ContactsInfo info = (ContactsInfo) listView.getAdapter().getItem(position);
                startActivity(
                        PersonalActivity.createIntent(this, info.getEmail(), PersonalActivity.MODE_CONTACT)
                );
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        int headerCount = listView.getHeaderViewsCount();
        // Subtracts the header rows to turn the list position into an index into the adapter's
        // contacts.
        final ContactsInfo info = adapter.getContact(position - headerCount);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                NewContactGroupActivity.this);
        builder.create().requestWindowFeature(Window.FEATURE_NO_TITLE);
        String[] items = {getString(R.string.str_del_person)};
        builder.setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In edit mode the single menu entry removes the whole selection rather
                        // than only the pressed contact.
                        if (adapter.isEditMode()) {
                            confirmDeleteSelected();
                        } else {
                            confirmDeleteContact(info);
                        }
                    }
                }).show();
        return true;
    }

    /**
     * Runs on a background thread: it changes the matching contact's fields in place and posts
     * only the adapter notification to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event) {
        //handle user update
        if (event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY) {
            if (contacts != null) {
                LinkUser user = event.linkUser;
                for (final ContactsInfo contact : contacts) {
                    // The first contact with the same email takes the thumbnail if present, else
                    // the portrait path, else keeps its icon; its name is always replaced and the
                    // loop stops there.
                    if (contact.getEmail().contentEquals(user.getEmail())) {
                        if (!TextUtils.isEmpty(event.linkUser.getThumbnail())) {
                            contact.setHeadIcon(event.linkUser.getThumbnail());
                        } else if (!TextUtils.isEmpty(event.linkUser.getPortraitPath())) {
                            contact.setHeadIcon(event.linkUser.getPortraitPath());
                        }
                        contact.setUserName(event.linkUser.getUserVirtualName());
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


    /**
     * Callback for the contact-book request: shows progress on start, and on error or response
     * hides it and posts a ContactsEvent so this screen reloads.
     */
    private class ContactsBookCallBack extends GsonCallback<ContactsUpdateList> {
        public ContactsBookCallBack(Class<ContactsUpdateList> responseType, Context context) {
            super(responseType, context);
        }

        @Override
        public void onBefore(BaseRequest request) {
            super.onBefore(request);
            showProgress(getString(R.string.dia_jia_zai_zhong));
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
            super.onError(isFromCache, call, response, exception);
            hideProgress();
            EventBus.getDefault().post(new ContactsEvent());
        }

        @Override
        public void onResponse(boolean isFromCache, ContactsUpdateList resp, Request request, @Nullable Response response) {
            hideProgress();
            EventBus.getDefault().post(new ContactsEvent());
            if (resp != null) {
                String netVernum = resp.getVernum();
                currentUser = MyApplication.getInstance().getCurrentUser();
                userEmail = currentUser.getEmail();
                // The server version is cached under the user's email plus "vernum" before the
                // comparison below.
                ACache.get(MyApplication.getInstance()).put(userEmail + "vernum", netVernum);
                // save the contacts when there is no local version or the server one is newer
                if (!StringUtils.isEmpty(netVernum)) {

                    // An empty local version always saves; otherwise both are compared as
                    // integers, e.g. server "12" against local "10" saves, while "10" against "10"
                    // does not. An empty server version saves nothing.
                    if (StringUtils.isEmpty(localVernum)) {
                        MyApplication.getInstance().getTaskWorker().enqueue(new SaveContacterHandler(resp, userEmail));
                    } else {
                        int n_vernum = Integer.parseInt(netVernum);
                        int l_vernum = Integer.parseInt(localVernum);
                        if (n_vernum > l_vernum) {
                            MyApplication.getInstance().getTaskWorker().enqueue(new SaveContacterHandler(resp, userEmail));
                        }
                    }

                }
            }
        }
    }

    /**
     * Adapter callbacks; the bottom toolbar shows while at least one contact is selected and hides
     * at zero.
     */
    private class ExpandItemListener implements OnMyItemClickListener<ContactsInfo> {
        @Override
        public void onItemChildClick(View view, int groupPosition) {
            adapter.refresh();
        }

        @Override
        public void onSelectionChanged(List<ContactsInfo> seletedItems) {
            if (seletedItems.size() > 0) {
                view_contacts_toolbar.setVisibility(View.VISIBLE);
            } else {
                view_contacts_toolbar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onContactSelect(ContactsInfo object, int position) {

        }
    }
}
