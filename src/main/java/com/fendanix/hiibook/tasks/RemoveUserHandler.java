/*
 * Logs the current user out of the application and hands the session over to another signed-in
 * user if one exists. execute calls logout with the flag given at construction. logout marks the
 * user record inactive, disables and saves the linked mail account, and stores the user. It then
 * posts a delete event and picks a replacement current user with status 1. Finally it clears
 * notifications, broadcasts an exit intent and uploads a logout log.
 */
package com.fendanix.hiibook.tasks;

import android.content.Context;
import android.content.Intent;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.controller.CommonDbController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.AccountChangeEvent;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.Tongji;

import de.greenrobot.event.EventBus;

public class RemoveUserHandler implements BaseHandler {

    private final String logTag = "RemoveUserHandler";

    private Context context;
    private boolean showDialog = true;

    /**
     * The context is cast to MyApplication throughout logout, so any other Context type fails
     * there with a ClassCastException.
     */
    public RemoveUserHandler(boolean showDialog,Context context) {
        this.showDialog = showDialog;
        this.context = context;
    }

    @Override
    public void execute() {
        logout(showDialog);
    }

    public void logout(boolean showDialog) {
        try {
            UserLocal user = ((MyApplication) context).getCurrentUser();
            Account mAccount = ((MyApplication) context).getCurrentAccount();
            // With no current user nothing is changed, posted or broadcast.
            if (null != user) {
                String email = user.getEmail();
                user.setStatus(0);
                user.setLoginServer(false);
                user.setFirstLogin(0L);
                if (mAccount != null) {
                    // An interval of -1 together with disabling stops automatic mail checks for
                    // this account; the change only lasts because it is saved to Preferences right
                    // after.
                    mAccount.setAutomaticCheckIntervalMinutes(-1);
                    mAccount.setEnabled(false);
                    mAccount.save(Preferences.getPreferences(context));
                }

                // The user is stored with status 0 before the delete event is posted and before
                // users with status 1 are looked up.
                CommonDbController.getInstance().saveObject(user);

                EventBus.getDefault().post(new AccountChangeEvent(user,mAccount, AccountChangeEvent.DELETE_CURRENT_USER));


                UserLocal localUser =  PersonController.getInstance(MyApplication.getInstance()).getLocalUserByStatus
                        (1);
                // If no other user has status 1, the logged-out user stays current (now with
                // status 0) and no MODIFY event is posted.
                if(null == localUser){
                    ((MyApplication) context).setCurrentUser(user);
                }else{
                    ((MyApplication) context).setCurrentUser(localUser);
                    // mAccount is rebound to the new user's account, found by that user's mail
                    // UUID, so the MODIFY event carries the matching account.
                    mAccount= Preferences.getPreferences(context)
                            .getAccount(localUser.getMailUuid());
                    EventBus.getDefault().post(new AccountChangeEvent(localUser,mAccount, AccountChangeEvent.MODIFY_CURRENT_USER));
                }
                if (((MyApplication) context).getNotificationManager() != null) {
                    ((MyApplication) context).getNotificationManager().cancelAll();

                }
                // The email was read from the logged-out user at the start, so the broadcast and
                // the logout log name that user even after the current user has been switched.
                Intent itExit = new Intent();
                itExit.setAction("com.way.appExit");
                itExit.putExtra("showDialog", showDialog);
                itExit.putExtra("email", email);
                context.sendBroadcast(itExit);
                Tongji.uploadLogoutLog(context, email, true);
                Log.info(logTag,"退出账号"+user.getEmail());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }
}
