/*
 * Add-mail-account screen: the user types an email address and password, gets address completions,
 * and taps save to start a login through LogController. Completions come from emailHistory, which
 * loadEmailSuggestions fills from saved addresses and domain suffixes before the views are bound.
 * A new address is queued for saving when the field loses focus. attemptLogin stores the trimmed
 * email and password in fields that the listener callbacks and the popup buttons read later, so
 * they reflect the last attempt, not the current field text. Errors from the controller open a
 * bottom popup that leads to a help web page or to manual settings, which gets the last config
 * object reported through onStatusChanged.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fsck.k9.Account;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.AutoEamilTextAdapter;
import com.fendanix.hiibook.config.BigData;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.controller.CommonDbController;
import com.fendanix.hiibook.controller.LogController;
import com.fendanix.hiibook.controller.LoginListener;
import com.fendanix.hiibook.entitys.EmailRemberBean;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;
import com.fendanix.hiibook.tasks.DbUpdateObjHandler;
import com.fendanix.hiibook.utils.EmailUtils;
import com.fendanix.hiibook.utils.ScreenUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.Tongji;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddAccountActivity extends BaseActivity implements
        View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Tip types passed to showLoginTip; each one picks which popup entries are visible and which
     * bottom text is shown.
     */
    public static final int TIP_AUTH_AND_CONFIG = 0xf001;
    public static final int TIP_AUTH_CODE = 0xf002;
    public static final int TIP_CONFIG = 0xf003;

    /**
     * Bundle keys read by WebViewActivity when the auth-code help page is opened from the popup.
     */
    public static final String EXTRA_HELP_WEB_URL = "HELP_WEB_URL";
    public static final String EXTRA_HELP_WEB_TITLE = "HELP_WEB_TITLE";

    // 标题控件
    private Button backButton, menuButton, helpButton;
    private TextView titleView;

    // 帐号密码输入框
    private EditText passwordEdit;
    private AutoCompleteTextView emailEdit;
    private ImageView clearEmailButton, togglePasswordButton;
    private AutoEamilTextAdapter emailAdapter;

    private final String TAG = "AddAccountActivity";

    private RelativeLayout rootLayout;

    // 邮件地址后缀 最大条数
    private final int maxSuggestions = 10;

    // 已保存的邮箱地址和邮箱后缀
    private List<String> emailHistory = new ArrayList<String>();

    /**
     * Created lazily on the first showLoginTip call and then reused, so its content view and
     * listeners persist across later errors.
     */
    public PopupWindow loginTipWindow = null;

    /**
     * Set only by attemptLogin; the email is trimmed and lower-cased there, the password only
     * trimmed.
     */
    private String email, password;

    /**
     * Stays null until attemptLogin gets past input, network and duplicate checks, which is why
     * the text watcher, back key and onDestroy null-check it.
     */
    private LogController loginController;

    /**
     * Last object delivered by onStatusChanged; forwarded as "KEY_CONFIG" to manual settings only
     * when non-null, so it must be Serializable.
     */
    private Object configObject;

    /**
     * Plain explicit intent with no extras; the screen needs no input from its caller.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AddAccountActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_account_addnew);
        // Suggestions are loaded before the listeners exist, so emailHistory is complete before
        // the text watcher can call updateSuggestions.
        loadEmailSuggestions();
        initViews();
        // Must follow initViews, because every listener registration dereferences views found
        // there.
        bindListeners();
    }

    private void initViews() {
        View headerView = this.findViewById(R.id.main_title);
        backButton = (Button) headerView.findViewById(R.id.back);
        titleView = (TextView) headerView.findViewById(R.id.title);
        menuButton = (Button) headerView.findViewById(R.id.menu);
        helpButton = (Button) findViewById(R.id.btn_help);
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        emailAdapter = new AutoEamilTextAdapter(this);
        emailEdit = (AutoCompleteTextView) findViewById(R.id.email_edit);
        emailEdit.setAdapter(emailAdapter);
        emailEdit.setDropDownBackgroundResource(R.drawable.drop_down_bg_color);
        // A threshold of one lets the dropdown open after the first typed character.
        emailEdit.setThreshold(1);
        passwordEdit = (EditText) findViewById(R.id.pass_edit);

        headerView.setBackgroundResource(R.drawable.main_title_bg);
        backButton.setBackgroundResource(R.drawable.button_personal_mdfback_sel);
        titleView.setText(getResources().getString(
                R.string.addNewAccount_title));
        menuButton
                .setBackgroundResource(R.drawable.button_personal_mdfsave_sel);
        menuButton.setVisibility(View.VISIBLE);

        clearEmailButton = (ImageView) findViewById(R.id.account_clear);
        togglePasswordButton = (ImageView) findViewById(R.id.pass_see);
    }

    private void bindListeners() {
        helpButton.setOnClickListener(this);
        togglePasswordButton.setOnClickListener(this);
        clearEmailButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        titleView.setOnClickListener(null);

        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the clear icon is hidden and the typed address is considered for
                // saving; checkEmail returning null is treated as a valid address here.
                if(!hasFocus){
                    clearEmailButton.setVisibility(View.INVISIBLE);
                    String str = emailEdit.getText().toString().trim();
                    if(EmailUtils.checkEmail(str) == null && !emailHistory.contains(str)){
                        /**
                         * Save email
                         */
                        emailHistory.add(str);
                        EmailRemberBean bean = new EmailRemberBean();
                        bean.setEmail(str);
                        DbUpdateObj obj = new DbUpdateObj();
                        // The bean travels inside a Message and the update is queued on the
                        // application's task worker with the message type 1011 as it stands.
                        obj.setMsgType(1011);
                        Message msg = new Message();
                        msg.obj = bean;
                        obj.setMsg(msg);
                        ((MyApplication) getApplication()).getTaskWorker().enqueue(
                                new DbUpdateObjHandler(getApplicationContext(),obj));
                    }
                }else{
                    // On focus gain the clear icon appears only when there is text to clear.
                    if(TextUtils.isEmpty(emailEdit.getText().toString())){
                        clearEmailButton.setVisibility(View.INVISIBLE);
                    }else clearEmailButton.setVisibility(View.VISIBLE);
                }
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String email = s.toString();

                // The password hint switches per keystroke, depending on whether isAuthCodeEmail
                // accepts the address typed so far.
                if (EmailUtils.isAuthCodeEmail(email)) {
                    passwordEdit.setHint(getString(R.string.login_password_key_hint));
                } else {
                    passwordEdit.setHint(getString(R.string.login_password_hint));
                }

                // The suggestion list is rebuilt from scratch on every change: cleared, refilled
                // by updateSuggestions, then the adapter is notified and the dropdown reopened
                // while the field is on screen.
                emailAdapter.getItems().clear();
                updateSuggestions(email);
                emailAdapter.notifyDataSetChanged();
                if(emailEdit.isShown()){
                    emailEdit.showDropDown();
                }
                if (TextUtils.isEmpty(s)) {
                    clearEmailButton.setVisibility(View.INVISIBLE);
                } else {
                    clearEmailButton.setVisibility(View.VISIBLE);
                }
                // Editing the address resets the controller's attempt count so earlier failures do
                // not carry over to a different address.
                if (loginController != null) {
                    loginController.resetLoginAttempts();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

    }

    // 加载邮件suggestions
    public void  loadEmailSuggestions(){

        List<EmailRemberBean> list = CommonDbController
                .getInstance().getEmailRemberBeans();
        List<String> srcs = new ArrayList<String>();
        if(list != null && list.size() > 0){
            for(int i = 0; i < list.size(); i++){
                emailHistory.add(list.get(i).getEmail());
                String[] srs = list.get(i).getEmail().split("@");
                // An address with no "@" or more than one gives a split length other than two and
                // contributes no suffix; two saved addresses on the same domain add that suffix
                // twice.
                if(srs.length == 2)
                    srcs.add("@"+srs[1]);
            }
        }

        for(int i = 0; i < BigData.emailDomains.length; i++){
            // Built-in domains are compared against the "@domain" strings built above, so a match
            // skips the built-in copy.
            if(!srcs.contains(BigData.emailDomains[i]))
                emailHistory.add(BigData.emailDomains[i]);
        }

        // Saved suffixes go at the end; updateSuggestions walks emailHistory in order, so they
        // come after the built-in domains in the dropdown.
        emailHistory.addAll(srcs);

    }

    private void attemptLogin() {

        // Order matters: close any old popup, capture the fields, validate, require network state
        // 0, reject an already-added account, then show progress and start the config fetch.
        dismissLoginTip();
        email = emailEdit.getText().toString().trim().toLowerCase();
        password = passwordEdit.getText().toString().trim();
        String msg = LogController.getInstance(getApplication())
                .validateLoginInput(email, password);
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            return;
        } else if (((MyApplication) getApplication()).getNetworkState() != 0) {
            Toast.makeText(currentActivity,
                    getString(R.string.tip_network_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener is attached before fetchEmailConfig so every callback of this attempt
        // reaches this screen.
        loginController = LogController.getInstance(this);
        loginController.setLoginListener(this.loginListener);
        // An address that already has an account stops here with a toast and no progress dialog.
        if (loginController.findAccountByEmail(email) != null) {
            Toast.makeText(currentActivity,
                    getString(R.string.account_has_login),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        /**
         * begin login process
         */
        showProgress(getString(R.string.tip_logoin_progress));
        loginController.fetchEmailConfig(email, password);
    }

    /**
     * Handles the two popup entries, using the email and password captured by the last
     * attemptLogin.
     */
    private View.OnClickListener tipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_author_code:
                    Bundle helpUrlBundle = new Bundle();
                    if (email.contains("@163.com")) {
                        helpUrlBundle.putString(EXTRA_HELP_WEB_URL, ServerAddress.of("http://app.example/help/163.html"));
                        helpUrlBundle.putString(EXTRA_HELP_WEB_TITLE,
                                getString(R.string.help_163));
                    } else if (email.contains("@126.com")) {
                        helpUrlBundle
                                .putString(EXTRA_HELP_WEB_URL, ServerAddress.of("http://app.example/help/126.html"));
                        helpUrlBundle.putString(EXTRA_HELP_WEB_TITLE,
                                getString(R.string.help_126));
                    } else if (email.contains("@qq.com")) {
                        helpUrlBundle.putString(EXTRA_HELP_WEB_URL, ServerAddress.of("http://app.example/help/qq.html"));
                        helpUrlBundle.putString(EXTRA_HELP_WEB_TITLE,
                                getString(R.string.help_qq));
                    } else {
                        helpUrlBundle.putString(EXTRA_HELP_WEB_URL, ServerAddress.of("http://app.example/help/def.html"));
                        helpUrlBundle.putString(EXTRA_HELP_WEB_TITLE,
                                getString(R.string.help_others));
                    }
                    openActivity(WebViewActivity.class,helpUrlBundle);
                    break;
                case R.id.view_self_config:
                    // Manual settings receive the address and password under these literal keys,
                    // plus the last config object if one was reported.
                    Bundle accountBundle = new Bundle();
                    accountBundle.putString("KEY_EAMIL",
                            email);
                    accountBundle.putString(
                            "KEY_PASSWORD", password);
                    if (configObject != null) {
                        accountBundle.putSerializable(
                                "KEY_CONFIG",
                                (Serializable) configObject);
                    }
                    openActivity(
                            AccountSettingsActivity.class, accountBundle);
                    break;
            }
        }

    };

    private LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoginSuccess(Account account, String userName,
                                   String password) {
            // A successful login records the event and closes the screen.
            hideProgress();
            Tongji.recordAccountLogin(getApplication(), userName, true);
            finish();
        }

        @Override
        public void onLoginStarted(Account account, String userName,
                                   String password) {
            hideProgress();
        }

        @Override
        public void onLoginFailed(Account account, String userName,
                                  String password) {
            // Failure shows the account_has_login text and closes the screen, unlike onProgress
            // errors, which keep it open.
            hideProgress();
            Toast.makeText(currentActivity,
                    getString(R.string.account_has_login),
                    Toast.LENGTH_SHORT).show();
            finish();
        }

        // Used as the error report: records the failed attempt, hides progress, logs the error
        // with the stored email or, if that is empty, the field text, cancels the controller, then
        // picks feedback by type.
        @Override
        public void onProgress(Account account, int type, String errorCode,
                               String msg) {

            Tongji.recordLoginAttempt(getApplication(), email, "", false);
            hideProgress();
            // Popup and logging work is posted with runOnUiThread so it runs on the UI thread
            // whatever thread delivers the callback.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String e = email;
                    if (TextUtils.isEmpty(e) && emailEdit != null)
                        e = emailEdit.getText().toString();

                   Tongji.recordLoginError(e,msg);
                }
            });
            loginController.cancel();
            // 按失败类型提示
            switch (type) {
                case LogController.ERROR_GENERAL:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showLoginTip(TIP_CONFIG);
                        }
                    });
                    break;
                case LogController.ERROR_RETRY:
                    // The toast text also depends on whether isAuthCodeEmail accepts the address.
                    if (EmailUtils.isAuthCodeEmail(email)) {
                        ToastUtil
                                .show(currentActivity,
                                        getString(R.string.login_failed_with_password_key));
                    } else {
                        ToastUtil
                                .show(currentActivity,
                                        getString(R.string.login_failed_with_password));
                    }
                    break;
                case LogController.ERROR_AUTH_CODE:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showLoginTip(TIP_AUTH_CODE);
                        }
                    });
                    break;
                case LogController.ERROR_FINAL:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (EmailUtils.isAuthCodeEmail(email)) {
                                showLoginTip(TIP_AUTH_CODE);
                            } else {
                                showLoginTip(TIP_AUTH_AND_CONFIG);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStatusChanged(Object configObject, int type) {
            // The type argument is ignored; only the latest config object is kept for the manual
            // settings screen.
            AddAccountActivity.this.configObject = configObject;
        }
    };

    /**
     * 显示登录提示popWindow
     */
    private void showLoginTip(int tipType) {
        // The content view is inflated once and reused; listeners are rebound on every call, which
        // is harmless because setOnClickListener replaces the previous one.
        View view = null;
        if (loginTipWindow != null) {
            view = loginTipWindow.getContentView();
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.ui_login_tip,
                    null, false);
        }

        TextView bottomTip = (TextView) view.findViewById(R.id.tv_bottom_tip);
        View authCode = view.findViewById(R.id.view_author_code);
        View selfConfig = view.findViewById(R.id.view_self_config);

        selfConfig.setOnClickListener(tipClickListener);
        authCode.setOnClickListener(tipClickListener);

        // Any other tipType leaves visibility and text as the previous call set them.
        if (tipType == TIP_CONFIG) {
            selfConfig.setVisibility(View.VISIBLE);
            authCode.setVisibility(View.GONE);
            bottomTip.setText(getString(R.string.login_error_config_tip));
        } else if (tipType == TIP_AUTH_CODE) {
            selfConfig.setVisibility(View.GONE);
            authCode.setVisibility(View.VISIBLE);
            bottomTip.setText(getString(R.string.login_error_author_code_tip));
        } else if (tipType == TIP_AUTH_AND_CONFIG) {
            selfConfig.setVisibility(View.VISIBLE);
            authCode.setVisibility(View.VISIBLE);
            // The combined tip reuses the auth-code bottom text while showing both entries.
            bottomTip.setText(getString(R.string.login_error_author_code_tip));
        }

        if (loginTipWindow == null) {
            // First use builds a full-width window 260dp tall that is focusable and closes on an
            // outside touch; later calls only refresh content and size.
            loginTipWindow = new PopupWindow(view,
                    LayoutParams.MATCH_PARENT,
                    ScreenUtils.dpToPx(260), true);
            loginTipWindow.setFocusable(true);
            loginTipWindow.setOutsideTouchable(true);
            loginTipWindow
                    .setAnimationStyle(R.style.popuStyle);
            loginTipWindow.setBackgroundDrawable(new BitmapDrawable());
        } else
            loginTipWindow.update(view, LayoutParams.MATCH_PARENT,
                    ScreenUtils.dpToPx(260));

        // Shown anchored to the bottom of bottom_dialog, and only when not already visible, so a
        // second error while it is open just updates it in place.
        if (loginTipWindow != null && !loginTipWindow.isShowing()) {
            loginTipWindow.showAtLocation(
                    (View) findViewById(R.id.bottom_dialog),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Safe to call before any popup exists; attemptLogin and the back key rely on that.
     */
    private void dismissLoginTip() {
        if (loginTipWindow != null && loginTipWindow.isShowing()) {
            loginTipWindow.dismiss();
        }
    }

    // 返回键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the popup and cancels any running login, then falls through to the
                // default back handling, which still closes the screen.
                dismissLoginTip();
                if (loginController != null)
                    loginController.cancel();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen cancels the login and clears the attempt count so a later visit
        // starts fresh.
        if (loginController != null) {
            loginController.cancel();
            loginController.resetLoginAttempts();
        }

    }

    @Override
    public void onClick(View v) {
        // Checked with a separate if, so help is handled even though it is not one of the buttons
        // compared below.
        if (v.getId() == R.id.btn_help) {
            openActivity(LoginHelpActivity.class);
        }

        if (v == backButton) {
            hideKeyboard();
            finish();
        } else if (v == menuButton) {
            // These locals shadow the fields; this pre-check uses un-lowercased text, and
            // attemptLogin reads and validates again.
            String email = emailEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            String msg = LogController.getInstance(getApplication()).validateLoginInput(
                    email, password);
            if (msg != null) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                return;
            } else {
                hideKeyboard();
                attemptLogin();
            }
        } else if (v == clearEmailButton) {
            emailEdit.setText("");
        } else if (v == togglePasswordButton) {
            // The tag holds whether the password is visible; a null tag counts as hidden, so the
            // first tap reveals the text.
            if (togglePasswordButton.getTag() != null
                    && (Boolean) togglePasswordButton.getTag()) {
                togglePasswordButton.setTag(false);
                passwordEdit
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                togglePasswordButton
                        .setImageResource(R.drawable.loginadd_pass_see_show);
            } else {
                togglePasswordButton.setTag(true);
                passwordEdit
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                togglePasswordButton
                        .setImageResource(R.drawable.loginadd_pass_see_hide);
            }
            // Keeps the cursor at the end of the password after the transformation switch.
            CharSequence text = passwordEdit.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    // 更新补全suggestions
    private void updateSuggestions(String email) {

        if (email.length() > 0) {
            String sub = null;
            for (int i = 0; i < emailHistory.size(); i++) {
                if (email.contains("@")) {
                    sub = email
                            .substring(email.indexOf("@") + 1, email.length());
                    if (emailHistory.get(i).contains(sub)
                            && emailHistory.get(i).startsWith("@")) {
                        String sugg = email.substring(0, email.indexOf("@")) + emailHistory.get(i);
                        if (!emailAdapter.getItems().contains(sugg))
                            emailAdapter.getItems().add(sugg);
                    }
                } else {
                    // Without an "@", saved full addresses containing the text are moved to the
                    // front, removed first so they appear only once.
                    if (emailHistory.get(i).contains(email)) {
                        String sugg = emailHistory.get(i);
                        emailAdapter.getItems().remove(sugg);
                        if (!emailHistory.get(i).startsWith("@"))//只显示已经保存过的邮箱地址
                            emailAdapter.getItems().add(0, sugg);
                    }

                    if (emailHistory.get(i).startsWith("@")) {
                        String sugg = email + emailHistory.get(i);
                        if (!emailAdapter.getItems().contains(sugg))
                            emailAdapter.getItems().add(sugg);
                    }
                }

            }
        }
    }
}
