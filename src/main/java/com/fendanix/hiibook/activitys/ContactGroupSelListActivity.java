/*
 * Lets the user pick a group for one contact, passed in as a serialized LinkUser, and saves the
 * choice on the same tap. onCreate reads the extra and finishes early, without binding, when
 * either the extra or userLocal is missing. Otherwise it builds the list and loads the active
 * groups except code "0". A tap selects a group and calls saveSelectedGroup. That method builds a
 * ContactsInfo from the LinkUser, saves it through ContactsController, posts a contactInfo_modify
 * event carrying the contact and group, and closes the screen.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.ContactGroupSelAdapter;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.enums.ContactUpdateEnum;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人分组选择列表
 */
public class ContactGroupSelListActivity extends BaseActivity {
    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.listview_contacts)
    ListView listviewContacts;
    private static final String TAG = "ContactGroupSelListActivity";
    /**
     * Key of the extra holding the LinkUser; callers must put a Serializable LinkUser under it.
     */
    public static final String EXTRA_LINK_MAN_TAG = "extra_likMan_tag";

    private List<ContactsGroup> groups = new ArrayList<>();
    private ContactGroupSelAdapter adapter;

    private LinkUser linkUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_group_sel_layout);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            linkUser = (LinkUser) bundle.getSerializable(EXTRA_LINK_MAN_TAG);
        }
        // The return stops onCreate before binding and loading, since the later steps read both
        // linkUser and userLocal.
        if(linkUser==null||userLocal==null){
            finish();
            return;
        }
        ButterKnife.bind(this);
        initViews();
        loadGroups();
    }

    private void initViews() {
        headerBar.setTitle(getString(R.string.title_update_group));

        adapter = new ContactGroupSelAdapter(this,groups);
        listviewContacts.setAdapter(adapter);
        listviewContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting and saving happen on the same tap, so there is no separate confirm
                // step.
                adapter.setSelectedGroup(groups.get(position));
                adapter.notifyDataSetChanged();
                saveSelectedGroup();
            }
        });
    }

    private void loadGroups() {
        List<ContactsGroup> list = ContactsController.getInstance().getActiveGroups(userLocal.getEmail());
        if(list!=null){
            // Group "0" is skipped and cannot be chosen here; every other active group is listed
            // in the order the controller returns.
            for(ContactsGroup group : list){
                if("0".equals(group.getGroupCode())){
                    continue;
                }
                groups.add(group);
            }
            // Notifies only when the controller returned a list; a null result leaves the list
            // empty.
            adapter.notifyDataSetChanged();
        }
    }

    private void saveSelectedGroup() {
        ContactsGroup group = adapter.getSelectedGroup();
        // The click handler sets a selection just before calling this method, so the toast appears
        // only if the adapter still returns no group.
        if(group==null){
            Toast.makeText(this,getString(R.string.tip_select_group),Toast.LENGTH_SHORT).show();
        }else{
            ContactsInfo info = new ContactsInfo();
            info.setGroupCode(group.getGroupCode());
            info.setHeadIcon(linkUser.getPortraitPath());
            info.setUserName(linkUser.getUserVirtualName());
            info.setEmail(linkUser.getEmail());
            // The new record carries only the group code, icon, name, email and this update flag;
            // its other fields keep their ContactsInfo defaults.
            info.setIsUpdate(1);

            ContactsController.getInstance().saveContact(info,userLocal.getEmail());

            // The event takes a list, so the single contact is wrapped in a one-element list.
            List<ContactsInfo> list = new ArrayList<>();
            list.add(info);
            ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_modify);
            event.setContactsInfos(list);
            event.setContactsGroup(group);
            EventBus.getDefault().post(event);
            finish();
        }
    }
}
