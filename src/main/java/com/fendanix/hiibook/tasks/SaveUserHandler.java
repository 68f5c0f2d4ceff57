/*
 * Saves a user record and posts an update event, choosing the path by the user's runtime type and
 * the writeToDb flag. A UserLocal goes either straight into the common database via saveOrUpdate
 * or through PersonController.saveLocalUser. A LinkUser goes either into the current database or
 * through PersonController.saveLinkUser. Null users and other BaseUser subtypes are ignored. The
 * two-argument constructor leaves writeToDb false, and setWriteToDb can change it before execute.
 */
package com.fendanix.hiibook.tasks;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.events.UserLocalUpdateEvent;
import com.fendanix.hiibook.model.BaseUser;

import de.greenrobot.event.EventBus;

@SuppressWarnings("ALL")
public class SaveUserHandler implements BaseHandler {

    private Context context;

    private BaseUser user;

    /**
     * When true, the handler calls saveOrUpdate on a DbUtils itself; when false, it delegates to
     * PersonController.
     */
    private boolean writeToDb = false;


    public SaveUserHandler(BaseUser user, Context context, boolean writeToDb) {
        this.context = context;
        this.user = user;
        this.writeToDb = writeToDb;
    }

    public SaveUserHandler(BaseUser user, Context context) {
        this(user, context, false);
    }


    @Override
    public void execute() {

        // A null user produces neither a save nor an event.
        if (null == user) {
            return;
        }
        if(user instanceof UserLocal){
            UserLocal localUser = (UserLocal) user;
            if (writeToDb) {
                try {
                    // UserLocal rows go to the common database, whereas LinkUser rows below go to
                    // the current database.
                    DbUtils currentDbUtils = MyApplication.getInstance().getCommonDbUtils();
                    currentDbUtils.configAllowTransaction(true);
                    currentDbUtils.saveOrUpdate(localUser);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // The event is posted even when saveOrUpdate threw, because the catch only prints
                // the stack trace.
                EventBus.getDefault().post(new UserLocalUpdateEvent(localUser));
            } else {
                PersonController
                        .getInstance(context)
                        .saveLocalUser(localUser);
                EventBus.getDefault().post(new UserLocalUpdateEvent(localUser));
            }
        } else if(user instanceof LinkUser){
            LinkUser linkUser = (LinkUser) user;
            if (writeToDb) {
                try {
                    DbUtils currentDbUtils = MyApplication.getInstance().getCurrentDbUtils();
                    currentDbUtils.configAllowTransaction(true);
                    currentDbUtils.saveOrUpdate(linkUser);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new LinkUserLocalUpdateEvent(linkUser));
            } else {
                PersonController.getInstance(context).saveLinkUser((LinkUser) user);
                EventBus.getDefault().post(new LinkUserLocalUpdateEvent((LinkUser) user));
            }
        }

    }

    /**
     * Builds a contact in group "0" from the user's portrait, email and virtual name, flagged with
     * update value 1. It stores the contact under the current application user's email.
     */
    private void saveContactInfo() {
        if (null == user) {
            return;
        }
        ContactsInfo info = new ContactsInfo();
        info.setGroupCode("0");
        info.setHeadIcon(user.getPortraitPath());
        info.setEmail(user.getEmail());
        info.setUserName(user.getUserVirtualName());
        info.setIsUpdate(1);
        ContactsController.getInstance().saveContact(info, MyApplication.getInstance()
                .getCurrentUser()
                .getEmail());
    }

    /**
     * Only takes effect if it is called before execute, which reads the flag once.
     */
    public void setWriteToDb(boolean writeToDb) {
        this.writeToDb = writeToDb;
    }
}
