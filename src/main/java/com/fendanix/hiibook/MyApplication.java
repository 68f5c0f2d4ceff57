package com.fendanix.hiibook;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;

import com.fsck.k9.Account;
import com.fsck.k9.K9;
import com.fsck.k9.Preferences;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.controller.MessagingListener;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mailstore.LocalMessage;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.CommonDbController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.ContactMark;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.EmailRemberBean;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MailThemeBean;
import com.fendanix.hiibook.entitys.MediaEmailLocal;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.MeetingUserLocal;
import com.fendanix.hiibook.entitys.TopSetEntity;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.AccountChangeEvent;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.netclient.bodys.DraftMeet;
import com.fendanix.hiibook.model.netclient.res.NettyData;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;
import com.fendanix.hiibook.netclient.ClientThread;
import com.fendanix.hiibook.netclient.DataThread;
import com.fendanix.hiibook.services.HiibookPushService;
import com.fendanix.hiibook.services.LogoPageDownloadService;
import com.fendanix.hiibook.services.UploadDataService;
import com.fendanix.hiibook.tasks.BaseHandler;
import com.fendanix.hiibook.tasks.DbUpdateObjHandler;
import com.fendanix.hiibook.tasks.MailFolderUpdateHandler;
import com.fendanix.hiibook.tasks.MailUserMessageNewHandler;
import com.fendanix.hiibook.tasks.RemoveUserHandler;
import com.fendanix.hiibook.tasks.ServerDataHandler;
import com.fendanix.hiibook.tasks.Worker;
import com.fendanix.hiibook.utils.db.DatabaseUpdate;
import com.fendanix.hiibook.utils.network.NetStateReceiver;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.fendanix.hiibook.views.lockpattern.LockPatternUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The application: the logged-in users and their mail accounts, the databases (one shared by all
 * users, one per user), the background task queue and a few app-wide settings.
 */
public class MyApplication extends K9 {

    private static final String COMMON_DB_NAME = "hiibook.db";
    /** DatabaseUpdate.upgradeFrom steps the shared database up to this version. */
    private static final int COMMON_DB_VERSION = 6;
    /** DatabaseUpdate.upgradeFromVersion10 steps each user's database up to this version. */
    private static final int USER_DB_VERSION = 12;
    private static final String PREFS_NAME = "hiibook_prefs";

    /** Tables every user's database needs before the controllers' own SQL runs on it. */
    private static final Class<?>[] USER_TABLES = {UserLocal.class, LinkUser.class, ContactsInfo.class,
            EmailRemberBean.class, MailMessage.class, MailAttachment.class, MailThemeBean.class,
            MediaEmailLocal.class, MeetingLinkLocal.class, MeetingReplyLinkLocal.class,
            MeetingUserLocal.class, MeetingAnnexsLocal.class, TopSetEntity.class, DraftMeet.class,
            ContactMark.class, ContactsGroup.class};

    private static MyApplication instance;

    private DbUtils commonDbUtils;
    private final Map<String, DbUtils> userDbUtils = new HashMap<String, DbUtils>();
    private UserLocal currentUser;
    private Worker taskWorker;
    private LockPatternUtils lockPatternUtils;
    private SharedPreferences prefs;

    /** 0 while a network is connected, 1 without one. */
    private int networkState = 0;
    private boolean backToFront;
    private int activityLevel;
    private boolean mailSyncing;
    private String qiniuToken;
    private String qiniuHeadImgToken;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        taskWorker = new Worker();
        taskWorker.start("hiibook-task");
        ImageLoadProxy.init(this);
        DatabaseUpdate.openAllUserDatabases();
        registerActivityLifecycleCallbacks(new BackToFrontWatcher());
        MessagingController.getInstance(this).addListener(mailStoreListener);
        MessagingController.getInstance(this).addListener(newMailListener);
        NetStateReceiver.register(this);
        // Sends left in flight when the app last stopped are marked failed.
        DbUpdateObj pendingSends = new DbUpdateObj();
        pendingSends.setMsgType(Constant.CODE_1009);
        taskWorker.enqueue(new DbUpdateObjHandler(this, pendingSends));
        startService(new Intent(this, HiibookPushService.class));
        startService(new Intent(this, UploadDataService.class));
        startService(new Intent(this, LogoPageDownloadService.class));
    }

    // ---------------------------------------------------------------- databases

    public synchronized DbUtils getCommonDbUtils() {
        if (commonDbUtils == null) {
            commonDbUtils = DbUtils.create(this, COMMON_DB_NAME, COMMON_DB_VERSION,
                    new DbUtils.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                            DatabaseUpdate.upgradeFrom(db, oldVersion, newVersion);
                        }
                    });
        }
        return commonDbUtils;
    }

    public synchronized DbUtils getDbUtilsByEmail(String email) {
        DbUtils dbUtils = userDbUtils.get(email);
        if (dbUtils == null) {
            dbUtils = DbUtils.create(this, email + ".db", USER_DB_VERSION,
                    new DbUtils.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                            DatabaseUpdate.upgradeFromVersion10(db, oldVersion, newVersion);
                        }
                    });
            userDbUtils.put(email, dbUtils);
        }
        return dbUtils;
    }

    public DbUtils getDbUtilsByUser(UserLocal user) {
        return getDbUtilsByEmail(user.getEmail());
    }

    public DbUtils getCurrentDbUtils() {
        return getDbUtilsByUser(getCurrentUser());
    }

    public void createTables(UserLocal user) {
        DbUtils dbUtils = getDbUtilsByUser(user);
        try {
            for (Class<?> table : USER_TABLES) {
                dbUtils.createTableIfNotExist(table);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- users and accounts

    /**
     * The user chosen last, or else the first logged-in user (status 1) of the shared database;
     * null when nobody has logged in.
     */
    public synchronized UserLocal getCurrentUser() {
        if (currentUser == null) {
            currentUser = PersonController.getInstance(this).getLocalUserByStatus(1);
        }
        return currentUser;
    }

    public synchronized void setCurrentUser(UserLocal user) {
        this.currentUser = user;
    }

    public Account getCurrentAccount() {
        return getAccountOf(getCurrentUser());
    }

    public Account getAccountOf(UserLocal user) {
        if (user == null) {
            return null;
        }
        return Preferences.getPreferences(this).getAccount(user.getMailUuid());
    }

    /**
     * Makes another logged-in user the current one. False when that user has no mail account.
     */
    public boolean switchAccount(UserLocal user) {
        Account account = getAccountOf(user);
        if (account == null) {
            return false;
        }
        setCurrentUser(user);
        EventBus.getDefault().post(new AccountChangeEvent(user, account,
                AccountChangeEvent.MODIFY_CURRENT_USER));
        return true;
    }

    /**
     * Logs one user out. The current user goes through RemoveUserHandler, which also picks the
     * next current user and tells the open screens; another user is only marked logged out.
     */
    public void logoutUser(String email) {
        UserLocal user = getCurrentUser();
        if (user != null && user.getEmail().equals(email)) {
            taskWorker.enqueue(new RemoveUserHandler(false, this));
            return;
        }
        UserLocal other = PersonController.getInstance(this).getLocalUserByEmail(email);
        if (other != null) {
            markLoggedOut(other);
        }
    }

    /**
     * Logs every user out; the open screens then go back to the login screen.
     */
    public void clearUsers(boolean showDialog) {
        List<UserLocal> users = CommonDbController.getInstance().getLoggedInUsers();
        UserLocal current = getCurrentUser();
        if (users != null) {
            for (UserLocal user : users) {
                if (current == null || !user.getEmail().equals(current.getEmail())) {
                    markLoggedOut(user);
                }
            }
        }
        taskWorker.enqueue(new RemoveUserHandler(showDialog, this));
    }

    private void markLoggedOut(UserLocal user) {
        user.setStatus(0);
        user.setLoginServer(false);
        Account account = getAccountOf(user);
        if (account != null) {
            account.setAutomaticCheckIntervalMinutes(-1);
            account.setEnabled(false);
            account.save(Preferences.getPreferences(this));
        }
        try {
            CommonDbController.getInstance().saveObject(user);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- app state

    public Worker getTaskWorker() {
        return taskWorker;
    }

    public LockPatternUtils getLockPatternUtils() {
        if (lockPatternUtils == null) {
            lockPatternUtils = new LockPatternUtils(this);
        }
        return lockPatternUtils;
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    public int getNetworkState() {
        return networkState;
    }

    public void setNetworkState(int networkState) {
        this.networkState = networkState;
    }

    /** Media volume as a share of its maximum, for playing voice messages. */
    public float getVolumeRatio() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /** A notification sound plays only while the phone's ringer is in normal mode. */
    public boolean shouldPlaySound() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public void setBackToFront(boolean backToFront) {
        this.backToFront = backToFront;
    }

    public void setActivityLevel(int activityLevel) {
        this.activityLevel = activityLevel;
    }

    public boolean isMailSyncing() {
        return mailSyncing;
    }

    public void setMailSyncing(boolean mailSyncing) {
        this.mailSyncing = mailSyncing;
    }

    /** Whether a one-time hint (a guide overlay) is still to be shown; true until it is put false. */
    public boolean consumeHintFlag(String key) {
        return prefs.getBoolean(key, true);
    }

    public void putBooleanPref(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** The signature for users without their own; the older key is read when the newer is unset. */
    public String getSignature() {
        return prefs.getString(Constant.SIGNATURE_KEY,
                prefs.getString(Constant.SIGNATURE_LEGACY_KEY, ""));
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getQiniuToken() {
        return qiniuToken;
    }

    public void setQiniuToken(String qiniuToken) {
        this.qiniuToken = qiniuToken;
    }

    public String getQiniuHeadImgToken() {
        return qiniuHeadImgToken;
    }

    public void setQiniuHeadImgToken(String qiniuHeadImgToken) {
        this.qiniuHeadImgToken = qiniuHeadImgToken;
    }

    // ---------------------------------------------------------------- back to front

    /**
     * Counts the started screens. When the count comes back from 0 to 1 the app has returned to
     * the front and every screen hears Constant.ACTION_BACK_TO_FRONT (BaseActivity then asks for
     * the gesture password), unless the app itself sent the user away (camera, sharing), which
     * setBackToFront(true) marks; the mark is used up on the return.
     */
    private class BackToFrontWatcher implements ActivityLifecycleCallbacks {

        private int startedActivities;
        private boolean inBackground;

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            if (startedActivities == 1 && inBackground) {
                inBackground = false;
                if (backToFront) {
                    backToFront = false;
                } else {
                    sendBroadcast(new Intent(Constant.ACTION_BACK_TO_FRONT).setPackage(getPackageName()));
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            if (startedActivities == 0) {
                inBackground = true;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
    // ---------------------------------------------------------------- new mail

    /**
     * New unread mail in an inbox of an account that notifies new mail is shown as a notification
     * (ServerDataHandler's mail message, type 201, with the account in msg).
     */
    private final MessagingListener newMailListener = new MessagingListener() {
        @Override
        public void synchronizeMailboxAddOrUpdateMessage(Account account, String folder, Message message) {
            if (!account.isNotifyNewMail() || !folder.equals(account.getInboxFolderName())
                    || message.isSet(Flag.SEEN)) {
                return;
            }
            // The mail as the app stores it: title, sender, time and the preview of its text.
            MailUserMessage mail = MessageLocalController.getInstance(MyApplication.this)
                    .toMailUserMessage(account, (LocalMessage) message);
            if (mail == null) {
                return;
            }
            android.os.Message msg = new android.os.Message();
            msg.obj = account;
            NettyData data = new NettyData();
            data.setMsgTyep(201);
            data.setObj(mail.getMailMessage());
            data.setMsg(msg);
            taskWorker.enqueue(new ServerDataHandler(data, MyApplication.this));
        }
    };
    /** The netty connection's sending thread (older line), set by ClientService. */
    private ClientThread clientThread;
    /** The one thread that stores what the netty connection receives. */
    private DataThread dataThread;

    public ClientThread getClientThread() {
        return clientThread;
    }

    public void setClientThread(ClientThread clientThread) {
        this.clientThread = clientThread;
    }

    /** Started on first use; it runs for the life of the process. */
    public synchronized DataThread getDataThread() {
        if (dataThread == null) {
            dataThread = new DataThread(this);
            dataThread.setDaemon(true);
            dataThread.start();
        }
        return dataThread;
    }

    /** On network loss ClientService drops its connection; a restart sets a new thread. */
    public void clearData() {
        clientThread = null;
    }

    /** True while the app's process runs in the foreground. */
    public boolean checkAppIsTop() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- mail into the app's lists

    /**
     * What the mail check stores in K-9 reaches the app's own tables: a message not stored yet
     * (by uid) goes through MailUserMessageNewHandler (theme, row, conversation, NewMailMsgEvent
     * for the lists); after each folder's sync the account's folders are recorded
     * (MailFolderUpdateHandler). Both run on the task worker, one after the other.
     */
    private final MessagingListener mailStoreListener = new MessagingListener() {
        @Override
        public void synchronizeMailboxAddOrUpdateMessage(Account account, String folder, Message message) {
            final MailUserMessage userMessage = MessageLocalController.getInstance(MyApplication.this)
                    .toMailUserMessage(account, (LocalMessage) message);
            if (userMessage == null) {
                return;
            }
            taskWorker.enqueue(new BaseHandler() {
                @Override
                public void execute() {
                    if (!MessageLocalController.getInstance(MyApplication.this).isMailStored(userMessage.getMailMessage())) {
                        new MailUserMessageNewHandler(MyApplication.this, userMessage).execute();
                    }
                }
            });
        }

        @Override
        public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox,
                                               int numNewMessages) {
            try {
                taskWorker.enqueue(new MailFolderUpdateHandler(
                        account.getLocalStore().getPersonalNamespaces(false), account.getEmail()));
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
    };
}
