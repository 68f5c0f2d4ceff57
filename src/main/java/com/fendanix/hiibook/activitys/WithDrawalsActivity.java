/*
 * Lets the user withdraw part of an account balance. onCreate requires a DiscoveryAccount
 * parcelable under EXTRA_DATA_KEY and closes the screen if it is absent; otherwise it shows the
 * balance and pay account and subscribes to EventBus. The user picks an amount from a wheel in a
 * bottom popup, can open WithDrawalsRequestDialogActivity to set the pay account, and then
 * submits. submitWithdrawal checks the amount against the balance and posts it to the server. On
 * success it updates the shared account object, broadcasts a CashDiscoveryAccountEvent and
 * finishes. Account edits made on other screens come back as events that refresh the shown
 * details.
 */
package com.fendanix.hiibook.activitys;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aigestudio.wheelpicker.WheelPicker;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.callback.JsonCallback;
import com.fendanix.hiibook.events.CashDiscoveryAccountEvent;
import com.fendanix.hiibook.model.BaseApiModel;
import com.fendanix.hiibook.model.request.DiscoveryAccount;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.utils.AmountUtil;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ScreenUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class WithDrawalsActivity extends BaseActivity {
    private final String logTag = "WithDrawalsActivity";
    public static final String EXTRA_DATA_KEY = "extra_data_key";
    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.total_money)
    TextView totalMoney;
    @BindView(R.id.view_choose_price)
    RelativeLayout viewChoosePrice;
    @BindView(R.id.tv_choose_price_item)
    TextView tv_choose_price_item;
    @BindView(R.id.imv_arrow)
    ImageView imvArrow;
    @BindView(R.id.view_drawals_to)
    RelativeLayout viewDrawalsTo;
    @BindView(R.id.pay_account_name)
    TextView payAccountName;
    @BindView(R.id.imv_arrow_two)
    ImageView imvArrowTwo;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Passed in by the caller and changed in place by the event handler and by a successful
     * submit. The click handlers assume it is non-null, which onCreate ensures by finishing the
     * activity otherwise.
     */
    private DiscoveryAccount account;
    //PopupWindow
    public PopupWindow popupWindow = null;
    /**
     * Updated while the wheel scrolls and again on Done. submitWithdrawal parses the label text,
     * not this field.
     */
    private String selectedPrice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_drawals);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            account = bundle.getParcelable(EXTRA_DATA_KEY);
        }

        // EventBus registration happens only on this branch, after the account is known to be
        // present.
        if (account == null) {
            finish();
        } else {
            showAccountInfo();
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 显示
     */
    private void showPricePopup() {
        // The content view is inflated once and reused. On later calls the same view gets its data
        // and listeners set again.
        View popUpView;
        if (popupWindow != null) {
            popUpView = popupWindow.getContentView();
        } else {
            popUpView = LayoutInflater.from(this).inflate(R.layout.ui_with_drawals, null, false);
        }
        //wheelPicker
        final WheelPicker wheelPicker = (WheelPicker) popUpView.findViewById(R.id.view_wheelpicker);
        Button btnDone = (Button) popUpView.findViewById(R.id.btn_finish);
        Button btnCancel = (Button) popUpView.findViewById(R.id.btn_cancel);
        String[] priceArray = getResources().getStringArray(R.array.price_choose_values);
        List<String> prices = Arrays.asList(priceArray);
        // The wheel choices come from the price_choose_values string array. These same strings
        // become the label text that submitWithdrawal parses.
        wheelPicker.setData(prices);
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                selectedPrice = String.valueOf(data);
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.debug(logTag, "sel position:" + wheelPicker.getCurrentItemPosition());
                selectedPrice = (String) wheelPicker.getData().get(wheelPicker.getCurrentItemPosition());
                tv_choose_price_item.setText(String.valueOf(selectedPrice));
                tv_choose_price_item.setTextColor(Color.parseColor("#2eb7f2"));
                dismissPricePopup();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves the label and any earlier choice unchanged.
                dismissPricePopup();
            }
        });

        // 显示窗口
        if (popupWindow == null) {
            // Created on the first show at full width and 220 dp high. Focusable and
            // outside-touchable let a tap outside the popup or the back key close it.
            popupWindow = new PopupWindow(popUpView, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(220), true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.popuStyle);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());// 要为popWindow设置一个背景才有效
        } else {
            popupWindow.update(popUpView, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(220));
        }
        //设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量
        if (popupWindow != null && !popupWindow.isShowing()) {
            // Anchored to the bottom of the window through the bottom_dialog view. The isShowing
            // check stops an already visible popup from being shown twice.
            popupWindow.showAtLocation((View) findViewById(R.id.bottom_dialog), Gravity.BOTTOM, 0, 0);
        }

    }

    private void dismissPricePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }

    private void showAccountInfo() {
        headerBar.setTitle("提现");
        // The numeric balance is turned into text and formatted by AmountUtil before being placed
        // into the string resource.
        String balance = String.valueOf(account.getTotalAmount());
        balance = AmountUtil.formatAmount(balance);
        totalMoney.setText(getString(R.string.cash_getted_tag_totalMoney_text, balance));
        payAccountName.setText(account.getPayAccount());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.view_choose_price, R.id.view_drawals_to, R.id.btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_choose_price:
                showPricePopup();
                break;
            case R.id.view_drawals_to:
                // extra_action_key is 1 when both pay account and phone are filled and 0 when
                // either is empty. The account itself travels under EXTRA_DATA_KEY.
                Bundle bundle = new Bundle();
                bundle.putParcelable(EXTRA_DATA_KEY, account);
                if (!TextUtils.isEmpty(account.getPayAccount()) && !TextUtils.isEmpty(account.getPhone())) {
                    bundle.putInt("extra_action_key", 1);
                } else {
                    bundle.putInt("extra_action_key", 0);
                }
                openActivity(WithDrawalsRequestDialogActivity.class, bundle);
                break;
            case R.id.btn_submit:
                submitWithdrawal();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventCashDiscoveryAccountEvent(CashDiscoveryAccountEvent event) {
        if (event != null && event.action == CashDiscoveryAccountEvent.action_modify_account) {
            account.setName(event.discoveryAccount.getName());
            account.setPayAccount(event.discoveryAccount.getPayAccount());
            account.setPhone(event.discoveryAccount.getPhone());
            showAccountInfo();
        }
    }

    private void submitWithdrawal() {
        String totalAmount = tv_choose_price_item.getText().toString().trim();
        String payAccount = payAccountName.getText().toString().trim();
        // Both the amount label and the pay account text must be non-empty after trimming.
        if (TextUtils.isEmpty(totalAmount) || TextUtils.isEmpty(payAccount)) {
            ToastUtil.showShortToast(this, "请完善信息");
            return;
        }
        try {
            // Drops the label's last character to leave the number; for example, 100 followed by
            // one unit character gives "100". A one-character label becomes empty, parseInt
            // throws, and the catch shows the format message.
            totalAmount = totalAmount.substring(0, totalAmount.length() - 1);
            int totalAccount = Integer.parseInt(totalAmount);
            // Whole-number requests above the balance stop here; a request equal to the balance is
            // allowed.
            if (totalAccount > account.getTotalAmount()) {
                ToastUtil.showShortToast(this, "提现金额超出可用金额");
                return;
            }
        } catch (Exception e) {
            ToastUtil.showShortToast(this, "现金格式不合法");
            return;
        }
        // Parsed again as a double for the account update. The int cast on the next line drops any
        // fractional part of the remaining balance.
        final double numberTotalAccount = Double.parseDouble(totalAmount);
        final double remainTotalAccount = (int) (account.getTotalAmount() - numberTotalAccount);


        //submit server
        showProgress("正在提交...");
        // Sends the stripped amount and the pay account with payType "0", tagged with logTag.
        OkHttpUtils
                .post(Constant.BASE_URL + "/secret/sbuWithdrawal")
                .tag(logTag)
                .params("amount", totalAmount)
                .params("payAccount", payAccount)
                .params("payType", "0")
                .setCertificates(new InputStream[0])
                .execute(new JsonCallback<BaseApiModel>(BaseApiModel.class, getApplication()) {
                    @Override
                    public void onError(boolean isCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // The base callback handles the error first, then the progress dialog is
                        // hidden.
                        super.onError(isCache, call, response, e);
                        hideProgress();
                    }

                    @Override
                    public void onResponse(boolean isCached, final BaseApiModel model, Request request, @Nullable Response response) {
                        hideProgress();
                        // Code 0 means success: the local account takes the new remaining and
                        // withdrawn totals, the event carries it to other screens, and the screen
                        // closes. Any other code shows the server message and keeps the screen
                        // open.
                        if (model.code == 0) {
                            account.setTotalAmount(remainTotalAccount);
                            account.setWithdrawalTotalAmount(numberTotalAccount);
                            EventBus.getDefault().post(new CashDiscoveryAccountEvent(CashDiscoveryAccountEvent.action_getting_cash, account));
                            finish();
                        } else {
                            showToast(model.message);
                        }
                    }

                });

    }
}
