/*
 * Shows the local users whose status is 1 in an EmailComeSetAdapter list under a titled header,
 * with a back button that closes the screen. createIntent builds the launch intent and adds the
 * account UUID under the "account" extra only when an account is given.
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
import com.fendanix.hiibook.adapters.EmailComeSetAdapter;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.UserLocal;

import java.util.ArrayList;
import java.util.List;

public class MailComSetActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titleView;
	private Button backButton;
	private EmailComeSetAdapter adapter;
	private ListView settingsList;
	private List<UserLocal> users;

	public static Intent createIntent(Context context, Account account) {
		Intent i = new Intent(context, MailComSetActivity.class);
		if (account != null) {
			i.putExtra("account", account.getUuid());
		}
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.email_com_set);
        // users must exist before initViews fills it and hands it to the adapter.
        users=new ArrayList<UserLocal>();

		initViews();
		
		initListeners();

	}

	private void initViews() {
		View view =  findViewById(R.id.main_title);
		// Removes any click listener on the title container; its back button gets its own listener
		// in initListeners.
		view.setOnClickListener(null);
		view.setBackgroundResource(R.drawable.main_title_bg);

		backButton = (Button) view.findViewById(R.id.back);

		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(getString(R.string.to_from_email));

		
		// A null result leaves users empty, so the list shows no rows.
		final List< UserLocal > localUsers =PersonController.getInstance(MyApplication.getInstance()).getLocalUsersByStatus(1);
		if(localUsers!=null){
			users.addAll(localUsers);
		 }
		
		settingsList = (ListView) this.findViewById(R.id.push_setlist);
		adapter = new EmailComeSetAdapter(this, users);
		settingsList.setAdapter(adapter);
		
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only the back button is handled; clicks from any other view do nothing.
		if (view == backButton) {
			finish();
		} 

	}

}
