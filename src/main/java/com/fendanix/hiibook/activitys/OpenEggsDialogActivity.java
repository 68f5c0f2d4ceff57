package com.fendanix.hiibook.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;

/**
 * Shows the amount won from an opened colour egg, as a dialog-styled screen. The amount comes in
 * the "amount" extra (the questionnaire screen passes the server's message text).
 */
public class OpenEggsDialogActivity extends Activity {

    public static final String EXTRA_AMOUNT = "amount";

    @BindView(R.id.tv_price)
    TextView tvPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_open_eggs_dialog);
        ButterKnife.bind(this);

        tvPrice.setText(getIntent().getStringExtra(EXTRA_AMOUNT));
    }
}
