/*
 * onCreateView binds the views with ButterKnife, attaches two adapters fed from the users and
 * folders fields, registers with EventBus and fills both lists. onDestroyView undoes the
 * registration and the binding, so the two must stay paired. Account-change and profile-update
 * events refill the lists on the main thread. The conversation, theme and star entries mark
 * themselves, post a MailFolderTypeChangeEvent and toggle the sliding menu. The other entries open
 * activities for the current account or user. Item clicks read the field lists by position, so
 * each list must match what its adapter shows.
 */
package com.fendanix.hiibook.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AttachActivity;
import com.fendanix.hiibook.activitys.ContactNewBookActivity;
import com.fendanix.hiibook.activitys.LaheiActivity;
import com.fendanix.hiibook.activitys.LoginMailBoxTypeActivity;
import com.fendanix.hiibook.activitys.MailFoldermsgActivity;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.activitys.SettingActivity;
import com.fendanix.hiibook.activitys.base.BaseSlidingFragmentActivity;
import com.fendanix.hiibook.adapters.MainLeftMenuFolderAdapter;
import com.fendanix.hiibook.adapters.MenuAccountListAdapter;
import com.fendanix.hiibook.controller.CommonDbController;
import com.fendanix.hiibook.controller.FolderController;
import com.fendanix.hiibook.entitys.Folders;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.AccountChangeEvent;
import com.fendanix.hiibook.events.MailFolderTypeChangeEvent;
import com.fendanix.hiibook.events.UserLocalUpdateEvent;
import com.fendanix.hiibook.model.FolderListModel;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.widgets.OverScrollView;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The sliding menu behind the main screen: the logged-in accounts, the mail views (conversations,
 * themes, starred, rejected) and the entries to contacts, attachments and settings.
 */
public class MainLeftMenuFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.profile_image)
    CircleImageView profileImage;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.listview_account)
    ListView listviewAccount;
    @BindView(R.id.listview_folder)
    ListView listviewFolder;
    @BindView(R.id.view_dialogue_mail)
    LinearLayout viewDialogueMail;
    @BindView(R.id.view_theme_email)
    LinearLayout viewThemeEmail;
    @BindView(R.id.view_star_email)
    LinearLayout viewStarEmail;
    @BindView(R.id.view_contacts)
    LinearLayout viewContacts;
    @BindView(R.id.view_reject_box)
    LinearLayout viewRejectBox;
    @BindView(R.id.view_settings)
    LinearLayout viewSettings;
    @BindView(R.id.imv_add_account)
    ImageView mImvAddAccount;
    @BindView(R.id.tv_user_mark)
    TextView tvUserMark;
    @BindView(R.id.imv_session)
    ImageView imvSession;
    @BindView(R.id.tv_session)
    TextView tvSession;
    @BindView(R.id.imv_session_selected)
    ImageView imvSessionSelected;
    @BindView(R.id.imv_theme)
    ImageView imvTheme;
    @BindView(R.id.tv_theme)
    TextView tvTheme;
    @BindView(R.id.imv_theme_selected)
    ImageView imvThemeSelected;
    @BindView(R.id.imv_star)
    ImageView imvStar;
    @BindView(R.id.tv_star)
    TextView tvStar;
    @BindView(R.id.imv_star_selected)
    ImageView imvStarSelected;
    @BindView(R.id.imv_reject)
    ImageView imvReject;
    @BindView(R.id.tv_reject)
    TextView tvReject;
    @BindView(R.id.imv_reject_selected)
    ImageView imvRejectSelected;
    @BindView(R.id.view_more_box)
    LinearLayout imvMoreBox;
    @BindView(R.id.imv_more)
    ImageView imvMore;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.imv_more_selected)
    ImageView imvMoreSelected;
    @BindView(R.id.scrollview_right)
    ScrollView mRightScrollView;
    @BindView(R.id.scrollview_left)
    OverScrollView mLeftScrollView;
    @BindView(R.id.user_contaner_view)
    View userContainerView;
    @BindView(R.id.view_attachment)
    View attachmentView;

    /**
     * Kept from bind so onDestroyView can clear the bindings.
     */
    private Unbinder unbinder;
    private MenuAccountListAdapter accountAdapter;
    private MainLeftMenuFolderAdapter folderAdapter;
    /**
     * The account click listener reads this list by position. showUsers refills it and hands it to
     * the adapter in the same step so the two stay in order.
     */
    private final List<UserLocal> users = new ArrayList<UserLocal>();
    /**
     * The folder click listener reads this list by position, as with users.
     */
    private final List<FolderListModel> folders = new ArrayList<FolderListModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_left_menu, container, false);
        unbinder = ButterKnife.bind(this, view);
        accountAdapter = new MenuAccountListAdapter(getActivity());
        listviewAccount.setAdapter(accountAdapter);
        listviewAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                MyApplication.getInstance().switchAccount(users.get(position));
            }
        });
        folderAdapter = new MainLeftMenuFolderAdapter(getActivity());
        listviewFolder.setAdapter(folderAdapter);
        listviewFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openFolder(folders.get(position));
            }
        });
        // Registered only after binding, so the event handlers, which write to bound views, never
        // run before those views exist.
        EventBus.getDefault().register(this);
        showUsers();
        showFolders();
        // Each new view starts with the conversation entry marked.
        selectView(imvSessionSelected);
        return view;
    }

    /** The current account's folders, grouped by kind with their unread counts. */
    private void showFolders() {
        // The list is cleared first and refilled from the controller; a null result leaves it
        // empty rather than stale.
        folders.clear();
        List<FolderListModel> models = FolderController.getInstance(MyApplication.getInstance())
                .getFolderListModels(MyApplication.getInstance().getCurrentAccount());
        if (models != null) {
            folders.addAll(models);
        }
        folderAdapter.setItems(folders);
        folderAdapter.notifyDataSetChanged();
    }

    /** Opens the mails of a folder group; its first folder names it. */
    private void openFolder(FolderListModel model) {
        // A group needs at least one folder, because get(0) on an empty group throws. The first
        // folder's id and name are sent, while the group's own name goes as the display name.
        Folders first = model.getFolders().get(0);
        Intent intent = new Intent(getActivity(), MailFoldermsgActivity.class);
        intent.putExtra(MainMailChildFolderFragment.FOLDER_ID_KEY, first.getFolderId());
        intent.putExtra(MainMailChildFolderFragment.FOLDER_NAME_KEY, first.getName());
        intent.putExtra(MainMailChildFolderFragment.FOLDER_VITIAL_NAME_KEY, model.getName());
        // The whole group is also sent as JSON through GsonUtils.
        intent.putExtra(MainMailChildFolderFragment.FOLDER_LISTS_KEY, GsonUtils.toJson(model));
        startActivity(intent);
    }

    private void showUsers() {
        UserLocal current = MyApplication.getInstance().getCurrentUser();
        // With no current user, the name and email text keep whatever they showed before.
        if (current != null) {
            tvUserName.setText(current.getUserVirtualName());
            tvUserMark.setText(current.getEmail());
        }
        users.clear();
        // A null result from the database leaves the account list empty.
        List<UserLocal> loggedIn = CommonDbController.getInstance().getLoggedInUsers();
        if (loggedIn != null) {
            users.addAll(loggedIn);
        }
        accountAdapter.setItems(users);
        accountAdapter.notifyDataSetChanged();
    }

    /**
     * Folders belong to the current account, so a change of account reloads both lists.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventAccountChange(AccountChangeEvent event) {
        showUsers();
        showFolders();
    }

    /** A user's profile was saved (a new name, say). */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventUserLocalUpdate(UserLocalUpdateEvent event) {
        // Only the account rows and the header change; the folder list is left as it is.
        showUsers();
    }

    /** Marks which mail view the menu shows as chosen. */
    private void selectView(ImageView selected) {
        // Exactly one mark ends up visible. A view not in this array would hide them all.
        // INVISIBLE keeps each mark's space, so the rows do not shift.
        ImageView[] marks = {imvSessionSelected, imvThemeSelected, imvStarSelected,
                imvRejectSelected, imvMoreSelected};
        for (ImageView mark : marks) {
            mark.setVisibility(mark == selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void showMailView(int type, ImageView selected) {
        selectView(selected);
        // The event carries the view type and null. The cast then assumes the host activity is a
        // BaseSlidingFragmentActivity; any other host throws ClassCastException.
        EventBus.getDefault().post(new MailFolderTypeChangeEvent(type, null));
        ((BaseSlidingFragmentActivity) getActivity()).toggle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_dialogue_mail:
                showMailView(MailFolderTypeChangeEvent.TYPE_CHAT, imvSessionSelected);
                break;
            case R.id.view_theme_email:
                showMailView(MailFolderTypeChangeEvent.TYPE_THEME, imvThemeSelected);
                break;
            case R.id.view_star_email:
                showMailView(MailFolderTypeChangeEvent.TYPE_ALL, imvStarSelected);
                break;
            case R.id.view_more_box:
                selectView(imvMoreSelected);
                // Folders are reloaded before the list is shown, so unread counts are current.
                // Each tap flips the list between VISIBLE and GONE; GONE frees its space.
                showFolders();
                listviewFolder.setVisibility(listviewFolder.getVisibility() == View.VISIBLE
                        ? View.GONE : View.VISIBLE);
                break;
            case R.id.view_reject_box:
                // Unlike the mail views, this entry posts no event and leaves the menu open.
                selectView(imvRejectSelected);
                startActivity(LaheiActivity.createIntent(getActivity(),
                        MyApplication.getInstance().getCurrentAccount()));
                break;
            case R.id.imv_add_account:
                Bundle bundle = new Bundle();
                // The flag asks the login screen to show its title bar.
                bundle.putBoolean(LoginMailBoxTypeActivity.EXTRA_SHOW_TITLEBAR, true);
                openActivity(LoginMailBoxTypeActivity.class, bundle);
                break;
            case R.id.view_settings:
                startActivity(SettingActivity.createIntent(getActivity(),
                        MyApplication.getInstance().getCurrentAccount()));
                break;
            case R.id.view_attachment:
                startActivity(AttachActivity.createIntent(getActivity(),
                        MyApplication.getInstance().getCurrentAccount()));
                break;
            case R.id.view_contacts:
                openActivity(ContactNewBookActivity.class);
                break;
            case R.id.profile_image:
                UserLocal user = MyApplication.getInstance().getCurrentUser();
                // Without a current user, tapping the picture does nothing.
                if (user != null) {
                    startActivity(PersonalActivity.createIntent(getActivity(), user.getEmail(),
                            PersonalActivity.MODE_SELF));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before unbind means no event handler can touch the view fields after
        // unbind nulls them.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
}
