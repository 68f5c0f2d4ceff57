/*
 * Shows a profile screen for either the signed-in user (self mode) or another address (contact
 * mode), picked from the intent extras and switched to self mode after loading if the loaded email
 * is the user's own. onCreate binds the views and registers with EventBus, then starts
 * InitDataTask, which loads linkUser, contactsGroup and the blacklist flag off the main thread;
 * its post-execute step calls refreshViews and, on the first run only, fetchContactDetail to merge
 * server data. Edits to the portrait, name, mark, blacklist switch and contact membership change
 * the shared linkUser and userLocal objects and are persisted by enqueuing SaveUserHandler tasks
 * on the application's task worker; self-mode saves are also posted to the server in saveProfile.
 * Events and mark results reload the screen through the main-thread handler, which reruns
 * InitDataTask without a server fetch.
 */
package com.fendanix.hiibook.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.ContactMark;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.ContactUpdateEnum;
import com.fendanix.hiibook.events.ContactsEvent;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.events.MailMsgUpdateEvent;
import com.fendanix.hiibook.events.UserLocalUpdateEvent;
import com.fendanix.hiibook.fragments.PersonalModifyNamFragment;
import com.fendanix.hiibook.model.ContactDetailModel;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.model.PersonDetailModel;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.tasks.SaveUserHandler;
import com.fendanix.hiibook.tasks.UItask.FastMeetTask;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.ImageUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.SpCache;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.TextCustomUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.grant.PermissionsManager;
import com.fendanix.hiibook.utils.grant.PermissionsResultAction;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.fendanix.hiibook.views.MyDialogConfirm;
import com.fendanix.hiibook.views.StandDialog;
import com.fendanix.hiibook.views.SwitchButton;
import com.fendanix.hiibook.views.photopicker.PhotoPickerActivity;
import com.fendanix.hiibook.widgets.OverScrollView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PersonalActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Intent extra key for the display mode; readIntentExtras falls back to MODE_CONTACT when the
     * extra is absent.
     */
    protected static final String personalKey = "ispersonal";
    /**
     * Prepended to every signature before it is loaded into the WebView, so the HTML renders at
     * 16px with white paragraph text.
     */
    private static final String htmlStyle = "<style>* {font-size:16px;line-height:20px;}p {color:#FFFFFF;}</style>";
    private static final int requestCodeFirst = 122;
    private static final int requestCodeSecond = 123;
    protected static final String newMailKey = "isNewMail";
    /**
     * The self mode hides the contact-only rows (blacklist switch, mark, group, meeting) and turns
     * the title menu into a save button; the contact mode shows those rows and uses the menu for
     * add/delete.
     */
    public static final int MODE_SELF =0;
    public static final int MODE_CONTACT =1;
    @BindView(R.id.title_bar_back)
    Button titleBarBack;
    @BindView(R.id.title_bar_title)
    TextView titleBarTitle;
    @BindView(R.id.title_bar_menu)
    Button titleBarMenu;
    @BindView(R.id.headIcon)
    CircleImageView headIcon;
    @BindView(R.id.mark_modify_tv)
    TextView markModifyTxtView;
    @BindView(R.id.mark_modify_imgView)
    ImageView markModifyImgView;
    @BindView(R.id.vital_name)
    TextView vitalName;
    @BindView(R.id.name)
    TextView nameTxtView;
    @BindView(R.id.headerBg)
    View headerBg;
    @BindView(R.id.toEmail)
    RelativeLayout toEmail;
    @BindView(R.id.toEmailtxt)
    TextView toEmailtxt;
    @BindView(R.id.toAttach)
    RelativeLayout toAttach;
    @BindView(R.id.toAttachtxt)
    TextView toAttachtxt;
    @BindView(R.id.toMeet)
    RelativeLayout toMeet;
    @BindView(R.id.scrollView)
    OverScrollView scrollView;
    @BindView(R.id.main_title_bar)
    View mainTitleBar;
    private View accountContainer;
    private View nameContainer;
    private View markContainer;
    private View signatureContainer;
    private View descriptionContainer;
    private View groupContainer;
    private View refuseContainer;
    /**
     * One dialog instance serves both the photo-source chooser and the add/delete prompt; each
     * showActionDialog call sets its title, mode, texts and listener again before showing it.
     */
    private StandDialog standDialog;
    private PopupWindow popupWindow;
    private View previewContainer;
    private View toolbarContainer;
    private TextView summaryTextView;
    private TextView previewTextView;
    private TextView hintTextView;
    private TextView accountContentView;
    private TextView accountTagView;
    private TextView nameContentView;
    private TextView nameTagView;
    private TextView markContentView;
    private TextView markTagView;
    private TextView signatureTagView;
    private TextView signatureHintView;
    private TextView descriptionTagView;
    private TextView groupTagView;
    private TextView groupContentView;
    private TextView descriptionContentView;
    private SwitchButton refuseSwitch;
    private ImageView descriptionImage;
    private ImageView signatureIcon;
    private FragmentManager fragmentManager;
    private PersonalModifyNamFragment modifyNameFragment;
    private WebView signatureWebView;
    private MyDialogConfirm confirmDialog;
    private final String logTag = "PersonalActivity";
    /**
     * Stays null until InitDataTask's background step assigns it; many click handlers dereference
     * it directly, so they rely on the first load having finished.
     */
    private LinkUser linkUser ;
    /**
     * May change from MODE_CONTACT to MODE_SELF inside InitDataTask when the loaded contact's
     * email equals the signed-in user's email.
     */
    private int  mode = MODE_SELF;
    private String accountEmail;
    /**
     * Non-null means the contact belongs to a group; refreshViews and onEventContactsEvent turn
     * this into the "add" tag on the title menu, which then offers deletion.
     */
    private ContactsGroup contactsGroup;
    private boolean menuVisible = false;
    /**
     * Set only after a crop succeeds; saveProfile in self mode then uploads the portrait first
     * instead of posting the profile with an empty portrait path.
     */
    private boolean portraitChanged = false;
    /**
     * Crop destination for the new head image, filled from linkUser.generateLocalPath() in
     * InitDataTask; it stays empty until the first load completes.
     */
    private String localHeadPath="";
    /**
     * Snapshot of the signature taken in onCreate; fetchContactDetail only replaces the stored
     * signature with the server's while the stored one is empty or still equals this snapshot.
     */
    private String originalSignature = "";
    /**
     * True when the contact's email is in the signed-in user's blacklist; the switch displays the
     * inverse, checked meaning mail is accepted.
     */
    private boolean refused = false;
    /**
     * Raised around programmatic setChecked calls so the switch listener skips its blacklist
     * write.
     */
    private boolean ignoreSwitchChange = false;
    /**
     * Bound to the main looper; message 0 reruns InitDataTask with false, so views refresh from
     * stored data without another server request.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    new InitDataTask().execute(false);
                    break;
            }
        }
    };
    /**
     * Convenience overload that passes false for the new-mail flag.
     */
    public static Intent createIntent(Context context, String accountEmail, int  mode ) {
        return createIntent(context, accountEmail, mode, false);
    }
    /**
     * Packs the account email under "account", the mode under personalKey and the new-mail flag
     * under newMailKey.
     */
    public static Intent createIntent(Context context, String accountEmail, int mode, boolean isNewMail) {
        Intent intent = new Intent(context, PersonalActivity.class);
        intent.putExtra("account", accountEmail);
        intent.putExtra(PersonalActivity.personalKey, mode);
        intent.putExtra(PersonalActivity.newMailKey, isNewMail);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personinfo_layout);
        ButterKnife.bind(this);
        readIntentExtras();
        initViews();
        // The name-edit fragment must exist before refreshViews runs, because refreshViews calls
        // setTitle on it in both modes.
        initFragments();
        bindListeners();

        // Taken before any server data arrives, so fetchContactDetail can tell whether the
        // signature was edited locally in the meantime.
        originalSignature = userLocal.getSignature();

        // Registered before the load starts so update events arriving during it are delivered;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        // true asks the task to call fetchContactDetail after the first refresh; later reloads
        // pass false.
        new InitDataTask().execute(true);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        accountEmail = intent.getStringExtra("account");
        // A missing mode extra means contact mode.
        mode =intent.getIntExtra(personalKey,MODE_CONTACT);
    }

    private void initViews() {
        accountContainer = findViewById(R.id.accountContanier);
        accountContentView = (TextView)accountContainer.findViewById(R.id.content);
        accountTagView = (TextView)accountContainer.findViewById(R.id.tag);
        // The account address may wrap over up to five lines instead of being cut to one.
        accountContentView.setSingleLine(false);
        accountContentView.setMaxLines(5);
        nameContainer = findViewById(R.id.nameContainer);
        nameTagView = (TextView)nameContainer.findViewById(R.id.tag);
        nameContentView = (TextView)nameContainer.findViewById(R.id.content);

        nameTagView.setText(getResources().getString(R.string.personal_info_nickName));
        nameContentView.setHint(getString(R.string.person_info_name_add));
        nameContentView.setHintTextColor(getResources().getColor(R.color.person_infor_edit_color));

        markContainer = findViewById(R.id.markContainer);
        markTagView = (TextView)markContainer.findViewById(R.id.tag);
        markContentView = (TextView)markContainer.findViewById(R.id.content);
        markTagView.setText(getResources().getString(R.string.personal_info_markName));
        markContentView.setHint(getString(R.string.person_info_mark_cription));
        markContentView.setHintTextColor(getResources().getColor(R.color.person_infor_edit_color));
        // Optional rows start hidden; refreshViews decides their visibility once the data is
        // loaded.
        markContainer.setVisibility(View.GONE);

        descriptionContainer = findViewById(R.id.criptionContainer);
        descriptionTagView = (TextView)descriptionContainer.findViewById(R.id.tag);
        descriptionContentView = (TextView) descriptionContainer.findViewById(R.id.content);
        descriptionImage = (ImageView) descriptionContainer.findViewById(R.id.img);
        descriptionTagView.setText(getResources().getString(R.string.person_mark_description_title));
        descriptionContainer.setVisibility(View.GONE);

        groupContainer = findViewById(R.id.groupContainer);
        groupTagView = (TextView)groupContainer.findViewById(R.id.tag);
        groupContentView = (TextView)groupContainer.findViewById(R.id.content);
        groupContentView.setHint(getString(R.string.person_info_gruop_add));
        groupContentView.setHintTextColor(getResources().getColor(R.color.person_infor_edit_color));
        groupTagView.setText(getString(R.string.personal_info_group));
        groupContainer.setVisibility(View.GONE);

        groupContainer = findViewById(R.id.groupContainer);
        groupTagView = (TextView)groupContainer.findViewById(R.id.tag);
        groupContentView = (TextView)groupContainer.findViewById(R.id.content);
        groupTagView.setText(getString(R.string.personal_info_group));
        groupContainer.setVisibility(View.GONE);

        signatureContainer = findViewById(R.id.signatureContainer);
        signatureTagView = (TextView)signatureContainer.findViewById(R.id.tag);
        signatureWebView = (WebView) signatureContainer.findViewById(R.id.content);
        // resumeTimers resumes the timers shared by all WebViews in the process, and scripts stay
        // disabled so signature HTML is only rendered.
        signatureWebView.resumeTimers();
        signatureWebView.getSettings().setJavaScriptEnabled(false);
        signatureHintView = (TextView)signatureContainer.findViewById(R.id.content1);
        signatureIcon = (ImageView)signatureContainer.findViewById(R.id.icon);
        signatureTagView.setText(getResources().getString(R.string.personal_info_emialSign));

        refuseContainer = findViewById(R.id.refuesContainer);
        TextView refuseTextView = (TextView)refuseContainer.findViewById(R.id.text);
        refuseSwitch = (SwitchButton) refuseContainer.findViewById(R.id.switchButton1);
        refuseTextView.setTextColor(getResources().getColor(R.color.person_infor_defautl_color));
        refuseTextView.setTextSize(16);
        refuseTextView.setText(getResources().getText(R.string.personal_info_refuseText));
        // Passes whatever linkUser holds at tap time to the barcode dialog, typed as "linkUser".
        findViewById(R.id.imv_qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("user",linkUser);
                bundle.putString("type","linkUser");
                openActivity(BarcodeInfoDialogActivity.class, bundle);
            }
        });
    }

    /**
     * Runs only from InitDataTask's post-execute step on the main thread, after linkUser,
     * contactsGroup, refused and mode have been set.
     */
    private void refreshViews() {
        // Setting the switch here would otherwise trigger the listener and rewrite the blacklist
        // with the state just read.
        ignoreSwitchChange = true;
        refuseSwitch.setChecked(!refused);
        ignoreSwitchChange = false;

        // 显示头像
        Name name = FileTypeUtil.getNameFromUser(linkUser);
        if (name.isShowImg()){
            if (name.getNetPath() != null) {
                ImageLoader.getInstance().displayImage(name.getNetPath(), headIcon, displayImageOptions, imageLoadingListener);
            } else {
                AttahcImgLoader.displayImage(name.getHeadPath(), headIcon, displayImageOptions, imageLoadingListener);
            }
        } else {
            headIcon.setImageResource(R.drawable.head_default);
        }


        switch (mode) {
            case MODE_SELF:
                // Self mode re-reads userLocal from PersonController by the account email, so the
                // fields below show the stored record for that address.
                userLocal=PersonController.getInstance(MyApplication.getInstance()).getLocalUserByEmail(accountEmail);
                refuseContainer.setVisibility(View.GONE);
                markContainer.setVisibility(View.GONE);
                groupContainer.setVisibility(View.GONE);
                toMeet.setVisibility(View.GONE);
                nameContainer.setVisibility(View.GONE);
                markModifyImgView.setVisibility(View.VISIBLE);
                markModifyTxtView.setVisibility(View.VISIBLE);
                toEmailtxt.setText(getString(R.string.person_info_toEmail_my_text));
                toAttachtxt.setText(getString(R.string.person_info_toAttach_my_text));
                // The save button starts invisible; setMenuVisible(true) reveals it after a
                // successful crop or a mark result.
                titleBarMenu.setVisibility(View.INVISIBLE);
                titleBarMenu.setText(R.string.text_save);
                titleBarMenu.setBackgroundResource(0);
                signatureContainer.setVisibility(View.VISIBLE);
                // The name row is hidden but stays enabled, because a tap on markModifyImgView in
                // self mode forwards a click to it to open the name editor.
                nameContainer.setEnabled(true);
                signatureContainer.setEnabled(true);
                signatureHintView.setEnabled(true);
                modifyNameFragment.setTitle(getResources().getString(R.string.personal_info_modifyNickName));
                accountTagView.setText(getResources().getString(R.string.personalinfo_account_my_tag));
                nameTagView.setText(getResources().getString(R.string.personal_info_mynickName));
                nameContentView.setTextColor(getResources().getColor(R.color.person_infor_edit_color));
                if (userLocal != null) {
                    accountContentView.setText(userLocal.getEmail());
                    nameContentView.setText(userLocal.getUserName());
                    // The header name is the user name when linkUser has one; otherwise it falls
                    // back to userLocal's getUserEmailBefor value.
                    if (!TextUtils.isEmpty(linkUser.getUserName())) {
                        vitalName.setText(userLocal.getUserName());
                    } else {
                        vitalName.setText(userLocal.getUserEmailBefor());
                    }
                    nameTxtView.setVisibility(View.GONE);
                    showSignature(userLocal.getSignature());
                }

                // Tapping the hint forwards the click to the signature row, whose handler opens
                // the signature editor.
                signatureHintView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signatureContainer.performClick();
                    }
                });
                break;
            case MODE_CONTACT:
                markModifyImgView.setVisibility(View.VISIBLE);
                markModifyTxtView.setVisibility(View.VISIBLE);
                titleBarMenu.setVisibility(View.VISIBLE);
                refuseContainer.setVisibility(View.VISIBLE);
                nameContainer.setVisibility(View.VISIBLE);
                markContainer.setVisibility(View.GONE);
                signatureIcon.setVisibility(View.GONE);
                markContentView.setTextColor(getResources().getColor(R.color.person_infor_edit_color));
                descriptionContentView.setTextColor(getResources().getColor(R.color.person_infor_edit_color));
                groupContentView.setTextColor(getResources().getColor(R.color.person_infor_edit_color));
                // The tag drives both the icon and the dialog: contactsGroup non-null gives tag
                // "add", the delete icon and a delete prompt; null gives the add icon and an add
                // prompt.
                if (contactsGroup != null) {
                    titleBarMenu.setTag("add");
                    groupContentView.setText(contactsGroup.getGroupName());
                } else {
                    titleBarMenu.setTag(null);
                    groupContentView.setText(null);
                }

                groupContainer.setVisibility(View.VISIBLE);
                // The label is cleared because the background drawable carries the add or delete
                // icon.
                titleBarMenu.setText("");
                if (titleBarMenu.getTag() == null) {
                    titleBarMenu.setBackgroundResource(R.drawable.detail_add);
                } else {
                    titleBarMenu.setBackgroundResource(R.drawable.detail_delete);
                }
                modifyNameFragment.setTitle(getResources().getString(R.string.personal_info_modifyMarkName));
                accountTagView.setText(getResources().getString(R.string.personalinfo_account_tag));
                nameTagView.setText(getResources().getString(R.string.personal_info_nickName));
                signatureContainer.setEnabled(true);
                signatureHintView.setEnabled(true);
                // The description row shows when the mark has a file name or a description text.
                // For example, an empty file name and describes "met at fair" hide the image but
                // show the row; a null mark leaves it hidden.
                if (linkUser != null) {
                    ContactMark mark = linkUser.getContactMark();
                    boolean showDescriptionView = false;
                    if (mark!=null){
                        if (!TextUtils.isEmpty(mark.getFilename())){
                            descriptionImage.setVisibility(View.VISIBLE);
                            showDescriptionView = true;
                        }else {
                            descriptionImage.setVisibility(View.GONE);
                            showDescriptionView = false;
                        }
                        if (!TextUtils.isEmpty(mark.getDescribes())){
                            descriptionContentView.setText(mark.getDescribes());
                            showDescriptionView = true;
                        }else {
                            descriptionContentView.setText("");
                        }
                    }
                    if (showDescriptionView){
                        descriptionContainer.setVisibility(View.VISIBLE);
                    }else {
                        descriptionContainer.setVisibility(View.GONE);
                    }
                    vitalName.setText(linkUser.getUserVirtualName());
                    if (!TextUtils.isEmpty(linkUser.getUserName())) {
                        nameContentView.setText(linkUser.getUserName());
                    } else {
                        // Without a user name the nickname row is hidden; it is also disabled in
                        // contact mode so taps do not open the name editor.
                        nameContainer.setVisibility(View.GONE);
                    }
                    nameContainer.setEnabled(false);
                    markContentView.setText(linkUser.getMarkName());
                    accountContentView.setText(linkUser.getEmail());
                    nameContentView.setText(linkUser.getUserName());
                    showSignature(linkUser.getSignature());
                }
                break;

            default:
                break;
        }
    }

    /**
     * The fragment is created once and shown by the name row's click, which replaces it into
     * personal_modify_page and adds it to the back stack so Back removes it.
     */
    private void initFragments() {
        fragmentManager = getSupportFragmentManager();

        modifyNameFragment = new PersonalModifyNamFragment();
    }

    private void bindListeners() {
        // Keeps the header background height following the scroll position; removed again in
        // onDestroy.
        headIcon.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        signatureWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https:")) {
                    startActivity(HtmlActivity.newIntent(currentActivity, url, "", false));
                }
                return true;
            }
        });
        titleBarMenu.setOnClickListener(this);
        titleBarBack.setOnClickListener(this);
        markContainer.setOnClickListener(this);
        // Tapping the description row behaves like tapping the mark edit icon, which opens
        // PersonModifyMarkActivity in contact mode.
        descriptionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markModifyImgView.performClick();
            }
        });
        toEmail.setOnClickListener(this);
        toAttach.setOnClickListener(this);
        toMeet.setOnClickListener(this);
        headIcon.setOnClickListener(this);
        nameContainer.setOnClickListener(this);
        signatureContainer.setOnClickListener(this);
        markModifyImgView.setOnClickListener(this);


        // Opens group selection for this contact; onEventContactsEvent applies a group change when
        // a matching modify event arrives.
        groupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_likMan_tag",linkUser);
                openActivity(ContactGroupSelListActivity.class, bundle);
            }
        });


        // beforeTextChanged receives the text as it was before each change; only non-empty trimmed
        // values are copied into linkUser's mark name.
        markContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String newMarkName = s.toString().trim();
                if (!TextUtils.isEmpty(newMarkName)) {
                    if (linkUser !=null){
                        linkUser.setMarkName(newMarkName);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Copies the shown address and shows a toast at the top; returning false leaves the long
        // click unconsumed.
        accountContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TextCustomUtils.copyToClipboard(accountContentView.getText().toString(),PersonalActivity.this);
                Toast toast = Toast.makeText(PersonalActivity.this, getString(R.string.title_email_address_copy), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                return false;
            }
        });
        // Unchecking adds the contact to the blacklist and checking removes it; nothing happens
        // before linkUser is loaded or while refreshViews sets the switch.
        refuseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (linkUser == null || ignoreSwitchChange) {
                    return;
                }
                // The explanatory dialog appears only on the first uncheck ever, because the
                // SpCache flag is cleared before showing it.
                if (!isChecked && SpCache.getBoolean("SP_FIRST_EMAILREFUSE_SILENT_KEY", true)) {
                    // 第一次显示
                    SpCache.putBoolean("SP_FIRST_EMAILREFUSE_SILENT_KEY", false);
                    if (confirmDialog == null) {
                        confirmDialog = new MyDialogConfirm(currentActivity, R.style.framedialog);
                    }
                    confirmDialog.show();
                    confirmDialog.setTitle(getString(R.string.dialog_mailrefuse_title_txt))
                            .setContent(getString(R.string.dialog_mailrefuse_content_txt))
                            .getHeadImage().setImageResource(R.drawable.tips_reject);
                    confirmDialog.setShowKnown(true);
                }
                // The blacklist write and the MailMsgUpdateEvent post run on a background thread,
                // using the final isChecked value captured from the callback.
                new AsyncTask<Boolean, Void, String>() {

                    @Override
                    protected String doInBackground(Boolean... params) {
                        if (!isChecked) {
                            //不接收邮件，即加入邮件黑名单
                            MessageLocalController.getInstance(getApplication()).addToBlacklist(userLocal, linkUser.getEmail());
                            EventBus.getDefault().post(new MailMsgUpdateEvent(linkUser, MailMsgUpdateEvent.ACTION_MAIL_UPDATE_LAHEI));
                        } else {
                            MessageLocalController.getInstance(getApplication()).removeFromBlacklist(userLocal, linkUser.getEmail());
                            EventBus.getDefault().post(new MailMsgUpdateEvent(linkUser, MailMsgUpdateEvent.ACTION_MAIL_UPDATE_NO_LAHEI));
                        }
                        return null;
                    }
                }.execute();
            }
        });

    }

    /**
     * Loads the styled HTML with an empty base URL; a null signature is concatenated as the text
     * "null".
     */
    private void showSignature(String signature) {
        signatureWebView.loadDataWithBaseURL("",htmlStyle + signature,"text/html","utf-8",null);
    }

    /**
     * In contact mode each stop writes the edited mark and name locally, including when leaving
     * for another screen such as the mark editor.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mode==MODE_CONTACT) {
            saveProfile();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the scroll listener registered in bindListeners before the activity goes away.
        headIcon.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Camera, gallery and picker results all lead to startCrop writing into localHeadPath; the
     * crop result then updates the portrait; cancelled results are ignored first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED)
            return;
        // A successful crop is only applied when the output file exists; it sets the portrait path
        // on both users, decodes a bitmap scaled to the icon width and shows the save button.
        if (requestCode == cropRequestCode && resultCode == RESULT_OK) {
            if (new File(localHeadPath).exists()) {
                if (linkUser != null) {
                    linkUser.setPortraitPath(localHeadPath);
                }
                userLocal.setPortraitPath(localHeadPath);
                Log.info(logTag, "selectHeadPath:" + localHeadPath);
                Bitmap bitmap = ImageUtils.decodeScaledBitmap(localHeadPath, headIcon.getWidth());
                headIcon.setImageBitmap(bitmap);
                portraitChanged = true;
                setMenuVisible(true);
            }
        }else  if (requestCode == ResultCode.SELECT_CAMER) {
            if (data != null && data.getData() != null) {
                startCrop(data.getData(), Uri.fromFile(new File(localHeadPath)));
            } else {
                startCrop(Uri.fromFile(new File(Constant.CACHE_DIR + "temp.jpg")), Uri.fromFile(new File(localHeadPath)));
            }
        } else if (requestCode == ResultCode.SELECT_CUSTOM_PTHOTOS && resultCode == ResultCode.SELECT_MULTY_PTHOTOS) {
            if (data == null) {
                ToastUtil.showShortToast(this,getString(R.string.tip_image_select_failing));
            } else {
                List<String> pathList = data.getStringArrayListExtra("key_photos_extra");
                if (pathList.size() > 0) {
                    startCrop(Uri.fromFile(new File(pathList.get(0))), Uri.fromFile(new File(localHeadPath)));
                }
            }
        } else if (requestCode == ResultCode.SELECT_CUSTOM_CAMERA && resultCode == TakePhotoActivity.RESULT_CODE) {
          if (data == null) {
                ToastUtil.showShortToast(this,getString(R.string.tip_image_select_failing));
          } else {
              String path = data.getStringExtra("key_capture_img_path");
              File file = new File(path);
              if (file.exists()) {
                  startCrop(Uri.fromFile(file), Uri.fromFile(new File(localHeadPath)));
              } else {
                  ToastUtil.showShortToast(this,getString(R.string.tip_image_select_failing));
              }
        }
        } else if (requestCode == ResultCode.SELECT_PHOTO) {
            if (data != null && data.getData() != null) {
                startCrop(data.getData(), Uri.fromFile(new File(localHeadPath)));
            } else {
                Toast.makeText(this, getString(R.string.tip_image_select_failing), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PersonModifyMarkActivity.REQUEST_CODE) {
            // 设置信息页的备注名称
            if (data != null) {
                // The mark name is replaced by the returned rname when it is empty or differs,
                // e.g. "Bob" with rname "Robert" becomes "Robert"; the handler then reloads the
                // screen from storage.
                ContactMark mark = (ContactMark) data.getSerializableExtra("extra_contactmark_seriable");
                if (mark != null) {
                    linkUser.setContactMark(mark);
                    if (TextUtils.isEmpty(linkUser.getMarkName()) || !linkUser.getMarkName().equals(mark.getRname())) {
                        linkUser.setMarkName(mark.getRname());
                    }
                    setMenuVisible(true);
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Only the completion callback acts: it sets the loaded bitmap on the target view when one is
     * given.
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

    /**
     * 同步对方详情信息
     */
    private void fetchContactDetail(String email) {
        // An empty address shows a toast and sends no request.
        if (TextUtils.isEmpty(email)) {
         Toast.makeText(PersonalActivity.this, getString(R.string.tip_not_email_address), Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpUtils.post(Constant.BASE_URL + "/secret/findContacts")
                .tag(logTag).params("toemail", email)
                .setCertificates(new InputStream[0]).execute(new GsonCallback<ContactDetailModel>(ContactDetailModel.class, getApplication()) {
            @Override
            public void onResponse(boolean isFromCache, ContactDetailModel contactDetailModel, Request request, @Nullable Response response) {
                // Responses arriving before linkUser is loaded, or without a body or email, are
                // dropped.
                if (linkUser == null) {
                    return;
                }
                if (contactDetailModel == null) {
                    return;
                }
                if (linkUser == null) {
                    return;
                }
                if (TextUtils.isEmpty(contactDetailModel.email)) {
                    return;
                }
                // The response email is lowercased and compared with contentEquals, so a stored
                // address only matches if it is exactly that lowercase text.
                String toEmail = contactDetailModel.email.toLowerCase();
                if (toEmail.contentEquals(userLocal.getEmail())) {
                    userLocal.setPortraitPath(contactDetailModel.portraitPath);
                    userLocal.setThumbnail(contactDetailModel.thumbnail);
                    userLocal.setRole(contactDetailModel.role);
                    userLocal.setUserName(contactDetailModel.userName);
                    userLocal.setMarkName("");
                    linkUser.setUserName(contactDetailModel.userName);
                    linkUser.setRole(contactDetailModel.role);
                    linkUser.setPortraitPath(contactDetailModel.portraitPath);
                    linkUser.setThumbnail(contactDetailModel.thumbnail);
                    // Example: snapshot "A", stored "A", server "B" gives "B" everywhere and a new
                    // snapshot "B"; if the user had changed it to "C", the server value is
                    // ignored.
                    if (TextUtils.isEmpty(userLocal.getSignature()) || originalSignature.equals(userLocal.getSignature())) {
                        userLocal.setSignature(contactDetailModel.signature);
                        linkUser.setSignature(contactDetailModel.signature);
                        originalSignature = linkUser.getSignature();
                        MyApplication.getInstance().getCurrentUser().setSignature(contactDetailModel.signature);
                    }
                    ((MyApplication)getApplication()).getTaskWorker().enqueue(new SaveUserHandler(userLocal,
                            getApplicationContext()));
                } else if (toEmail.contentEquals(linkUser.getEmail())) {
                    linkUser.setUserName(contactDetailModel.userName);
                    linkUser.setRole(contactDetailModel.role);
                    if (!TextUtils.isEmpty(contactDetailModel.signature)) {
                        linkUser.setSignature(contactDetailModel.signature);
                    }
                    linkUser.setPortraitPath(contactDetailModel.portraitPath);
                    linkUser.setThumbnail(contactDetailModel.thumbnail);

                }
                ((MyApplication)getApplication()).getTaskWorker().enqueue(new SaveUserHandler(linkUser,getApplicationContext()));
            }
        });
    }

    /**
     * Stores the flag and applies it to the title menu at once.
     */
    public void setMenuVisible(boolean visible) {
        menuVisible = visible;
        updateMenuVisibility();
    }
    /**
     * Uploads the image at linkUser's portrait path, which a crop sets to localHeadPath, then
     * posts the returned network path with the profile fields in a synchronous request inside the
     * success callback.
     */
    private void uploadPortrait() {
        final String headPath = linkUser.getPortraitPath();
        final String uploadKey = linkUser.generateQiniuUploadKey(headPath);
        Log.info(logTag, "upload localHeadPath:" + headPath + ";key:" + uploadKey);
        FileUpdownController.getInstance(getApplication()).uploadImage(headPath
                , uploadKey, true, new FileUpdownController.NettyFileSendListener() {
            @Override
            public void onSuccess(Message msg, String failKey, String failPath, Object beanObject, Object eventObject) {
                if (msg != null) {
                    // The upload result carries the network path in msg.obj.
                    String netPath = msg.obj.toString();
                    // 服务端修改头像
                    HashMap<String, String> postMap = new HashMap<>();
                    postMap.put("userId", "" + userLocal.getUserId());
                    postMap.put("phoneType", "Android");
                    postMap.put("email", userLocal.getEmail());
                    postMap.put("userName", userLocal.getUserName());
                    postMap.put("portraitPath", netPath);
                    postMap.put("signature",userLocal.getSignature());
                    ResultHead<JsonElement> rsp = OKhttpController.getInstance().
                            postFormWithTokenSync(logTag, Constant.BASE_URL,
                                    "/secret/updateUserByUserId", postMap);
                    hideProgress();
                    if (rsp.getCode() == 0) {
                        // On code 0 the body is the server's portrait path; an empty value keeps
                        // the local path on both users.
                        String portraitPath = rsp.getBody().getAsString();
                        if (!TextUtils.isEmpty(portraitPath)) {
                            if (linkUser != null) {
                                linkUser.setPortraitPath(portraitPath);
                            }
                            if (userLocal != null) {
                                userLocal.setPortraitPath(portraitPath);
                            }
                        }
                        if (linkUser != null) {
                            SaveUserHandler handler = new SaveUserHandler(linkUser,
                                    getApplicationContext());
                            // Both records are written to the database before the screen closes.
                            handler.setWriteToDb(true);
                            MyApplication.getInstance().getTaskWorker().enqueue(handler);
                        }
                        if (userLocal != null) {
                            SaveUserHandler handler = new SaveUserHandler(userLocal,
                                    getApplicationContext());
                            handler.setWriteToDb(true);
                            MyApplication.getInstance().getTaskWorker().enqueue(handler);
                        }
                        // runOnUiThread runs finish on the main thread whichever thread delivers
                        // this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    } else {
                        // A non-zero code keeps the screen open with an error toast.
                        ToastUtil.showLongToast(currentActivity, ""
                                + getString(R.string.update_personalinfo_toserver_errorinfo));
                        return;
                    }
                }
            }

            @Override
            public void onFailure(String failKey, String failPath, Object beanObject, Object eventObject) {
                // Upload failure hides the progress and shows the same error toast as a rejected
                // update.
                hideProgress();
                ToastUtil.showLongToast(currentActivity, ""
                        + getString(R.string.update_personalinfo_toserver_errorinfo));
            }

            @Override
            public void onProgress(String s, boolean b, Long aLong, int i, Object beanObject, Object eventObject) {

            }
        });
    }
    /**
     * INVISIBLE keeps the menu's layout space, so the title bar does not shift when the button
     * appears.
     */
    private void updateMenuVisibility() {
        if (menuVisible) {
            titleBarMenu.setVisibility(View.VISIBLE);
        } else {
            titleBarMenu.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Self mode posts the profile to the server and closes on success; every other mode only
     * writes the edited mark and name locally.
     */
    private void saveProfile() {
        switch (mode) {
            case MODE_SELF:
                showProgress(getString(R.string.tip_commiting));
                // The name comes from the name row's text, trimmed, and is copied onto linkUser
                // too.
                userLocal.setUserName(nameContentView.getText().toString().trim());
                linkUser.setUserName(userLocal.getUserName());
                if (portraitChanged) {
                    uploadPortrait();
                }else{
                    PostRequest request = OkHttpUtils.post(Constant.BASE_URL + "/secret/updateUserByUserId")
                            .tag(logTag)
                            .params("userId", "" + userLocal.getUserId())
                            .params("phoneType", "Android")
                            .params("email", userLocal.getEmail())
                            .params("userName", nameContentView.getText().toString().trim())
                            .params("portraitPath", "")
                            .params("signature",userLocal.getSignature());
                    request.setCertificates(new InputStream[0])
                                    .execute(new GsonCallback<LinkUser>(LinkUser.class,getApplication()){
                                        @Override
                                        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                                            super.onError(isFromCache, call, response, e);
                                            hideProgress();
                                            ToastUtil.showLongToast(currentActivity, ""
                                                    + getString(R.string.update_personalinfo_toserver_errorinfo));
                                        }

                                        @Override
                                        public void onResponse(boolean isFromCache, LinkUser linkUser, Request request, @Nullable Response response) {
                                            hideProgress();
                                            SaveUserHandler handler = new SaveUserHandler(userLocal,
                                                    getApplicationContext());
                                            handler.setWriteToDb(true);
                                            MyApplication.getInstance().getTaskWorker().enqueue(handler);
                                            SaveUserHandler linkUserHandler = new SaveUserHandler(linkUser,
                                                    getApplicationContext());
                                            linkUserHandler.setWriteToDb(true);
                                            MyApplication.getInstance().getTaskWorker().enqueue(linkUserHandler);
                                            finish();
                                        }
                                    });
                }
                break;
            default:
                // When the contact's address also has a local user record, its mark name is
                // updated to match and written as well.
                if (linkUser != null) {
                    linkUser.setMarkName(markContentView.getText().toString().trim());
                    linkUser.setUserName(nameContentView.getText().toString().trim());
                    SaveUserHandler handler = new SaveUserHandler(linkUser, getApplicationContext());
                    handler.setWriteToDb(true);
                    MyApplication.getInstance().getTaskWorker().enqueue(handler);

                    UserLocal localUser = PersonController.getInstance(MyApplication.getInstance()).getLocalUserByEmail(linkUser.getEmail());
                    if (localUser != null) {
                        localUser.setMarkName(linkUser.getMarkName());
                        SaveUserHandler selfHandler = new SaveUserHandler(localUser, getApplicationContext());
                        selfHandler.setWriteToDb(true);
                        MyApplication.getInstance().getTaskWorker().enqueue(selfHandler);
                    }
                }
                break;
        }
    }

    /**
     * Marks the contact deleted in the signed-in user's contacts, with its group code when known,
     * posts a delete event and reloads the screen without a server fetch.
     */
    private void deleteContact() {
        ContactsInfo contactsInfo = new ContactsInfo();
        contactsInfo.setEmail(linkUser.getEmail());
        if (contactsGroup != null) {
            contactsInfo.setGroupCode(contactsGroup.getGroupCode());
        }
        ContactsController.getInstance().markContactDeleted(contactsInfo, userLocal.getEmail());
        List<ContactsInfo> infos = new ArrayList<>();
        infos.add(contactsInfo);
        ContactsEvent contactsEvent = new ContactsEvent(ContactUpdateEnum.contactInfo_delete);
        contactsEvent.setContactsInfos(infos);
        EventBus.getDefault().post(contactsEvent);
        handler.sendEmptyMessage(0);
    }

    /**
     * A contact without a group is saved under group code "0", named by its virtual name and
     * flagged with isUpdate 1 before the add event is posted.
     */
    private void addContact() {

        ContactsInfo contactsInfo = new ContactsInfo();
        contactsInfo.setEmail(linkUser.getEmail());
        if (contactsGroup != null) {
            contactsInfo.setGroupCode(contactsGroup.getGroupCode());
        }else {
            contactsInfo.setGroupCode("0");
        }
        contactsInfo.setUserName(linkUser.getUserVirtualName());
        contactsInfo.setIsUpdate(1);
        ContactsController.getInstance().saveContact(contactsInfo, userLocal.getEmail());
        ContactsEvent contactsEvent = new ContactsEvent(ContactUpdateEnum.contactInfo_add);
        List<ContactsInfo> infos = new ArrayList<>();
        infos.add(contactsInfo);
        contactsEvent.setContactsInfos(infos);
        EventBus.getDefault().post(contactsEvent);
        handler.sendEmptyMessage(0);
    }

    /**
     * The parameter shadows the mode field: 1 builds the two-item photo-source chooser, 2 builds
     * the one-item add or delete prompt.
     */
    private void showActionDialog(final int mode) {
        if (mode == 1) {
            if (standDialog==null){
                standDialog = new StandDialog(PersonalActivity.this, R.style.framedialog);
            }
            // The first item opens the camera and the bottom item opens the gallery.
            String[] items = new String[]{getString(R.string.btn_tv_photograph), getString(R.string.text_image_select)};
            standDialog.setTitleText(getString(R.string.title_change_image)).setMode(2).setTexts(items);
            standDialog.setClickListener(new StandDialog.BottomStandDilogListener() {
                @Override
                public void onItem0Clicked(View view) {
                    openCamera();
                }

                @Override
                public void onBottomClicked(View view) {
                    openGallery();
                }
            });
            standDialog.show();
        } else if (mode == 2) {
            if (standDialog==null){
                standDialog = new StandDialog(PersonalActivity.this,R.style.framedialog);
            }
            String[] items = new String[]{getString(R.string.btn_tv_photograph)};
            // A null tag means the contact is not added yet, so the prompt offers adding;
            // confirming sets the tag, marks linkUser as linked and posts add events.
            if (titleBarMenu.getTag() == null) {
                items[0] = getString(R.string.popup_window_addperson_text);
                standDialog.setTitleText(getString(R.string.new_pop_add));
            } else {
                items[0] = getString(R.string.popup_window_delperson_text);
                standDialog.setTitleText(getString(R.string.new_pop_del));
            }
            standDialog.setMode(1).setTexts(items);
            standDialog.setClickListener(new StandDialog.BottomStandDilogListener() {
                @Override
                public void onBottomClicked(View view) {
                    if (titleBarMenu.getTag() == null) {
                        titleBarMenu.setTag("add");
                        linkUser.setInLink(true);
                        addContact();
                        EventBus.getDefault().post(new LinkUserLocalUpdateEvent(linkUser, LinkUserLocalUpdateEvent.LINKUSER_UPDATE_ADD));
                    } else {
                        titleBarMenu.setTag(null);
                        deleteContact();
                    }
                }
            });
            standDialog.show();
        }
    }

    private void openCamera() {
        // With camera permission already granted the custom camera starts at once; otherwise
        // PermissionsManager asks first and starts it only on grant.
        int checkSelfPermissionCamera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (checkSelfPermissionCamera == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(TakePhotoActivity.createIntent(currentActivity), ResultCode.SELECT_CUSTOM_CAMERA);
        } else {
            PermissionsManager.getInstance().requestPermissions(this,new String[]{Manifest.permission.CAMERA},new PermissionsResultAction(){
                @Override
                public void onGranted() {
                    startActivityForResult(TakePhotoActivity.createIntent(currentActivity), ResultCode.SELECT_CUSTOM_CAMERA);

                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(currentActivity, getString(R.string.tip_need_camear), Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    private void openGallery() {
        // 打开图库选择图片
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
            PermissionsManager.getInstance().requestPermissions(this,new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE},new PermissionsResultAction(){
                @Override
                public void onGranted() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("select_mode",0);
                    bundle.putBoolean("extra_need_tuya",false);
                    bundle.putBoolean("is_show_camera",false);
                    bundle.putBoolean("is_show_video",false);
                    openActivityForResult(PhotoPickerActivity.class, ResultCode.SELECT_CUSTOM_PTHOTOS, bundle);
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(currentActivity, getString(R.string.tip_need_open_camera_permissions), Toast.LENGTH_SHORT).show();

                }
            });
        }else {
            Bundle bundle = new Bundle();
            bundle.putInt("select_mode",0);
            bundle.putBoolean("extra_need_tuya",false);
            bundle.putBoolean("is_show_camera",false);
            bundle.putBoolean("is_show_video",false);
            openActivityForResult(PhotoPickerActivity.class, ResultCode.SELECT_CUSTOM_PTHOTOS, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_bar_back:
                finish();
                break;
            // In contact mode the menu opens the add/delete prompt; in self mode it is the save
            // button.
            case R.id.title_bar_menu:
                if (mode != MODE_SELF) {
                    showActionDialog(2);
                    break;
                } else {
                    saveProfile();
                }
                break;
            case R.id.headIcon:
                // Nothing happens unless the portrait path is valid; self mode then offers a new
                // picture, contact mode shows the portrait in a full-width dialog.
                if (!StringUtils.isInvalidPath(linkUser.getPortraitPath())) {
                    if (mode == MODE_SELF) {
                        showActionDialog(1);
                    } else {
                        final Dialog showImgDialog = new Dialog(this, R.style.DialogImager);
                        View view = View.inflate(this, R.layout.dialog_imagerview, null);
                        PhotoView photoView = (PhotoView) view
                                .findViewById(R.id.iv_dialog);

                        showImgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除对话框标题
                        showImgDialog.setContentView(view);
                        Window window = showImgDialog.getWindow();
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        Display defaultDisplay = window.getWindowManager().getDefaultDisplay();
                        // The background behind the dialog is fully dimmed, and the dialog spans
                        // the display width and the full height.
                        layoutParams.dimAmount = 1.0f;
                        layoutParams.width = defaultDisplay.getWidth(); //设置宽度
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        window.setAttributes(layoutParams);

                        // Tapping on the photo or outside it dismisses the dialog.
                        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                            @Override
                            public void onPhotoTap(View view, float x, float y) {
                                showImgDialog.dismiss();
                            }

                            public void onOutsidePhotoTap() {
                                showImgDialog.dismiss();
                            }
                        });
                        ImageLoadProxy.displayImage(linkUser.getPortraitPath(), photoView);
                        showImgDialog.show();
                    }
                }
                break;
            case R.id.signatureContainer:
                // 跳转编辑签名
                if (mode != MODE_CONTACT && userLocal != null) {
                    startActivityForResult(HtmlEditActivity.createIntent(this, userLocal.getSignature()),ResultCode.SELECT_HTML_EDIT);
                }
                break;
            case R.id.mark_modify_imgView:
                // Self mode opens the name editor through the name row; contact mode opens the
                // mark editor, whose result is handled in onActivityResult.
                if (mode == MODE_SELF) {
                    nameContainer.performClick();
                } else {
                    startActivityForResult(PersonModifyMarkActivity.createIntent(this, linkUser), PersonModifyMarkActivity.REQUEST_CODE);
                }
                break;
            case R.id.toEmail://新建邮件
                // Self mode opens a blank compose screen; contact mode opens the chat with the
                // contact, and CLEAR_TOP reuses an existing chat instance in the task.
                if (mode == MODE_SELF) {
                    Intent intent = new Intent(currentActivity,WriteEmailActivity.class);
                    startActivity(intent);
                } else {
                    if (linkUser != null) {
                        Intent intent = MailChattingActivity.getStartIntent(this, mailAccount, linkUser.getEmail().trim(), 0L);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.toAttach:
                Bundle bundle = new Bundle();
                bundle.putString("extra_attach_email", linkUser.getEmail());
                bundle.putInt("extra_key_attach_type", 1);
                openActivity(AttachActivity.class,bundle);
                break;
            case R.id.toMeet:

                // The meeting list holds the contact (when loaded) and a minimal LinkUser for the
                // signed-in user built from its email and virtual name.
                List<LinkUser> groupLinkerList = new ArrayList<>();
                if (linkUser != null) {
                    groupLinkerList.add(linkUser);
                }
                LinkUser singleUser = new LinkUser();
                singleUser.setEmail(userLocal.getEmail());
                singleUser.setUserName(userLocal.getUserVirtualName());
                groupLinkerList.add(singleUser);
                new FastMeetTask(this, groupLinkerList).execute();
                break;

            case R.id.nameContainer:
                // The fragment starts from the name row's current text under the nickname title.
                modifyNameFragment.setTitle(getResources().getString(R.string.personal_info_modifyNickName));
                modifyNameFragment.setInitialText(nameContentView.getText().toString());
                fragmentManager.beginTransaction().replace(R.id.personal_modify_page, modifyNameFragment).addToBackStack(null).commit();
                break;
            case R.id.markContainer:
                startActivityForResult(PersonModifyMarkActivity.createIntent(this, linkUser), PersonModifyMarkActivity.REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * The Boolean parameter passes through the background step unchanged and tells the
     * post-execute step whether to fetch server details.
     */
    private class InitDataTask extends SafeTask<Boolean, Integer, Boolean> {


        @Override
        protected Boolean doInBackgroundSafely(Boolean... params) throws Exception {

            // The fields are assigned on the background thread and read by refreshViews on the
            // main thread once the task posts back.
            PersonDetailModel personDetailModel = PersonController.getInstance(getApplicationContext()).getPersonDetail(accountEmail, userLocal.getEmail());
            linkUser = personDetailModel.linkUser;
            contactsGroup = personDetailModel.contactsGroup;
            // An address with no stored contact gets a new LinkUser holding only the email, which
            // is queued for saving.
            if (linkUser==null){
                linkUser =new LinkUser();
                linkUser.setEmail(accountEmail);
                ((MyApplication) getApplication()).getTaskWorker().enqueue(new SaveUserHandler(linkUser, getApplicationContext()));
            }
            localHeadPath = linkUser.generateLocalPath();
            // Opening one's own address forces self mode whatever the intent requested.
            if (linkUser.getEmail().equals(userLocal.getEmail())) {
                mode = MODE_SELF;
            }
            MessageLocalController messageLocalController =MessageLocalController.getInstance(getApplication());
            List<String> userList = messageLocalController.loadBlacklist(userLocal);
            // The contact counts as refused when its exact email string is in the loaded
            // blacklist.
            refused = userList.contains(linkUser.getEmail());
            return params[0];
        }

        @Override
        protected void onPostExecuteSafely(Boolean aBoolean, Exception e) throws Exception {
            super.onPostExecuteSafely(aBoolean, e);
            // Views refresh first, then the first run requests server details, whose result is
            // stored but not redrawn until a later reload.
            refreshViews();
            if (aBoolean) {
                fetchContactDetail(accountEmail);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventContactsEvent(ContactsEvent contactsEvent) {
        // Only modify events whose first contact has this email and that carry a group are
        // applied; the group code comes from that contact entry.
        if (contactsEvent.contactUpdateEnum == ContactUpdateEnum.contactInfo_modify) {
            List<ContactsInfo> infos = contactsEvent.getContactsInfos();
            if (infos != null && infos.size() > 0) {
                if (infos.get(0).getEmail().equals(linkUser.getEmail()) && contactsEvent.getContactsGroup() != null) {
                    contactsGroup = contactsEvent.getContactsGroup();
                    contactsGroup.setGroupCode(infos.get(0).getGroupCode());
                    groupContentView.setText(contactsGroup.getGroupName());
                    titleBarMenu.setTag("add");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventUserLocalUpdate(UserLocalUpdateEvent userLocalUpdateEvent) {
        // Reloads when the updated local user has the contact's email; events before linkUser is
        // loaded are ignored.
        if (userLocalUpdateEvent.userLocal==null){
            return;
        }
        if (linkUser ==null){
            return;
        }
        if (userLocalUpdateEvent.userLocal.getEmail().contentEquals(linkUser.getEmail())) {
            handler.sendEmptyMessage(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent linkUserLocalUpdateEvent) {
        // Only modify actions count, so the add event this screen posts after adding a contact
        // does not trigger a reload here.
        if (linkUserLocalUpdateEvent.action != LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY || linkUserLocalUpdateEvent.linkUser == null) {
            return;
        }
        if (linkUser ==null){
            return;
        }

        if (linkUserLocalUpdateEvent.linkUser.getEmail().contentEquals(linkUser.getEmail())) {
            handler.sendEmptyMessage(0);
        }
    }

/**
 * Stretches the header background while the icon is still below the top. Example: icon top 200,
 * scrollY 50, icon height 100 gives 150 + 100 = 250; at scrollY 0 or past the icon the height is
 * just 100.
 */
private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
    @Override
    public void onScrollChanged() {
        int beyondTop = headIcon.getTop() - scrollView.getScrollY();
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) headerBg.getLayoutParams();
        if (beyondTop > 0 && scrollView.getScrollY() > 0) {
            param.height = beyondTop + headIcon.getHeight();
        } else {
            param.height = headIcon.getHeight();
        }
        headerBg.setLayoutParams(param);
    }
};

}
