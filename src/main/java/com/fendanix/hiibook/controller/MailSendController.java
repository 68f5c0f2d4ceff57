/*
 * Turns compose input into outgoing mail: each entry point produces a MailUserMessage (a
 * MailMessage plus optional attachments) and either queues it on the application's task worker or
 * passes it to buildAndSendMail. buildAndSendMail appends a signature and any reply quote, then
 * builds a MIME message asynchronously with SimpleMessageBuilder. It appends that message to the
 * account's local outbox, records it locally, posts a progress notification and asks
 * MessagingController to send pending messages. Local recording either updates rows that already
 * have an id through DbUpdateObjHandler, or inserts a new outbox row with receiver, attachment and
 * chat-list rows and announces it over EventBus. All calls share one lazily created instance and
 * the context given when it was first created.
 */
package com.fendanix.hiibook.controller;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.OpenableColumns;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.fsck.k9.Account;
import com.fsck.k9.activity.misc.Attachment;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.controller.MessagingListener;
import com.fsck.k9.helper.HtmlConverter;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.internet.MimeMessage;
import com.fsck.k9.mail.internet.MimeUtility;
import com.fsck.k9.mailstore.LocalFolder;
import com.fsck.k9.message.InsertableHtmlContent;
import com.fsck.k9.message.MessageBuilder;
import com.fsck.k9.message.QuotedTextMode;
import com.fsck.k9.message.SimpleMessageBuilder;
import com.fsck.k9.message.SimpleMessageFormat;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MailChattingActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.broadcasts.NotifycationRecevier;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailChatMainBean;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MailReciverBean;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.MailMsgUpdateEvent;
import com.fendanix.hiibook.events.NewMailMsgEvent;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;
import com.fendanix.hiibook.model.netclient.res.EmailSendParamData;
import com.fendanix.hiibook.tasks.DbUpdateObjHandler;
import com.fendanix.hiibook.tasks.EmailSendParamDataHandler;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.EmailUtils;
import com.fendanix.hiibook.utils.FileSizeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton controller; obtain it only through getInstance, since the constructor is private.
 */
public class MailSendController extends BaseController {

    private String logTag = "MailSendController";
    /**
     * Created by the first getInstance call and never replaced afterwards.
     */
    private static MailSendController instance=null;
    /**
     * Folder id written onto every row that saveSentMessage inserts, alongside the folder name
     * "OUTBOX".
     */
    public static final int OUTBOX_FOLDER_ID = -101;
    private static final int STATUS_NORMAL = 1;
    private Context appContext;

    /**
     * Lazily creates the shared instance; once it exists, it is returned whatever context is
     * passed, so only the first caller's context is kept.
     */
    public static MailSendController getInstance(Context context) {
        if (instance == null) {
            instance = new MailSendController(context);
        }
        return instance;
    }

    /**
     * Methods below cast the inherited context to MyApplication and to Application, so the context
     * passed here must be the application object; appContext keeps the same reference for
     * resources, notifications and the message builder.
     */
    private MailSendController(Context context) {
        super(context);
        appContext = context;
    }


    /**
     * Packs the compose input into an EmailSendParamData and hands it to EmailSendParamDataHandler
     * on the application task worker. No MailUserMessage is attached and there are no cc or bcc
     * arguments, so the handler works from these fields alone.
     */
    public void queueSendParamData(Account account, UserLocal currentUser, List<MailAttachment> attachs,
                                    String title, String content, String lastMailContent, String to, Object objToReplyOrForward, MessagingListener listener){
        EmailSendParamData pdata = new EmailSendParamData();
        pdata.setAccount(account);
        pdata.setCurrentUser(currentUser);
        pdata.setAttachs(attachs);
        pdata.setSubject(title);
        pdata.setContent(content);
        pdata.setTo(to);
        pdata.setObj(objToReplyOrForward);
        pdata.setLastEmaliContent(lastMailContent);
        pdata.setListener(listener);
        ((MyApplication) context).getTaskWorker().enqueue(new EmailSendParamDataHandler(pdata, context));
    }




    /**
     * Same as queueSendParamData, but first builds the MailUserMessage here, with to, cc and bcc
     * kept apart, and attaches it to the parameter data before queueing.
     */
    public void sendMailWithMessage(Account account,UserLocal currentUser,List<MailAttachment> attachs,
                                    String title,String content,String lastMailContent,String to,String cc,String bc,Object objToReplyOrForward,MessagingListener listener){
        // Built before queueing, so the joined receiver list and the separate to, cc and bcc
        // fields are fixed at call time.
        MailUserMessage msg = createMailUserMessage(account,to,cc,bc,title,content,attachs);
        EmailSendParamData pdata = new EmailSendParamData();
        pdata.setAccount(account);
        pdata.setCurrentUser(currentUser);
        pdata.setAttachs(attachs);
        pdata.setSubject(title);
        pdata.setContent(content);
        pdata.setTo(to);
        pdata.setObj(objToReplyOrForward);
        pdata.setMailUserMessage(msg);
        pdata.setLastEmaliContent(lastMailContent);
        pdata.setListener(listener);
        ((MyApplication) context).getTaskWorker().enqueue(new EmailSendParamDataHandler(pdata, context));
    }

    /**
     * Overwrites the message's title, HTML content and preview, then sends with a signature and
     * local saving through sendMailUserMessage; any body text the caller set is replaced by the
     * fixed welcome page.
     */
    public void sendMailChatMessage(Account account, UserLocal currentUser, MailUserMessage muMessage, MessagingListener listener){
        // The default title is the file-title string followed by the formatted current date; the
        // switch below swaps only the prefix.
        String title = appContext.getResources().getString(R.string.email_send_prompt_title_mailChat_file) + DateUtils.formatDate(new Date());
        // the title depends on the type of the first attachment
        if (muMessage.getAttachs() != null && muMessage.getAttachs().size() > 0) {
            // Only the first attachment decides: types 7, 8 and 9 pick the _img, _audio and _video
            // title strings, and any other type keeps the file title.
            switch (muMessage.getAttachs().get(0).getType()) {
                case 7:
                    title = appContext.getResources().getString(R.string.email_send_prompt_title_mailChat_img) + DateUtils.formatDate(new Date());
                    break;
                case 8:
                    title = appContext.getResources().getString(R.string.email_send_prompt_title_mailChat_audio) + DateUtils.formatDate(new Date());
                    break;
                case 9:
                    title = appContext.getResources().getString(R.string.email_send_prompt_title_mailChat_video) + DateUtils.formatDate(new Date());
                    break;
                default:
                    break;
            }
        }
        muMessage.getMailMessage().setTitle(title);
        muMessage.getMailMessage().setContent(buildWelcomeHtml());
        // The preview is the plain-text rendering of the HTML just set, so this line must run
        // after setContent.
        muMessage.getMailMessage().setPreviewContent(HtmlConverter.htmlToText(muMessage.getMailMessage().getContent()));
        sendMailUserMessage(account, currentUser, muMessage, null);
    }

    /**
     * Each pattern is used with matches(), so it must match the whole string. The lazy prefix
     * makes group 1 the first opening tag, and end(1) is the offset just after it. (?s) lets .
     * cross line breaks and (?i) accepts any letter case.
     */
    private static final Pattern HTML_TAG_PATTERN = Pattern.compile("(?si:.*?(<html(?:>|\\s+[^>]*>)).*)"); // (?i) ignore case, (?s) dotall mode
    private static final Pattern HEAD_TAG_PATTERN = Pattern.compile("(?si:.*?(<head(?:>|\\s+[^>]*>)).*)");
    private static final Pattern BODY_TAG_PATTERN = Pattern.compile("(?si:.*?(<body(?:>|\\s+[^>]*>)).*)");
    /**
     * The end patterns use a greedy prefix, so group 1 is the last closing tag and start(1) is the
     * offset just before it.
     */
    private static final Pattern HTML_END_PATTERN = Pattern.compile("(?si:.*(</html>).*?)");
    private static final Pattern BODY_END_PATTERN = Pattern.compile("(?si:.*(</body>).*?)");
    /**
     * Prefix used by parseQuotedHtml to wrap content that has no html, head or body tag;
     * HEAD_CONTENT_TYPE_META and HTML_END_TAG complete the wrapper.
     */
    private static final String HTML_DOCTYPE_HEADER =
            "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n" + "<html>";
    private static final String HTML_END_TAG = "</html>";
    private static final String HEAD_CONTENT_TYPE_META = "<head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\"></head>";
    /**
     * Offset 0 is used for both the header and footer insertion points in buildAndSendMail, where
     * the whole assembled body is treated as quoted content.
     */
    private static final int DEFAULT_INSERT_POSITION = 0;
    /**
     * Returns a fixed HTML page with Chinese text and image links; nothing is substituted, so
     * every chat message gets the same body.
     */
    private String buildWelcomeHtml(){
        return "<!doctype html>\n" +
                "<html lang=\"en\">\n" +
                " <head>\n" +
                "  <meta charset=\"UTF-8\">\n" +
                "  <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n" +
                "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=yes\"> \n" +
                "  <title>hiibook邮件</title>\n" +
                "  <style type=\"text/css\">\n" +
                "\t\t*{font-size:1em;font-family:\"微软雅黑\";}\n" +
                "\t\t@media screen and (min-width:1024px){\n" +
                "\t\t\t.wrapper{margin:0px auto;width:600px;}\n" +
                "\t\t}\n" +
                "\t\t.wrapper{margin:0px auto;width:600px;}\n" +
                "\t\tspan{color:#6389db;font-weight:bold;}\n" +
                "  </style>\n" +
                " </head>\n" +
                " <body style=\"padding:0px;margin:0px;background-color:#f7f7f7;\">\n" +
                "\t<div class='wrapper'>\n" +
                "\t\t<div>\n" +
                "\t\t\t<div style=\"padding:160px 30px;\">\n" +
                "\t\t\t\t<div style=\"color:#646464\">\n" +
                "\t\t\t\t\t<div style=\"line-height:36px;;text-indent:30px;\">\n" +
                "\t\t\t\t\t\t 我的邮箱可以发语音、视频、涂鸦啦，你的邮箱可以了吗？最关键的是以对话形式呈现我所有的邮件，堪称完美。难怪那么多人用hiibook ，这款APP果然很高大上。 \n" +
                "\t\t\t\t\t\t<div style=\"text-indent:30px;\">你用或者不用，我都在这里通过hiibook享受语音、视频邮件的乐趣！</div>\n" +
                "\t\t\t\t\t</div>\n" +
                "\t\t\t\t</div>\n" +
                "\t\t\t</div>\n" +
                "\t\t\t<div style=\"border-top:dashed 1px #7d7d7d;border-width:1px;text-align:center;\">\n" +
                "\t\t\t\t<div style=\"display:inline-block;width:500px;margin:60px auto;\">\n" +
                "\t\t\t\t\t\t<table border=\"0\" width=\"500\">\n" +
                "\t\t\t\t\t\t<tr>\n" +
                "\t\t\t\t\t\t\t<td rowspan=\"2\"  style=\"text-align:center\">\n" +
                "\t\t\t\t\t\t\t\t<img src=\"http://cdn.example/meeting_yq_logo_200x200.png\" border=\"0\"  width=\"200\"/>\n" +
                "\t\t\t\t\t\t\t</td>\n" +
                "\t\t\t\t\t\t\t<td  style=\"text-align:center\">\n" +
                "\t\t\t\t\t\t\t\t<img src=\"http://cdn.example/meeting_yq_text.png\" style=\"margin-bottom:10px\"  width=\"200\"/>\n" +
                "\t\t\t\t\t\t\t</td>\n" +
                "\t\t\t\t\t\t</tr>\n" +
                "\t\t\t\t\t\t<tr>\n" +
                "\t\t\t\t\t\t\t<td  style=\"text-align:center\">\n" +
                "\t\t\t\t\t\t\t\t<a href=\"https://itunes.apple.com/us/app/hiibook/id0000000000?l=zh&ls=1&mt=8\" target=\"_blank\">\n" +
                "\t\t\t\t\t\t\t\t<img src=\"http://cdn.example/meeting_yq_downbut.png\"  width=\"200\"/>\n" +
                "\t\t\t\t\t\t\t</a>\n" +
                "\t\t\t\t\t\t\t</td>\n" +
                "\t\t\t\t\t\t</tr>\n" +
                "\t\t\t\t\t\t</table>\n" +
                "\t\t\t\t</div>\n" +
                "\t\t\t</div>\n" +
                "\t\t\t<div style=\"clear:both\"></div>\n" +
                "\t\t</div>\n" +
                "\t</div>\n" +
                " </body>\n" +
                "</html>\n";
    }
    /**
     * Invitation page with an empty greeting name, used for one message sent to several
     * recipients; the title is concatenated into the markup without escaping.
     */
    private String buildBlankInviteHtml(String title){
        return "<!doctype html>\n" +
                "<html lang=\"en\">\n" +
                " <head>\n" +
                "  <meta charset=\"UTF-8\">\n" +
                "  <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n" +
                "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=yes\"> \n" +
                "  <title>hiibook秘会邀请</title>\n" +
                "  <style type=\"text/css\">\n" +
                "\t\t*{font-size:1em;font-family:\"微软雅黑\";}\n" +
                "\t\t@media screen and (min-width:1024px){\n" +
                "\t\t\t.wrapper{margin:0px auto;width:600px;}\n" +
                "\t\t}\n" +
                "\t\t.wrapper{margin:0px auto;width:600px;}\n" +
                "\t\tspan{color:#6389db;font-weight:bold;}\n" +
                "  </style>\n" +
                " </head>\n" +
                " <body style=\"padding:0px;margin:0px;background-color:#f7f7f7;\">\n" +
                "\t<div class='wrapper'>\n" +
                "\t\t<div>\n" +
                "\t\t\t<div style=\"padding:160px 30px;\">\n" +
                "\t\t\t\t<div style=\"color:#646464\">\n" +
                "\t\t\t\t\tDear <span></span>,<br/>\n" +
                "\t\t\t\t\t<div style=\"line-height:36px;;text-indent:30px;\">\n" +
                "\t\t\t\t\t\tCome on，我正在通过hiibook邮箱客户端和你开秘密会议，邀请你参加邮箱秘会：<span style=\\'color:#6389db;font-weight:bold;\\'>"+title+"</span> , 来一起自由分享和交流，在这里，你的邮件更加安全可靠，享受零垃圾邮件的乐趣，让您更加心旷神怡。你也可以点击<a href=\"http://meeting.example/\">这里</a>进入网页秘会哦!  \n" +
                "\t\t\t\t\t</div>\n" +
                "\t\t\t\t</div>\n" +
                "\t\t\t</div>\n" +
                "\t\t\t<div style=\"border-top:dashed 1px #7d7d7d;border-width:1px;text-align:center;\">\n" +
                "\t\t\t\t<div style=\"display:inline-block;width:500px;margin:60px auto;\">\n" +
                "\t\t\t\t\t\t<table border=\"0\" width=\"500\">\n" +
                "\t\t\t\t\t\t<tr>\n" +
                "\t\t\t\t\t\t\t<td rowspan=\"2\" style=\"text-align:center\">\n" +
                "\t\t\t\t\t\t\t\t<img src=\"http://cdn.example/meeting_yq_logo_200x200.png\" border=\"0\"  width=\"200\"/>\n" +
                "\t\t\t\t\t\t\t</td>\n" +
                "\t\t\t\t\t\t\t<td style=\"text-align:center\">\n" +
                "\t\t\t\t\t\t\t\t<img src=\"http://cdn.example/meeting_yq_text.png\" style=\"margin-bottom:10px\"  width=\"200\"/>\n" +
                "\t\t\t\t\t\t\t</td>\n" +
                "\t\t\t\t\t\t</tr>\n" +
                "\t\t\t\t\t\t<tr>\n" +
                "\t\t\t\t\t\t\t<td style=\"text-align:center\">\n" +
                "\t\t\t\t\t\t\t\t<a href=\"https://itunes.apple.com/us/app/hiibook/id0000000000?l=zh&ls=1&mt=8\" target=\"_blank\">\n" +
                "\t\t\t\t\t\t\t\t<img src=\"http://cdn.example/meeting_yq_downbut.png\"  width=\"200\"/>\n" +
                "\t\t\t\t\t\t\t</a>\n" +
                "\t\t\t\t\t\t\t</td>\n" +
                "\t\t\t\t\t\t</tr>\n" +
                "\t\t\t\t\t\t</table>\n" +
                "\t\t\t\t</div>\n" +
                "\t\t\t</div>\n" +
                "\t\t\t<div style=\"clear:both\"></div>\n" +
                "\t\t</div>\n" +
                "\t</div>\n" +
                " </body>\n" +
                "</html>\n";
    }
    private String buildMeetingInviteHtml(String title,String name){
        if(!TextUtils.isEmpty(name)){
            int pos = name.indexOf("@");
            if(pos!=-1){
                name = name.substring(0, pos);
            }
        }
        return "<!doctype html>\n" +
                "<html lang=\"en\">\n" +
                " <head>\n" +
                "  <meta charset=\"UTF-8\">\n" +
                "  <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n" +
                "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=yes\"> \n" +
                "  <title>hiibook秘会邀请</title>\n" +
                "  <style type=\"text/css\">\n" +
                "\t\t*{font-size:1em;font-family:\"微软雅黑\";}\n" +
                "\t\t@media screen and (min-width:1024px){\n" +
                "\t\t\t.wrapper{margin:0px auto;width:600px;}\n" +
                "\t\t}\n" +
                "\t\t.wrapper{margin:0px auto;width:600px;}\n" +
                "\t\tspan{color:#6389db;font-weight:bold;}\n" +
                "  </style>\n" +
                " </head>\n" +
                " <body style=\"padding:0px;margin:0px;background-color:#f7f7f7;\">\n" +
                "\t<div class='wrapper'>\n" +
                "\t\t<div>\n" +
                "\t\t\t<div style=\"padding:160px 30px;\">\n" +
                "\t\t\t\t<div style=\"color:#646464\">\n" +
                "\t\t\t\t\tDear <span>"+name+"</span>,<br/>\n" +
                "\t\t\t\t\t<div style=\"line-height:36px;;text-indent:30px;\">\n" +
                "\t\t\t\t\t\tCome on，我正在通过hiibook邮箱客户端和你开秘密会议，邀请你参加邮箱秘会：<span style=\\'color:#6389db;font-weight:bold;\\'>"+title+"</span> , 来一起自由分享和交流，在这里，你的邮件更加安全可靠，享受零垃圾邮件的乐趣，让您更加心旷神怡。 你也可以点击<a href=\"http://meeting.example/\">这里</a>进入网页秘会哦!  \n" +
                "\t\t\t\t\t</div>\n" +
                "\t\t\t\t</div>\n" +
                "\t\t\t</div>\n" +
                "\t\t\t<div style=\"border-top:dashed 1px #7d7d7d;border-width:1px;text-align:center;\">\n" +
                "\t\t\t\t<div style=\"display:inline-block;width:500px;margin:60px auto;\">\n" +
                "\t\t\t\t\t\t<table border=\"0\" width=\"500\">\n" +
                "\t\t\t\t\t\t<tr>\n" +
                "\t\t\t\t\t\t\t<td rowspan=\"2\" style=\"text-align:center\">\n" +
                "\t\t\t\t\t\t\t\t<img src=\"http://cdn.example/meeting_yq_logo_200x200.png\" border=\"0\"  width=\"200\"/>\n" +
                "\t\t\t\t\t\t\t</td>\n" +
                "\t\t\t\t\t\t\t<td style=\"text-align:center\">\n" +
                "\t\t\t\t\t\t\t\t<img src=\"http://cdn.example/meeting_yq_text.png\" style=\"margin-bottom:10px\"  width=\"200\"/>\n" +
                "\t\t\t\t\t\t\t</td>\n" +
                "\t\t\t\t\t\t</tr>\n" +
                "\t\t\t\t\t\t<tr>\n" +
                "\t\t\t\t\t\t\t<td style=\"text-align:center\">\n" +
                "\t\t\t\t\t\t\t\t<a href=\"https://itunes.apple.com/us/app/hiibook/id0000000000?l=zh&ls=1&mt=8\" target=\"_blank\">\n" +
                "\t\t\t\t\t\t\t\t<img src=\"http://cdn.example/meeting_yq_downbut.png\"  width=\"200\"/>\n" +
                "\t\t\t\t\t\t\t</a>\n" +
                "\t\t\t\t\t\t\t</td>\n" +
                "\t\t\t\t\t\t</tr>\n" +
                "\t\t\t\t\t\t</table>\n" +
                "\t\t\t\t</div>\n" +
                "\t\t\t</div>\n" +
                "\t\t\t<div style=\"clear:both\"></div>\n" +
                "\t\t</div>\n" +
                "\t</div>\n" +
                " </body>\n" +
                "</html>\n";
    }

    /**
     * Returns without sending when any argument is null or when EmailUtils.getInvalidAddress
     * reports an address. Otherwise it sends a fixed Chinese title and text with a signature and
     * local saving.
     */
    public void sendVoiceMailTip(Account account,UserLocal currentUser,String to,int type){
        if(account ==null || currentUser==null||to==null)
            return;
        if(EmailUtils.getInvalidAddress(to)!=null)
            return;
        try {
            String content="\n\n\n   这款e-mail APP好厉害! 看上去似乎您的e-mail软件不支持我发的语音,涂鸦邮件.";
            String title ="语音邮件提醒";
            MailUserMessage muMessage = buildUserMessage(account,currentUser,null,title,content,"",to);
            sendMailUserMessage(account, currentUser, muMessage, null);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }
    /**
     * Validates like sendVoiceMailTip, then sends with a signature but with isSaveToLocal false,
     * so no outbox row or chat entry is written locally. A reply or forward object still adds its
     * quote and thread theme.
     */
    public void sendMailToRecipient(Account account, UserLocal currentUser, List<MailAttachment> attachs,
                                    String title, String content, String lastMailContent, String to,
                                    Object objToReplyOrForward, MessagingListener listener){
        if(account == null||currentUser ==null||to == null)
            return;

        if(EmailUtils.getInvalidAddress(to)!=null)
            return;

        try {
            MailUserMessage muMessage = buildUserMessage(account,currentUser,attachs,title,content,lastMailContent,to);
            sendMailUserMessageWithFlag(account, currentUser, muMessage, objToReplyOrForward,false);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * A single address goes through sendMeetingInvitations to get a personalised greeting. Two or
     * more addresses are joined into one message with the blank greeting, so every recipient sees
     * all the addresses.
     */
    public void sendMeetingInvitation(Account account,List<String> emails, UserLocal currentUser,MeetingLinkLocal currentMeeting){
        if(account == null||currentUser ==null||emails == null||emails.size()==0)
            return;
        if(emails.size()==1) {
            // Wrapped as a LinkUser with only the email set, which is the only field
            // sendMeetingInvitations reads.
            List<LinkUser> tmpLinkUsers = new ArrayList<>();
            LinkUser user = new LinkUser();
            user.setEmail(emails.get(0));
            tmpLinkUsers.add(user);
            sendMeetingInvitations(account, tmpLinkUsers, currentUser, currentMeeting);
            return;
        }

        StringBuilder sb = new StringBuilder();
        for(String str:emails){
            if(sb.length()==0){
                sb.append(str);
            }else {
                sb.append(",");
                sb.append(str);
            }
        }

        // A null meeting leaves the theme empty instead of failing.
        String mtitle="";
        if(currentMeeting!=null){
            mtitle = currentMeeting.getTheme();
        }
        String content = buildBlankInviteHtml(mtitle);
        try {
            // Not saved locally, matching the per-user path.
            MailUserMessage muMessage = buildUserMessage(account,currentUser,null,"会议通知",content,"",sb.toString());
            sendMailUserMessageWithFlag(account, currentUser, muMessage, null,false);
        } catch (DbException e) {

            e.printStackTrace();
        }

    }
    /**
     * Sends one invitation per LinkUser on the ThreadPoolExcuteUtils pool, so the caller returns
     * before any message is built; an empty list sends nothing.
     */
    public void sendMeetingInvitations(final Account account,final List<LinkUser> linkUsers,final UserLocal currentUser,final MeetingLinkLocal currentMeeting){
        if(account ==null||currentUser==null||linkUsers==null)
            return;
        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try{
                        String title="";
                        if(currentMeeting!=null){
                            title = currentMeeting.getTheme();
                        }
                        // A DbException from buildUserMessage leaves the loop, so users after it
                        // get no invitation.
                        for(int i=0;i<linkUsers.size();i++) {
                            String content = buildMeetingInviteHtml(title, linkUsers.get(i).getEmail());
                            MailUserMessage muMessage = buildUserMessage(account, currentUser, null, "会议通知", content, "", linkUsers.get(i).getEmail());
                            sendMailUserMessageWithFlag(account, currentUser, muMessage, null,false);
                        }
                }catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });


    }
    /**
     * 立马发邮件
     * @param account
     * @param currentUser
     * @param attachs
     * @param title
     * @param content
     * @param lastMailContent
     * @param to
     * @param objToReplyOrForward
     * @param listener
     */
    public void saveAndSendMail(Account account,UserLocal currentUser,List<MailAttachment> attachs,
                                String title,String content,String lastMailContent,String to,Object objToReplyOrForward,MessagingListener listener){
        // Sends immediately with a signature and local saving. A non-null reply or forward object
        // must be a MailMessage, whose header and content are quoted below the body.
        try {
            MailUserMessage muMessage = buildUserMessage(account,currentUser,attachs,title,content,lastMailContent,to);
            sendMailUserMessage(account,currentUser,muMessage,objToReplyOrForward);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据现有的mailmessage对象 和附件 新建 muMesgaee
     * @param currentUser
     */
    public void resendMailMessage(final Account account, final UserLocal currentUser, final MailMessage mailMessage){
        // The work runs on the thread pool; nothing is returned to the caller and failures are
        // only printed.
        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // Resends only a stored message (non-zero id) whose sender equals the current
                    // user's email; any other message is ignored.
                    if(mailMessage==null||mailMessage.getId()==0||!mailMessage.getSender().contentEquals(currentUser.getEmail())){
                        return;
                    }
                    // Stays null when the message has no attachments, and buildAndSendMail then
                    // adds none.
                    List<MailAttachment> attach=null;
                    // Attachments are reloaded from the current user's database by emailId,
                    // because the MailMessage alone does not carry them.
                    if(mailMessage.isHasAttach()){
                        attach = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MailAttachment.class).where("emailId", "=", mailMessage.getId()));
                    }
                    final MailUserMessage muMessage = new MailUserMessage();
                    muMessage.setAttachs(attach);
                    muMessage.setMailMessage(mailMessage);
                    // No signature is appended and isSaveToLocal is true. With a non-zero id the
                    // success callback updates the existing rows instead of inserting a new one.
                    buildAndSendMail(account, currentUser, muMessage, null, false, true);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        return;
    }
    /**
     * Builds an unsaved MailMessage from the account and the compose fields. receiver holds all
     * addresses joined together, while the three source fields keep to, cc and bcc apart so
     * buildAndSendMail can address them separately.
     */
    public MailUserMessage createMailUserMessage(Account account,String to,String cc,String bcc,String title,String content,List<MailAttachment> attach){
        MailUserMessage muMessage = new MailUserMessage();

        final MailMessage msg = new MailMessage();

        msg.setTime(System.currentTimeMillis());
        msg.setTitle(title);
        msg.setSender(account.getEmail());
        msg.setReceiver(joinAddresses(to, cc, bcc));
        msg.setSourceEmailReceiver(to);
        msg.setSourceEmailReceiverCC(cc);
        msg.setSourceEmailReceiverBC(bcc);
        // Download state, status and read state are the same constants that saveSentMessage writes
        // for sent rows.
        msg.setDownloadState(2);
        msg.setStatus(1);
        msg.setMail(true);
        msg.setEmail(account.getEmail());
        msg.setReadState(1);
        // The preview is derived from the HTML content given here; buildAndSendMail later passes
        // it as the quoted plain text.
        msg.setPreviewContent(HtmlConverter.htmlToText(content));
        msg.setContent(content);

        muMessage.setMailMessage(msg);
        // An empty list is treated like null and not set, which leaves the MailUserMessage's own
        // default.
        if(attach!=null&&attach.size()>0){
            muMessage.setAttachs(attach);
        }
        return muMessage;
    }
    /**
     * Convenience form that always saves the sent message locally.
     */
    public void sendMailUserMessage(Account account,UserLocal currentUser,MailUserMessage muMessage,Object objToReplyOrForward){
        sendMailUserMessageWithFlag(account, currentUser, muMessage, objToReplyOrForward, true);
    }
    /**
     * Always appends the signature; only local saving is chosen by the caller.
     */
    public void sendMailUserMessageWithFlag(Account account,UserLocal currentUser,MailUserMessage muMessage,Object objToReplyOrForward,boolean isSaveToLocal){
        buildAndSendMail(account, currentUser, muMessage, objToReplyOrForward, true, isSaveToLocal);
    }
    /**
     * Core send step. It converts stored attachments to MIME attachments, derives the subject and
     * thread theme, assembles the HTML body, and builds the message asynchronously. All outbox and
     * database work happens in the build callback.
     */
    public void buildAndSendMail(final Account account, final UserLocal currentUser, final MailUserMessage muMessage, Object objToReplyOrForward, boolean addSignature, final boolean isSaveToLocal){
        final MailMessage msg = muMessage.getMailMessage();
        List<Attachment> attachments = new ArrayList<>();
        List<MailAttachment> attachs = muMessage.getAttachs();
        if (attachs != null) {
            int i = 1;
            // Attachments whose local file does not exist are skipped silently; loaderId counts
            // only the kept ones, starting at 1.
            for (MailAttachment attach : attachs) {
                String fpath = attach.checkLocalFileExist();
                File file = new File(fpath);
                if (file.exists()) {
                    Attachment mimeAttachment = new Attachment();

                    mimeAttachment.uri = Uri.fromFile(file);
                    mimeAttachment.size = file.length();
                    mimeAttachment.name = attach.getName();
                    mimeAttachment.filename = fpath;
                    // A blank stored name falls back to the file name taken from the path.
                    if (TextUtils.isEmpty(attach.getName())) {
                        mimeAttachment.name = FileUtils.getFileName(fpath);
                    }
                    // May replace the name, content type and size with what the content resolver
                    // reports; the METADATA state it sets is overridden to COMPLETE on the next
                    // line.
                    mimeAttachment = fillAttachmentMetadata(mimeAttachment);
                    mimeAttachment.state = Attachment.LoadingState.COMPLETE;
                    mimeAttachment.loaderId = i++;
                    attachments.add(mimeAttachment);
                }
            }
        }
        String title = msg.getTitle();
        // A null or whitespace-only title becomes the no-title string, which is also the MIME
        // subject; the MailMessage title itself is left unchanged.
        if (title == null || TextUtils.isEmpty(title.trim())) {
            title = context.getResources().getString(R.string.email_description_noTitle);
        }

        // The thread theme is derived from the title; an empty result falls back to the no-title
        // string.
        String uniqueTheme = EmailUtils.getUniqueTheme(title);
        msg.setUniqueTheme(TextUtils.isEmpty(uniqueTheme) ? context.getResources().getString(R.string.email_description_noTitle) : uniqueTheme);

        // 查找话题 主题
        if(objToReplyOrForward!=null){
            MailMessage mailMessageObj = (MailMessage) objToReplyOrForward;
            if(mailMessageObj!=null){
                msg.setUniqueTheme(mailMessageObj.getUniqueTheme());
                msg.setThemeUUid(mailMessageObj.getThemeUUid());
            }
        }

        // Turns a null preview into "", which is also passed below as the quoted plain text.
        String previewContent = msg.getPreviewContent();
        msg.setPreviewContent(TextUtils.isEmpty(previewContent) ? "" : previewContent);
        msg.setFullDownload(true);
        // The body order is: own content, then the signature, then the reply quote header and the
        // replied message's full content.
        String content = msg.getContent();
        StringBuilder builder = new StringBuilder();
        builder.append(content);
        // QuotedText
        if(addSignature){
            builder.append(buildSignatureHtml(currentUser,""));
        }
        if(objToReplyOrForward!=null) {
            MailMessage replyMailMessage = (MailMessage) objToReplyOrForward;
            builder.append(buildQuoteHeader(replyMailMessage));
            builder.append(replyMailMessage.getContent());
        }
        // With both insertion points at 0, the assembled body is the quoted content, and
        // setText("") below leaves the whole HTML to come from it. Storing it back keeps the local
        // row identical to what is sent.
        InsertableHtmlContent quotedHtml = new InsertableHtmlContent();
        quotedHtml.setHeaderInsertionPoint(DEFAULT_INSERT_POSITION);
        quotedHtml.setFooterInsertionPoint(DEFAULT_INSERT_POSITION);
        quotedHtml.setQuotedContent(builder);
        msg.setContent(quotedHtml.getQuotedContent());


        MessageBuilder messageBuilder = new SimpleMessageBuilder(appContext);
        // The account's identity 0 is the sender, and the quoted HTML set here carries the entire
        // body; the account's reply-after-quote setting is passed through unchanged.
        messageBuilder.setSubject(title).setMessageFormat(SimpleMessageFormat.HTML).setText("")
                .setIdentity(account.getIdentity(0))
                .setAttachments(attachments).setSignatureBeforeQuotedText(true)
                .setSignatureChanged(false).setDraft(false)
                .setQuotedText(msg.getPreviewContent())
                .setQuotedTextMode(QuotedTextMode.SHOW)
                .setQuotedHtmlContent(quotedHtml)
                .setReplyAfterQuote(account.isReplyAfterQuote());

        boolean isSetSourceTo=false;
        if(!TextUtils.isEmpty(msg.getSourceEmailReceiver())){
            isSetSourceTo=true;
            messageBuilder.setTo(Arrays.asList(Address.parseUnencoded(msg.getSourceEmailReceiver())));
        }
        if(!TextUtils.isEmpty(msg.getSourceEmailReceiverCC())){
            isSetSourceTo=true;
            messageBuilder.setCc(Arrays.asList(Address.parseUnencoded(msg.getSourceEmailReceiverCC())));
        }
        if(!TextUtils.isEmpty(msg.getSourceEmailReceiverBC())){
            isSetSourceTo=true;
            messageBuilder.setBcc(Arrays.asList(Address.parseUnencoded(msg.getSourceEmailReceiverBC())));
        }
        if(!isSetSourceTo){
            messageBuilder.setTo(Arrays.asList(Address.parseUnencoded(msg.getReceiver())));
        }

        // Only success is handled. The cancel, exception and pending-intent callbacks are empty,
        // so a failed build writes nothing and shows no notification.
        messageBuilder.buildAsync(new MessageBuilder.Callback() {
            @Override
            public void onMessageBuildSuccess(final MimeMessage message, boolean isDraft) {
                try {
                    // The order matters. The MIME message is appended to the outbox first, then
                    // recorded locally. Next, a type 1 notification (the default, ongoing
                    // "sending" branch) is shown, and finally sendPendingMessages sends what the
                    // outbox holds.
                    appendToOutbox(account,message);

                    // With local saving off, only the outbox copy, the notification and the send
                    // request happen.
                    if(isSaveToLocal) {
                        MailMessage tmpMessage = muMessage.getMailMessage();
                        // A non-zero id means a stored row already exists, so it is updated
                        // instead of a new one being inserted.
                        if (tmpMessage.getId() != 0) {
                            //如果保存到本地 就更新邮件已经发送
                            List<MailMessage> mms = null;
                            //update send mailmsg status
                            Log.info(logTag, "start find uuid:" + tmpMessage.getUuid());
                            // Both branches first query by id; the uuid query runs only when the
                            // id query returned null, not when it returned an empty list.
                            if (TextUtils.isEmpty(tmpMessage.getUuid())) {
                                mms = MyApplication.getInstance().getDbUtilsByEmail(tmpMessage.getEmail()).findAll(Selector.from(MailMessage.class).where("id", "=", tmpMessage.getId()));
                            } else {
                                mms = MyApplication.getInstance().getDbUtilsByEmail(tmpMessage.getEmail()).findAll(Selector.from(MailMessage.class).where("id", "=", tmpMessage.getId()));
                                if (mms == null) {
                                    mms = MyApplication.getInstance().getDbUtilsByEmail(tmpMessage.getEmail()).findAll(Selector.from(MailMessage.class).where("uuid", "=", tmpMessage.getUuid()));
                                }
                            }
                            // Every matched row gets the new send time, status 1 and the MIME uid.
                            // The list is then written by DbUpdateObjHandler as message type 1003
                            // on the task worker, not on this thread.
                            if (mms != null && mms.size() > 0) {
                                for (int i = 0; i < mms.size(); i++) {
                                    mms.get(i).setTime(tmpMessage.getTime());
                                    mms.get(i).setStatus(1);
                                    mms.get(i).setUuid(message.getUid());
                                    Log.info(logTag, "update already find uuid:" + message.getUid() + "; " + mms.get(i).getId());
                                }
                                DbUpdateObj obj=new DbUpdateObj();
                                obj.setMsgType(1003);
                                Message msg=new Message();
                                msg.obj=mms;
                                obj.setMsg(msg);
                                ((MyApplication) MailSendController.this.context).getTaskWorker().enqueue(new DbUpdateObjHandler(MailSendController.this.context,obj));
                            }
                        } else {
                            // The MIME uid is stored first so that the inserted or updated row
                            // links to the outbox message.
                            muMessage.getMailMessage().setUuid(message.getUid());
                            // Mail messages get a new outbox row and chat entries; other messages
                            // only have their status update queued.
                            if (muMessage.getMailMessage().isMail()) {
                                saveSentMessage(account, currentUser, muMessage, message);
                            } else {
                                updateSentMessageStatus(muMessage, message);
                            }
                        }
                        Log.info(logTag, "update locl send mailmsg  ok and start send mail" + muMessage.getMailMessage().getUuid());
                    }
                    //send notification to tip
                    showSendNotification(account,muMessage.getMailMessage(),1);
                    // 启动信息的发送功能
                    MessagingController.getInstance((Application)MailSendController.this.context).sendPendingMessages(account, null);
                    Log.info(logTag, "发送邮件的uuid:"+message.getUid());
                } catch (MessagingException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onMessageBuildCancel() {
            }

            @Override
            public void onMessageBuildException(MessagingException me) {
            }

            @Override
            public void onMessageBuildReturnPendingIntent(PendingIntent pendingIntent, int requestCode) {
            }
        });
    }

    /**
     * Inserts the sent mail as a new outbox row copied from the source MailMessage. It then saves
     * the receiver row, the attachments and one chat-list entry per recipient, and posts EventBus
     * updates.
     */
    private void saveSentMessage(Account account,UserLocal user,MailUserMessage muMessage, MimeMessage message)throws MessagingException,DbException {
        MailMessage sourceMessage=muMessage.getMailMessage();
        List<MailAttachment> attach=muMessage.getAttachs();
        DbUtils dbUtils= MyApplication.getInstance().getDbUtilsByEmail(sourceMessage.getEmail());

        String[] tos;
        String actualReceiver = null;
        tos = sourceMessage.getReceiver().split(",");
        //处理收件人格式
        if(tos.length>0){
            int startPos = tos[0].indexOf('<');
            int endPos = tos[0].indexOf('>');
            // Requires both brackets with at least one character between them, so "<>" or a lone
            // "<" leaves the entry unchanged.
            if(startPos!=-1&&endPos!=-1&&startPos+1<endPos){
                tos[0] = tos[0].substring(startPos+1,endPos);
                Log.info(logTag,"接收者 邮箱:"+tos[0]);
            }
            actualReceiver = tos[0].trim();
        }
        if(actualReceiver==null){
            actualReceiver = sourceMessage.getSender();
        }
        // A fresh entity is saved instead of the source, so the row gets its own id and the outbox
        // folder; uuid, theme and content are copied over.
        final MailMessage msg = new MailMessage();
        msg.setSender(account.getEmail().trim());
        msg.setToPerson(actualReceiver);
        msg.setReceiver(sourceMessage.getReceiver());
        msg.setReceiverb(sourceMessage.getReceiverb());
        msg.setSourceEmailReceiver(sourceMessage.getSourceEmailReceiver());
        msg.setSourceEmailReceiverBC(sourceMessage.getSourceEmailReceiverBC());
        msg.setSourceEmailReceiverCC(sourceMessage.getSourceEmailReceiverCC());
        msg.setEmail(sourceMessage.getEmail());
        msg.setEmail_id(0);
        msg.setUuid(sourceMessage.getUuid());
        msg.setTitle(sourceMessage.getTitle());
        msg.setUniqueTheme(sourceMessage.getUniqueTheme());
        msg.setThemeUUid(sourceMessage.getThemeUUid());
        msg.setContent(sourceMessage.getContent());
        msg.setPreviewContent(sourceMessage.getPreviewContent());

        // The row takes the current time here, not the time set when the message was composed.
        msg.setTime(System.currentTimeMillis());
        msg.setFullDownload(true);
        msg.setFolder("OUTBOX");
        msg.setFolderId(OUTBOX_FOLDER_ID);
        msg.setReadState(1);
        msg.setStatus(1);
        msg.setDownloadState(2);
        if(attach!=null&&attach.size()>0){
            msg.setHasAttach(true);
        }

        //主题设置为空的特殊处理
        MailThemeController.getInstance(context).bindThemeIfMissing(msg);
        Log.info(logTag,"save new send msg:"+msg.getUuid());

        // saveBindingId writes the generated id back into msg. Copying it to the source means a
        // later send of the same MailUserMessage takes the update path.
        dbUtils.saveBindingId(msg);
        sourceMessage.setId(msg.getId());
        // save receiver to list;
        MailReciverBean bean = new MailReciverBean();
        // The receiver row is keyed by the new local id and keeps to, cc and bcc apart.
        bean.setMailMsgLocalId(msg.getId());
        bean.setReciver(msg.getSourceEmailReceiver());
        bean.setReciverCC(msg.getSourceEmailReceiverCC());
        bean.setReciverBC(msg.getSourceEmailReceiverBC());

        dbUtils.save(bean);
        // Each attachment is rebound to the new row with the message's email and time, plus a
        // random id from a UUID's low 64 bits. A stored size of 0 is filled from the file on disk,
        // cast to int.
        if(attach!=null&&attach.size()>0){
            for(int j=0;j<attach.size();j++){
                attach.get(j).setEmailId(msg.getId());
                attach.get(j).setEmail(msg.getEmail());
                attach.get(j).setTime(msg.getTime());
                attach.get(j).setEmail_attach_id(UUID.randomUUID().getLeastSignificantBits());
                if(attach.get(j).getSize()==0){
                    attach.get(j).setSize((int)FileSizeUtil.getFileSize(new File(attach.get(j).getPath())));
                }
            }

            dbUtils.saveBindingIdAll(attach);
        }

        // tos[0] was already stripped above, so the bracket check does nothing for it. Every
        // non-empty entry gets a chat-list entry keyed by its address and a MailMsgUpdateEvent for
        // the main chat view.
        for(int i=0;i<tos.length;i++){
            int startPos = tos[i].indexOf('<');
            int endPos = tos[i].indexOf('>');
            if(startPos!=-1&&endPos!=-1&&startPos+1<endPos){
                tos[i] = tos[i].substring(startPos+1,endPos);
            }
            if(!TextUtils.isEmpty(tos[i])){
                MailChatMainBean mcbean = new MailChatMainBean();
                mcbean.setTime(msg.getTime());
                mcbean.setSender(msg.getSender());
                mcbean.setReciver(tos[i]);
                mcbean.setMailId(msg.getId());
                mcbean.setFolderId(msg.getFolderId());
                mcbean.setEmailKey(tos[i]);
                mcbean.setPersonKey(mcbean.generatePersonKey());

                // The entry is saved together with the source sender, so the chat list groups it
                // under that account.
                MailChatController.getInstance().saveBinding(mcbean,sourceMessage.getSender());
                MailUserMessage chatMessage = new MailUserMessage();
                LinkUser luser = new LinkUser();
                luser.setEmail(mcbean.getEmailKey());
                chatMessage.setUser(luser);
                chatMessage.setMailMessage(msg);
                EventBus.getDefault().post(new MailMsgUpdateEvent(chatMessage, MailMsgUpdateEvent.ACTION_MAIL_UPDATE_MAIN_CHATUI));
            }
        }
        // 通过事件 通知 界面收件箱 和 聊天界面 更新刷新
        EventBus.getDefault().post(new NewMailMsgEvent(msg,2));

    }

    /**
     * Queues the single MailMessage as type 1003 for DbUpdateObjHandler, not a list as on the
     * update path in buildAndSendMail.
     */
    private void updateSentMessageStatus(MailUserMessage muMessage, MimeMessage message)throws MessagingException {


        DbUpdateObj obj=new DbUpdateObj();
        obj.setMsgType(1003);
        Message msg=new Message();
        msg.obj=muMessage.getMailMessage();
        obj.setMsg(msg);
        ((MyApplication) MailSendController.this.context).getTaskWorker().enqueue(new DbUpdateObjHandler(MailSendController.this.context,obj));

    }
    /**
     * Fills in the name, content type and size of the attachment.
     */
    private Attachment fillAttachmentMetadata(Attachment attachment) {
        // contentType is whatever the Attachment already held; buildAndSendMail creates a new
        // Attachment and does not set it.
        Uri uri = attachment.uri;
        String contentType = attachment.contentType;

        ContentResolver contentResolver =this.context.getContentResolver();
        String name = null;

        long size = -1;
        // Reads the display name and size from the first row only; a null cursor leaves name null
        // and size -1.
        Cursor metadataCursor = contentResolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE }, null, null, null);
        if (metadataCursor != null) {
            try {
                if (metadataCursor.moveToFirst()) {
                    name =  metadataCursor.getString(0);
                    size = metadataCursor.getInt(1);
                }
            } finally {
                metadataCursor.close();
            }
        }

        // Without a display name, the last path segment is used, e.g. "clip.mp4" for a file URI
        // ending in it.
        if (name==null) {
            name = uri.getLastPathSegment();
        }
        // The resolver's type is preferred over any type already on the attachment.
        String mimeType = contentResolver.getType(uri);

        // A prior content type is used only if it contains "*" and the resolver gave none;
        // otherwise the type is guessed from the name's extension.
        if(mimeType==null&&contentType!=null&&contentType.indexOf('*')!=-1){
            mimeType = contentType;
        }
        if (mimeType == null) {
            mimeType = MimeUtility.getMimeTypeByExtension(name);
        }

        if (size <= 0) {
            String uriString = uri.toString();
            if (uriString.startsWith("file://")) {
                android.util.Log.v("Hiibook", "" + uriString.substring("file://".length()));
                File f = new File(uriString.substring("file://".length()));
                size = f.length();
            } else {
                android.util.Log.v("Hiibook", "Not a file: " + uriString);
            }
        } else {
            android.util.Log.v("Hiibook", "old attachment.size: " + size);
        }
        android.util.Log.v("Hiibook", "new attachment.size: " + size);
        attachment.contentType = mimeType;
        attachment.name = name;
        attachment.size = size;
        attachment.state = Attachment.LoadingState.METADATA;
        return attachment;
    }


    /**
     * Placed before every signature: five line breaks, a 210px rule and one more break.
     */
    private static final String SIGNATURE_SEPARATOR_HTML = "<br><br><br><br><br>"
            + "<hr style=\"width: 210px; height: 1px;\" color=\"#b5c4df\" size=\"1\" align=\"left\">"
            + "<br>";

    private static final String LINE_BREAK_TAG = "<br>";

    private String joinAddresses(String to,String cc,String bc){
        StringBuffer sb = new StringBuffer();
        if(!TextUtils.isEmpty(to)){
            if(sb.length()>0)
                sb.append(",");
            sb.append(to);
        }
        if(!TextUtils.isEmpty(cc)){
            if(sb.length()>0)
                sb.append(",");
            sb.append(cc);
        }
        if(!TextUtils.isEmpty(bc)){
            if(sb.length()>0)
                sb.append(",");
            sb.append(bc);
        }
        return sb.toString();
    }
    /**
     * Passes empty cc and bcc, so the to string is the only source receiver and all its addresses
     * go out as To.
     */
    private MailUserMessage buildUserMessage(Account account, UserLocal currentUser, List<MailAttachment> attachs, String title, String content, String lastMailContent, String to)throws DbException {
        return createMailUserMessage(account,to,"","",title,content,attachs);
    }

    /**
     * Listeners are added to the same MessagingController instance that sendPendingMessages is
     * called on; each add should be paired with removeSendListener.
     */
    public void addSendListener(final MessagingListener l) {
        MessagingController.getInstance(context).addListener(l);
    }
    public void removeSendListener(final MessagingListener l) {
        MessagingController.getInstance(context).removeListener(l);
    }

    /**
     * Posts or replaces the send-state notification for one message: type 3 is failure, type 2 is
     * success, and any other value is an ongoing "sending" notice.
     */
    public void showSendNotification(Account account,MailMessage sourceMessage,int type){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext);
        mBuilder.setOngoing(false)
                .setWhen(System.currentTimeMillis())
                .setTicker("hiibook")
                .setContentTitle("邮件提醒")
                .setSmallIcon(R.drawable.app_logo);
        RemoteViews mRemoteViews;
        // The id depends only on the message id and the account email, e.g. id 42 and email hash
        // 1000 give 1042. This lets the success or failure notice replace the progress notice for
        // the same message. getId() must be non-null here.
        int notifyId = sourceMessage.getId().intValue()+sourceMessage.getEmail().hashCode();
        Intent mIntent=null;
        switch(type){
            // Finished states are dismissible and cancel on tap; a tap opens the chat with
            // toPerson when it is set.
            case 3:
                mBuilder.setOngoing(false);
                mBuilder.setAutoCancel(true);
                mBuilder.setContentText("发送失败");
                mRemoteViews = new RemoteViews(appContext.getPackageName(), R.layout.notify_sendmailend_layout);
                mRemoteViews.setTextViewText(R.id.tv_send_state, "发送失败");
                if (sourceMessage != null) {
                    String title = sourceMessage.getTitle();
                    mRemoteViews.setTextViewText(R.id.tv_mail_title, TextUtils.isEmpty(title) ? "无主题" : title);
                    if (!TextUtils.isEmpty(sourceMessage.getToPerson()))
                        mIntent = MailChattingActivity.getStartIntent(appContext, account, sourceMessage.getToPerson(), -1, "", 0);

                }
                break;
            case 2:
                mBuilder.setOngoing(false);
                mBuilder.setAutoCancel(true);
                mBuilder.setContentText("发送成功");
                mRemoteViews = new RemoteViews(appContext.getPackageName(), R.layout.notify_sendmailend_layout);
                mRemoteViews.setTextViewText(R.id.tv_send_state, "发送成功");
                if (sourceMessage != null) {
                    String title = sourceMessage.getTitle();
                    mRemoteViews.setTextViewText(R.id.tv_mail_title, TextUtils.isEmpty(title) ? "无主题" : title);
                    if (!TextUtils.isEmpty(sourceMessage.getToPerson()))
                        mIntent = MailChattingActivity.getStartIntent(appContext, account, sourceMessage.getToPerson(), -1, "", 0);

                }
                break;
            default:
                mRemoteViews = new RemoteViews(appContext.getPackageName(), R.layout.notify_sendmailprogress_layout);
                mRemoteViews.setTextViewText(R.id.tv_send_state, "正在发送");
                mBuilder.setOngoing(true);
                mBuilder.setAutoCancel(false);
                mBuilder.setContentText("正在发送");
                break;

        }
        // Without a chat target, a tap opens MainSlidingTabActivity.
        if(mIntent==null) {
            mIntent = new Intent(context, MainSlidingTabActivity.class);
        }
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The tap is delivered to NotifycationRecevier as a broadcast carrying the real intent and
        // the account uuid.
        Intent mNotifyIntent = new Intent(appContext, NotifycationRecevier.class);
        mNotifyIntent.setAction("com.fendanix.hiibook.action.notifycation.email.sendstate");
        mNotifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mNotifyIntent.putExtra("realIntent", mIntent);
        mNotifyIntent.putExtra("key",account.getUuid());
        // Request code 0 with FLAG_UPDATE_CURRENT makes every send notification share one
        // PendingIntent, so the latest call's extras apply to all of them.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, mNotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pIntent);
        mBuilder.setContent(mRemoteViews);
        Notification notify = mBuilder.build();
        MyApplication.getInstance().getNotificationManager().notify(notifyId, notify);

    }
    /**
     * Appends the message to the local outbox folder and marks it as fully downloaded.
     * @return the uid of the message
     */
    private  String appendToOutbox(Account account,com.fsck.k9.mail.Message message)
            throws Exception {
        // Opens the outbox folder with mode 0, appends the message, marks the stored copy fully
        // downloaded and closes the folder; any exception propagates to the build callback's catch
        // blocks.
        LocalFolder localFolder = account.getLocalStore().getFolder(account.getOutboxFolderName());
        localFolder.open(0);
        localFolder.appendMessages(Collections.singletonList(message));
        // Looks the message up by uid after appending, so the message must have a uid by then.
        localFolder.getMessage(message.getUid()).setFlag(Flag.X_DOWNLOADED_FULL, true);
        localFolder.close();
        return message.getUid();

    }
    /**
     * 构建html 回信头文件
     */
    public String buildQuoteHeader(MailMessage replyMailMessage){
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("<div style='font-size:10.0pt;font-family:\"Tahoma\",\"sans-serif\";padding:20.0pt 3.0pt 20.0pt 3.0pt'>\n");
        sb.append("<hr style='border:none;border-top:solid #B5C4DF 1.0pt'>\n");
        sb.append("<br>\n");
        sb.append("<b>").append(appContext.getString(R.string.message_compose_quote_header_separator)).append("<br>\n");
        sb.append("<br>\n");
        sb.append("<div style='background:#e7e7e7;'><b>").append(appContext.getString(R.string.message_compose_quote_header_from)).append("</b> ").append(HtmlConverter.textToHtmlFragment(replyMailMessage.getSender())).append("<br>\n");

        sb.append("<b>").append(appContext.getString(R.string.message_compose_quote_header_send_date)).append("</b> ").append(DateUtils.formatDateTime(new Date(replyMailMessage.getTime()))).append("<br>\n");


        sb.append("<b>").append(appContext.getString(R.string.message_compose_quote_header_to)).append("</b> ").append(HtmlConverter.textToHtmlFragment(replyMailMessage.getReceiver())).append("<br>\n");

        sb.append(appContext.getString(R.string.message_compose_quote_header_subject)).append("</b> ").append(HtmlConverter.textToHtmlFragment(replyMailMessage.getTitle())).append("<br>\n");

        sb.append("</div>");

        sb.append("</div>\n");
        sb.append("<br>\n");
        return sb.toString();
    }

    /**
     * An explicit signature wins. Otherwise the given user's signature is used, then the
     * application's current user's, then the application default. The separator always comes first
     * and one <br> last.
     */
    private String buildSignatureHtml(UserLocal currentUser,String customSignature) {
        StringBuilder signatureBuffer = new StringBuilder();
        signatureBuffer.append(SIGNATURE_SEPARATOR_HTML);
        String sbs;
        if(!TextUtils.isEmpty(customSignature)){
            signatureBuffer.append(customSignature);
            signatureBuffer.append(LINE_BREAK_TAG);
            sbs = signatureBuffer.toString();
        }else {

            if (currentUser != null && currentUser.getSignature() != null) {
                signatureBuffer.append(currentUser.getSignature());
            } else {
                // This reassigns only the local parameter; the caller's reference is unaffected.
                currentUser = MyApplication.getInstance().getCurrentUser();
                if (currentUser != null && currentUser.getSignature() != null) {
                    signatureBuffer.append(currentUser.getSignature());
                } else {
                    signatureBuffer.append(MyApplication.getInstance().getSignature());
                }
            }
            signatureBuffer.append(LINE_BREAK_TAG);
            sbs = signatureBuffer.toString();
        }
        return sbs;
    }


    /**
     * When isAppendQuoted is false, returns the quoted message as full HTML with its quote header,
     * with the comment plus signature placed before the quote. When true, returns only the comment
     * plus signature and drops the quote.
     */
    public  String buildQuotedContent(MailMessage replyMailMessage,String commentInfo,boolean isAppendQuoted,String signature,UserLocal user) {
        String sourceContent = null;
        if(replyMailMessage!=null)
            sourceContent = replyMailMessage.getContent();
        InsertableHtmlContent quotedHtml = null;
        // An empty or missing source becomes "<div></div>", which parseQuotedHtml then wraps as a
        // full document.
        quotedHtml= parseQuotedHtml(TextUtils.isEmpty(sourceContent) ? "<div></div>" : sourceContent);
        if(replyMailMessage!=null) {
            //加上 引用邮件头
            quotedHtml.insertIntoQuotedHeader(buildQuoteHeader(replyMailMessage));
        }
        String bodyWithSignature = buildBodyWithSignature(user,commentInfo,signature);
        if(!isAppendQuoted){
            // The user's text goes before the quote, followed by two line breaks.
            quotedHtml.setInsertionLocation(InsertableHtmlContent.InsertionLocation.BEFORE_QUOTE);
            quotedHtml.setUserContent(bodyWithSignature + "<br><br>");
            return quotedHtml.toString();
        }else {
            return bodyWithSignature;
        }
    }

    /**
     * Finds where a header can be inserted and where a footer can be inserted. The header goes
     * after the opening body tag, else after head, else after html with an added head; tagless
     * content is first wrapped into a full document.
     */
    private InsertableHtmlContent parseQuotedHtml(String content) {
        InsertableHtmlContent insertable = new InsertableHtmlContent();

        // Only reached with empty input from other callers, since buildQuotedContent never passes
        // empty text.
        if (content==null||content.equals("")) {
            return insertable;
        }

        Matcher htmlTagMatcher = HTML_TAG_PATTERN.matcher(content);
        boolean hasHtml = htmlTagMatcher.matches();
        Matcher headTagMatcher = HEAD_TAG_PATTERN.matcher(content);
        boolean hasHead = headTagMatcher.matches();
        Matcher bodyTagMatcher = BODY_TAG_PATTERN.matcher(content);
        boolean hasBody = bodyTagMatcher.matches();

        Log.debug(logTag, "Open: hasHtmlTag:" + hasHtml + " hasHeadTag:" + hasHead + " hasBodyTag:" + hasBody);

        // The priority is body, then head, then html: with a body tag, the header point is right
        // after it even if head and html tags also exist.
        if (hasBody) {
            insertable.setQuotedContent(new StringBuilder(content));
            insertable.setHeaderInsertionPoint(bodyTagMatcher.end(1));
        } else if (hasHead) {
            insertable.setQuotedContent(new StringBuilder(content));
            insertable.setHeaderInsertionPoint(headTagMatcher.end(1));
        } else if (hasHtml) {
            StringBuilder newContent = new StringBuilder(content);
            // The meta head is inserted right after the html tag, and the header point is moved
            // past it.
            newContent.insert(htmlTagMatcher.end(1), HEAD_CONTENT_TYPE_META);
            insertable.setQuotedContent(newContent);
            insertable.setHeaderInsertionPoint(htmlTagMatcher.end(1) + HEAD_CONTENT_TYPE_META.length());
        } else {
            // no html, head or body tag: wrap the content in a full html document
            StringBuilder newContent;
            // For tagless "<p>hi</p>", the result is the doctype header, the meta head,
            // "<p>hi</p>" and "</html>", with the header point just before "<p>".
            newContent = new StringBuilder(content);
            newContent.insert(0, HEAD_CONTENT_TYPE_META);
            newContent.insert(0, HTML_DOCTYPE_HEADER);
            newContent.append(HTML_END_TAG);
            insertable.setQuotedContent(newContent);
            insertable.setHeaderInsertionPoint(
                    HTML_DOCTYPE_HEADER.length() + HEAD_CONTENT_TYPE_META.length());
        }


        // Runs on the possibly wrapped content, so the wrapped case finds the appended </html>.
        Matcher htmlEndMatcher = HTML_END_PATTERN.matcher(insertable.getQuotedContent());
        boolean hasHtmlEnd = htmlEndMatcher.matches();
        Matcher bodyEndMatcher = BODY_END_PATTERN.matcher(insertable.getQuotedContent());
        boolean hasBodyEnd = bodyEndMatcher.matches();

        Log.debug(logTag, "Close: hasHtmlEndTag:" + hasHtmlEnd + " hasBodyEndTag:" + hasBodyEnd);

        // The footer point is before the last </body>, else before the last </html>, else at the
        // end.
        if (hasBodyEnd) {
            insertable.setFooterInsertionPoint(bodyEndMatcher.start(1));
        } else if (hasHtmlEnd) {
            insertable.setFooterInsertionPoint(htmlEndMatcher.start(1));
        } else {
            insertable.setFooterInsertionPoint(insertable.getQuotedContent().length());
        }
        return insertable;
    }
    /**
     * Comment text followed by the signature block; signature is passed as the custom signature,
     * so an empty one falls back to the user's signature.
     */
    private String buildBodyWithSignature(UserLocal currentUser,String commentInfo,String signature){
        StringBuilder sbsignature=new StringBuilder();
        sbsignature.append(commentInfo);
        sbsignature.append(buildSignatureHtml(currentUser,signature));
        return sbsignature.toString();
    }
}
