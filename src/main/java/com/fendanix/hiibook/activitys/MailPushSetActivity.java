/*
 * Shows a list of local users whose status is 1 and closes the screen when the back button is
 * clicked. onCreate inflates the layout, then initViews loads the users into userList and hands
 * that list to EmailPushSetAdapter, and initListeners wires the back button. initListeners must
 * run after initViews, because it uses backButton, which initViews looks up.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.EmailPushSetAdapter;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.UserLocal;

import java.util.ArrayList;
import java.util.List;

public class MailPushSetActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleView;
    private Button backButton;
    private List<UserLocal> userList = new ArrayList<UserLocal>();
    private EmailPushSetAdapter adapter;
    private ListView pushListView;

    /**
     * Builds the Intent that opens this screen; the account's UUID is stored under the "account"
     * extra only when an account is given, and a null account gives an Intent with no extras.
     */
    public static Intent createIntent(Context context, Account account) {
        Intent i = new Intent(context, MailPushSetActivity.class);

        if (account != null) {
            i.putExtra("account", account.getUuid());
        }

        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_push_set);
        initViews();
        initListeners();
    }



    private void initViews() {
        View title = findViewById(R.id.main_title);
        title.setOnClickListener(null);
        title.setBackgroundResource(R.drawable.main_title_bg);
        backButton= (Button) title.findViewById(R.id.back);
        titleView= (TextView) title.findViewById(R.id.title);
        titleView.setText(getString(R.string.title_email_push_settings));

        // A null result from the controller leaves userList empty, so the list view still gets an
        // adapter and simply shows no rows.
        List<UserLocal> list = PersonController.getInstance(MyApplication.getInstance())
                .getLocalUsersByStatus(1);
        if (list != null)
            userList.addAll(list);

        pushListView= (ListView) findViewById(R.id.push_setlist);
        // The adapter is built over userList itself, so it has its rows before the ListView is
        // given the adapter.
        adapter=new EmailPushSetAdapter(this,userList);
        pushListView.setAdapter(adapter);


    }



    private void initListeners() {

        backButton.setOnClickListener(this);
    }

    /**
     * Only the back button is registered with this listener, and views other than backButton are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if(view==backButton){
            finish();
        }

    }
}
