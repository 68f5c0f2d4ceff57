/*
 * Shows the discovery account's email, Alipay account and phone, and opens
 * WithDrawalsRequestDialogActivity when the Alipay row is tapped. The account arrives as a
 * parcelable intent extra, and without it the activity finishes at once. While open, the activity
 * is registered on the default EventBus. A modify-account event copies the new name, pay account
 * and phone into the held account and refreshes the text views.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.events.CashDiscoveryAccountEvent;
import com.fendanix.hiibook.model.request.DiscoveryAccount;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 发现员工提现账号设置界面
 */
public class CashSettingActivity extends BaseActivity {

    public static final String EXTRA_DATA_KEY = "extra_data_key";
    
    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.content)
    TextView content;  //邮箱
    @BindView(R.id.alipay_content)
    TextView alipayContent;
    @BindView(R.id.phone_content)
    TextView phoneContent;
    @BindView(R.id.account_rl)
    RelativeLayout accountRl;
    @BindView(R.id.alipay_rl)
    RelativeLayout alipayRl;
    @BindView(R.id.phone_rl)
    RelativeLayout phoneRl;
    
    /**
     * Read from the EXTRA_DATA_KEY extra and changed in place by account events; the same object
     * is passed on when opening the withdrawal request screen.
     */
    private DiscoveryAccount account;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_cash_setting_layout);
        
        ButterKnife.bind(this);
        
        loadExtras();
        
        // The activity finishes before the title, text views and EventBus registration are set up,
        // so no later code in onCreate sees a null account.
        if(account == null) {
            finish();
            return;
        }
        
        headerBar.setTitle(getString(R.string.main_right_setting));

        showAccount();
        
        EventBus.getDefault().register(this);
    }
    
    private void loadExtras() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            account = bundle.getParcelable(EXTRA_DATA_KEY);
        }
    }
    
    private void showAccount() {
        content.setText(account.getEmail());
        alipayContent.setText(account.getPayAccount());
        phoneContent.setText(account.getPhone());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.alipay_rl)
    public void onClick(View v) {
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.alipay_rl: // 设置支付宝
                bundle = new Bundle();
                bundle.putParcelable(EXTRA_DATA_KEY, account);

                // 已有支付宝账号和手机号时传 1，否则传 0
                if(!TextUtils.isEmpty(account.getPayAccount()) && !TextUtils.isEmpty(account.getPhone())) {
                    bundle.putInt("extra_action_key", 1);
                } else {
                    bundle.putInt("extra_action_key", 0);
                }

                openActivity(WithDrawalsRequestDialogActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread, so showAccount can update the text views directly. Only
     * action_modify_account is handled. The email is left as it was, and the name is stored but
     * not shown by showAccount.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventCashDiscoveryAccountEvent(CashDiscoveryAccountEvent event) {
        if(event == null)
            return;
        if(event.action == CashDiscoveryAccountEvent.action_modify_account) {
            account.setName(event.discoveryAccount.getName());
            account.setPayAccount(event.discoveryAccount.getPayAccount());
            account.setPhone(event.discoveryAccount.getPhone());

            showAccount();
        }
    }
}
