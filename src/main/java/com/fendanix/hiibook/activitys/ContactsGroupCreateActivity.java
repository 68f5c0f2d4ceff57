/*
 * Lets the user name a new contact group and pick its members, then saves both locally and
 * announces the new group. onCreate binds the views, builds the adapter, and fills contactList
 * with visible contacts and contactGroups with active groups for the signed-in user's email. Each
 * time the adapter reports a checked list through OnCheckedContactsListener, that list goes into
 * checkedContacts. The header's right image starts createGroup, which copies that list, checks the
 * name, tags the members with a fresh group code, saves the contacts and then the group, posts a
 * ContactsEvent and finishes. While the screen is alive, profile updates from EventBus patch
 * matching rows in contactList.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.AddContactsAdapter;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.enums.ContactUpdateEnum;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.TDevice;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 创建群组界面
 */
public class ContactsGroupCreateActivity extends BaseActivity {

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.et_group_name)
    EditText etGroupName;
    @BindView(R.id.tv_add_count)
    TextView tvAddCount;
    @BindView(R.id.listview_contact)
    ListView listviewContact;

    /**
     * Created in initViews; loadContacts and the event handler both call it, so both need
     * initViews to have run first.
     */
    private AddContactsAdapter adapter = null;
    private List<ContactsInfo> contactList = new ArrayList<>();
    /**
     * Rebuilt from checkedContacts on each createGroup call; the group code and update flag are
     * written onto these entries before they are saved.
     */
    private List<ContactsInfo> selectedContacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_group_create);
        // Binding must happen before initViews, which reads headerBar and
        // listviewContact.
        ButterKnife.bind(this);
        initViews();
        // Runs after initViews because it calls adapter.notifyDataSetChanged, and the
        // adapter is created there.
        loadContacts();

        // Registered last and unregistered in onDestroy, so updates arrive only while the activity
        // exists.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        headerBar.setTitle(getString(R.string.create_group));
        headerBar.setRightImageResource(R.drawable.button_personal_mdfsave_sel);
        adapter = new AddContactsAdapter(currentActivity);
        adapter.setItems(contactList);
        listviewContact.setAdapter(adapter);
        adapter.setListView(listviewContact);
        headerBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createGroup();
            }
        });

        // The adapter hands over the whole checked list each time; only the latest reference is
        // kept, and no copy is made here.
        adapter.setCheckedListener(new OnCheckedContactsListener() {
            @Override
            public void onContactsChecked(List<ContactsInfo> checkedContacts) {
                ContactsGroupCreateActivity.this.checkedContacts = checkedContacts;
            }
        });
    }

    /**
     * Null until the adapter first reports a selection; createGroup treats null as no members.
     */
    private List<ContactsInfo> checkedContacts;

    private void loadContacts() {
        contactList.clear();
        // loadGroups appends without clearing, so a second loadContacts call would put each group
        // into the duplicate-name check twice.
        loadGroups();
        List<ContactsInfo> localContactsList = ContactsController.getInstance().getVisibleContacts(userLocal.getEmail());
        contactList.addAll(localContactsList);
        adapter.notifyDataSetChanged();

    }

    private final String tag = "ContactsGroupCreateActivity";
    private List<ContactsGroup> contactGroups = new ArrayList<>();

    private void loadGroups() {
        List<ContactsGroup> localGroups = ContactsController.getInstance().getActiveGroups(userLocal.getEmail());
        if (localGroups != null) {
            contactGroups.addAll(localGroups);
        }
    }

    @OnClick(R.id.tv_add_count)
    public void onClick() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public interface OnCheckedContactsListener {
        void onContactsChecked(List<ContactsInfo> contactList);
    }

    /**
     * Maps selectedContacts to their emails in list order and serializes them with Gson, so two
     * selected contacts give a two-element JSON string array; with nothing selected it returns an
     * empty string instead of an array.
     */
    private String getSelectedEmailsJson() {
        if (selectedContacts == null || selectedContacts.size() == 0) {
            return "";
        }
        List<String> emails = new ArrayList<>();
        for (int i = 0; i < selectedContacts.size(); i++) {
            emails.add(selectedContacts.get(i).getEmail());
        }
        return GsonUtils.toJson(emails);

    }

    private void createGroup() {
        selectedContacts.clear();
        if (checkedContacts != null) {
            selectedContacts.addAll(checkedContacts);
        }
        // Trimmed, so a name made only of spaces counts as empty and is rejected below with a
        // toast.
        String groupName = etGroupName.getText().toString().trim();

        if (TextUtils.isEmpty(groupName)) {
            Toast.makeText(this, getString(R.string.tip_input_group_name), Toast.LENGTH_SHORT).show();
            return;
        }

        hideKeyboard();

        // The group code is a fresh device UUID, built before the duplicate check; if the name is
        // taken, this group is simply dropped.
        ContactsGroup group = new ContactsGroup();
        group.setGroupCode(TDevice.getUuid());
        group.setGroupName(groupName);
        group.setIsUpdate(1);

        // Compares against the groups loaded in onCreate using case-sensitive equals, so a name
        // that differs only in letter case is accepted.
        if (contactGroups.size() > 0) {
            for (ContactsGroup existingGroup : contactGroups) {
                if (groupName.equals(existingGroup.getGroupName())) {
                    Toast.makeText(this, getString(R.string.tip_group_is_exists), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // Each member gets the new group code and update flag 1 before saveContacts; with no
        // members, an empty list is saved.
        for (int i = 0; i < selectedContacts.size(); i++) {
            selectedContacts.get(i).setGroupCode(group.getGroupCode());
            selectedContacts.get(i).setIsUpdate(1);
        }

        //添加联系人
        ContactsController.getInstance().saveContacts(selectedContacts, userLocal.getEmail());

        // Saved after the contacts; the group's row id is read right after this, so the call must
        // come before setGroupId: for example, a row id of 7 gives groupId -7.
        ContactsController.getInstance().saveGroup(group, userLocal.getEmail());
        // The screens look a group up by groupId, which the server gives only to the groups it
        // sends; a group made here goes by its own row's id, negative so it meets no server number.
        group.setGroupId(-group.getId());
        ContactsController.getInstance().updateGroupsAndContacts(Collections.singletonList(group), null, userLocal.getEmail());

        // Subscribers learn of the new group through this event, which carries the group object;
        // then the screen closes.
        ContactsEvent contactsEvent = new ContactsEvent(ContactUpdateEnum.contactGroup_add);
        contactsEvent.setContactsGroup(group);
        EventBus.getDefault().post(contactsEvent);
        finish();

    }

    /**
     * Runs on an EventBus background thread, so it edits contactList off the UI thread and posts
     * only the adapter refresh back to it.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event) {
        // Only modify actions are handled; all other actions are ignored.
        if (event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY) {
            LinkUser lu = event.linkUser;
            for (ContactsInfo info : contactList) {
                if (info.getEmail().equals(lu.getEmail())) {
                    info.setUserName(lu.getUserVirtualName());
                    info.setHeadIcon(lu.getThumbnail());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();

                        }
                    });

                    // Stops at the first contact whose email matches, so each event posts at most
                    // one refresh.
                    break;
                }
            }
        }
    }

    /**
     * Returns the local groups. If the list passed in is empty, it is first filled from the
     * phone's address book (loadPhoneContactInfos).
     */
    private class LoadContactsInfosTask extends SafeTask<ArrayList<ContactsInfo>, Integer, List<ContactsGroup>> {


        @Override
        protected List<ContactsGroup> doInBackgroundSafely(ArrayList<ContactsInfo>... params) throws Exception {
            List<ContactsGroup> localGroups = ContactsController.getInstance().getActiveGroups(userLocal.getEmail());

            // The phone address book is read only when the caller's list is empty; a failure there
            // is printed and swallowed, so the groups are still returned.
            if (params[0].size() == 0) {
                try {
                    params[0].clear();
                    ArrayList<ContactsInfo> phoneContacts = ContactsController.getInstance().loadPhoneContactInfos(4000, 0);
                    if (phoneContacts != null && phoneContacts.size() > 0) {
                        params[0].addAll(phoneContacts);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return localGroups;
        }

        @Override
        protected void onPostExecuteSafely(List<ContactsGroup> result, Exception e) throws Exception {
            super.onPostExecuteSafely(result, e);
            // Unlike loadGroups, this replaces contactGroups rather than appending, and a null
            // result leaves it empty.
            contactGroups.clear();
            if (result != null) {
                contactGroups.addAll(result);
            }
        }


    }
}
