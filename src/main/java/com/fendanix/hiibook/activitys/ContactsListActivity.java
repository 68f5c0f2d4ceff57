/*
 * Shows the contacts of one contact group as a selectable list and lets the user mail, delete or
 * move the selected contacts out of the group, or slide the header away to open a search page.
 * onCreate reads the group from the intent extras and fills contactsList from
 * ContactsBookController. The adapter reports selections through OnSelectedContactsListener into
 * selectedContacts, which drives the bottom toolbar. Delete and remove snapshot the selection into
 * selectedContactsCopy and post the emails to the server; on a zero response code the local list
 * and store are updated and a ContactsEvent is posted. EventBus events from other screens are
 * merged back into contactsList on the UI thread.
 */
package com.fendanix.hiibook.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.ContactsListAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.ContactsBookController;
import com.fendanix.hiibook.controller.callback.CommonCallback;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.enums.ContactUpdateEnum;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.fragments.ContactsSearchFragment;
import com.fendanix.hiibook.model.BaseApiModel;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.views.MyStandDialog;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.AbsListViewOverScrollDecorAdapter;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements ReciveFragmentListener so the search fragment can call onFragmentClose, which slides
 * the header back down.
 */
public class ContactsListActivity extends BaseActivity implements ReciveFragmentListener {

    @BindView(R.id.cancleIcon)
    ImageView cancleIcon;

    @BindView(R.id.search_text)
    TextView searchText;

    @BindView(R.id.search_icon)
    TextView searchIcon;

    @BindView(R.id.edit_frame)
    RelativeLayout editFrame;

    @BindView(R.id.listview_contacts)
    ListView listviewContacts;

    @BindView(R.id.searchHideLine)
    View searchHideLine;

    /**
     * The header container that slideHeader moves up or down by its own measured height.
     */
    @BindView(R.id.title)
    View headContainer;

    @BindView(R.id.view_delete_contact)
    RelativeLayout viewDeleteContact;

    @BindView(R.id.view_contacts_toolbar)
    LinearLayout viewContactsToolbar;

    @BindView(R.id.view_send_mail)
    RelativeLayout viewSendMail;

    @BindView(R.id.view_delete_group)
    RelativeLayout viewDeleteGroup;

    @BindView(R.id.view_create_meet)
    RelativeLayout viewCreateMeet;

    @BindView(R.id.view_cancel)
    RelativeLayout viewCancel;

    @BindView(R.id.topText)
    TextView topText;

    @BindView(R.id.topIcon)
    ImageView topIcon;

    @BindView(R.id.edit_Text)
    TextView editText;

    @BindView(R.id.imv_del_menu)
    ImageView imvDelMenu;

    @BindView(R.id.tv_del_title)
    TextView tvDelTitle;

    @BindView(R.id.setReadIcon)
    ImageView setReadIcon;

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;

    /**
     * Created once in initFragments and reused. slideHeader swaps it into R.id.replace_page when
     * the header slides up and removes it when the header slides back.
     */
    private ContactsSearchFragment searchFragment;
    private FragmentManager fragmentManager;
    private final String tag = "ContactsListActivity";
    /**
     * Backing list shared with the adapter through setItems. Every structural change is followed
     * by notifyDataSetChanged, which also runs dataObserver to toggle the empty view.
     */
    private ArrayList<ContactsInfo> contactsList = new ArrayList<ContactsInfo>();
    private ContactsListAdapter adapter = null;
    /**
     * Key for the page title extra. The add-member menu item builds its bundle with the same
     * literal strings as these two keys.
     */
    public static final String extraPageTitleTag = "extra_page_title_tag";
    public static final String extraContactsGroupTag = "extra_acontactsgroup_tag";
    private String pageTitle;
    private Dialog menuDialog = null;
    private ContactsGroup contactsGroup;
    /**
     * The selection list handed over by the adapter callback. It stays null until the first
     * selection and is cleared in place by resetSelection.
     */
    private List<ContactsInfo> selectedContacts = null;
    /**
     * Snapshot filled by collectSelectedEmails. The network callbacks read it because onClick
     * calls resetSelection right after starting the remove request, so selectedContacts may
     * already be empty when the response arrives.
     */
    private List<ContactsInfo> selectedContactsCopy = new ArrayList<>();
    /**
     * Signed offset from the last slideHeader call. A negative value means the header slid up and
     * search is shown; a positive value means it slid back. onAnimationEnd reads it again.
     */
    private int translationY = 0;//移动多少
    /**
     * False while a slide animation runs, so further slideHeader calls are dropped until
     * onAnimationEnd sets it back to true.
     */
    private boolean animationIdle = true;

    @BindView(R.id.no_data_layout)
    View nodataView;

    /**
     * Builds the page, then fills it; loadContacts must follow initViews because it
     * needs contactsGroup and the adapter created there. The menu dialog and search fragment are
     * prepared before any click can reach them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);
        ButterKnife.bind(this);
        initViews();
        loadContacts();
        initMenuDialog();
        initFragments();
        // Registered last, because both event handlers touch adapter and contactsList, which must
        // already exist.
        EventBus.getDefault().register(this);
    }

    /**
     * The default title is replaced whenever extras exist. If the bundle lacks the title key,
     * Bundle.getString returns null and the header gets a null title.
     */
    private void initViews() {
        pageTitle = getString(R.string.phone_caontact_title);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pageTitle = bundle.getString(extraPageTitleTag);
            contactsGroup = bundle.getParcelable(extraContactsGroupTag);
        }

        // Without a group the activity finishes. onCreate still runs the remaining steps, and
        // loadContacts checks contactsGroup itself.
        if (contactsGroup == null) {
            Log.info(tag, "contactsGroup is null");
            finish();
        } else {
            editFrame.setVisibility(View.GONE);
            viewCreateMeet.setVisibility(View.GONE);
            viewDeleteContact.setVisibility(View.VISIBLE);

            // Group id 0 is the group that removeFromGroup moves contacts into (groupId "0" and
            // moveContactsToDefaultGroup), so the remove-from-group action is hidden there.
            if (contactsGroup.getGroupId() == 0) {
                viewDeleteGroup.setVisibility(View.GONE);
            } else {
                viewDeleteGroup.setVisibility(View.VISIBLE);
            }

            headerBar.setTitle(pageTitle);
            headerBar.setRightImageResource(R.drawable.button_meet_allpersonadd_sel);
            headerBar.setRightImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenuDialog();
                }
            });

            adapter = new ContactsListAdapter(this);
            adapter.setItems(contactsList);
            // Built only to attach bounce over-scroll to the list view; the reference is not kept.
            new VerticalOverScrollBounceEffectDecorator(new AbsListViewOverScrollDecorAdapter(listviewContacts), 1, 1, -2);
            listviewContacts.setAdapter(adapter);
            adapter.setListView(listviewContacts);
            // The toolbar is visible exactly while the adapter reports at least one selected
            // contact.
            adapter.setmOnSelectedListener(new OnSelectedContactsListener() {
                @Override
                public void onSelectedContacts(List<ContactsInfo> sList) {
                    selectedContacts = sList;
                    if (sList != null && sList.size() > 0) {
                        viewContactsToolbar.setVisibility(View.VISIBLE);
                    } else {
                        viewContactsToolbar.setVisibility(View.GONE);
                    }
                }
            });

            // Paired with the unregister call in onDestroy.
            adapter.registerDataSetObserver(dataObserver);
        }
    }

    /**
     * The dialog is inflated once and reused by showMenuDialog. Both menu items share
     * menuItemClickListener, which switches on the clicked view id.
     */
    private void initMenuDialog() {
        menuDialog = new Dialog(this, R.style.add_dialog);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.ui_dialog_contacts_list_menu, null);
        addLinkManItem = view.findViewById(R.id.item1);
        addMemberItem = view.findViewById(R.id.item2);
        menuDialog.setContentView(view);
        menuDialog.setCanceledOnTouchOutside(true);
        addLinkManItem.setOnClickListener(menuItemClickListener);
        addMemberItem.setOnClickListener(menuItemClickListener);
    }

    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        searchFragment = new ContactsSearchFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.unregisterDataSetObserver(dataObserver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Send and remove reset the selection immediately after starting their work. Delete resets
     * only when its confirmation dialog is dismissed, so the selection survives until the user
     * answers.
     */
    @OnClick({R.id.edit_frame, R.id.view_send_mail, R.id.view_delete_group, R.id.view_create_meet, R.id.view_delete_contact, R.id.view_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_frame:
                slideHeader(true);
                break;
            case R.id.view_send_mail:
                sendMailToSelected();
                resetSelection();
                break;
            case R.id.view_delete_group:
                removeFromGroup();
                resetSelection();
                break;
            case R.id.view_delete_contact:
                showDeleteDialog();
                break;
            case R.id.view_cancel:
                resetSelection();
                break;
        }
    }

    /**
     * Selection state lives in two places, selectedContacts and each ContactsInfo.isSelected flag,
     * so both are cleared before the redraw. The header bar is made visible again along with
     * hiding the toolbar.
     */
    private void resetSelection() {
        if (selectedContacts != null && selectedContacts.size() > 0) {
            selectedContacts.clear();
        }
        viewContactsToolbar.setVisibility(View.GONE);
        headerBar.setVisibility(View.VISIBLE);

        if (contactsList != null && contactsList.size() > 0) {
            for (int i = 0; i < contactsList.size(); i++) {
                contactsList.get(i).isSelected = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Joins the selected emails with commas, with no separator before the first. For example,
     * contacts with emails A and B give "A,B". That string becomes the receiver-only WriteEmailSet
     * handed to WriteEmailActivity.
     */
    private void sendMailToSelected() {
        if (selectedContacts != null || selectedContacts.size() != 0) {
            StringBuilder mailbuilder = new StringBuilder();
            for (int i = 0; i < selectedContacts.size(); i++) {
                if (mailbuilder.length() > 0) {
                    mailbuilder.append(",");
                }
                mailbuilder.append(selectedContacts.get(i).getEmail());
            }

            WriteEmailSet writeEmailSet = WriteEmailSet.generateOnlyReciverData(mailbuilder.toString());
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_write_init_setting", writeEmailSet);
            openActivity(WriteEmailActivity.class, bundle);
        }
    }

    /**
     * Runs only after the server reports success. It removes the contacts from the list by equals,
     * deletes them from the controller's store for the current user, and broadcasts
     * contactInfo_delete. This activity also receives that event, but the email search in
     * onEventContactsEvent then finds nothing left to remove.
     */
    private void deleteContactsLocally(List<ContactsInfo> selectedContactsCopy) {
        if (selectedContactsCopy != null || selectedContactsCopy.size() != 0) {
            contactsList.removeAll(selectedContactsCopy);
            adapter.notifyDataSetChanged();
            ContactsBookController.getInstance().deleteContacts(selectedContactsCopy, userLocal.getEmail());
            ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_delete);
            event.setContactsInfos(selectedContactsCopy);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Same flow as deleteContactsLocally, but the contacts move to the default group and the event
     * is contactInfo_yichu. onEventContactsEvent has no branch for that value, so this screen
     * ignores its own broadcast.
     */
    private void removeContactsFromGroupLocally(List<ContactsInfo> selectedContactsCopy) {
        if (selectedContactsCopy != null || selectedContactsCopy.size() != 0) {
            contactsList.removeAll(selectedContactsCopy);
            adapter.notifyDataSetChanged();
            ContactsBookController.getInstance().moveContactsToDefaultGroup(selectedContactsCopy, userLocal.getEmail());
            ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_yichu);
            event.setContactsInfos(selectedContactsCopy);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Places the shared menu dialog at the top-right corner. The vertical offset is the header's
     * left image height plus 1 px, so the dialog opens just under the header. The horizontal inset
     * comes from detail_menu_dailog_MaringTR via dipToPx. Dimming behind the dialog is set to 0.1,
     * a light shade.
     */
    private void showMenuDialog() {
        int mpadding = dipToPx(getResources().getDimensionPixelSize(R.dimen.detail_menu_dailog_MaringTR));
        Window dialogWindow = menuDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.add_dialog_Anim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        lp.y = headerBar.getLeftImageView().getHeight() + 1;
        lp.x = mpadding;
        lp.dimAmount = 0.1f;
        dialogWindow.setAttributes(lp);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        menuDialog.show();
    }

    /**
     * Reads the group's contacts synchronously from the controller and appends them.
     * notifyDataSetChanged runs even when the result is null, so dataObserver still shows the
     * empty view.
     */
    private void loadContacts() {
        if (contactsGroup != null) {
            List<ContactsInfo> contactsInfos = ContactsBookController.getInstance().getContactsWithUserNamesInGroup(contactsGroup.getGroupId(), userLocal.getEmail());
            if (contactsInfos != null) {
                contactsList.addAll(contactsInfos);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns "" when nothing is selected, which callers test with TextUtils.isEmpty. Otherwise it
     * returns a Gson JSON array of the emails, for example ["A","B"]. As a side effect it refills
     * selectedContactsCopy with the same contacts in the same order.
     */
    private String collectSelectedEmails() {
        String emailArray;
        if (selectedContacts == null || selectedContacts.size() == 0) {
            emailArray = "";
        } else {
            List<String> emails = new ArrayList<String>();
            selectedContactsCopy.clear();
            for (int i = 0; i < selectedContacts.size(); i++) {
                emails.add(selectedContacts.get(i).getEmail());
                selectedContactsCopy.add(selectedContacts.get(i));
            }
            emailArray = GsonUtils.toJson(emails);
        }
        return emailArray;
    }

    /**
     * Posts the selected emails with groupId "0" so the server moves them to the default group.
     * The local list changes only after a zero response code.
     */
    private void removeFromGroup() {
        String emailArray = collectSelectedEmails();
        if (TextUtils.isEmpty(emailArray)) {
            Toast.makeText(this, getString(R.string.tip_select_to_need_remove), Toast.LENGTH_SHORT).show();
        } else {

            OkHttpUtils
                    .post(Constant.BASE_URL + "/secret/batchContactUpateGroup")
                    .tag(tag)
                    .params("emailList", emailArray)
                    .params("groupId", "0")
                    .setCertificates(new InputStream[0]).execute(new CommonCallback<BaseApiModel>(getApplicationContext()) {
                @Override
                public void onResponse(boolean isFromCache, BaseApiModel data, Request baseRequest, @Nullable Response response) {
                    hideProgress();
                    if (data.code == 0) {
                        // Uses the snapshot, because the live selection was already cleared by
                        // resetSelection in onClick.
                        removeContactsFromGroupLocally(selectedContactsCopy);
                    } else {
                        Toast.makeText(ContactsListActivity.this, getString(R.string.tip_remove_contact_failed), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public BaseApiModel parseResponse(Response response) throws Exception {
                    String responseMsg = response.body().string();
                    return GsonUtils.fromJson(responseMsg, BaseApiModel.class);
                }

                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    showProgress(getString(R.string.dialog_progress_handle));
                }

                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(isFromCache, call, response, e);
                    hideProgress();
                    Toast.makeText(ContactsListActivity.this, getString(R.string.tip_remove_contact_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Reached from the OK button of showDeleteDialog. It follows the same snapshot-then-post flow
     * as removeFromGroup, but targets delContacts and on success calls deleteContactsLocally.
     */
    private void deleteContacts() {
        String emailArray = collectSelectedEmails();
        if (TextUtils.isEmpty(emailArray)) {
            Toast.makeText(this, getString(R.string.tip_select_need_del), Toast.LENGTH_SHORT).show();
        } else {
            OkHttpUtils
                    .post(Constant.BASE_URL + "/secret/delContacts")
                    .tag(tag)
                    .params("emailList", emailArray)
                    .setCertificates(new InputStream[0]).execute(new CommonCallback<BaseApiModel>(getApplicationContext()) {
                @Override
                public void onResponse(boolean isFromCache, BaseApiModel data, Request baseRequest, @Nullable Response response) {
                    hideProgress();
                    if (data.code == 0) {
                        deleteContactsLocally(selectedContactsCopy);
                    } else {
                        Toast.makeText(ContactsListActivity.this, getString(R.string.tip_remove_contact_failed), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public BaseApiModel parseResponse(Response response) throws Exception {
                    super.parseResponse(response);
                    String responseMsg = response.body().string();
                    return GsonUtils.fromJson(responseMsg, BaseApiModel.class);
                }

                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    showProgress(getString(R.string.dialog_progress_handle));
                }

                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(isFromCache, call, response, e);
                    hideProgress();
                    Toast.makeText(ContactsListActivity.this, getString(R.string.tip_remove_contact_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 页面动画
     *
     * @param isShow true 展开，隐藏  false 关闭，显示
     */
    public synchronized void slideHeader(final boolean isShow) {
        Log.info(tag, "click事件 开始 isShow:" + isShow);
        // synchronized keeps two threads from entering at once, and animationIdle drops calls made
        // while an animation is still running.
        if (animationIdle) {
            animationIdle = false;
            if (isShow) {
                // Example: a header 120 px tall gives -120 when showing search (slide up) and +120
                // when closing it (slide back).
                translationY = -headContainer.getHeight();
            } else {
                translationY = headContainer.getHeight();
            }
            // The same animation object is started on the header, the edit frame and the list, so
            // all three move together from 0 to translationY.
            TranslateAnimation showAnimation = new TranslateAnimation(0, 0, 0, translationY);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // On the closing slide the search fragment is still visible, so it is removed
                    // as the views start moving back.
                    if (searchFragment.isVisible()) {
                        fragmentManager
                                .beginTransaction()
                                .remove(searchFragment)
                                .commit();
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // TranslateAnimation moves only the drawing. After clearing it, each view is
                    // laid out again shifted by translationY so it stays where the animation
                    // ended. For example, a top of 0 with -120 becomes -120.
                    headContainer.clearAnimation();
                    editFrame.clearAnimation();
                    headContainer.layout(headContainer.getLeft(), headContainer.getTop() + translationY,
                            headContainer.getRight(), headContainer.getBottom() + translationY);
                    editFrame.layout(editFrame.getLeft(), editFrame.getTop() + translationY,
                            editFrame.getRight(), editFrame.getBottom() + translationY);
                    listviewContacts.layout(listviewContacts.getLeft(), listviewContacts.getTop() + translationY,
                            listviewContacts.getRight(), listviewContacts.getBottom() + translationY);
                    // A negative offset means the header slid up. It is hidden and the search
                    // fragment is shown in view mode with the default contact type.
                    if (translationY < 0) {
                        headContainer.setVisibility(View.GONE);
                        Bundle args = new Bundle();
                        args.putSerializable("contact_type_tag_extra", ContactsSearchFragment.ContactType.defaut);
                        args.putSerializable("contact_select_type_tag_extra", ContactsSearchFragment.DoType.see);
                        searchFragment.setArguments(args);
                        fragmentManager
                                .beginTransaction()
                                .replace(R.id.replace_page, searchFragment)
                                .commit();
                    } else {
                        headContainer.setVisibility(View.VISIBLE);
                    }
                    // Re-enables slideHeader only after layout and fragment changes are done.
                    animationIdle = true;
                }
            });
            // 200 ms for the slide in both directions.
            showAnimation.setDuration(200);
            headContainer.startAnimation(showAnimation);
            editFrame.startAnimation(showAnimation);
            listviewContacts.startAnimation(showAnimation);
        }
    }

    /**
     * Confirmation before deleting. OK runs deleteContacts, Cancel does nothing itself, and the
     * dismiss listener resets the selection however the dialog closes.
     */
    private void showDeleteDialog() {
        MyStandDialog myDialog = new MyStandDialog(this, R.style.framedialog)
                .setContentText(getString(R.string.title_del_from_contacts))
                .setOkText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel))
                .setOnDialogClickListener(new MyStandDialog.OnDialogCickListener() {
                    @Override
                    public void onOk(View v) {
                        deleteContacts();
                    }

                    @Override
                    public void onCancel(View v) {

                    }
                });

        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetSelection();
            }
        });

        myDialog.show();
    }

    @Override
    public void onFragmentClose() {
        slideHeader(false);
    }

    /**
     * Both menu item views are set in initMenuDialog before any click can reach the listener.
     */
    private View addLinkManItem;
    private View addMemberItem;
    private View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item1: {//添加联系人
                    Bundle bundle = new Bundle();
                    // Passes the current group as the default group for the new contact.
                    bundle.putParcelable("extra_default_group_tag", contactsGroup);
                    openActivity(AddLinkManActivity.class, bundle);
                    menuDialog.dismiss();
                    break;
                }
                case R.id.item2: {//添加成员
                    Bundle bundle = new Bundle();
                    // The keys match extraPageTitleTag and extraContactsGroupTag. The current
                    // contactsList is passed so the picker knows who is already in the group.
                    bundle.putString("extra_page_title_tag", getString(R.string.key_value_add_member));
                    bundle.putParcelable("extra_acontactsgroup_tag", contactsGroup);
                    bundle.putParcelableArrayList("extra_contact_list_sel_tag", contactsList);
                    openActivity(ContactsGroupAddpersonActivity.class, bundle);
                    menuDialog.dismiss();
                    break;
                }
            }
        }
    };

    /**
     * Runs on a background thread, so the adapter refresh is posted to the UI thread. Only the
     * first contact with a matching email is updated before the loop breaks.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event) {
        if (event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY) {
            LinkUser linkUser = event.linkUser;
            for (ContactsInfo info : contactsList) {
                if (info.getEmail().equals(linkUser.getEmail())) {
                    info.setUserName(linkUser.getUserVirtualName());
                    info.setHeadIcon(linkUser.getThumbnail());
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

    /**
     * A modify event is rewritten in place on the event object. If it names this screen's group it
     * becomes an add; otherwise it becomes a delete, so a contact moved to another group leaves
     * this list. Other event types with no contacts are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventContactsEvent(ContactsEvent event) {
        if (event.contactUpdateEnum == ContactUpdateEnum.contactInfo_modify) {
            if (event.getContactsGroup().getGroupId() == contactsGroup.getGroupId()) {//添加进现在的联系人组
                event.contactUpdateEnum = ContactUpdateEnum.contactInfo_add;
            } else {
                event.contactUpdateEnum = ContactUpdateEnum.contactInfo_delete;
            }
        } else {
            if (event.contactsInfos == null || event.contactsInfos.size() == 0) {
                return;
            }
        }

        if (event.contactUpdateEnum == ContactUpdateEnum.contactInfo_add) {
            // Skips contacts whose email is already listed. For example, incoming A and B with A
            // present inserts only B. The list itself changes on the UI thread.
            List<ContactsInfo> insertContacts = new ArrayList<ContactsInfo>();
            for (int i = 0; i < event.contactsInfos.size(); i++) {
                boolean needUpdate = false;
                String email = event.contactsInfos.get(i).getEmail();
                for (int j = 0; j < contactsList.size(); j++) {
                    if (email.equals(contactsList.get(j).getEmail())) {
                        needUpdate = true;
                        break;
                    }
                }
                if (needUpdate == false) {
                    insertContacts.add(event.contactsInfos.get(i));
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contactsList.addAll(insertContacts);
                    adapter.notifyDataSetChanged();
                }
            });
        } else if (event.contactUpdateEnum == ContactUpdateEnum.contactInfo_delete) {
            // Collects the list's own instances matched by email, first match per email, so
            // removeAll on contactsList removes exactly those objects.
            List<ContactsInfo> deleteContacts = new ArrayList<ContactsInfo>();
            for (int i = 0; i < event.contactsInfos.size(); i++) {
                String email = event.contactsInfos.get(i).getEmail();
                for (int j = 0; j < contactsList.size(); j++) {
                    if (email.equals(contactsList.get(j).getEmail())) {
                        deleteContacts.add(contactsList.get(j));
                        break;
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contactsList.removeAll(deleteContacts);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Fires on every notifyDataSetChanged. It shows the empty view when contactsList is empty and
     * hides it otherwise, and skips the update if the empty view is not bound.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (nodataView != null) {
                if (contactsList.size() > 0) {
                    nodataView.setVisibility(View.GONE);
                } else {
                    nodataView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Implemented in initViews; the adapter calls it with its current selection list, which
     * becomes selectedContacts.
     */
    public interface OnSelectedContactsListener {
        void onSelectedContacts(List<ContactsInfo> selectedContacts);
    }
}
