/*
 * Turns mail lists from the local message controller into picture pages for AllPicCheckActivity.
 * Both callbacks keep at most one attachment per mail and skip the opened mail and type 8; they
 * post the result to the activity's handler. onMessagesLoaded also always posts message 2, so each
 * current load is followed by a load of older mails.
 */
package com.fendanix.hiibook.activitys;

import android.os.Message;

import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.MailUserMessage;

import java.util.ArrayList;
import java.util.List;

class AttachmentCollectingListener extends AllPicCheckActivity.ChildEmailMessageListener {

    private final AllPicCheckActivity activity;

    AttachmentCollectingListener(AllPicCheckActivity activity) {
        // The qualified super call supplies the enclosing activity that the inner superclass
        // needs.
        activity.super();
        this.activity = activity;
    }

    /**
     * 历史邮件请求回调
     *
     * @param currentEmail
     * @param mails
     */
    @Override
    public void onOlderMessages(UserLocal currentEmail, List<MailUserMessage> mails) {
        super.onOlderMessages(currentEmail, mails);
        if (mails != null) {
            List<MailAttachment> temp = new ArrayList<>();
            for (int i = 0; i < mails.size(); i++) {
                // A mail qualifies only if its first attachment exists, its email id (compared as
                // int) differs from currentMailId, and its type is not 8.
                if (mails.get(i).getAttachs() != null && mails.get(i).getAttachs().size() != 0 && mails.get(i).getAttachs().get(0).getEmailId().intValue() != activity.currentMailId.intValue()&&mails.get(i).getAttachs().get(0).getType()!=8) {
                    // One attachment is added as is; with two, the first carries the second's path
                    // in its mark as in onCreate; mails with three or more are dropped.
                    if (mails.get(i).getAttachs().size() == 1) {
                        temp.add(mails.get(i).getAttachs().get(0));
                    } else if (mails.get(i).getAttachs().size() == 2) {
                        mails.get(i).getAttachs().get(0).setMark(mails.get(i).getAttachs().get(1).getPath());
                        temp.add(mails.get(i).getAttachs().get(0));
                    }
                }
            }
            // Nothing is posted when no mail qualifies, so the list and current page stay
            // unchanged.
            if(temp.size()>0) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = temp;
                activity.handler.sendMessage(msg);
            }
        }
    }

    /**
     * 当前邮件的请求回调
     *
     * @param currentEmail the current user email
     * @param newMails
     */
    @Override
    public void onMessagesLoaded(UserLocal currentEmail, List<MailUserMessage> newMails) {
        if (newMails != null) {
            List<MailAttachment> temp = new ArrayList<>();
            for (int i = 0; i < newMails.size(); i++) {
                if (newMails.get(i).getAttachs() != null && newMails.get(i).getAttachs().size() != 0 && newMails.get(i).getAttachs().get(0).getEmailId().intValue() != activity.currentMailId.intValue()&&newMails.get(i).getAttachs().get(0).getType()!=8) {
                    if (newMails.get(i).getAttachs().size() == 1) {
                        temp.add(newMails.get(i).getAttachs().get(0));
                    } else if (newMails.get(i).getAttachs().size() == 2) {
                        newMails.get(i).getAttachs().get(0).setMark(newMails.get(i).getAttachs().get(1).getPath());
                        temp.add(newMails.get(i).getAttachs().get(0));
                    }
                }
            }
            if(temp.size()>0){
                Message msg = new Message();
                msg.what = 0;
                msg.obj = temp;
                activity.handler.sendMessage(msg);
            }

        }
        // Sent even when newMails is null or nothing qualified; message 2 starts the older-mail
        // load from the last list entry.
        activity.handler.sendEmptyMessage(2);
    }
}
