/*
 * Settings screen that shows SettingAdapter rows under a title bar with a back button. Row 0 opens
 * account management. The last row clears the application's users and closes the screen. Each row
 * in between is routed by the string resource id of its title, and opens another screen, shares a
 * download page through ShareController, or logs an analytics event. onStart reloads the current
 * user into the adapter each time the screen becomes visible.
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
import android.widget.Toast;

import com.fsck.k9.Account;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.SettingAdapter;
import com.fendanix.hiibook.controller.ShareController;
import com.fendanix.hiibook.utils.UmengUtils;

import java.util.HashMap;

public class SettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button backButton;
	private ListView settingList;
	private TextView titleView;
	private SettingAdapter settingAdapter;

	/**
	 * The account uuid goes under the "account" extra only when an account is given; a null
	 * account gives an intent with no extra.
	 */
	public static Intent createIntent(Context context, Account account) {
		Intent intent = new Intent(context, SettingActivity.class);
		if (account != null) {
			intent.putExtra("account", account.getUuid());
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Must run before initListeners, which sets listeners on backButton and settingList
		// assigned here.
		initViews();
		initListeners();
	}

	private void initViews() {
		View titleLayout = findViewById(R.id.main_title);
		// Removes any click listener from the title layout; only the back button inside it handles
		// taps.
		titleLayout.setOnClickListener(null);
		titleLayout.setBackgroundResource(R.drawable.main_title_bg);
		backButton = (Button) titleLayout.findViewById(R.id.back);
		this.titleView = (TextView) titleLayout.findViewById(R.id.title);
		this.titleView.setText(getString(R.string.main_right_setting));
		settingList = (ListView) findViewById(R.id.setlist);
		settingAdapter = new SettingAdapter(this);
		// userLocal here is the inherited field's value at creation. onStart replaces it with the
		// application's current user.
		settingAdapter.setUser(userLocal);
		settingList.setAdapter(settingAdapter);
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		settingList.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the adapter shows the application's current user after the user
		// returns from another screen.
		userLocal = ((MyApplication) getApplication()).getCurrentUser();
		settingAdapter.setUser(userLocal);
		settingAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows fall into three ranges: 0, the last adapter row, and the rows in between. A row in
		// between maps to getItemTitles()[position - 1]; for example, position 3 reads title index
		// 2.
		if (position == 0) {
			startActivity(AccountManagerActivity.createIntent(SettingActivity.this, null));
		} else if(position == settingAdapter.getCount() - 1){
			//退出系统
			MyApplication.getInstance().clearUsers(false);
			finish();
		}else {
			switch (settingAdapter.getItemTitles()[position - 1]) {
			case R.string.setting_gesture_password:
				openActivity(GesturePasswordSettingsActivity.class);
				break;
			case R.string.setting_feed_back:
				startActivity(FeedBackActivity.createIntent(SettingActivity.this, mailAccount));
				break;
			case R.string.setting_about_hiibook:
				startActivity(AboutHiibookActivity.createIntent(SettingActivity.this, null));
				break;
			case R.string.setting_shaire_hiibook:
				final String title = getString(R.string.title_hiibook_super_email);
				final String texet = getString(R.string.title_famgment_send_or_put);
				final String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.fendanix.hiibook";
				// The share listener leaves all four callbacks empty, so nothing here reacts when
				// a share finishes, fails or is cancelled.
				ShareController.shareWebToWeixin(this, title, texet, url, new UMShareListener() {
					
					@Override
					public void onStart(SHARE_MEDIA media) {
										
					}
					
					@Override
					public void onResult(SHARE_MEDIA media) {
						
					}
					
					@Override
					public void onError(SHARE_MEDIA media, Throwable error) {
						
					}
					
					@Override
					public void onCancel(SHARE_MEDIA media) {
						
					}
				});
				break;

			case R.string.setting_clear_cache://清除缓存
				// Records the mainPageRightSet analytics event with the clear-cache key mapped to
				// "1", then shows the done toast.
				HashMap<String, String> clearCacke = new HashMap<String, String>();
				clearCacke.put(getString(R.string.mp_clear_cache), "1");
				UmengUtils.logEventWithParams(this, "mainPageRightSet", clearCacke);
				Toast.makeText(this, getString(R.string.tip_have_done_clear), Toast.LENGTH_SHORT).show();
				break;

			case R.string.setting_email_com:
				startActivity(MailComSetActivity.createIntent(SettingActivity.this, null));
				UmengUtils.logEvent(this, "mainPageRightEmailWith");
				break;

			case R.string.setting_email_pushu:
				startActivity(MailPushSetActivity.createIntent(SettingActivity.this, null));
				UmengUtils.logEvent(this, "mainPageRightEmailPUsh");
				break;

			// Tapping a title that has no case here does nothing.
			default:
				break;
			}
		}
		
	}

}
