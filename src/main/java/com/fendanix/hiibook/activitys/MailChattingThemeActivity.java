/*
 * Shows every message of one mail theme for an account as a chat-style list, from which the user
 * can reply, forward, reply to all, delete, play voice attachments and open other attachments.
 * onCreate reads the intent extras and resolves the account, local user and link user. It then
 * builds the views, registers a broadcast receiver and asks MessageLocalController to load the
 * theme's messages. Loaded batches, new-mail events and file-send results all reach the shared
 * messages list through MyHandler message codes, which append, sort by time and refresh the
 * adapter on the main thread. A bottom selection menu switches the adapter into select mode, and
 * the picture, voice and attachment popups share one PopupWindow whose dismissal stops the MP3
 * recorder.
 */
package com.fendanix.hiibook.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.listviews.view.XListView;
import com.czt.mp3recorder.MP3Recorder;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.EmailChatAdapter;
import com.fendanix.hiibook.controller.DraftController;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.controller.listener.EmailMessageListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MailThemeBean;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.AtTransforMsgAtEvent;
import com.fendanix.hiibook.events.MailMsgUpdateEvent;
import com.fendanix.hiibook.events.NewMailMsgEvent;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;
import com.fendanix.hiibook.tasks.DbUpdateObjHandler;
import com.fendanix.hiibook.tasks.UItask.FastMeetTask;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.UmengUtils;
import com.fendanix.hiibook.views.MyDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MailChattingThemeActivity extends Base2Activity implements View.OnClickListener {

    /**
     * Tag passed to Log.info when a send-progress result arrives in onFileSendResult.
     */
    private String logTag = "MailChattingActivity";
    /**
     * The four extra keys below are written by createIntent and read back by readIntentExtras, so
     * both sides must use the same constants.
     */
    private final static String EXTRA_EMAIL_THEME = "email_theme";
    private final static String EXTRA_EMAIL_THEME_UUID = "email_theme_uuid";
    private final static String EXTRA_TO_POSITION = "to_position";
    private final static String EXTRA_MAIL_USER_MSG = "extra_data_mailuserMsg";
    private Button backButton;
    private Button menuButton;
    private String themeName;
    private String themeUuid;
    /**
     * Holds a message id, not a list index: onMessagesLoaded compares it with
     * getMailMessage().getId(). The value 0 means no scroll target.
     */
    private long targetPosition = 0;
    private TextView titleView;
    private Button mailMenuButton;
    private TextView mailEditView;
    private XListView listView;
    private EmailChatAdapter adapter;
    /**
     * Backing list handed to EmailChatAdapter, so changes show after notifyDataSetChanged.
     * MyHandler and the delete action change it on the main thread, while updateMessageStatus and
     * onDestroy read it on pool threads.
     */
    private List<MailUserMessage> messages = new ArrayList<MailUserMessage>();
    private View menuItems;
    private TextView picMenuView;
    private TextView voiceMenuView;
    private TextView attachMenuView;
    /**
     * One window is created on the first showPopup call and reused; later calls only swap its
     * content view.
     */
    private PopupWindow popupWindow;
    /**
     * The three popup contents are inflated once, on first use, and cached together with the
     * listeners attached to them.
     */
    private View picPopupView;
    private View voicePopupView;
    private View attachPopupView;
    private LayoutInflater layoutInflater;
    private ImageView voiceIcon;
    /**
     * Plays voice attachments. It is created lazily in openAttachment or in showPopup(2), and
     * onStop releases it and sets it to null so the next use creates a new one.
     */
    private RecordUtil recordUtil;
    private View bottomMenu;
    private MyDialog dialog;
    private TextView voiceModeView;
    private TextView forwardView;
    private TextView replyAllView;
    private View voiceRecordingView;
    private TextView voiceRecordingText;
    private ImageView voiceRecordingIcon;
    /**
     * The looping animation behind the recording overlay icon. showVoiceRecording sets it in state
     * 1 and stops it and clears it in state 2.
     */
    private AnimationDrawable animationDrawable;
    private ProgressBar progressBar;
    private View themeLayout;
    private View fastMeetView;
    private ImageView guideView;
    private TextView deleteView;
    private TextView transmitToMeetView;
    private Sensor sensor;
    /**
     * Request code used when opening PersonalActivity from a long click on a message.
     */
    private final int requestCode = 201;

    /**
     * Handles the three actions registered in onCreate. The headset branch keeps a plug flag. The
     * send-state branch updates one message's status and shows or hides the title spinner. The
     * screen-on branch closes any open popup.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().contentEquals(Intent.ACTION_HEADSET_PLUG)) {
                if (intent.hasExtra("state")) {
                    // The state extra is 0 for unplugged and 1 for plugged. Any other value leaves
                    // the flag as it was.
                    if (intent.getIntExtra("state", 0) == 0) {
                        headsetPlugged = false;
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        headsetPlugged = true;
                    }
                }
            } else if (intent.getAction().contains("com.way.emailSendState")) {
                // When the extra is missing the default 0 applies, and any value other than 1
                // hides the spinner.
                int state = intent.getIntExtra("state", 0);
                String sender = intent.getStringExtra("sender");
                Serializable serialData = intent.getSerializableExtra("serialData");
                // When a MailMessage is attached, its status is copied onto the matching list item
                // on a pool thread, followed by a redraw.
                if (serialData != null && serialData instanceof MailMessage) {
                    MailMessage mailMessage = (MailMessage) serialData;
                    updateMessageStatus(mailMessage);
                }
                if (userLocal != null) {
                    // The spinner changes only for sends from this user's own address. State 1
                    // shows it and any other state hides it.
                    if (state == 1) {
                        if (sender.contentEquals(userLocal.getEmail()) && progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    } else if (sender.contentEquals(userLocal.getEmail()) && progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            } else if (intent.getAction().contentEquals(Intent.ACTION_SCREEN_ON)
                    && popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };

    /**
     * Resolved from the uuid extra. onCreate falls back to the default account when the lookup
     * gives null.
     */
    private Account account;

    /**
     * The LinkUser row whose email matches the account. It is attached as the author of messages
     * this user sent that arrive through onEventNewMailMsg.
     */
    private LinkUser linkUser;

    /**
     * The local user matching the account's email. It is passed to the theme loader, and
     * isCurrentThemeMail compares message addresses against it.
     */
    private UserLocal currentUser;

    //标题的邮箱会话
    private MailUserMessage mailUserMessage;

    /**
     * 邮箱会话本地数据处理
     */
    private MessageLocalController messageLocalController;

    /**
     * 自定义的toast
     */
    private Toast toast;

    /**
     * the headsetPlugged
     */
    private boolean headsetPlugged = false;

    /**
     * Stopped in onStop and whenever the popup is dismissed.
     */
    private MP3Recorder recorder = new MP3Recorder();

    /**
     * Builds the launch intent. The account uuid is added only for a non-null account; without it,
     * readIntentExtras finds no account and onCreate uses the default one. mailUserMessage must
     * not be null, because its theme name and uuid are read here. toMsgPosition is the id of the
     * message to scroll to, with 0 meaning none.
     */
    public static Intent createIntent(Context context, Account account, MailUserMessage mailUserMessage, long toMsgPosition) {
        Intent i = new Intent(context, MailChattingThemeActivity.class);
        if (account != null) {
            i.putExtra("account", account.getUuid());
        }
        i.putExtra(EXTRA_MAIL_USER_MSG, mailUserMessage);
        i.putExtra(EXTRA_EMAIL_THEME, mailUserMessage.getMailMessage().getUniqueTheme());
        i.putExtra(EXTRA_EMAIL_THEME_UUID, mailUserMessage.getMailMessage().getThemeUUid());
        i.putExtra(EXTRA_TO_POSITION, toMsgPosition);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen from turning off while this thread is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.mail_chat_theme);
        // Must run first: the account fallback, the inbox folder lookup and loadUserData all
        // depend on the account found here.
        readIntentExtras();

        if (account == null) {
            account = Preferences.getPreferences(this).getDefaultAccount();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        messageLocalController = MessageLocalController.getInstance(getApplication());
        // The inbox folder id must be set before events are accepted, because isCurrentThemeMail
        // compares message folders against it. Registering with EventBus at the end of onCreate
        // keeps that order.
        inboxFolderId = messageLocalController.getFolderId(account, account.getInboxFolderName());

        // Users load before the views are built, and listeners are attached only after initViews
        // has looked up every view they use.
        loadUserData();
        initViews();
        setListeners();

        // When consumeHintFlag returns true, the guide image stays visible and the preference is
        // written false. Otherwise the guide is hidden at once.
        if (((MyApplication) getApplication()).consumeHintFlag("show_main_emailChat_guide")) {
            ((MyApplication) getApplication()).putBooleanPref("show_main_emailChat_guide", false);
        } else {
            guideView.setVisibility(View.GONE);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("com.way.emailSendState");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // From API 33 a receiver registered at runtime must state whether it is exported. With
        // RECEIVER_NOT_EXPORTED, other apps cannot reach it, but protected system broadcasts such
        // as headset plug and screen on still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // onMessagesLoaded forwards the batch through the handler and runOnUiThread, so it does
        // not depend on which thread runs this callback.
        messageLocalController.loadThemeMessagesFor(currentUser, linkUser, themeName, themeUuid, new EmailMessageListener() {
            @Override
            public void onMessagesLoaded(UserLocal userLocal, List<MailUserMessage> mailUserMessages) {
                MailChattingThemeActivity.this.onMessagesLoaded(mailUserMessages);
            }
        });

        // Replaces the plain theme name that initViews put into the title with the mark or name
        // from the theme bean when there is one.
        updateTitle();

        // Registered last so events only arrive once the views, users and folder id are ready. It
        // is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Looks up every view from the layout once and wires the adapter to the shared messages list.
     * The title initially shows the raw theme name.
     */
    private void initViews() {

        layoutInflater = LayoutInflater.from(this);

        View titleParent = findViewById(R.id.main_title);
        titleParent.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) titleParent.findViewById(R.id.back);
        titleView = (TextView) titleParent.findViewById(R.id.title);
        titleView.setText(themeName);
        menuButton = (Button) titleParent.findViewById(R.id.menu);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setText(getString(R.string.mail_msg_edit_text));

        progressBar = (ProgressBar) titleParent.findViewById(R.id.progress_noend);

        View bottomEdit = findViewById(R.id.bottome_edit);

        themeLayout = bottomEdit.findViewById(R.id.rly_theme);
        fastMeetView = bottomEdit.findViewById(R.id.fast_meet);
        mailMenuButton = (Button) findViewById(R.id.mailMenu);
        mailEditView = (TextView) findViewById(R.id.mailEdit);

        listView = (XListView) findViewById(R.id.listView1);
        // Pull-to-refresh and load-more are both off, because the whole theme arrives in one load
        // plus later events.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        // The adapter shows the messages list itself, and getSelectedMessages returns the
        // selection used by the bottom menu actions.
        adapter = new EmailChatAdapter(this, messages);
        adapter.setShowNickName(true);
        adapter.setListerner(itemClickListener);
        listView.setAdapter(adapter);

        //底部菜单项
        bottomMenu = findViewById(R.id.bottome_menu);
        voiceModeView = (TextView) findViewById(R.id.voice_mode);
        // The Boolean tag chooses the playback-mode toast in openAttachment: true shows speaker
        // mode and false shows listen mode.
        voiceModeView.setTag(Boolean.valueOf(true));

        //转发
        forwardView = (TextView) findViewById(R.id.zhuanfa);
        //回复
        replyAllView = (TextView) findViewById(R.id.zhuanfaWidthAttach);
        //转创会
        transmitToMeetView = (TextView) findViewById(R.id.transmitToMeet);

        deleteView = (TextView) findViewById(R.id.delete);
        menuItems = findViewById(R.id.menu_items);
        picMenuView = (TextView) menuItems.findViewById(R.id.menu_pic);
        voiceMenuView = (TextView) menuItems.findViewById(R.id.menu_voice);
        attachMenuView = (TextView) menuItems.findViewById(R.id.menu_attach);

        // One dialog instance is reused for the resend and re-download prompts. Its listener and
        // texts are replaced on each use.
        dialog = new MyDialog(this, R.style.framedialog);

        voiceRecordingView = findViewById(R.id.voice_recording_view);
        voiceRecordingIcon = (ImageView) voiceRecordingView.findViewById(R.id.icon);
        voiceRecordingText = (TextView) voiceRecordingView.findViewById(R.id.text);

        guideView = (ImageView) findViewById(R.id.guide);

    }

    /**
     * Chooses the title in this order: the theme bean's mark if it is not empty, then the bean's
     * theme name, then the header message's unique theme. It requires the mailUserMessage extra to
     * be present.
     */
    private void updateTitle() {
        MailThemeBean mailThemeBean = mailUserMessage.getMailThemeBean();
        if (mailThemeBean != null) {
            if (!TextUtils.isEmpty(mailThemeBean.getThemMark())) {
                titleView.setText(mailThemeBean.getThemMark());
            } else {
                titleView.setText(mailThemeBean.getThmeName());
            }
        } else {
            titleView.setText(mailUserMessage.getMailMessage().getUniqueTheme());
        }
    }

    /**
     * Named views get their own anonymous listeners. Every other control is routed through this
     * activity's onClick, which tells them apart by identity.
     */
    private void setListeners() {
        //设置标题跳转至邮箱主题详情
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the theme details for the message that launched this screen.
                startActivity(MailThemeInfoActivity.createIntent(currentActivity, null, mailUserMessage));
            }
        });

        //快捷会议
        fastMeetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a quick meeting for this theme with its uuid and name and no extra
                // arguments.
                FastMeetTask task = new FastMeetTask(currentActivity, themeUuid, themeName);
                task.execute(new String[0]);
            }
        });
        themeLayout.setOnClickListener(this);//回复
        guideView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        mailMenuButton.setOnClickListener(this);
        mailEditView.setOnClickListener(this);

        picMenuView.setOnClickListener(this);
        voiceMenuView.setOnClickListener(this);
        attachMenuView.setOnClickListener(this);

        //底部菜单项
        forwardView.setOnClickListener(this);
        voiceModeView.setOnClickListener(this);
        replyAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        transmitToMeetView.setOnClickListener(this);
    }

    /**
     * Copies every extra into fields. A missing or unknown account uuid leaves account null, and a
     * missing position leaves targetPosition at 0.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        String accountUuid = intent.getStringExtra("account");
        account = Preferences.getPreferences(this).getAccount(accountUuid);
        themeName = intent.getStringExtra(EXTRA_EMAIL_THEME);
        themeUuid = intent.getStringExtra(EXTRA_EMAIL_THEME_UUID);
        targetPosition = intent.getLongExtra(EXTRA_TO_POSITION, 0);
        mailUserMessage = (MailUserMessage) intent.getSerializableExtra(EXTRA_MAIL_USER_MSG);
    }

    /**
     * Makes sure the LinkUser table exists before querying it. A DbException is only printed, so a
     * field that was not assigned before the failure stays null.
     */
    private void loadUserData() {
        try {
            ((MyApplication) getApplication()).getCurrentDbUtils().createTableIfNotExist(LinkUser.class);
            currentUser = PersonController.getInstance(MyApplication.getInstance()).getLocalUserByEmail(account.getEmail());
            linkUser = ((MyApplication) getApplication()).getCurrentDbUtils().findFirst(
                    Selector.from(LinkUser.class).where("email", "=", account.getEmail()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every row when the screen returns to the front.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing and nulling the player makes openAttachment build a new one next time.
        if (recordUtil != null) {
            recordUtil.release();
            recordUtil = null;
        }
        // Dismissing the popup also runs its listener, which stops the recorder and hides the
        // recording overlay.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (recorder != null) {
            recorder.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters both the EventBus subscriber and the broadcast receiver that onCreate
        // registered.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
        animationDrawable = null;
        // On a pool thread, marks the last list entry, which is the newest because the list is
        // kept sorted ascending by time, with cover info and posts it in a MailMsgUpdateEvent with
        // the add action. Nothing is posted for an empty list.
        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (messages.size() > 0) {
                    MailUserMessage mailUserMessage = messages.get(messages.size() - 1);
                    mailUserMessage.setCoverInfo(true);
                    EventBus.getDefault().post(new MailMsgUpdateEvent(mailUserMessage, MailMsgUpdateEvent.ACTION_MAIL_UPDATE_ADD));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back first leaves selection mode. Only when the bottom menu is hidden does it close the
        // screen.
        if (v == backButton) {
            if (bottomMenu.getVisibility() == View.VISIBLE) {
                setBottomMenuVisible(false);
            } else {
                finish();
            }

        } else if (v == menuButton) {//编辑
            // Enters selection mode and collapses the attach menu if it is open, so the two bars
            // do not overlap.
            setBottomMenuVisible(true);
            if (menuItems.getVisibility() == View.VISIBLE) {
                toggleMenu();
            }
        } else if (v == themeLayout) {//回复
            // Replies to the newest message, or to null when the list is empty. When the user's
            // getIsWithEmail is 1 the reply carries the source data; otherwise it is built with
            // this theme's saved draft from DraftController.
            UmengUtils.logEvent(currentActivity, "action_email_reply");
            MailMessage mailMessage = null;
            if (messages.size() > 0) {
                mailMessage = messages.get(messages.size() - 1).getMailMessage();
            }
            WriteEmailSet initSet;
            if (userLocal != null && userLocal.getIsWithEmail() == 1) {
                initSet = WriteEmailSet.generateRlyWithSourceData(mailMessage);
            } else {
                initSet = WriteEmailSet.generateRlyData(mailMessage,
                        DraftController.getInstance(getApplication()).getThemeDraft(userLocal, themeUuid));
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_write_init_setting", initSet);
            openActivity(WriteEmailActivity.class, bundle);
        } else if (v == mailMenuButton) {
            toggleMenu();
        } else if (v == picMenuView) {
            showPopup(1);
        } else if (v == voiceMenuView) {
            showPopup(2);
        } else if (v == attachMenuView) {
            showPopup(3);
        } else if (v == mailEditView) {
            // the edit field has no click action here
        } else if (v == forwardView) {
            // Forwarding needs exactly one selected message: none and more than one each show
            // their own toast. The analytics event is logged after every tap, whichever branch
            // ran.
            if (adapter.getSelectedMessages().size() == 0) {
                Toast.makeText(this, getString(R.string.tip_select_to_be_forward_email), Toast.LENGTH_SHORT).show();
            } else if (adapter.getSelectedMessages().size() > 1) {
                Toast.makeText(this, getString(R.string.tip_select_need_forward_email), Toast.LENGTH_SHORT).show();
            } else if (adapter.getSelectedMessages().size() == 1) {
                WriteEmailSet initSet = WriteEmailSet.generateFwdEmailData(adapter.getSelectedMessages().get(0).getMailMessage());
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_write_init_setting", initSet);
                openActivity(WriteEmailActivity.class, bundle);
            } else {
                Toast.makeText(this, getString(R.string.tip_email_select_not_exists), Toast.LENGTH_SHORT).show();
            }
            HashMap<String, String> mapParam = new HashMap<String, String>();
            mapParam.put(getString(R.string.tip_email_forward), "1");
            UmengUtils.logEventWithParams(this, "email_chat_rly_do_tye", mapParam);
        } else if (v == replyAllView) {
            // Reply-all follows the same one-selection rule and also checks the single selected
            // entry for null.
            if (adapter.getSelectedMessages().size() == 0) {
                Toast.makeText(this, getString(R.string.tip_select_to_be_reply), Toast.LENGTH_SHORT).show();
            } else if (adapter.getSelectedMessages().size() > 1) {
                Toast.makeText(this, getString(R.string.tip_select_need_reply), Toast.LENGTH_SHORT).show();
            } else if (adapter.getSelectedMessages().get(0) != null) {
                WriteEmailSet initSet = WriteEmailSet.generateRlyAllData(adapter.getSelectedMessages().get(0).getMailMessage());
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_write_init_setting", initSet);
                openActivity(WriteEmailActivity.class, bundle);
            } else {
                Toast.makeText(this, getString(R.string.tip_email_select_not_exists), Toast.LENGTH_SHORT).show();
            }
        } else if (v == deleteView) {
            // The MailMessages are copied out before the selection list is cleared, because the
            // background deletion below runs later and must not see the cleared list.
            final List<MailMessage> selected = new ArrayList<MailMessage>();
            synchronized (this) {
                for (int i = 0; i < adapter.getSelectedMessages().size(); i++) {
                    selected.add(adapter.getSelectedMessages().get(i).getMailMessage());
                }
                // Removal goes through MailUserMessage equality, so every list entry equal to a
                // selected one is removed.
                messages.removeAll(adapter.getSelectedMessages());
                adapter.notifyDataSetChanged();
                adapter.getSelectedMessages().clear();
                // Leaves selection mode, which also restores the bottom buttons and switches the
                // adapter out of select mode.
                setBottomMenuVisible(false);
            }
            // The database deletion runs on the pool with the copied list, while the list on
            // screen has already been updated.
            ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    messageLocalController.deleteMessages(selected);
                }
            });

        } else if (v == transmitToMeetView) {

        } else if (v == voiceModeView) {
            synchronized (this) {
                if ((Boolean) voiceModeView.getTag()) {
                } else {
                }
            }
        } else if (v == guideView) {
            guideView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses an action from the attachment count and the first attachment's type. A null list
     * shows a toast. One attachment is handled by type: 7 does nothing, 8 plays voice, 9 plays
     * video, 12 opens the gallery, and anything else opens the chooser. Two attachments open the
     * gallery, and any other count does nothing.
     */
    private void openAttachment(final MailUserMessage mailUserMessage, final Object target) {
        AnimationDrawable drawable = null;
        final List<MailAttachment> attachs = mailUserMessage.getAttachs();
        if (attachs == null) {
            Toast.makeText(this, getString(R.string.attachment_not_exists), Toast.LENGTH_SHORT).show();
        } else if (attachs.size() == 1) {
            // 单个附件
            switch (attachs.get(0).getType()) {
                case 7:
                    break;
                case 8:
                    adapter.notifyDataSetChanged();
                    // The first voice tap creates the player. A tap while audio is playing only
                    // stops it and restores the playing item's icon, even when a different item
                    // was tapped.
                    if (recordUtil == null) {
                        recordUtil = new RecordUtil();
                    } else if (recordUtil.isPlaying()) {
                        recordUtil.stopPlaying();
                        if (playingVoiceView != null) {
                            if ((Boolean) playingVoiceView.getTag()) {
                                playingVoiceView.setBackgroundResource(R.drawable.mail_voice_left_icon);
                            } else {
                                playingVoiceView.setBackgroundResource(R.drawable.mail_voice_right_icon);
                            }
                        }
                        break;
                    }
                    // The toast shows the mode set by the voice mode tag: false shows listen mode
                    // and true shows speaker mode.
                    if (!(Boolean) voiceModeView.getTag()) {
                        showVoiceModeToast(this, getString(R.string.title_listen_model), R.drawable.voice_mode_incall);
                    } else {
                        showVoiceModeToast(this, getString(R.string.title_speaker_model), R.drawable.voice_mode_speaker_normal);
                    }

                    // Resets the previously playing item's icon before the new item takes over the
                    // playing-view field.
                    if (playingVoiceView != null) {
                        if ((Boolean) playingVoiceView.getTag()) {
                            playingVoiceView.setBackgroundResource(R.drawable.mail_voice_left_icon);
                        } else {
                            playingVoiceView.setBackgroundResource(R.drawable.mail_voice_right_icon);
                        }
                    }

                    // The anchor passed from the adapter must be the voice ImageView. Its Boolean
                    // tag picks the left (true) or right (false) bubble drawables.
                    final ImageView voiceView = (ImageView) target;
                    playingVoiceView = voiceView;
                    if (voiceView != null) {
                        if ((Boolean) voiceView.getTag()) {
                            voiceView.setBackgroundResource(R.drawable.voice_paly_left_anim);
                        } else {
                            voiceView.setBackgroundResource(R.drawable.voice_paly_right_anim);
                        }
                        // The animation resource set just above is an AnimationDrawable. Turning
                        // off one-shot makes it loop until playback stops.
                        drawable = (AnimationDrawable) voiceView.getBackground();
                        drawable.setOneShot(false);
                    }

                    // A local path is tried first, and nothing plays when that file is missing.
                    // Otherwise a server path is used: a cached copy at the hashed target path
                    // plays, or a download to that path starts without playing.
                    if (attachs.get(0).getPath() != null) {
                        if (new File(attachs.get(0).getPath()).exists()) {
                            float volumeRatio = ((MyApplication) getApplication()).getVolumeRatio();
                            // The stop callback may not run on the main thread, so the icon reset
                            // is posted with runOnUiThread.
                            recordUtil.playWithAnimation(attachs.get(0).getPath(), drawable, volumeRatio, new RecordUtil.OnReceiveStopListener() {
                                @Override
                                public void onStop() {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if ((Boolean) voiceView.getTag()) {
                                                voiceView.setBackgroundResource(R.drawable.mail_voice_left_icon);
                                            } else {
                                                voiceView.setBackgroundResource(R.drawable.mail_voice_right_icon);
                                            }
                                        }
                                    });

                                }
                            });
                        }
                    } else if (attachs.get(0).getServerPaht() != null) {
                        if (new File(attachs.get(0).getTargetPathHashCodePath()).exists()) {
                            float volumeRatio = ((MyApplication) getApplication()).getVolumeRatio();
                            recordUtil.playWithAnimation(attachs.get(0).getTargetPathHashCodePath(), drawable,
                                    volumeRatio, new RecordUtil.OnReceiveStopListener() {
                                        @Override
                                        public void onStop() {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (voiceView != null) {
                                                        if ((Boolean) voiceView.getTag()) {
                                                            voiceView.setBackgroundResource(R.drawable.mail_voice_left_icon);
                                                        } else {
                                                            voiceView.setBackgroundResource(R.drawable.mail_voice_right_icon);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                        } else {
                            // 在线下载
                            FileUpdownController.getInstance(getApplication()).downloadFile(
                                    attachs.get(0).getServerPaht(), attachs.get(0).getTargetPathHashCodePath());
                        }
                    }
                    break;
                case 9:
                    // An incoming video (isTo) whose first attachment status is 1 is not opened.
                    if (mailUserMessage.getAttachs().get(0).getStatus() == 1 && mailUserMessage.isTo()) {
                        break;
                    }
                    startActivity(VideoPlayActivity.newIntent(this,
                            mailUserMessage, 0));
                    break;
                case 12:
                    startActivity(AttachPicGalleryActivity
                            .createIntent(MailChattingThemeActivity.this, mailUserMessage, null, 0));
                    break;
                default:
                    // Opens the chooser for the first attachment of any type not listed above.
                    if (mailUserMessage.getAttachs() != null && mailUserMessage.getAttachs().size() > 0) {
                        MailAttachment attachment = mailUserMessage.getAttachs().get(0);
                        if (attachment != null) {
                            startActivity(SelectSeeMethodsAttachActiviy
                                    .createIntent(MailChattingThemeActivity.this, mailUserMessage, attachment, true));
                        }
                    }
                    break;
            }
        } else if (attachs.size() == 2) {
            // Two attachments always open the gallery at the first item, without looking at their
            // types.
            startActivity(AttachPicGalleryActivity
                    .createIntent(MailChattingThemeActivity.this, mailUserMessage, null, 0));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the bottom menu is visible, any key, Back included, closes the menu and the event
        // is consumed.
        if (bottomMenu.getVisibility() == View.VISIBLE) {
            setBottomMenuVisible(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Showing the menu hides the edit button and turns Back into a close button. Hiding it makes
     * forward and reply-all visible, enabled and normally coloured again and hides voice mode.
     * Either way the adapter's select mode follows and the rows are redrawn.
     */
    private synchronized void setBottomMenuVisible(boolean visible) {
        if (visible) {
            menuButton.setVisibility(View.INVISIBLE);
            bottomMenu.setVisibility(View.VISIBLE);
            backButton.setBackgroundResource(R.drawable.button_writemail_close_sel);
        } else {
            menuButton.setVisibility(View.VISIBLE);
            bottomMenu.setVisibility(View.INVISIBLE);
            // 还原所有底部按钮
            voiceModeView.setVisibility(View.GONE);
            forwardView.setVisibility(View.VISIBLE);
            replyAllView.setVisibility(View.VISIBLE);

            voiceModeView.setEnabled(true);
            voiceModeView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));
            forwardView.setEnabled(true);
            forwardView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));
            replyAllView.setEnabled(true);
            replyAllView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));

            backButton.setBackgroundResource(R.drawable.button_back_sel);
        }

        adapter.setSelectMode(visible);
        adapter.notifyDataSetChanged();
    }

    /**
     * Type 1 is the picture popup, 2 is voice and 3 is attachments. The slide-up menu is collapsed
     * first. Each content view and its listeners are built only on first use, and a type other
     * than these leaves the content null.
     */
    private void showPopup(int type) {
        View contentView = null;
        if (menuItems.getVisibility() == View.VISIBLE) {
            toggleMenu();
        }
        switch (type) {
            case 1:
                if (picPopupView == null) {
                    picPopupView = layoutInflater.inflate(R.layout.mail_chat_pop_pic1, null);
                    picPopupView.setOnClickListener(null);
                    // Tapping the dimmed background of each popup dismisses the window.
                    picPopupView.findViewById(R.id.pop_bg).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });

                    //从本地选图片
                    View selInLocal = picPopupView.findViewById(R.id.selPic);
                    selInLocal.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //跳转涂鸦页面
                            startActivityForResult(TuyaActivity.createIntent(MailChattingThemeActivity.this, 2), ResultCode.SELECT_TUYA);
                        }
                    });

                    //拍照
                    View takePic = picPopupView.findViewById(R.id.takePic);
                    if (takePic != null) {
                        ((ImageView) takePic.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_takepic_sel);
                        ((TextView) takePic.findViewById(R.id.textView1)).setText(getString(R.string.mail_chat_pop_picTakePic));
                    }
                    takePic.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //跳转涂鸦页面
                            startActivityForResult(TuyaActivity.createIntent(MailChattingThemeActivity.this, 1), ResultCode.SELECT_TUYA);
                        }
                    });

                    //录制小视频
                    View takeVideo = picPopupView.findViewById(R.id.takeVideo);
                    if (takeVideo != null) {
                        ((ImageView) takeVideo.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_takevideo_sel);
                        ((TextView) takeVideo.findViewById(R.id.textView1)).setText(getString(R.string.mail_chat_pop_picRecordVideo));
                    }
                    takeVideo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(MailChattingThemeActivity.this, TakeVideoActivity.class);
                            // Video recording uses its own result code, separate from the picture
                            // entries.
                            startActivityForResult(intent, ResultCode.SELECT_CAMERA_VIDEO);
                        }
                    });
                }
                contentView = picPopupView;
                break;
            case 2:
                if (voicePopupView == null) {
                    voicePopupView = layoutInflater.inflate(R.layout.mail_chat_pop_voice2, null);
                    voicePopupView.setOnClickListener(null);
                    voicePopupView.findViewById(R.id.pop_bg).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    // The voice popup creates the player field the first time this popup is built.
                    recordUtil = new RecordUtil();
                    View voiceContent = voicePopupView.findViewById(R.id.pop_content_bg);
                    voiceContent.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Forwards a tap on the popup's content area to the record icon. The
                            // icon field is read at click time, so assigning it after this
                            // listener is fine.
                            voiceIcon.performClick();
                        }
                    });
                    voiceIcon = (ImageView) voiceContent.findViewById(R.id.voice_cion);
                    voiceIcon.setImageResource(R.drawable.voice_record_nor);
                }
                contentView = voicePopupView;
                break;
            case 3:
                if (attachPopupView == null) {
                    attachPopupView = layoutInflater.inflate(R.layout.mail_chat_pop_attach1, null);
                    attachPopupView.setOnClickListener(null);
                    View selImageView = attachPopupView.findViewById(R.id.selAttach);
                    if (selImageView != null) {
                        ((ImageView) selImageView.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_attach_sel);
                        ((TextView) selImageView.findViewById(R.id.textView1)).setText(getString(R.string.mail_chat_pop_attachEmail));
                    }
                    attachPopupView.findViewById(R.id.selAttach).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The attachment entries start AddAttachActivity or
                            // FileSelectActivity, each with its own result code.
                            startActivityForResult(AddAttachActivity.createIntent(MailChattingThemeActivity.this, null), ResultCode.SELECT_ATTACH);
                        }
                    });

                    View attachPhoneView = attachPopupView.findViewById(R.id.selPhone);
                    if (attachPhoneView != null) {
                        ((ImageView) attachPhoneView.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_phone_sel);
                        ((TextView) attachPhoneView.findViewById(R.id.textView1)).setText(getString(R.string.mail_chat_pop_attachPhone));
                    }
                    attachPopupView.findViewById(R.id.selPhone).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivityForResult(FileSelectActivity.createIntent(MailChattingThemeActivity.this), ResultCode.SELECT_PHONE_ATTACH);
                        }
                    });

                    attachPopupView.findViewById(R.id.pop_bg).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                }
                contentView = attachPopupView;
                break;
        }
        // The first call creates a full-screen window. Focusable ends up true, and a non-null
        // background lets outside touches and Back dismiss it on older platform versions.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setFocusable(true);
            // However the popup is dismissed, recorder.stop() is called and the recording overlay is
            // hidden.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (recorder != null) {
                        recorder.stop();
                    }
                    showVoiceRecording(1, false);
                }
            });

        } else {
            // Later calls only swap the content view, so the dismiss listener set on creation
            // stays active for every popup type.
            popupWindow.setContentView(contentView);
        }
        // backButton only provides the window token. With MATCH_PARENT on both sides the popup
        // covers the screen from the bottom.
        popupWindow.showAtLocation(backButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * With show false the overlay is hidden whatever the state. State 1 shows the looping
     * recording animation with the slide-to-cancel text. State 2 stops that animation and shows
     * the release-to-cancel icon. Other states only make the overlay visible.
     */
    private void showVoiceRecording(int state, boolean show) {
        if (voiceRecordingView != null) {
            if (show) {
                voiceRecordingView.setVisibility(View.VISIBLE);
                switch (state) {
                    case 1:
                        voiceRecordingText.setText(getString(R.string.slide_finger_cancel_send));
                        voiceRecordingIcon.setBackgroundResource(R.drawable.voice_recording_do_anim);
                        animationDrawable = (AnimationDrawable) voiceRecordingIcon.getBackground();
                        animationDrawable.setOneShot(false);
                        if (!animationDrawable.isRunning()) {
                            animationDrawable.start();
                        }
                        break;
                    case 2:
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                            animationDrawable = null;
                        }
                        voiceRecordingText.setText(getString(R.string.losen_finger_cancel_send));
                        voiceRecordingIcon.setBackgroundResource(R.drawable.voice_record_cancle_icon);
                        break;
                }
            } else {
                voiceRecordingView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 弹出带图标的自定义toast
     *
     * @param context
     * @param text    文本
     * @param resId   显示图标
     */
    public void showVoiceModeToast(Context context, String text, int resId) {

        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, backButton.getHeight());
            View layout = LayoutInflater.from(context).inflate(R.layout.voice_mode_toast, null, false);
            ImageView imageView = (ImageView) layout.findViewById(R.id.imageView1);
            TextView textView = (TextView) layout.findViewById(R.id.textView);
            textView.setText(text);
            textView.setTag("text");
            imageView.setImageResource(resId);
            imageView.setTag("icon");
            toast.setView(layout);
        }
        ((TextView) toast.getView().findViewWithTag("text")).setText(text);
        ((ImageView) toast.getView().findViewWithTag("icon")).setImageResource(resId);
        toast.show();
    }

    /**
     * Collapsing plays the hide animation and sets the items GONE when it ends; the button's
     * rotate-up keeps its end state through fillAfter. Expanding makes the items visible as soon
     * as the show animation starts and rotates the button down.
     */
    private synchronized void toggleMenu() {
        if (menuItems.getVisibility() == View.VISIBLE) {
            // 执行收起
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mailchat_menu_itmes_hide);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    menuItems.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuItems.clearAnimation();
                    menuItems.setVisibility(View.GONE);
                }
            });
            menuItems.startAnimation(animation);
            Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mailchat_menu_sel_rotateup);
            rotateAnimation.setFillAfter(true);
            mailMenuButton.startAnimation(rotateAnimation);

        } else {
            // 执行显示
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mailchat_menu_itmes_show);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    menuItems.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            menuItems.startAnimation(animation);
            Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mailchat_menu_sel_rotatedown);
            mailMenuButton.startAnimation(rotateAnimation);
        }
    }

    /**
     * New messages always take the insert-and-sort path of the handler.
     */
    private void addMessage(final MailUserMessage message) {
        postMessage(message, true);
    }

    /**
     * Sends code 2 (add and re-sort) or code 7 (append without sorting), followed by code 0 to
     * scroll to the end. A null message sends nothing.
     */
    private void postMessage(final MailUserMessage message, boolean isAdd) {
        if (message != null) {
            Message msg = new Message();
            if (isAdd) {
                msg.what = 2;
            } else {
                msg.what = 7;//刷新调用
            }
            msg.obj = message;
            handler.sendMessage(msg);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 判断是否是当前主题邮件
     */
    private boolean isCurrentThemeMail(MailMessage mailMessage) {
        // All four conditions must hold: the message belongs to the current user's address, it is
        // a mail, it lies in the inbox or the send controller's outbox folder, and it carries this
        // theme's uuid. It needs currentUser to be set.
        if (mailMessage.getEmail().contentEquals(currentUser.getEmail())
                && mailMessage.isMail()
                && ((mailMessage.getFolderId() == inboxFolderId) || (mailMessage.getFolderId() == MailSendController.OUTBOX_FOLDER_ID))
                && mailMessage.getThemeUUid().contentEquals(themeUuid)) {
            return true;
        }
        return false;
    }

    /**
     * 重发邮箱消息
     */
    private void resendMessage(final MailUserMessage mailUserMessage) {
        // Sets status 1 and the current time, then asks MailSendController to resend, but only for
        // mail messages. Other message types only get the status and time change, without a
        // redraw.
        if (mailUserMessage != null) {
            mailUserMessage.getMailMessage().setStatus(1);
            mailUserMessage.getMailMessage().setTime(System.currentTimeMillis());
            if (mailUserMessage.getMailMessage().isMail()) {
                mailUserMessage.getMailMessage().setTime(System.currentTimeMillis());
                mailUserMessage.getMailMessage().setStatus(1);
                adapter.notifyDataSetChanged();
                MailSendController.getInstance(getApplication()).resendMailMessage(account, userLocal, mailUserMessage.getMailMessage());
            }
        }
    }

    /**
     * itemId values: 0 opens the item, 1 enters selection mode, 2 retries a failed send or
     * download, 3 closes both menus, 4 marks the item read. Other values are ignored.
     */
    private MailChattingActivity.OnItemClickListener itemClickListener = new MailChattingActivity.OnItemClickListener() {

        @Override
        public void onItemClick(View anchorView, int itemId, int tag, final MailUserMessage mailUserMessage) {
            switch (itemId) {
                case 0:
                    // Clears the highlight that the scroll-to-target logic in onMessagesLoaded may
                    // have set.
                    mailUserMessage.setPointToEmail(false);
                    if (mailUserMessage.getMailMessage().isMail()) {
                        // 跳转邮箱详情
                        startActivity(MaildetailsActivity.buildIntentWithNameTag(MailChattingThemeActivity.this, account,
                                mailUserMessage.getMailMessage().getSender(), mailUserMessage, getLocalClassName(), true));
                    } else {
                        // 打开附件
                        openAttachment(mailUserMessage, anchorView);
                        // For non-mail items the read state is also saved, by queueing a
                        // DbUpdateObj of type 1003 with the message on the task worker. It is
                        // queued only when the stored state was not already 1.
                        if (mailUserMessage.getMailMessage().getReadState() != 1) {
                            mailUserMessage.getMailMessage().setReadState(1);
                            DbUpdateObj dbUpdateObj = new DbUpdateObj();
                            dbUpdateObj.setMsgType(1003);
                            Message msg = new Message();
                            msg.obj = mailUserMessage.getMailMessage();
                            dbUpdateObj.setMsg(msg);
                            ((MyApplication) getApplication()).getTaskWorker().enqueue(new DbUpdateObjHandler(getApplicationContext(), dbUpdateObj));
                        }
                    }
                    // In memory the item is marked read in both branches, so the redraw shows it
                    // as read.
                    mailUserMessage.getMailMessage().setReadState(1);
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    setBottomMenuVisible(true);
                    if (menuItems.getVisibility() == View.VISIBLE) {
                        toggleMenu();
                    }
                    break;
                case 2:
                    // Any network state other than 0 shows the network error toast and skips the
                    // dialog.
                    if (((MyApplication) getApplication()).getNetworkState() != 0) {
                        Toast.makeText(MailChattingThemeActivity.this, getString(R.string.tip_network_error), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    dialog.setListener(new MyDialog.OnDialogCickListener() {
                        @Override
                        public void onConfirm(View dialogView) {
                            // An outgoing item (not isTo) is resent. An incoming item downloads
                            // its first attachment again to the hashed target path, or shows a
                            // toast when it has no attachments.
                            if (!mailUserMessage.isTo()) {
                                resendMessage(mailUserMessage);
                            } else if (mailUserMessage.getAttachs() != null && mailUserMessage.getAttachs().size() > 0) {
                                Toast.makeText(MailChattingThemeActivity.this, getString(R.string.tip_start_download), Toast.LENGTH_SHORT).show();
                                MailAttachment attachment = mailUserMessage.getAttachs().get(0);
                                FileUpdownController.getInstance(getApplication()).downloadFile(attachment.getServerPaht(), attachment.getTargetPathHashCodePath());
                            } else {
                                Toast.makeText(MailChattingThemeActivity.this, getString(R.string.tip_attachment_not_exists), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show();
                    // The title and button texts are chosen by direction, as in the confirm
                    // handler: send-failed for outgoing and download-failed for incoming.
                    if (!mailUserMessage.isTo()) {
                        dialog.setTitle(getString(R.string.title_meet_send_failed)).setOkText(getString(R.string.tip_resend))
                                .setCancelText(getString(R.string.cancel));
                    } else {
                        dialog.setTitle(getString(R.string.title_attachment_download_failed)).setOkText(getString(R.string.re_download))
                                .setCancelText(getString(R.string.cancel));
                    }
                    break;
                case 3:
                    if (bottomMenu.getVisibility() == View.VISIBLE) {
                        setBottomMenuVisible(false);
                    }
                    if (menuItems.getVisibility() == View.VISIBLE) {
                        toggleMenu();
                    }
                    break;
                case 4:
                    mailUserMessage.getMailMessage().setReadState(1);
                    DbUpdateObj dbUpdateObj = new DbUpdateObj();
                    dbUpdateObj.setMsgType(1003);
                    Message msg = new Message();
                    msg.obj = mailUserMessage.getMailMessage();
                    dbUpdateObj.setMsg(msg);
                    ((MyApplication) getApplication()).getTaskWorker().enqueue(new DbUpdateObjHandler(getApplicationContext(), dbUpdateObj));
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSelectionChanged(List<MailUserMessage> selected) {
            // The selection list is stored on the delete view's tag, and the bottom buttons are
            // updated from the count and the first selected item.
            if (selected.size() > 0) {
                deleteView.setTag(selected);
                updateBottomButtons(selected.size(), selected.get(0));
            } else {
                updateBottomButtons(0, null);
            }
        }

        @Override
        public void onItemLongClick(View anchorView, int itemId, int tag, MailUserMessage mailUserMessage) {
            if (mailUserMessage != null) {
                // Opens the contact page for the message author's email with this screen's request
                // code. A null message is ignored.
                startActivityForResult(PersonalActivity.createIntent(MailChattingThemeActivity.this, mailUserMessage.getUser().getEmail(), PersonalActivity.MODE_CONTACT),
                        requestCode);
            }
        }
    };


    /**
     * Hands the batch to the handler as code 3, which appends and sorts it on the main thread.
     * When targetPosition is set, a second pass marks the matching message and scrolls to it.
     * Called off the main thread, that pass is queued after the code 3 message, so it sees the
     * loaded batch.
     */
    private synchronized void onMessagesLoaded(List<MailUserMessage> loaded) {
        if (loaded != null) {
            Message message = new Message();
            message.what = 3;
            message.obj = loaded;
            handler.sendMessage(message);
        }
        // 定位到指定位置
        if (targetPosition != 0l) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Defaults to the last row. The loop does not stop early, so the last matching
                    // id wins. Example: ids [10, 11, 12] with a target of 11 give selection 1;
                    // with a target of 99 the selection stays 2.
                    int selection = messages.size() - 1;
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).getMailMessage().getId() == targetPosition) {
                            messages.get(i).setPointToEmail(true);
                            selection = i;
                        }
                    }

                    final int target = selection;
                    // Posted to the list view so the selection is applied after the adapter
                    // refresh below has laid out the rows.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(target);
                        }
                    });
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Scans from the newest entry backwards for the same id, copies the status and asks the
     * handler for a code 4 redraw. It stops at the first match, and a null message does nothing.
     */
    private void updateMessageStatus(final MailMessage mailMessage) {
        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (mailMessage != null) {
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).getMailMessage().getId() == mailMessage.getId()) {
                            messages.get(i).getMailMessage().setStatus(mailMessage.getStatus());
                            handler.sendEmptyMessage(4);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 底部按钮可用性的更新工作
     */
    private void updateBottomButtons(int count, MailUserMessage obj) {
        // Count 0 clears the action tags. Count 1 with a mail, or with a first attachment that is
        // not type 8, enables transmit, forward and reply-all; a type 8 item shows only voice mode
        // and hides the rest. Two or more selected items disable all of them.
        if (count == 0) {
            deleteView.setTag(null);
            transmitToMeetView.setTag(null);
            forwardView.setTag(null);
            replyAllView.setTag(null);
        } else if (count == 1) {
            if (obj.getMailMessage().isMail() || obj.getAttachs() == null || obj.getAttachs().size() == 0
                    || obj.getAttachs().get(0).getType() != 8) {
                voiceModeView.setVisibility(View.GONE);
                transmitToMeetView.setTag(obj);
                forwardView.setTag(obj);
                replyAllView.setTag(obj);

                transmitToMeetView.setEnabled(true);
                transmitToMeetView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));

                forwardView.setVisibility(View.VISIBLE);
                forwardView.setEnabled(true);
                forwardView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));

                replyAllView.setVisibility(View.VISIBLE);
                replyAllView.setEnabled(true);
                replyAllView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));
            } else {
                voiceModeView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));
                voiceModeView.setEnabled(true);
                voiceModeView.setVisibility(View.VISIBLE);

                forwardView.setVisibility(View.GONE);
                replyAllView.setVisibility(View.GONE);
                transmitToMeetView.setVisibility(View.GONE);
            }
        } else {
            transmitToMeetView.setTag(null);
            forwardView.setTag(null);
            replyAllView.setTag(null);

            voiceModeView.setEnabled(false);
            voiceModeView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_N));

            forwardView.setEnabled(false);
            forwardView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_N));

            replyAllView.setEnabled(false);
            replyAllView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_N));

            transmitToMeetView.setEnabled(false);
            transmitToMeetView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_N));
        }

    }

    /**
     * Static, holding a weak reference, so queued messages do not keep a finished activity alive.
     * Messages that arrive after the activity is collected are dropped. Codes: 0 scroll to end, 1
     * toast obj, 2 add and sort, 3 add a batch, sort and scroll, 4 redraw, 5 update one row, 6
     * re-sort, 7 append.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MailChattingThemeActivity> activityRef;

        public MyHandler(MailChattingThemeActivity activity) {
            activityRef = new WeakReference<MailChattingThemeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MailChattingThemeActivity activity = activityRef.get();
            if (activity != null) {
                final XListView listView = activity.getListView();
                final List<MailUserMessage> messages = activity.getMessages();
                final EmailChatAdapter adapter = activity.getAdapter();
                switch (msg.what) {
                    case 0:
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted so the scroll happens after the list has taken in the new
                                // rows. The index given is the list size.
                                listView.setSelection(messages.size());
                            }
                        });
                        break;
                    case 1:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 2: // 刷新消息
                        MailUserMessage mailUserMessage = (MailUserMessage) msg.obj;
                        if (mailUserMessage != null) {
                            messages.add(mailUserMessage);
                            // Sorts ascending by time, so the newest message ends up last, which
                            // the reply action and onDestroy rely on.
                            Collections.sort(messages, new Comparator() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    return compareByTime((MailUserMessage) lhs, (MailUserMessage) rhs);
                                }

                                public int compareByTime(MailUserMessage lhs, MailUserMessage rhs) {
                                    Long lTime = lhs.getMailMessage().getTime();
                                    Long rTime = rhs.getMailMessage().getTime();
                                    return lTime > rTime ? 1 : -1;
                                }
                            });
                            adapter.notifyDataSetChanged();
                        }
                        break;

                    case 3: // Adapter_notifyDataSetChanged
                        List<MailUserMessage> loadedMessages = (List<MailUserMessage>) msg.obj;
                        if (loadedMessages != null && loadedMessages.size() > 0) {
                            // The batch is appended without checking for duplicates, then the
                            // whole list is sorted and the view scrolls to the end.
                            messages.addAll(loadedMessages);
                            adapter.notifyDataSetChanged();
                            Collections.sort(messages, new Comparator() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    return compareByTime((MailUserMessage) lhs, (MailUserMessage) rhs);
                                }

                                public int compareByTime(MailUserMessage lhs, MailUserMessage rhs) {
                                    Long lTime = lhs.getMailMessage().getTime();
                                    Long rTime = rhs.getMailMessage().getTime();
                                    // The Long values are unboxed for the greater-than test and
                                    // compared through longValue for equality; == on two Long
                                    // objects would compare references. Equal times return 0, and
                                    // because Collections.sort is stable, equal-time messages keep
                                    // their load order.
                                    return lTime > rTime ? 1 : (lTime.longValue() == rTime.longValue() ? 0 : -1);
                                }
                            });
                            adapter.notifyDataSetChanged();
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(messages.size());
                                }
                            });
                        }
                        break;
                    case 4://刷新发送失败状态标记
                        adapter.notifyDataSetChanged();
                        break;
                    case 5:
                        MailUserMessage mailUserMessageUpdate = (MailUserMessage) msg.obj;
                        if (mailUserMessageUpdate != null) {
                            adapter.updateMessageState(listView, mailUserMessageUpdate);
                        }
                        break;
                    case 6:
                        // Re-sorts after a send result has changed a message's time.
                        Collections.sort(messages, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return compareByTime((MailUserMessage) lhs, (MailUserMessage) rhs);
                            }

                            public int compareByTime(MailUserMessage lhs, MailUserMessage rhs) {
                                Long lTime = lhs.getMailMessage().getTime();
                                Long rTime = rhs.getMailMessage().getTime();
                                return lTime > rTime ? 1 : (lTime.longValue() == rTime.longValue() ? 0 : -1);
                            }
                        });
                        adapter.notifyDataSetChanged();
                        break;

                    case 7: // 更新消息
                        MailUserMessage newMessage = (MailUserMessage) msg.obj;
                        if (newMessage != null) {
                            // Appends at the end without sorting.
                            messages.add(newMessage);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Initialized when the instance is created, before onCreate, so every caller finds it ready.
     */
    private MyHandler handler = new MyHandler(MailChattingThemeActivity.this);


    /**
     * Stays -1 until onCreate looks up the account's inbox folder.
     */
    private long inboxFolderId = -1L;

    /**
     * The voice icon of the item that last started playing, so its static icon can be restored
     * when another item plays or playback is stopped.
     */
    private ImageView playingVoiceView;

    /**
     * Runs on an EventBus background thread and ignores action type 1. It accepts a raw
     * MailMessage or a wrapped MailUserMessage from this theme and hands it to addMessage, so the
     * list itself changes only on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventNewMailMsg(NewMailMsgEvent event) {
        if (event.msgActionType != 1) {
            MailUserMessage addUserMessage = null;
            if (event.msg instanceof MailMessage) {
                final MailMessage msg = (MailMessage) event.msg;
                if (isCurrentThemeMail(msg)) {
                    addUserMessage = new MailUserMessage();
                    addUserMessage.setMailMessage(msg);
                    // A raw message sent from this user's own address is shown with the link user
                    // as author. When it is outside the inbox it is also marked as outgoing with
                    // setTo(false).
                    if (addUserMessage.getMailMessage().getSender().contentEquals(userLocal.getEmail())) {
                        addUserMessage.setUser(linkUser);
                        //如果消息不在收件箱，则认为是发送或草稿箱内的邮件
                        if (!msg.getFolder().contentEquals("INBOX")) {
                            addUserMessage.setTo(false);
                        }
                    }
                }
            } else if (event.msg instanceof MailUserMessage) {
                MailUserMessage msg = (MailUserMessage) event.msg;
                if (isCurrentThemeMail(msg.getMailMessage())) {
                    addUserMessage = msg;
                }
            }

            if (addUserMessage != null) {
                addMessage(addUserMessage);
            }
        }
    }

    /**
     * Answers a notice event whose name tag equals this activity's local class name by posting a
     * receive-data event that carries the messages list.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventAtTransforMsgAtEvent(AtTransforMsgAtEvent event) {
        if (event.action_type == AtTransforMsgAtEvent.action_notice && getLocalClassName().contentEquals(event.nameTag)) {
            EventBus.getDefault().post(new AtTransforMsgAtEvent(AtTransforMsgAtEvent.action_recive_data, event.nameTag, messages));
        }
    }

    /**
     * Results without a sender or with id 0 are ignored. Matching scans run from the newest entry
     * backwards and stop at the first id match. Action 3 copies the status, then refreshes that
     * row with code 5. Action 1 only refreshes the row. Action 2 also copies the reply message id
     * and time, then re-sorts with code 6.
     */
    @Override
    protected void onFileSendResult(boolean isSuccess, int action, Serializable data, Serializable reserved, String email, String fileName) {
        super.onFileSendResult(isSuccess, action, data, reserved, email, fileName);
        if (data instanceof MailUserMessage) {
            MailUserMessage mailMessage = (MailUserMessage) data;
            if (mailMessage.getMailMessage().getSender() == null || mailMessage.getMailMessage().getId() == 0) {
                return;
            }
            if (isSuccess) {
                if (action == 3) {
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).getMailMessage().getId() == mailMessage.getMailMessage().getId()) {
                            messages.get(i).getMailMessage().setStatus(
                                    mailMessage.getMailMessage().getStatus());
                            break;
                        }
                    }
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = data;
                    handler.sendMessage(msg);
                    return;
                }
                if (action == 1) {
                    Log.info(logTag, "发送消息进度刷新");
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = data;
                    handler.sendMessage(msg);
                } else if (action == 2) {
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).getMailMessage().getId() == mailMessage.getMailMessage().getId()) {
                            messages.get(i).getMailMessage().setRly_msgId(
                                    mailMessage.getMailMessage().getRly_msgId());
                            messages.get(i).getMailMessage().setTime(
                                    mailMessage.getMailMessage().getTime());
                            messages.get(i).getMailMessage().setStatus(
                                    mailMessage.getMailMessage().getStatus());
                            break;
                        }
                    }
                    // The time may have changed, so the whole list is re-sorted rather than
                    // refreshing one row.
                    handler.sendEmptyMessage(6);
                }
            } else {
                // On failure, action 3 still copies the status so the row can show the failed
                // state, then refreshes it with code 5.
                if (action == 3) {
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).getMailMessage().getId() == mailMessage.getMailMessage().getId()) {
                            messages.get(i).getMailMessage().setStatus(
                                    mailMessage.getMailMessage().getStatus());
                            break;
                        }
                    }
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = data;
                    handler.sendMessage(msg);
                    return;
                }
                // ****** 附件发送失败 ******
                if (action == 1 || action == 2) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * These getters let the static MyHandler reach the list view, messages and adapter through its
     * weak reference.
     */
    public XListView getListView() {
        return listView;
    }

    public EmailChatAdapter getAdapter() {
        return adapter;
    }

    public List<MailUserMessage> getMessages() {
        return messages;
    }
}
