/*
 * Settings-style screen that lists about-the-app entries supplied by AboutHiibookAdapter. onCreate
 * builds the title bar and list, then registers this activity as the click listener for the back
 * button and the list items. A tapped item starts a version check, opens a help page titled with
 * the item's text, or does nothing for the current-version row, and every tap is logged through
 * UmengUtils.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.AboutHiibookAdapter;
import com.fendanix.hiibook.utils.UmengUtils;
import com.fendanix.hiibook.utils.UpgradeManager;

import java.util.HashMap;

public class AboutHiibookActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The account's UUID is stored under the "account" extra only when an account is given; a null
	 * account yields an intent without it.
	 */
	public static Intent createIntent(Context context, Account account) {
		Intent intent = new Intent(context, AboutHiibookActivity.class);
		if (null != account) {
			intent.putExtra("account", account.getUuid());
		}
		return intent;
	}

	private Button backButton;
	private TextView titleView;
	private ListView listView;
	private AboutHiibookAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Must run before initListeners, which sets listeners on the backButton and listView
		// assigned here.
		initViews();
		initListeners();
	}

	private void initViews() {
		View titleView = findViewById(R.id.main_title);
		titleView.setOnClickListener(null);
		titleView.setBackgroundResource(R.drawable.main_title_bg);
		backButton = (Button) titleView.findViewById(R.id.back);
		this.titleView = (TextView) titleView.findViewById(R.id.title);
		this.titleView.setText(getResources().getString(
                R.string.setting_about_hiibook));
		listView = (ListView) findViewById(R.id.setlist);
		adapter = new AboutHiibookAdapter(this);
		// The adapter receives whatever userLocal holds at this point; onStart later refreshes
		// only the field, from MyApplication.
		adapter.setUser(userLocal);
		listView.setAdapter(adapter);
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		userLocal = ((MyApplication) getApplication()).getCurrentUser();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position indexes the adapter's title resource ids, so each row is identified
		// by its title string rather than by its position.
		if (adapter.getTitleResIds()[position] == R.string.setting_version_check) {// 检查版本更新
			new UpgradeManager(this, true).checkUpdate();
		} else if(adapter.getTitleResIds()[position] != R.string.about_currentVersion){
		    startActivity(HelpCenterActivity.newIntent(this,getString(adapter.getTitleResIds()[position])));
		}

        HashMap<String, String> mMap = new HashMap<String, String>();
        // The event parameter key is the item's display text, with the value "1".
        mMap.put(getString(adapter.getTitleResIds()[position]), "1");
        UmengUtils.logEventWithParams(this, "mainPageRightSet", mMap);
	}
}
