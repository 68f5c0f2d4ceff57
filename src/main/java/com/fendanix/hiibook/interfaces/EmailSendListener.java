/*
 * Mail-sending listener whose three overrides, for the start, completion and failure of sending
 * pending messages, only pass each call on to MessagingListener.
 */
package com.fendanix.hiibook.interfaces;

import com.fendanix.hiibook.email.Account;
import com.fendanix.hiibook.email.controller.MessagingListener;

//发送邮件的回调函数
public class EmailSendListener extends MessagingListener {

    @Override
    public void sendPendingMessagesStarted(Account account) {
        super.sendPendingMessagesStarted(account);
    }

    @Override
    public void sendPendingMessagesCompleted(Account account) {
        super.sendPendingMessagesCompleted(account);
    }

    @Override
    public void sendPendingMessagesFailed(Account account) {
        super.sendPendingMessagesFailed(account);
    }
}
