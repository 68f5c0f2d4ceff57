/*
 * Shows the signed-in user's active contacts in a sticky-header list, with two header rows above
 * them: a search title that slides the header away to open a search fragment, and a row of
 * shortcuts to add friends, colleagues, groups and phone contacts. onCreate binds the views,
 * registers with EventBus and loads contacts off the main thread into linkUsers, which the adapter
 * displays. The selectedPersons list is handed to the adapter and read here to start a fast
 * meeting, write a mail or delete several contacts, after which resetSelection empties it and
 * leaves selection mode. Deletions post a ContactsEvent, which this activity also receives and
 * answers with a full reload.
 */
package com.fendanix.hiibook.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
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

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.AddressNewBookAdapter2;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.ContactUpdateEnum;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.fragments.ContactsSearchFragment;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.tasks.UItask.FastMeetTask;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.views.MyStandDialog;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Acts as its own listener for view clicks, list item clicks and long clicks, and as
 * ReciveFragmentListener so that onFragmentClose can slide the header back in.
 */
public class AddressNewBook extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ReciveFragmentListener {


    private static final String TAG = "ContactsBook";
    LinearLayout addFriendLayout;
    LinearLayout addGroupLayout;
    LinearLayout addColleagueLayout;
    LinearLayout addPhoneLayout;
    protected Activity activity;
    @BindView(R.id.add_listview)
    StickyListHeadersListView addListview;
    @BindView(R.id.header_add)
    TitleHeaderBar mHeaderBar;
    @BindView(R.id.view_send_mail)
    RelativeLayout mViewSendMail;
    @BindView(R.id.item_view_layout1)
    RelativeLayout mItemViewLayout1;
    @BindView(R.id.view_cancel)
    RelativeLayout mViewCancel;
    @BindView(R.id.view_contactbook_group_toolbar)
    LinearLayout mViewContactbookGroupToolbar;
    @BindView(R.id.head_container)
    FrameLayout mHeadContainer;
    @BindView(R.id.progress_layout)
    RelativeLayout mProgressLayout;
    @BindView(R.id.replace_page)
    FrameLayout mReplacePage;
    /**
     * First list header; during a slide it moves together with the header container and the list.
     */
    private View meetEditTitleView;
    private ContactsSearchFragment searchFragment;
    private FragmentManager fragmentManager;
    /**
     * The same list instance the adapter was built with, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<LinkUser> linkUsers;
    private UserLocal currentUser;
    private AddressNewBookAdapter2 adapter;
    private RelativeLayout emptyView;
    private TextView addPersonView;


    /**
     * True while no slide is running; animateHeader sets it false when a slide starts and
     * onAnimationEnd sets it back to true, so a second call during the 200 ms run is ignored.
     */
    private boolean isAnimating = true;
    /**
     * Signed pixel shift of the current slide: minus the header container height to slide up, plus
     * that height to slide back; onAnimationEnd reads it to choose the final state.
     */
    private int animationOffset = 0;


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // List positions count the header rows, so subtracting the header count turns a position
        // into an adapter index; with two headers, position 5 maps to user index 3.
        int headerViewsCount = addListview.getHeaderViewsCount();

        // the first of the two list headers is the search title
        if (position == headerViewsCount - 2) {
            animateHeader(true);
        } else {
            // In selection mode a tap toggles the row instead of opening the contact's profile.
            if (adapter.isSelectionMode()) {
                adapter.toggleSelection(position - headerViewsCount);
                adapter.notifyDataSetChanged();
            } else {
                Intent intent = PersonalActivity.createIntent(this, adapter.getUser(position - headerViewsCount).getEmail(), PersonalActivity.MODE_CONTACT);
                startActivity(intent);

            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_new_book);
        // Must run before initViews, which sets listeners on the bound views.
        ButterKnife.bind(this);

        initFragments();

        // Subscribes onEventContactsEvent and onEventLinkUserLocalUpdate to events posted on the
        // default bus.
        EventBus.getDefault().register(this);

        currentUser = MyApplication.getInstance().getCurrentUser();
        // Without a signed-in user there is no email to load contacts for, so the activity closes
        // before the views and the list are set up.
        if (currentUser == null) {
            finish();
            return;
        }

        // Creates linkUsers and the adapter, which loadLinkUsers clears and fills, so this
        // call must come first.
        initViews();

        loadLinkUsers();
    }

    @Subscribe
    public void onEventContactsEvent(ContactsEvent contactsEvent) {
        // Any contacts change, including the delete events this activity posts itself, reloads the
        // whole list.
        loadLinkUsers();
    }


    /**
     * Clears the shown list on the UI thread, fetches the user's active contacts by email in the
     * background, then fills the shared list and refreshes the adapter.
     */
    private void loadLinkUsers() {
        new SafeTask<String, String, List<LinkUser>>() {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // Emptying before the fetch means a null result leaves the list empty, so the
                // empty view is shown.
                linkUsers.clear();
                adapter.refreshInBackground(null);
            }

            @Override
            protected List<LinkUser> doInBackground(String... params) throws Exception {
                return PersonController.getInstance(MyApplication.getInstance()).getActiveLinkUsers(currentUser.getEmail());
            }

            @Override
            protected void onPostExecute(List<LinkUser> users, Exception e) throws Exception {
                super.onPostExecute(users, e);
                if (users != null) {
                    linkUsers.addAll(users);
                    adapter.refreshInBackground(activity);
                }

                // The list is made visible here only when contacts exist; with none, only the
                // empty view is shown.
                if (linkUsers.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    addListview.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * The same instance is passed to the adapter constructor; the activity reads it for bulk
     * actions and clears it on reset, but never replaces it.
     */
    List<LinkUser> selectedPersons = new ArrayList<>();

    /**
     * Looks up the views not bound by ButterKnife, inflates both header rows, wires the click
     * listeners, then creates linkUsers and the adapter.
     */
    private void initViews() {
        emptyView = (RelativeLayout) findViewById(R.id.empty);
        addPersonView = (TextView) findViewById(R.id.add_person);
        addPersonView.setVisibility(View.GONE);

        View listViewhead = View.inflate(this, R.layout.layout_address_book_top, null);
        meetEditTitleView = View.inflate(this, R.layout.meet_edit_title, null);
        addFriendLayout = (LinearLayout) listViewhead.findViewById(R.id.add_friend);
        addGroupLayout = (LinearLayout) listViewhead.findViewById(R.id.add_group);
        addColleagueLayout = (LinearLayout) listViewhead.findViewById(R.id.add_colleague);
        addPhoneLayout = (LinearLayout) listViewhead.findViewById(R.id.add_phone);

        mItemViewLayout1.setOnClickListener(this);
        mViewCancel.setOnClickListener(this);
        mViewSendMail.setOnClickListener(this);
        addFriendLayout.setOnClickListener(this);
        addGroupLayout.setOnClickListener(this);
        addPhoneLayout.setOnClickListener(this);
        addColleagueLayout.setOnClickListener(this);
        mHeaderBar.setTitle(getString(R.string.title_address_new_book));

        linkUsers = new ArrayList<>();
        // Header order matters: meetEditTitleView is added first, so onItemClick finds it at the
        // header count minus two.
        addListview.addHeaderView(meetEditTitleView);
        addListview.addHeaderView(listViewhead);
        adapter = new AddressNewBookAdapter2(linkUsers,selectedPersons);
        adapter.setListener(new ExpandItemListener());
        addListview.setAdapter(adapter);
        addListview.setOnItemClickListener(this);
        addListview.setOnItemLongClickListener(this);

    }

    /**
     * Offers a single delete action for the pressed row; in selection mode the same action deletes
     * every selected contact instead. Returning true consumes the long press so no click follows
     * it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int headerViewsCount = addListview.getHeaderViewsCount();
        // Resolved before the dialog opens, so the listener deletes the user that was pressed.
        final LinkUser linkUser = adapter.getUser(position - headerViewsCount);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.setItems(new String[]{getString(R.string.del_friends)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (adapter.isSelectionMode()) {
                    showDeleteSelectedDialog();
                } else {
                    showDeleteUserDialog(linkUser);
                }
            }
        });

        builder.show();

        return true;
    }

    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        searchFragment = new ContactsSearchFragment();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.view_send_mail:
                // Send mail and fast meet read selectedPersons first, and only then does
                // resetSelection clear it; swapping the order would act on an empty selection.
                sendMailToSelected();
                resetSelection();
                break;

            case R.id.view_cancel:
                resetSelection();
                break;

            case R.id.add_friend:
                Intent i = new Intent(this, AddLinkManActivity.class);
                startActivity(i);
                break;

            case R.id.add_colleague:
                ContactsGroup group = new ContactsGroup();
                group.setGroupName(getString(R.string.MyColleague));
                group.setGroupCode("1");
                NewContactGroupActivity.start(this, group);
                break;

            case R.id.add_group:
                Intent intent = new Intent(this, NewContactBookGroupActivity.class);
                startActivity(intent);
                break;

            case R.id.add_phone:
                startActivity(new Intent(this, MyPhone.class));
                break;

            case R.id.item_view_layout1:
                startFastMeet();

                resetSelection();
                break;

            default:
                break;
        }
    }

    /**
     * Copies the selection into a new list because onClick calls resetSelection right after this,
     * which empties selectedPersons while the task may still use it. One selected contact gives
     * the meeting that contact's virtual name as its title; zero or several contacts use the
     * generic string resource.
     */
    private void startFastMeet() {
        List<LinkUser> selUsers = new ArrayList<>();
        selUsers.addAll(selectedPersons);

        String title;
        if (selectedPersons.size() == 1) {
            title = selectedPersons.get(0).getUserVirtualName();
        } else {
            title = getString(R.string.miliao);
        }

        FastMeetTask task = new FastMeetTask(this, title, selUsers);
        task.execute();
    }

    /**
     * Confirms removal of one contact; any dismissal of the dialog resets selection mode.
     */
    private void showDeleteUserDialog(final LinkUser linkUser) {

        String delConfirmMesage = getString(R.string.title_del_from_contacts);
        MyStandDialog dialog = new MyStandDialog(this, R.style.framedialog).setContentText(delConfirmMesage).setOkText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel))
                .setOnDialogClickListener(new MyStandDialog.OnDialogCickListener() {

                    @Override
                    public void onOk(View dialog) {
                        deleteUser(linkUser);
                    }

                    @Override
                    public void onCancel(View dialog) {

                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetSelection();
            }
        });
        dialog.show();

    }

    /**
     * Same confirmation as showDeleteUserDialog, but OK removes every selected contact.
     */
    private void showDeleteSelectedDialog() {

        String delConfirmMesage = getString(R.string.title_del_from_contacts);
        MyStandDialog dialog = new MyStandDialog(this, R.style.framedialog).setContentText(delConfirmMesage).setOkText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel))
                .setOnDialogClickListener(new MyStandDialog.OnDialogCickListener() {

                    @Override
                    public void onOk(View dialog) {
                        deleteSelectedUsers();
                    }

                    @Override
                    public void onCancel(View dialog) {

                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetSelection();
            }
        });
        dialog.show();

    }

    /**
     * Deletes each selected contact's stored link first; only on success is the contact dropped
     * from linkUsers and its matching contact record, found by email for the current user, marked
     * deleted, so failed deletions stay in the list. Then the selection is cleared, the adapter
     * refreshed and a delete ContactsEvent posted, which also triggers loadLinkUsers here.
     */
    private void deleteSelectedUsers() {
        PersonController personController = PersonController.getInstance(getApplication());
        for (LinkUser user : selectedPersons) {
            boolean deleteResult = personController.deleteLinkUser(user);
            if (deleteResult) {
                linkUsers.remove(user);

                String email = user.getEmail();
                ContactsController contactsController = ContactsController.getInstance();
                ContactsInfo contact = contactsController.findContactByEmail(email, currentUser.getEmail());
                if (contact != null) {
                    contactsController.markContactDeleted(contact, currentUser.getEmail());
                }


            }
        }

        selectedPersons.clear();

        adapter.refreshInBackground(activity);

        ContactsEvent contactsEvent = new ContactsEvent(ContactUpdateEnum.contactInfo_delete);
        EventBus.getDefault().post(contactsEvent);


        if (selectedPersons.size() == 0) {

        }
    }

    /**
     * Single-contact form of deleteSelectedUsers; the adapter refresh and the ContactsEvent happen
     * even when the delete fails, so the list is reloaded either way.
     */
    private void deleteUser(LinkUser user) {
        PersonController personController = PersonController.getInstance(getApplication());
        if (personController.deleteLinkUser(user)) {

            linkUsers.remove(user);

            String email = user.getEmail();
            ContactsController contactsController = ContactsController.getInstance();
            ContactsInfo contact = contactsController.findContactByEmail(email, currentUser.getEmail());
            if (contact != null) {
                contactsController.markContactDeleted(contact, currentUser.getEmail());
            }
        }
        adapter.refreshInBackground(activity);

        ContactsEvent contactsEvent = new ContactsEvent(ContactUpdateEnum.contactInfo_delete);
        EventBus.getDefault().post(contactsEvent);


        if (selectedPersons.size() == 0) {

        }
    }


    /**
     * Leaves selection mode: empties the shared selection, hides the bulk-action toolbar, shows
     * the title bar again and refreshes the adapter.
     */
    private void resetSelection() {
        selectedPersons.clear();
        mViewContactbookGroupToolbar.setVisibility(View.GONE);
        mHeaderBar.setVisibility(View.VISIBLE);
        adapter.setSelectionMode(false);
        adapter.refreshInBackground(null);

    }


    /**
     * Joins the selected emails with commas (emails e1 and e2 give "e1,e2") and opens the mail
     * editor with only the recipients filled in, passed under the extra_write_init_setting key.
     * With nothing selected, a toast says there is nobody to send to.
     */
    private void sendMailToSelected() {
        Log.debug("AddressNewBook", "selPersons.size():" + selectedPersons.size());
        if (selectedPersons.size() > 0) {


            List<LinkUser> temp = selectedPersons;
            if (temp != null && temp.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < temp.size(); i++) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(temp.get(i).getEmail());
                }


                WriteEmailSet initData = WriteEmailSet.generateOnlyReciverData(sb.toString());
                Bundle data = new Bundle();
                data.putSerializable("extra_write_init_setting", initData);
                openActivity(WriteEmailActivity.class, data);

            } else {
                ToastUtil.showShortToast(activity, getString(R.string.tip_nobody_can_send));
            }


        } else {
            ToastUtil.showShortToast(activity, getString(R.string.tip_nobody_can_send));
        }
    }

    /**
     * Slides the header out to show the search page, or back in.
     *
     * @param isShow true to hide the header and open the search page
     */
    private void animateHeader(final boolean isShow) {
        Log.info(TAG, "click事件 开始 isShow:" + isShow);
        if (isAnimating) {
            isAnimating = false;
            if (isShow) {
                // A negative offset moves the header, title row and list up by the header's
                // height; for example a 150 px header gives -150, and the slide back uses +150.
                animationOffset = -mHeadContainer.getHeight();
            } else {
                animationOffset = mHeadContainer.getHeight();
            }

            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, animationOffset);

            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Any open search page is removed as soon as a slide starts, so it is gone
                    // before the header returns.
                    if (searchFragment.isVisible()) {
                        fragmentManager.beginTransaction().remove(searchFragment).commit();
                    }


                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    //修正位置
                    mHeadContainer.clearAnimation();
                    meetEditTitleView.clearAnimation();

                    // A TranslateAnimation only moves what is drawn, so after clearing it each
                    // view's layout bounds are shifted by the same offset; otherwise the views
                    // would jump back to where they started.
                    mHeadContainer.layout(mHeadContainer.getLeft(), mHeadContainer.getTop() + animationOffset, mHeadContainer.getRight(), mHeadContainer.getBottom() + animationOffset);
                    meetEditTitleView.layout(meetEditTitleView.getLeft(), meetEditTitleView.getTop() + animationOffset, meetEditTitleView.getRight(), meetEditTitleView.getBottom() + animationOffset);
                    addListview.layout(addListview.getLeft(), addListview.getTop() + animationOffset, addListview.getRight(), addListview.getBottom() + animationOffset);

                    // A negative offset means the header slid out, so it is hidden and the search
                    // fragment is put into replace_page with ContactType.defaut and DoType.see as
                    // its arguments.
                    if (animationOffset < 0) {
                        mHeadContainer.setVisibility(View.GONE);
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("contact_type_tag_extra", ContactsSearchFragment.ContactType.defaut);
                        arguments.putSerializable("contact_select_type_tag_extra", ContactsSearchFragment.DoType.see);
                        searchFragment.setArguments(arguments);


                        fragmentManager.beginTransaction().replace(R.id.replace_page, searchFragment).commit();

                    } else {
                        mHeadContainer.setVisibility(View.VISIBLE);
                    }
                    // The guard is reset last, so the next slide can run only after the final
                    // layout has been applied.
                    isAnimating = true;


                }
            });
            translateAnimation.setDuration(200);
            // One animation instance drives all three views, so they move in step.
            mHeadContainer.startAnimation(translateAnimation);
            meetEditTitleView.startAnimation(translateAnimation);
            addListview.startAnimation(translateAnimation);

        }
    }


    @Override
    public void onFragmentClose() {

        // Slides the header back in; onAnimationStart removes the search fragment.
        animateHeader(false);
    }

    /**
     * Runs on an EventBus background thread, so the adapter refresh is posted to the UI thread.
     * Only modify events are handled: the first contact whose email equals the updated one gets
     * its portrait path, thumbnail, user name and mark name copied, and then the loop stops.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent linkUserLocalUpdateEvent) {

        if (linkUserLocalUpdateEvent.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY) {

            // linkUsers is still null if an event arrives before initViews runs, or when onCreate
            // returned early for lack of a user.
            if (linkUsers != null) {
                LinkUser updateUser = linkUserLocalUpdateEvent.linkUser;
                for (LinkUser user : linkUsers) {
                    if (user.getEmail().contentEquals(updateUser.getEmail())) {
                        user.setPortraitPath(linkUserLocalUpdateEvent.linkUser.getPortraitPath());
                        user.setThumbnail(linkUserLocalUpdateEvent.linkUser.getThumbnail());
                        user.setUserName(linkUserLocalUpdateEvent.linkUser.getUserName());
                        user.setMarkName(linkUserLocalUpdateEvent.linkUser.getMarkName());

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
     * Listener type handed to the adapter through setListener in initViews; ExpandItemListener is
     * the implementation used here.
     */
    public interface OnMyItemClickListener {

        void onHeadSelect(View view, int position);

        void onUserSelect(LinkUser linkUser, int position);

        void onSelectItemChange(List<LinkUser> selectedUsers);
    }

    /**
     * onHeadSelect refreshes the adapter, onUserSelect does nothing, and onSelectItemChange shows
     * the bulk-action toolbar while at least one contact is selected and hides it when none are.
     */
    private class ExpandItemListener implements OnMyItemClickListener {
        @Override
        public void onHeadSelect(View view, int position) {
            Log.info(TAG, "onHeadSelectListenr:" + position);
            adapter.refreshInBackground(null);
        }

        @Override
        public void onUserSelect(LinkUser linkUser, int position) {

        }

        @Override
        public void onSelectItemChange(List<LinkUser> selectedUsers) {
            Log.info(TAG, "onSelectItemChange:");
            if (selectedUsers.size() > 0) {
                mViewContactbookGroupToolbar.setVisibility(View.VISIBLE);
            } else {
                mViewContactbookGroupToolbar.setVisibility(View.GONE);
            }
        }
    }
}
