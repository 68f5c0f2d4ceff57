/*
 * Shows one mail message in detail: a header with subject, sender and recipients, the body in a
 * MessageWebView, attachment rows, and actions for reply, forward, star, share and meeting.
 * onCreate reads the intent extras, builds the views and calls startLoadTasks, which runs two
 * tasks side by side: one reloads the message and its contacts into linkUsers and binds header and
 * body, the other resolves the stored LocalMessage to mark it read, fill missing content and build
 * attachment rows plus attachmentInfos. Attachment downloads go through MessagingController with
 * downloadListener or through a work queue, and EmailAttachDownloadEvent posts drive the progress
 * rings and a reload. A list of neighbouring messages arrives by AtTransforMsgAtEvent and lets the
 * title-bar arrows switch to another mail entry, which reruns both loads.
 */
package com.fendanix.hiibook.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.controller.MessagingListener;
import com.fsck.k9.helper.SizeFormatter;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mailstore.AttachmentViewInfo;
import com.fsck.k9.mailstore.LocalMessage;
import com.fsck.k9.mailstore.LocalMessageExtractor;
import com.fsck.k9.mailstore.MessageViewInfo;
import com.fsck.k9.ui.MessageCryptoAnnotations;
import com.fsck.k9.view.MessageWebView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.LogController;
import com.fendanix.hiibook.controller.MailLocalMsgOperateController;
import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.controller.ShareController;
import com.fendanix.hiibook.controller.WorkQueController;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.events.AtTransforMsgAtEvent;
import com.fendanix.hiibook.events.EmailAttachDownloadEvent;
import com.fendanix.hiibook.events.MailMsgUpdateEvent;
import com.fendanix.hiibook.events.NewMsgPtomptEvent;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;
import com.fendanix.hiibook.tasks.DbUpdateObjHandler;
import com.fendanix.hiibook.tasks.MailUserMessageUpdateHandler;
import com.fendanix.hiibook.tasks.UItask.FastMeetTask;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.ImageUtils;
import com.fendanix.hiibook.utils.ImgAttachDefaultUtils;
import com.fendanix.hiibook.utils.InstallUtil;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.NetworkStatusManager;
import com.fendanix.hiibook.utils.ScreenUtils;
import com.fendanix.hiibook.utils.TextCustomUtils;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.UmengUtils;
import com.fendanix.hiibook.views.CircleProgress;
import com.fendanix.hiibook.views.MyDialogConfirm;
import com.fendanix.hiibook.views.MyDialogConfirm.OnDialogCickListener;
import com.fendanix.hiibook.views.StandDialog;
import com.fendanix.hiibook.views.StandDialog.BottomStandDilogListener;
import com.fendanix.hiibook.views.pageshow.GestureAcitvity;
import com.fendanix.hiibook.widgets.FlowLayout.MailPersonsFlowLayout;
import com.fendanix.hiibook.widgets.FlowLayout.MailPersonsFlowLayout.OnTagClickListener;
import com.fendanix.hiibook.widgets.ImagePressView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 邮件详情
 */
public class MaildetailsActivity extends BaseActivity implements OnClickListener {
    /**
     * Keys written by buildIntent and buildIntentWithNameTag and read back in initIntentData; both
     * sides must use the same strings or the screen opens without its message, sender or reply
     * flag.
     */
    private static final String EXTRA_SENDER = "sender";
    private static final String EXTRA_EMAIL_MSG_JSON = "email_msg_json";
    private static final String EXTRA_NEED_REPLY = "need_rly";
    private static final String EXTRA_MSG_LIST_DATA = "extra_msg_lists_data";
    private static final String EXTRA_NAME_TAG_DATA = "extra_name_tag_data";

    private DisplayMetrics displayMetrics;
    private LayoutInflater inflater;

    private TextView titleView;// 标题
    private TextView detailToggle;
    private TextView senderView;
    private TextView timeView;

    private MailPersonsFlowLayout toContainer;
    private MailPersonsFlowLayout ccContainer;
    private MailPersonsFlowLayout bcContainer;

    /**
     * The message on screen; both load tasks, the download listener and the event handlers read or
     * replace its parts, and switchMessage swaps it for another list entry before reloading.
     */
    private MailUserMessage mailUserMessage;
    private MessageWebView webView;
    private TextView replyButton;
    private TextView forwardButton;
    private TextView replyAllButton;
    private TextView transmitButton;

    private ViewGroup attachContainer;
    private StandDialog actionDialog;

    private View headerView;
    private View bottomEdit;
    private ImageView starIcon;
    /**
     * Only one pair of load tasks is kept; startLoadTasks cancels the previous pair before
     * starting new ones, and onDestroy cancels whatever pair is left.
     */
    private LoadMailMsgHtmlTask htmlTask;
    private LoadMailMsgAttachTask attachTask;
    private MyDialogConfirm confirmDialog;
    private String sender;
    /**
     * When false, initViews hides the bottom edit bar; it defaults to true when the intent has no
     * such extra.
     */
    private boolean needReply = true;// 是否需要回复

    /**
     * Neighbouring entries received through onEventAtTransforMsgAtEvent; the list may mix mail and
     * non-mail entries, and switchMessage passes over the non-mail ones.
     */
    private ArrayList<MailUserMessage> messageList;
    private Button backButton;
    private TextView titleBarTitle;
    private ImagePressView nextButton;
    private ImagePressView lastButton;
    private LinearLayout changeContainer;

    private View toBg;
    private View ccBg;
    private View bcBg;
    private View timeBg;
    private final String tag = "MaildetailsActivity";
    private String nameTagData = "";
    /**
     * Position of mailUserMessage in messageList; -1 means it has not been located yet, and
     * switchMessage searches for it by id on first use.
     */
    private int currentIndex = -1;
    /**
     * Set while a shareContent worker runs, so a second tap only shows a loading toast instead of
     * starting another capture.
     */
    private boolean sharing = false;

    /**
     * Contacts keyed by the raw address string, filled by loadSender and loadRecipients; they
     * label the sender, feed the recipient flow layouts and become the participant list handed to
     * FastMeetTask.
     */
    private HashMap<String, LinkUser> linkUsers = new HashMap<>();
    /**
     * Download descriptors keyed by the hash code of each attachment URI, the same int stored as
     * the attachment's email_attach_id, so onClick can find what to download for a clicked row.
     */
    private HashMap<Integer, AttachmentViewInfo> attachmentInfos = new HashMap<>();

    /**
     * Scratch buffer for joining decoded container texts in loadMailAttachments; it is reset
     * before and after each use so text from one load never leaks into the next.
     */
    private StringBuffer contentBuffer = new StringBuffer();

    /**
     * One listener instance serves every loadMessage call, so its callbacks compare UIDs to drop
     * results for a message that is no longer on screen.
     */
    private DownloadMessageListener downloadListener = new DownloadMessageListener();

    private String pendingText = "";

    /**
     * Handler keyed on msg.what: 0 binds the title and sender as bindHeader does, 1 binds star and
     * body as bindContent does, 2 rebuilds the attachment rows and 6 clears them. It holds the
     * activity weakly so queued messages do not keep a finished activity alive, and does nothing
     * once the activity has been collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MaildetailsActivity> activityRef;

        public MyHandler(MaildetailsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MaildetailsActivity activity = activityRef.get();
            if (activity != null) {
                MailUserMessage mailUserMessage = activity.mailUserMessage;
                switch (msg.what) {
                    case 0:
                        activity.titleBarTitle.setText(activity.sender);
                        // 标题
                        if (TextUtils.isEmpty(activity.mailUserMessage.getMailMessage().getTitle())) {
                            activity.titleView.setText(activity
                                    .getString(R.string.email_description_noTitle));
                        } else {
                            activity.titleView.setText(activity.mailUserMessage.getMailMessage()
                                    .getTitle());
                        }

                        // 发件人
                        String sendemail = activity.mailUserMessage.getMailMessage().getSender();
                        if (!TextUtils.isEmpty(sendemail)) {
                            LinkUser user = activity.linkUsers.get(sendemail);
                            if (user == null) {
                                user = new LinkUser();
                                user.setEmail(sendemail);
                                activity.linkUsers.put(sendemail, user);
                            }
                            activity.senderView.setTag(user);
                            activity.senderView.setText(user.getUserVirtualEmailName());
                        }
                        activity.showDetailHeader(false);
                        break;
                    case 1:
                        if (mailUserMessage.getMailMessage().getFlagStar() == 1) {
                            activity.starIcon.setVisibility(View.VISIBLE);
                        } else {
                            activity.starIcon.setVisibility(View.INVISIBLE);
                        }

                        if (TextUtils.isEmpty(mailUserMessage.getMailMessage().getContent())
                                || "<html><head/><body></body></html>".contentEquals(mailUserMessage.getMailMessage().getContent()
                                .trim())
                                || "".contentEquals(mailUserMessage.getMailMessage().getContent().trim())) {
                            activity.setWebContent(mailUserMessage.getMailMessage()
                                    .getPreviewContent());
                        } else {
                            activity.setWebContent(mailUserMessage.getMailMessage().getContent());
                        }
                        break;
                    case 2:
                        activity.showAttachments();
                        break;
                    case 6:
                        activity.attachContainer.removeAllViews();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private final String titleTag = "title_tag";
    private final String attachTag = "attach_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initIntentData must run before initViews because the title text and the bottom bar
        // depend on sender and needReply; the load tasks start only after the views exist, since
        // their onPostExecute binds into them.
        setContentView(R.layout.email_detail2);
        initIntentData();
        displayMetrics = getResources().getDisplayMetrics();
        initViews();
        bindListeners();
        startLoadTasks();

        // Registration comes before the notice post so that an action_recive_data event posted in
        // response can reach onEventAtTransforMsgAtEvent; the notice carries nameTagData, which is
        // an empty string rather than null when the extra is missing.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new AtTransforMsgAtEvent(AtTransforMsgAtEvent.action_notice, nameTagData, null));
    }

    /**
     * 读取intent中传入的数据
     */
    private void initIntentData() {
        Intent intent = getIntent();

        // The message arrives serialized in the intent; it is null when the intent was built with
        // a null account, because buildIntent then writes no message extra.
        mailUserMessage = (MailUserMessage) intent.getSerializableExtra(EXTRA_EMAIL_MSG_JSON);
        sender = intent.getStringExtra(EXTRA_SENDER);
        needReply = intent.getBooleanExtra(EXTRA_NEED_REPLY, true);

        nameTagData = intent.getStringExtra(EXTRA_NAME_TAG_DATA);
        if (TextUtils.isEmpty(nameTagData)) {
            nameTagData = "";
        }
    }

    private void startLoadTasks() {
        // Cancelling the old tasks first keeps results for a previous message from binding after
        // switchMessage or a finished download restarts loading. The two new tasks run
        // independently, so header and body may bind before or after the attachment rows.
        if (htmlTask != null) {
            htmlTask.cancel(true);
            htmlTask = null;
        }

        if (attachTask != null) {
            attachTask.cancel(true);
            attachTask = null;
        }

        htmlTask = new LoadMailMsgHtmlTask();
        htmlTask.execute();

        attachTask = new LoadMailMsgAttachTask();
        attachTask.execute();
    }

    /**
     * Runs inside LoadMailMsgAttachTask. It resolves the mail's attachment rows, from the app
     * database for outbox mail or from the decoded stored message otherwise, and along the way
     * marks an unread stored message read and fills an empty body from the decoded text.
     */
    private void loadMailAttachments() throws MessagingException, DbException {

        // Clearing first keeps attachmentInfos limited to the current message; it is refilled only
        // when a stored message is found below, so outbox mail ends with no descriptors and its
        // rows cannot start a download.
        attachmentInfos.clear();
        // 本地邮箱
        if (mailUserMessage.getMailMessage().getFolderId() == MailSendController.OUTBOX_FOLDER_ID) {
            if (mailUserMessage.getMailMessage().isHasAttach()) {
                List<MailAttachment> attachList = MyApplication.getInstance().getDbUtilsByEmail(mailUserMessage.getMailMessage().getEmail())
                        .findAll(Selector.from(MailAttachment.class)
                                .where("emailId", "=", mailUserMessage.getMailMessage().getId()));
                mailUserMessage.setAttachs(attachList);
            }

        } else {

            // 找到相同的account
            String folderName = MessageLocalController.getInstance(getApplication()).getFolderNameById(mailAccount, mailUserMessage.getMailMessage().getFolderId());

            LocalMessage message = null;
            // 非当前账户
            if (!mailAccount.getEmail().equals(mailUserMessage.getMailMessage().getEmail())) {
                Account messageAccount = LogController.getInstance(getApplication()).findAccountByEmail(mailUserMessage.getMailMessage().getEmail());
                String messageFolderName = MessageLocalController.getInstance(getApplication()).getFolderNameById(messageAccount, mailUserMessage.getMailMessage().getFolderId());
                if (messageAccount != null) {
                    message = MessageLocalController.getInstance(MyApplication.getInstance()).getLocalMessage(messageAccount, messageFolderName, mailUserMessage.getMailMessage().getUuid());
                }
            } else {
                message = MessageLocalController.getInstance(MyApplication.getInstance()).getLocalMessage(mailAccount, folderName, mailUserMessage.getMailMessage().getUuid());
            }

            if (message != null) {
                MailMessage mailMessage = mailUserMessage.getMailMessage();

                // Marking read updates the store, the cached MailMessage, the app database through
                // a queued DbUpdateObjHandler, and then posts a prompt event and a read-update
                // event; setting readState to 1 here means a later load of the same object skips
                // this block.
                if (mailMessage.getReadState() != 1) {
                    // 设置已读
                    markMessageSeen(message.getId());
                    mailMessage.setReadState(1);
                    DbUpdateObj dbUpdateObj = new DbUpdateObj();
                    dbUpdateObj.setMsgType(1003);
                    Message msg = new Message();
                    msg.obj = mailMessage;
                    dbUpdateObj.setMsg(msg);
                    ((MyApplication) getApplication()).getTaskWorker().enqueue(new DbUpdateObjHandler(getApplicationContext(), dbUpdateObj));
                    EventBus.getDefault().post(new NewMsgPtomptEvent("new_emial_msg", 0));
                    EventBus.getDefault().post(new MailMsgUpdateEvent(mailMessage, MailMsgUpdateEvent.ACTION_MAIL_UPDATE_READ));
                }

                // Decoding turns the stored message into view containers, each with text and
                // optional attachment infos; with no containers there is nothing to fill and the
                // method returns before touching content or attachments.
                MessageViewInfo messageInfo = LocalMessageExtractor.decodeMessageForView(MyApplication.getInstance(), message, new MessageCryptoAnnotations());
                List<MessageViewInfo.MessageViewContainer> list = messageInfo.containers;

                if (list == null || list.size() == 0) {
                    return;
                }

                contentBuffer.setLength(0);
                // Without attachments the body is filled only when it is empty, by joining every
                // container's text in order; an existing content string is never overwritten.
                if (!mailUserMessage.getMailMessage().isHasAttach()) {

                    if (TextUtils.isEmpty(mailUserMessage.getMailMessage().getContent())) {
                        for (int i = 0; i < list.size(); i++) {
                            contentBuffer.append(list.get(i).text);
                        }
                        mailUserMessage.getMailMessage().setContent(contentBuffer.toString());
                        contentBuffer.setLength(0);
                    }

                } else {
                    // 本有附件
                    List<MailAttachment> attachList = mailUserMessage.getAttachs();
                    MailMessage inServiceMsg = mailUserMessage.getMailMessage();

                    if (attachList == null) {
                        attachList = new ArrayList<>();
                    }

                    // An empty attachment list means no rows exist yet, so rows are built from the
                    // decoded infos and persisted once through MailUserMessageUpdateHandler; a
                    // non-empty list is kept as is and only the download descriptors are indexed.
                    if (attachList.size() == 0) {
                        // 补充附件
                        for (int i = 0; i < list.size(); i++) {
                            List<AttachmentViewInfo> infos = list.get(i).attachments;
                            contentBuffer.append(list.get(i).text);
                            if (infos != null) {
                                for (AttachmentViewInfo info : infos) {
                                    MailAttachment attachment = new MailAttachment();
                                    attachment.setEmailId(inServiceMsg.getId());
                                    attachment.setEmail(inServiceMsg.getEmail());
                                    // The id is the URI hash code widened to long; for a hash of
                                    // -5 the id is -5L, and onClick and updateAttachProgress call
                                    // intValue() to get -5 back for the attachmentInfos lookup and
                                    // for row matching.
                                    attachment.setEmail_attach_id((long) info.uri.hashCode());// 使用uri的hashcode作为附件id
                                    attachment.setName(info.displayName);
                                    attachment.setType(FileTypeUtil.getFileType(attachment.getName()));
                                    attachment.setStatus(1);
                                    attachment.setSize((int) info.size);
                                    attachment.setComeFrom(inServiceMsg.getSender());
                                    attachment.setTime(inServiceMsg.getTime());

                                    attachment.setSize((int) info.size);

                                    // The path is Constant.MAIL_ATTACHMENT_ROOT, then the account email, a separator
                                    // and the cleaned file name.
                                    attachment.setPath(Constant.MAIL_ATTACHMENT_ROOT + attachment.getEmail() + File.separator + attachmentFileName(attachment.getName()));// 设置附件存放路径

                                    attachList.add(attachment);
                                    mailUserMessage.setAttachs(attachList);
                                    attachmentInfos.put(info.uri.hashCode(), info);
                                }
                            }
                        }

                        if (TextUtils.isEmpty(mailUserMessage.getMailMessage().getContent())) {
                            mailUserMessage.getMailMessage().setContent(contentBuffer.toString());
                        }
                        MyApplication.getInstance().getTaskWorker().enqueue(new MailUserMessageUpdateHandler(MyApplication.getInstance(), mailUserMessage));

                    } else {
                        // 有更新下附件内容
                        for (int i = 0; i < list.size(); i++) {
                            List<AttachmentViewInfo> infos = list.get(i).attachments;// 获取附件内容
                            contentBuffer.append(list.get(i).text);

                            if (infos != null) {
                                for (AttachmentViewInfo info : infos) {
                                    attachmentInfos.put(info.uri.hashCode(), info);
                                }
                            }
                        }
                        if (TextUtils.isEmpty(mailUserMessage.getMailMessage().getContent())) {
                            mailUserMessage.getMailMessage().setContent(contentBuffer.toString());
                        }

                    }
                    contentBuffer.setLength(0);

                }

            }
        }

    }

    /**
     * Keeps only the last path segment of an attachment name so the stored path ends in a single
     * file name under the account folder: "docs/a.pdf" becomes "a.pdf", a bare "." becomes "_" and
     * ".." becomes "__". A null name stays null.
     */
    private static String attachmentFileName(String name) {
        if (name == null) {
            return null;
        }
        String fileName = new File(name).getName();
        if (".".equals(fileName) || "..".equals(fileName)) {
            return fileName.replace('.', '_');
        }
        return fileName;
    }

    /**
     * Returns false only when the message's account has a store URI beginning with "imap"; any
     * other scheme, an empty URI or no matching account gives true, and downloadAttachment then
     * reloads the whole message instead of queuing one attachment.
     */
    private boolean isLocalStore() {
        boolean isLocalStoreFlag = true;
        Account account = LogController.getInstance(getApplication()).findAccountByEmail(mailUserMessage.getMailMessage().getEmail());

        if (account != null) {
            String storeUri = account.getStoreUri();
            Log.debug(tag, "storeUri:" + storeUri);
            if (!TextUtils.isEmpty(storeUri) && storeUri.startsWith("imap")) {
                isLocalStoreFlag = false;
            }
        }
        return isLocalStoreFlag;
    }

    /**
     * Results arrive on downloadListener. A message from another account is always fetched
     * remotely through that account, and nothing is requested when no account matches; for the
     * current account, isLoadFromServer chooses a remote fetch or a local load.
     */
    private void loadMessage(boolean isLoadFromServer) {
        String folderName = MessageLocalController.getInstance(getApplication()).getFolderNameById(mailAccount, mailUserMessage.getMailMessage().getFolderId());
        if (!mailAccount.getEmail().equals(mailUserMessage.getMailMessage().getEmail())) {
            Account account = LogController.getInstance(getApplication()).findAccountByEmail(mailUserMessage.getMailMessage().getEmail());
            String messageFolderName = MessageLocalController.getInstance(getApplication()).getFolderNameById(account, mailUserMessage.getMailMessage().getFolderId());
            if (account != null) {
                MessagingController.getInstance(getApplication())
                        .loadMessageForViewRemote(account, messageFolderName, mailUserMessage.getMailMessage().getUuid(), downloadListener);
            }
        } else {
            if (isLoadFromServer) {
                MessagingController.getInstance(getApplication())
                        .loadMessageForViewRemote(mailAccount, folderName, mailUserMessage.getMailMessage().getUuid(), downloadListener);
            } else {
                MessagingController.getInstance(getApplication()).loadMessageForView(mailAccount, folderName, mailUserMessage.getMailMessage().getUuid(), downloadListener);
            }
        }
    }

    /**
     * Marks one stored message id as seen in whichever account owns the message's address,
     * mirroring the account choice used when the message was looked up.
     */
    private void markMessageSeen(long id) {
        List<Long> list = new ArrayList<>();
        list.add(id);
        if (!mailAccount.getEmail().equals(mailUserMessage.getMailMessage().getEmail())) {
            Account messageAccount = LogController.getInstance(getApplication()).findAccountByEmail(mailUserMessage.getMailMessage().getEmail());
            MessageLocalController.getInstance(MyApplication.getInstance()).setMessagesSeen(messageAccount, list);
        } else {
            MessageLocalController.getInstance(MyApplication.getInstance()).setMessagesSeen(mailAccount, list);
        }
    }

    private class DownloadMessageListener extends MessagingListener {

        /**
         * Drops results whose UID differs from the message now shown, since the shared listener
         * may still report a load started before switchMessage. Otherwise the fetched content is
         * merged into mailUserMessage, attachment rows are rebuilt on the UI thread and the body
         * is rebound.
         */
        @Override
        public void loadMessageForViewFinished(Account account, String folder, String uid, LocalMessage message) {
            Log.info(tag, "load Mail msg ok:" + uid);
            if (!message.getUid().equals(mailUserMessage.getMailMessage().getUuid())) {
                Log.info(tag, "uid not same:" + mailUserMessage.getMailMessage().getUuid());
                return;
            }

            MessageLocalController.getInstance(getApplicationContext()).fillMailContent(mailUserMessage.getMailMessage().getEmail(), mailUserMessage, message);
            if (mailUserMessage != null) {
                if (mailUserMessage.getMailMessage().isHasAttach()) {
                    MaildetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAttachments();
                        }
                    });
                }

                bindContent();
            }
        }

        @Override
        public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t) {
            Log.info(tag, "download failed:" + uid + ";src uid:" + mailUserMessage.getMailMessage().getUuid());
            if (!uid.equals(mailUserMessage.getMailMessage().getUuid())) {
                Log.info(tag, "uid not same:" + mailUserMessage.getMailMessage().getUuid());
                return;
            } else {

                if (mailUserMessage.getAttachs() != null && mailUserMessage.getAttachs().size() > 0) {
                    MailAttachment attachment = mailUserMessage.getAttachs().get(0);
                    EventBus.getDefault().post(new EmailAttachDownloadEvent(EmailAttachDownloadEvent.type_attach_downloadfail, attachment));
                }

                MaildetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortToast(currentActivity,
                                getString(R.string.email_attach_download_fail_text));
                    }
                });
            }
        }
    }

    @SuppressLint({"JavascriptInterface", "NewApi"})
    private void initViews() {
        inflater = LayoutInflater.from(this);
        // ---------标题
        View rlHeard = findViewById(R.id.main_title);
        rlHeard.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) rlHeard.findViewById(R.id.title_bar_back);
        backButton.setBackgroundResource(R.drawable.button_personal_mdfback_sel);
        backButton.setVisibility(View.VISIBLE);
        titleBarTitle = (TextView) rlHeard.findViewById(R.id.title_bar_title);
        titleBarTitle.setText(sender);

        changeContainer = (LinearLayout) rlHeard.findViewById(R.id.changeContainer);
        nextButton = (ImagePressView) rlHeard.findViewById(R.id.right_bar_next);
        lastButton = (ImagePressView) rlHeard.findViewById(R.id.right_bar_last);
        // During onCreate messageList has not been received yet, so the switcher starts hidden;
        // onEventAtTransforMsgAtEvent shows it once a list with more than one entry arrives.
        if (messageList != null && messageList.size() > 1) {
            changeContainer.setVisibility(View.VISIBLE);
        } else {
            changeContainer.setVisibility(View.GONE);
        }
        // -------------标题

        headerView = findViewById(R.id.html_title);

        starIcon = (ImageView) headerView.findViewById(R.id.star_Icon);
        titleView = (TextView) headerView.findViewById(R.id.email_main);

        senderView = (TextView) headerView.findViewById(R.id.senderBgContent);

        toBg = headerView.findViewById(R.id.toBg);
        toContainer = (MailPersonsFlowLayout) headerView.findViewById(R.id.toContainer);

        detailToggle = (TextView) headerView.findViewById(R.id.detail_text);

        ccBg = headerView.findViewById(R.id.ccBg);
        ccContainer = (MailPersonsFlowLayout) headerView.findViewById(R.id.ccContainer);

        bcBg = headerView.findViewById(R.id.bcBg);
        bcContainer = (MailPersonsFlowLayout) headerView.findViewById(R.id.bcContainer);

        timeBg = headerView.findViewById(R.id.timeBg);
        timeView = (TextView) headerView.findViewById(R.id.timeBgContent);

        // The toggle's tag holds the current expanded state as a Boolean, starting collapsed; each
        // click flips it and shows or hides the time and recipient rows to match.
        detailToggle.setTag(false);
        detailToggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isShowDetial = (Boolean) detailToggle.getTag();
                detailToggle.setTag(!isShowDetial);
                if (isShowDetial) {
                    showDetailHeader(false);
                } else {
                    showDetailHeader(true);
                }
            }
        });

        attachContainer = (ViewGroup) findViewById(R.id.html_footer);
        replyButton = (TextView) findViewById(R.id.mailEdit);
        forwardButton = (TextView) findViewById(R.id.zhuanfa);
        replyAllButton = (TextView) findViewById(R.id.mailRlyALL);
        transmitButton = (TextView) findViewById(R.id.transmitToMeet);
        transmitButton.setVisibility(View.VISIBLE);
        bottomEdit = findViewById(R.id.bottome_edit);
        if (!needReply) {
            bottomEdit.setVisibility(View.GONE);
        }

        webView = (MessageWebView) findViewById(R.id.htmlWebView);
        webView.configure();
        webView.blockNetworkData(false);
        WebSettings settings = webView.getSettings();

        // setDisplayZoomControls exists only from Honeycomb on, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }

        // 在webview上显示的缩放比例,当网页里的字太小时请调整此处的值,如果觉得字太大,也请调整此处的值
        int densityDpi = displayMetrics.densityDpi;
        Log.info("MaildetailsActivity", "屏幕宽度:" + densityDpi);
        // 640 dpi gives 160, 480 gives 140, 320 gives 100 and 240 gives 25.
        if (densityDpi > 650) {
            webView.setInitialScale(190);
        } else if (densityDpi > 520) {
            webView.setInitialScale(160);
        } else if (densityDpi > 450) {
            webView.setInitialScale(140);
        } else if (densityDpi > 300) {
            webView.setInitialScale(100);
        } else {
            webView.setInitialScale(25);
        }

    }

    /**
     * Every body update, from bindContent and from the handler, goes through
     * MessageWebView.setText.
     */
    private void setWebContent(String content) {
        webView.setText(content);
    }

    @SuppressLint("NewApi")
    private void bindListeners() {
        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // switchMessage(false) moves forward and switchMessage(true) moves back; both
                // buttons show the same last-item toast when no further mail entry exists in that
                // direction.
                if (!switchMessage(false)) {
                    ToastUtil.showShortToast(currentActivity, getString(R.string.tip_the_last_one));
                }
            }
        });

        lastButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!switchMessage(true)) {
                    ToastUtil.showShortToast(currentActivity, getString(R.string.tip_the_last_one));
                }
            }
        });

        toContainer.setTagClickListener(tagClickListener);
        ccContainer.setTagClickListener(tagClickListener);
        bcContainer.setTagClickListener(tagClickListener);

        // The sender label shares the recipient tags' handlers; its tag is the LinkUser set in
        // bindHeader, so taps before binding find no tag and do nothing.
        senderView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tagClickListener.onTagClick(v);
            }
        });

        senderView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                tagClickListener.onTagLongClick(v);
                return true;
            }
        });

        starIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        titleBarTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(PersonalActivity.createIntent(currentActivity, sender, PersonalActivity.MODE_CONTACT));
            }
        });
        backButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        replyAllButton.setOnClickListener(this);
        transmitButton.setOnClickListener(this);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("http://") || url.startsWith("https:")) {
                    startActivity(HtmlActivity.newIntent(MaildetailsActivity.this, url, "", false));
                } else if (url.startsWith("mailto:")) {
                    try {

                        // The mailto target is URL-decoded as UTF-8, copied to the clipboard and
                        // used as the only recipient of a new compose screen; a decoding failure
                        // just prints the stack trace and opens nothing.
                        String email = URLDecoder.decode(url.replaceFirst("mailto:", "").trim(), "utf-8");
                        TextCustomUtils.copyToClipboard(email, MaildetailsActivity.this);
                        ToastUtil.showShortToast(currentActivity, getString(R.string.email_address_copy));
                        WriteEmailSet writeEmailSet = WriteEmailSet.generateOnlyReciverData(email);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_write_init_setting", writeEmailSet);
                        openActivity(WriteEmailActivity.class, bundle);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else if (url.startsWith("tel:")) {

                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if ("about:blank".contentEquals(url)) {
                }
            }

        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering, cancelling both load tasks and stopping every progress ring keep late
        // events and task results from acting on this destroyed screen.
        EventBus.getDefault().unregister(this);
        if (htmlTask != null) {
            htmlTask.cancel(true);
        }

        if (attachTask != null) {
            attachTask.cancel(true);
        }
        stopAttachProgress();
    }

    /**
     * Returns false without changes when there is no list of at least two entries or no further
     * mail entry in the chosen direction. On success it sets mailUserMessage and sender, drops the
     * skipped non-mail entries from messageList and restarts both load tasks outside the lock.
     */
    private boolean switchMessage(boolean isPre) {

        synchronized (this) {
            if (messageList == null || messageList.size() <= 1) {
                return false;
            }

            // currentIndex is located lazily by matching a mail entry with the shown message's id;
            // if nothing matches it stays -1, so a forward step starts at index 0 while a backward
            // step reaches -2, is undone and fails.
            if (currentIndex == -1) {
                for (int i = 0; i < messageList.size(); i++) {
                    if (messageList.get(i).getMailMessage().isMail()
                            && messageList.get(i).getMailMessage().getId() == mailUserMessage.getMailMessage().getId()) {
                        currentIndex = i;
                        break;
                    }
                }
            }

            List<MailUserMessage> notMailMsgs = new ArrayList<>();

            // Steps one place at a time, passing over non-mail entries: in [mailA, note, mailB]
            // with mailA shown, a forward step visits the note at 1, records it, and stops on
            // mailB at 2. Running off either end undoes the last step and returns false without
            // removing recorded entries.
            do {
                if (isPre) {
                    currentIndex--;
                } else {
                    currentIndex++;
                }

                if (currentIndex < 0 || currentIndex >= messageList.size()) {
                    if (isPre) {
                        currentIndex++;
                    } else {
                        currentIndex--;
                    }
                    return false;
                }

                if (!messageList.get(currentIndex).getMailMessage().isMail()) {
                    notMailMsgs.add(messageList.get(currentIndex));
                }
            } while (!messageList.get(currentIndex).getMailMessage().isMail());

            mailUserMessage = messageList.get(currentIndex);
            sender = mailUserMessage.getMailMessage().getSender();
            messageList.removeAll(notMailMsgs);
        }
        startLoadTasks();
        return true;
    }

    /**
     * tag点击监听
     */
    private OnTagClickListener tagClickListener = new OnTagClickListener() {

        @Override
        public void onTagClick(View v) {
            LinkUser linkUser = (LinkUser) v.getTag();
            if (linkUser != null) {
                startActivity(PersonalActivity.createIntent(currentActivity, linkUser.getEmail(), PersonalActivity.MODE_CONTACT));
            }
        }

        @Override
        public void onTagLongClick(View v) {
            LinkUser linkUser = (LinkUser) v.getTag();
            if (linkUser != null) {
                TextCustomUtils.copyToClipboard(linkUser.getEmail(), currentActivity);
                ToastUtil.showShortToast(currentActivity, getString(R.string.title_email_address_copy));
            }

        }
    };

    /**
     * Splits the comma-separated receiver field, resolves each address against the contacts of the
     * message's own account and records every entry in linkUsers under the raw address. When the
     * field is empty, a single entry built from the to-person field is returned but not stored in
     * linkUsers.
     */
    private List<LinkUser> loadRecipients() {
        List<LinkUser> list = new ArrayList<>();
        String receivers = mailUserMessage.getMailMessage().getReceiver();
        if (!TextUtils.isEmpty(receivers)) {

            String[] users = receivers.split(",");
            for (String user : users) {
                LinkUser linkUser = PersonController.getInstance(getApplicationContext()).getLinkUserFromAccount(user, mailUserMessage.getMailMessage().getEmail());
                if (linkUser == null) {
                    linkUser = new LinkUser();
                    linkUser.setEmail(user);
                }
                list.add(linkUser);
                linkUsers.put(user, linkUser);
            }
        }

        if (list.size() == 0) {
            String recipients = mailUserMessage.getMailMessage().getToPerson();
            LinkUser linkUser = PersonController.getInstance(getApplicationContext()).getLinkUserFromAccount(recipients, mailUserMessage.getMailMessage().getEmail());
            if (linkUser == null) {
                linkUser = new LinkUser();
                linkUser.setEmail(mailUserMessage.getMailMessage().getToPerson());
            }
            list.add(linkUser);
        }

        return list;
    }

    /**
     * Stores the sender under its raw address so bindHeader can show the contact name; an address
     * with no matching contact still gets a bare LinkUser.
     */
    private void loadSender() {
        String sendemail = mailUserMessage.getMailMessage().getSender();
        LinkUser linkUser = PersonController.getInstance(getApplicationContext()).getLinkUserFromAccount(sendemail, mailUserMessage.getMailMessage().getEmail());
        if (linkUser == null) {
            linkUser = new LinkUser();
            linkUser.setEmail(sendemail);
        }
        linkUsers.put(sendemail, linkUser);
    }

    /**
     * Called from the attachment task's onPostExecute and from runOnUiThread in the download
     * listener, and synchronized. It clears the container first so repeated calls do not duplicate
     * rows, and tags each row with its MailAttachment, which onClick and the progress methods use
     * to find it. A null list leaves existing rows in place.
     */
    private synchronized void showAttachments() {
        List<MailAttachment> attachs = mailUserMessage.getAttachs();
        if (attachs != null) {
            attachContainer.removeAllViews();

            for (int i = 0; i < attachs.size(); i++) {

                Log.info(tag, "开始添加view" + attachs.get(i).getEmail_attach_id());
                View attachView;
                // Type 7 uses the mail_detial_img_itme layout with a preview loaded by
                // AttahcImgLoader; every other type uses the generic row, whose icon comes from
                // ImgAttachDefaultUtils by type and path.
                switch (attachs.get(i).getType()) {
                    case 7:
                        attachView = inflater.inflate(R.layout.mail_detial_img_itme, null);
                        ((TextView) attachView.findViewById(R.id.name)).setText(attachs.get(i).getName());
                        ((TextView) attachView.findViewById(R.id.size)).setText(SizeFormatter
                                .formatSize(this, attachs.get(i).getSize()));
                        AttahcImgLoader.displayAttachment(false,
                                (ImageView) attachView.findViewById(R.id.img), attachs.get(i), displayImageOptions, imageLoadingListener);
                        attachView.setOnClickListener(this);
                        attachView.setTag(attachs.get(i));
                        attachContainer.addView(attachView);
                        break;

                    default:
                        attachView = inflater.inflate(R.layout.email_detaileattach_itme, null);
                        ((TextView) attachView.findViewById(R.id.name)).setText(attachs.get(i).getName());
                        ((TextView) attachView.findViewById(R.id.content)).setText(SizeFormatter
                                .formatSize(this, attachs.get(i).getSize()));
                        attachView.setOnClickListener(this);

                        // 在这儿添加下图片处理逻辑
                        ImageView headIcon = (ImageView) attachView.findViewById(R.id.headicon);
                        if (attachs.get(i).getType() == 7) {// 图片类型
                            AttahcImgLoader.displayAttachment(false, headIcon, attachs.get(i), displayImageOptions, imageLoadingListener);
                        } else {
                            ImgAttachDefaultUtils.setAttachmentIcon(headIcon, attachs.get(i).getType(), attachs.get(i).getPath());
                        }
                        Log.info(tag, "添加view结束");
                        attachView.setTag(attachs.get(i));
                        attachContainer.addView(attachView);
                        break;
                }

            }
        }

    }

    /**
     * Starts the install intent only when a file exists at apkPath; otherwise nothing happens.
     */
    public void installApk(String apkPath, String fileName) {
        Log.info(apkPath, "install path:" + apkPath);
        File path = new File(apkPath);
        if (path.exists()) {
            startActivity(InstallUtil.buildInstallIntent(apkPath));
        }
    }

    /**
     * Collapsed, it hides the time and all three recipient rows. Expanded, it shows the formatted
     * time and each of To, Cc and Bcc that has text; when all three are empty, the to-person field
     * fills the To row instead.
     */
    private void showDetailHeader(boolean isShow) {
        if (isShow) {
            detailToggle.setText(getString(R.string.email_detial_title_info_hide));
            timeBg.setVisibility(View.VISIBLE);
            timeView.setText(DateUtils.formatDateTime(new Date(mailUserMessage.getMailMessage().getTime())));

            boolean isSetContainer = false;

            String receiver = mailUserMessage.getMailMessage().getSourceEmailReceiver();
            if (!TextUtils.isEmpty(receiver)) {
                toBg.setVisibility(View.VISIBLE);
                fillRecipients(toContainer, receiver);
                isSetContainer = true;
            }

            String receiverCC = mailUserMessage.getMailMessage().getSourceEmailReceiverCC();
            if (!TextUtils.isEmpty(receiverCC)) {
                ccBg.setVisibility(View.VISIBLE);
                fillRecipients(ccContainer, receiverCC);
                isSetContainer = true;
            } else {
                ccBg.setVisibility(View.GONE);
            }

            String receiverBC = mailUserMessage.getMailMessage().getSourceEmailReceiverBC();
            if (!TextUtils.isEmpty(receiverBC)) {
                bcBg.setVisibility(View.VISIBLE);
                fillRecipients(bcContainer, receiverBC);
                isSetContainer = true;
            } else {
                bcBg.setVisibility(View.GONE);
            }

            if (!isSetContainer) {
                String receiverName = mailUserMessage.getMailMessage().getToPerson();
                if (!TextUtils.isEmpty(receiverName)) {
                    ccBg.setVisibility(View.GONE);
                    bcBg.setVisibility(View.GONE);
                    toBg.setVisibility(View.VISIBLE);
                    fillRecipients(toContainer, receiverName);
                }
            }

        } else {
            detailToggle.setText(getString(R.string.email_detial_title_info));
            timeBg.setVisibility(View.GONE);
            toBg.setVisibility(View.GONE);
            ccBg.setVisibility(View.GONE);
            bcBg.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds a flow layout from a comma-separated string, reusing contacts already loaded into
     * linkUsers and making bare entries for the rest, so names appear only for addresses loaded
     * earlier.
     */
    private void fillRecipients(MailPersonsFlowLayout container, String recipients) {
        container.removeAllViews();
        String[] users = recipients.split(",");
        for (String user : users) {
            LinkUser linkUser = linkUsers.get(user);
            if (linkUser == null) {
                linkUser = new LinkUser();
                linkUser.setEmail(user);
            }
            container.addLinkUser(linkUser);
        }
    }

    /**
     * 底部弹窗显示
     */
    private void showActionDialog(int mode) {
        hideKeyboard();
        if (mode == 2) {
            if (this.actionDialog == null) {
                this.actionDialog = new StandDialog(this,
                        R.style.framedialog);
            }
            String[] texts = new String[3];
            texts[0] = getString(R.string.popup_star_email_star);
            texts[1] = getString(R.string.mail_detail_shareTo);
            texts[2] = getString(R.string.personalinfo_chatMeet);

            // The dialog's tag records the star state when the menu opened, 1 when starred and
            // null otherwise; onItem0Clicked reads it to choose between starring and unstarring,
            // then updates the store, the cached flag, the icon and posts the matching event.
            if (mailUserMessage.getMailMessage().getFlagStar() == 1) {
                actionDialog.setTag(1);
                texts[0] = getString(R.string.popup_star_email_star_cancle);
            } else {
                actionDialog.setTag(null);
                texts[0] = getString(R.string.popup_star_email_star);
            }
            this.actionDialog.setTitleText(getString(R.string.title_collect_share))
                    .setMode(3).setTexts(texts);
            this.actionDialog.setClickListener(new BottomStandDilogListener() {
                @Override
                public void onItem0Clicked(View v) {
                    if (actionDialog.getTag() == null) {
                        //执行标星
                        MailLocalMsgOperateController.getInstance().updateStarFlag(userLocal.getEmail(), mailUserMessage.getMailMessage().getId(), true);
                        mailUserMessage.getMailMessage().setFlagStar(1);
                        starIcon.setVisibility(View.VISIBLE);
                        EventBus.getDefault().post(new MailMsgUpdateEvent(mailUserMessage, MailMsgUpdateEvent.ACTION_MAIL_UPDATE_STAR));

                    } else {
                        //取消标星
                        MailLocalMsgOperateController.getInstance().updateStarFlag(userLocal.getEmail(), mailUserMessage.getMailMessage().getId(), false);
                        mailUserMessage.getMailMessage().setFlagStar(0);

                        EventBus.getDefault().post(new MailMsgUpdateEvent(mailUserMessage, MailMsgUpdateEvent.ACTION_MAIL_UPDATE_CANCLE_STAR));
                        starIcon.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onItem1Clicked(View v) {
                    showActionDialog(1);
                }

                @Override
                public void onItem2Clicked(View v) {
                    // The meeting is started with every contact currently in linkUsers, which
                    // holds the sender and the recipients loaded by the last html task.
                    ArrayList<LinkUser> recipients = new ArrayList<>(
                            linkUsers.values());

                    new FastMeetTask(MaildetailsActivity.this.currentActivity, mailUserMessage.getMailMessage()
                            .getUniqueTheme(), recipients).execute();
                }
            });
            this.actionDialog.show();
        } else if (mode == 1) {
            if (this.actionDialog == null) {
                this.actionDialog = new StandDialog(this,
                        R.style.framedialog);
            }
            String[] texts = new String[3];
            texts[0] = getString(R.string.mail_detail_shareTo_WX_text);
            texts[1] = getString(R.string.mail_detail_shareTo_QQ_text);
            texts[2] = getString(R.string.mail_detail_shareTo_MEET_text);

            this.actionDialog.setTitleText(getString(R.string.mail_detail_shareTo_text))
                    .setMode(3).setTexts(texts);
            this.actionDialog.setClickListener(new BottomStandDilogListener() {
                @Override
                public void onItem0Clicked(View v) {
                    shareContent(0);
                }

                @Override
                public void onItem1Clicked(View v) {
                    shareContent(1);
                }

                @Override
                public void onItem2Clicked(View v) {
                    // Target 3 reaches shareContent's final branch, which handles every target
                    // other than 0 and 1.
                    shareContent(3);
                }
            });
            this.actionDialog.show();

        }
    }

    /**
     * Captures the mail body as a bitmap on a pool thread, then on the UI thread sends it to
     * Weixin for 0 or QQ for 1; any other target saves it as a PNG and opens
     * MeetTransmitToActivity with it as a single annex. The sharing flag is cleared when the
     * worker runnable ends, not when the share itself completes.
     */
    private void shareContent(final int target) {
        if (!sharing) {
            sharing = true;
            ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (target == 0) {
                        final Bitmap bitmap = captureWebViewBitmap();
                        MaildetailsActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ShareController.shareBitmapToWeixin(MaildetailsActivity.this, bitmap, new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA platform) {
                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA platform) {
                                        Log.info(tag, "onResult");
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA platform, Throwable t) {
                                        Log.error(tag, "onError", t);
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA platform) {
                                        Log.info(tag, "onCancel");

                                    }
                                });
                                UmengUtils.logEvent(currentActivity, "action_email_share_wx");
                            }
                        });

                    } else if (target == 1) {
                        final Bitmap bitmap = captureWebViewBitmap();
                        MaildetailsActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ShareController.shareBitmapToQq(MaildetailsActivity.this, bitmap, new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA platform) {
                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA platform) {

                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA platform, Throwable t) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA platform) {
                                    }
                                });
                                UmengUtils.logEvent(currentActivity, "action_email_share_qq");
                            }
                        });

                    } else {

                        final Bitmap bitmap = captureWebViewBitmap();
                        String path;
                        if (!TextUtils.isEmpty(mailUserMessage.getMailMessage().getContent())) {
                            // The same content always gives the same file name, so repeated shares
                            // of one mail overwrite one file; a hashCode of 12345 gives
                            // Constant.SCREENSHOT_DIR/12345.png. When there is no content, a random UUID name
                            // is used instead.
                            path = Constant.SCREENSHOT_DIR + File.separator + mailUserMessage.getMailMessage().getContent().hashCode() + ".png";
                        } else {
                            path = Constant.SCREENSHOT_DIR + File.separator + UUID.randomUUID() + ".png";
                        }

                        ImageUtils.saveBitmapToPath(path, bitmap);

                        // The reply wraps one annex pointing at the saved screenshot, named after
                        // the file part of its path.
                        final MeetingReplyLinkLocal reply = new MeetingReplyLinkLocal();
                        reply.setType(2);

                        MeetingAnnexsLocal meetingAnnexsLocal = new MeetingAnnexsLocal();
                        meetingAnnexsLocal.setLocalPath(path);
                        meetingAnnexsLocal.setAnnexName(FileUtils.getFileName(path));
                        meetingAnnexsLocal.setFileType(7);
                        List<MeetingAnnexsLocal> list = new ArrayList<>();
                        list.add(meetingAnnexsLocal);
                        reply.setMeetingAnnexs(list);

                        MaildetailsActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                startActivity(MeetTransmitToActivity.createIntent(MaildetailsActivity.this, null, reply));
                                UmengUtils.logEvent(currentActivity, "action_email_share_meet");
                            }
                        });
                    }

                    // 结束
                    sharing = false;
                }
            });
        } else {
            ToastUtil.showShortToast(currentActivity,
                    getString(R.string.mail_detail_shareTo_loading));
        }
    }

    /**
     * Draws the WebView into a new ARGB_8888 bitmap of its current size; a view not yet laid out
     * reports 0, so the screen width or height stands in for that dimension.
     */
    private Bitmap captureWebViewBitmap() {
        int width = webView.getWidth();
        if (width == 0) {
            width = ScreenUtils.getScreenWidth(this);
        }

        int height = webView.getHeight();
        if (height == 0) {
            height = ScreenUtils.getScreenHeight(this);
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        webView.draw(c);
        return bitmap;
    }

    /**
     * Sets the ring's duration from the size in whole megabytes: below 2 MB gives 2, 2 MB gives
     * 10, 4 to 7 give 15, 9 and above give 20, and exactly 3 or 8 keep 2; 5,242,880 bytes is 5 MB
     * and gives 15. Returns whether the row's ring started, and downloadAttachment does nothing
     * when it is false or the row has no ring.
     */
    private boolean startAttachProgress(MailAttachment attachment, View attachView) {

        int attachSizeMb = attachment.getSize() / 1024 / 1024;
        int totalTime = 2;

        if (attachSizeMb > 1 && attachSizeMb < 3) {
            totalTime = 10;
        } else if (attachSizeMb > 3 && attachSizeMb < 8) {
            totalTime = 15;
        } else if (attachSizeMb > 8) {
            totalTime = 20;
        }

        boolean isSuccess = false;
        CircleProgress progressView = (CircleProgress) attachView.findViewById(R.id.progressView);
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            isSuccess = progressView.startProgress(totalTime, 0, 80);
        }
        return isSuccess;
    }

    /**
     * Finds the first row whose tagged attachment has the same id, compared as int, and sets its
     * ring's progress; an end state also stops the ring and a value of 100 hides it. Rows without
     * a ring are passed over, and no match leaves every row unchanged.
     */
    private void updateAttachProgress(boolean isEndState, int progress, MailAttachment attachment) {
        if (attachContainer != null) {
            int childCount = attachContainer.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = attachContainer.getChildAt(i);
                if (child != null) {
                    if (child.getTag() != null) {
                        MailAttachment rowAttachment = (MailAttachment) child.getTag();
                        if (rowAttachment.getEmail_attach_id() != null && attachment.getEmail_attach_id() != null
                                && rowAttachment.getEmail_attach_id().intValue() == attachment.getEmail_attach_id().intValue()) {
                            CircleProgress circleProgress = (CircleProgress) child.findViewById(R.id.progressView);
                            if (circleProgress != null) {
                                circleProgress.setProgress(progress);
                                if (isEndState) {
                                    circleProgress.stop();
                                }

                                if (progress == 100) {
                                    circleProgress.setVisibility(View.GONE);
                                }
                                return;
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Stops the ring on every tagged row without changing its visibility or progress.
     */
    private void stopAttachProgress() {
        if (attachContainer != null) {
            int childCount = attachContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = attachContainer.getChildAt(i);
                if (child != null) {
                    if (child.getTag() != null) {
                        CircleProgress circleProgress = (CircleProgress) child.findViewById(R.id.progressView);
                        if (circleProgress != null) {
                            circleProgress.stop();
                        }

                    }
                }
            }
        }
    }

    /**
     * Rebuilds linkUsers and reloads the message with its attachments from local storage, then
     * binds header and body. The reloaded parts replace the current ones only when the stored mail
     * is found, so an unknown message keeps what the intent supplied.
     */
    private class LoadMailMsgHtmlTask extends SafeTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) throws Exception {
            linkUsers.clear();
            loadSender();
            MailUserMessage msg = MessageLocalController.getInstance(getApplication()).loadMailUserMessage(mailUserMessage.getMailMessage());
            MailMessage mail = msg.getMailMessage();
            if (mail != null) {
                mailUserMessage.setMailMessage(mail);
                mailUserMessage.setAttachs(msg.getAttachs());
            }
            loadRecipients();

            return "ok";
        }

        @Override
        protected void onPostExecute(String result, Exception e) throws Exception {
            super.onPostExecute(result, e);
            // Binding runs only for a non-empty result, which doInBackground gives as "ok" when it
            // completes.
            if (!TextUtils.isEmpty(result)) {
                bindHeader();
                bindContent();
            }
        }

    }

    /**
     * Puts the sender string in the title bar, the subject or a no-title placeholder in the
     * header, and the sender's contact name in the label, creating and storing a bare contact when
     * none was loaded; the header then starts collapsed.
     */
    private void bindHeader() {
        // 主题
        titleBarTitle.setText(sender);
        if (TextUtils.isEmpty(mailUserMessage.getMailMessage().getTitle())) {
            titleView.setText(getString(R.string.email_description_noTitle));
        } else {
            titleView.setText(mailUserMessage.getMailMessage().getTitle());
        }

        // 发件人
        String sendemail = mailUserMessage.getMailMessage().getSender();
        if (!TextUtils.isEmpty(sendemail)) {
            LinkUser user = linkUsers.get(sendemail);
            if (user == null) {
                user = new LinkUser();
                user.setEmail(sendemail);
                linkUsers.put(sendemail, user);
            }
            senderView.setTag(user);
            senderView.setText(user.getUserVirtualEmailName());
        }

        showDetailHeader(false);
    }

    /**
     * A hidden star uses INVISIBLE, which keeps its space in the header. The preview text replaces
     * the body when the content is null, blank after trimming, or exactly an empty html skeleton;
     * a body of two spaces trims to an empty string and shows the preview.
     */
    private void bindContent() {
        if (mailUserMessage.getMailMessage().getFlagStar() == 1) {
            starIcon.setVisibility(View.VISIBLE);
        } else {
            starIcon.setVisibility(View.INVISIBLE);
        }

        if (TextUtils.isEmpty(mailUserMessage.getMailMessage().getContent())
                || "<html><head/><body></body></html>".contentEquals(mailUserMessage.getMailMessage().getContent()
                .trim())
                || "".contentEquals(mailUserMessage.getMailMessage().getContent().trim())) {
            setWebContent(mailUserMessage.getMailMessage()
                    .getPreviewContent());
        } else {
            setWebContent(mailUserMessage.getMailMessage().getContent());
        }
    }

    /**
     * Runs loadMailAttachments and then redraws the attachment rows; its result may arrive before
     * or after the html task's binding.
     */
    private class LoadMailMsgAttachTask extends SafeTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) throws Exception {
            loadMailAttachments();
            return "ok";
        }

        @Override
        protected void onPostExecute(String result, Exception e) throws Exception {
            super.onPostExecute(result, e);
            if (!TextUtils.isEmpty(result)) {
                attachContainer.removeAllViews();
                showAttachments();
            }
        }

    }

    /**
     * The account UUID, sender and message extras are written only when account is non-null, while
     * the reply flag is always written; with a null account the screen opens without a message.
     */
    public static Intent buildIntent(Context context, Account account, String sender, MailUserMessage mailMessage, boolean isRly) {
        Intent i = new Intent(context, MaildetailsActivity.class);
        if (account != null) {
            i.putExtra("account", account.getUuid());
            i.putExtra(EXTRA_SENDER, sender);
            i.putExtra(EXTRA_EMAIL_MSG_JSON, mailMessage);
        }
        i.putExtra(EXTRA_NEED_REPLY, isRly);
        return i;
    }

    /**
     * Same as buildIntent plus the name tag, which onCreate posts back in its notice event.
     */
    public static Intent buildIntentWithNameTag(Context context, Account account, String sender, MailUserMessage mailMessage, String nameTag, boolean isRly) {
        Intent i = new Intent(context, MaildetailsActivity.class);
        if (account != null) {
            i.putExtra("account", account.getUuid());
            i.putExtra(EXTRA_SENDER, sender);
            i.putExtra(EXTRA_EMAIL_MSG_JSON, mailMessage);
            i.putExtra(EXTRA_NAME_TAG_DATA, nameTag);
        }
        i.putExtra(EXTRA_NEED_REPLY, isRly);
        return i;

    }

    /**
     * Each activity result goes to the base class and then to UMShareAPI.
     */
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        UMShareAPI.get(this).onActivityResult(arg0, arg1, arg2);
    }

    /**
     * Buttons are matched by identity; any other clicked view tagged with a MailAttachment is
     * treated as an attachment row.
     */
    @Override
    public void onClick(final View v) {

        if (v == backButton) {
            finish();
        } else if (v == replyButton) {
            UmengUtils.logEvent(currentActivity, "action_email_reply");
            // Users whose getIsWithEmail() is 1 reply through generateRlyWithSourceData, others
            // through generateRlyData with a null second argument; both open WriteEmailActivity
            // with the setting under "extra_write_init_setting".
            if (userLocal != null && userLocal.getIsWithEmail() == 1) {
                WriteEmailSet writeEmailSet = WriteEmailSet.generateRlyWithSourceData(mailUserMessage.getMailMessage());
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_write_init_setting", writeEmailSet);
                openActivity(WriteEmailActivity.class, bundle);
            } else {
                WriteEmailSet writeEmailSet = WriteEmailSet.generateRlyData(mailUserMessage.getMailMessage(), null);
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_write_init_setting", writeEmailSet);
                openActivity(WriteEmailActivity.class, bundle);
            }
        } else if (v == forwardButton) {

            WriteEmailSet writeEmailSet = WriteEmailSet.generateFwdEmailData(mailUserMessage.getMailMessage());
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_write_init_setting", writeEmailSet);
            openActivity(WriteEmailActivity.class, bundle);
            UmengUtils.logEvent(currentActivity, "action_email_fwd");

        } else if (v == replyAllButton) {
            if (mailUserMessage == null) {
                ToastUtil.showShortToast(currentActivity, getString(R.string.tip_old_email_not_exists));
            } else {
                WriteEmailSet writeEmailSet = WriteEmailSet.generateRlyAllData(mailUserMessage.getMailMessage());
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_write_init_setting", writeEmailSet);
                openActivity(WriteEmailActivity.class, bundle);
            }
        } else if (v == transmitButton) {
            showActionDialog(2);
        } else if (v.getTag() != null && v.getTag() instanceof MailAttachment) {
            final MailAttachment attachment = (MailAttachment) v.getTag();

            // An empty path from checkLocalFileExist means the file must be downloaded first; the
            // download needs the descriptor indexed by loadMailAttachments under the id's int
            // value, and a missing one ends with a not-found toast.
            String localFilePath = attachment.checkLocalFileExist();
            if (TextUtils.isEmpty(localFilePath)) {
                // 需要下载
                AttachmentViewInfo info = null;

                if (attachment.getEmail_attach_id() != null) {
                    int value = attachment.getEmail_attach_id().intValue();
                    info = attachmentInfos.get(value);
                }

                if (info == null) {
                    ToastUtil.showShortToast(this, getString(R.string.email_local_attach_not_exist));
                    return;
                }

                // Wi-Fi downloads at once; on mobile data, sizes above 2 whole megabytes ask
                // first: 3,500,000 bytes counts as 3 MB and opens the dialog, while 2,500,000
                // bytes counts as 2 MB and starts directly. With neither connection a network
                // error toast is shown.
                if (NetworkStatusManager.isWifiConnected(currentActivity)) {
                    downloadAttachment(v, attachment, info);
                } else if (NetworkStatusManager.isMobileConnected(currentActivity)) {

                    long sizeM = info.size / 1024 / 1024;
                    if (sizeM > 2) {
                        // The dialog is created once and its listener replaced on each use, so
                        // confirming downloads the row clicked last; texts and colours are applied
                        // after show.
                        if (confirmDialog == null) {
                            confirmDialog = new MyDialogConfirm(this,
                                    R.style.framedialog);
                        }
                        final AttachmentViewInfo confirmInfo = info;
                        confirmDialog.setListener(new OnDialogCickListener() {
                            @Override
                            public void onConfirm(View view) {
                                downloadAttachment(v, attachment, confirmInfo);
                            }
                        });
                        confirmDialog.show();
                        confirmDialog.setTitle(getResources().getString(R.string.email_downlaod_gtitle))
                                .setContent(getResources().getString(R.string.email_downlaod_gcontent))
                                .setConfirmText(getResources().getString(R.string.email_downlaod_continue));

                        confirmDialog.getHeadImage().setImageResource(R.drawable.tips_4gload);
                        confirmDialog.getTitleView().setTextColor(Color.BLACK);
                        confirmDialog.getCancelButton().setTextColor(0xff0686d8);
                        confirmDialog.getConfirmButton().setTextColor(0xff0686d8);
                    } else {
                        downloadAttachment(v, attachment, info);
                    }
                } else {
                    ToastUtil.showShortToast(this, getString(R.string.tip_network_error));
                }

            } else {
                // 本地存在
                int type = FileTypeUtil.getFileType(attachment.getPath());
                switch (type) {
                    case 7:

                        List<MailAttachment> list = mailUserMessage.getAttachs();
                        int index = 0;

                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getId() == attachment.getId()) {
                                index = i;
                                break;
                            }
                        }
                        startActivity(GestureAcitvity.createIntent(MaildetailsActivity.this, (Serializable) mailUserMessage.getAttachs(), true, index));
                        break;
                    case 12:
                        startActivity(AttachPicGalleryActivity.createIntent(this, mailUserMessage, null, 0));
                        break;
                    case 13:
                        installApk(attachment.getPath(), attachment.getName());
                        break;
                    default:
                        attachment.setStatus(2);
                        mailUserMessage.setTo(false);
                        startActivity(SelectSeeMethodsAttachActiviy.createIntent(this, mailUserMessage, attachment, true));
                        break;
                }

            }

        }
    }

    /**
     * Starts only when the row's ring started. Accounts treated as local stores reload the whole
     * message from the server through downloadListener, while IMAP accounts queue this single
     * attachment with its descriptor.
     */
    private void downloadAttachment(View v, MailAttachment attachment, AttachmentViewInfo info) {
        boolean isSuccess = startAttachProgress(attachment, v);
        if (isSuccess) {
            ToastUtil.showShortToast(this, getString(R.string.email_local_attach_downloading));
            if (isLocalStore()) {
                loadMessage(true);
            } else {
                WorkQueController.getInstance().queueAttachment(mailUserMessage.getMailMessage().getEmail(), mailUserMessage, info);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventEmailAttachDownloadEvent(EmailAttachDownloadEvent event) {
        MailAttachment attachment = event.attachment;
        if (attachment == null || attachment.getEmailId().longValue() != mailUserMessage.getMailMessage().getId()) {
            return;
        }

        switch (event.action_type) {
            // An info update and a finished download both mean success. The ring is finished and
            // the loads rerun so the row reflects the local file.
            case EmailAttachDownloadEvent.type_attach_updateINfo:
            case EmailAttachDownloadEvent.type_attach_downloadSuccess:
                ToastUtil.showShortToast(this, getString(R.string.tip_attachment_download_success));
                updateAttachProgress(true, 100, attachment);
                startLoadTasks();
                break;
            // Progress only moves the ring; it neither stops nor hides it unless the value reaches
            // 100.
            case EmailAttachDownloadEvent.type_attach_downloadprogress:
                updateAttachProgress(false, event.progress, attachment);
                break;
            // A failure stops the ring at the reported progress and leaves it visible unless that
            // value is 100.
            case EmailAttachDownloadEvent.type_attach_downloadfail:
                updateAttachProgress(true, event.progress, attachment);
                ToastUtil.showShortToast(this, getString(R.string.tip_attachment_download_failed));
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventAtTransforMsgAtEvent(AtTransforMsgAtEvent event) {
        // Only receive-data events carry the neighbour list in obj; the previous/next switcher
        // appears when that list has more than one entry and hides otherwise.
        if (event.action_type == AtTransforMsgAtEvent.action_recive_data) {
            Log.debug(tag, "reciveivre msg at to at");
            messageList = (ArrayList<MailUserMessage>) event.obj;
            if (messageList != null && messageList.size() > 1) {
                changeContainer.setVisibility(View.VISIBLE);
            } else {
                changeContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passed to AttahcImgLoader for attachment previews; only completion acts, setting the loaded
     * bitmap on the target view when one is given.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view != null) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

}
