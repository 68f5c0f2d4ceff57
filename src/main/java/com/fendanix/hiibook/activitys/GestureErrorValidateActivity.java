/*
 * Asks for the mail account's password so the gesture lock can be removed. initViews shows the
 * current account's email, wires the header's right image to validation, and, when the cached
 * "isResetGesture" value is "1001", hides the back control and blocks the back key.
 * validatePassword encrypts the input with a constant suffix and compares the result with the
 * cached "loginPwd". On a match it clears "isResetGesture", clears the lock pattern, finishes
 * GesturePasswordUnlockActivity and closes itself.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fsck.k9.Account;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.utils.ActivityManager;
import com.fendanix.hiibook.utils.SpCache;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class GestureErrorValidateActivity extends BaseActivity {

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;

    @BindView(R.id.tv_email)
    TextView tvEmail;

    @BindView(R.id.et_password)
    EditText etPassword;

    /**
     * 是否允许物理返回键返回
     */
    private boolean canGoBack = true;

    private Account account;
    private UserLocal currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_validate);
        // bind must run before initViews, which uses headerBar, tvEmail and etPassword.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        headerBar.setTitle(getString(R.string.title_close_gesture));
        headerBar.setLeftImageResource(R.drawable.button_personal_mdfback_sel);
        headerBar.setRightImageResource(R.drawable.button_personal_mdfsave_sel);
        String isresetGesture = SpCache.getString("isResetGesture", "");
        // Any other non-empty value, or an empty one, leaves back navigation enabled.
        if (!StringUtils.isEmpty(isresetGesture)) {
            if (isresetGesture.equals("1001")) {
                //重置手势密码，不允许返回
                headerBar.getLeftViewContainer().setVisibility(View.GONE);
                canGoBack = false;
            }
        }
        account = MyApplication.getInstance().getCurrentAccount();
        currentUser = MyApplication.getInstance().getCurrentUser();
        tvEmail.setText(account.getEmail());
        headerBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // String.valueOf keeps a null Editable from throwing; an empty result only shows
                // the prompt toast.
                String password = String.valueOf(etPassword.getText());
                if (StringUtils.isEmpty(password)) {
                    showToast(getString(R.string.tip_input_email_password));
                } else {
                    validatePassword(password);
                }
            }
        });

    }

    /**
     * Returns true, consuming the key, only for the back key while canGoBack is false.
     * super.onKeyDown is not called for any key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //不允许返回时拦截返回键
        return !canGoBack && (keyCode == KeyEvent.KEYCODE_BACK);
    }

    /**
     * 验证邮箱密码是否正确
     *
     * @param password
     */
    private void validatePassword(String password) {
        String pwd = "";
        try {
            // The encrypted text, not the raw input, is compared, so "loginPwd" must have been
            // stored through the same encrypt call with the same suffix.
            pwd = StringUtils.encrypt(password + "#PASSWORD_SALT_PLACEHOLDER");
            String localPwd = SpCache.getString("loginPwd", "");
            if (!pwd.equals(localPwd)) {
                showToast(getString(R.string.tip_password_error));
            } else {//邮箱密码验证成功
                showToast(getString(R.string.tip_del_gesture_password));
                // Emptying the flag stops the next visit from hiding back navigation.
                SpCache.putString("isResetGesture", "");
                //清除解锁入口
                MyApplication.getInstance().getLockPatternUtils().clearLock();
                // Closes the unlock screen as well, since the lock has just been cleared.
                ActivityManager.getInstance().finishActivity(GesturePasswordUnlockActivity.class);
                finish();
            }
        } catch (Exception e) {
            // An exception from encrypt is only printed; the screen stays open and no toast is
            // shown.
            e.printStackTrace();
        }
    }

}
