/*
 * Shows a single withdrawal record passed in as a Parcelable extra, in one of two layouts chosen
 * by the record's status. onCreate inflates and binds the views, reads the extra and finishes at
 * once when no record arrived; otherwise showRecord fills in the title, icon and texts. Clicking
 * the list link opens CashPickListActivity and clears the activities above an existing instance.
 */
package com.fendanix.hiibook.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.model.request.DiscoveryAccountbillRecord;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import java.util.Date;

public class CashGettingActivity extends BaseActivity {

    /**
     * Bundle key under which the caller puts the DiscoveryAccountbillRecord.
     */
    public static final String EXTRA_SHOW_MODE = "extra_cash_get_showmode";
    /**
     * Status values handled by showRecord; any other status leaves the layout's default texts and
     * icon.
     */
    public static final int MODE_GETTING = 0;
    public static final int MODE_SUCCESS = 2;

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.icon)
    ImageView icon;
    @BindView(R.id.cash_alipay_txtView)
    TextView cashAlipayTxtView;
    @BindView(R.id.cash_get_prompt_txtView)
    TextView cashGetPromptTxtView;
    @BindView(R.id.cash_get_hint_txtView)
    TextView cashGetHintTxtView;
    @BindView(R.id.cash_see_list_txtView)
    TextView cashSeeListTxtView;

    private DiscoveryAccountbillRecord record;
    /**
     * Copied from the record in readExtras; it selects the layout in showRecord.
     */
    private int status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cash_getting_layout);

        ButterKnife.bind(this);

        readExtras();

        // finish does not end onCreate, which is why showRecord sits in the else branch and is
        // never reached without a record.
        if (record == null) {
            finish();
        } else {
            showRecord();
        }
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            record = bundle.getParcelable(EXTRA_SHOW_MODE);
            if (record != null) {
                status = record.getStatus();
            }
        }
    }

    private void showRecord() {
        // The amount is shown without its sign: every "-" is removed, so a value printing as -50
        // appears as 50.
        String amount = record.getAmount() + "";
        if (!TextUtils.isEmpty(amount)) {
            amount = amount.replace("-", "");
        }
        switch (status) {
            case MODE_GETTING:
                headerBar.setTitle(getString(R.string.cash_getting_title));
                icon.setImageResource(R.drawable.exploe_wallet_cashing);
                cashAlipayTxtView.setVisibility(View.GONE);
                cashGetPromptTxtView
                        .setText(getString(R.string.cash_getting_prompt_text, amount));
                cashGetHintTxtView.setText(getString(R.string.cash_getting_hint_text));
                break;
            // The success layout also shows the pay account and remark, plus the record time
            // formatted by DateUtils.
            case MODE_SUCCESS:
                headerBar.setTitle(getString(R.string.cash_getted_toaccount_text));
                icon.setImageResource(R.drawable.exploe_wallet_cashsuccse);
                cashAlipayTxtView.setVisibility(View.VISIBLE);
                cashAlipayTxtView.setText(getString(R.string.cash_getting_payAccount_text,
                        record.getPayAccount(), record.getRemark()));
                cashGetPromptTxtView.setText(getString(
                        R.string.cash_getting_toaccount_prompt_text, amount));
                cashGetHintTxtView.setText(getString(R.string.cash_getting_toaccount_time_text,
                        DateUtils.formatDate(new Date(record.getTime()))));
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.cash_see_list_txtView)
    public void onClick() {
        Intent intent = new Intent();
        // CLEAR_TOP returns to an existing list screen and finishes everything above it, this
        // screen included, instead of stacking a new list.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, CashPickListActivity.class);
        startActivity(intent);
    }
}
