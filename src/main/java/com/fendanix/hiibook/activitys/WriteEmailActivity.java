/*
 * Runs the mail compose screen: three tag-style address fields (to, cc, bcc), a subject, a
 * plain-text body, a web view showing a quoted source message, a horizontal attachment strip and a
 * hold-to-talk voice input. onCreate binds the views, reads the WriteEmailSet from the intent and
 * wires the fields. It then fills the form either from an incoming share or mailto intent, or from
 * a saved draft, a reply or forward setting, or a meeting reply. Every path writes into the same
 * shared state: the three receiver HashMaps, keyed by address, and the attachments list. sendEmail
 * and saveDraft read that state back out as comma-joined address strings. Attachments also arrive
 * through activity results, a local delete broadcast and an EventBus file event, and contact
 * suggestions come back through suggestionHandler keyed by field index 0, 1 or 2.
 */
package com.fendanix.hiibook.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fsck.k9.helper.HtmlConverter;
import com.fsck.k9.helper.MailTo;
import com.fsck.k9.mail.Address;
import com.fsck.k9.view.MessageWebView;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.AutoEamilReceiverAdapter;
import com.fendanix.hiibook.adapters.EmailAddressTipAdapter;
import com.fendanix.hiibook.adapters.MailSendAttachSelAdapter;
import com.fendanix.hiibook.config.FolderTypes;
import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.enums.ReciverEnum;
import com.fendanix.hiibook.events.FileChooseEvent;
import com.fendanix.hiibook.filemanager.FileManagerActivity;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.PersonModel;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.tasks.DraftMailHandler;
import com.fendanix.hiibook.utils.EmailUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.JsonParser;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ResourceUtils;
import com.fendanix.hiibook.utils.grant.PermissionsManager;
import com.fendanix.hiibook.utils.grant.PermissionsResultAction;
import com.fendanix.hiibook.views.CustomRelativeLayout;
import com.fendanix.hiibook.views.EolConvertingEditText;
import com.fendanix.hiibook.views.MyBottomMenuDialog;
import com.fendanix.hiibook.views.MyTagEditFlowEditView;
import com.fendanix.hiibook.views.pageshow.GestureAcitvity;
import com.fendanix.hiibook.views.photopicker.PhotoPickerActivity;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写邮件
 */
public class WriteEmailActivity extends BaseActivity {

    /**
     * Intent extra key under which callers pass a Serializable WriteEmailSet; initDataFromSetting
     * reads it and substitutes an empty WriteEmailSet when the extra is absent, so later code can
     * dereference writeEmailSet without a null check.
     */
    public static final String EXTRA_WRITE_INIT_SETTING = "extra_write_init_setting";


    /**
     * Holds the settings that decide how the form is filled and sent: the page title, an optional
     * draft to reopen, the source message kept in tempSeriable, and the reply, forward and
     * attachment flags read by applyWriteSetting and sendEmail.
     */
    private WriteEmailSet writeEmailSet;

    /**
     * Request code for the contact picker started in addContactClick; onActivityResult acts on it
     * only when the result code is SELECT_MAIL_RECIVER_HASH_PERSONS.
     */
    private static final int REQUEST_CODE_SELECT_CONTACTS = 1001;

    @BindView(R.id.et_cc_emails)
    MyTagEditFlowEditView mEtCcEmails;//抄送人容器

    @BindView(R.id.et_sc_emails)
    MyTagEditFlowEditView mEtScEmails;//密送人容器

    @BindView(R.id.webview_content)
    MessageWebView mWebViewContent;//编辑区域

    @BindView(R.id.et_to_emails)
    MyTagEditFlowEditView mEtToEmails;//收件人容器

    @BindView(R.id.header_bar)
    TitleHeaderBar mHeaderBar;

    @BindView(R.id.layout_cc)
    RelativeLayout mLayoutCc;//抄送人布局

    @BindView(R.id.layout_sc)
    RelativeLayout mLayoutSc;//密送人布局

    /**
     * One bottom dialog shared by the attachment-source menu and the save-draft prompt; it is
     * created lazily by whichever is shown first, and each caller sets its own texts and listener
     * before calling show.
     */
    private MyBottomMenuDialog bottomMenuDialog;
    @BindView(R.id.tv_voice_button)
    TextView mTvVoiceButton;

    /**
     * Text inputs inflated in the setup*Field methods and placed inside the matching tag views;
     * each holds the address being typed until it is committed as a tag by space, Enter, a
     * suggestion click or loss of focus.
     */
    private AutoCompleteTextView toAutoCompleteView;
    private AutoCompleteTextView ccAutoCompleteView;
    private AutoCompleteTextView bccAutoCompleteView;


    /**
     * Suggestion adapters, one per field; suggestionHandler replaces their data when a contact
     * search answers for field index 0, 1 or 2.
     */
    private AutoEamilReceiverAdapter toSuggestionAdapter;
    private AutoEamilReceiverAdapter ccSuggestionAdapter;
    private AutoEamilReceiverAdapter bccSuggestionAdapter;
    private EmailAddressTipAdapter emailAddressTipAdapter;

    @BindView(R.id.view_line_cc)
    View view_line_cc;

    @BindView(R.id.view_line_sc)
    View view_line_sc;

    /**
     * Handed to emailAddressTipAdapter in setupHeaderBar as its data list.
     */
    private List<LinkUser> selectedLinkUsers = new ArrayList<>();
    private MailSendAttachSelAdapter attachmentAdapter;


    /**
     * Attachments that sendEmail and saveDraft use; this list is given to the attachment strip
     * adapter, and the code here follows each change with notifyAttachmentsChanged or
     * notifyDataSetChanged so the strip redraws.
     */
    private ArrayList<MailAttachment> attachments = new ArrayList<>();

    @BindView(R.id.et__theme)
    EditText et__theme;//邮件主题

    @BindView(R.id.et_content)
    EolConvertingEditText htmlEditText;//正文
    /**
     * Filled in initDataFromSetting and read by configureContentWebView, so initDataFromSetting
     * has to run before setupHeaderBar.
     */
    private DisplayMetrics displayMetrics;


    @BindView(R.id.view_line_to)
    View view_line_to;

    @BindView(R.id.selRecyleView)
    RecyclerView selRecyleView;

    private static final int REQUEST_CODE_CAMERA = 0xf001;
    private static final int REQUEST_CODE_FILE = 0xf002;
    private static final int REQUEST_CODE_ATTACHMENT = 0xf003;//从邮箱附件中导入


    /**
     * Receiver maps keyed by email address, so adding an address that is already present replaces
     * its PersonModel instead of duplicating it; each value also carries the ReciverEnum of its
     * field. These maps, not the tag views, are what sendEmail, saveDraft, hasUnsavedContent and
     * collectSelectedPersons read, and the tag views are refreshed from them with setTags.
     */
    private HashMap<String, PersonModel> toReceivers = new HashMap<>();//收件人集合
    private HashMap<String, PersonModel> ccReceivers = new HashMap<>();//抄送人集合
    private HashMap<String, PersonModel> bccReceivers = new HashMap<>();//密送人集合

    private int selectedIndex = 0;

    // 用户上次说的结果的Hashmap容器
    private HashMap<String, String> speechResultBuffer = new LinkedHashMap<String, String>();
    // 语音识别引擎类型
    private String engineType = "cloud";

    // 1:按下说话 2:离开取消语音说话 ；改变运行时人机交互界面
    private int speechState = 1;

    /* 输入的识别语音 */
    private StringBuffer speechText = new StringBuffer();

    // 语音识别对象
    private SpeechRecognizer speechRecognizer;

    // 语音识别初始化监听器
    private InitListener speechInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // Only logs the init result; nothing here checks it before setRecognizerParams starts
            // listening.
            LogUtils.d("SpeechRecognizer init() code = " + code);
        }
    };

    @BindView(R.id.view_btn_voice_input)
    LinearLayout mViewBtnVoiceInput;

    @BindView(R.id.imv_to_add_contact)
    ImageView imv_to_add_contact;

    @BindView(R.id.imv_attachment)
    ImageView imv_attachment;

    @BindView(R.id.view_voice_layout)
    LinearLayout view_voice_layout;

    @BindView(R.id.imv_btn_keyboard)
    ImageView mBtnKeyboard;


    @BindView(R.id.root_customRel)
    CustomRelativeLayout rootCustomRel_layout;

    // 第二个子节点
    @BindView(R.id.root_child2_customRel)
    CustomRelativeLayout root_child2_customRel;

    // 子节点
    @BindView(R.id.root_child_customRel)
    CustomRelativeLayout rootChildCustomRel_layout;

    // 行布局中的动画
    private ImageView voiceRecordingIcon;

    // 行布局中的文字
    private TextView voiceRecordingText;

    // 动画
    private AnimationDrawable recordingAnimation;

    // 语音输入提示视图
    @BindView(R.id.voice_recording_view)
    View voiceRecordingIconView;

    /**
     * Last touch event seen by the voice button; onResult replays it as ACTION_UP when the final
     * result arrives, so the button runs its release branch as if the finger had been lifted.
     */
    private MotionEvent lastTouchEvent;

    /**
     * Set by sizeChangedListener; the keyboard toggle button reads it to decide between hiding the
     * keyboard and focusing the body and showing it.
     */
    private boolean keyboardShown = false;


    @OnClick({R.id.btn_sign})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign:
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the recognizer used by the voice button's press handler and released in
        // onDestroy.
        initSpeechRecognizer();
        setContentView(R.layout.activity_write_email1);

        // Every method below reads the @BindView fields, so binding has to happen here, right
        // after setContentView.
        ButterKnife.bind(this);

        // Must precede setupHeaderBar, which reads writeEmailSet for the title and, through
        // configureContentWebView, reads displayMetrics.
        initDataFromSetting();
        setupHeaderBar();
        initListeners();
        // The three inputs are built before handleIncomingIntent and initContent, because
        // applyWriteSetting and initCcBccLayout call requestFocus on toAutoCompleteView and the
        // add-recipient helpers push tags into the tag views.
        setupToField();
        setupCcField();
        setupBccField();

        setMyLinstener();

        // handleIncomingIntent returns true for SEND, SEND_MULTIPLE, SENDTO and VIEW; in those
        // cases the draft, reply and meeting content carried by writeEmailSet is not loaded.
        if (handleIncomingIntent(getIntent())) {
            LogUtils.d("open from other app");
        } else {
            initContent();
        }

        // Other screens can remove an attachment by index through this local broadcast; the
        // receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.way.fileDelete");
        LocalBroadcastManager.getInstance(this).registerReceiver(fileDeleteReceiver, filter);


        // Placed after the content is loaded so the cc and bcc rows are visible only when those
        // maps already hold addresses.
        initCcBccLayout();

        // Subscribes onEventFileChooseEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // On a reused instance the new intent only adds to the form: shared files are appended to
        // the attachments, mailto recipients join the existing ones, and shared text or subject
        // fill their fields only if those are still empty.
        handleIncomingIntent(intent);
    }

    /**
     * Turns one recognizer callback into text and decides, from speechState, whether that text
     * goes into the focused field now, is held back, or is thrown away.
     */
    private void handleSpeechResult(RecognizerResult results, boolean islast) {

        // JsonParser extracts the recognized words, and the "sn" field of the same JSON becomes
        // the key for them; if the JSON can't be parsed, sn stays null, which a LinkedHashMap
        // accepts as a key.
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;

        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String inputNewStr = "";

        // The buffer and speechText are updated as one step under the activity's monitor, so the
        // read, concatenate and clear sequence below isn't interleaved with another call of this
        // method.
        synchronized (this) {

            speechResultBuffer.put(sn, text);
            StringBuffer resultBuffer = new StringBuffer();
            for (String key : speechResultBuffer.keySet()) {
                resultBuffer.append(speechResultBuffer.get(key));
            }
            // The buffer is cleared right after it is read, so it only ever holds the current
            // result and resultBuffer ends up equal to text.
            speechResultBuffer.clear();

            // While pressing, any text held back from the cancel zone plus this result is emitted
            // and speechText is reset; for example "hel" held while the finger was above the
            // button and a new result "lo" after it moved back give inputNewStr "hello".
            if (speechState == 1) {
                speechText.append(resultBuffer.toString());

                inputNewStr = speechText.toString();
                speechText.setLength(0);
            } else {

                // In the cancel zone the final result discards everything collected in this
                // session, while earlier non-final results are kept in speechText in case the
                // finger moves back below the top edge before the session ends.
                if (islast) {
                    speechText.setLength(0);

                } else {
                    speechText.append(resultBuffer.toString());

                }

                // Nothing is inserted while cancelling, so the focus checks below are skipped.
                return;
            }

        }

        Log.debug("voiceInput", "inputNewStr" + inputNewStr);

        // Text goes into whichever of the body or subject currently has focus; if neither has
        // focus the recognized text is dropped.
        if (htmlEditText.hasFocus()) {
            insertTextAtCursor(htmlEditText, inputNewStr);
        }
        if (et__theme.hasFocus()) {
            insertTextAtCursor(et__theme, inputNewStr);
        }
    }

    /**
     * 在光标处插入字符串
     *
     * @param editText 编辑框
     * @param str      要插入的字符串
     */
    private void insertTextAtCursor(EditText editText, String str) {
        /** 获得光标所在位置 **/
        int mCursorIndex = editText.getSelectionStart();

        /** 把新的字符串插入到光标处 **/
        editText.getText().insert(mCursorIndex, str);
    }

    /**
     * 参数设置并开始语音识别
     */
    public void setRecognizerParams() {
        // 清空参数
        speechRecognizer.setParameter("params", null);
        // 根据语音引擎类型设置识别引擎
        speechRecognizer.setParameter("engine_type", engineType);
        // 设置返回结果格式
        speechRecognizer.setParameter("result_type", "json");
        // 设置语言
        speechRecognizer.setParameter("language", "zh_cn");
        // 设置识别领域
        speechRecognizer.setParameter("domain", "iat");
        // Accent and audio format are passed as plain string parameters; the recognizer is also
        // asked to save the recorded audio under the external storage path below.
        speechRecognizer.setParameter("accent", "mandarin ");
        speechRecognizer.setParameter("audio_format", "wav");
        // 设置音频保存路径
        speechRecognizer.setParameter("asr_audio_path",
                Environment.getExternalStorageDirectory() + "/msc/iat.wav");

        // Each press of the voice button calls this method, so every press clears earlier
        // parameters and starts a new listening session with a fresh listener; onResult can fire
        // several times and only the call with islast true ends the session.
        speechRecognizer.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {

            }

            @Override
            public void onBeginOfSpeech() {
                Log.debug("voiceInput", "onBeginOfSpeech" + speechState);

            }

            @Override
            public void onEndOfSpeech() {
                Log.debug("voiceInput", "onEndOfSpeech" + speechState);

            }

            @Override
            public void onResult(RecognizerResult results, boolean islast) {
                Log.debug("voiceInput:", results.getResultString() + speechState + islast);
                handleSpeechResult(results, islast);
                // After the final result, replaying the stored event as ACTION_UP hides the
                // recording prompt and restores the button label even if the finger is still down.
                if (islast) {
                    if (lastTouchEvent != null) {
                        lastTouchEvent.setAction(MotionEvent.ACTION_UP);
                        mViewBtnVoiceInput.dispatchTouchEvent(lastTouchEvent);
                    }
                }
            }

            @Override
            public void onError(SpeechError err) {
                Log.debug("voiceInput", "on error" + err.getErrorCode() + " " + err.getErrorDescription());
                showToast(err.getErrorDescription());
                // Hides the recording prompt after showing the error text; the voice button label
                // is not reset here, that happens on the next release.
                showVoiceRecordingView(1, false);


            }

            @Override
            public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

            }
        });

    }

    /**
     * 创建语音识别对象
     */
    private void initSpeechRecognizer() {
        // Must run before the voice button can be pressed, because its touch listener calls
        // setRecognizerParams, which uses speechRecognizer. onCreate calls this first.
        speechRecognizer = SpeechRecognizer.createRecognizer(currentActivity, speechInitListener);
    }

    private void initListeners() {

        // root_child2_customRel reports layout size changes, which sizeChangedListener treats as
        // the soft keyboard appearing or disappearing.
        root_child2_customRel.setOnSizeChangedListener(sizeChangedListener);

        mViewBtnVoiceInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Kept so onResult can replay it; see lastTouchEvent.
                lastTouchEvent = event;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press starts from a clean state: pressing mode, no stale buffered
                        // results, new recognizer session, prompt shown in the speaking style.
                        speechState = 1;
                        speechResultBuffer.clear();
                        setRecognizerParams();
                        mTvVoiceButton.setText(getString(R.string.write_emial_voice_text_press));
                        showVoiceRecordingView(1, true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // stopListening asks the recognizer to finish; the final result then
                        // arrives through onResult, and speechState, as last set by a move,
                        // decides whether it is inserted or discarded.
                        speechRecognizer.stopListening();
                        showVoiceRecordingView(2, false);
                        mTvVoiceButton.setText(getString(R.string.write_emial_voice_text_nor));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Touch coordinates are relative to the button, so y below zero means the
                        // finger is above its top edge; for example y = -25 enters the cancel
                        // state, while y = -5 or any y inside the button keeps or restores the
                        // pressing state.
                        if (event.getY() < -10f) {
                            speechState = 2;
                            showVoiceRecordingView(2, true);
                            mTvVoiceButton.setText(getString(R.string.write_emial_voice_text_cancle));
                        } else {
                            speechState = 1;
                            showVoiceRecordingView(1, true);
                            mTvVoiceButton.setText(getString(R.string.write_emial_voice_text_press));
                        }
                        break;
                }
                // Returning false leaves the event unconsumed by this listener, so the button's
                // own touch handling still runs.
                return false;
            }
        });
    }


    /**
     * @param state    1 正在说话 2 取消说话
     * @param isShow   是否显示
     */
    private void showVoiceRecordingView(int state, boolean isShow) {

        // The icon and label inside the prompt view are looked up once, on the first show or hide,
        // and cached in the fields.
        if (voiceRecordingIcon == null) {
            voiceRecordingIcon = (ImageView) voiceRecordingIconView.findViewById(R.id.icon);
            voiceRecordingText = (TextView) voiceRecordingIconView.findViewById(R.id.text);
        }

        if (isShow) {
            voiceRecordingIconView.setVisibility(View.VISIBLE);

            // The prompt's top margin is half of the space left between the header's bottom and
            // the voice bar's top after removing the prompt's own height; for example a header
            // ending at 150 px, a voice bar starting at 1350 px and a 400 px prompt give (1350 -
            // 150 - 400) / 2 = 400.
            int top_layout_height = mHeaderBar.getBottom();
            int tip_view_top = view_voice_layout.getTop();
            int tip_show_height = voiceRecordingIconView.getHeight();
            int bottom_margin = tip_view_top - top_layout_height - tip_show_height;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) voiceRecordingIconView
                    .getLayoutParams();
            lp.topMargin = bottom_margin / 2;

            // 1 表示无网络
            if (MyApplication.getInstance().getNetworkState() == 1) {
                // With no network the animated background is cleared and a static icon and message
                // replace the recording animation.
                voiceRecordingIcon.setBackgroundResource(0);
                voiceRecordingIcon.setImageResource(R.drawable.voice_not_use_icon);
                voiceRecordingText.setText(R.string.tv_not_net_not_vedio);
            } else {
                // Clears any static image so the animated background set below is what shows.
                voiceRecordingIcon.setImageBitmap(null);
                switch (state) {
                    case 1: // 正在说。
                        voiceRecordingText.setText(R.string.tv_heand_fiy_cancel);
                        voiceRecordingIcon.setBackgroundResource(R.drawable.voice_recording_do_anim);
                        // The background created from the animation resource is read back as an
                        // AnimationDrawable, set to loop, and started only if not already running,
                        // because every ACTION_MOVE inside the button calls this method again.
                        recordingAnimation = (AnimationDrawable) voiceRecordingIcon.getBackground();
                        recordingAnimation.setOneShot(false);
                        if (!recordingAnimation.isRunning()) {
                            recordingAnimation.start();
                        }
                        break;
                    case 2: // 取消说话。
                        // Stopping and dropping the animation means the next switch back to state
                        // 1 builds and starts a new one from the background resource.
                        if (recordingAnimation != null) {
                            recordingAnimation.stop();
                            recordingAnimation = null;
                        }
                        voiceRecordingText.setText(R.string.tv_heand_open_cancel_import);
                        voiceRecordingIcon.setBackgroundResource(R.drawable.voice_record_cancle_icon);
                        break;
                }
            }
        } else {
            // INVISIBLE hides the prompt but keeps its place in the layout.
            voiceRecordingIconView.setVisibility(View.INVISIBLE);
        }
    }


    private CustomRelativeLayout.onSizeChangedListener sizeChangedListener = new CustomRelativeLayout.onSizeChangedListener() {
        @Override
        public void onSizeChanged(boolean isShow, int heightDifference) {
            // The flag and the icon stay in step, so the toggle button both shows the right icon
            // and takes the right action.
            keyboardShown = isShow;
            if (isShow) {
                mBtnKeyboard.setImageResource(R.drawable.icon_keyboard_close);
            } else {
                mBtnKeyboard.setImageResource(R.drawable.icon_keyboard_open);
            }
        }
    };


    /**
     * 设置头部title
     */
    private void setupHeaderBar() {

        mHeaderBar.setLeftImageResource(R.drawable.button_personal_mdfback_sel);
        mHeaderBar.setRightText(getString(R.string.tv_send));

        if (writeEmailSet != null) {
            // When the page title is contained in the write-email title string, the header shows
            // the user's own address and tapping it opens their profile in contact mode; any other
            // title is shown as given.
            if (getString(R.string.tv_write_email).contains(writeEmailSet.getPageTitle())) {
                mHeaderBar.setTitle(this.userLocal.getEmail());
                mHeaderBar.getTitleTextView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent profileIntent = PersonalActivity.createIntent(currentActivity, userLocal.getEmail(), PersonalActivity.MODE_CONTACT, true);
                        startActivity(profileIntent);
                    }
                });
            } else {
                mHeaderBar.setTitle(writeEmailSet.getPageTitle());
            }

        }
        // The adapters are created here, so setupHeaderBar has to run before handleIncomingIntent,
        // whose attachment handling calls notifyAttachmentsChanged.
        emailAddressTipAdapter = new EmailAddressTipAdapter(this);
        emailAddressTipAdapter.setData(selectedLinkUsers);
        attachmentAdapter = new MailSendAttachSelAdapter(this, attachments);
        attachmentAdapter.setOnRecyclerViewItemClickListener(attachmentItemClickListener);
        // A horizontal LinearLayoutManager turns the attachment RecyclerView into a single
        // sideways-scrolling row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selRecyleView.setLayoutManager(layoutManager);
        selRecyleView.setAdapter(attachmentAdapter);

        mEtToEmails.setDelClearFocus(false);
        mEtCcEmails.setDelClearFocus(false);
        mEtScEmails.setDelClearFocus(false);

        // Configured here, before any quoted source message is loaded into it by initContent or
        // applyWriteSetting.
        configureContentWebView(mWebViewContent);
    }


    /**
     * 读取传入的写邮件设置
     */
    private void initDataFromSetting() {
        // Stores the display metrics for configureContentWebView and guarantees writeEmailSet is
        // non-null for every later reader.
        displayMetrics = this.getResources().getDisplayMetrics();
        writeEmailSet = (WriteEmailSet) getIntent().getSerializableExtra(EXTRA_WRITE_INIT_SETTING);
        if (writeEmailSet == null) {
            writeEmailSet = new WriteEmailSet();
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Every close path ends here, so the compose screen always leaves with the slide-down
        // animation instead of the default transition.
        overridePendingTransition(R.anim.slide_no_change, R.anim.slide_down_info);
    }


    private boolean handleIncomingIntent(Intent incomingIntent) {
        // Handles share and mailto launches: mailto fields are applied first, shared files become
        // attachments, and shared text and subject fill only empty fields; the return value tells
        // onCreate whether the intent was one of these launches.
        String action = incomingIntent.getAction();
        Uri uri = incomingIntent.getData();

        // Only VIEW and SENDTO with a mailto: data Uri fill recipients, subject and body from the
        // address.
        if ((Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SENDTO.equals(action)) && incomingIntent.getData() != null) {

            if (MailTo.isMailTo(uri)) {
                fillFromMailTo(MailTo.parse(uri));
            }
        }
        // Any other action, including the null action of a normal in-app launch, returns false
        // before any attachment or text handling.
        if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SEND_MULTIPLE.equals(action) && !Intent.ACTION_SENDTO.equals(action) && !Intent.ACTION_VIEW.equals(action)) {
            return false;
        }

        // SEND carries at most one stream; SEND_MULTIPLE, and also SENDTO and VIEW, fall into the
        // branch that reads a list.
        if (Intent.ACTION_SEND.equals(action)) { // 只扫描另一应用发过来的单张图片,单个附件
            Uri stream = incomingIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream != null) {
                // The Uri's path is used directly as a file path, so a stream becomes an
                // attachment only if that path names an existing file outside the app's data
                // directory; anything else is skipped without a message.
                File file = new File(stream.getPath());
                if (file.exists() && !isInAppDataDir(file)) {
                    String path = stream.getPath();
                    attachments.add(createAttachment(stream.getPath(), FileTypeUtil.getFileType(path)));
                    notifyAttachmentsChanged();
                }
            }
        } else { // 扫描另一应用发过来的多张图片或多个附件
            // When the intent holds no stream list, such as a plain SENDTO, the list is null and
            // no attachments are added.
            ArrayList<Uri> uriList = incomingIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

            if (uriList != null) {

                for (Uri streamUri : uriList) {
                    if (streamUri != null) {
                        File file = new File(streamUri.getPath());
                        if (file.exists() && !isInAppDataDir(file)) {
                            String path = streamUri.getPath();
                            attachments.add(createAttachment(streamUri.getPath(), FileTypeUtil.getFileType(path)));

                        }
                    }

                }
                notifyAttachmentsChanged();

            }
        }

        // Read parameters from the intent.
        CharSequence text = incomingIntent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        // Runs after the mailto handling, so a non-empty mailto body takes priority over
        // EXTRA_TEXT, and text already in the body is not overwritten by a repeated intent.
        if (text != null && htmlEditText.getText().length() == 0) {
            htmlEditText.setText(text);
        }

        String subject = incomingIntent.getStringExtra(Intent.EXTRA_SUBJECT);
        if (subject != null && et__theme.getText().length() == 0) {
            et__theme.setText(subject);
        }

        return true;
    }

    /**
     * Both paths are made canonical, which resolves "." and ".." parts and symbolic links, before
     * comparing; the separator in the prefix test stops a sibling such as "/data/data/app2" from
     * matching "/data/data/app".
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If either path can't be resolved the file is treated as inside the data directory,
            // so handleIncomingIntent skips it.
            return true;
        }
    }

    /**
     * Unlike the EXTRA_TEXT handling, a non-empty mailto subject or body replaces whatever the
     * field already holds.
     */
    private void fillFromMailTo(MailTo mailTo) {

        addRecipientsFromMailTo(mailTo);

        String subject = mailTo.getSubject();
        if (subject != null && !subject.isEmpty()) {
            et__theme.setText(subject);
        }

        String body = mailTo.getBody();
        if (body != null && !body.isEmpty()) {
            htmlEditText.setText(body);
        }
    }

    public void addRecipientsFromMailTo(MailTo mailTo) {
        addToRecipients(mailTo.getTo());

        addCcRecipients(mailTo.getCc());

        addBccRecipients(mailTo.getBcc());
    }

    /**
     * Builds a bare LinkUser from each address without the contact lookup done by
     * createPersonModel; null entries and empty addresses are skipped, and an address already in
     * the map replaces the earlier entry.
     */
    private void addToRecipients(Address... recipients) {

        if (recipients != null && recipients.length > 0) {

            for (int index = 0; index < recipients.length; index++) {

                Address address = recipients[index];
                if (address != null && !TextUtils.isEmpty(address.getAddress())) {

                    LinkUser linkUserModel = new LinkUser();
                    linkUserModel.setEmail(address.getAddress());
                    PersonModel model = new PersonModel(linkUserModel);
                    model.setReciverEnum(ReciverEnum.TO);
                    this.toReceivers.put(model.getPerson().getEmail(), model);
                    // The tag view is refreshed from the whole map after each address is added.
                    mEtToEmails.setTags(toReceivers);
                }
            }
        }

    }

    /**
     * Same handling as addToRecipients for the cc map, with CC as the receiver type.
     */
    private void addCcRecipients(Address... recipients) {

        if (recipients != null && recipients.length > 0) {

            for (int index = 0; index < recipients.length; index++) {

                Address address = recipients[index];
                if (address != null && !TextUtils.isEmpty(address.getAddress())) {

                    LinkUser linkUserModel = new LinkUser();
                    linkUserModel.setEmail(address.getAddress());
                    PersonModel model = new PersonModel(linkUserModel);
                    model.setReciverEnum(ReciverEnum.CC);
                    this.ccReceivers.put(model.getPerson().getEmail(), model);
                    mEtCcEmails.setTags(ccReceivers);
                }
            }
        }

    }

    /**
     * Same handling as addToRecipients for the bcc map, with BC as the receiver type.
     */
    private void addBccRecipients(Address... recipients) {

        if (recipients != null && recipients.length > 0) {

            for (int index = 0; index < recipients.length; index++) {

                Address address = recipients[index];
                if (address != null && !TextUtils.isEmpty(address.getAddress())) {

                    LinkUser linkUserModel = new LinkUser();
                    linkUserModel.setEmail(address.getAddress());
                    PersonModel model = new PersonModel(linkUserModel);
                    model.setReciverEnum(ReciverEnum.BC);
                    this.bccReceivers.put(model.getPerson().getEmail(), model);
                    mEtScEmails.setTags(bccReceivers);
                }
            }
        }

    }

    private void configureContentWebView(MessageWebView mWebView) {
        mWebView.configure();
        mWebView.blockNetworkData(false);

        WebSettings settings = mWebView.getSettings();
        // setDisplayZoomControls exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }

        // Picks an initial scale percentage by screen density; for example a 480 dpi screen falls
        // in the above-450 band and gets 140, a 320 dpi screen gets 100, and anything at 300 dpi
        // or below gets 25.
        int densityDpi = displayMetrics.densityDpi;
        if (densityDpi > 650) {
            mWebView.setInitialScale(190);
        } else if (densityDpi > 520) {
            mWebView.setInitialScale(160);
        } else if (densityDpi > 450) {
            mWebView.setInitialScale(140);
        } else if (densityDpi > 300) {
            mWebView.setInitialScale(100);
        } else {
            mWebView.setInitialScale(25);
        }
    }

    private void setContentHtml(String htmlText) {
        this.mWebViewContent.setTextWithNoJs(htmlText);
    }

    private void initContent() {

        // A draft to reopen takes priority; without one, applyWriteSetting fills the form from the
        // reply, forward or meeting setting.
        MailUserMessage mailUserMsg = this.writeEmailSet.getDraftMailMsg();
        if (mailUserMsg != null) {
            // The reopened draft is marked as not deleted; sendEmail sets the flag again after
            // sending and hands the draft to DraftMailHandler.
            this.writeEmailSet.getDraftMailMsg().getMailMessage().setDelete(false);

            if (!TextUtils.isEmpty(mailUserMsg.getMailMessage().getTitle())) {
                et__theme.setText(mailUserMsg.getMailMessage().getTitle());
            }

            if (!TextUtils.isEmpty(mailUserMsg.getMailMessage().getPreviewContent())) {
                htmlEditText.setText(mailUserMsg.getMailMessage().getPreviewContent());
            }

            String receiver = mailUserMsg.getMailMessage().getSourceEmailReceiver();

            String ccStr = mailUserMsg.getMailMessage().getSourceEmailReceiverCC();

            String BCStr = mailUserMsg.getMailMessage().getSourceEmailReceiverBC();

            if (!TextUtils.isEmpty(receiver)) {

                String[] receiverList = receiver.split(",");
                if (receiverList != null) {
                    for (int index = 0; index < receiverList.length; index++) {
                        if (!TextUtils.isEmpty(receiverList[index])) {
                            // createPersonModel looks each address up among the account's
                            // contacts, so reopened drafts get contact details where one exists.
                            PersonModel model = createPersonModel(receiverList[index]);
                            model.setReciverEnum(ReciverEnum.TO);
                            this.toReceivers.put(model.getPerson().getEmail(), model);
                        }
                    }
                }

            }

            if (!TextUtils.isEmpty(ccStr)) {

                String[] receiverList = ccStr.split(",");
                if (receiverList != null) {
                    for (int index = 0; index < receiverList.length; index++) {
                        if (!TextUtils.isEmpty(receiverList[index])) {
                            PersonModel model = createPersonModel(receiverList[index]);
                            model.setReciverEnum(ReciverEnum.CC);
                            this.ccReceivers.put(model.getPerson().getEmail(), model);
                        }
                    }
                }

            }

            if (!TextUtils.isEmpty(BCStr)) {

                String[] receiverList = BCStr.split(",");
                if (receiverList != null) {
                    for (int index = 0; index < receiverList.length; index++) {
                        if (!TextUtils.isEmpty(receiverList[index])) {
                            PersonModel model = createPersonModel(receiverList[index]);
                            model.setReciverEnum(ReciverEnum.BC);
                            this.bccReceivers.put(model.getPerson().getEmail(), model);
                        }
                    }
                }

            }

            // Pushes the rebuilt maps into the tag views and shows the cc and bcc rows only if
            // they are non-empty.
            refreshReceiverTags();


            // msgReserve is the JSON written by saveDraft, holding the draft's attachments and the
            // quoted source message, if any.
            if (!TextUtils.isEmpty(mailUserMsg.getMailMessage().getMsgReserve())) {
                MailUserMessage data = GsonUtils.fromJson(mailUserMsg.getMailMessage().getMsgReserve(), MailUserMessage.class);
                if (data != null) {
                    if (data.getAttachs() != null && data.getAttachs().size() > 0) {
                        // The draft's attachments replace the current list instead of being added
                        // to it.
                        attachments.clear();
                        this.attachments.addAll(data.getAttachs());
                    }
                    if (data.getMailMessage() != null) {
                        // Rebuilds the quoted HTML from the stored source message and tags the web
                        // view with it, so a later saveDraft can store it again.
                        String htmlText = MailSendController.getInstance(this.getApplication()).buildQuotedContent(data.getMailMessage(), "", false, null, userLocal);
                        mWebViewContent.setTag(data.getMailMessage());
                        setContentHtml(htmlText);
                        // Marks the setting as a reply to a source mail so that sendEmail takes
                        // the branch that passes the source message along.
                        this.writeEmailSet.setWithSourceEmail(true);
                        this.writeEmailSet.setSeriableDataType(0);
                        this.writeEmailSet.setTempSeriable(data.getMailMessage());
                    }

                }

            }

        } else {

            applyWriteSetting(this.writeEmailSet);

        }


    }

    private void initCcBccLayout() {
        // 新写邮件时焦点放到收件人输入框
        if (writeEmailSet.getPageTitle().contains("写")) {
            // Puts focus in the To input when the page title contains the character tested for
            // here.
            this.toAutoCompleteView.requestFocus();
        }

        // The cc and bcc rows and their divider lines are shown only when that map already holds
        // at least one address.
        if (ccReceivers.size() > 0) {
            mLayoutCc.setVisibility(View.VISIBLE);
            view_line_cc.setVisibility(View.VISIBLE);
        } else {
            mLayoutCc.setVisibility(View.GONE);
            view_line_cc.setVisibility(View.GONE);
        }

        if (bccReceivers.size() > 0) {
            mLayoutSc.setVisibility(View.VISIBLE);
            view_line_sc.setVisibility(View.VISIBLE);
        } else {
            mLayoutSc.setVisibility(View.GONE);
            view_line_sc.setVisibility(View.GONE);
        }
    }

    private void refreshReceiverTags() {
        // The tag views are fully redrawn from the maps, which are the source of truth; the
        // visibility rules match updateCcBccVisibility.
        mEtToEmails.setTags(toReceivers);
        mEtCcEmails.setTags(ccReceivers);
        mEtScEmails.setTags(bccReceivers);

        if (ccReceivers.size() > 0) {
            mLayoutCc.setVisibility(View.VISIBLE);
            view_line_cc.setVisibility(View.VISIBLE);
        } else {
            mLayoutCc.setVisibility(View.GONE);
            view_line_cc.setVisibility(View.GONE);
        }

        if (bccReceivers.size() > 0) {
            mLayoutSc.setVisibility(View.VISIBLE);
            view_line_sc.setVisibility(View.VISIBLE);
        } else {
            mLayoutSc.setVisibility(View.GONE);
            view_line_sc.setVisibility(View.GONE);
        }
    }

    private void applyWriteSetting(WriteEmailSet eMailSet) {

        // seriableDataType 1 means tempSeriable holds a MeetingReplyLinkLocal; any other value
        // treats it as the MailMessage being replied to or forwarded.
        if (eMailSet.getSeriableDataType() == 1) {

            MeetingReplyLinkLocal meetingReply = (MeetingReplyLinkLocal) eMailSet.getTempSeriable();
            if (meetingReply != null) {
                // Reply type 1 fills the body with the reply text, type 3 attaches the media
                // email's file, and every other type attaches the first meeting annex.
                switch (meetingReply.getType()) {
                    case 1:
                        htmlEditText.setText(meetingReply.getReplyContent());
                        break;
                    case 3:
                        if (meetingReply.getMediaEmail() != null) {
                            // The target path is preferred and the local path is used as a
                            // fallback; if neither file exists the break leaves the switch without
                            // attaching anything.
                            String attachmentFilePath = meetingReply.getMediaEmail().getTargetPathHashCodePath();
                            if (TextUtils.isEmpty(attachmentFilePath) || !new File(attachmentFilePath).exists()) {
                                attachmentFilePath = meetingReply.getMediaEmail().getLocalPath();
                                if (!new File(attachmentFilePath).exists()) {
                                    break;
                                }
                            }
                            MailAttachment mailAttachment = new MailAttachment();
                            mailAttachment.setPath(attachmentFilePath);
                            mailAttachment.setName(attachmentFilePath.substring(attachmentFilePath.lastIndexOf("/")));
                            mailAttachment.setEmail(userLocal.getEmail());
                            // The media file is stored with attachment type 8, while the annex
                            // branch below derives its type from the file via FileTypeUtil.
                            mailAttachment.setType(8);
                            attachments.add(mailAttachment);
                        }
                        break;
                    default:
                        if (meetingReply.getMeetingAnnexs() != null && meetingReply.getMeetingAnnexs().size() > 0) {
                            // Only the first annex in the list is considered.
                            String attachmentFilePath = meetingReply.getMeetingAnnexs().get(0).getTargetPathHashCodePath();
                            if (TextUtils.isEmpty(attachmentFilePath) || !new File(attachmentFilePath).exists()) {
                                attachmentFilePath = meetingReply.getMeetingAnnexs().get(0).getLocalPath();
                                if (!new File(attachmentFilePath).exists()) {
                                    break;
                                }
                            }
                            MailAttachment mailAttachment = new MailAttachment();
                            mailAttachment.setPath(attachmentFilePath);
                            mailAttachment.setName(attachmentFilePath.substring(attachmentFilePath.lastIndexOf("/")));
                            mailAttachment.setEmail(userLocal.getEmail());
                            mailAttachment.setType(FileTypeUtil.getFileType(attachmentFilePath));
                            attachments.add(mailAttachment);

                        }
                        break;
                }
            }
        } else {
            MailMessage mailMessage = (MailMessage) eMailSet.getTempSeriable();

            if (eMailSet.isWithSourceEmail()) {
                // Builds the quoted HTML of the source message into the web view and tags the web
                // view with the message, as initContent does for drafts.
                String htmlText = MailSendController.getInstance(this.getApplication()).buildQuotedContent(mailMessage, "", false, null, userLocal);
                mWebViewContent.setTag(mailMessage);
                setContentHtml(htmlText);

            }

            // Theme state 1 prefixes the subject with the tv_fwd string and focuses the To input;
            // state 2 prefixes tv_reply and moves focus to the body.
            if (eMailSet.getWithThemState() == 1) {
                this.et__theme.setText(ResourceUtils.getString(R.string.tv_fwd) + mailMessage.getTitle());
                toAutoCompleteView.requestFocus();
            } else if (eMailSet.getWithThemState() == 2) {
                this.et__theme.setText(ResourceUtils.getString(R.string.tv_reply) + mailMessage.getTitle());
                htmlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Posting defers the keyboard request until after the focus change has
                        // been handled, so the body is focused when showSoftInput runs.
                        htmlEditText.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getSystemService(WriteEmailActivity.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(htmlEditText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                });
                htmlEditText.requestFocus();

            }

            // Receiver state 2 copies every original receiver into To and adds the sender; state 1
            // puts only the sender in To.
            if (eMailSet.getWithReciverSate() == 2) {
                String receiver = mailMessage.getReceiver();
                if (!TextUtils.isEmpty(receiver)) {

                    String[] receiverList = receiver.split(",");
                    if (receiverList != null) {
                        for (int index = 0; index < receiverList.length; index++) {
                            if (!TextUtils.isEmpty(receiverList[index])) {
                                PersonModel model = createPersonModel(receiverList[index]);
                                model.setReciverEnum(ReciverEnum.TO);
                                this.toReceivers.put(model.getPerson().getEmail(), model);
                            }

                        }
                        // The sender is added only if its address does not already appear in the
                        // comma-joined receiver string, which is tested as a plain substring.
                        if (!receiver.contains(mailMessage.getSender())) {
                            PersonModel model = createPersonModel(mailMessage.getSender());
                            model.setReciverEnum(ReciverEnum.TO);
                            this.toReceivers.put(model.getPerson().getEmail(), model);
                        }
                    }


                }
            } else if (eMailSet.getWithReciverSate() == 1 && !TextUtils.isEmpty(mailMessage.getSender())) {
                PersonModel model = createPersonModel(mailMessage.getSender());
                model.setReciverEnum(ReciverEnum.TO);
                this.toReceivers.put(model.getPerson().getEmail(), model);
            }

            refreshReceiverTags();

            // Attachments are read from the database rows whose emailId matches the source message
            // id, and only those whose local file still exists are kept; a database error is
            // printed and the mail opens without them.
            if (eMailSet.isWithAttachState()) {
                try {
                    List<MailAttachment> data = MyApplication.getInstance().getCurrentDbUtils().findAll(Selector.from(MailAttachment.class).where("emailId", "=", Long.valueOf(mailMessage.getId())));
                    if (data != null) {
                        for (MailAttachment attachment : data) {
                            if (FileUtils.fileExists(attachment.checkLocalFileExist())) {
                                this.attachments.add(attachment);
                            }
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void notifyAttachmentsChanged() {
        this.attachmentAdapter.notifyDataSetChanged();
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Camera or doodle result: the path comes from the "selCamera" extra; a missing file shows
        // a toast and adds nothing.
        if (requestCode == ResultCode.SELECT_TUYA && resultCode == ResultCode.SELECT_TUYA) {
            // 处理涂鸦照片
            Bundle bundle = data.getExtras();
            String filePath = bundle.getString("selCamera");
            File file = new File(filePath);
            if (!file.exists()) {
                Toast.makeText(this, getString(R.string.tip_files_not_exist), Toast.LENGTH_SHORT).show();
                return;
            }
            // Photos and doodles are added as attachment type 7.
            attachments.add(createAttachment(filePath, 7));
            notifyAttachmentsChanged();
        } else if (resultCode == ResultCode.SELECT_ATTACH && requestCode == ResultCode.SELECT_ATTACH) {

            // The attachment picker returns its selection as a JSON list in "selAttach"; those
            // attachments are appended to the current ones.
            String selAttachlst = data.getExtras().getString("selAttach");
            List<MailAttachment> selectAttachments = GsonUtils.getListMailAttachment(selAttachlst);
            if (selectAttachments != null) {
                attachments.addAll(selectAttachments);
                notifyAttachmentsChanged();
            }


        } else if (requestCode == ResultCode.SELECT_CUSTOM_PTHOTOS) {
            // From the photo picker, a doodle result returns one path under "selCamera" and a
            // multi-select result returns every chosen path under "key_photos_extra".
            if (resultCode == ResultCode.SELECT_TUYA) {
                // 处理涂鸦照片
                Bundle bundle = data.getExtras();
                String filePath = bundle.getString("selCamera");
                File file = new File(filePath);
                if (!file.exists()) {
                    Toast.makeText(this, getString(R.string.tip_files_not_exist), Toast.LENGTH_SHORT).show();
                    return;
                }
                attachments.add(createAttachment(filePath, 7));
                notifyAttachmentsChanged();
            } else if (resultCode == ResultCode.SELECT_MULTY_PTHOTOS) {
                for (String fileUrl : data.getStringArrayListExtra("key_photos_extra")) {
                    attachments.add(createAttachment(fileUrl, 7));
                }
                notifyAttachmentsChanged();
            }
        }

        if (REQUEST_CODE_SELECT_CONTACTS == requestCode && resultCode == ResultCode.SELECT_MAIL_RECIVER_HASH_PERSONS) {
            // The picker returns the full selection across all three fields, so the maps are
            // cleared first and rebuilt from each person's receiver type.
            this.toReceivers.clear();
            this.ccReceivers.clear();
            this.bccReceivers.clear();
            ArrayList<PersonModel> list = data.getParcelableArrayListExtra("extra_select_data_tag");
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    PersonModel model = list.get(i);
                    if (model.getReciverEnum() == ReciverEnum.TO) {
                        this.toReceivers.put(model.getPerson().getEmail(), model);
                    }
                    if (model.getReciverEnum() == ReciverEnum.CC) {
                        this.ccReceivers.put(model.getPerson().getEmail(), model);
                    }
                    if (model.getReciverEnum() == ReciverEnum.BC) {
                        this.bccReceivers.put(model.getPerson().getEmail(), model);
                    }

                }
                refreshReceiverTags();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver, the recognizer and the EventBus registration that onCreate set
        // up.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fileDeleteReceiver);
        speechRecognizer.cancel();
        speechRecognizer.destroy();
        EventBus.getDefault().unregister(this);
    }

    private MailAttachment createAttachment(String path, int type) {
        MailAttachment attachment = new MailAttachment();
        attachment.setPath(path);
        // The name is the text after the last slash; for example "/sdcard/DCIM/a.jpg" gives
        // "a.jpg", and a path with no slash gives lastIndexOf -1, so the whole path becomes the
        // name.
        attachment.setName(path.substring(path.lastIndexOf("/") + 1));
        attachment.setEmail(this.userLocal.getEmail());
        attachment.setType(type);
        return attachment;
    }

    /**
     * 设置各控件的监听
     */
    private void setMyLinstener() {
        // Focusing the subject re-evaluates the cc and bcc rows, collapsing empty ones, and shows
        // the voice input bar; leaving it hides the bar.
        et__theme.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateCcBccVisibility();
                    mTvVoiceButton.setText(getString(R.string.write_emial_voice_text_nor));
                    view_voice_layout.setVisibility(View.VISIBLE);
                } else {
                    view_voice_layout.setVisibility(View.GONE);
                }
            }
        });

        htmlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateCcBccVisibility();
                }
            }
        });
        // Send hides the keyboard first, then sendEmail validates, sends and closes the screen.
        mHeaderBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                sendEmail();
            }
        });
        // Back closes the screen directly only when subject, body and all receiver maps are empty;
        // otherwise the save-or-discard dialog decides.
        mHeaderBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                if (hasUnsavedContent()) {
                    showSaveDraftDialog();
                    return;
                }
                finish();
            }
        });


        imv_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelAddPathDialog();
            }
        });

        // Focusing the body shows the voice input bar with its idle label; losing focus hides it.
        htmlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTvVoiceButton.setText(getString(R.string.write_emial_voice_text_nor));
                    view_voice_layout.setVisibility(View.VISIBLE);
                } else {
                    view_voice_layout.setVisibility(View.GONE);
                }
            }
        });

        mBtnKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag reflects the last keyboard size change, so the button hides the
                // keyboard if it is up, or focuses the body and shows the keyboard if it is down.
                if (keyboardShown) {
                    hideKeyboard();
                } else {
                    htmlEditText.requestFocus();
                    showKeyboard();
                }

            }
        });


    }


    private void pickPhotosWithPermission() {
        // Runtime permissions exist from API 23, the first level above LOLLIPOP_MR1; older
        // versions open the picker directly because permissions were granted at install.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String[] permissions = {"android.permission.CAMERA",
                    "android.permission.READ_EXTERNAL_STORAGE"};
            PermissionsManager.getInstance().requestPermissions(WriteEmailActivity.this, permissions,
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            openPhotoPicker();
                        }

                        @Override
                        public void onDenied(String permission) {
                            Toast.makeText(currentActivity, getString(R.string.tip_need_open_camera_permissions), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            openPhotoPicker();
        }
    }

    private void openPhotoPicker() {

        Bundle params = new Bundle();
        // Asks the picker for up to 9 photos with a camera entry and without videos; the result
        // comes back to onActivityResult under SELECT_CUSTOM_PTHOTOS.
        params.putInt("select_mode", 1);
        params.putInt("max_num", 9);
        params.putBoolean("is_show_camera", true);
        params.putBoolean("is_show_video", false);
        params.putBoolean("extra_tuya_need_voice", false);
        params.putString("extra_tuya_end_text", TuyaActivity.actionComplete);
        openActivityForResult(PhotoPickerActivity.class, ResultCode.SELECT_CUSTOM_PTHOTOS, params);
    }

    private void pickFileWithPermission() {

        // Storage permissions are requested on API 23 and above before opening the file manager
        // with request code SELECT_PHONE_ATTACH.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"};
            PermissionsManager.getInstance().requestPermissions(WriteEmailActivity.this, permissions,
                    new PermissionsResultAction() {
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

    private void startCameraCapture(final int operationType) {
        // After the camera permission, the doodle screen is opened with request code SELECT_TUYA;
        // onActivityResult adds its file when the result code is also SELECT_TUYA.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String[] permissions = {"android.permission.CAMERA"};
            PermissionsManager.getInstance().requestPermissions(WriteEmailActivity.this, permissions,
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            startActivityForResult(TuyaActivity.createIntent(WriteEmailActivity.this, operationType, false, TuyaActivity.actionComplete), ResultCode.SELECT_TUYA);
                        }

                        @Override
                        public void onDenied(String permission) {
                            Toast.makeText(currentActivity, getString(R.string.tip_need_open_camera), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            startActivityForResult(TuyaActivity.createIntent(WriteEmailActivity.this, operationType, false, TuyaActivity.actionComplete), ResultCode.SELECT_TUYA);
        }
    }


    private void showSelAddPathDialog() {

        hideKeyboard();

        // The three menu entries map in order to photo picking, phone files and attachments from
        // existing mail.
        String[] items = new String[]{ResourceUtils.getString(R.string.mail_chat_pop_picSelPhoto), getString(R.string.mail_chat_pop_attachPhone), getString(R.string.mail_chat_pop_attachEmail)};
        String[] remark = new String[]{getString(R.string.headerbg_eggfind_dialog_hint_txt), getString(R.string.tv_localfile_write_email_hint), getString(R.string.tv_emailfile_select_hint)};

        if (bottomMenuDialog == null) {
            bottomMenuDialog = new MyBottomMenuDialog(this, R.style.framedialog);
        }

        bottomMenuDialog.setMenuTexts(items, remark).setSelectedMenu(items.length).setListener(
                new MyBottomMenuDialog.BottomStandDilogListener() {
                    @Override
                    public void onItem1Click(View v) {
                        super.onItem1Click(v);
                        pickPhotosWithPermission();

                    }

                    @Override
                    public void onItem2Click(View v) {
                        super.onItem2Click(v);
                        pickFileWithPermission();
                    }

                    @Override
                    public void onItem3Click(View v) {
                        super.onItem3Click(v);
                        // The mail attachment picker answers with SELECT_ATTACH, which
                        // onActivityResult turns into attachments from the returned JSON.
                        Intent intent = AddAttachActivity.createIntent(WriteEmailActivity.this, null);
                        startActivityForResult(intent, ResultCode.SELECT_ATTACH);
                    }
                });

        bottomMenuDialog.show();
    }


    /**
     * 发送邮件
     */
    private void sendEmail() {
        // Copies of the three maps; at least one address in any field is required, otherwise a
        // toast is shown and nothing is sent.
        List<PersonModel> to = new ArrayList<>(toReceivers.values());

        List<PersonModel> cc = new ArrayList<>(ccReceivers.values());
        List<PersonModel> bc = new ArrayList<>(bccReceivers.values());

        if (to.size() == 0 && cc.size() == 0 && bc.size() == 0) {
            Toast.makeText(this, getString(R.string.tip_put_email), Toast.LENGTH_SHORT).show();
            return;
        }


        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < to.size(); i++) {
            if (sb.length() > 0) sb.append(",");
            sb.append(to.get(i).getPerson().getEmail());
        }

        String toMails = sb.toString();
        sb.setLength(0);

        for (int i = 0; i < cc.size(); i++) {
            if (sb.length() > 0) sb.append(",");
            sb.append(cc.get(i).getPerson().getEmail());
        }

        String ccMails = sb.toString();
        sb.setLength(0);
        for (int i = 0; i < bc.size(); i++) {
            if (sb.length() > 0) sb.append(",");
            sb.append(bc.get(i).getPerson().getEmail());
        }
        String bccMails = sb.toString();
        sb.setLength(0);


        String subject = et__theme.getText().toString();

        // The body is edited as plain text and converted to HTML only here, at send time.
        String content = HtmlConverter.textToHtml(htmlEditText.getCharacters());



        // The source message is passed along only when the setting is a MailMessage reply or
        // forward with a quoted source; meeting replies and new mails pass null.
        if ((writeEmailSet).getSeriableDataType() == 0 && writeEmailSet.isWithSourceEmail()) {
            MailSendController.getInstance(this.getApplication()).sendMailWithMessage(mailAccount, userLocal, attachments, subject, content, null, toMails, ccMails, bccMails, writeEmailSet.getTempSeriable(), null);
        } else {
            MailSendController.getInstance(this.getApplication()).sendMailWithMessage(mailAccount, userLocal, attachments, subject, content, null, toMails, ccMails, bccMails, null, null);
        }

        // If the mail was opened from a stored draft (id above 0), the draft is marked deleted and
        // handed to DraftMailHandler after the send is requested.
        if (writeEmailSet.getDraftMailMsg() != null && writeEmailSet.getDraftMailMsg().getMailMessage() != null && writeEmailSet.getDraftMailMsg().getMailMessage().getId() > 0) {
            writeEmailSet.getDraftMailMsg().getMailMessage().setDelete(true);
            MyApplication.getInstance().getTaskWorker().enqueue(new DraftMailHandler(writeEmailSet.getDraftMailMsg()));
        }
        finish();
    }

    private void setupToField() {
        // The input is inflated from tag_edit and added inside the tag view, so typing happens
        // inline after the existing tags.
        toAutoCompleteView = (AutoCompleteTextView) LayoutInflater.from(this).inflate(R.layout.tag_edit, null);
        toSuggestionAdapter = new AutoEamilReceiverAdapter(this);

        toAutoCompleteView.setAdapter(toSuggestionAdapter);
        // Suggestions can drop down after a single typed character, anchored below the To divider
        // line.
        toAutoCompleteView.setThreshold(1);
        toAutoCompleteView.setDropDownBackgroundResource(R.drawable.drop_down_bg_color);
        toAutoCompleteView.setDropDownVerticalOffset(5);
        toAutoCompleteView.setDropDownAnchor(view_line_to.getId());
        mEtToEmails.addView(toAutoCompleteView);
        mEtToEmails.setListener(new MyTagEditFlowEditView.OnTagChangedListener() {
            @Override
            public void onTagChanged(View tagView, int tagIndex, HashMap<String, PersonModel> mTags) {
                // A tagIndex of -1 makes the map a copy of the tag view's own tags, keeping the
                // map in step when tags are removed in the view; the hint shows only while the
                // field has no receivers.
                if (tagIndex == -1) {
                    toReceivers.clear();
                    toReceivers.putAll(mTags);
                }
                if (toReceivers.size() == 0) {
                    toAutoCompleteView.setHint(getString(R.string.edit_email_hint_tag));
                } else {
                    toAutoCompleteView.setHint("");
                }
            }
        });


        toAutoCompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a suggestion writes its address plus a trailing space, which the text
                // watcher below sees as a space and commits as a tag.
                toAutoCompleteView.setText(toSuggestionAdapter.getData().get(position).getEmail() + " ");
            }
        });

        toAutoCompleteView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFoucs) {
                // Leaving the field commits whatever address is still typed; an empty field adds
                // nothing.
                if (!hasFoucs) {
                    mEtToEmails.resetSelectedTags();
                    String email = toAutoCompleteView.getText().toString().trim();
                    addReceiverFromInput(ReciverEnum.TO, email);
                }
            }
        });
        toAutoCompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence t, int start, int before, int count) {

                if (t.toString().length() > 0) {
                    mEtToEmails.resetSelectedTags();
                }
                // 输入了空格时把已输入的地址添加为收件人
                if (t.toString().lastIndexOf(" ") != -1 && t.toString().trim().length() > 0) {
                    // addReceiverFromInput clears the input with setText(null), which calls this
                    // watcher again with empty text and so also clears the suggestions.
                    addReceiverFromInput(ReciverEnum.TO, t.toString().trim());

                } else if (t.toString().trim().contentEquals("")) {

                    // Empty text sends what 0 with a null list straight to the handler, which
                    // empties the To suggestions and closes the dropdown.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = null;
                    suggestionHandler.sendMessage(msg);
                } else {
                    // Non-empty text without a space starts a contact search that reports to
                    // suggestionHandler with field index 0, the same value the handler's To case
                    // handles.
                    MessageLocalController.getInstance(WriteEmailActivity.this.getApplication()).searchLinkUsers(t.toString().toString(), suggestionHandler, 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence t, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });

        toAutoCompleteView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                // 回车键抬起时添加收件人
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    String email = toAutoCompleteView.getText().toString().trim();
                    // Enter is consumed after committing, because addReceiverFromInput returns
                    // true even when the address is empty or invalid.
                    return addReceiverFromInput(ReciverEnum.TO, email);
                } else {

                    // Delete on an empty input hands the key to the tag view's clickLastTag and
                    // consumes it, so backspace acts on the last tag instead of the empty text.
                    if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN) && toAutoCompleteView.getText().toString().trim().length() == 0) {
                        mEtToEmails.clickLastTag();
                        return true;
                    }

                }
                return false;
            }
        });
    }

    private void setupCcField() {
        // Same setup as setupToField for the cc field: suggestions use field index 1, tags are
        // stored as CC and the dropdown anchors to the cc divider line.
        ccAutoCompleteView = (AutoCompleteTextView) LayoutInflater.from(this).inflate(R.layout.tag_edit, null);
        ccSuggestionAdapter = new AutoEamilReceiverAdapter(this);
        ccAutoCompleteView.setAdapter(ccSuggestionAdapter);
        ccAutoCompleteView.setThreshold(1);
        ccAutoCompleteView.setDropDownBackgroundResource(R.drawable.drop_down_bg_color);
        ccAutoCompleteView.setDropDownVerticalOffset(5);
        ccAutoCompleteView.setDropDownAnchor(view_line_cc.getId());
        mEtCcEmails.addView(ccAutoCompleteView);
        mEtCcEmails.setListener(new MyTagEditFlowEditView.OnTagChangedListener() {
            @Override
            public void onTagChanged(View tagView, int tagIndex, HashMap<String, PersonModel> mTags) {

                if (tagIndex == -1) {
                    ccReceivers.clear();
                    ccReceivers.putAll(mTags);
                }
                if (ccReceivers.size() == 0) {
                    ccAutoCompleteView.setHint(getString(R.string.edit_email_hint_tag));
                } else {
                    ccAutoCompleteView.setHint("");
                }
            }
        });
        ccAutoCompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ccAutoCompleteView.setText(ccSuggestionAdapter.getData().get(position).getEmail() + " ");
            }
        });

        ccAutoCompleteView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFoucs) {
                if (!hasFoucs) {
                    mEtCcEmails.resetSelectedTags();
                    String email = ccAutoCompleteView.getText().toString().trim();
                    addReceiverFromInput(ReciverEnum.CC, email);
                }
            }
        });
        ccAutoCompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence t, int start, int before, int count) {
                if (t.toString().length() > 0) {
                    mEtCcEmails.resetSelectedTags();
                }
                // 输入了空格时把已输入的地址添加为抄送人
                if (t.toString().lastIndexOf(" ") != -1 && t.toString().trim().length() > 0) {
                    addReceiverFromInput(ReciverEnum.CC, t.toString().trim());
                } else if (t.toString().trim().contentEquals("")) {

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = null;
                    suggestionHandler.sendMessage(msg);
                } else {
                    MessageLocalController.getInstance(WriteEmailActivity.this.getApplication()).searchLinkUsers(t.toString().toString(), suggestionHandler, 1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence t, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        ccAutoCompleteView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                // 回车键抬起时添加抄送人
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    String email = ccAutoCompleteView.getText().toString().trim();
                    return addReceiverFromInput(ReciverEnum.CC, email);
                } else {

                    if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN) && ccAutoCompleteView.getText().toString().trim().length() == 0) {
                        mEtCcEmails.clickLastTag();
                        return true;
                    }

                }
                return false;
            }
        });
    }

    private void setupBccField() {

        // Same setup as setupToField for the bcc field: suggestions use field index 2, tags are
        // stored as BC and the dropdown anchors to the bcc divider line.
        bccAutoCompleteView = (AutoCompleteTextView) LayoutInflater.from(this).inflate(R.layout.tag_edit, null);
        bccSuggestionAdapter = new AutoEamilReceiverAdapter(this);
        bccAutoCompleteView.setAdapter(bccSuggestionAdapter);
        bccAutoCompleteView.setThreshold(1);
        bccAutoCompleteView.setDropDownBackgroundResource(R.drawable.drop_down_bg_color);
        bccAutoCompleteView.setDropDownVerticalOffset(5);
        bccAutoCompleteView.setDropDownAnchor(view_line_sc.getId());
        mEtScEmails.addView(bccAutoCompleteView);
        mEtScEmails.setListener(new MyTagEditFlowEditView.OnTagChangedListener() {
            @Override
            public void onTagChanged(View tagView, int tagIndex, HashMap<String, PersonModel> mTags) {

                if (tagIndex == -1) {
                    bccReceivers.clear();
                    bccReceivers.putAll(mTags);
                }
                if (bccReceivers.size() == 0) {
                    bccAutoCompleteView.setHint(getString(R.string.edit_email_hint_tag));
                } else {
                    bccAutoCompleteView.setHint("");
                }
            }
        });
        bccAutoCompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bccAutoCompleteView.setText(bccSuggestionAdapter.getData().get(position).getEmail() + " ");
            }
        });

        bccAutoCompleteView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFoucs) {
                if (!hasFoucs) {
                    mEtScEmails.resetSelectedTags();
                    String email = bccAutoCompleteView.getText().toString().trim();
                    addReceiverFromInput(ReciverEnum.BC, email);
                }
            }
        });
        bccAutoCompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence t, int start, int before, int count) {
                if (t.toString().length() > 0) {
                    mEtScEmails.resetSelectedTags();
                }
                // 输入了空格时把已输入的地址添加为密送人
                if (t.toString().lastIndexOf(" ") != -1 && t.toString().trim().length() > 0) {
                    addReceiverFromInput(ReciverEnum.BC, t.toString().trim());
                } else if (t.toString().trim().contentEquals("")) {

                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = null;
                    suggestionHandler.sendMessage(msg);
                } else {
                    MessageLocalController.getInstance(WriteEmailActivity.this.getApplication()).searchLinkUsers(t.toString().toString(), suggestionHandler, 2);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence t, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        bccAutoCompleteView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                // 回车键抬起时添加密送人
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    String email = bccAutoCompleteView.getText().toString().trim();
                    return addReceiverFromInput(ReciverEnum.BC, email);
                } else {
                    if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN) && bccAutoCompleteView.getText().toString().trim().length() == 0) {
                        mEtScEmails.clickLastTag();
                        return true;
                    }

                }
                return false;
            }
        });
    }

    /**
     * 把输入的邮箱地址添加到对应的收件人集合
     *
     * @param reciverEnum 收件人类型
     * @param email       输入的邮箱地址
     * @return 总是返回true
     */
    private boolean addReceiverFromInput(ReciverEnum reciverEnum, String email) {
        // Empty input is ignored; an address rejected by EmailUtils.checkEmail (a non-null result)
        // only shows a toast and stays in the input for correction.
        if (email.length() != 0) {
            if (EmailUtils.checkEmail(email) != null) {
                Toast.makeText(this, getString(R.string.tip_email_address_no_legal), Toast.LENGTH_SHORT).show();
            } else {
                // A valid address goes into the map for its field, replacing any entry with the
                // same address, then the tag view is redrawn and the input is cleared.
                PersonModel model = createPersonModel(email);
                switch (reciverEnum) {
                    case TO:
                        model.setReciverEnum(reciverEnum);
                        this.toReceivers.put(model.getPerson().getEmail(), model);
                        mEtToEmails.setTags(toReceivers);
                        toAutoCompleteView.setText(null);
                        break;
                    case CC:
                        model.setReciverEnum(reciverEnum);
                        this.ccReceivers.put(model.getPerson().getEmail(), model);
                        mEtCcEmails.setTags(ccReceivers);
                        ccAutoCompleteView.setText(null);
                        break;
                    case BC:
                        model.setReciverEnum(reciverEnum);
                        this.bccReceivers.put(model.getPerson().getEmail(), model);
                        mEtScEmails.setTags(bccReceivers);
                        bccAutoCompleteView.setText(null);
                        break;
                    default:
                        break;
                }
            }
        }
        return true;
    }

    /**
     * 根据邮箱地址  创建联系人
     *
     * @param email
     * @return
     */
    private PersonModel createPersonModel(String email) {

        // The address is looked up among the current account's contacts; if none is found a bare
        // LinkUser holding only the address is used.
        LinkUser linkUser = PersonController.getInstance(this.getApplication()).getLinkUserFromAccount(email, this.userLocal.getEmail());
        if (linkUser == null) {
            linkUser = new LinkUser();
            linkUser.setEmail(email);
        }
        PersonModel personModel = new PersonModel(linkUser);
        // The typed address is written back over the contact's stored one, so the map key is
        // exactly the string that was entered.
        personModel.getPerson().setEmail(email);
        return personModel;
    }

    private void showSaveDraftDialog() {

        if (bottomMenuDialog == null) {
            bottomMenuDialog = new MyBottomMenuDialog(this, R.style.framedialog);
        }
        String[] items = new String[]{getString(R.string.tv_save), getString(R.string.tv_give_up)};
        String[] remark = new String[]{getString(R.string.tv_save_write_email_hint), getString(R.string.tv_notsave_write_email_hint)};
        // Save stores the draft and closes; give-up closes without saving; either way the screen
        // finishes through the overridden finish.
        bottomMenuDialog.setExtraText(getString(R.string.tv_give_up_is_cancel)).setMenuTexts(items, remark).setSelectedMenu(items.length).setListener(
                new MyBottomMenuDialog.BottomStandDilogListener() {
                    @Override
                    public void onItem1Click(View v) {
                        super.onItem1Click(v);
                        saveDraft();
                        finish();
                    }

                    @Override
                    public void onItem2Click(View v) {
                        super.onItem2Click(v);
                        finish();
                    }

                });

        bottomMenuDialog.show();
    }

    private void saveDraft() {

        // Reuses the draft being edited when there is one, so saving again updates it instead of
        // creating a second one.
        MailUserMessage mailDraftMsg = this.writeEmailSet.getDraftMailMsg();

        if (mailDraftMsg == null) {
            mailDraftMsg = new MailUserMessage();
        }
        MailMessage mailMessage = mailDraftMsg.getMailMessage();
        if (mailMessage == null) {
            mailMessage = new MailMessage();
        }
        String content = htmlEditText.getText().toString().trim();

        // Drafts are stored as read, not deleted, in the draft folder, with the trimmed body as
        // preview content and the current time.
        mailMessage.setReadState(1);
        mailMessage.setDelete(false);

        mailMessage.setTitle(et__theme.getText().toString());
        mailMessage.setPreviewContent(content);
        mailMessage.setFolderId(FolderTypes.FOLDER_DRAFT);
        mailMessage.setFolder("DRAFTBOX");

        // The reserve object collects what initContent needs to rebuild the form: the quoted
        // source message tagged on the web view, and the attachments.
        MailUserMessage reserveUserMessage = new MailUserMessage();
        if (mWebViewContent.getTag() != null && mWebViewContent.getTag() instanceof MailMessage) {
            reserveUserMessage.setMailMessage((MailMessage) mWebViewContent.getTag());
        }

        mailMessage.setSender(userLocal.getEmail());
        mailMessage.setEmail(userLocal.getEmail());
        mailMessage.setTime(System.currentTimeMillis());

        // The attachments list itself is set on the draft and the reserve; with no attachments,
        // the draft's attachment list is set to null.
        if (this.attachments.size() > 0) {
            mailMessage.setHasAttach(true);
            mailDraftMsg.setAttachs(attachments);
            reserveUserMessage.setAttachs(mailDraftMsg.getAttachs());
        } else {
            mailMessage.setHasAttach(false);
            mailDraftMsg.setAttachs(null);
        }
        // msgReserve is written only when there is a source message or attachments; otherwise any
        // earlier value on a reused message is left as it was.
        if (reserveUserMessage.getAttachs() != null || reserveUserMessage.getMailMessage() != null) {
            mailMessage.setMsgReserve(GsonUtils.toJson(reserveUserMessage));
        }
        fillReceiversIntoMessage(mailMessage);
        mailDraftMsg.setMailMessage(mailMessage);

        ((MyApplication) this.getApplication()).getTaskWorker().enqueue(new DraftMailHandler(mailDraftMsg));
    }

    private void fillReceiversIntoMessage(MailMessage mailMessage) {

        List<PersonModel> to = new ArrayList<>(this.toReceivers.values());

        List<PersonModel> cc = new ArrayList<>(this.ccReceivers.values());
        List<PersonModel> bcc = new ArrayList<>(this.bccReceivers.values());

        // With all three maps empty, the receiver fields on the message are left untouched.
        if (to.size() == 0 && cc.size() == 0 && bcc.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Each field is written as a comma-joined list, the format initContent splits on commas
        // when the draft is reopened.
        for (int i = 0; i < to.size(); i++) {

            if (sb.length() > 0) sb.append(",");
            sb.append(to.get(i).getPerson().getEmail());
        }

        mailMessage.setSourceEmailReceiver(sb.toString());
        sb.setLength(0);

        for (int i = 0; i < cc.size(); i++) {

            if (sb.length() > 0) sb.append(",");
            sb.append(cc.get(i).getPerson().getEmail());
        }
        mailMessage.setSourceEmailReceiverCC(sb.toString());
        sb.setLength(0);

        for (int i = 0; i < bcc.size(); i++) {

            if (sb.length() > 0) sb.append(",");
            sb.append(bcc.get(i).getPerson().getEmail());
        }

        mailMessage.setSourceEmailReceiverBC(sb.toString());
        sb.setLength(0);

    }

    private boolean hasUnsavedContent() {
        // Any non-blank subject or body text, or any receiver in any field, counts as content
        // worth offering to save.
        return !TextUtils.isEmpty(this.et__theme.getText().toString().trim())
                || !TextUtils.isEmpty(this.htmlEditText.getText().toString().trim())
                || this.ccReceivers.size() > 0
                || this.bccReceivers.size() > 0
                || this.toReceivers.size() > 0;
    }





    @OnClick({R.id.imv_to_add_contact})
    public void addContactClick(View v) {
        Intent intent = new Intent(WriteEmailActivity.this, AddMailPersonActivity.class);
        switch (v.getId()) {
            case R.id.imv_to_add_contact:


                // The picker receives every current receiver with its receiver type, so it can
                // show and return the full selection that onActivityResult uses to rebuild all
                // three maps.
                ArrayList<PersonModel> list = collectSelectedPersons();
                intent.putParcelableArrayListExtra("extra_select_data_tag", list);
                startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACTS);

                break;

            default:

                break;
        }
    }

    private ArrayList<PersonModel> collectSelectedPersons() {
        ArrayList<PersonModel> list = new ArrayList<>();
        // Order is To, then cc, then bcc; within each field the order is the HashMap's.
        list.addAll(new ArrayList<>(toReceivers.values()));
        list.addAll(new ArrayList<>(ccReceivers.values()));
        list.addAll(new ArrayList<>(bccReceivers.values()));
        return list;
    }

    private void updateCcBccVisibility() {
        // Shown only when the field has receivers, so focusing the subject or body collapses empty
        // cc and bcc rows.
        if (ccReceivers.size() > 0) {
            mLayoutCc.setVisibility(View.VISIBLE);
            view_line_cc.setVisibility(View.VISIBLE);
        } else {
            mLayoutCc.setVisibility(View.GONE);
            view_line_cc.setVisibility(View.GONE);
        }

        if (bccReceivers.size() > 0) {
            mLayoutSc.setVisibility(View.VISIBLE);
            view_line_sc.setVisibility(View.VISIBLE);
        } else {
            mLayoutSc.setVisibility(View.GONE);
            view_line_sc.setVisibility(View.GONE);
        }
    }

    private MailSendAttachSelAdapter.OnRecyclerViewItemClickListener attachmentItemClickListener = new MailSendAttachSelAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, int position, MailAttachment attachment) {
            // Attachments of type 12 open the single-attachment gallery; any other type opens the
            // page viewer on the whole list at the tapped position.
            if (attachment.getType() == 12) {
                startActivity(AttachPicGalleryActivity.createIntent(WriteEmailActivity.this, attachment, null, 0));
            } else {
                startActivity(GestureAcitvity.createIntent(WriteEmailActivity.this, attachments, false, position));
            }
        }

        @Override
        public void onDeleteClick(View imgBtn, MailAttachment attachment) {
            // Removes by object, then redraws the strip.
            attachments.remove(attachment);
            attachmentAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 附件删除广播接收器
     */
    private BroadcastReceiver fileDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The attachment index comes from the "attachIndex" extra, defaulting to 0; an index
            // at or past the end is ignored, so with 3 attachments index 3 removes nothing.
            if (intent.getAction().contains("com.way.fileDelete")) {
                int indexFromAttach = intent.getIntExtra("attachIndex", 0);
                if (indexFromAttach < attachments.size()) {
                    attachments.remove(indexFromAttach);
                    attachmentAdapter.notifyDataSetChanged();
                }
            }
        }
    };


    /**
     * Runs on the main looper, so search results posted from another thread can update the
     * adapters and dropdowns; msg.what selects the field (0 To, 1 cc, 2 bcc) and msg.obj holds the
     * matching contacts or null.
     */
    private Handler suggestionHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    List<LinkUser> toUsers = (List<LinkUser>) msg.obj;
                    // A list replaces the field's suggestions and opens the dropdown if the input
                    // is on screen; null clears the suggestions and closes the dropdown.
                    if (toUsers != null) {
                        toSuggestionAdapter.getData().clear();
                        toSuggestionAdapter.getData().addAll(toUsers);
                        toSuggestionAdapter.notifyDataSetChanged();
                        if (toAutoCompleteView.isShown()) toAutoCompleteView.showDropDown();
                    } else {

                        toSuggestionAdapter.getData().clear();
                        toSuggestionAdapter.notifyDataSetChanged();
                        if (toAutoCompleteView.isShown()) toAutoCompleteView.dismissDropDown();

                    }
                    break;
                case 1:
                    List<LinkUser> ccUsers = (List<LinkUser>) msg.obj;
                    if (ccUsers != null) {
                        ccSuggestionAdapter.getData().clear();
                        ccSuggestionAdapter.getData().addAll(ccUsers);
                        ccSuggestionAdapter.notifyDataSetChanged();
                        if (ccAutoCompleteView.isShown()) ccAutoCompleteView.showDropDown();
                    } else {

                        ccSuggestionAdapter.getData().clear();
                        ccSuggestionAdapter.notifyDataSetChanged();
                        if (ccAutoCompleteView.isShown()) ccAutoCompleteView.dismissDropDown();

                    }
                    break;
                case 2:
                    List<LinkUser> bccUsers = (List<LinkUser>) msg.obj;
                    if (bccUsers != null) {
                        bccSuggestionAdapter.getData().clear();
                        bccSuggestionAdapter.getData().addAll(bccUsers);
                        bccSuggestionAdapter.notifyDataSetChanged();
                        if (bccAutoCompleteView.isShown()) bccAutoCompleteView.showDropDown();
                    } else {

                        bccSuggestionAdapter.getData().clear();
                        bccSuggestionAdapter.notifyDataSetChanged();
                        if (bccAutoCompleteView.isShown()) bccAutoCompleteView.dismissDropDown();

                    }
                    break;
            }

        }
    };

    /**
     * EventBus delivers file choices on the main thread; each non-empty path becomes an attachment
     * typed by FileTypeUtil, and the strip is redrawn once after the loop.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventFileChooseEvent(FileChooseEvent event) {

        if (event != null && event.getFilePathList() != null) {
            for (String path : event.getFilePathList()) {
                if (!TextUtils.isEmpty(path)) {
                    attachments.add(createAttachment(path, FileTypeUtil.getFileType(path)));
                }

            }
            notifyAttachmentsChanged();
        }


    }
}
