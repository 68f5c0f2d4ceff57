/*
 * Loads the mail draft for either a sender–receiver pair or a thread, or prepares a fresh unsaved
 * one, and wraps it in a MailUserMessage with any attachments. The singleton keeps the context
 * passed to its first getInstance call and casts it to MyApplication to reach the current
 * account's database, so that context must be the application. Both lookups return null for a null
 * sender or a failed query.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.GsonUtils;

import java.util.List;

public class DraftController {
    private static DraftController instance;
    /**
     * 上下文
     */
    private Context context;

    public static DraftController getInstance(Context context) {
        if (instance == null) {
            instance = new DraftController(context);
        }
        return instance;
    }

    private DraftController(Context context) {
        this.context = context;
    }

    /**
     * Finds a DRAFTBOX message with this sender and receiver; the first match is used.
     */
    public MailUserMessage getSenderDraft(UserLocal sender, String receiver) {
        MailUserMessage userMessage = null;
        if (sender == null)
            return null;
        try {
            MailMessage draft = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MailMessage.class).where("sender", "=", sender.getEmail())
                    .and("receiver", "=", receiver).and("folder", "=", "DRAFTBOX"));
            userMessage = new MailUserMessage();
            if (draft != null) {
                userMessage.setMailMessage(draft);

                // Attachments are kept as a JSON list in msgReserve and are parsed only when the
                // message is flagged as having attachments.
                if (userMessage.getMailMessage().isHasAttach()
                        && !TextUtils.isEmpty(userMessage.getMailMessage().getMsgReserve())) {
                    List<MailAttachment> list = GsonUtils.jsonToList(userMessage.getMailMessage().getMsgReserve(), MailAttachment.class);
                    userMessage.setAttachs(list);
                }

            } else {
                // With no stored draft, a new message to receiver is built in memory only; nothing
                // is saved here.
                MailMessage mailMessage = new MailMessage();
                mailMessage.setSender(sender.getEmail());
                mailMessage.setReceiver(receiver);
                mailMessage.setToPerson(receiver);
                mailMessage.setFolder("DRAFTBOX");
                userMessage.setMailMessage(mailMessage);
            }

        } catch (DbException e) {
            userMessage = null;
            e.printStackTrace();
        }
        return userMessage;
    }

    /**
     * Works like getSenderDraft, but matches on the thread's themeUUid instead of the receiver.
     */
    public MailUserMessage getThemeDraft(UserLocal sender, String threadUuid) {
        MailUserMessage userMessage = null;
        if (sender == null)
            return null;
        try {
            MailMessage draft = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MailMessage.class).where("sender", "=", sender.getEmail())
                    .and("themeUUid", "=", threadUuid).and("folder", "=", "DRAFTBOX"));
            userMessage = new MailUserMessage();
            if (draft != null) {
                userMessage.setMailMessage(draft);

                if (userMessage.getMailMessage().isHasAttach()
                        && !TextUtils.isEmpty(userMessage.getMailMessage().getMsgReserve())) {
                    List<MailAttachment> list = GsonUtils.jsonToList(userMessage.getMailMessage().getMsgReserve(), MailAttachment.class);
                    userMessage.setAttachs(list);
                }

            } else {
                MailMessage mailMessage = new MailMessage();
                mailMessage.setThemeUUid(threadUuid);
                mailMessage.setSender(sender.getEmail());
                // A new thread draft is addressed to the sender's own email, since no receiver is
                // given.
                mailMessage.setToPerson(sender.getEmail());
                mailMessage.setReceiver(sender.getEmail());
                mailMessage.setFolder("DRAFTBOX");
                userMessage.setMailMessage(mailMessage);
            }

        } catch (DbException e) {
            userMessage = null;
            e.printStackTrace();
        }
        return userMessage;
    }
}
