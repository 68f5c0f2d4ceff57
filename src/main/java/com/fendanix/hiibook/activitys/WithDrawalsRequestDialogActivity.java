/*
 * Lets the user confirm a payout account by name, pay account and phone, checked with a phone
 * verification code. onCreate reads a DiscoveryAccount and an action from the launching intent,
 * closes at once if no account was passed, and otherwise prefills the form. The code button
 * validates the fields and starts a 60 second on-screen countdown, and only if a new countdown
 * began does it post the phone number to the send-code endpoint. Submit validates all four fields
 * and posts them. On success it copies the entered values into the held account, broadcasts it on
 * the default EventBus, opens WithDrawalsSuccessDialogActivity with it and closes. onDestroy
 * interrupts a running countdown thread.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.events.CashDiscoveryAccountEvent;
import com.fendanix.hiibook.model.request.DiscoveryAccount;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class WithDrawalsRequestDialogActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate: callers must put a parcelable DiscoveryAccount under
     * extraDataKey and may put actionBind or actionModify under extraActionKey, which defaults to
     * actionBind.
     */
    public static final String extraDataKey = "extra_data_key";
    public static final String extraActionKey = "extra_action_key";
    public static final int actionBind = 0;
    public static final int actionModify = 1;

    /**
     * Tag attached to both requests this screen sends.
     */
    private final String tag = "WithDrawalsRequestDialogActivity";

    @BindView(R.id.tv_title_username)
    TextView tvTitleUsername;
    @BindView(R.id.et_username)
    EditText etUsername;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.et_account_alipay)
    EditText etAccountAlipay;
    @BindView(R.id.tv_telno)
    TextView tvTelno;
    @BindView(R.id.et_telno)
    EditText etTelno;
    @BindView(R.id.et_vrify_code)
    EditText etVrifyCode;
    @BindView(R.id.btn_vrify_code)
    Button btnVrifyCode;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Comes only from the intent; on a successful submit its fields are overwritten with the
     * submitted values, so the success screen and the event both see what was sent.
     */
    private DiscoveryAccount account;
    private int action = actionBind;
    /**
     * Set by startCountdown and interrupted in onDestroy so the countdown stops once the screen is
     * gone.
     */
    private Thread countdownThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        useDefaultStatusBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_request_dialog);
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            account = bundle.getParcelable(extraDataKey);
            action = bundle.getInt(extraActionKey, actionBind);
        }

        // Without an account the form has nothing to prefill and the submit success path would
        // dereference it, so the screen closes immediately.
        if (account == null) {
            finish();
        } else {
            fillAccountInfo();
        }
    }

    private void fillAccountInfo() {
        etUsername.setText(account.getName());
        etAccountAlipay.setText(account.getPayAccount());
        etTelno.setText(account.getPhone());
        // Any action other than actionBind, such as actionModify, locks the phone field, so the
        // code is requested for, and the submit carries, the phone already on the account.
        if (action != actionBind) {
            etTelno.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownThread != null) {
            countdownThread.interrupt();
            countdownThread = null;
        }
    }

    @OnClick({R.id.btn_cancel, R.id.btn_submit, R.id.btn_vrify_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_submit:
                submitBindInfo();
                break;
            case R.id.btn_vrify_code:
                String telno = etTelno.getText().toString().trim();
                sendVerifyCode(telno);
                break;
        }
    }

    // Starts the 60 second resend countdown; returns false while a countdown is still running.
    private boolean startCountdown() {
        // The button label doubles as the running flag: it equals the idle string only when no
        // countdown is showing, so a tap during a countdown returns false and nothing is sent.
        if (btnVrifyCode.getText().toString().contentEquals(getString(R.string.cash_get_phone_verify_code_text))) {
            btnVrifyCode.setText("60 S");
            countdownThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Trace: the label reads 60 S at once, 59 S after the first one second sleep
                    // and 0 S after the sixtieth; the loop then ends and the idle label returns,
                    // about 60 seconds in all.
                    for (int i = 59; i >= 0; i--) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }

                        final int secondsLeft = i;
                        // Label updates are posted to the UI thread because this loop runs on a
                        // background thread; secondsLeft is a final copy of i for the inner class.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view binding's unbind sets this field to null, so a late
                                // update must check before touching it.
                                if (btnVrifyCode != null) {
                                    btnVrifyCode.setText(secondsLeft + " S");
                                }
                            }
                        });
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (btnVrifyCode != null) {
                                btnVrifyCode.setText(getString(R.string.cash_get_phone_verify_code_text));
                            }
                        }
                    });
                }
            });
            countdownThread.start();

            return true;
        }
        return false;
    }

    private void sendVerifyCode(String telno) {
        String vrifyCode = etVrifyCode.getText().toString().trim();
        String account = etAccountAlipay.getText().toString().trim();
        String username = etUsername.getText().toString().trim();

        // Name, account and phone must all be filled before a code is requested; after that, the
        // phone format check decides.
        if (TextUtils.isEmpty(telno) || TextUtils.isEmpty(account) || TextUtils.isEmpty(username)) {
            ToastUtil.showShortToast(this, "请完善用户信息");
            return;
        }

        if (TextUtils.isEmpty(telno)) {
            ToastUtil.showShortToast(currentActivity, "请输入手机号码");
            return;
        }

        if (!StringUtils.isPhoneNumber(telno)) {
            ToastUtil.showShortToast(currentActivity, "请输入合法的手机号码");
            return;
        }

        // A code is requested only when a new countdown started, so taps during a running
        // countdown send nothing.
        if (startCountdown()) {
            PostRequest postRequest = OkHttpUtils
                    .post(Constant.BASE_URL + "/secret/sendPhoneCode")
                    .tag(tag)
                    .params("phone", telno)
                    .setCertificates(new InputStream[0]);

            // The response body goes unused; failures get only GsonCallback's default onError
            // handling.
            postRequest.execute(new GsonCallback<String>(String.class, getApplication()) {
                @Override
                public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {

                }

                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(isFromCache, call, response, e);
                }
            });
        }
    }

    private void submitBindInfo() {
        final String telno = etTelno.getText().toString().trim();
        String vrifyCode = etVrifyCode.getText().toString().trim();
        final String account = etAccountAlipay.getText().toString().trim();
        final String username = etUsername.getText().toString().trim();

        // Unlike requesting a code, submitting also needs the verification code field.
        if (TextUtils.isEmpty(telno) || TextUtils.isEmpty(vrifyCode)
                || TextUtils.isEmpty(account) || TextUtils.isEmpty(username)) {
            ToastUtil.showShortToast(this, "请完善信息");
            return;
        }


        // An invalid phone ends the submit here, with no message and no request.
        if (!StringUtils.isPhoneNumber(telno)) {
            return;
        }

        // The progress shown here is hidden in both callbacks.
        showProgress("正在提交...");

        // payType is always the string 0; the other parameters are the trimmed field values.
        PostRequest postRequest = OkHttpUtils
                .post(Constant.BASE_URL + "/secret/subBingInfo")
                .tag(tag)
                .params("phone", telno)
                .params("verCode", vrifyCode)
                .params("payAccount", account)
                .params("payType", "0")
                .params("name", username)
                .setCertificates(new InputStream[0]);


        postRequest.execute(new GsonCallback<String>(String.class, getApplication()) {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                hideProgress();

                // The outer class's account is named explicitly because the local string account
                // shadows it inside this callback.
                WithDrawalsRequestDialogActivity.this.account.setPayAccount(account);
                WithDrawalsRequestDialogActivity.this.account.setName(username);
                WithDrawalsRequestDialogActivity.this.account.setPhone(telno);
                EventBus.getDefault().post(new CashDiscoveryAccountEvent(WithDrawalsRequestDialogActivity.this.account));

                Bundle bundle = new Bundle();
                bundle.putParcelable(WithDrawalsSuccessDialogActivity.extraDataKey, WithDrawalsRequestDialogActivity.this.account);
                openActivity(WithDrawalsSuccessDialogActivity.class, bundle);
                // Finishing after opening the success screen leaves that screen in place of this
                // one.
                finish();
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                hideProgress();
                ToastUtil.showShortToast(currentActivity, "失败");
            }
        });
    }
}
