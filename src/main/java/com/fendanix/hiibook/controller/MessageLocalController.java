package com.fendanix.hiibook.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fsck.k9.Account;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Folder;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mailstore.AttachmentViewInfo;
import com.fsck.k9.mailstore.LocalFolder;
import com.fsck.k9.mailstore.LocalMessage;
import com.fsck.k9.mailstore.LocalMessageExtractor;
import com.fsck.k9.mailstore.MessageViewInfo;
import com.fsck.k9.ui.MessageCryptoAnnotations;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AllPicCheckActivity;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.listener.EmailMessageListener;
import com.fendanix.hiibook.entitys.LaHeiEmail;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailChatMainBean;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MailReciverBean;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.NewMsgPtomptEvent;
import com.fendanix.hiibook.model.FolderListModel;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.netclient.bean.EmailMsgView;
import com.fendanix.hiibook.model.netclient.bodys.EmailFile;
import com.fendanix.hiibook.model.netclient.bodys.EmailMsg;
import com.fendanix.hiibook.model.netclient.bodys.User;
import com.fendanix.hiibook.tasks.MailUserMessageUpdateHandler;
import com.fendanix.hiibook.utils.EmailUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 本地邮件消息存储
 * <p>
 * The mails and chat messages of an account live in that account's database
 * (MyApplication.getDbUtilsByEmail), table com_fendanix_hiibook_entitys_MailMessage, with their
 * attachments, blacklist (LaHeiEmail) and contacts (LinkUser). A mail's folderId is the id of its
 * K-9 local folder; -101 marks what this app sent (MailSendController.OUTBOX_FOLDER_ID), mails and
 * chat messages alike. The lists show a user's inbox together with -101.
 * <p>
 * The load* and search* methods read on the shared pool and call their listener there, so a
 * listener may block until the main thread has taken the result.
 */
public class MessageLocalController extends BaseController {

    private static final String TAG = "MessageLocalController";

    private static final String MAIL_MESSAGE_TABLE = "com_fendanix_hiibook_entitys_MailMessage";

    private static MessageLocalController instance;

    private MessageLocalController(Context context) {
        super(context);
    }

    /**
     * The context given on the first call is kept.
     */
    public static synchronized MessageLocalController getInstance(Context context) {
        if (instance == null) {
            instance = new MessageLocalController(context.getApplicationContext());
        }
        return instance;
    }

    // ------------------------------------------------------------------ folders (K-9 local store)

    /**
     * The id of the account's local folder of that name, or -1 when the store cannot be read.
     */
    public long getFolderId(Account account, String folderName) {
        try {
            LocalFolder folder = account.getLocalStore().getFolder(folderName);
            folder.open(Folder.OPEN_MODE_RW);
            long id = folder.getId();
            folder.close();
            return id;
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The name of the account's local folder with this id; -101 (what this app sent) is the
     * outbox. Null when there is no account or no such folder.
     */
    public String getFolderNameById(Account account, int folderId) {
        if (account == null) {
            return null;
        }
        if (folderId == MailSendController.OUTBOX_FOLDER_ID) {
            return account.getOutboxFolderName();
        }
        try {
            List<LocalFolder> folders = account.getLocalStore().getPersonalNamespaces(false);
            for (LocalFolder folder : folders) {
                folder.open(Folder.OPEN_MODE_RW);
                long id = folder.getId();
                folder.close();
                if (id == folderId) {
                    return folder.getName();
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Whether the server holds older mail of that folder than is stored here.
     */
    public boolean hasMoreMessages(Account account, String folderName) {
        try {
            LocalFolder folder = account.getLocalStore().getFolder(folderName);
            folder.open(Folder.OPEN_MODE_RW);
            boolean more = folder.hasMoreMessages();
            folder.close();
            return more;
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The stored K-9 message with this uid in that folder, or null.
     */
    public LocalMessage getLocalMessage(Account account, String folderName, String uid) {
        try {
            LocalFolder folder = account.getLocalStore().getFolder(folderName);
            folder.open(Folder.OPEN_MODE_RW);
            return folder.getMessage(uid);
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Marks the K-9 messages (by id) as seen, here and on the server.
     */
    public void setMessagesSeen(Account account, List<Long> messageIds) {
        MessagingController.getInstance(context).setFlag(account, messageIds, Flag.SEEN, true);
    }

    /**
     * Removes every stored message of that K-9 folder.
     */
    public void clearFolder(Account account, String folderName) {
        try {
            LocalFolder folder = account.getLocalStore().getFolder(folderName);
            folder.open(Folder.OPEN_MODE_RW);
            for (LocalMessage message : folder.getMessages()) {
                folder.destroyMessage(message);
            }
            folder.close();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user's outbox when it holds mails still marked as sending (status 1).
     */
    public void checkOutboxSending(UserLocal user) {
        Account account = MyApplication.getInstance().getAccountOf(user);
        if (account == null) {
            return;
        }
        try {
            DbUtils du = dbOf(user.getEmail());
            long waiting = du.count(Selector.from(MailMessage.class).where("folder", "=", "OUTBOX")
                    .and("isMail", "=", true).and("status", "=", 1).and("isDelete", "=", false));
            if (waiting > 0) {
                Log.info(TAG, "outbox has " + waiting + " mails to send");
                MessagingController.getInstance(context).sendPendingMessages(account, null);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ reading mails

    /**
     * The mail with its sender as the user and its attachments. The user is the stored contact,
     * or a new one with just the address. isTo is false for what the account itself sent, unless
     * it came back into the inbox.
     */
    public MailUserMessage toMailUserMessage(MailMessage mailMessage) {
        if (mailMessage == null) {
            return null;
        }
        try {
            return toUserMessage(dbOf(mailMessage.getEmail()), mailMessage, null);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A mail reply pushed by the server (receivemessage code 200), as a chat message of the
     * current account: from the replier, with the file the server keeps (filePath, a qiniu key)
     * as its attachment. Nothing is stored here.
     */
    public MailUserMessage toMailUserMessage(EmailMsgView emailMsgView) {
        if (emailMsgView == null || emailMsgView.getEmailmsg() == null) {
            return null;
        }
        UserLocal user = MyApplication.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        EmailMsg emailMsg = emailMsgView.getEmailmsg();
        MailMessage message = new MailMessage();
        message.setUuid(String.valueOf(emailMsg.getMsgid()));
        message.setRly_msgId(emailMsg.getMsgid());
        message.setEmail(user.getEmail());
        message.setSender(emailMsg.getEmail());
        message.setReceiver(user.getEmail());
        message.setToPerson(user.getEmail());
        message.setSourceEmailReceiver(user.getEmail());
        message.setTime(emailMsg.getDatetime());
        message.setMail(false);
        message.setAttachType(emailMsg.getType());
        message.setFolder("INBOX");
        message.setFolderId(MailSendController.OUTBOX_FOLDER_ID);
        message.setReadState(0);
        message.setStatus(2);
        message.setFullDownload(true);

        List<MailAttachment> attachments = new ArrayList<MailAttachment>();
        EmailFile file = emailMsgView.getFilelist();
        if (file != null && !TextUtils.isEmpty(file.getFilePath())) {
            MailAttachment attachment = new MailAttachment();
            attachment.setName(file.getFileName());
            attachment.setServerPaht(file.getFilePath());
            attachment.setType(FileTypeUtil.getFileType(file.getFileName()));
            attachment.setSize((int) file.getLength());
            attachment.setPlayTime(emailMsg.getRecordTimes());
            attachment.setEmail(user.getEmail());
            attachment.setComeFrom(emailMsg.getEmail());
            attachment.setTime(emailMsg.getDatetime());
            attachment.setRly_msgId(emailMsg.getMsgid());
            // 0: not downloaded yet
            attachment.setStatus(0);
            attachments.add(attachment);
        }
        message.setHasAttach(!attachments.isEmpty());

        MailUserMessage userMessage = new MailUserMessage();
        userMessage.setMailMessage(message);
        userMessage.setAttachs(attachments);
        try {
            userMessage.setUser(findLinkUser(dbOf(user.getEmail()), emailMsg.getEmail()));
        } catch (DbException e) {
            e.printStackTrace();
            LinkUser linkUser = new LinkUser();
            linkUser.setEmail(emailMsg.getEmail());
            userMessage.setUser(linkUser);
        }
        return userMessage;
    }

    /**
     * A mail the mail check stored in a K-9 folder of the account, as the app's row (not stored
     * yet): uuid is its uid on the server, folderId its local folder; the text and whether it
     * has attachments come from its decoded parts, which MaildetailsActivity reads again when it
     * is opened. Null when the message cannot be read.
     */
    public MailUserMessage toMailUserMessage(Account account, LocalMessage localMessage) {
        MailMessage message = new MailMessage();
        StringBuilder content = new StringBuilder();
        try {
            jakarta.mail.internet.MimeMessage mime = localMessage.getMimeMessage();
            jakarta.mail.Address[] from = mime.getFrom();
            message.setSender(from != null && from.length > 0
                    ? ((jakarta.mail.internet.InternetAddress) from[0]).getAddress() : "");
            message.setTitle(mime.getSubject());
            message.setSourceEmailReceiver(addresses(mime.getRecipients(jakarta.mail.Message.RecipientType.TO)));
            message.setSourceEmailReceiverCC(addresses(mime.getRecipients(jakarta.mail.Message.RecipientType.CC)));
            message.setSourceEmailReceiverBC(addresses(mime.getRecipients(jakarta.mail.Message.RecipientType.BCC)));
            message.setTime(mime.getSentDate() != null ? mime.getSentDate().getTime()
                    : localMessage.getInternalDate().getTime());
            boolean hasAttach = false;
            for (MessageViewInfo.MessageViewContainer container : LocalMessageExtractor
                    .decodeMessageForView(context, localMessage, new MessageCryptoAnnotations()).containers) {
                content.append(container.text);
                hasAttach |= container.attachments != null && !container.attachments.isEmpty();
            }
            message.setHasAttach(hasAttach);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        message.setUuid(localMessage.getUid());
        message.setEmail(account.getEmail());
        message.setFolder(localMessage.getFolder().getName());
        message.setFolderId((int) localMessage.getFolder().getId());
        message.setReceiver(message.getSourceEmailReceiver());
        message.setToPerson(account.getEmail());
        message.setContent(content.toString());
        message.setPreviewContent(content.length() > 100 ? content.substring(0, 100) : content.toString());
        message.setUniqueTheme(TextUtils.isEmpty(message.getTitle())
                ? context.getString(R.string.email_description_noTitle) : EmailUtils.getUniqueTheme(message.getTitle()));
        message.setReadState(localMessage.isSet(Flag.SEEN) ? 1 : 0);
        message.setFlagStar(localMessage.isSet(Flag.FLAGGED) ? 1 : 0);
        message.setFullDownload(localMessage.isSet(Flag.X_DOWNLOADED_FULL));
        message.setMail(true);
        MailUserMessage userMessage = new MailUserMessage();
        userMessage.setMailMessage(message);
        userMessage.setAttachs(new ArrayList<MailAttachment>());
        return userMessage;
    }

    private static String addresses(jakarta.mail.Address[] list) {
        StringBuilder joined = new StringBuilder();
        if (list != null) {
            for (jakarta.mail.Address address : list) {
                if (joined.length() > 0) {
                    joined.append(',');
                }
                joined.append(((jakarta.mail.internet.InternetAddress) address).getAddress());
            }
        }
        return joined.toString();
    }

    /**
     * The stored copy of the mail with its attachments. The mail is null when the row is gone.
     */
    public MailUserMessage loadMailUserMessage(MailMessage mailMessage) {
        MailUserMessage userMessage = new MailUserMessage();
        try {
            DbUtils du = dbOf(mailMessage.getEmail());
            MailMessage stored = du.findById(MailMessage.class, mailMessage.getId());
            userMessage.setMailMessage(stored);
            if (stored != null) {
                userMessage.setUser(findLinkUser(du, stored.getSender()));
                userMessage.setAttachs(du.<MailAttachment>findAll(Selector.from(MailAttachment.class)
                        .where("emailId", "=", stored.getId())));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userMessage;
    }

    /**
     * The app's mails of that folder, newest first (SentFolderActivity; -101 is what the app sent).
     */
    public List<MailMessage> getMailMessagesInFolder(String email, long folderId) {
        try {
            return dbOf(email).findAll(Selector.from(MailMessage.class).where("folderId", "=", folderId)
                    .and("isMail", "=", true).and("isDelete", "=", false).orderBy("time", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<MailMessage>();
    }

    /**
     * Fills a mail opened from the server: the body when none is stored, and, for a mail with
     * attachments but no attachment rows yet, the rows built from the decoded parts. Both are
     * then stored in the background.
     */
    public void fillMailContent(String email, MailUserMessage userMessage, LocalMessage localMessage) {
        MessageViewInfo viewInfo;
        try {
            viewInfo = LocalMessageExtractor.decodeMessageForView(context, localMessage, new MessageCryptoAnnotations());
        } catch (MessagingException e) {
            e.printStackTrace();
            return;
        }
        List<MessageViewInfo.MessageViewContainer> containers = viewInfo.containers;
        if (containers == null || containers.size() == 0) {
            return;
        }
        MailMessage mailMessage = userMessage.getMailMessage();
        StringBuilder content = new StringBuilder();
        List<MailAttachment> attachments = userMessage.getAttachs();
        boolean buildAttachments = mailMessage.isHasAttach() && (attachments == null || attachments.size() == 0);
        if (buildAttachments) {
            attachments = new ArrayList<MailAttachment>();
        }
        for (MessageViewInfo.MessageViewContainer container : containers) {
            content.append(container.text);
            if (buildAttachments && container.attachments != null) {
                for (AttachmentViewInfo info : container.attachments) {
                    MailAttachment attachment = new MailAttachment();
                    attachment.setEmailId(mailMessage.getId());
                    attachment.setEmail(email);
                    // MaildetailsActivity finds an attachment's part by the uri hash.
                    attachment.setEmail_attach_id((long) info.uri.hashCode());
                    attachment.setName(info.displayName);
                    attachment.setType(FileTypeUtil.getFileType(info.displayName));
                    attachment.setStatus(1);
                    attachment.setSize((int) info.size);
                    attachment.setComeFrom(mailMessage.getSender());
                    attachment.setTime(mailMessage.getTime());
                    attachment.setPath(Constant.MAIL_ATTACHMENT_ROOT + email + File.separator + info.displayName);
                    attachments.add(attachment);
                }
            }
        }
        boolean changed = false;
        if (TextUtils.isEmpty(mailMessage.getContent())) {
            mailMessage.setContent(content.toString());
            changed = true;
        }
        if (buildAttachments) {
            userMessage.setAttachs(attachments);
            changed = true;
        }
        if (changed) {
            MyApplication.getInstance().getTaskWorker().enqueue(new MailUserMessageUpdateHandler(context, userMessage));
        }
    }

    /**
     * Sorts newest first, by the mails' time.
     */
    public void sortByTimeDesc(List<MailUserMessage> messages) {
        Collections.sort(messages, new Comparator<MailUserMessage>() {
            @Override
            public int compare(MailUserMessage lhs, MailUserMessage rhs) {
                long l = timeOf(lhs.getMailMessage());
                long r = timeOf(rhs.getMailMessage());
                return l < r ? 1 : (l > r ? -1 : 0);
            }
        });
    }

    // ------------------------------------------------------------------ lists (background)

    /**
     * The user's inbox mails and the mails the app sent, newest first (the "all" list).
     */
    public void loadAllInboxMessages(final UserLocal user, EmailMessageListener listener) {
        ThreadPoolExcuteUtils.getInstance().execute(new MessagesLoadTask(user, listener) {
            @Override
            protected List<MailMessage> query(DbUtils du) throws DbException {
                return du.findAll(Selector.from(MailMessage.class).where("isDelete", "=", false)
                        .and("isMail", "=", true).and("folderId", "in", listFolderIds(user))
                        .orderBy("time", true));
            }
        });
    }

    /**
     * The newest message of each conversation in the inbox and what the app sent. A conversation
     * is the other party: the sender, or the first recipient for what the user sent.
     */
    public void loadChatMainMessages(final UserLocal user, EmailMessageListener listener) {
        ThreadPoolExcuteUtils.getInstance().execute(new MessagesLoadTask(user, listener) {
            @Override
            protected List<MailMessage> query(DbUtils du) throws DbException {
                List<MailMessage> all = du.findAll(Selector.from(MailMessage.class).where("isDelete", "=", false)
                        .and("folderId", "in", listFolderIds(user)).orderBy("time", true));
                Map<String, MailMessage> newest = new LinkedHashMap<String, MailMessage>();
                if (all != null) {
                    for (MailMessage m : all) {
                        String key = conversationKey(m, user.getEmail());
                        if (!TextUtils.isEmpty(key) && !newest.containsKey(key)) {
                            newest.put(key, m);
                        }
                    }
                }
                return new ArrayList<MailMessage>(newest.values());
            }
        });
    }

    /**
     * The newest mail of each theme (themeUUid) in the inbox and what the app sent.
     */
    public void loadRecentThemes(final UserLocal user, EmailMessageListener listener) {
        ThreadPoolExcuteUtils.getInstance().execute(new MessagesLoadTask(user, listener) {
            @Override
            protected List<MailMessage> query(DbUtils du) throws DbException {
                List<MailMessage> all = du.findAll(Selector.from(MailMessage.class).where("isDelete", "=", false)
                        .and("folderId", "in", listFolderIds(user)).orderBy("time", true));
                Map<String, MailMessage> newest = new LinkedHashMap<String, MailMessage>();
                if (all != null) {
                    for (MailMessage m : all) {
                        if (!TextUtils.isEmpty(m.getThemeUUid()) && !newest.containsKey(m.getThemeUUid())) {
                            newest.put(m.getThemeUUid(), m);
                        }
                    }
                }
                return new ArrayList<MailMessage>(newest.values());
            }
        });
    }

    /**
     * The mails of one theme, oldest first. The theme is found by themeUuid, or by its name when
     * the mail has no uuid. Mails from linkUser carry that object as their user.
     */
    public void loadThemeMessagesFor(final UserLocal user, final LinkUser linkUser, final String themeName,
                                     final String themeUuid, EmailMessageListener listener) {
        ThreadPoolExcuteUtils.getInstance().execute(new MessagesLoadTask(user, listener) {
            @Override
            protected List<MailMessage> query(DbUtils du) throws DbException {
                Selector selector = Selector.from(MailMessage.class).where("isDelete", "=", false)
                        .and("folderId", "in", listFolderIds(user));
                if (!TextUtils.isEmpty(themeUuid)) {
                    selector.and("themeUUid", "=", themeUuid);
                } else {
                    selector.and("uniqueTheme", "=", themeName);
                }
                return du.findAll(selector.orderBy("time", false));
            }

            @Override
            protected LinkUser knownUser(String email) {
                if (linkUser != null && linkUser.getEmail() != null && linkUser.getEmail().equalsIgnoreCase(email)) {
                    return linkUser;
                }
                return null;
            }
        });
    }

    /**
     * The conversation between me and contact, oldest first: what contact sent, and what me sent
     * to contact (in the inbox or sent by the app).
     */
    public void loadEmailChat(final UserLocal user, final LinkUser me, final LinkUser contact, EmailMessageListener listener) {
        ThreadPoolExcuteUtils.getInstance().execute(new MessagesLoadTask(user, listener) {
            @Override
            protected List<MailMessage> query(DbUtils du) throws DbException {
                return du.findAll(Selector.from(MailMessage.class).where("isDelete", "=", false)
                        .and("folderId", "in", listFolderIds(user))
                        .and(conversation(me.getEmail(), contact.getEmail()))
                        .orderBy("time", false));
            }

            @Override
            protected LinkUser knownUser(String email) {
                if (contact.getEmail().equalsIgnoreCase(email)) {
                    return contact;
                }
                if (me.getEmail().equalsIgnoreCase(email)) {
                    return me;
                }
                return null;
            }
        });
    }

    /**
     * The mails of a folder, newest first; a sent folder also shows what the app sent (-101).
     */
    public void loadFolderMessagesFiltered(final UserLocal user, final int folderId, final boolean sendFolder,
                                           EmailMessageListener listener) {
        List<Integer> folderIds = new ArrayList<Integer>();
        folderIds.add(folderId);
        loadFolderMessages(user, folderIds, sendFolder, listener);
    }

    /**
     * The mails of several folders (one folder group), newest first; a sent folder group also
     * shows what the app sent (-101).
     */
    public void loadFolderMessages(final UserLocal user, final List<Integer> folderIds, final boolean sendFolder,
                                   EmailMessageListener listener) {
        ThreadPoolExcuteUtils.getInstance().execute(new MessagesLoadTask(user, listener) {
            @Override
            protected List<MailMessage> query(DbUtils du) throws DbException {
                List<Integer> ids = new ArrayList<Integer>(folderIds);
                if (sendFolder) {
                    ids.add(MailSendController.OUTBOX_FOLDER_ID);
                }
                return du.findAll(Selector.from(MailMessage.class).where("isDelete", "=", false)
                        .and("isMail", "=", true).and("folderId", "in", ids).orderBy("time", true));
            }
        });
    }

    /**
     * The trash: the mails of the trash folder and every mail deleted in the app.
     */
    public void loadFolderMessagesByFolderId(UserLocal user, int folderId, EmailMessageListener listener) {
        List<Integer> folderIds = new ArrayList<Integer>();
        folderIds.add(folderId);
        loadDeletedMessagesByFolders(user, folderIds, listener);
    }

    /**
     * The trash of a folder group: the mails of those folders and every mail deleted in the app,
     * newest first.
     */
    public void loadDeletedMessagesByFolders(UserLocal user, final List<Integer> folderIds, EmailMessageListener listener) {
        ThreadPoolExcuteUtils.getInstance().execute(new MessagesLoadTask(user, listener) {
            @Override
            protected List<MailMessage> query(DbUtils du) throws DbException {
                return du.findAll(Selector.from(MailMessage.class).where("isMail", "=", true)
                        .and(WhereBuilder.b("isDelete", "=", true).or("folderId", "in", folderIds))
                        .orderBy("time", true));
            }
        });
    }

    /**
     * The inbox mails and app messages from blacklisted senders, newest first.
     */
    public void loadBlacklistMessages(final UserLocal user, EmailMessageListener listener) {
        ThreadPoolExcuteUtils.getInstance().execute(new MessagesLoadTask(user, listener) {
            @Override
            protected List<MailMessage> query(DbUtils du) throws DbException {
                List<String> blacklist = loadBlacklist(user);
                if (blacklist.isEmpty()) {
                    return new ArrayList<MailMessage>();
                }
                return du.findAll(Selector.from(MailMessage.class).where("isDelete", "=", false)
                        .and("folderId", "in", listFolderIds(user)).and("sender", "in", blacklist)
                        .orderBy("time", true));
            }
        });
    }

    /**
     * The user's mails and messages whose title, text or sender contains the keyword, newest
     * first.
     */
    public void searchMessages(UserLocal user, final String keyword, EmailMessageListener listener) {
        ThreadPoolExcuteUtils.getInstance().execute(new MessagesLoadTask(user, listener) {
            @Override
            protected List<MailMessage> query(DbUtils du) throws DbException {
                return du.findAll(Selector.from(MailMessage.class).where("isDelete", "=", false)
                        .and(containing(keyword).or("sender", "like", "%" + keyword + "%"))
                        .orderBy("time", true));
            }
        });
    }

    /**
     * The messages of the conversation between me and other whose title or text contains the
     * keyword, newest first.
     */
    public void searchConversation(final UserLocal user, final String keyword, final LinkUser me, final LinkUser other,
                                   EmailMessageListener listener) {
        ThreadPoolExcuteUtils.getInstance().execute(new MessagesLoadTask(user, listener) {
            @Override
            protected List<MailMessage> query(DbUtils du) throws DbException {
                return du.findAll(Selector.from(MailMessage.class).where("isDelete", "=", false)
                        .and("folderId", "in", listFolderIds(user))
                        .and(conversation(me.getEmail(), other.getEmail()))
                        .and(containing(keyword))
                        .orderBy("time", true));
            }
        });
    }

    /**
     * The messages with attachments of the conversation between me and other, newer (oldest
     * first) or older (newest first) than time; the result goes to onMessagesLoaded or
     * onOlderMessages.
     */
    public void loadAttachmentMessages(final UserLocal user, final Long time, final boolean newer, final LinkUser me,
                                       final LinkUser other, final AllPicCheckActivity.ChildEmailMessageListener listener) {
        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<MailUserMessage> result = new ArrayList<MailUserMessage>();
                try {
                    DbUtils du = dbOf(user.getEmail());
                    List<MailMessage> found = du.findAll(Selector.from(MailMessage.class).where("isDelete", "=", false)
                            .and("hasAttach", "=", true).and("folderId", "in", listFolderIds(user))
                            .and(conversation(me.getEmail(), other.getEmail()))
                            .and("time", newer ? ">" : "<", time)
                            .orderBy("time", !newer));
                    if (found != null) {
                        for (MailMessage m : found) {
                            result.add(toUserMessage(du, m, null));
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (newer) {
                    listener.onMessagesLoaded(user, result);
                } else {
                    listener.onOlderMessages(user, result);
                }
            }
        });
    }

    /**
     * The contacts whose address, name or mark name contains the key, sent to the handler as
     * message what with the list as obj.
     */
    public void searchLinkUsers(final String key, final Handler handler, final int what) {
        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<LinkUser> users = null;
                try {
                    String like = "%" + key + "%";
                    users = MyApplication.getInstance().getCurrentDbUtils().findAll(Selector.from(LinkUser.class)
                            .where(WhereBuilder.b("email", "like", like).or("userName", "like", like)
                                    .or("markName", "like", like)).orderBy("email", false));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (users == null) {
                    users = new ArrayList<LinkUser>();
                }
                Message message = handler.obtainMessage(what, users);
                handler.sendMessage(message);
            }
        });
    }

    // ------------------------------------------------------------------ unread counts

    /**
     * The unread messages from that contact in the inbox and what the app sent; all of them when
     * the contact is null.
     */
    public int countUnreadConversation(UserLocal user, String contactEmail) {
        try {
            Selector selector = Selector.from(MailMessage.class).where("isDelete", "=", false)
                    .and("readState", "=", 0).and("folderId", "in", listFolderIds(user));
            if (contactEmail != null) {
                selector.and("sender", "like", contactEmail);
            }
            return (int) dbOf(user.getEmail()).count(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Counts the user's unread messages and posts the count for the tab badge.
     */
    public int countUnreadConversation(UserLocal user) {
        int count = countUnreadConversation(user, null);
        EventBus.getDefault().post(new NewMsgPtomptEvent("new_emial_msg", count));
        return count;
    }

    public int countUnreadTheme(UserLocal user, String themeUuid) {
        try {
            return (int) dbOf(user.getEmail()).count(Selector.from(MailMessage.class).where("isDelete", "=", false)
                    .and("readState", "=", 0).and("themeUUid", "=", themeUuid)
                    .and("folderId", "in", listFolderIds(user)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The unread mails of a folder group.
     */
    public int countUnreadInFolders(String email, Integer[] folderIds, FolderListModel model) {
        try {
            return (int) dbOf(email).count(Selector.from(MailMessage.class).where("isDelete", "=", false)
                    .and("isMail", "=", true).and("readState", "=", 0).and("folderId", "in", folderIds));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // ------------------------------------------------------------------ read state

    /**
     * Marks one mail as read, then tells the handler (when given) with message what.
     */
    public void markMessageRead(String email, Long messageId, Handler handler, int what) {
        updateMessages(email, "readState=1", "id=?", messageId);
        notifyHandler(handler, what, messageId);
    }

    /**
     * Marks everything the contact sent as read, then tells the handler (when given).
     */
    public void markConversationRead(UserLocal user, LinkUser contact, Handler handler, int what) {
        updateMessages(user.getEmail(), "readState=1", "readState=0 and sender like ?", contact.getEmail());
        notifyHandler(handler, what, contact);
    }

    /**
     * Marks the mails of a theme as read, then tells the handler (when given).
     */
    public void markThemeRead(UserLocal user, String themeUuid, Handler handler, int what) {
        updateMessages(user.getEmail(), "readState=1", "readState=0 and themeUUid=?", themeUuid);
        notifyHandler(handler, what, themeUuid);
    }

    public void markAllReadForUser(UserLocal user) {
        updateMessages(user.getEmail(), "readState=1", "readState=0");
    }

    /**
     * markAllReadForUser for the current user.
     */
    public void markAllRead() {
        markAllReadForUser(MyApplication.getInstance().getCurrentUser());
    }

    // ------------------------------------------------------------------ deleting

    /**
     * Moves the mails to the app's trash (isDelete); they stay stored.
     */
    public void deleteMessages(List<MailMessage> messages) {
        for (MailMessage m : messages) {
            updateMessages(m.getEmail(), "isDelete=1", "id=?", m.getId());
        }
    }

    /**
     * Moves the conversation with that contact to the trash.
     */
    public void deleteConversationMessages(UserLocal user, String contactEmail) {
        updateMessages(user.getEmail(), "isDelete=1",
                "(sender like ? or (sender like ? and toPerson like ?))", contactEmail, user.getEmail(), contactEmail);
    }

    /**
     * Moves the mails of a theme to the trash.
     */
    public void deleteThemeMessages(UserLocal user, String themeUuid) {
        updateMessages(user.getEmail(), "isDelete=1", "themeUUid=?", themeUuid);
    }

    /**
     * Removes the mails for good, with their attachments, recipients and conversation entries.
     */
    public void deleteMessagesPermanently(List<MailMessage> messages) {
        for (MailMessage m : messages) {
            deleteMailMessage(m);
        }
    }

    public void deleteMailMessage(MailMessage message) {
        try {
            DbUtils du = dbOf(message.getEmail());
            du.delete(MailAttachment.class, WhereBuilder.b("emailId", "=", message.getId()));
            du.delete(MailReciverBean.class, WhereBuilder.b("mailMsgLocalId", "=", message.getId()));
            du.delete(MailChatMainBean.class, WhereBuilder.b("mailId", "=", message.getId()));
            du.delete(MailMessage.class, WhereBuilder.b("id", "=", message.getId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ saving

    /**
     * Saves a new message with its attachments, recipients and conversation entries; false when
     * the database refused it. The message and attachments get their row ids.
     */
    public boolean saveReceivedMessage(MailUserMessage userMessage) {
        MailMessage message = userMessage.getMailMessage();
        try {
            DbUtils du = dbOf(message.getEmail());
            if (message.isMail()) {
                MailThemeController.getInstance(context).bindThemeIfMissing(message);
            }
            du.saveBindingId(message);
            List<MailAttachment> attachments = userMessage.getAttachs();
            if (attachments != null) {
                for (MailAttachment attachment : attachments) {
                    attachment.setEmailId(message.getId());
                    attachment.setEmail(message.getEmail());
                    du.saveBindingId(attachment);
                }
            }
            MailReciverBean reciverBean = new MailReciverBean();
            reciverBean.setMailMsgLocalId(message.getId());
            reciverBean.setReciver(message.getSourceEmailReceiver());
            reciverBean.setReciverCC(message.getSourceEmailReceiverCC());
            reciverBean.setReciverBC(message.getSourceEmailReceiverBC());
            du.save(reciverBean);
            MailChatController.getInstance().saveChatsFromMessage(message);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * saveReceivedMessage for a message not stored yet (by uuid); false when it already is or
     * cannot be saved.
     */
    public boolean saveMessage(MailUserMessage userMessage) {
        MailMessage message = userMessage.getMailMessage();
        return isNewEmailUuid(message.getUuid(), message.getEmail()) && saveReceivedMessage(userMessage);
    }

    /**
     * True when no mail with this uuid is stored for that account yet.
     */
    public boolean isNewEmailUuid(String uuid, String email) {
        try {
            DbUtils du = dbOf(email);
            return du.count(Selector.from(MailMessage.class).where("uuid", "=", uuid).and("email", "=", email)) == 0;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when that mail of a K-9 folder (its uid and folder) is stored for its account; uids
     * are only unique within a folder.
     */
    public boolean isMailStored(MailMessage message) {
        try {
            return dbOf(message.getEmail()).count(Selector.from(MailMessage.class).where("uuid", "=", message.getUuid())
                    .and("email", "=", message.getEmail()).and("folderId", "=", message.getFolderId())) > 0;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Stores the attachment (its status and progress) and the message's status.
     */
    public void updateAttachment(MailUserMessage userMessage, MailAttachment attachment) {
        MailMessage message = userMessage.getMailMessage();
        try {
            DbUtils du = dbOf(message.getEmail());
            if (attachment.getEmailId() == null) {
                attachment.setEmailId(message.getId());
                attachment.setEmail(message.getEmail());
            }
            du.saveOrUpdate(attachment);
            if (message.getId() != null) {
                du.execNonQuery(new SqlInfo("update " + MAIL_MESSAGE_TABLE + " set status=? where id=?",
                        message.getStatus(), message.getId()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the themes' unique titles (the title without reply and forward prefixes) where a
     * stored mail has none.
     */
    public void updateThemeUniqueTitles() {
        UserLocal user = MyApplication.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        try {
            DbUtils du = dbOf(user.getEmail());
            List<MailMessage> messages = du.findAll(Selector.from(MailMessage.class).where("isMail", "=", true)
                    .and(WhereBuilder.b("uniqueTheme", "=", null).or("uniqueTheme", "=", "")));
            if (messages == null) {
                return;
            }
            String noTitle = context.getString(R.string.email_description_noTitle);
            for (MailMessage m : messages) {
                String uniqueTheme = TextUtils.isEmpty(m.getTitle()) ? null : EmailUtils.getUniqueTheme(m.getTitle());
                du.execNonQuery(new SqlInfo("update " + MAIL_MESSAGE_TABLE + " set uniqueTheme=? where id=?",
                        TextUtils.isEmpty(uniqueTheme) ? noTitle : uniqueTheme, m.getId()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ chat messages

    /**
     * A new chat message from the user to contact carrying these attachments, not stored yet. It
     * is marked as sending (status 1) and kept with what the app sent (-101).
     */
    public MailUserMessage buildOutgoingMessage(UserLocal user, LinkUser me, LinkUser contact, List<MailAttachment> attachments) {
        long now = System.currentTimeMillis();
        MailMessage message = new MailMessage();
        message.setUuid(UUID.randomUUID().toString());
        message.setEmail(user.getEmail());
        message.setSender(user.getEmail());
        message.setToPerson(contact.getEmail());
        message.setReceiver(contact.getEmail());
        message.setSourceEmailReceiver(contact.getEmail());
        message.setTime(now);
        message.setMail(false);
        message.setFolder("OUTBOX");
        message.setFolderId(MailSendController.OUTBOX_FOLDER_ID);
        message.setReadState(1);
        message.setStatus(1);
        message.setFullDownload(true);
        message.setHasAttach(attachments != null && attachments.size() > 0);
        if (attachments != null) {
            for (MailAttachment attachment : attachments) {
                attachment.setEmail(user.getEmail());
                attachment.setComeFrom(user.getEmail());
                attachment.setStatus(1);
            }
        }
        MailUserMessage userMessage = new MailUserMessage();
        userMessage.setMailMessage(message);
        userMessage.setUser(me);
        userMessage.setTo(false);
        userMessage.setAttachs(attachments);
        return userMessage;
    }

    public MailUserMessage buildOutgoingAttachmentMessage(UserLocal user, LinkUser me, LinkUser contact, MailAttachment attachment) {
        List<MailAttachment> attachments = new ArrayList<MailAttachment>();
        attachments.add(attachment);
        return buildOutgoingMessage(user, me, contact, attachments);
    }

    /**
     * Sends a stored chat message. To a contact on hiibook (blindFlag) each attachment is uploaded;
     * FileUpdownController then posts the message to the server (/secret/sendEmailReply). To anyone
     * else it goes out as a mail.
     */
    public void sendOrUploadMessage(Context ctx, Account account, UserLocal user, MailUserMessage userMessage, boolean blindFlag) {
        if (blindFlag) {
            List<MailAttachment> attachments = userMessage.getAttachs();
            if (attachments != null) {
                for (int i = 0; i < attachments.size(); i++) {
                    FileUpdownController.getInstance(ctx).queueTask(attachments.get(i).checkLocalFileExist(), true, userMessage, i, null);
                }
            }
        } else {
            MailSendController.getInstance(ctx).sendMailChatMessage(account, user, userMessage, null);
        }
    }

    // ------------------------------------------------------------------ contacts and blacklist

    /**
     * Takes the contact out of the contact list (isInLink); the contact stays stored.
     */
    public void markUserNotInLink(LinkUser linkUser) {
        try {
            DbUtils du = MyApplication.getInstance().getCurrentDbUtils();
            du.execNonQuery(new SqlInfo("update com_fendanix_hiibook_entitys_LinkUser set isInLink=0 where email=?",
                    linkUser.getEmail()));
            linkUser.setInLink(false);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The addresses the user refuses mail from; empty when none.
     */
    public List<String> loadBlacklist(User user) {
        List<String> emails = new ArrayList<String>();
        try {
            List<LaHeiEmail> rows = dbOf(user.getEmail()).findAll(Selector.from(LaHeiEmail.class)
                    .where("accountEmail", "=", user.getEmail()));
            if (rows != null) {
                for (LaHeiEmail row : rows) {
                    emails.add(row.getLaheiEmail());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return emails;
    }

    public void addToBlacklist(UserLocal user, String email) {
        if (loadBlacklist(user).contains(email)) {
            return;
        }
        try {
            LaHeiEmail row = new LaHeiEmail();
            row.setAccountEmail(user.getEmail());
            row.setLaheiEmail(email);
            dbOf(user.getEmail()).saveBindingId(row);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void removeFromBlacklist(UserLocal user, String email) {
        try {
            dbOf(user.getEmail()).delete(LaHeiEmail.class, WhereBuilder.b("accountEmail", "=", user.getEmail())
                    .and("laheiEmail", "=", email));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ helpers

    private DbUtils dbOf(String email) throws DbException {
        DbUtils du = MyApplication.getInstance().getDbUtilsByEmail(email);
        du.createTableIfNotExist(MailMessage.class);
        return du;
    }

    /**
     * The folders the lists show for a user: the inbox of the user's account and -101.
     */
    private List<Integer> listFolderIds(UserLocal user) {
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(MailSendController.OUTBOX_FOLDER_ID);
        Account account = MyApplication.getInstance().getAccountOf(user);
        if (account != null) {
            ids.add((int) getFolderId(account, account.getInboxFolderName()));
        }
        return ids;
    }

    /**
     * What contact sent, and what me sent to contact; with oneself, what me sent to me.
     */
    private WhereBuilder conversation(String me, String contact) {
        if (me.equalsIgnoreCase(contact)) {
            return WhereBuilder.b("sender", "like", me).and("toPerson", "like", me);
        }
        return WhereBuilder.b("sender", "like", contact).or("sender", "like", me).and("toPerson", "like", contact);
    }

    private WhereBuilder containing(String keyword) {
        String like = "%" + keyword + "%";
        return WhereBuilder.b("title", "like", like).or("content", "like", like).or("previewContent", "like", like);
    }

    /**
     * The other party of a message: its sender, or the first recipient of what the user sent.
     */
    private String conversationKey(MailMessage message, String userEmail) {
        String sender = message.getSender();
        if (sender != null && sender.equalsIgnoreCase(userEmail)) {
            return message.getToPerson();
        }
        return sender;
    }

    private MailUserMessage toUserMessage(DbUtils du, MailMessage message, LinkUser knownUser) throws DbException {
        MailUserMessage userMessage = new MailUserMessage();
        userMessage.setMailMessage(message);
        userMessage.setUser(knownUser != null ? knownUser : findLinkUser(du, message.getSender()));
        boolean sentByAccount = message.getSender() != null && message.getSender().equalsIgnoreCase(message.getEmail());
        userMessage.setTo(!(sentByAccount && !"INBOX".equals(message.getFolder())));
        if (message.isHasAttach()) {
            userMessage.setAttachs(du.<MailAttachment>findAll(Selector.from(MailAttachment.class)
                    .where("emailId", "=", message.getId())));
        }
        return userMessage;
    }

    private LinkUser findLinkUser(DbUtils du, String email) throws DbException {
        LinkUser linkUser = du.findFirst(Selector.from(LinkUser.class).where("email", "=", email));
        if (linkUser == null) {
            linkUser = new LinkUser();
            linkUser.setEmail(email);
        }
        return linkUser;
    }

    /**
     * Runs "update MailMessage set {set} where {where}" on the account's database, the values
     * bound as parameters.
     */
    private void updateMessages(String email, String set, String where, Object... args) {
        try {
            dbOf(email).execNonQuery(new SqlInfo("update " + MAIL_MESSAGE_TABLE + " set " + set + " where " + where, args));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void updateMessages(String email, String set, String where) {
        updateMessages(email, set, where, new Object[0]);
    }

    private void notifyHandler(Handler handler, int what, Object obj) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }

    private static long timeOf(MailMessage message) {
        return message == null || message.getTime() == null ? 0L : message.getTime();
    }

    /**
     * Reads a list of mails of the user's account on the pool and hands it to the listener as
     * MailUserMessages; an empty list when the database cannot be read.
     */
    private abstract class MessagesLoadTask implements Runnable {
        private final UserLocal user;
        private final EmailMessageListener listener;

        MessagesLoadTask(UserLocal user, EmailMessageListener listener) {
            this.user = user;
            this.listener = listener;
        }

        protected abstract List<MailMessage> query(DbUtils du) throws DbException;

        /** A user object the caller already has for that address, or null. */
        protected LinkUser knownUser(String email) {
            return null;
        }

        @Override
        public void run() {
            List<MailUserMessage> result = new ArrayList<MailUserMessage>();
            try {
                DbUtils du = dbOf(user.getEmail());
                List<MailMessage> found = query(du);
                if (found != null) {
                    for (MailMessage m : found) {
                        result.add(toUserMessage(du, m, knownUser(m.getSender())));
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            Log.info(TAG, "loaded " + result.size() + " messages for " + user.getEmail());
            listener.onMessagesLoaded(user, result);
        }
    }
}
