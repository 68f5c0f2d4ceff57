/*
 * Replaces the stored contacts of one account with a server update list. The first time an account
 * is seen, three default groups are created with codes "0", "1" and "2". Groups from the update
 * list are appended, and the combined list is saved. All contacts for the email are then deleted
 * and the updates applied. The server version is cached and a ContactsEvent is posted. execute
 * runs this with the values passed to the constructor.
 */
package com.fendanix.hiibook.tasks;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.model.ContactsUpdateList;
import com.fendanix.hiibook.utils.cache.ACache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SaveContacterHandler implements BaseHandler {

    private ContactsUpdateList updateList;
    /**
     * The account email that scopes every ContactsController call and the cache key.
     */
    private String eamil;

    public SaveContacterHandler(ContactsUpdateList updateList, String eamil) {
        this.updateList = updateList;
        this.eamil = eamil;
    }


    @Override
    public void execute() {
        saveContacts(updateList, eamil);
    }

    private void saveContacts(ContactsUpdateList list, String email) {

        List<ContactsGroup> groups = new ArrayList<ContactsGroup>();
        // Defaults are built only when the account has no ungrouped group yet, so repeated syncs
        // do not add them again.
        if (!ContactsController.getInstance().hasUngroupedGroup(email)) {
            ContactsGroup unGroup = new ContactsGroup();
            unGroup.setGroupName(MyApplication.getInstance().getString(R.string.group_name_un_group));
            unGroup.setGroupCode("0");
            // The ungrouped group gets -1 here, while the colleague and friends groups get 0.
            unGroup.setIsCanDelete(-1);
            groups.add(unGroup);
            ContactsGroup colleagueGroup = new ContactsGroup();
            colleagueGroup.setGroupName(MyApplication.getInstance().getString(R.string.group_name_colleague));
            colleagueGroup.setIsCanDelete(0);
            colleagueGroup.setGroupCode("1");
            groups.add(colleagueGroup);
            ContactsGroup friendsGroup = new ContactsGroup();
            friendsGroup.setGroupName(MyApplication.getInstance().getString(R.string.group_name_friends));
            friendsGroup.setContactsCount(0);
            friendsGroup.setGroupCode("2");
            friendsGroup.setIsCanDelete(0);
            groups.add(friendsGroup);
        }
        List<ContactsGroup> grouplist = list.getGrouplist();
        // A null or empty server group list adds nothing, and saveGroups is still called, possibly
        // with an empty list.
        if (grouplist != null && grouplist.size() > 0) {
            groups.addAll(grouplist);
        }
        ContactsController.getInstance().saveGroups(groups, email);

        // Every existing contact for the email is removed first, so afterwards only contacts from
        // this update list remain.
        ContactsController.getInstance().deleteAllContacts(email);
        // 增加联系人
        ContactsController.getInstance().applyContactUpdates(list, email);
        // 联系人写入数据库后才记录服务器版本号
        ACache.get(MyApplication.getInstance()).put(email + "vernum", list.getVernum());
        // 发送联系人事件
        EventBus.getDefault().post(new ContactsEvent());

    }

}
