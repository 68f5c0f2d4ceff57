/*
 * Screen for composing and sending an email, with a rich-text WebView editor, three recipient chip
 * fields (To, Cc, and one whose contacts carry ReciverEnum.BC) and a one-row attachment grid.
 * onCreate reads a WriteEmailSet from the intent, builds the editor and recipient inputs, and then
 * fills the body, subject, recipients and attachments from a draft and from either a meeting reply
 * or a source message. Typing in any recipient field starts a contact search whose result comes
 * back through addressHandler into one shared suggestion list, shown under the field recorded in
 * addressType. Sending reads the editor HTML asynchronously, joins each field's addresses with
 * commas, passes everything to MailSendController and closes the screen.
 */
package com.fendanix.hiibook.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.EmailAddressTipAdapter;
import com.fendanix.hiibook.adapters.SendMailAttachListAdapter;
import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.listener.IMailSelAttachListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.enums.ReciverEnum;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.PersonModel;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.views.pageshow.GestureAcitvity;
import com.fendanix.hiibook.widgets.InnerListView;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.editor.Callback;
import com.fendanix.hiibook.widgets.editor.RichEditor;
import com.fendanix.hiibook.widgets.editor.TextViewToolbar;
import com.fendanix.hiibook.widgets.editor.Toolbar;
import com.fendanix.hiibook.widgets.editor.button.FontScaleButton;
import com.fendanix.hiibook.widgets.editor.button.TextViewButton;
import com.fendanix.hiibook.widgets.editor.model.Html;
import com.fendanix.hiibook.widgets.editor.model.Options;
import com.fendanix.hiibook.widgets.tagsview.chips.ChipsView;
import com.fendanix.hiibook.widgets.tagsview.chips.model.Contact;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Uses currentActivity, userLocal, mailAccount and hideKeyboard, which are inherited and not
 * declared here.
 */
public class WriteNewEmailActivity extends BaseActivity {
    /**
     * Created in initEditor, which must run before loadDraft, loadComposeSource and sendMail use
     * it.
     */
    protected RichEditor editor;
    /**
     * Key of the Serializable WriteEmailSet extra that loadIntentData reads.
     */
    public static final String EXTRA_WRITE_INIT_SETTING = "extra_write_init_setting";
    /**
     * The three REQ_*_ADDRESS values are never passed to startActivityForResult here. They only
     * tag addressType, so addressHandler knows which suggestion list to reveal, and they must stay
     * distinct from each other and from 0.
     */
    private static final int REQ_TO_ADDRESS = 0xF001;
    private static final int REQ_CC_ADDRESS = 0xF002;
    private static final int REQ_SC_ADDRESS = 0xF003;
    /**
     * Request code for AddMailPersonActivity; its result replaces every recipient in all three
     * fields.
     */
    private static final int REQ_SELECT_CONTACTS = 1001;
    /**
     * Subject field, prefilled for forwards and replies in loadComposeSource and read once in
     * sendMail.
     */
    @BindView(R.id.et__theme)
    EditText et__theme;
    @BindView(R.id.header_bar)
    TitleHeaderBar mHeaderBar;
    @BindView(R.id.et_to_emails)
    ChipsView mEtToEmails;
    @BindView(R.id.et_cc_emails)
    ChipsView mEtCcEmails;
    @BindView(R.id.et_sc_emails)
    ChipsView mEtScEmails;
    @BindView(R.id.grid)
    GridView gridView;
    /**
     * The three suggestion lists share tipAdapter, so only one of them is kept visible at a time.
     */
    @BindView(R.id.listview_to_address)
    InnerListView listview_to_address;
    @BindView(R.id.listview_cc_address)
    InnerListView listview_cc_address;
    @BindView(R.id.listview_sc_address)
    InnerListView listview_sc_address;
    @BindView(R.id.editor)
    WebView webViewEditor;

    @BindView(R.id.layout_cc)
    RelativeLayout mLayoutCc;
    @BindView(R.id.view_line_cc)
    View view_line_cc;
    @BindView(R.id.layout_sc)
    RelativeLayout mLayoutSc;
    @BindView(R.id.view_line_sc)
    View view_line_sc;

    @BindView(R.id.imv_to_add_contact)
    ImageView imv_to_add_contact;
    @BindView(R.id.imv_attachment)
    ImageView imv_attachment;

    /**
     * Never null after loadIntentData, which substitutes an empty WriteEmailSet when the intent
     * has none.
     */
    private WriteEmailSet emailSet;
    /**
     * Built on first use in showAttachPopup and reused on later calls together with popupView.
     */
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * One list backs all three suggestion lists through the single tipAdapter; addressHandler
     * clears and refills it instead of reassigning the field.
     */
    private List<LinkUser> tipUsers = new ArrayList<LinkUser>();
    private EmailAddressTipAdapter tipAdapter;
    private SendMailAttachListAdapter attachAdapter;
    /**
     * Shared by attachAdapter and the gallery intents. Draft loading, loadComposeSource, picker
     * results and the delete broadcast all change it in place, and sendMail sends whatever it
     * holds.
     */
    private List<MailAttachment> attachments = new ArrayList<MailAttachment>();
    /**
     * Filled in loadIntentData; refreshAttachmentGrid reads its density.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Stays 0 until the first keystroke in a recipient field. While it is 0, addressHandler
     * refills tipUsers but changes no list visibility.
     */
    private int addressType = 0;


    /**
     * Bound to the main looper, so handleMessage can touch views whatever thread sends the
     * message. Only what == 0 is handled; obj is either a LinkUser list or null.
     */
    private Handler addressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    List<LinkUser> res = (List<LinkUser>) msg.obj;
                    if (res != null) {
                        // The list is cleared and refilled in place, so the adapter goes on
                        // showing the same list object.
                        if (tipUsers != null && tipUsers.size() > 0) {
                            tipUsers.clear();
                        }
                        tipUsers.addAll(res);
                        tipAdapter.notifyDataSetChanged();
                        // Reveals only the list under the field that last changed. For example,
                        // after typing in Cc, addressType is REQ_CC_ADDRESS, so the To and third
                        // lists are hidden.
                        switch (addressType) {
                            case REQ_TO_ADDRESS:
                                listview_to_address.setVisibility(View.VISIBLE);
                                listview_cc_address.setVisibility(View.GONE);
                                listview_sc_address.setVisibility(View.GONE);
                                break;
                            case REQ_CC_ADDRESS:
                                listview_to_address.setVisibility(View.GONE);
                                listview_cc_address.setVisibility(View.VISIBLE);
                                listview_sc_address.setVisibility(View.GONE);
                                break;
                            case REQ_SC_ADDRESS:
                                listview_to_address.setVisibility(View.GONE);
                                listview_cc_address.setVisibility(View.GONE);
                                listview_sc_address.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else {
                        // A null result, as posted when a field is emptied, clears the suggestions
                        // and hides all three lists.
                        tipUsers.clear();
                        tipAdapter.notifyDataSetChanged();
                        listview_to_address.setVisibility(View.GONE);
                        listview_cc_address.setVisibility(View.GONE);
                        listview_sc_address.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Ignores the attach argument and looks the item up by index in attachments. A type of 12
     * opens AttachPicGalleryActivity for that one attachment. Any other type opens GestureAcitvity
     * with the whole list, starting at index.
     */
    private IMailSelAttachListener attachListener = new IMailSelAttachListener() {
        @Override
        public void onAttachSelected(MailAttachment attach, int index) {
            if (attachments.get(index).getType() == 12) {
                startActivity(AttachPicGalleryActivity.createIntent(currentActivity, attachments.get(index), null, 0));
            } else {
                // The cast holds because attachments is always the ArrayList created at its
                // declaration.
                startActivity(GestureAcitvity.createIntent(currentActivity, (Serializable) attachments, false, index));
            }
        }
    };

    /**
     * Removes the attachment at the "attachIndex" extra, which defaults to 0, only when that index
     * is below the current size. With three attachments, index 3 is ignored. The action is tested
     * with contains, so any action containing that text matches.
     */
    private BroadcastReceiver fileDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.contains("com.way.fileDelete")) {
                int attachIndex = intent.getIntExtra("attachIndex", 0);
                if (attachIndex < attachments.size()) {
                    attachments.remove(attachIndex);
                    attachAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * The order matters. loadIntentData sets emailSet before initViews reads its title. initViews
     * creates tipAdapter and the editor before the setup*Input methods and loadDraft use them.
     * refreshAttachmentGrid runs after loadDraft, so the grid is sized to the restored
     * attachments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_eamil);
        ButterKnife.bind(this);
        loadIntentData();

        initViews();

        setupToInput();
        setupCcInput();
        setupScInput();
        bindListeners();
        loadDraft();
        refreshAttachmentGrid();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.way.fileDelete");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app's
        // process reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(fileDeleteReceiver, intentFilter);
    }

    /**
     * Applied once during setup and again whenever the To text becomes empty.
     */
    private void styleToEmailsField() {
        mEtToEmails.getEditText().setGravity(Gravity.CENTER_VERTICAL);
        mEtToEmails.getEditText().setTextSize(14);
    }

    private void initViews() {
        initEditor();
        // The padding values are raw pixels, not dp.
        mEtToEmails.getEditText().setPadding(0, 8, 0, 0);
        mEtToEmails.getEditText().requestFocus();
        styleToEmailsField();
        // Returning false leaves the touch to the WebView. The listener only moves focus to the
        // editor on down and up events when it does not already have focus.
        webViewEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_DOWN:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        mHeaderBar.setLeftImageResource(R.drawable.button_personal_mdfback_sel);
        mHeaderBar.setRightImageResource(R.drawable.button_personal_mdfsave_sel);
        if (emailSet != null) {
            mHeaderBar.setTitle(emailSet.getPageTitle());
        }
        tipAdapter = new EmailAddressTipAdapter(this);
        tipAdapter.setData(tipUsers);
        attachAdapter = new SendMailAttachListAdapter(this, attachments);
        attachAdapter.setAttachListener(attachListener);
        gridView.setAdapter(attachAdapter);
        initEditorSettings();
    }

    public void initEditorSettings() {
        WebSettings webSettings = webViewEditor.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDefaultFontSize(15);
        webSettings.setBlockNetworkLoads(true);
    }

    /**
     * Options limit which attributes the editor keeps on img, iframe and a tags. The load listener
     * runs updateCcScVisibility once the editor page has loaded, so empty Cc and third-field rows
     * start hidden.
     */
    private void initEditor() {

        final TextViewToolbar toolbar = new TextViewToolbar();

        final Options options = new Options();
        options.setPlaceholder(getString(R.string.tv_import_email_contact));

        options.addTagAttributes("img", Arrays.asList("data-type", "data-id", "class", "src", "alt", "width", "height","data-non-image"));
        options.addTagAttributes("iframe", Arrays.asList("data-type", "data-id", "class", "src", "width", "height"));
        options.addTagAttributes("a", Arrays.asList("data-type", "data-id", "class", "href", "target", "title"));
        options.addTagAttributes("img",Arrays.asList("src", "alt", "width", "height","data-non-image"));

        // The toolbar must exist before buildToolbar registers buttons against this editor.
        editor = new RichEditor(toolbar, options, webViewEditor);

        buildToolbar(toolbar, editor);

        editor.addCss("file:///android_asset/editor.css");
        editor.addJs("file:///android_asset/load.js");
        editor.load();
        editor.setOnLoadListener(new Runnable() {
            @Override
            public void run() {
                updateCcScVisibility();
            }
        });
    }

    /**
     * Each command name maps to a layout view id. Views not found in the layout are skipped, and
     * the rest get the icon font and a TextViewButton that sends that command to the editor.
     * Because of the HashMap, the buttons are registered in no fixed order.
     */
    private Toolbar buildToolbar(final TextViewToolbar toolbar, final RichEditor editor) {
        // The toolbar labels are drawn as glyphs of this asset font, so every button view needs
        // this typeface to show its icon.
        final Typeface typeface = Typeface.createFromAsset(getAssets(), "Simditor.ttf");

        HashMap<String, Integer> buttonMap = new HashMap<>();
        buttonMap.put("bold", R.id.button_bold);
        buttonMap.put("code", R.id.button_math);
        buttonMap.put("ol", R.id.button_list_ol);
        buttonMap.put("blockquote", R.id.button_blockquote);
        buttonMap.put("hr", R.id.button_hr);
        buttonMap.put("ul", R.id.button_list_ul);
        buttonMap.put("alignLeft", R.id.button_align_left);
        buttonMap.put("alignCenter", R.id.button_align_center);
        buttonMap.put("alignRight", R.id.button_align_right);
        buttonMap.put("italic", R.id.button_italic);
        buttonMap.put("indent", R.id.button_indent);
        buttonMap.put("outdent", R.id.button_outdent);
        buttonMap.put("strikethrough", R.id.button_strike_through);
        buttonMap.put("underline", R.id.button_underline);

        for (String command : buttonMap.keySet()) {
            TextView buttonView = (TextView) findViewById(buttonMap.get(command));
            if (buttonView != null) {
                buttonView.setTypeface(typeface);
                TextViewButton button = new TextViewButton(buttonView, editor);
                button.setCommand(command);
                toolbar.registerButton(button);
            }
        }

        //bind linkMenu
        final TextView linkView = (TextView) findViewById(R.id.button_link);
        linkView.setTypeface(typeface);
        TextViewButton button = new TextViewButton(linkView, editor);
        button.setCommand("link");
        toolbar.registerButton(button);

        //bind fontScaleMenu
        final TextView fontScaleView = (TextView) findViewById(R.id.button_font_scale);
        fontScaleView.setTypeface(typeface);
        toolbar.registerButton(new FontScaleButton(fontScaleView, editor));

        return toolbar;
    }

    /**
     * Also captures the display metrics that refreshAttachmentGrid later uses to convert dp to
     * pixels.
     */
    private void loadIntentData() {
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        emailSet = (WriteEmailSet) getIntent().getSerializableExtra(EXTRA_WRITE_INIT_SETTING);
        if (emailSet == null) {
            emailSet = new WriteEmailSet();
        }
    }

    /**
     * A draft's body is applied only when it is non-empty. Its attachments replace the list only
     * when there is at least one. loadComposeSource then always runs, so it can overwrite the
     * draft body and append more attachments.
     */
    private void loadDraft() {
        MailUserMessage draft = emailSet.getDraftMailMsg();
        if (draft != null) {
            emailSet.getDraftMailMsg().getMailMessage().setDelete(false);//还原删除状态
            if (!TextUtils.isEmpty(draft.getMailMessage().getContent())) {
                editor.setContent(draft.getMailMessage().getContent());
            }
            if (draft.getAttachs() != null && draft.getAttachs().size() > 0) {
                attachments.clear();
                attachments.addAll(draft.getAttachs());
            }
        }
        loadComposeSource(emailSet);
    }

    /**
     * A seriableDataType of 1 means getTempSeriable holds a MeetingReplyLinkLocal. Any other value
     * makes it a MailMessage, which the subject, receiver and attachment steps all read, so it
     * must be non-null in that branch.
     */
    private void loadComposeSource(WriteEmailSet emailSet) {

        if (emailSet.getSeriableDataType() == 1) {//来自会议回复
            MeetingReplyLinkLocal meetingReply = (MeetingReplyLinkLocal) emailSet.getTempSeriable();
            if (meetingReply != null) {
                // Type 1 puts the reply text in the editor. Type 3 attaches the media file with
                // attachment type 8. Every other type attaches the first meeting annex, with its
                // type taken from FileTypeUtil.
                switch (meetingReply.getType()) {
                    case 1://回复纯文字
                        editor.setContent(meetingReply.getReplyContent());
                        break;
                    case 3://语音
                        if (meetingReply.getMediaEmail() != null) {
                            String path = meetingReply.getMediaEmail().getTargetPathHashCodePath();
                            // The target path is kept if it exists or is empty. If it is non-empty
                            // and missing, the local path is tried, and if that is also missing,
                            // break leaves the switch with nothing attached.
                            if (!TextUtils.isEmpty(path) && !new File(path).exists()) {//不存在
                                path = meetingReply.getMediaEmail().getLocalPath();
                                if (!new File(path).exists()) {//不存在
                                    break;
                                }
                            }
                            MailAttachment attach = new MailAttachment();
                            attach.setPath(path);
                            // The name is the text after the last slash, so "/sdcard/m/voice.amr"
                            // gives "voice.amr". A path without a slash yields -1 + 1 = 0 and
                            // keeps the whole string.
                            attach.setName(path.substring(path.lastIndexOf("/") + 1));
                            attach.setEmail(userLocal.getEmail());
                            attach.setType(8);
                            attachments.add(attach);
                        }
                        break;
                    default://回复附件
                        if (meetingReply.getMeetingAnnexs() != null && meetingReply.getMeetingAnnexs().size() > 0) {
                            String path = meetingReply.getMeetingAnnexs().get(0).getTargetPathHashCodePath();
                            if (!TextUtils.isEmpty(path) && !new File(path).exists()) {//不存在
                                path = meetingReply.getMeetingAnnexs().get(0).getLocalPath();
                                if (!new File(path).exists()) {//不存在
                                    break;
                                }
                            }
                            MailAttachment attach = new MailAttachment();
                            attach.setPath(path);
                            attach.setName(path.substring(path.lastIndexOf("/") + 1));
                            attach.setEmail(userLocal.getEmail());
                            attach.setType(FileTypeUtil.getFileType(path));
                            attachments.add(attach);
                        }
                        break;
                }
            }
        } else {
            MailMessage emailData = (MailMessage) emailSet.getTempSeriable();
            if (emailSet.isWithSourceEmail()) {
                // Replaces any draft body set in loadDraft with the quoted source message built by
                // MailSendController.
                editor.setContent(MailSendController.getInstance(getApplication()).buildQuotedContent(emailData, "", false, null, userLocal));
            }
            //set default subject if need
            if (emailSet.getWithThemState() == 1) {
                et__theme.setText(getString(R.string.tv_fwd) + emailData.getTitle());
            } else if (emailSet.getWithThemState() == 2) {
                et__theme.setText(getString(R.string.tv_reply) + emailData.getTitle());
            }
            //set default receivers if need
            if (emailSet.getWithReciverSate() == 2) {
                // Receiver state 2 adds every non-empty comma-separated receiver, using the
                // address as both name and email. State 1 adds only the sender.
                String reciveAllName = emailData.getReceiver();
                if (!TextUtils.isEmpty(reciveAllName)) {
                    String[] emailStrs = reciveAllName.split(",");
                    if (emailStrs != null) {
                        for (int i = 0; i < emailStrs.length; i++) {
                            if (!TextUtils.isEmpty(emailStrs[i])) {
                                Contact contact = new Contact(emailStrs[i], emailStrs[i]);
                                mEtToEmails.addContact(contact);
                            }
                        }
                        // add the sender when it is not among the receivers
                        if (!reciveAllName.contains(emailData.getSender())) {
                            Contact contact = new Contact(emailData.getSender(), emailData.getSender());
                            mEtToEmails.addContact(contact);
                        }
                    }
                }
            } else if (emailSet.getWithReciverSate() == 1) {
                String sender = emailData.getSender();
                if (!TextUtils.isEmpty(sender)) {
                    Contact contact = new Contact(sender, sender);
                    mEtToEmails.addContact(contact);
                }
            }

            //set default attachment if need
            if (emailSet.isWithAttachState()) {
                try {
                    // Loads the attachments cached in the local database for the source message
                    // id. Only those whose local file still exists are carried over.
                    List<MailAttachment> cacheAttachments = MyApplication.getInstance().getCurrentDbUtils().findAll(Selector.from(MailAttachment.class).where("emailId", "=", emailData.getId()));
                    if (cacheAttachments != null) {
                        for (MailAttachment attach : cacheAttachments) {
                            if (FileUtils.fileExists(attach.checkLocalFileExist())) {
                                attachments.add(attach);
                            }
                        }
                    }
                } catch (DbException e) {
                    // A database error is only printed; composing goes on without the cached
                    // attachments.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The grid is a single row with one column per attachment, each 69 dp wide. With 3 attachments
     * at density 2.0, the grid is 69*3*2 = 414 px wide with 138 px columns. With none, it is
     * hidden and given width 0.
     */
    private void refreshAttachmentGrid() {
        int attachCount = attachments.size();
        if (attachCount <= 0) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
        }
        float density = displayMetrics.density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ((69 * attachCount) * density), LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth((int) (69 * density));
        gridView.setNumColumns(attachCount);
        attachAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the current recipients of all three fields to the picker, so it opens with them
     * already chosen.
     */
    @OnClick({R.id.imv_to_add_contact})
    public void addContactClick(View view) {
        Intent intent = new Intent(this, AddMailPersonActivity.class);
        switch (view.getId()) {
            case R.id.imv_to_add_contact:
                //传递参数
                intent.putParcelableArrayListExtra("extra_select_data_tag", collectRecipients());
                //跳转页面
                startActivityForResult(intent, REQ_SELECT_CONTACTS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request and result codes must equal SELECT_TUYA. The returned "selCamera" path
        // is attached with type 7 only if the file exists; otherwise the user gets a toast and
        // nothing is added.
        if (requestCode == ResultCode.SELECT_TUYA && resultCode == ResultCode.SELECT_TUYA) {
            String path = data.getExtras().getString("selCamera");
            if (!new File(path).exists()) {
                Toast.makeText(this, getString(R.string.tip_files_not_exist), Toast.LENGTH_SHORT).show();
                return;
            }

            MailAttachment attach = new MailAttachment();
            attach.setPath(path);
            attach.setName(path.substring(path.lastIndexOf("/") + 1));
            attach.setEmail(userLocal.getEmail());
            attach.setType(7);
            attachments.add(attach);
            refreshAttachmentGrid();
        } else if (resultCode == ResultCode.SELECT_ATTACH && requestCode == ResultCode.SELECT_ATTACH) {
            Bundle bundle;
            bundle = data.getExtras();
            // The "selAttach" extra holds JSON that GsonUtils parses into attachments; a null
            // parse adds nothing.
            List<MailAttachment> atts = GsonUtils.getListMailAttachment(bundle.getString("selAttach"));
            if (atts != null) {
                attachments.addAll(atts);
                refreshAttachmentGrid();
            }
        }
        if (REQ_SELECT_CONTACTS == requestCode && resultCode == ResultCode.SELECT_MAIL_RECIVER_HASH_PERSONS) {

            // All existing chips are removed first, because the picker returns the full recipient
            // set, including those sent in by collectRecipients. Re-adding them without the
            // removal would duplicate every kept contact.
            List<Contact> toContactsDuplicate = mEtToEmails.getContactList();
            List<Contact> ccContactsDuplicate = mEtCcEmails.getContactList();
            List<Contact> scContactsDuplicate = mEtScEmails.getContactList();

            mEtToEmails.removeContacts(toContactsDuplicate);
            mEtCcEmails.removeContacts(ccContactsDuplicate);
            mEtScEmails.removeContacts(scContactsDuplicate);


            ArrayList<PersonModel> recipients = data.getParcelableArrayListExtra("extra_select_data_tag");
            if (recipients != null && recipients.size() > 0) {
                for (int index = 0; index < recipients.size(); index++) {
                    PersonModel person = recipients.get(index);
                    String displayName = person.getName();
                    String emailAddress = person.getPerson().getEmail();
                    Contact contact = new Contact(displayName, emailAddress);

                    // A recipient lands in the field matching its ReciverEnum. A Cc or BC contact
                    // also reveals that field's row, which may have been hidden by
                    // updateCcScVisibility.
                    if (person.getReciverEnum() == ReciverEnum.TO) {
                        mEtToEmails.addContact(contact);
                    }

                    if (person.getReciverEnum() == ReciverEnum.CC) {
                        mEtCcEmails.addContact(contact);
                        mLayoutCc.setVisibility(View.VISIBLE);
                        view_line_cc.setVisibility(View.VISIBLE);
                    }

                    if (person.getReciverEnum() == ReciverEnum.BC) {
                        mEtScEmails.addContact(contact);
                        mLayoutSc.setVisibility(View.VISIBLE);
                        view_line_sc.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate, so the receiver stops touching
        // attachments once the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fileDeleteReceiver);
    }

    /**
     * Focus on the subject hides the Cc and third-field rows again if they hold no chips. The
     * right header button sends, and the left one just closes the screen.
     */
    private void bindListeners() {
        et__theme.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateCcScVisibility();
                }
            }
        });

        mHeaderBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                sendMail();
            }
        });
        mHeaderBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        imv_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachPopup();
            }
        });
    }

    /**
     * popupView and its click listeners are created only on the first call; later calls reuse
     * them. selPic and takePic open TuyaActivity with modes 2 and 1 under SELECT_TUYA, and the
     * takeVideo item opens AddAttachActivity under SELECT_ATTACH. Every choice dismisses the
     * popup.
     */
    private void showAttachPopup() {
        hideKeyboard();
        if (popupView == null) {
            popupView = LayoutInflater.from(WriteNewEmailActivity.this).inflate(R.layout.mail_chat_pop_pic1, null);
            ((TextView) popupView.findViewById(R.id.title)).setText(R.string.tv_add_email);
            // Tapping the pop_bg area dismisses the popup; clicks on the root view get no
            // listener.
            popupView.setOnClickListener(null);
            popupView.findViewById(R.id.pop_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            View selPic = popupView.findViewById(R.id.selPic);
            View takePic = popupView.findViewById(R.id.takePic);
            if (takePic != null) {
                ((ImageView) takePic.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_takepic_sel);
                ((TextView) takePic.findViewById(R.id.textView1)).setText(getString(R.string.tv_photograph));
            }
            View takeVideo = popupView.findViewById(R.id.takeVideo);
            if (takeVideo != null) {
                ((ImageView) takeVideo.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_attach_sel);
                ((TextView) takeVideo.findViewById(R.id.textView1)).setText(R.string.tv_email_select);
            }
            selPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(TuyaActivity.createIntent(currentActivity, 2, false, TuyaActivity.actionComplete), ResultCode.SELECT_TUYA);
                    popupWindow.dismiss();
                }
            });
            takePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(TuyaActivity.createIntent(currentActivity, 1, false, TuyaActivity.actionComplete), ResultCode.SELECT_TUYA);
                    popupWindow.dismiss();
                }
            });

            takeVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(AddAttachActivity.createIntent(currentActivity, null), ResultCode.SELECT_ATTACH);
                    popupWindow.dismiss();
                }
            });

        }

        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            // 如果不设置背景颜色的话，无法点击popupwindow之外的地方以取消popupwindow
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            // The focusable flag is set twice, and the later call wins, so the popup ends up
            // focusable.
            popupWindow.setFocusable(true);
        } else {
            // When the window already exists, only its content is reattached; its size and flags
            // from the first call stay.
            popupWindow.setContentView(popupView);
        }

        popupWindow.showAtLocation(mHeaderBar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Flattens the three chip fields, in To, Cc, third-field order, into PersonModel entries
     * tagged TO, CC or BC. The chip display name goes into markName and the address into email.
     */
    private ArrayList<PersonModel> collectRecipients() {
        ArrayList<PersonModel> persons = new ArrayList<>();
        List<Contact> toContacts = mEtToEmails.getContactList();
        for (int index = 0; index < toContacts.size(); index++) {
            LinkUser user = new LinkUser();
            user.setEmail(toContacts.get(index).getEmailAddress());
            user.setMarkName(toContacts.get(index).getDisplayName());
            PersonModel model = new PersonModel(user);
            model.setReciverEnum(ReciverEnum.TO);
            persons.add(model);
        }

        List<Contact> ccContacts = mEtCcEmails.getContactList();
        for (int index = 0; index < ccContacts.size(); index++) {
            LinkUser user = new LinkUser();
            user.setEmail(ccContacts.get(index).getEmailAddress());
            user.setMarkName(ccContacts.get(index).getDisplayName());
            PersonModel model = new PersonModel(user);
            model.setReciverEnum(ReciverEnum.CC);
            persons.add(model);
        }
        List<Contact> scContacts = mEtScEmails.getContactList();
        for (int index = 0; index < scContacts.size(); index++) {
            LinkUser user = new LinkUser();
            user.setEmail(scContacts.get(index).getEmailAddress());
            user.setMarkName(scContacts.get(index).getDisplayName());
            PersonModel model = new PersonModel(user);
            model.setReciverEnum(ReciverEnum.BC);
            persons.add(model);
        }
        return persons;
    }

    /**
     * At least one recipient in any of the three fields is required; otherwise the user gets a
     * toast and nothing is sent.
     */
    private void sendMail() {
        List<Contact> toContacts = mEtToEmails.getContactList();
        List<Contact> ccContacts = mEtCcEmails.getContactList();
        List<Contact> scContacts = mEtScEmails.getContactList();
        if (toContacts.size() == 0 && ccContacts.size() == 0 && scContacts.size() == 0) {
            Toast.makeText(this, getString(R.string.tip_put_email), Toast.LENGTH_SHORT).show();
        } else {
            //build toAddresses
            StringBuilder toAddressBuilder = new StringBuilder();
            // Commas go only between addresses, so ["a@x", "b@x"] gives "a@x,b@x", and an empty
            // field gives "".
            for (int index = 0; index < toContacts.size(); index++) {
                toAddressBuilder.append(toContacts.get(index).getEmailAddress());
                if (index < toContacts.size() - 1) {
                    toAddressBuilder.append(",");
                }
            }
            String toAddresses = toAddressBuilder.toString();
            toAddressBuilder.setLength(0);


            //build ccAddresses
            StringBuilder ccAddressBuilder = new StringBuilder();
            for (int index = 0; index < ccContacts.size(); index++) {
                ccAddressBuilder.append(ccContacts.get(index).getEmailAddress());
                if (index < ccContacts.size() - 1) {
                    ccAddressBuilder.append(",");
                }
            }
            String ccAddresses = ccAddressBuilder.toString();
            ccAddressBuilder.setLength(0);

            //build scAddresses
            StringBuilder scAddressBuilder = new StringBuilder();
            for (int index = 0; index < scContacts.size(); index++) {
                scAddressBuilder.append(scContacts.get(index).getEmailAddress());
                if (index < scContacts.size() - 1) {
                    scAddressBuilder.append(",");
                }
            }
            String scAddresses = scAddressBuilder.toString();
            scAddressBuilder.setLength(0);
            // The subject is read now, before the asynchronous HTML callback runs.
            final String subject = et__theme.getText().toString();
            // The editor returns JSON that Gson maps to Html; only its content field becomes the
            // message body.
            editor.getHtml(new Callback() {
                @Override
                public void onResult(String data) {
                    Log.d("content", data);
                    Gson gson = new Gson();
                    Html html = gson.fromJson(data, Html.class);
                    String content = html.getContent();
                    //start send
                    if (emailSet.getSeriableDataType() == 0 && emailSet.isWithSourceEmail()) {
                        MailSendController.getInstance(getApplication()).sendMailWithMessage(mailAccount, userLocal, attachments, subject, content, null, toAddresses, ccAddresses, scAddresses, emailSet.getTempSeriable(), null);
                    } else {
                        MailSendController.getInstance(getApplication()).sendMailWithMessage(mailAccount, userLocal, attachments, subject, content, null, toAddresses, ccAddresses, scAddresses, null, null);
                    }
                    // The screen closes as soon as the send is handed to MailSendController,
                    // without waiting for its outcome.
                    finish();
                }
            });
        }
    }

    /**
     * Each of the Cc and third-field rows, with its divider line, is shown only while that field
     * holds at least one chip.
     */
    private void updateCcScVisibility() {
        List<ChipsView.Chip> ccChips = mEtCcEmails.getChips();
        if (ccChips != null && ccChips.size() > 0) {
            mLayoutCc.setVisibility(View.VISIBLE);
            view_line_cc.setVisibility(View.VISIBLE);
        } else {
            mLayoutCc.setVisibility(View.GONE);
            view_line_cc.setVisibility(View.GONE);
        }

        List<ChipsView.Chip> scChips = mEtScEmails.getChips();
        if (scChips != null && scChips.size() > 0) {
            mLayoutSc.setVisibility(View.VISIBLE);
            view_line_sc.setVisibility(View.VISIBLE);
        } else {
            mLayoutSc.setVisibility(View.GONE);
            view_line_sc.setVisibility(View.GONE);
        }
    }

    /**
     * tipAdapter must already exist here. It is created in initViews.
     */
    private void setupToInput() {
        // Called from onCreate after initViews, so tipAdapter exists when it is attached here.
        listview_to_address.setAdapter(tipAdapter);
        mEtToEmails.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateCcScVisibility();
                }
            }
        });

        //To输入框内容回调
        mEtToEmails.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // addressType is set on every change before any result arrives, so suggestions
                // appear under the field typed in most recently.
                addressType = REQ_TO_ADDRESS;
                if (s.length() > 0) {

                    // Non-empty text clears the field hint and starts a search whose result comes
                    // back as message 0 on addressHandler.
                    mEtToEmails.getEditText().setHint("");

                    MessageLocalController.getInstance(getApplication()).searchLinkUsers(s.toString().toString(), addressHandler, 0);
                } else {
                    // Empty text posts a null result, which clears the suggestions and hides all
                    // three lists, and the field styling is reapplied.
                    Message message = new Message();
                    message.what = 0;
                    message.obj = null;
                    addressHandler.sendMessage(message);
                    listview_to_address.setVisibility(View.GONE);
                    styleToEmailsField();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //ToList 回调
        listview_to_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the shared tip list. Entries without an email are ignored,
                // and a missing user name falls back to the email as the chip label.
                LinkUser user = (LinkUser) parent.getItemAtPosition(position);
                String emailAddress = user.getEmail();
                if (!StringUtils.isEmpty(emailAddress)) {
                    String displayName = user.getUserName();
                    if (StringUtils.isEmpty(displayName)) {
                        displayName = emailAddress;
                    }
                    Contact contact = new Contact(null, null, displayName, emailAddress, null);
                    mEtToEmails.addChip(displayName, "", contact);
                }
            }
        });
    }

    /**
     * Works like setupToInput for the Cc field, without the hint clearing and restyling on change.
     */
    private void setupCcInput() {
        listview_cc_address.setAdapter(tipAdapter);

        //Cc输入回调
        mEtCcEmails.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressType = REQ_CC_ADDRESS;
                if (s.length() > 0) {
                    MessageLocalController.getInstance(getApplication()).searchLinkUsers(s.toString().toString(), addressHandler, 0);
                } else {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = null;
                    addressHandler.sendMessage(message);
                    listview_cc_address.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //CcList回调
        listview_cc_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LinkUser user = (LinkUser) parent.getItemAtPosition(position);
                String emailAddress = user.getEmail();
                if (!StringUtils.isEmpty(emailAddress)) {
                    String displayName = user.getUserName();
                    if (StringUtils.isEmpty(displayName)) {
                        displayName = emailAddress;
                    }
                    Contact contact = new Contact(null, null, displayName, emailAddress, null);
                    mEtCcEmails.addChip(displayName, "", contact);
                }
            }
        });
    }

    /**
     * Works like setupCcInput for the third field, whose chips collectRecipients tags as BC.
     */
    private void setupScInput() {

        listview_sc_address.setAdapter(tipAdapter);

        //Sc输入回调
        mEtScEmails.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressType = REQ_SC_ADDRESS;
                if (s.length() > 0) {
                    MessageLocalController.getInstance(getApplication()).searchLinkUsers(s.toString().toString(), addressHandler, 0);
                } else {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = null;
                    addressHandler.sendMessage(message);
                    listview_sc_address.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //ScList回调
        listview_sc_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LinkUser user = (LinkUser) parent.getItemAtPosition(position);
                String emailAddress = user.getEmail();
                if (!StringUtils.isEmpty(emailAddress)) {
                    String displayName = user.getUserName();
                    if (StringUtils.isEmpty(displayName)) {
                        displayName = emailAddress;
                    }
                    Contact contact = new Contact(null, null, displayName, emailAddress, null);
                    mEtScEmails.addChip(displayName, "", contact);
                }
            }
        });
    }
}
