/*
 * Takes an address and password, checks them through LogController, and hands them to the
 * controller to find the server settings and log in. The controller answers through loginListener.
 * A success opens MainSlidingTabActivity with the server configuration JSON and the address,
 * starts LoginServerService and closes this screen. Both onProgress and onLoginFailed end the
 * attempt with the failure dialog. The typed values stay in fields between attemptLogin and that
 * dialog, whose manual-settings choice passes them on.
 */
package com.fendanix.hiibook.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fsck.k9.Account;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.LogController;
import com.fendanix.hiibook.controller.LoginListener;
import com.fendanix.hiibook.model.MailType;
import com.fendanix.hiibook.services.LoginServerService;
import com.fendanix.hiibook.utils.Tongji;
import com.fendanix.hiibook.views.MyDialogLoginFailed;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Log in to a mailbox of the type chosen on the previous screen. The server settings are found by
 * LogController; a failed login offers the manual settings screen.
 */
public class LogMailActivity extends BaseActivity {

    @BindView(R.id.helpLlayout)
    LinearLayout helpLlayout;
    @BindView(R.id.edit_username)
    AutoCompleteTextView edit_username;
    @BindView(R.id.edit_mima)
    AutoCompleteTextView edit_mima;
    @BindView(R.id.see_mima_img)
    ImageView see_mima_img;
    @BindView(R.id.del_email_img)
    ImageView del_email_img;
    @BindView(R.id.title_bar_back)
    Button titleBarBack;
    @BindView(R.id.title_bar_title)
    TextView titleBarTitle;
    @BindView(R.id.title_bar_menu)
    Button titleBarMenu;
    @BindView(R.id.checkBox)
    CheckBox checkBox;
    @BindView(R.id.protocalTv)
    TextView protocalTv;

    /**
     * Set from LogController.getInstance in attemptLogin before the listener is attached;
     * onProgress later uses it to cancel the controller's tasks.
     */
    private LogController logController;
    /**
     * Built on the first failure and reused for every later one.
     */
    private MyDialogLoginFailed failedDialog;
    /**
     * False keeps the password masked; each tap on see_mima_img flips it.
     */
    private boolean passwordShown = false;
    /**
     * Address and password of the latest attempt, kept so the failure dialog can hand them to the
     * manual settings screen.
     */
    private String email;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_mail);
        ButterKnife.bind(this);

        // The mailbox type picked on the previous screen; without it the title falls back to the
        // generic add-account text and the address field keeps its layout hint.
        MailType mailType = getIntent().getParcelableExtra("EXTRA_MAILTYPE_DATA");
        titleBarTitle.setText(mailType != null ? mailType.title : getString(R.string.addNewAccount_title));
        if (mailType != null && mailType.suffix != null) {
            edit_username.setHint(mailType.suffix);
        }
        // An address passed in by the caller prefills the field.
        String lastEmail = getIntent().getStringExtra("email");
        if (lastEmail != null) {
            edit_username.setText(lastEmail);
        }
        titleBarMenu.setText(R.string.confirm);
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                hideKeyboard();
                finish();
                break;
            case R.id.title_bar_menu:
                hideKeyboard();
                attemptLogin();
                break;
            case R.id.del_email_img:
                edit_username.setText("");
                break;
            case R.id.see_mima_img:
                passwordShown = !passwordShown;
                // HideReturnsTransformationMethod shows the text plainly and
                // PasswordTransformationMethod masks it; the eye icon switches along with it.
                edit_mima.setTransformationMethod(passwordShown
                        ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                see_mima_img.setImageResource(passwordShown
                        ? R.drawable.loginadd_pass_see_hide : R.drawable.loginadd_pass_see_show);
                // Puts the cursor back after the last character once the transformation has
                // changed.
                edit_mima.setSelection(edit_mima.getText().length());
                break;
            case R.id.helpLlayout:
                openActivity(LoginHelpActivity.class);
                break;
            case R.id.protocalTv:
                // Tapping the agreement text toggles the checkbox, the same as tapping the box
                // itself.
                checkBox.setChecked(!checkBox.isChecked());
                break;
            default:
                break;
        }
    }

    private void attemptLogin() {
        email = edit_username.getText().toString().trim().toLowerCase();
        password = edit_mima.getText().toString().trim();
        // validateLoginInput returns null for acceptable input and otherwise the message to show,
        // which ends the attempt.
        String msg = LogController.getInstance(getApplication()).validateLoginInput(email, password);
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        logController = LogController.getInstance(this);
        logController.setLoginListener(loginListener);
        // An address that already has an account ends the attempt before any network work starts.
        if (logController.findAccountByEmail(email) != null) {
            Toast.makeText(this, getString(R.string.account_has_login), Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress(getString(R.string.tip_logoin_progress));
        // The controller keeps its tasks for retries; a new attempt starts them with what is typed.
        logController.cancel();
        logController.fetchEmailConfig(email, password);
    }

    private void showLoginFailed() {
        if (failedDialog == null) {
            failedDialog = new MyDialogLoginFailed(this, R.style.framedialog);
            failedDialog.setListener(new MyDialogLoginFailed.OnDialogCickListener() {
                // Confirm adds no action of its own.
                @Override
                public void onConfirm(View view) {
                }

                @Override
                public void onOpenImap(View view) {
                    // The manual server-settings screen gets the address and password of this
                    // attempt.
                    Bundle bundle = new Bundle();
                    bundle.putString(AccountSettingsActivity.EXTRA_EMAIL, email);
                    bundle.putString(AccountSettingsActivity.EXTRA_PASSWORD, password);
                    openActivity(AccountSettingsActivity.class, bundle);
                }
            });
        }
        failedDialog.show();
    }

    private final LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoginStarted(Account account, String userName, String password) {
        }

        @Override
        public void onLoginSuccess(Account account, String userName, String serverConfigJson) {
            hideProgress();
            Tongji.recordAccountLogin(getApplication(), userName, true);
            Bundle bundle = new Bundle();
            bundle.putString("key_server_config_json", serverConfigJson);
            bundle.putString("key_email", userName);
            openActivity(MainSlidingTabActivity.class, bundle);
            startService(new Intent(MyApplication.getInstance(), LoginServerService.class));
            finish();
        }

        @Override
        public void onProgress(Account account, int type, String errorCode, String message) {
            hideProgress();
            logController.cancel();
            // The dialog is shown through runOnUiThread, so it is built on the main thread
            // whichever thread calls the listener.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoginFailed();
                }
            });
        }

        @Override
        public void onStatusChanged(Object configObject, int type) {
        }

        @Override
        public void onLoginFailed(Account account, String email, String errorMessage) {
            // Unlike onProgress, this path does not cancel the controller; attemptLogin cancels it
            // before the next try.
            hideProgress();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoginFailed();
                }
            });
        }
    };
}
