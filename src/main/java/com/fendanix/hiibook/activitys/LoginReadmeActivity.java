/*
 * Shows a fixed readme text, with an optional email appended, under a title bar whose back button
 * closes the screen. Callers are expected to build the Intent with createIntent, which adds the
 * email only when it is non-null. onCreate reads the email back and setupViews appends it to the
 * layout's text. Resume and pause are reported to Umeng analytics.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.R;

/**
 * 描述：说明页
 */
public class LoginReadmeActivity extends BaseActivity {
	private static final String EXTRA_EMAIL="email";
	
	private Button backButton;
	private TextView titleText,bodyText;
	private String email=null;
	

	/**
	 * 创建意图
	 * @param context
	 * @param email 邮箱地址
	 * @return intent
	 */
	public static Intent createIntent(Context context, String email) {
		final Intent i = new Intent(context, LoginReadmeActivity.class);
		// Skipping a null email means getStringExtra later returns null, and the append in
		// setupViews is skipped.
		if(email!=null){
			i.putExtra(EXTRA_EMAIL, email);
		}
		return i;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_readme);
		email=getIntent().getStringExtra(EXTRA_EMAIL);
		setupViews();
	}

	/**
	 * 配置 UI 元素
	 */
	private void setupViews() {
		
		 View titleLayout = findViewById(R.id.login_title);
		 titleLayout.setBackgroundResource(R.drawable.main_title_bg);
		backButton=(Button) titleLayout.findViewById(R.id.back);
		titleText=(TextView) titleLayout.findViewById(R.id.title);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		bodyText=(TextView)findViewById(R.id.textView1);
		// Example: a layout text "X" and an email "Y" display as "XY"; no separator is inserted.
		String body=bodyText.getText().toString();
		if(email!=null){
			bodyText.setText(body+email);
		}
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below, so the analytics library sees each visible period of
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
