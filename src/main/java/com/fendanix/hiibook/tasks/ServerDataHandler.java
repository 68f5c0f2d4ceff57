/*
 * Applies one pushed message (a NettyData) to local storage and the UI. execute hands its type
 * code and payload to dispatchMessage, whose switch casts the payload to the type that code
 * carries. It then saves or updates meetings, replies, mail and contacts through the local
 * controllers and posts NewMeetMsgEvent or NewMailMsgEvent on the default EventBus so screens can
 * refresh. Some codes also raise a system notification through showNotification, which shares one
 * builder and one notification id. Attachments of certain file types go to FileDownloaderService
 * through startFileDownload, and findMeetingLink looks up the stored meeting that a reply or
 * warning belongs to.
 */
package com.fendanix.hiibook.tasks;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.fsck.k9.Account;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MailChattingActivity;
import com.fendanix.hiibook.activitys.MaildetailsActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.controller.MeetNotifyController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MediaEmailLocal;
import com.fendanix.hiibook.entitys.MeetNotification;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.NewMailMsgEvent;
import com.fendanix.hiibook.events.NewMeetMsgEvent;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.netclient.bean.EmailMsgView;
import com.fendanix.hiibook.model.netclient.bean.MeetingMsgBean;
import com.fendanix.hiibook.model.netclient.res.FileUpData;
import com.fendanix.hiibook.model.netclient.res.NettyData;
import com.fendanix.hiibook.model.viewbean.MeetUpdateBean;
import com.fendanix.hiibook.services.FileDownloaderService;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;
import com.fendanix.hiibook.utils.ResourceUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one message, given at construction, which execute handles. It is a BaseHandler like the
 * MeetNoticeHandler that case 4 enqueues on the application's task worker.
 */
public class ServerDataHandler implements BaseHandler {
    private final String logTag = "ServerDataHandler";
    private NettyData nettyData;
    /**
     * Must be the MyApplication instance: many branches cast it to MyApplication, and any other
     * Context would throw ClassCastException there.
     */
    private Context context;
    /**
     * Created once per handler and reused by every showNotification call, so the constructor's
     * settings persist while each call overwrites the time, title, text and content intent.
     */
    private NotificationCompat.Builder builder;
    /**
     * Same id for every notification posted here, so NotificationManager replaces the earlier
     * notification instead of adding a second one.
     */
    private int notificationId = 101;

    public ServerDataHandler(NettyData nettyData, Context context) {
        this.nettyData = nettyData;
        this.context = context;
        // Sets auto-cancel on tap, not ongoing, a ticker text and the app logo as small icon; the
        // construction time given to setWhen is overwritten by showNotification.
        builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true).setOngoing(false)
                .setWhen(System.currentTimeMillis())
                .setTicker("hiibook")
                .setSmallIcon(R.drawable.app_logo);
    }

    @Override
    public void execute() {
        // A null message is ignored. The whole NettyData goes in as the third argument because
        // type 201 reads its Account from getMsg().obj, not only from the payload.
        if (nettyData != null) {
            dispatchMessage(nettyData.getMsgTyep(), nettyData.getObj(), nettyData);
        }
    }

    private void dispatchMessage(int msgType, Object object, Object objects) {
        // Current user, fetched once for all branches. Cases 1, 105, 106 and 109 read its uuid or
        // email directly, while findMeetingLink returns null for a null user.
        UserLocal userLocal = MyApplication.getInstance().getCurrentUser();
        // Each case casts object to the payload type its code carries; a payload of another type
        // throws ClassCastException.
        switch (msgType) {
            case 1:
                MeetingLinkLocal meetLinkLocal = (MeetingLinkLocal) object;

                boolean result = false;
                // A null payload or a failed save leaves the switch early, with no notification
                // and no event.
                if (meetLinkLocal != null) {
                    result = MeetLocalController.getInstance(context).saveMeeting(userLocal, meetLinkLocal, null);
                } else {
                    Log.debug(logTag, "meetLinkLocal is null");
                    break;
                }
                if (result) {
                    // Type 2 with no intent, so showNotification falls back to the main tab
                    // activity and sets activity level 2.
                    showNotification(context.getResources().getString(R.string.notifycation_bar_title),
                            context.getResources().getString(R.string.notifycation_bar_new_meet_description, meetLinkLocal.getTheme()), null, 2,
                            userLocal.getMailUuid(), meetLinkLocal.getSendTime());
                } else {
                    Log.debug(logTag, "insert meet " + result);
                    break;
                }
                if (meetLinkLocal != null) {
                    EventBus.getDefault().post(new NewMeetMsgEvent(meetLinkLocal, msgType));
                    // For a meeting with isTemp == 1, a locally generated accept reply with the
                    // warning text is saved and posted as a type-3 event, after the meeting's own
                    // event.
                    if (meetLinkLocal.getIsTemp() == 1) {
                        //需要生成一条会议变更信息
                        MeetingReplyLinkLocal meetingReplyLinkLocal = MeetNotifyController.getInstance(context).saveAcceptReply(meetLinkLocal, userLocal, ResourceUtils.getString(R.string.meet_chat_msg_notice_warn_text));
                        EventBus.getDefault().post(new NewMeetMsgEvent(meetingReplyLinkLocal, 3));
                    }
                }
                break;

            case 3:
                MeetingReplyLinkLocal meetingReplyLinkLocal = (MeetingReplyLinkLocal) object;
                if (meetingReplyLinkLocal != null) {
                    // Looked up before the insert. It only decides whether a notification is
                    // shown; the reply is still stored and posted when no matching meeting exists
                    // for this user.
                    MeetingLinkLocal meetingLinkLocal = findMeetingLink(meetingReplyLinkLocal.getMeetingId(), userLocal);
                    boolean bResult = MeetLocalController.getInstance(context).insertMeetReply(userLocal, meetingReplyLinkLocal, null);
                    if (bResult) {
                        if (meetingLinkLocal != null) {
                            Intent intent = MeetChatActiviy.createIntent(context, ((MyApplication) context).getCurrentAccount(), meetingLinkLocal);
                            // The notification is raised only for meetings whose isRejectMessage
                            // is 1; otherwise the reply is stored and posted silently.
                            if (meetingLinkLocal.getIsRejectMessage() == 1)
                                showNotification(context.getResources().getString(R.string.notifycation_bar_title),
                                        context.getResources().getString(R.string.notifycation_bar_new_meetRly_description, meetingReplyLinkLocal.getEmail(), meetingReplyLinkLocal.getReplyContent()), intent, 2,
                                        ((MyApplication) context).getCurrentAccount().getUuid(), meetingReplyLinkLocal.getReplyTime());
                        }

                        if (meetingReplyLinkLocal != null) {
                            EventBus.getDefault().post(new NewMeetMsgEvent(meetingReplyLinkLocal, msgType));
                            MediaEmailLocal mediaEmailLocal = meetingReplyLinkLocal.getMediaEmail();
                            boolean needsDownload = true;
                            // A reply with exactly one annex of file type 12 starts a download of
                            // that annex without checking for a local copy. Replies with zero or
                            // several annexes skip this step.
                            if (meetingReplyLinkLocal.getMeetingAnnexs() != null && meetingReplyLinkLocal.getMeetingAnnexs().size() == 1) {
                                if (meetingReplyLinkLocal.getMeetingAnnexs().get(0).getFileType() == 12) {
                                    startFileDownload(meetingReplyLinkLocal.getMeetingAnnexs().get(0).getAnnexPath(), meetingReplyLinkLocal.getMeetingAnnexs().get(0).getTargetPathHashCodePath(), meetingReplyLinkLocal, 0);
                                }
                            }

                            // The media file is fetched only when neither copy exists. Example:
                            // localPath null but a file present at the hash-coded target path sets
                            // needsDownload false, so no service is started. The second check
                            // needs getFilePath non-null but tests the target path.
                            if (mediaEmailLocal != null) {
                                if (mediaEmailLocal.getLocalPath() != null && new File(mediaEmailLocal.getLocalPath()).exists()) {
                                    needsDownload = false;
                                }
                                if (mediaEmailLocal.getFilePath() != null && new File(mediaEmailLocal.getTargetPathHashCodePath()).exists()) {
                                    needsDownload = false;
                                }

                                if (needsDownload)
                                    startFileDownload(meetingReplyLinkLocal.getMediaEmail().getFilePath(), meetingReplyLinkLocal.getMediaEmail().getTargetPathHashCodePath(), meetingReplyLinkLocal, 0);
                            }
                        }
                    }
                }
                break;
            case 4:
                final MeetNotification meetNotification = (MeetNotification) object;
                // The single notification is wrapped in a list for MeetNoticeHandler, which is
                // queued on the task worker with the action "action_setdataUnRead"; the event here
                // is posted at once.
                if (meetNotification != null) {
                    List<MeetNotification> meetNotifications = new ArrayList<>();
                    meetNotifications.add(meetNotification);
                    ((MyApplication) context).getTaskWorker().enqueue(new MeetNoticeHandler(context, userLocal, meetNotification.getMeetingId(), meetNotifications, "action_setdataUnRead"));
                    EventBus.getDefault().post(new NewMeetMsgEvent(meetNotification, msgType));
                }
                break;
            case 102:
                Integer meetingId = (Integer) object;
                // Removes the meeting and its data locally, then posts the id under code 102.
                MeetLocalController.getInstance(context).deleteMeetingWithData(meetingId);
                if (meetingId != null) {
                    EventBus.getDefault().post(new NewMeetMsgEvent(meetingId, msgType));
                }
                break;

            // The storage target is chosen from the payload's runtime class, and an unmatched
            // class is ignored. Every path ends in a break, including the catch, so execution
            // never falls into case 103.
            case 1001:
                try {
                    if (object instanceof MailMessage) {
                        // Mail messages go to the database of the message's own email account; the
                        // other types go to the current user's database.
                        MyApplication.getInstance().getDbUtilsByEmail(((MailMessage) object).getEmail()).saveOrUpdate(object);
                    } else if (object instanceof LinkUser)
                        ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(object);
                    else if (object instanceof MailAttachment)
                        ((MyApplication) context).getCurrentDbUtils().saveOrUpdate((MailAttachment) object);
                    else if (object instanceof MeetingLinkLocal) {
                        MeetingLinkLocal meetingLinkLocalCache = (MeetingLinkLocal) object;
                        // Saved together with its annexes, keeping the status already on the
                        // object.
                        MeetLocalController.getInstance(context).saveMeetWithAnnex(meetingLinkLocalCache, null, meetingLinkLocalCache.getStatus());
                        break;
                    } else if (object instanceof MailUserMessage) {
                        MailUserMessage mailUserMessage = (MailUserMessage) object;
                        // Updates the message with its first attachment only (index 0).
                        MessageLocalController.getInstance(context).updateAttachment(mailUserMessage, mailUserMessage.getAttachs().get(0));
                    } else if (object instanceof MeetingReplyLinkLocal) {
                        MeetingReplyLinkLocal meetingReplyLinkLocalCache = (MeetingReplyLinkLocal) object;
                        // Sets the stored reply's status to the status carried by the object.
                        MeetLocalController.getInstance(context).updateLocalMsgStatus(meetingReplyLinkLocalCache, meetingReplyLinkLocalCache.getStatus(), null);
                    }
                    break;
                } catch (DbException e) {
                    e.printStackTrace();
                    break;
                }
            case 103://直接加人

                // Builds a comma-separated name list for the notice text. Each email is looked up
                // in the contacts table: the virtual name is used when found, else the raw email.
                // Example: three users with only the middle one known gives "email0,name1,email2",
                // with no comma after the last index.
                MeetingMsgBean meetingAddUserBean = (MeetingMsgBean) object;
                if (meetingAddUserBean.getUserlist() != null) {
                    StringBuffer stringBuffer = new StringBuffer();
                    int len = meetingAddUserBean.getUserlist().size();
                    for (int i = 0; i < len; i++) {
                        LinkUser linkUser = null;
                        try {
                            // A DbException is only printed, leaving linkUser null so the email is
                            // used instead.
                            linkUser = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class).where("email", "=", meetingAddUserBean.getUserlist().get(i).getEmail()));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (linkUser != null) {
                            stringBuffer.append(linkUser.getUserVirtualName());
                        } else {
                            stringBuffer.append(meetingAddUserBean.getUserlist().get(i).getEmail());
                        }
                        if (i != len - 1)
                            stringBuffer.append(",");
                    }
                    // An empty user list gives an empty buffer and no notice. Otherwise the notice
                    // is stored as a reply and posted as a type-3 event.
                    if (stringBuffer.length() > 0) {
                        MeetingReplyLinkLocal meetingReplyLinkLocalNotify = null;
                        meetingReplyLinkLocalNotify = MeetNotifyController.getInstance(context).saveMessageReplyFromBean(meetingAddUserBean, userLocal, stringBuffer.toString() + "加入了本秘会");
                        EventBus.getDefault().post(new NewMeetMsgEvent(meetingReplyLinkLocalNotify, 3));
                    }
                }
                // Passes update code 2 for additions; 104 and 1004 pass 3. A null result is only
                // logged, with no event.
                MeetingLinkLocal meetingLinkLocalContent = MeetLocalController.getInstance(context).updateMeetByMsg(userLocal, meetingAddUserBean, 2, null);
                if (meetingLinkLocalContent != null) {
                    EventBus.getDefault().post(new NewMeetMsgEvent(meetingLinkLocalContent, msgType));
                } else {
                    Log.debug(logTag, "加人失败");
                }
                break;
            case 104://直接踢人
                // Same name-list and notice steps as case 103, with the expel text.
                MeetingMsgBean meetingExpelUserBean = (MeetingMsgBean) object;
                if (meetingExpelUserBean.getUserlist() != null) {
                    StringBuffer stringBuffer = new StringBuffer();
                    int len = meetingExpelUserBean.getUserlist().size();
                    for (int i = 0; i < len; i++) {
                        LinkUser linkUser = null;
                        try {
                            linkUser = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class).where("email", "=", meetingExpelUserBean.getUserlist().get(i).getEmail()));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (linkUser != null) {
                            stringBuffer.append(linkUser.getUserVirtualName());
                        } else {
                            stringBuffer.append(meetingExpelUserBean.getUserlist().get(i).getEmail());
                        }
                        if (i != len - 1)
                            stringBuffer.append(",");
                    }
                    if (stringBuffer.length() > 0) {
                        MeetingReplyLinkLocal meetingReplyLinkLocalNotify = null;
                        meetingReplyLinkLocalNotify = MeetNotifyController.getInstance(context).saveMessageReplyFromBean(meetingExpelUserBean, userLocal, stringBuffer.toString() + "被管理员踢出了本秘会");
                        EventBus.getDefault().post(new NewMeetMsgEvent(meetingReplyLinkLocalNotify, 3));
                    }
                }
                MeetingLinkLocal updatedMeeting = MeetLocalController.getInstance(context).updateMeetByMsg(userLocal, meetingExpelUserBean, 3, null);
                if (updatedMeeting != null) {
                    EventBus.getDefault().post(new NewMeetMsgEvent(updatedMeeting, msgType));
                } else {
                    Log.debug(logTag, "踢人失败");
                }
                break;
            case 1004:
                // Same name lookup as 103 and 104. Here the notice reply is saved and posted
                // whenever the user list is non-null, even when it is empty, and the
                // updateMeetByMsg result is not posted.
                MeetingMsgBean meetingQuitUserBean = (MeetingMsgBean) object;
                if (meetingQuitUserBean.getUserlist() != null) {
                    StringBuffer stringBuffer = new StringBuffer();
                    int len = meetingQuitUserBean.getUserlist().size();
                    for (int i = 0; i < len; i++) {
                        LinkUser linkUser = null;
                        try {
                            linkUser = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class).where("email", "=", meetingQuitUserBean.getUserlist().get(i).getEmail()));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (linkUser != null) {
                            stringBuffer.append(linkUser.getUserVirtualName());
                        } else {
                            stringBuffer.append(meetingQuitUserBean.getUserlist().get(i).getEmail());
                        }
                        if (i != len - 1)
                            stringBuffer.append(",");
                    }
                    MeetingReplyLinkLocal meetingReplyLinkLocalNotify = MeetNotifyController.getInstance(context).saveMessageReplyFromBean(meetingQuitUserBean, userLocal, stringBuffer + "退出了本秘会");
                    EventBus.getDefault().post(new NewMeetMsgEvent(meetingReplyLinkLocalNotify, 3));
                }
                MeetLocalController.getInstance(context).updateMeetByMsg(userLocal, meetingQuitUserBean, 3, null);
                break;
            case 1030:
                MeetingReplyLinkLocal replyLinkLocal = (MeetingReplyLinkLocal) object;
                if (replyLinkLocal != null) {
                    MeetingReplyLinkLocal meetingReplyLinkLocalNotify = null;
                    // A new reply is created for the current user from the incoming reply's
                    // meeting id and content. That stored copy, not the payload, is posted as type
                    // 3.
                    meetingReplyLinkLocalNotify = MeetNotifyController.getInstance(context).saveReply(replyLinkLocal.getMeetingId(), userLocal, replyLinkLocal.getReplyContent());
                    EventBus.getDefault().post(new NewMeetMsgEvent(meetingReplyLinkLocalNotify, 3));
                }
                break;
            case 105:
                // Codes 105, 106 and 109 all go through updateMeetingTheme with the current user's
                // email and post the bean under their own code; 109 also adds a notice reply.
                MeetUpdateBean meetUpdateInfoBean = (MeetUpdateBean) object;
                MeetLocalController.getInstance(MyApplication.getInstance()).updateMeetingTheme(meetUpdateInfoBean, userLocal.getEmail());
                EventBus.getDefault().post(new NewMeetMsgEvent(meetUpdateInfoBean, msgType));
                break;
            case 106:
                MeetUpdateBean meetThemeUpdateBean = (MeetUpdateBean) object;
                MeetLocalController.getInstance(MyApplication.getInstance()).updateMeetingTheme(meetThemeUpdateBean, userLocal.getEmail());
                EventBus.getDefault().post(new NewMeetMsgEvent(meetThemeUpdateBean, msgType));
                break;
            case 107:
                MeetUpdateBean meetExpiryWarnBean = (MeetUpdateBean) object;
                // The hour-warning reply is added only when a meeting with this id is stored with
                // the user as host email; otherwise nothing is posted.
                MeetingLinkLocal meetingLinkLocal = findMeetingLink(meetExpiryWarnBean.meetingId, userLocal);
                if (meetingLinkLocal != null) {
                    MeetingReplyLinkLocal meetingReplyLinkLocalNotify = MeetNotifyController.getInstance(context).saveAcceptReply(meetingLinkLocal, userLocal, ResourceUtils.getString(R.string.meet_chat_msg_notice_warn_hour_text));
                    EventBus.getDefault().post(new NewMeetMsgEvent(meetingReplyLinkLocalNotify, 3));
                }
                break;
            case 108:
                MeetUpdateBean meetClosedBean = (MeetUpdateBean) object;
                // Deletes by the bean's meetingId, then posts the bean under code 108.
                MeetLocalController.getInstance(MyApplication.getInstance()).deleteMeetingWithData(meetClosedBean.meetingId);
                if (meetClosedBean != null) {
                    EventBus.getDefault().post(new NewMeetMsgEvent(meetClosedBean, msgType));
                }
                break;
            case 109://改无限期
                MeetUpdateBean meetForeverUpdateBean = (MeetUpdateBean) object;
                MeetLocalController.getInstance(MyApplication.getInstance()).updateMeetingTheme(meetForeverUpdateBean, userLocal.getEmail());
                EventBus.getDefault().post(new NewMeetMsgEvent(meetForeverUpdateBean, msgType));

                // After the update event, a notice reply with the forever text is saved and posted
                // as type 3, so listeners see the meeting update first.
                if (meetForeverUpdateBean != null) {
                    MeetingReplyLinkLocal meetingReplyLinkLocalBean = MeetNotifyController.getInstance(context).saveMessageReply(meetForeverUpdateBean.meetingId, userLocal, ResourceUtils.getString(R.string.meet_chat_msg_notice_forever_text));
                    EventBus.getDefault().post(new NewMeetMsgEvent(meetingReplyLinkLocalBean, 3));
                }
                break;
            case 200:
                EmailMsgView emailMsgView = (EmailMsgView) object;
                // The incoming view is converted to a local mail message. A null conversion or a
                // failed save ends the case with no notification, event or downloads.
                MailUserMessage mailUserMessageSocket = MessageLocalController.getInstance(context).toMailUserMessage(emailMsgView);
                if (mailUserMessageSocket != null) {
                    boolean saved = MessageLocalController.getInstance(context).saveMessage(mailUserMessageSocket);
                    if (saved) {
                        // Tapping opens the chat with the sender; notification type 1 sets
                        // activity level 1.
                        Intent intent = MailChattingActivity.getStartIntent(context, ((MyApplication) context).getCurrentAccount(), mailUserMessageSocket.getMailMessage().getSender(), 0);
                        showNotification(context.getResources().getString(R.string.notifycation_bar_title),
                                context.getResources().getString(R.string.notifycation_bar_new_email_socket_description, mailUserMessageSocket.getMailMessage().getSender(), mailUserMessageSocket.getMailMessage().getContent()), intent, 1,
                                ((MyApplication) context).getCurrentAccount().getUuid(), mailUserMessageSocket.getMailMessage().getTime());
                        if (mailUserMessageSocket != null) {
                            EventBus.getDefault().post(new NewMailMsgEvent(mailUserMessageSocket, 1));
                        }
                        // With exactly two attachments, those whose file name FileTypeUtil maps to
                        // type 8 are fetched; with any other count, those whose stored type is 8
                        // or 12. A file is skipped if it exists at getPath or at the hash-coded
                        // target path, and index i is passed as the item key.
                        List<MailAttachment> attachs = mailUserMessageSocket.getAttachs();
                        if (attachs != null) {
                            if (attachs.size() == 2) {
                                for (int i = 0; i < attachs.size(); i++) {
                                    if (FileTypeUtil.getFileType(attachs.get(i).getName()) == 8) {
                                        boolean needsDownload = true;
                                        if (attachs.get(i).getPath() != null && new File(attachs.get(i).getPath()).exists()) {
                                            needsDownload = false;
                                        }
                                        if (attachs.get(i).getServerPaht() != null && new File(attachs.get(i).getTargetPathHashCodePath()).exists())
                                            needsDownload = false;

                                        if (needsDownload)
                                            startFileDownload(attachs.get(i).getServerPaht(), attachs.get(i).getTargetPathHashCodePath(), mailUserMessageSocket, i);
                                    }
                                }
                            } else {
                                for (int i = 0; i < attachs.size(); i++) {
                                    if (attachs.get(i).getType() == 8 || attachs.get(i).getType() == 12) {
                                        boolean needsDownload = true;
                                        if (attachs.get(i).getPath() != null && new File(attachs.get(i).getPath()).exists()) {
                                            needsDownload = false;
                                        }
                                        if (attachs.get(i).getServerPaht() != null && new File(attachs.get(i).getTargetPathHashCodePath()).exists())
                                            needsDownload = false;

                                        if (needsDownload)
                                            startFileDownload(attachs.get(i).getServerPaht(), attachs.get(i).getTargetPathHashCodePath(), mailUserMessageSocket, i);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 201:
                //这地有一个播放通知
                UserLocal curuser = MyApplication.getInstance().getCurrentUser();
                if (curuser != null) {
                    if (curuser.getStatus() == 1) {
                        NettyData mailData = (NettyData) objects;
                        MailMessage mailMessage = (MailMessage) mailData.getObj();
                        Account account = (Account) mailData.getMsg().obj;
                        Log.debug(logTag, "test play voice");
                        if (mailMessage != null && account != null) {
                            Log.debug(logTag, "test play voice 1");
                            Intent intent = null;
                            // With a sender, a minimal MailUserMessage is built around the mail
                            // and a contact holding only the sender email, and tapping opens mail
                            // details. With an empty sender, tapping opens the main tab activity.
                            if (!TextUtils.isEmpty(mailMessage.getSender())) {
                                MailUserMessage mailUserMessage = new MailUserMessage();
                                mailUserMessage.setMailMessage(mailMessage);
                                LinkUser user = new LinkUser();
                                user.setEmail(mailMessage.getSender());
                                mailUserMessage.setUser(user);
                                intent = MaildetailsActivity.buildIntent(context, account, mailMessage.getSender(), mailUserMessage, true);
                            } else {
                                intent = new Intent(context, MainSlidingTabActivity.class);
                            }


                            // Type 3 sets activity level 1; the text reads "sender:preview".
                            showNotification(mailMessage.getTitle(), mailMessage.getSender() + ":" + mailMessage.getPreviewContent(), intent, 3,
                                    account.getUuid(), mailMessage.getTime());
                        } else {
                            Log.debug(logTag, "test play voice 2");
                        }
                    }
                }
                break;

            case 300:
                ((MyApplication) context).clearUsers(true);
                break;
            default:
                break;
        }
    }

    /**
     * Plays the system sound only when RecordUtil allows another play and the application says
     * sound is on. It then fills the shared builder and posts under the fixed id; the content
     * intent is a broadcast that carries the target intent.
     */
    private void showNotification(String title, String content, Intent intent, int type, String uuid, long postTime) {

        if (RecordUtil.canPlayAgain()) {
            if (((MyApplication) context).shouldPlaySound())
                RecordUtil.playSystemSound(context);
        }
        long time = System.currentTimeMillis();
        // A postTime of 0 falls back to the current time; any other value is shown as the
        // message's own time.
        if (postTime != 0) {
            time = postTime;
        }
        builder.setWhen(time);
        builder.setContentTitle(title).setContentText(content);

        // Callers passing null, such as case 1, get the main tab activity with
        // FLAG_ACTIVITY_SINGLE_TOP.
        if (intent == null) {
            intent = new Intent(context,
                    MainSlidingTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }


        // Activity level from type: 1 or 3 gives 1, 2 or 4 gives 2, anything else gives 0.
        // Example: a meeting notification sent with type 2 sets level 2.
        switch (type) {
            case 1:
            case 3:
                ((MyApplication) context).setActivityLevel(1);
                break;
            case 2:
            case 4:
                ((MyApplication) context).setActivityLevel(2);
                break;

            default:
                ((MyApplication) context).setActivityLevel(0);
                break;
        }
        // NEW_TASK is needed because this activity intent will be started from outside an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The real intent and the account uuid ride as the extras "realIntent" and "key" on a
        // broadcast with this action, so the receiver of that action decides what to open.
        Intent nowIntent = new Intent();
        nowIntent.setAction("com.fendanix.hiibook.action.notifycation");
        nowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nowIntent.putExtra("realIntent", intent);
        nowIntent.putExtra("key", uuid);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so only the latest notification's target is kept, matching the single
        // notification id.
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0, nowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);


        ((MyApplication) context).getNotificationManager().notify(notificationId, builder.build());
    }

    /**
     * Returns the meeting with this id stored with the user's email as hostEmail in the current
     * database. It returns null when the user is null, no row matches, or the query throws a
     * DbException, which is printed.
     */
    private MeetingLinkLocal findMeetingLink(int meetingId, UserLocal userLocal) {
        MeetingLinkLocal meetingLinkLocal = null;
        if (userLocal == null)
            return meetingLinkLocal;

        try {
            meetingLinkLocal = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MeetingLinkLocal.class).where("meetingId", "=", meetingId).and("hostEmail", "=", userLocal.getEmail()));
            if (meetingLinkLocal != null) {
                return meetingLinkLocal;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return meetingLinkLocal;
    }

    /**
     * Asks FileDownloaderService to fetch url into targetPath. The FileUpData is
     * marked as a download and carries the owning message and the item key, so the result can be
     * matched back.
     */
    private void startFileDownload(String url, String targetPath, Object object, Object curObject) {

        FileUpData fileUpData = new FileUpData();
        // The url doubles as the address key of the transfer record.
        fileUpData.setAddressKey(url);
        fileUpData.setObj(object);
        // Callers pass the attachment index here, or 0 for reply annexes and media.
        fileUpData.setCurObj(curObject);
        fileUpData.setUpload(false);
        Intent intent = new Intent(context, FileDownloaderService.class);
        // The service gets the url, the target path and the record through these three extras.
        intent.putExtra("download_url", url);
        intent.putExtra("download_target_path", targetPath);
        intent.putExtra("download_msg_data", fileUpData);
        context.startService(intent);
    }
}
