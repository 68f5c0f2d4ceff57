/*
 * Assigns one group to a batch of contacts, passed in as a parcelable ArrayList of ContactsInfo,
 * and saves on the first tap. Unlike the single-contact screen, it lists every active group,
 * including code "0". A tap selects a group and calls saveSelectedGroup. That method rewrites each
 * contact's group code, saves each one through ContactsController, posts a single
 * contactInfo_modify event with all the contacts and the group, and finishes.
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
import com.fendanix.hiibook.enums.ContactUpdateEnum;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人分组选择列表（批量）
 */
public class ContactGroupSelListActivity2 extends BaseActivity {
    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.listview_contacts)
    ListView listviewContacts;
    private static final String TAG = "ContactGroupSelListActivity";
    /**
     * Key of the extra; callers must store the contacts under it as a parcelable ArrayList, since
     * getParcelableArrayList reads it that way.
     */
    public static final String EXTRA_LINK_MAN_TAG = "extra_likMan_tag";

    private List<ContactsGroup> groups = new ArrayList<>();
    private ContactGroupSelAdapter adapter;

    private List<ContactsInfo> contactsInfos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_group_sel_layout);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            // getParcelableArrayList returns null when the key is absent.
            contactsInfos = bundle.getParcelableArrayList(EXTRA_LINK_MAN_TAG);
        }
        if(contactsInfos==null){
            finish();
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
                adapter.setSelectedGroup(groups.get(position));
                adapter.notifyDataSetChanged();
                saveSelectedGroup();
            }
        });
    }

    /**
     * Every returned group is added in order, with no filter on group code.
     */
    private void loadGroups() {
        List<ContactsGroup> list = ContactsController.getInstance().getActiveGroups(userLocal.getEmail());
        if(list!=null){
            groups.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void saveSelectedGroup() {
        ContactsGroup group = adapter.getSelectedGroup();
        if(group==null){
            Toast.makeText(this,getString(R.string.tip_select_group),Toast.LENGTH_SHORT).show();
        }else{
            // The passed-in objects are changed in place, so the event's list holds the same
            // updated objects that were saved.
            for(ContactsInfo info : contactsInfos){
                info.setGroupCode(group.getGroupCode());
                info.setIsUpdate(1);
                ContactsController.getInstance().saveContact(info,userLocal.getEmail());
            }

            // Copied into a new list so the event gets its own list object, though the contacts
            // inside are shared with contactsInfos.
            List<ContactsInfo> list = new ArrayList<>();
            list.addAll(contactsInfos);
            ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactInfo_modify);
            event.setContactsInfos(list);
            event.setContactsGroup(group);
            EventBus.getDefault().post(event);
            finish();
        }
    }
}
