/*
 * Shows the user's contact groups in a list where one row at a time can be selected and groups can
 * be deleted; the header's right button closes the screen. onCreate binds the views, creates the
 * adapter, attaches the listeners and then loads data, and the adapter must exist before
 * initListeners registers the observer on it. The groups list is shared by reference with the
 * adapter. Every change is made to that list and followed by notifyDataSetChanged, which also
 * drives the observer that toggles the empty-state view. A deletion goes through
 * ContactsController, drops the row from the list and posts a ContactsEvent.
 */
package com.fendanix.hiibook.activitys;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.ContactGroupManagerAdapter;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.enums.ContactUpdateEnum;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupManagerActivity extends BaseActivity {
    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.no_data_layout)
    View nodataView;
    @BindView(R.id.listview_contacts)
    ListView listviewContacts;

    /**
     * Passed to the adapter in initViews and mutated in place, never replaced, so the adapter
     * always sees the current contents.
     */
    private List<ContactsGroup> groups = new ArrayList<>();
    private ContactGroupManagerAdapter adapter;

    /**
     * Runs when the adapter reports a change and shows the no-data view only when groups is empty,
     * for example after the last deletable group is removed. The null check skips the toggle when
     * the view field is not set.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver(){
        public void onChanged() {
            super.onChanged();
            if(nodataView!=null){
                if(groups.size()>0){
                    nodataView.setVisibility(View.GONE);
                }else{
                    nodataView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_group_manager_layout);
        ButterKnife.bind(this);
        initViews();
        initListeners();
        loadGroups();
    }

    private void initViews() {
        headerBar.setTitle(getString(R.string.title_group_manager));
        headerBar.setRightImageResource(R.drawable.button_personal_mdfsave_sel);
        headerBar.setRightText(getString(R.string.meet_bottom_TextComplete));

        // The adapter gets the same list instance that loadGroups fills later.
        adapter = new ContactGroupManagerAdapter(this,groups);
        listviewContacts.setAdapter(adapter);
    }

    private void initListeners() {
        adapter.registerDataSetObserver(dataSetObserver);
        headerBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter.setDelListener(new OnReciverDelLisetener() {
            @Override
            public void onDelete(View v,int position,ContactsGroup group) {
                // groups "1" and "2" are system groups and cannot be deleted
                if(!"1".equals(group.getGroupCode())&&!"2".equals(group.getGroupCode())){
                    // The soft delete runs before the row is removed, keyed by the group's code
                    // and userLocal's email.
                    ContactsController.getInstance().softDeleteGroup(group.getGroupCode(),userLocal.getEmail());

                    // position comes from the adapter's delete callback and must match an index in
                    // groups for the right row to be removed.
                    groups.remove(position);
                    adapter.notifyDataSetChanged();

                    // Subscribers on the default EventBus learn of the deletion through this
                    // event.
                    ContactsEvent event = new ContactsEvent(ContactUpdateEnum.contactGroup_delete);
                    EventBus.getDefault().post(event);
                }else{
                    Toast.makeText(currentActivity,getString(R.string.tip_system_group_can_not_delete),Toast.LENGTH_SHORT).show();
                }
            }
        });

        listviewContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected row again clears the selection, and tapping any other row
                // selects it, so at most one group is selected. Rows are compared by group code,
                // not by object identity.
                if(adapter.getSelectedGroup()!=null&&adapter.getSelectedGroup().getGroupCode()
                        .equals(groups.get(position).getGroupCode())){
                    adapter.setSelectedGroup(null);
                }else{
                    adapter.setSelectedGroup(groups.get(position));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadGroups() {
        // Cleared first so that a reload does not append duplicates.
        groups.clear();
        List<ContactsGroup> list = ContactsController.getInstance().getGroups(userLocal.getEmail());
        if(list!=null&&list.size()>0){
            for(ContactsGroup group : list){
                // Only the first group with code "0" is removed. The break leaves the for-each
                // loop right after the removal, which avoids the ConcurrentModificationException
                // its iterator would throw on the next step.
                if(group.getGroupCode().equals("0")){
                    list.remove(group);
                    break;
                }
            }
            groups.addAll(list);
        }
        // Called even when nothing was loaded, so the observer still shows the no-data view for an
        // empty result.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initListeners.
        adapter.unregisterDataSetObserver(dataSetObserver);
    }

    /**
     * Implemented in initListeners and handed to the adapter, which reports the tapped row's view,
     * its position and its group.
     */
    public interface OnReciverDelLisetener{
        void onDelete(View v,int position,ContactsGroup group);
    }
}
