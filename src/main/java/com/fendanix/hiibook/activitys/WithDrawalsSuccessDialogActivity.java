/*
 * Shows the confirmed name and pay account from a passed DiscoveryAccount and closes when the
 * finish button is tapped. onCreate reads the account under extraDataKey and finishes at once if
 * none was given, so fillAccountInfo runs only with a non-null account.
 */
package com.fendanix.hiibook.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.model.request.DiscoveryAccount;

public class WithDrawalsSuccessDialogActivity extends Activity {

    /**
     * Same literal as the request screen's key; that screen puts the account under this constant
     * when it opens this one.
     */
    public static final String extraDataKey = "extra_data_key";

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_email)
    TextView tvEmail;
    @BindView(R.id.btn_finish)
    Button btnFinish;

    private DiscoveryAccount account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_drawals_success_dialog);
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            account = bundle.getParcelable(extraDataKey);
        }

        if (account == null) {
            finish();
        } else {
            fillAccountInfo();
        }
    }

    private void fillAccountInfo() {
        tvName.setText(account.getName());
        // The pay account is shown in the view bound as tvEmail.
        tvEmail.setText(account.getPayAccount());
        btnFinish.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
