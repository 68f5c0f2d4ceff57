/*
 * Shows one contact's thread of mail and chat messages with the current account, and lets the user
 * send pictures, drawings, short videos, files and recorded voice clips into it. onCreate finds
 * the account and both user records, builds the views, then asks the local message controller to
 * load the thread; loaded, pushed and newly built messages all reach the shared messages list
 * through MyHandler on the main thread. Outgoing attachments follow one pattern: build a message,
 * save it locally, show it, then either mark it done in a self chat or pass it to the controller
 * to send. Broadcasts, EventBus events and download callbacks update the status, user details and
 * progress of rows already shown.
 */
package com.fendanix.hiibook.activitys;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.controller.listener.EmailMessageListener;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.downloader.DownloadFileInfo;
import com.fendanix.hiibook.downloader.FileDownloader;
import com.fendanix.hiibook.downloader.listener.OnFileDownloadStatusListener;
import com.fendanix.hiibook.downloader.listener.OnRetryableFileDownloadStatusListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.AtTransforMsgAtEvent;
import com.fendanix.hiibook.events.FileChooseEvent;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.events.MailMsgUpdateEvent;
import com.fendanix.hiibook.events.NewMailMsgEvent;
import com.fendanix.hiibook.filemanager.FileManagerActivity;
import com.fendanix.hiibook.fragments.ViewPagerSeePicFragment;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;
import com.fendanix.hiibook.tasks.DbUpdateObjHandler;
import com.fendanix.hiibook.tasks.UItask.FastMeetTask;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;
import com.fendanix.hiibook.utils.ResourceUtils;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.UmengUtils;
import com.fendanix.hiibook.utils.Utils;
import com.fendanix.hiibook.utils.grant.PermissionsManager;
import com.fendanix.hiibook.utils.grant.PermissionsResultAction;
import com.fendanix.hiibook.video.ui.PlayVideoActiviy;
import com.fendanix.hiibook.video.ui.RecorderActivity;
import com.fendanix.hiibook.views.MyBottomMenuDialog;
import com.fendanix.hiibook.views.MyDialog;
import com.fendanix.hiibook.views.photopicker.PhotoPickerActivity;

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

public class MailChattingActivity extends Base2Activity implements View.OnClickListener , ReciveFragmentListener , OnRetryableFileDownloadStatusListener {
    private String logTag = MailChattingActivity.class.getSimpleName();
    private Button backButton;
    private Button menuButton;
    private Button mailMenuButton;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView editView;
    private XListView listView;
    private EmailChatAdapter chatAdapter;
    private Account account;
    private MessageLocalController messageController;
    /**
     * Backing list for chatAdapter, which wraps this same instance, so every add, removal or sort
     * must be followed by notifyDataSetChanged before the list view draws again. MyHandler changes
     * it on the main thread. The delete branch of onClick also changes it, and pool-thread
     * runnables and background event handlers read it or change the messages inside it.
     */
    private ArrayList<MailUserMessage> messages = new ArrayList<>();
    /**
     * The other party of the thread, looked up by senderEmail in loadLinkUsers. If no row exists,
     * a new one is built and saved there, so after a load without a database error it is not null.
     */
    private LinkUser contactUser;
    /**
     * LinkUser row for the account's own email. It is passed as the sending user when outgoing
     * messages are built, and it is set as the user of own messages that arrive through events.
     */
    private LinkUser accountUser;
    /**
     * Local profile of the signed-in account. isRelatedMessage uses it to check that a pushed
     * message belongs to this account, and loadLinkUsers compares its email with the contact's to
     * detect a self chat.
     */
    private UserLocal accountUserLocal;
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_EDIT = 1;
    private static final int MODE_SELECT = 2;
    private int recordMode = MODE_DEFAULT;
    private static final String EXTRA_SENDER = "sender";
    private static final String EXTRA_TO_POSITION = "to_position";
    /**
     * Id of a message to highlight and scroll to once the thread is loaded, read from
     * EXTRA_TO_POSITION. The value 0 means there is no target, and refreshMessages then skips the
     * highlight and scroll step.
     */
    private long targetMessageId = 0;
    private static final String EXTRA_EMAIL_FOLDER_ID = "extra_email_folder_id";
    private static final String EXTRA_EMAIL_FOLDER_NAME = "extra_email_folder_name";
    /**
     * Request code used when a contact profile is opened from a long click. onActivityResult skips
     * its work only when both the request code and the result code equal this value.
     */
    private final int requestCode = 201;
    /**
     * True when the contact's email equals the account's own email. In a self chat, new attachment
     * messages are marked status 2 and stored locally, and they are never passed to
     * sendOrUploadMessage.
     */
    private boolean selfChat = false;
    private String senderEmail;

    private View bottomMenu;
    private TextView replyAllView;
    private TextView forwardView;
    private TextView deleteView;
    private TextView voiceModeView;
    private TextView transmitToMeetView;

    private LayoutInflater layoutInflater;

    private View replyView;
    private View photoView;
    private View voiceView;
    private View tuyaView;
    private View videoView;
    private View fileView;
    private View quitMeetView;
    private MyBottomMenuDialog bottomMenuDialog;
    private View voiceRecordGroup;
    private ImageView voiceIcon;
    /**
     * Decides what happens to the clip when the finger lifts: 1 keeps and sends it, 2 deletes it.
     * ACTION_MOVE switches the value by finger position, and the background save step reads it
     * after the gesture has ended.
     */
    private int recordAction = 1;
    private View voiceRecordingView;
    private TextView voiceRecordingText;
    private ImageView voiceRecordingIcon;
    /**
     * Follows the state extra of headset-plug broadcasts. A state of 0 clears it, 1 sets it, and
     * any other value or a missing extra leaves it unchanged.
     */
    private boolean headsetPlugged = false;
    private AnimationDrawable recordAnimation;
    private Toast voiceToast;
    private ImageView keyboardButton;
    private RecordUtil recordUtil;

    /**
     * Icon of the voice row that is playing now. Its Boolean tag chooses between the left and
     * right icon sets. It is reset to the still icon before another clip starts and when a tap
     * stops playback.
     */
    private ImageView playingVoiceView;
    /**
     * One recorder for the life of the activity. Each press starts it on a new file, and onStop
     * stops it so recording does not go on in the background.
     */
    private MP3Recorder mp3Recorder = new MP3Recorder();
    private MyDialog dialog;



    /**
     * Created together with the activity, so it handles its messages on the main thread.
     * Background code posts list changes here and does not touch views directly.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Stays at -1 until onCreate looks up the account's inbox folder. isRelatedMessage accepts
     * pushed mail only from this folder or from the outbox.
     */
    private long inboxFolderId =-1;
    private String folderName ="";

    private ImageView guideView ;
    private FragmentManager fragmentManager;

    /**
     * Picture preview fragment. onKeyDown offers key presses to it first, and onFragmentClose
     * removes it through fragmentManager.
     */
    private ViewPagerSeePicFragment picPreviewFragment;

    /**
     * Delegates with folder id -1 and an empty folder name, so only the account, the sender email
     * and the target message id are carried.
     */
    public static Intent getStartIntent(Context context, Account account, String senderEmail , long position) {
        return getStartIntent(context, account, senderEmail, -1 , "" ,position);
    }

    /**
     * Builds the launch intent. The account is passed by its uuid and may be left out, in which
     * case onCreate falls back to the default account. position is a message id, not a list index:
     * refreshMessages compares it with each message's getId().
     */
    public static Intent getStartIntent(Context context, Account account, String senderEmail , int folderId , String folderName , long position) {
        Intent intent = new Intent(context, MailChattingActivity.class);
        if(account!=null)
            intent.putExtra("account", account.getUuid());
        intent.putExtra(EXTRA_SENDER, senderEmail);
        intent.putExtra(EXTRA_EMAIL_FOLDER_ID, folderId);
        intent.putExtra(EXTRA_TO_POSITION, position);
        intent.putExtra(EXTRA_EMAIL_FOLDER_NAME , folderName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown, for example during voice
        // recording or playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.mail_chat);
        messageController = MessageLocalController.getInstance(getApplication());
        String accountUuid = getIntent().getStringExtra("account");
        senderEmail = getIntent().getStringExtra(EXTRA_SENDER);
        // Defaults to 0 when the extra is missing, which refreshMessages reads as "no message to
        // jump to".
        targetMessageId = getIntent().getLongExtra(EXTRA_TO_POSITION , 0);
        // An unknown or missing uuid gives null here, so the default account is used instead. All
        // code after this block assumes account is not null.
        account = Preferences.getPreferences(this).getAccount(accountUuid);
        if (account == null) {
            account = Preferences.getPreferences(this).getDefaultAccount();
        }
        // Inbox folder id for this account. isRelatedMessage compares pushed mail against it.
        this.inboxFolderId = messageController.getFolderId(account, account.getInboxFolderName());
        this.folderName = getIntent().getStringExtra(EXTRA_EMAIL_FOLDER_NAME);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The order matters. loadLinkUsers fills contactUser, accountUser and accountUserLocal,
        // which the views and listeners use. initViews finds the views and builds the adapter, and
        // bindListeners then attaches handlers to those views.
        loadLinkUsers();
        initViews();
        bindListeners();


        // If consumeHintFlag reports the hint, the guide overlay stays visible and the preference
        // is written as false. Otherwise the guide is hidden at once. A tap on the guide also
        // hides it through onClick.
        if (((MyApplication) getApplication()).consumeHintFlag("show_main_emailChat_guide")) {
            ((MyApplication) getApplication()).putBooleanPref("show_main_emailChat_guide", false);
        } else {
            guideView.setVisibility(View.GONE);
        }

        // The receiver tracks the headset state, applies send-state broadcasts to message status
        // and the title progress bar, and forwards file-send broadcasts to handleFileSendResult.
        // onDestroy unregisters it, so this registration and that call must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction("com.way.emailSendState");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction("com.way.filesend");
        registerReceiver(receiver, intentFilter);
        // Starts loading the thread. The results arrive in refreshMessages. It needs the users
        // from loadLinkUsers and the adapter from initViews, which is why it runs after them.
        registerMessageListener();

        // The EventBus registration lasts from here until onDestroy, so pushed messages, user
        // updates and chosen files are handled even while the screen is in the background.
        EventBus.getDefault().register(this);

        // Download progress callbacks arrive in the onFileDownloadStatus methods at the end of the
        // class. The listener is unregistered in onDestroy.
        FileDownloader.registerDownloadStatusListener(this);
        registerVideoPickListener();
    }

    /**
     * A path picked in the video player is wrapped in a one-item FileChooseEvent and posted. It
     * then reaches onEventFileChooseEvent and is sent the same way as any other chosen file.
     */
    private void registerVideoPickListener() {
        PlayVideoActiviy.setPickFinishListener(new PlayVideoActiviy.PickFinishListener() {
            @Override
            public void onPickFinish(String path) {
                List<String> list=new ArrayList<String>();
                list.add(path);
                EventBus.getDefault().post(new FileChooseEvent(list));
            }
        });
    }



    /**
     * Adapter callbacks. In onItemClick, position selects the action: 0 opens the message, 1
     * enters select mode, 2 offers to resend or re-download a failed row, 3 leaves select mode,
     * and 4 only marks the message read.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, int subPosition, final MailUserMessage message) {
            switch (position) {
                case 0:
                    // Clears the highlight that refreshMessages set for a target message once the
                    // user opens that message.
                    message.setPointToEmail(false);
                    // Full mails open the detail screen, which gets getLocalClassName() as its
                    // name tag. Chat messages open their attachment and, if still unread, queue a
                    // background database update of message type 1003 that carries the
                    // MailMessage.
                    if(message.getMailMessage().isMail()){
                        startActivity(MaildetailsActivity.buildIntentWithNameTag(MailChattingActivity.this , account , message.getMailMessage().getSender(),message,getLocalClassName(),true));
                    }else{
                        openAttachment(message, view, subPosition);
                        if (message.getMailMessage().getReadState() != 1) {
                            message.getMailMessage().setReadState(1);
                            DbUpdateObj dbUpdateObj = new DbUpdateObj();
                            dbUpdateObj.setMsgType(1003);
                            Message msg = new Message();
                            msg.obj = message.getMailMessage();
                            dbUpdateObj.setMsg(msg);
                            ((MyApplication) getApplication()).getTaskWorker().enqueue(new DbUpdateObjHandler(getApplicationContext(), dbUpdateObj));
                        }
                    }
                    // The read state is set in memory on every case 0 click, including full mails,
                    // so the row redraws as read. Only the attachment branch above also queues the
                    // database update.
                    message.getMailMessage().setReadState(1);
                    chatAdapter.notifyDataSetChanged();
                    break;

                case 1:
                    setBottomMenuVisible(true);
                    break;

                case 2:
                    // Any network state other than 0 counts as unavailable. Only a toast is shown
                    // and no dialog opens.
                    if (((MyApplication) getApplication()).getNetworkState() != 0) {
                        Toast.makeText(MailChattingActivity.this, getString(R.string.tip_network_error), Toast.LENGTH_SHORT).show();
                    } else {
                        // The same dialog instance is reused, so its listener is replaced on each
                        // click of a failed row. Confirming an outgoing row (isTo false) resends
                        // it through sendMessage. Confirming an incoming row restarts the download
                        // of only its first attachment, into the hash-code target path.
                        dialog.setListener(new MyDialog.OnDialogCickListener() {
                            @Override
                            public void onConfirm(View view) {
                                if (!message.isTo()) {
                                    sendMessage(message);
                                } else {
                                    if (message.getAttachs() != null && message.getAttachs().size() > 0) {
                                        Toast.makeText(MailChattingActivity.this, getString(R.string.tip_start_download), Toast.LENGTH_SHORT).show();
                                        MailAttachment attachment = message.getAttachs().get(0);
                                        FileUpdownController.getInstance(getApplication()).downloadFile(attachment.getServerPaht(), attachment.getTargetPathHashCodePath());
                                    } else {
                                        Toast.makeText(MailChattingActivity.this, getString(R.string.tip_attachment_not_exists), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                        dialog.show();
                        // The title and button labels follow the direction of the message:
                        // "resend" for outgoing rows and "re-download" for incoming ones.
                        if (!message.isTo()) {
                            dialog.setTitle(getString(R.string.title_meet_send_failed)).setOkText(getString(R.string.tip_resend)).
                                    setCancelText(getString(R.string.popup_cancle));
                        } else {
                            dialog.setTitle(getString(R.string.title_attachment_download_failed)).setOkText(getString(R.string.re_download)).
                                    setCancelText(getString(R.string.popup_cancle));
                        }
                    }
                    break;

                case 3:
                    if (bottomMenu.getVisibility() == View.VISIBLE) {
                        setBottomMenuVisible(false);
                    }
                    break;

                case 4:
                    // Marks the message read in memory and in the database without opening
                    // anything. Unlike case 0, it does not check the previous read state first.
                    message.getMailMessage().setReadState(1);
                    DbUpdateObj dbUpdateObj = new DbUpdateObj();
                    dbUpdateObj.setMsgType(1003);
                    Message msg = new Message();
                    msg.obj = message.getMailMessage();
                    dbUpdateObj.setMsg(msg);
                    ((MyApplication) getApplication()).getTaskWorker().enqueue(new DbUpdateObjHandler(getApplicationContext(), dbUpdateObj));
                    chatAdapter.notifyDataSetChanged();
                    break;
            }
        }

        @Override
        public void onSelectionChanged(List<MailUserMessage> messages) {
            // Keeps the selected list as the delete button's tag. updateBottomButtons then decides
            // which actions apply, and it receives the first selected message so a single
            // selection can be inspected.
            if (messages.size() > 0) {
                deleteView.setTag(messages);
                updateBottomButtons(messages.size(), messages.get(0));
            } else {
                updateBottomButtons(0, null);
            }
        }

        @Override
        public void onItemLongClick(View view, int position, int position2, MailUserMessage message) {
            if (message != null) {
                // Opens the profile of the message's user and waits for a result with requestCode.
                // A null message is ignored.
                startActivityForResult(PersonalActivity.createIntent(MailChattingActivity.this, message.getUser().getEmail(), PersonalActivity.MODE_CONTACT), requestCode);
            }
        }

    };



    /**
     * Finds and configures the views. The title shows the raw senderEmail, and the adapter wraps
     * the shared messages list with nickname display on and itemClickListener as its callback.
     */
    private void initViews() {
        layoutInflater = LayoutInflater.from(this);


        View titleLayout = findViewById(R.id.main_title);
        titleLayout.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) titleLayout.findViewById(R.id.back);
        titleView = (TextView) titleLayout.findViewById(R.id.title);
        titleView.setText(senderEmail);
        menuButton = (Button) titleLayout.findViewById(R.id.menu);
        menuButton.setText(getString(R.string.mail_msg_edit_text));
        menuButton.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) titleLayout.findViewById(R.id.progress_noend);

        // Sets up the hold-to-talk panel and its touch handling. This has to happen before
        // bindListeners runs.
        initVoiceRecordView();

        View container = findViewById(R.id.bottome_edit_group);
        //bottome edit view
        replyView = container.findViewById(R.id.rly);
        photoView = container.findViewById(R.id.photo);
        ((ImageView) photoView.findViewById(R.id.menu_icon)).setImageResource(R.drawable.meet_chat_camera_nor);
        voiceView = container.findViewById(R.id.vocie);
        tuyaView = container.findViewById(R.id.tuya);
        ((ImageView) tuyaView.findViewById(R.id.menu_icon)).setImageResource(R.drawable.meet_chat_camera_nor);
        videoView = container.findViewById(R.id.video);
        ((ImageView) videoView.findViewById(R.id.menu_icon)).setImageResource(R.drawable.meet_chat_video_nor);
        fileView = container.findViewById(R.id.file);
        ((ImageView) fileView.findViewById(R.id.menu_icon)).setImageResource(R.drawable.meet_chat_file_nor);
        quitMeetView = container.findViewById(R.id.quiteMeet);
        ((ImageView) quitMeetView.findViewById(R.id.menu_icon)).setImageResource(R.drawable.mail_chat_quitemeet_nor);

        mailMenuButton = (Button) findViewById(R.id.mailMenu);
        editView = (TextView) findViewById(R.id.mailEdit);
        listView = (XListView) findViewById(R.id.listView1);
        // Pull-to-refresh and load-more are both off, because the whole thread arrives in one
        // load.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        chatAdapter = new EmailChatAdapter(this, messages);
        chatAdapter.setShowNickName(true);
        chatAdapter.setListerner(itemClickListener);
        listView.setAdapter(chatAdapter);


        bottomMenu = findViewById(R.id.bottome_menu);
        voiceModeView = (TextView) findViewById(R.id.voice_mode);
        // A Boolean tag that openAttachment reads when a voice clip starts. true shows the speaker
        // toast, and false shows the listen toast.
        voiceModeView.setTag(Boolean.valueOf(true));
        forwardView = (TextView) findViewById(R.id.zhuanfa);
        replyAllView = (TextView) findViewById(R.id.zhuanfaWidthAttach);
        transmitToMeetView = (TextView) findViewById(R.id.transmitToMeet);
        deleteView = (TextView) findViewById(R.id.delete);

        // One dialog instance, reused by every retry prompt in itemClickListener case 2.
        dialog = new MyDialog(MailChattingActivity.this, R.style.framedialog);
        voiceRecordingView = findViewById(R.id.voice_recording_view);
        voiceRecordingIcon = (ImageView) voiceRecordingView.findViewById(R.id.icon);
        voiceRecordingText = (TextView) voiceRecordingView.findViewById(R.id.text);
        guideView = (ImageView)findViewById(R.id.guide) ;

        fragmentManager = getSupportFragmentManager();
        picPreviewFragment = new ViewPagerSeePicFragment();

    }

    /**
     * Attaches the click handling. Most views go to onClick, which tells them apart by identity.
     * The quit-meet button and the title have their own listeners.
     */
    private void bindListeners() {
        quitMeetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the participant list for a quick meeting: the contact if present, then a
                // LinkUser made from userLocal's email and virtual name. FastMeetTask is then run
                // with that list.
                List<LinkUser> usersList = new ArrayList<>();
                if (contactUser != null) {
                    usersList.add(contactUser);
                }
                LinkUser user = new LinkUser();
                user.setEmail(userLocal.getEmail());
                user.setUserName(userLocal.getUserVirtualName());
                usersList.add(user);
                new FastMeetTask(currentActivity, usersList).execute();
            }
        });
        this.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the contact's profile only when a sender email was passed in. An empty or
                // null email leaves the title inert.
                if (!TextUtils.isEmpty(senderEmail)) {
                    startActivity(PersonalActivity.createIntent(MailChattingActivity.this, senderEmail, PersonalActivity.MODE_CONTACT));
                }
            }
        });

        guideView.setOnClickListener(this);
        replyView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        voiceView.setOnClickListener(this);
        tuyaView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        fileView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        mailMenuButton.setOnClickListener(this);
        editView.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        voiceModeView.setOnClickListener(this);
        replyAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        transmitToMeetView.setOnClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getFirstVisiblePosition() == 0) {
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            }
        });
    }

    /**
     * Loads the three user records the screen needs. The LinkUser table is created first, so the
     * lookups also work on a fresh database. A DbException is only printed, and in that case the
     * fields assigned after the failing call stay null.
     */
    private void loadLinkUsers() {
        try {
            ((MyApplication) getApplication()).getCurrentDbUtils().createTableIfNotExist(LinkUser.class);

            //Load the user local.
            accountUserLocal = PersonController.getInstance(MyApplication.getInstance()).getLocalUserByEmail(account.getEmail());

            accountUser = ((MyApplication) getApplication()).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class).where("email", "=", account.getEmail()));

            contactUser = ((MyApplication) getApplication()).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class).where("email", "=", senderEmail));
            // A contact with no stored row gets a new LinkUser holding only its email.
            // saveBindingId stores it so later lookups find it.
            if (contactUser == null) {
                contactUser = new LinkUser();
                contactUser.setEmail(senderEmail);
                ((MyApplication) getApplication()).getCurrentDbUtils().saveBindingId(contactUser);
            }
            // selfChat is set when the contact and the account share an email. This switches the
            // attachment paths to local completion instead of sending.
            if (contactUser.getEmail().contentEquals(accountUserLocal.getEmail()))
                selfChat = true;

        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    private void registerMessageListener() {
        // Requests the stored thread between the account and the contact. The listener passes the
        // result to refreshMessages, which posts to the handler and to runOnUiThread and never
        // touches views directly, so the thread that delivers the result does not matter.
        messageController.loadEmailChat(accountUserLocal, accountUser, contactUser, new EmailMessageListener() {

            @Override
            public void onMessagesLoaded(UserLocal userLocal, List<MailUserMessage> msgs) {

                refreshMessages((List) msgs);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return, so read states and statuses changed while another screen was on top
        // are shown.
        chatAdapter.notifyDataSetChanged();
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
        // Releases the voice player and stops the recorder when the screen is no longer visible.
        // recordUtil is set to null so the next voice tap builds a new player.
        super.onStop();
        if (recordUtil != null) {
            recordUtil.release();
            recordUtil = null;
        }
        if(mp3Recorder != null){
            mp3Recorder.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down the listeners registered in onCreate. It then posts a MailMsgUpdateEvent with
        // ACTION_MAIL_UPDATE_ADD that carries the last message of the thread.
        super.onDestroy();

        FileDownloader.unregisterDownloadStatusListener(this);

        EventBus.getDefault().unregister(this);

        unregisterReceiver(receiver);

        recordAnimation = null;
        MailUserMessage lastMessage = null;
        // A non-empty list posts its last entry, flagged with setCoverInfo(true). An empty list
        // posts a non-mail placeholder timed now, sent from the account user to the contact, with
        // the contact as its user.
        if (messages.size() > 0) {
            lastMessage = messages.get(messages.size() - 1);
            lastMessage.setCoverInfo(true);
        }else{
            lastMessage = new MailUserMessage();
            MailMessage mailMessage = new MailMessage();
            mailMessage.setTime(System.currentTimeMillis());
            mailMessage.setEmail(accountUser.getEmail());
            mailMessage.setSender(accountUser.getEmail());
            mailMessage.setToPerson(contactUser.getEmail());
            mailMessage.setMail(false);
            lastMessage.setMailMessage(mailMessage);
            lastMessage.setUser(contactUser);
        }

        EventBus.getDefault().post(new MailMsgUpdateEvent(lastMessage, MailMsgUpdateEvent.ACTION_MAIL_UPDATE_ADD));
    }

    /**
     * Single click handler for most views. Branches compare the clicked view by identity, so each
     * view must have been assigned in initViews.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Back first leaves select mode when the bottom menu is showing. Only otherwise does
            // it close the screen.
            if (bottomMenu.getVisibility() == View.VISIBLE) {
                setBottomMenuVisible(false);
            } else {

                finish();
            }
        } else if (v == menuButton) {
            // When the menu button shows the cancel label it behaves like back. Otherwise it
            // enters select mode, and setBottomMenuVisible(false) restores the edit label later.
            if (menuButton.getText().toString().contains(getString(R.string.mail_msg_edit_cancle_text))) {
                backButton.performClick();
            } else {
                setBottomMenuVisible(true);
            }


        } else if (v == replyView) {
            // Reply goes to the last incoming full mail in list order, found by scanning from the
            // end for isMail and isTo. Example: in a list of [mail in, chat, mail out] the first
            // entry is chosen.
            UmengUtils.logEvent(currentActivity, "action_email_reply");
            MailUserMessage lastSenderMsg = null;
            for (int i = (messages.size() - 1); i >= 0; i--) {
                if (messages.get(i).getMailMessage().isMail() && messages.get(i).isTo()) {
                    lastSenderMsg = messages.get(i);
                    break;
                }
            }
            if (lastSenderMsg != null) {
                // A user with getIsWithEmail() equal to 1 gets a reply built with the source data.
                // Other users get a plain reply to the same mail.
                if(userLocal != null &&  userLocal.getIsWithEmail() == 1){
                    WriteEmailSet writeSet = WriteEmailSet.generateRlyWithSourceData(lastSenderMsg.getMailMessage());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_write_init_setting", writeSet);
                    openActivity(WriteEmailActivity.class, bundle);
                }else{
                    WriteEmailSet writeSet = WriteEmailSet.generateRlyData(lastSenderMsg.getMailMessage(),null);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_write_init_setting", writeSet);
                    openActivity(WriteEmailActivity.class, bundle);
                }
            } else {
                // With no incoming mail in the thread, the write screen opens addressed only to
                // the contact and titled as a reply.
                WriteEmailSet writeSet = WriteEmailSet.generateOnlyReciverData(contactUser != null ? contactUser.getEmail() : null);
                writeSet.setPageTitle(getString(R.string.title_reply_email));
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_write_init_setting", writeSet);
                openActivity(WriteEmailActivity.class, bundle);
            }
        } else if (v == photoView) {
            UmengUtils.logEvent(currentActivity, "action_email_img");
            // Type 1 offers picking photos or recording a short video.
            showAttachDialog(1);
        } else if (v == voiceView) {
            // Shows the hold-to-talk panel. Recording itself starts only on touch, in
            // initVoiceRecordView.
            voiceRecordGroup.setVisibility(View.VISIBLE);
            UmengUtils.logEvent(currentActivity, "action_email_audio");
        } else if (v == tuyaView) {
            //涂鸦
            startTuyaActivity(1);
        } else if (v == videoView) {
            //录 拍摄小视频
            startVideoRecord();
            UmengUtils.logEvent(currentActivity, "action_email_video");
        } else if (v == fileView) {
            // Type 3 offers a file from the phone or an attachment from mail.
            showAttachDialog(3);
            UmengUtils.logEvent(currentActivity, "action_email_file");
        } else if (v == editView) {

        } else if (v == forwardView) {
            // Forwarding needs exactly one selected message. Zero or several selected messages
            // only show a toast. The analytics event is logged whatever the outcome.
            if (chatAdapter.getSelectedMessages().size() == 0) {
                Toast.makeText(this, getString(R.string.tip_select_to_be_forward_email), Toast.LENGTH_SHORT).show();
            } else if (chatAdapter.getSelectedMessages().size() > 1) {
                Toast.makeText(this, getString(R.string.tip_select_need_forward_email), Toast.LENGTH_SHORT).show();
            } else if (chatAdapter.getSelectedMessages().size() == 1) {
                WriteEmailSet writeSet = WriteEmailSet.generateFwdEmailData(chatAdapter.getSelectedMessages().get(0).getMailMessage());
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_write_init_setting", writeSet);
                openActivity(WriteEmailActivity.class, bundle);
            } else {
                Toast.makeText(this, getString(R.string.tip_email_select_not_exists), Toast.LENGTH_SHORT).show();
            }
            HashMap<String, String> params = new HashMap<>();
            params.put(getString(R.string.tip_email_forward), "1");
            UmengUtils.logEventWithParams(this, "email_chat_rly_do_tye", params);
        } else if (v == replyAllView) {
            // Reply-all also needs exactly one selected message. A null first entry shows the
            // not-exists toast. The analytics event is logged in every case.
            if (chatAdapter.getSelectedMessages().size() == 0) {
                Toast.makeText(this, getString(R.string.tip_select_to_be_reply), Toast.LENGTH_SHORT).show();
            } else if (chatAdapter.getSelectedMessages().size() > 1) {
                Toast.makeText(this, getString(R.string.tip_select_need_reply), Toast.LENGTH_SHORT).show();
            } else if (chatAdapter.getSelectedMessages().get(0) != null) {
                WriteEmailSet writeSet = WriteEmailSet.generateRlyAllData(chatAdapter.getSelectedMessages().get(0).getMailMessage());
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_write_init_setting", writeSet);
                openActivity(WriteEmailActivity.class, bundle);
            } else {
                Toast.makeText(this, getString(R.string.tip_email_select_not_exists), Toast.LENGTH_SHORT).show();
            }
            HashMap<String, String> params = new HashMap<>();
            params.put(getString(R.string.email_reply_all), "1");
            UmengUtils.logEventWithParams(this, "email_chat_rly_do_tye", params);
        } else if (v == deleteView) {
            // The MailMessage objects are copied out first, because the selection is cleared a few
            // steps later. The list change, the redraw and the exit from select mode happen here,
            // and the stored rows are deleted afterwards on a pool thread.
            final List<MailMessage> mailMessages = new ArrayList<MailMessage>();
            synchronized (this) {
                for (int i = 0; i < chatAdapter.getSelectedMessages().size(); i++) {
                    mailMessages.add(chatAdapter.getSelectedMessages().get(i).getMailMessage());
                }
                messages.removeAll(chatAdapter.getSelectedMessages());
                chatAdapter.notifyDataSetChanged();
                chatAdapter.getSelectedMessages().clear();
                setBottomMenuVisible(false);
            }
            ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    messageController.deleteMessages(mailMessages);
                }
            });

        } else if (v == transmitToMeetView) {
        } else if (v == voiceModeView) {
            synchronized (this) {
                ((Boolean) voiceModeView.getTag()).booleanValue();
            }
        } else if (v == guideView) {
            // Hides the first-run guide overlay once the user taps it.
            guideView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFragmentClose() {
        // Removes the preview fragment when it reports that it has closed.
        fragmentManager.beginTransaction().remove(picPreviewFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses go first to the picture preview fragment, then close select mode. Only when
        // neither consumes the key does the default handling run, so back finishes the screen only
        // in normal mode.
        if (picPreviewFragment != null && picPreviewFragment.onKeyDown(keyCode, event)) {
            return true;
        } else if (bottomMenu.getVisibility() == View.VISIBLE) {
            setBottomMenuVisible(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the results to PermissionsManager, which calls onGranted or onDenied on the
        // action given to requestPermissions.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onActivityResult(final int arg0, final int arg1, final Intent data) {
        super.onActivityResult(arg0, arg1, data);
        Log.info(logTag, "arg0:" + arg0 + ";arg1:" + arg1);



        // The work is skipped only when both codes equal requestCode (201). Everything else is
        // handled on a pool thread, because each attach method builds, saves and may send a
        // message.
        if (arg0 != requestCode || arg1 != requestCode) {
            ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    // A system photo pick is checked on its own, outside the else-if chain below,
                    // so it runs whenever data is present, whatever result code came back.
                    if (arg0 == ResultCode.SELECT_PHOTO && data != null) {
                        attachSystemImage(data);
                    }


                    // The drawing and camera-video screens must return their own request code as
                    // the result code. Their file path arrives in an extra.
                    if (arg1 == ResultCode.SELECT_TUYA && arg0 == ResultCode.SELECT_TUYA) {
                        attachCameraFile(data);
                    } else if (arg1 == ResultCode.SELECT_CAMERA_VIDEO && arg0 == ResultCode.SELECT_CAMERA_VIDEO) {
                        Bundle bundle = data.getExtras();
                        String path = bundle.getString("selCameraVideo");
                        attachVideoFile(path);
                    } else if (arg0 == ResultCode.SELECT_ATTACH && data != null) {
                        attachSelectedFiles(data);
                    } else if (arg0 == ResultCode.SELECT_CUSTOM_PTHOTOS && arg1 != ResultCode.SELECT_MULTY_PTHOTOS) {
                        if (arg1 == ResultCode.SELECT_TUYA) {
                            attachCameraFile(data);
                        } else if (arg1 == ResultCode.SELECT_CAMERA_VIDEO) {
                            Bundle bundle = data.getExtras();
                            String path = bundle.getString("selCameraVideo");
                            attachVideoFile(path);
                        }
                    }
                }
            });

        }

	}

    @Override
    public Object getChatMessages() {
        return messages;
    }



    /**
     * Resolves the picked image's file path and sends it as a type 7 attachment. It first reads
     * the DATA column of the returned uri. If that gives nothing, it splits the document id on ':'
     * and queries external images by that _ID. Example: a document id of image:42 gives the id 42.
     * A null cursor from the first query ends the method silently.
     */
    private void attachSystemImage(Intent data) {
        Uri uri = data.getData();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String sourcePath = null;
        if (cursor != null) {
            int column_index;
            if (cursor.moveToFirst()) {
                column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                sourcePath = cursor.getString(column_index);
            }
            if (sourcePath == null) {
                String id = Utils.getDocumentId(uri).split(":")[1];
                String[] projects = {MediaStore.Images.Media.DATA};
                String where = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {id};
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projects, where, selectionArgs, null);
                int column_index2 = cursor.getColumnIndex(projects[0]);
                if (cursor.moveToFirst()) {
                    sourcePath = cursor.getString(column_index2);
                }
            }
            cursor.close();
            // This runs on a pool thread, so the failure toast has to be posted to the UI thread.
            if (sourcePath == null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(MailChattingActivity.this, getString(R.string.tip_get_system_image_failed), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

            MailAttachment attachment = new MailAttachment();
            attachment.setEmail(userLocal.getEmail());
            attachment.setName(FileUtils.getFileName(sourcePath));
            attachment.setPath(sourcePath);
            attachment.setTime(System.currentTimeMillis());
            // The server path comes from the local path through FileUtils.getPathByType with kind
            // 1, as in every attach path here.
            attachment.setServerPaht(FileUtils.getPathByType(attachment.getPath(), 1));
            attachment.setType(7);
            List<MailAttachment> attachList = new ArrayList<MailAttachment>();
            attachList.add(attachment);
            // The send pattern shared by every attach path: build the outgoing message, set attach
            // type 2, and save it. Only when saving succeeds is the message shown and handled. A
            // self chat marks the message and each attachment status 2 and stores them. Other
            // chats show the message first and then send it, with blindFlag true when the
            // contact's role is 0.
            if (contactUser != null) {
                MailUserMessage message = MessageLocalController.getInstance(getApplication()).buildOutgoingMessage(accountUserLocal, accountUser, contactUser, attachList);
                message.getMailMessage().setAttachType(2);
                if (MessageLocalController.getInstance(getApplication()).saveReceivedMessage(message)) {
                    if (selfChat) {
                        message.getMailMessage().setStatus(2);
                        for (int i = 0; i < message.getAttachs().size(); i++) {
                            message.getAttachs().get(i).setStatus(2);
                            MessageLocalController.getInstance(getApplication()).updateAttachment(message, message.getAttachs().get(i));
                        }
                        // Posts what 7, which appends the row without sorting, then what 0, which
                        // scrolls to the end.
                        sendMessageToHandler(message, false);
                    } else {
                        sendMessageToHandler(message, false);
                        boolean blindFlag = contactUser.getRole() == 0 ? true : false;
                        MessageLocalController.getInstance(getApplication()).sendOrUploadMessage(getApplication(), account, userLocal, message, blindFlag);
                    }

                }

            }
        }

    }

    /**
     * Turns the JSON in the selAttach extra into attachments. JSON that cannot be parsed shows a
     * failure toast through the handler with what 1. A single attachment becomes one message
     * through buildOutgoingMessage. Several attachments become one message each through
     * buildOutgoingAttachmentMessage, each timed and given its server path first.
     */
    private void attachSelectedFiles(Intent data) {
        Bundle bundleVal = data.getExtras();
        String jsonStr = bundleVal.getString("selAttach");
        List<MailAttachment> attachs = GsonUtils.getListMailAttachment(jsonStr);
        if (attachs == null) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = getString(R.string.message_create_failed);
            handler.sendMessage(msg);
        } else {
            if (contactUser != null) {
                if (attachs.size() == 1) {
                    attachs.get(0).setTime(System.currentTimeMillis());
                    attachs.get(0).setServerPaht(FileUtils.getPathByType(attachs.get(0).getPath(), 1));
                    MailUserMessage message = MessageLocalController.getInstance(getApplication()).buildOutgoingMessage(accountUserLocal, accountUser, contactUser, attachs);
                    message.getMailMessage().setAttachType(2);
                    if (MessageLocalController.getInstance(getApplication()).saveReceivedMessage(message)) {
                        if (selfChat) {
                            message.getMailMessage().setStatus(2);
                            for (int i = 0; i < message.getAttachs().size(); i++) {
                                message.getAttachs().get(i).setStatus(2);
                                MessageLocalController.getInstance(getApplication()).updateAttachment(message, message.getAttachs().get(i));
                            }
                            sendMessageToHandler(message, false);
                        } else {
                            sendMessageToHandler(message, false);
                            boolean blindFlag = contactUser.getRole() == 0 ? true : false;
                            MessageLocalController.getInstance(getApplication()).sendOrUploadMessage(getApplication(), account, userLocal, message, blindFlag);
                        }


                    }
                } else {
                    for (int i = 0; i < attachs.size(); i++) {
                        attachs.get(i).setTime(System.currentTimeMillis());
                        attachs.get(i).setServerPaht(FileUtils.getPathByType(attachs.get(i).getPath(), 1));
                        MailUserMessage message = MessageLocalController.getInstance(getApplication()).buildOutgoingAttachmentMessage(accountUserLocal, accountUser, contactUser, attachs.get(i));
                        message.getMailMessage().setAttachType(2);
                        if (MessageLocalController.getInstance(getApplication()).saveReceivedMessage(message)) {
                            if (selfChat) {
                                message.getMailMessage().setStatus(2);
                                for (int j = 0; j < message.getAttachs().size(); j++) {
                                    message.getAttachs().get(j).setStatus(2);
                                    MessageLocalController.getInstance(getApplication()).updateAttachment(message, message.getAttachs().get(j));
                                }
                                sendMessageToHandler(message, false);
                                return;
                            } else {
                                sendMessageToHandler(message, false);
                                boolean blindFlag = contactUser.getRole() == 0 ? true : false;
                                MessageLocalController.getInstance(getApplication()).sendOrUploadMessage(getApplication(), account, userLocal, message, blindFlag);
                            }


                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the drawing or camera file whose path is in the selCamera extra. A missing file only
     * shows a toast. Otherwise FileTypeUtil sets the attachment type and the shared send pattern
     * follows.
     */
    private void attachCameraFile(Intent data) {
        Bundle bundleVal = data.getExtras();
        String path = bundleVal.getString("selCamera");
        File file = new File(path);
        if (!file.exists()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(MailChattingActivity.this, getString(R.string.tip_tuya_file_not_exists), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            int fileType = FileTypeUtil.getFileType(path);
            MailAttachment attachment = new MailAttachment();
            attachment.setEmail(userLocal.getEmail());
            attachment.setName(FileUtils.getFileName(path));
            attachment.setPath(path);
            attachment.setTime(System.currentTimeMillis());
            attachment.setServerPaht(FileUtils.getPathByType(attachment.getPath(), 1));
            attachment.setType(fileType);
            List<MailAttachment> attachList = new ArrayList<MailAttachment>();
            attachList.add(attachment);
            if (contactUser != null) {
                MailUserMessage message = MessageLocalController.getInstance(getApplication()).buildOutgoingMessage(accountUserLocal, accountUser, contactUser, attachList);
                message.getMailMessage().setAttachType(2);
                if (MessageLocalController.getInstance(getApplication()).saveReceivedMessage(message)) {
                    if (selfChat) {
                        message.getMailMessage().setStatus(2);
                        for (int i = 0; i < message.getAttachs().size(); i++) {
                            message.getAttachs().get(i).setStatus(2);
                            MessageLocalController.getInstance(getApplication()).updateAttachment(message, message.getAttachs().get(i));
                        }
                        sendMessageToHandler(message, false);
                    } else {
                        sendMessageToHandler(message, false);
                        boolean blindFlag = contactUser.getRole() == 0 ? true : false;
                        MessageLocalController.getInstance(getApplication()).sendOrUploadMessage(getApplication(), account, userLocal, message, blindFlag);
                    }

                }
            }
        }
    }

    /**
     * Applies the same pattern to a recorded video, with attachment type 9. The path is not
     * checked for existence here.
     */
    private void attachVideoFile(String path) {


        MailAttachment attachment = new MailAttachment();
        attachment.setEmail(userLocal.getEmail());
        attachment.setName(FileUtils.getFileName(path));
        attachment.setPath(path);
        attachment.setTime(System.currentTimeMillis());
        attachment.setServerPaht(FileUtils.getPathByType(attachment.getPath(), 1));
        attachment.setType(9);
        List<MailAttachment> attachList = new ArrayList<MailAttachment>();
        attachList.add(attachment);
        if (contactUser != null) {
            MailUserMessage message = MessageLocalController.getInstance(getApplication()).buildOutgoingMessage(accountUserLocal, accountUser, contactUser, attachList);
            message.getMailMessage().setAttachType(2);
            if (MessageLocalController.getInstance(getApplication()).saveReceivedMessage(message)) {
                if (selfChat) {
                    message.getMailMessage().setStatus(2);
                    for (int i = 0; i < message.getAttachs().size(); i++) {
                        message.getAttachs().get(i).setStatus(2);
                        MessageLocalController.getInstance(getApplication()).updateAttachment(message, message.getAttachs().get(i));
                    }
                    sendMessageToHandler(message, false);
                } else {
                    sendMessageToHandler(message, false);
                    boolean blindFlag = contactUser.getRole() == 0 ? true : false;
                    MessageLocalController.getInstance(getApplication()).sendOrUploadMessage(getApplication(), account, userLocal, message, blindFlag);
                }
            }
        }
    }

    /**
     * Switches select mode. Entering it hides the menu button and shows the action bar. Leaving it
     * restores the edit label, hides the voice-mode action, and turns forward and reply-all back
     * on in the active colour. Either way the adapter's select mode follows and the list redraws.
     */
    private synchronized void setBottomMenuVisible(boolean visible) {
        if (visible) {
            menuButton.setVisibility(View.INVISIBLE);
            bottomMenu.setVisibility(View.VISIBLE);
            backButton.setBackgroundResource(R.drawable.button_writemail_close_sel);
        } else {
            menuButton.setVisibility(View.VISIBLE);
            bottomMenu.setVisibility(View.INVISIBLE);
            menuButton.setText(getString(R.string.mail_msg_edit_text));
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
        chatAdapter.setSelectMode(visible);
        chatAdapter.notifyDataSetChanged();
    }

    private void startVideoRecord() {
        // Above API 22, where runtime permissions apply, the camera and microphone are requested
        // first and the recorder opens only if they are granted. Older versions open it directly.
        // The result returns with SELECT_CAMERA_VIDEO.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionsManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent();
                    intent.setClass(MailChattingActivity.this, RecorderActivity.class);
                    startActivityForResult(intent, ResultCode.SELECT_CAMERA_VIDEO);
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(currentActivity, getString(R.string.tip_need_open_camera_permissions), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Intent intent = new Intent();
            intent.setClass(this, RecorderActivity.class);
            startActivityForResult(intent, ResultCode.SELECT_CAMERA_VIDEO);
        }

    }

    private void startTuyaActivity(final int fileType){
        // Same permission gate, here for camera and storage read. The drawing screen receives
        // fileType and returns with SELECT_TUYA.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionsManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    startActivityForResult(TuyaActivity.createIntent(MailChattingActivity.this , fileType), ResultCode.SELECT_TUYA);
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(currentActivity, getString(R.string.tip_need_open_camera_permissions), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            startActivityForResult(TuyaActivity.createIntent(MailChattingActivity.this , fileType), ResultCode.SELECT_TUYA);

        }
    }

    /**
     * Reuses one bottom dialog and gives it new texts and a new listener on each call. Type 1
     * offers photo picking or video recording, type 3 offers a phone file or a mail attachment,
     * and any other type shows nothing.
     */
    private void showAttachDialog(int type) {
        if (type == 1) {
            if (bottomMenuDialog == null)
                bottomMenuDialog = new MyBottomMenuDialog(this, R.style.framedialog);
            String tags[] = new String[]{ResourceUtils.getString(R.string.headerbg_eggfind_dialog_tag_txt),
                    getString(R.string.mail_chat_pop_picRecordVideo)};
            String hints[] = new String[]{getString(R.string.headerbg_eggfind_dialog_hint_txt),
                    getString(R.string.tv_shortvideo_select_hint)};
            bottomMenuDialog.setSelectedMenu(tags.length)
                    .setMenuTexts(tags, hints)
                    .setListener(new MyBottomMenuDialog.BottomStandDilogListener() {
                        @Override
                        public void onItem1Click(View v) {
                            super.onItem1Click(v);
                            choosePhotos();
                        }

                        @Override
                        public void onItem2Click(View v) {
                            super.onItem2Click(v);
                            startVideoRecord();
                        }

                    });
            bottomMenuDialog.show();

        }
        if (type == 3) {
            if (bottomMenuDialog == null)
                bottomMenuDialog = new MyBottomMenuDialog(this, R.style.framedialog);
            String tags[] = new String[]{ResourceUtils.getString(R.string.mail_chat_pop_attachPhone),
                    getString(R.string.mail_chat_pop_attachEmail)};
            String hints[] = new String[]{getString(R.string.tv_localfile_write_email_hint),
                    getString(R.string.tv_emailfile_select_hint)};
            bottomMenuDialog.setSelectedMenu(tags.length)
                    .setMenuTexts(tags, hints)
                    .setListener(new MyBottomMenuDialog.BottomStandDilogListener() {
                        @Override
                        public void onItem1Click(View v) {
                            super.onItem1Click(v);
                            chooseFileAttachment();
                        }

                        @Override
                        public void onItem2Click(View v) {
                            super.onItem2Click(v);
                            // The chosen mail attachments come back with SELECT_ATTACH and are
                            // handled by attachSelectedFiles.
                            startActivityForResult(AddAttachActivity.createIntent(currentActivity, null),
                                    ResultCode.SELECT_ATTACH);
                        }

                    });
            bottomMenuDialog.show();

        }
    }


    /**
     * Wires the hold-to-talk panel. The keyboard button hides it. The touch listener drives
     * recording: pressing starts an mp3 file named by the current time under Constant.VOICE_PATH,
     * moving switches between keep and cancel, and lifting stops the recorder and then either
     * drops the clip or sends it as a type 8 attachment.
     */
    private void initVoiceRecordView() {
        voiceRecordGroup = findViewById(R.id.voice_recoid_group);
        keyboardButton = (ImageView) voiceRecordGroup.findViewById(R.id.keyboardView);
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecordGroup.setVisibility(View.GONE);
            }
        });
        voiceRecordGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // voiceIcon is assigned a few steps below. This listener reads it only when
                // clicked, after setup has finished.
                voiceIcon.performClick();
            }
        });
        voiceIcon = (ImageView) voiceRecordGroup.findViewById(R.id.voice_cion);
        voiceIcon.setImageResource(R.drawable.voice_record_nor);
        voiceRecordGroup.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing asks for microphone permission above API 22. Recording then
                        // starts in onGranted, which may run after the finger has already lifted.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            PermissionsManager.getInstance().requestPermissions(MailChattingActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionsResultAction() {
                                @Override
                                public void onGranted() {
                                    setVoiceRecordingState(1, true);
                                    voiceIcon.setImageResource(R.drawable.voice_record_h);
                                    // The start time is kept in the icon's tag. The lift handler
                                    // uses it to reject clips shorter than 500 ms, and a null tag
                                    // means no recording was ever started.
                                    voiceIcon.setTag(System.currentTimeMillis());
                                    recordAction = 1;
                                    try {
                                        mp3Recorder.start(Constant.VOICE_PATH + System.currentTimeMillis() + ".mp3");
                                    } catch (Exception e) {
                                        Log.error(logTag, e.getMessage(), e);
                                        // Setting state 3 on failure means the lift handler still
                                        // calls stop, since that handler accepts states 2 and 3.
                                        mp3Recorder.setState(3);
                                        Toast.makeText(MailChattingActivity.this,
                                                getResources().getString(R.string.record_voice_error),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onDenied(String permission) {
                                    mp3Recorder.setState(3);
                                    Toast.makeText(currentActivity,
                                            getResources().getString(R.string.record_voice_error),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            setVoiceRecordingState(1, true);
                            voiceIcon.setImageResource(R.drawable.voice_record_h);
                            voiceIcon.setTag(System.currentTimeMillis());
                            recordAction = 1;
                            try {
                                mp3Recorder.start(Constant.VOICE_PATH
                                        + System.currentTimeMillis() + ".mp3");
                            } catch (Exception e) {
                                Log.error(logTag, e.getMessage(), e);
                                mp3Recorder.setState(3);
                                Toast.makeText(MailChattingActivity.this,
                                        getResources().getString(R.string.record_voice_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // dragging the finger up cancels the recording
                        if (event.getY() < -10) {
                            setVoiceRecordingState(2, true);
                            recordAction = 2;
                        } else {
                            recordAction = 1;
                            setVoiceRecordingState(1, true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Lifting or cancelling always hides the recording overlay before the clip
                        // is examined.
                        setVoiceRecordingState(2, false);

                        if (mp3Recorder != null) {
                            if (voiceIcon.getTag() != null) {
                                final String recordPath = mp3Recorder.getFilePath();
                                final long recordStartTime = (Long) voiceIcon.getTag();

                                if (mp3Recorder.getState() == 2 || mp3Recorder.getState() == 3) {
                                    // stop returns the play time, which the background step stores
                                    // on the attachment.
                                    final int playTime = mp3Recorder.stop();
                                    if (voiceIcon != null) {

                                        voiceIcon.setImageResource(R.drawable.voice_record_nor);
                                        // Example: lifting 300 ms after the start gives 300 < 500,
                                        // so a too-short toast is shown and the clip is not sent.
                                        if (System.currentTimeMillis() - recordStartTime < 500) {
                                            Toast.makeText(MailChattingActivity.this,
                                                    getString(R.string.tip_record_time_too_short),
                                                    Toast.LENGTH_SHORT).show();
                                            File curFile = new File(recordPath);
                                            if (curFile.exists())
                                                curFile.deleteOnExit();
                                            return true;
                                        }
                                        try {
                                            // Reading the duration works as a validity check. If
                                            // it throws, the error toast is shown and nothing is
                                            // sent.
                                            RecordUtil.getVoiceDuration(MailChattingActivity.this, recordPath);
                                        } catch (Exception e) {
                                            Toast.makeText(MailChattingActivity.this,
                                                    getResources().getString(R.string.record_voice_error),
                                                    Toast.LENGTH_SHORT).show();
                                            return true;
                                        }
                                        // Saving and sending run on a pool thread. recordAction is
                                        // read there, after the gesture has ended, so a cancel
                                        // chosen by dragging up deletes the file instead of
                                        // sending it.
                                        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {

                                            @Override
                                            public void run() {
                                                File recordFile = new File(recordPath);
                                                if (recordFile.exists()) {
                                                    if (recordAction == 2) {
                                                        recordFile.delete();
                                                    } else {
                                                        MailAttachment attachment = new MailAttachment();
                                                        attachment.setEmail(userLocal.getEmail());
                                                        attachment.setName(FileUtils.getFileName(recordPath));
                                                        attachment.setPath(recordPath);
                                                        attachment.setTime(System.currentTimeMillis());
                                                        attachment.setServerPaht(FileUtils.getPathByType(recordPath, 1));
                                                        attachment.setPlayTime(playTime);
                                                        if (attachment.getPlayTime() == 0) {
                                                            attachment.setPlayTime(playTime);
                                                        }
                                                        attachment.setType(8);

                                                        List<MailAttachment> attachList = new ArrayList<MailAttachment>();
                                                        attachList.add(attachment);
                                                        if (contactUser != null) {
                                                            MailUserMessage message = MessageLocalController.getInstance(getApplication()).buildOutgoingMessage(accountUserLocal, accountUser, contactUser, attachList);
                                                            // Voice messages use attach type 3. The other
                                                            // attachment paths in this class use 2.
                                                            message.getMailMessage().setAttachType(3);
                                                            if (MessageLocalController.getInstance(getApplication()).saveReceivedMessage(message)) {
                                                                if (selfChat) {
                                                                    message.getMailMessage().setStatus(2);
                                                                    for (int i = 0; i < message.getAttachs().size(); i++) {
                                                                        message.getAttachs().get(i).setStatus(2);
                                                                        MessageLocalController.getInstance(getApplication()).updateAttachment(message, message.getAttachs().get(i));
                                                                    }
                                                                    sendMessageToHandler(message, false);
                                                                } else {
                                                                    sendMessageToHandler(message, false);
                                                                    boolean blindFlag = contactUser.getRole() == 0 ? true : false;
                                                                    MessageLocalController.getInstance(getApplication()).sendOrUploadMessage(getApplication(), account, userLocal, message, blindFlag);
                                                                }

                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        });

                                        // recordMode is switched to MODE_SELECT after each clip
                                        // has been stopped.
                                        recordMode = MODE_SELECT;
                                    }
                                }
                            }

                        }

                        break;
                }
                return true;
            }
        });
    }

    private void chooseFileAttachment() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Above API 22, storage read and write permissions are requested before the file
            // manager opens with SELECT_PHONE_ATTACH. A denial only shows a toast.
            PermissionsManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    openActivityForResult(FileManagerActivity.class, ResultCode.SELECT_PHONE_ATTACH);
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(currentActivity, getString(R.string.tv_no_permisson_read_phone_file), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            openActivityForResult(FileManagerActivity.class, ResultCode.SELECT_PHONE_ATTACH);
        }
    }

    private void choosePhotos() {
        // Opens the photo picker in select mode 0 with at most 9 items, camera shown and videos
        // hidden. The result comes back with SELECT_CUSTOM_PTHOTOS.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionsManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("select_mode", 0);
                    bundle.putInt("max_num", 9);
                    bundle.putBoolean("is_show_camera", true);
                    bundle.putBoolean("is_show_video", false);
                    openActivityForResult(PhotoPickerActivity.class, ResultCode.SELECT_CUSTOM_PTHOTOS, bundle);
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(currentActivity, getString(R.string.tip_need_open_camera_permissions), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("select_mode", 0);
            bundle.putInt("max_num", 9);
            bundle.putBoolean("is_show_camera", true);
            bundle.putBoolean("is_show_video", false);
            openActivityForResult(PhotoPickerActivity.class, ResultCode.SELECT_CUSTOM_PTHOTOS, bundle);
        }
    }

    // state 1: recording, state 2: release to cancel
    private void setVoiceRecordingState(int state, boolean visible) {
        // With visible true: state 1 shows the slide-up hint and loops the recording animation,
        // starting it only if it is not already running; state 2 stops and drops the animation and
        // shows the release-to-cancel icon. With visible false the overlay is only hidden.
        if (voiceRecordingView != null) {
            if (visible) {
                voiceRecordingView.setVisibility(View.VISIBLE);
                switch (state) {
                    case 1:
                        voiceRecordingText.setText(getString(R.string.slide_finger_cancel_send));
                        voiceRecordingIcon.setBackgroundResource(R.drawable.voice_recording_do_anim);
                        // Setting the background creates a new drawable, so the animation has to
                        // be fetched again after each switch to state 1.
                        recordAnimation = (AnimationDrawable) voiceRecordingIcon.getBackground();
                        recordAnimation.setOneShot(false);
                        if (!recordAnimation.isRunning()) {
                            recordAnimation.start();
                        }
                        break;
                    case 2:
                        if (recordAnimation != null) {
                            recordAnimation.stop();
                            recordAnimation = null;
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
     * Handles the actions registered in onCreate. Send-state broadcasts copy the carried message's
     * status into the list. File-send broadcasts with a positive status forward upload results to
     * handleFileSendResult, except those with status 4.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().contentEquals("com.way.fileDelete")) {
                intent.getIntExtra("attachIndex", 0);
            } else if (intent.getAction().contentEquals(Intent.ACTION_HEADSET_PLUG)) {
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0)
                        headsetPlugged = false;
                    else if (intent.getIntExtra("state", 0) == 1)
                        headsetPlugged = true;
                }
            } else if (intent.getAction().contains("com.way.emailSendState")) {
                int state = intent.getIntExtra("state", 0);
                String sender = intent.getStringExtra("sender");
                Serializable serializableData = intent.getSerializableExtra("serialData");
                if (serializableData != null && serializableData instanceof MailMessage) {
                    MailMessage mailMessage = (MailMessage) serializableData;
                    updateMessageStatus(mailMessage);
                }
                // The title progress bar shows while the state is 1 for sends by the current user,
                // and hides for any other state from that sender.
                if (userLocal != null) {
                    if (state == 1) {
                        if (sender.contentEquals(userLocal.getEmail()) && progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);
                    } else {
                        if (sender.contentEquals(userLocal.getEmail()) && progressBar != null)
                            progressBar.setVisibility(View.GONE);
                    }
                }
            } else if (intent.getAction().contentEquals(Intent.ACTION_SCREEN_ON)) {

            } else if (intent.getAction().contentEquals("com.way.filesend")) {
                int status = intent.getIntExtra("res_staus", -1);
                if (status > 0) {
                    Serializable serializableData = intent.getSerializableExtra("res_msg_rly");
                    Serializable attachData = intent.getSerializableExtra("res_msg_curAttach");
                    //get descreption of result
                    String description = intent
                            .getStringExtra("res_msg_description");
                    String progress = intent
                            .getStringExtra("res_msg_cur_progress");
                    boolean isUpload = intent.getBooleanExtra("res_is_upload", false);
                    if (isUpload) {
                        if (serializableData instanceof MailUserMessage && status != 4) {
                            handleFileSendResult(isUpload, status, serializableData, attachData, description, progress);
                        }
                    }
                }

            }
        }
    };

    /**
     * Builds one custom toast the first time and reuses it, placed at the top below the height of
     * the back button. Its text and icon views are found by the string tags "text" and "icon", so
     * each call can change both before showing it.
     */
    public void showVoiceModeToast(Context context, String text, int iconRes) {
        if (voiceToast == null) {
            voiceToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            voiceToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, backButton.getHeight());
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.voice_mode_toast, null, false);
            ImageView icon = (ImageView) layout.findViewById(R.id.imageView1);
            TextView textView = (TextView) layout.findViewById(R.id.textView);
            textView.setText(text);
            textView.setTag("text");
            icon.setImageResource(iconRes);
            icon.setTag("icon");
            voiceToast.setView(layout);

        }
        ((TextView) voiceToast.getView().findViewWithTag("text")).setText(text);
        ((ImageView) voiceToast.getView().findViewWithTag("icon")).setImageResource(iconRes);

        voiceToast.show();
    }

    /**
     * Hands the loaded list to the handler with what 3: append, sort by time, scroll to the end.
     * When a target id was given, a UI runnable marks every message with that id for highlighting
     * and scrolls to the last match.
     */
    private synchronized void refreshMessages(List objs) {
        if (objs != null) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = objs;
            handler.sendMessage(msg);
        }

        if (targetMessageId != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The position defaults to the last row. Example: ids [5, 9, 12] with target 9
                    // give position 1, and target 99 matches nothing, so position 2 is used.
                    int targetPosition = messages.size() - 1 ;
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).getMailMessage().getId() == targetMessageId) {
                            messages.get(i).setPointToEmail(true);
                            targetPosition = i;
                        }
                    }

                    final int scrollPosition = targetPosition;

                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(scrollPosition);
                        }
                    });

                    chatAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Uses what 2, which inserts and re-sorts, because messages pushed by events may arrive out of
     * time order.
     */
    private void addMessage(MailUserMessage msg) {
        sendMessageToHandler(msg, true);
    }


    /**
     * refreshList true posts what 2, which adds and sorts. false posts what 7, which only appends.
     * Either way an empty what 0 follows to scroll to the end. Both messages are queued in order
     * on the same handler, so the scroll runs after the row has been added.
     */
    private void sendMessageToHandler(MailUserMessage mailMsg, boolean refreshList) {
        if (mailMsg != null) {
            Message msg = new Message();
            if (refreshList)
                msg.what = 2;
            else
                msg.what = 7;
            msg.obj = mailMsg;
            handler.sendMessage(msg);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Decides whether a pushed message belongs to this thread. It must belong to this account
     * first.
     */
    private boolean isRelatedMessage(MailMessage newMailMsg) {
        boolean resultFlag = false;
        if (newMailMsg.getEmail().contentEquals(accountUserLocal.getEmail())) {
            // Chat messages match when the contact is the sender or the recipient.
            if (!newMailMsg.isMail()) {
                if (newMailMsg.getSender().contentEquals(contactUser.getEmail()) ||
                        newMailMsg.getToPerson().contentEquals(contactUser.getEmail())) {
                    resultFlag = true;
                }
            } else {
                // Mail matches only from the inbox, where the contact must be sender or receiver,
                // or from the outbox, where the contact must be the recipient. Example: an outbox
                // mail to the contact gives true, and a mail in any other folder gives false.
                if (newMailMsg.getFolderId() == inboxFolderId ||
                        newMailMsg.getFolderId() == MailSendController.OUTBOX_FOLDER_ID) {
                    if (newMailMsg.getFolderId() == MailSendController.OUTBOX_FOLDER_ID) {
                        if (newMailMsg.getToPerson().equals(contactUser.getEmail())) {
                            resultFlag = true;
                        }
                    } else {
                        if (newMailMsg.getSender().contentEquals(contactUser.getEmail())
                                || newMailMsg.getReceiver().contentEquals(contactUser.getEmail()))
                            resultFlag = true;
                    }
                }
            }
        }
        return resultFlag;
    }

    /**
     * Resends a failed outgoing message. Status is set to 1 and the time to now, so the row sorts
     * to the end. Chat messages go through sendOrUploadMessage followed by a re-sort with what 6.
     * Full mails redraw and are resent through MailSendController.
     */
    private void sendMessage(final MailUserMessage mailMessage) {
        if (mailMessage != null) {
            mailMessage.getMailMessage().setStatus(1);
            mailMessage.getMailMessage().setTime(System.currentTimeMillis());
            if (!mailMessage.getMailMessage().isMail()) {
                boolean blindFlag = contactUser.getRole() == 0 ? true : false;
                mailMessage.getMailMessage().setStatus(1);
                MessageLocalController.getInstance(getApplication()).sendOrUploadMessage(getApplication(), account, userLocal, mailMessage, blindFlag);
                handler.sendEmptyMessage(6);
            } else {
                mailMessage.getMailMessage().setTime(System.currentTimeMillis());
                mailMessage.getMailMessage().setStatus(1);
                chatAdapter.notifyDataSetChanged();
                MailSendController.getInstance(getApplication()).resendMailMessage(account, userLocal, mailMessage.getMailMessage());
            }
        }


    }


    /**
     * On a pool thread, finds the listed message with the same id, scanning from the end, copies
     * its status and asks the handler to redraw with what 4. Only the first match from the end is
     * changed, and an unknown id changes nothing.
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
                            return;
                        }
                    }
                }


            }
        });

    }


    /**
     * No selection clears the action tags. A single voice message (not mail, first attachment type
     * 8) shows only the voice-mode action. Any other single message becomes the tag of the
     * forward, reply-all and transmit actions, which are shown and enabled. More than one
     * selection disables them in the inactive colour.
     */
    private void updateBottomButtons(int selectedSize, MailUserMessage message) {
        if (selectedSize == 0) {
            deleteView.setTag(null);
            transmitToMeetView.setTag(null);
            forwardView.setTag(null);
            replyAllView.setTag(null);

        } else if (selectedSize == 1) {
            if (!message.getMailMessage().isMail() && message.getAttachs() != null
                    && message.getAttachs().size() > 0 && message.getAttachs().get(0).getType() == 8) {
                voiceModeView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));
                voiceModeView.setEnabled(true);
                voiceModeView.setVisibility(View.VISIBLE);
                forwardView.setVisibility(View.GONE);
                replyAllView.setVisibility(View.GONE);
                transmitToMeetView.setVisibility(View.GONE);
            } else {
                voiceModeView.setVisibility(View.GONE);
                transmitToMeetView.setTag(message);
                forwardView.setTag(message);
                replyAllView.setTag(message);
                transmitToMeetView.setEnabled(true);
                transmitToMeetView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));
                forwardView.setVisibility(View.VISIBLE);
                forwardView.setEnabled(true);
                forwardView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));
                replyAllView.setVisibility(View.VISIBLE);
                replyAllView.setEnabled(true);
                replyAllView.setTextColor(getResources().getColor(R.color.main_bottom_titleSize_H));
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
     * Opens a message by the type of its attachment, and only when there is exactly one: 7 opens
     * the picture viewer, 9 the video player, 8 voice playback, 12 the picture gallery, and any
     * other type the open-with screen. A null list shows a toast. Two or more attachments do
     * nothing here.
     */
    private void openAttachment(MailUserMessage message, Object obj, int position) {

        List<MailAttachment> attachs = message.getAttachs();
        AnimationDrawable iconAnimation = null;
        if (attachs == null) {
            Toast.makeText(MailChattingActivity.this, getString(R.string.attachment_not_exists), Toast.LENGTH_SHORT).show();
            return;
        } else if (attachs.size() == 1) {
            int type = attachs.get(0).getType();
            switch (type) {
                case 7:
                    startActivity(AllPicCheckActivity.createIntent(MailChattingActivity.this, message, true,
                            userLocal, accountUser, contactUser));
                    break;
                case 9:
                    // The video opens unless it is incoming and its first attachment has status 1.
                    // Example: an outgoing video with status 1 still opens.
                    if (message.getAttachs().get(0).getStatus() != 1 || !message.isTo())
                        startActivity(VideoPlayActivity.newIntent(MailChattingActivity.this, message, 0));
                    break;
                case 8:
                    chatAdapter.notifyDataSetChanged();
                    // The first voice tap creates the player. A tap while a clip is playing only
                    // stops playback and resets the icon, so taps work as a toggle.
                    if (recordUtil == null) {
                        recordUtil = new RecordUtil();
                    } else if (recordUtil.isPlaying()) {
                        // a second tap stops the voice that is playing
                        recordUtil.stopPlaying();
                        if (playingVoiceView != null) {
                            if ((Boolean) playingVoiceView.getTag())
                                playingVoiceView.setBackgroundResource(R.drawable.mail_voice_left_icon);
                            else
                                playingVoiceView.setBackgroundResource(R.drawable.mail_voice_right_icon);
                        }
                        break;
                    }
                    if (!(Boolean) voiceModeView.getTag()) {
                        showVoiceModeToast(MailChattingActivity.this, getString(R.string.title_listen_model), R.drawable.voice_mode_incall);
                    } else {
                        showVoiceModeToast(MailChattingActivity.this, getString(R.string.title_speaker_model), R.drawable.voice_mode_speaker_normal);
                    }

                    if (playingVoiceView != null) {
                        if ((Boolean) playingVoiceView.getTag())
                            playingVoiceView.setBackgroundResource(R.drawable.mail_voice_left_icon);
                        else
                            playingVoiceView.setBackgroundResource(R.drawable.mail_voice_right_icon);
                    }
                    // obj is the tapped view, assumed to be an ImageView whose Boolean tag picks
                    // the left or right animation.
                    playingVoiceView = (ImageView) obj;
                    if (playingVoiceView != null) {
                        if ((Boolean) playingVoiceView.getTag())
                            playingVoiceView.setBackgroundResource(R.drawable.voice_paly_left_anim);
                        else
                            playingVoiceView.setBackgroundResource(R.drawable.voice_paly_right_anim);
                        iconAnimation = (AnimationDrawable) playingVoiceView.getBackground();
                        iconAnimation.setOneShot(false);
                    }

                    // The local path is tried first. Failing that, the file already downloaded to
                    // the hash-code target path is played. If that is also absent, a download from
                    // the server path is started instead of playback.
                    if (attachs.get(0).getPath() != null) {
                        // The view is captured so the stop callback resets the icon of the clip
                        // that actually finished, even if playingVoiceView has moved on to another
                        // row.
                        final ImageView currentView = playingVoiceView;
                        if (new File((attachs.get(0).getPath())).exists()) {
                            float volumeRatio = ((MyApplication) getApplication()).getVolumeRatio();
                            recordUtil.playWithAnimation(attachs.get(0).getPath(), iconAnimation, volumeRatio, new RecordUtil.OnReceiveStopListener() {

                                @Override
                                public void onStop() {
                                    // The icon reset is posted with runOnUiThread, so the view
                                    // changes on the main thread whichever thread reports the
                                    // stop.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if ((Boolean) currentView.getTag())
                                                currentView.setBackgroundResource(R.drawable.mail_voice_left_icon);
                                            else
                                                currentView.setBackgroundResource(R.drawable.mail_voice_right_icon);
                                        }
                                    });
                                }
                            });
                        }
                    } else if (attachs.get(0).getServerPaht() != null) {
                        String fullPath = attachs.get(0).getTargetPathHashCodePath();
                        Log.info(logTag, "local path is:" + fullPath);
                        if (new File(fullPath).exists()) {
                            final ImageView currentView = playingVoiceView;
                            float volumeRatio = ((MyApplication) getApplication()).getVolumeRatio();
                            recordUtil.playWithAnimation(fullPath, iconAnimation, volumeRatio, new RecordUtil.OnReceiveStopListener() {

                                @Override
                                public void onStop() {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if ((Boolean) currentView.getTag())
                                                currentView.setBackgroundResource(R.drawable.mail_voice_left_icon);
                                            else
                                                currentView.setBackgroundResource(R.drawable.mail_voice_right_icon);
                                        }
                                    });
                                }
                            });

                        } else {
                            FileUpdownController.getInstance(getApplication()).downloadFile(attachs.get(0).getServerPaht(), attachs.get(0).getTargetPathHashCodePath());
                        }
                    }

                    break;
                case 12:
                    startActivity(AttachPicGalleryActivity.createIntent(MailChattingActivity.this, message, null, 0));
                    break;
                default:
                    if (message.getAttachs() != null && message.getAttachs().size() > 0) {
                        MailAttachment attachment = message.getAttachs().get(0);
                        if (attachment != null) {
                            startActivity(SelectSeeMethodsAttachActiviy.createIntent(
                                    MailChattingActivity.this, message, attachment, true));
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Runs on an EventBus background thread and touches the list only through addMessage. Action
     * type 1 accepts a ready MailUserMessage. Other actions accept a MailMessage, which is wrapped
     * here, or a MailUserMessage. Only messages that isRelatedMessage accepts are added.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventNewMailMsg(NewMailMsgEvent event){
        if(event.msgActionType == 1){
            if(event.msg instanceof  MailUserMessage){
                MailUserMessage newMessage = (MailUserMessage) event.msg;
                if(isRelatedMessage(newMessage.getMailMessage()))
                    addMessage(newMessage);
            }
        }else{
            if (event.msg instanceof MailMessage) {
                MailMessage newMailMsg = (MailMessage) event.msg;
                if (isRelatedMessage(newMailMsg)) {
                    MailUserMessage message = new MailUserMessage();
                    message.setMailMessage(newMailMsg);
                    // A message sent by the current user gets the account user. If it is also
                    // outside the INBOX folder it is marked outgoing with isTo false. Any other
                    // message gets the contact as its user.
                    if(newMailMsg.getSender().contentEquals(userLocal.getEmail())){
                        message.setUser(accountUser);
                        if(!newMailMsg.getFolder().contentEquals("INBOX"))
                            message.setTo(false);
                    }else{
                        message.setUser(contactUser);
                    }
                    addMessage(message);
                }
            }else if(event.msg instanceof MailUserMessage){
                MailUserMessage newMessage = (MailUserMessage) event.msg;
                if(isRelatedMessage(newMessage.getMailMessage()))
                    addMessage(newMessage);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent event){
        // On modify, replaces the user of every message from that email when the virtual name
        // differs, or when a non-null new thumbnail differs. The list is then redrawn on the UI
        // thread.
        if(event.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY){
            LinkUser linkUser = event.linkUser;
            for (MailUserMessage currentMessage : messages) {
                if(currentMessage.getUser() != null && currentMessage.getUser().getEmail().equals(linkUser.getEmail())){
                    if(!linkUser.getUserVirtualName().equals(currentMessage.getUser().getUserVirtualName())
                            || (linkUser.getThumbnail() != null  && !linkUser.getThumbnail().equals(currentMessage.getUser().getThumbnail())))
                        currentMessage.setUser(linkUser);
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(chatAdapter != null){
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventFileChooseEvent(FileChooseEvent event){
        // Each non-empty path becomes its own one-attachment message, typed by FileTypeUtil and
        // sent with the shared pattern. Empty paths and a null list are skipped.
        if(event == null || event.getFilePathList() == null)
            return;

        for (String path : event.getFilePathList()) {
            if(!TextUtils.isEmpty(path)){
                MailAttachment attachment = new MailAttachment();
                attachment.setEmail(userLocal.getEmail());
                attachment.setName(FileUtils.getFileName(path));
                attachment.setPath(path);
                attachment.setTime(System.currentTimeMillis());
                attachment.setServerPaht(FileUtils.getPathByType(attachment.getPath(), 1));
                attachment.setType(FileTypeUtil.getFileType(path));
                List<MailAttachment> attachList = new ArrayList<MailAttachment>();
                attachList.add(attachment);
                if (contactUser != null) {
                    MailUserMessage message = MessageLocalController.getInstance(getApplication()).buildOutgoingMessage(accountUserLocal, accountUser, contactUser, attachList);
                    message.getMailMessage().setAttachType(2);
                    if (MessageLocalController.getInstance(getApplication()).saveReceivedMessage(message)) {
                        if (selfChat) {
                            message.getMailMessage().setStatus(2);
                            for (int i = 0; i < message.getAttachs().size(); i++) {
                                message.getAttachs().get(i).setStatus(2);
                                MessageLocalController.getInstance(getApplication()).updateAttachment(message, message.getAttachs().get(i));
                            }
                            sendMessageToHandler(message, false);
                        } else {
                            sendMessageToHandler(message, false);
                            boolean blindFlag = contactUser.getRole() == 0 ? true : false;
                            MessageLocalController.getInstance(getApplication()).sendOrUploadMessage(getApplication(), account, userLocal, message, blindFlag);
                        }

                    }

                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventAtTransforMsgAtEvent(AtTransforMsgAtEvent event){
        // Answers a notice addressed to this screen, whose nameTag equals getLocalClassName(), by
        // posting the message list back as action_recive_data. The same tag is passed to
        // MaildetailsActivity when a mail is opened.
        if(event.action_type == AtTransforMsgAtEvent.action_notice && getLocalClassName().contentEquals(event.nameTag)) {
            EventBus.getDefault().post(new AtTransforMsgAtEvent(AtTransforMsgAtEvent.action_recive_data, event.nameTag,messages));
        }
    }

    public XListView getListView(){
        return listView;
    }

    public EmailChatAdapter getChatAdapter(){
        return chatAdapter;
    }

    public List<MailUserMessage> getMessages(){
        return messages;
    }

    /**
     * Brings upload results into the shown list after the base class has handled them. Only
     * messages with a sender, a saved non-zero id and isUpload set are processed.
     */
    protected void handleFileSendResult(boolean isUpload, int status, Serializable object,
                                    Serializable attachData, String description, String progress) {
        super.onFileSendResult(isUpload, status, object, attachData, description, progress);
        if (object instanceof MailUserMessage) {
            MailUserMessage message = (MailUserMessage) object;
            if(message.getMailMessage().getSender() != null && message.getMailMessage().getId() != 0 && isUpload){
                // Status 3 copies the new status into the matching row and posts what 5 to refresh
                // that row. Status 1 only refreshes the row. Status 2 copies the reply id, time
                // and status, then re-sorts with what 6, because the time may have changed.
                if (status == 3) {
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).getMailMessage().getId() == message.getMailMessage().getId()) {
                            messages.get(i).getMailMessage().setStatus(message.getMailMessage().getStatus());
                            break;
                        }
                    }
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = object;
                    handler.sendMessage(msg);
                    return;
                } else if (status == 1) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = object;
                    handler.sendMessage(msg);
                } else if (status == 2) {
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).getMailMessage().getId() == message.getMailMessage().getId()) {
                            messages.get(i).getMailMessage().setRly_msgId(message.getMailMessage().getRly_msgId());
                            messages.get(i).getMailMessage().setTime(message.getMailMessage().getTime());
                            messages.get(i).getMailMessage().setStatus(message.getMailMessage().getStatus());
                            break;
                        }
                    }
                    handler.sendEmptyMessage(6);
                }
            }

        }



    }

    /**
     * Main-thread handler that holds the activity weakly, so queued messages do not keep a
     * destroyed activity alive; messages that arrive after it is collected are dropped. Codes: 0
     * scroll to end, 1 toast msg.obj, 2 add and sort, 3 add a loaded list, sort and scroll, 4
     * redraw, 5 refresh one row, 6 re-sort, 7 append.
     */
    private static class MyHandler extends Handler {

            private final WeakReference<MailChattingActivity> activityRef;

            public MyHandler(MailChattingActivity activity) {
                this.activityRef = new WeakReference<>(activity);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                final MailChattingActivity activity = activityRef.get();
                if (activity != null) {
                    final XListView listView = activity.getListView();
                    final List<MailUserMessage> messages = activity.getMessages();
                    final EmailChatAdapter chatAdapter = activity.getChatAdapter();
                    switch (msg.what) {
                        case 1:
                            Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            MailUserMessage message = (MailUserMessage) msg.obj;
                            if (message != null) {
                                messages.add(message);
                                Collections.sort(messages, new Comparator() {

                                    @Override
                                    public int compare(Object arg0, Object arg1) {
                                        return compareMessages((MailUserMessage) arg0, (MailUserMessage) arg1);

                                    }

                                    public int compareMessages(MailUserMessage message1, MailUserMessage message2) {
                                        Long time1 = message1.getMailMessage().getTime();
                                        Long time2 = message2.getMailMessage().getTime();
                                        if (time1 > time2)
                                            return 1;
                                        else
                                            return -1;
                                    }
                                });
                                chatAdapter.notifyDataSetChanged();
                            }
                            break;


                        case 3:
                            List<MailUserMessage> tempMsgs = (List<MailUserMessage>) msg.obj;
                            if (tempMsgs != null && tempMsgs.size() > 0) {
                                // The loaded messages are appended to whatever is already listed,
                                // then the whole list is sorted by ascending time. Example: times
                                // 30, 10, 20 become 10, 20, 30.
                                messages.addAll(tempMsgs);
                                chatAdapter.notifyDataSetChanged();
                                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                                Collections.sort(messages, new Comparator() {

                                    @Override
                                    public int compare(Object arg0, Object arg1) {
                                        return compareMessages((MailUserMessage) arg0, (MailUserMessage) arg1);

                                    }

                                    public int compareMessages(MailUserMessage message1, MailUserMessage message2) {
                                        long time1 = message1.getMailMessage().getTime();
                                        long time2 = message2.getMailMessage().getTime();
                                        if (time1 > time2)
                                            return 1;
                                        else if (time1 == time2)
                                            return 0;
                                        else
                                            return -1;
                                    }
                                });
                                chatAdapter.notifyDataSetChanged();
                                // The jump is posted so the list lays out the new rows before the
                                // selection moves to the end.
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setSelection(messages.size());
                                    }
                                });
                            }
                            break;
                        case 4:
                            chatAdapter.notifyDataSetChanged();
                            break;
                        case 5:
                            MailUserMessage curMailMessage = (MailUserMessage) msg.obj;
                            if (curMailMessage != null) {
                                // Updates only the row that shows this message, without a full
                                // redraw.
                                chatAdapter.updateMessageState(listView, curMailMessage);
                            }
                            break;
                        case 6:
                            // Re-sorts by ascending time, equal times comparing equal. It is used
                            // after a resend or a send result changes a message's time.
                            Collections.sort(messages, new Comparator() {

                                @Override
                                public int compare(Object arg0, Object arg1) {
                                    return compareMessages((MailUserMessage) arg0, (MailUserMessage) arg1);

                                }

                                public int compareMessages(MailUserMessage message1, MailUserMessage message2) {
                                    Long time1 = message1.getMailMessage().getTime();
                                    Long time2 = message2.getMailMessage().getTime();
                                    if (time1 > time2)
                                        return 1;
                                    else if (time1.longValue() == time2.longValue())
                                        return 0;
                                    else
                                        return -1;
                                }
                            });
                            chatAdapter.notifyDataSetChanged();
                            break;
                        case 7:
                            // Appends without sorting. It is used for messages just built on this
                            // screen.
                            MailUserMessage curMessage = (MailUserMessage) msg.obj;
                            if (curMessage != null) {
                                messages.add(curMessage);
                                chatAdapter.notifyDataSetChanged();
                            }
                            break;
                        case 0:
                                // Posted so the scroll happens after rows added by earlier queued
                                // messages have been laid out.
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setSelection(messages.size());
                                    }
                                });

                            break;

                    }
                }
            }
        }

    /**
     * Callbacks from EmailChatAdapter to this screen. The meaning of each position value is
     * handled in itemClickListener.
     */
    public interface OnItemClickListener{
        /**
         * Called when a part of an item is clicked.
         * @param itemView clicked view
         * @param position which part of the item was clicked
         * @param subPosition position of a sub view inside the item
         * @param mailUserMessage message shown by the item
         */
        void onItemClick(View itemView , int position , int subPosition , MailUserMessage mailUserMessage);

        /**
         * Called when the selected messages change.
         * @param selectedMessages currently selected messages
         */
        void onSelectionChanged(List<MailUserMessage> selectedMessages);

        /**
         * Called with the message whose user was picked.
         * @param itemView item view
         * @param position position
         * @param subPosition position of a sub view inside the item
         * @param mailUserMessage message shown by the item
         */
        void onItemLongClick(View itemView , int position , int subPosition , MailUserMessage mailUserMessage);
    }

    /**
     * The preparing, waiting, prepared and paused stages are ignored. Only progress, completion
     * and failure update the UI.
     */
    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downLoadSpeed, long downLoadedSize) {
        // Passes the download info to the adapter, which updates the matching row in listView in
        // place. Completion and failure below do the same, so the row's final state is drawn.
        chatAdapter.updateDownloadProgress(listView,downloadFileInfo);
    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        chatAdapter.updateDownloadProgress(listView,downloadFileInfo);
    }

    @Override
    public void onFileDownloadStatusFailed(String downFilePath, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
        chatAdapter.updateDownloadProgress(listView,downloadFileInfo);
    }
}
