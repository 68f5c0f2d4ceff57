/*
 * Collects manual mail-server settings (account, password, SMTP host, port and SSL, and an
 * incoming host, port and SSL for either POP3 or IMAP) and hands them back to the calling
 * activity. actionIntent builds the launching Intent with optional email and password extras,
 * which onCreate reads to prefill the account fields. A full-screen popup switches isPop3 between
 * POP3 and IMAP. Two SSL toggles keep their state in the tags of secReceiveSSL and secSmptSSL.
 * Tapping the title bar's menu button runs updateProtolConfig, which reads every field into an
 * EmailProtocolConfig and sets it as the result before the activity finishes; the back button
 * finishes without setting a result.
 */
package com.fendanix.hiibook.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fsck.k9.mail.ConnectionSecurity;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.model.Protol;
import com.fendanix.hiibook.model.EmailProtocolConfig;

public class LoginConfigActivity extends Activity implements
		View.OnClickListener {

	private TextView popSelectView;
	private PopupWindow popConfig;
	private View popupContentView;
	private LayoutInflater inflater;
	private Button menuButton;
	private TextView mainTitle;
	private Button backButton;
	private View pop3_ssl_select;
	private View smtp_ssl_select;
	private TextView secReceiveSSL;
	private TextView secSmptSSL;
	private EditText editSmtp;
	private EditText edit_mail_account;
	private EditText edit_mail_password;
	private EditText edit_mailReceivetype;
	private EditText editSmtpPort;
	private EditText edit_receivePort;
	private boolean isPop3 = true;
	private TextView unknownAddressView;
	private static final String EXTRA_EMAIL = "email";
	private static final String EXTRA_PASS = "pass";
	private String email;
	private String pass;
	protected InputMethodManager inputMethodManager;
	private View peekView;
	private EmailProtocolConfig protolConfig;
	
	/**
	 * Only non-null arguments become extras, so a missing email or password reaches onCreate as
	 * null from getStringExtra and initData leaves that field empty.
	 */
	public static Intent actionIntent(Context context, String email ,String pass) {
		Intent intent = new Intent(context, LoginConfigActivity.class);
		if(email != null)
			intent.putExtra(EXTRA_EMAIL, email);
		if(pass != null)
			intent.putExtra(EXTRA_PASS, pass);
		return intent;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_config);		
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		email = getIntent().getStringExtra(EXTRA_EMAIL);
		pass = getIntent().getStringExtra(EXTRA_PASS);
		// initView must run first, because initData writes into the EditTexts and initListener
		// attaches to the views that it looks up.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		inflater = LayoutInflater.from(this);
		View daohangView = findViewById(R.id.login_title);

		daohangView.setBackgroundResource(R.drawable.main_title_bg);

		backButton = (Button) daohangView.findViewById(R.id.back);
		mainTitle = (TextView) daohangView.findViewById(R.id.title);
		menuButton = (Button) daohangView.findViewById(R.id.menu);
		// The title bar's menu button serves as the save action; onClick routes it to
		// updateProtolConfig.
		menuButton.setBackgroundResource(R.drawable.button_pop_config_save_sel);
		menuButton.setVisibility(View.VISIBLE);

		mainTitle.setText("填写配置信息");

		popSelectView = (TextView) findViewById(R.id.text_mailReceivetype);
		unknownAddressView = (TextView) findViewById(R.id.textUnknownConfirm);
		edit_mail_account = (EditText) findViewById(R.id.edit_mail_account);
		edit_mail_password = (EditText) findViewById(R.id.edit_mail_password);
		edit_mailReceivetype = (EditText) findViewById(R.id.edit_mailReceivetype);
		edit_receivePort = (EditText) findViewById(R.id.edit_receivePort);
		editSmtp = (EditText) findViewById(R.id.editSmtp);
		editSmtpPort = (EditText) findViewById(R.id.editSmtpPort);

		pop3_ssl_select = findViewById(R.id.pop3_ssl_select);
		smtp_ssl_select = findViewById(R.id.smtp_ssl_select);
		// the SSL toggle state is kept in the view tag
		secReceiveSSL = (TextView) findViewById(R.id.secReceiveSSL);
		secReceiveSSL.setTag(true);
		secSmptSSL = (TextView) findViewById(R.id.secSmptSSL);
		secSmptSSL.setTag(true);
	}

	private void initListener() {
		popSelectView.setOnClickListener(this);
		unknownAddressView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		pop3_ssl_select.setOnClickListener(this);
		smtp_ssl_select.setOnClickListener(this);
	}

	private void initData() {
		protolConfig = new EmailProtocolConfig();
		if(email != null)
			edit_mail_account.setText(email);
		if(pass != null)
			edit_mail_password.setText(pass);
	}

	private void updateProtolConfig(){
	  // The password is trimmed, returned as its own "pass" extra and stored in both Protol
	  // objects, which get the same trimmed account.
	  pass = edit_mail_password.getText().toString().trim();
      Protol smtpProtol = new Protol();
	  // Only the SMTP Protol gets setEmail; both Protol objects get the trimmed account as their
	  // user name.
	  smtpProtol.setEmail(edit_mail_account.getText().toString().trim());
	  smtpProtol.setUserName(edit_mail_account.getText().toString().trim());
	  smtpProtol.setPassWord(pass);
	  smtpProtol.setHost(editSmtp.getText().toString().trim());
	  // parseInt throws NumberFormatException for an empty or non-numeric port, so setResult below
	  // is not reached; the receive port is parsed the same way.
	  smtpProtol.setPort(Integer.parseInt(editSmtpPort.getText().toString().trim()));
	  // A true tag is the mark as it starts, unselected; onClick draws the selected mark as it
	  // sets the tag to false, so false asks for SSL.
	  smtpProtol.setSslState((Boolean) secSmptSSL.getTag() ? ConnectionSecurity.NONE : ConnectionSecurity.SSL_TLS_REQUIRED);
	  protolConfig.setSmtpProtocl(smtpProtol);
	  
	  Protol popProtol = new Protol();
	  popProtol.setUserName(edit_mail_account.getText().toString().trim());
	  popProtol.setPassWord(pass);
	  popProtol.setHost(edit_mailReceivetype.getText().toString().trim());
	  popProtol.setPort(Integer.parseInt(edit_receivePort.getText().toString().trim()));
	  popProtol.setSslState((Boolean) secReceiveSSL.getTag() ? ConnectionSecurity.NONE : ConnectionSecurity.SSL_TLS_REQUIRED);
	  // 1 = POP3, 2 = IMAP; the receiving server goes in the slot of its protocol.
	  if(isPop3){
		  protolConfig.setPop3Protocl(popProtol);
		  protolConfig.setReceiverState(1);
	  }else{
		  protolConfig.setImapProtocl(popProtol);
		  protolConfig.setReceiverState(2);
	  }
      Intent data = new Intent();
      data.putExtra("config", protolConfig);
      data.putExtra("pass", pass);
      // The result uses code 10 with the extras "config" and "pass". The back-button path never
      // calls setResult, so in that case the caller sees the default RESULT_CANCELED.
      setResult(10, data);
	}
	
	private void initPopupWindow() {
		// The content view and the PopupWindow are each built on the first tap and then reused, so
		// later taps only call showAtLocation again.
		if (popupContentView == null) {
			popupContentView = inflater.inflate(R.layout.login_popconfig, null);

			popupContentView.setOnClickListener(null);
			popupContentView.findViewById(R.id.pop_bg).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							popConfig.dismiss();
						}
					});

			View popView = popupContentView.findViewById(R.id.pop);
			if (popView != null) {
				ImageView ic = (ImageView) popView
						.findViewById(R.id.imageView1);
				ic.setImageResource(R.drawable.pop_item_pop3_sel);
				TextView tv = (TextView) popView.findViewById(R.id.textView1);
				tv.setText("POP3");
			}

			// The item handlers only update isPop3 and the label text; they do not dismiss the
			// popup, while the pop_bg handler does.
			popView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isPop3 = true;
					popSelectView.setText("POP3");
				}
			});

			View imapView = popupContentView.findViewById(R.id.imap);
			if (imapView != null) {
				ImageView ic = (ImageView) imapView
						.findViewById(R.id.imageView1);
				ic.setImageResource(R.drawable.pop_item_imap_sel);
				TextView tv = (TextView) imapView.findViewById(R.id.textView1);
				tv.setText("IMAP");
			}

			imapView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isPop3 = false;
					popSelectView.setText("IMAP");
				}
			});
		}

		if (popConfig == null) {
			// MATCH_PARENT on both sides, so the popup covers the screen and pop_bg catches taps
			// outside the two items.
			popConfig = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			popConfig.setFocusable(false);
			popConfig.setOutsideTouchable(true);
			popConfig.setBackgroundDrawable(new ColorDrawable());
			popConfig.setFocusable(true);
			popConfig.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
				}
			});
		}
		popConfig.showAtLocation(popSelectView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	protected void onResume() {
		super.onResume();
		// This call and MobclickAgent.onPause in onPause are paired so that Umeng analytics can
		// track this activity's session.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v == popSelectView) {
			initPopupWindow();
		} else if (v == unknownAddressView) {
			// This passes the email from the launching Intent, not the text currently in the
			// account field.
			startActivity(LoginReadmeActivity.createIntent(LoginConfigActivity.this, email));
		} else if (v == pop3_ssl_select) {
			// Each tap flips the tag. Starting from true, the first tap draws the selected
			// background and stores false, and the second tap restores the unselected background
			// and stores true.
			boolean isSSL = (Boolean) secReceiveSSL.getTag();
			if (isSSL) {
				secReceiveSSL
						.setBackgroundResource(R.drawable.login_config_popselect);
			} else {
				secReceiveSSL
						.setBackgroundResource(R.drawable.login_config_popnoselect);
			}
			secReceiveSSL.setTag(!isSSL);
		} else if (v == smtp_ssl_select) {
			boolean isSSL = (Boolean) secSmptSSL.getTag();
			if (isSSL) {
				secSmptSSL
						.setBackgroundResource(R.drawable.login_config_popselect);
			} else {
				secSmptSSL
						.setBackgroundResource(R.drawable.login_config_popnoselect);
			}
			secSmptSSL.setTag(!isSSL);
		} else if (v == backButton) {
			// The soft keyboard is hidden before finish on both exit paths.
			setKeyBoardGone();
			finish();
		} else if (v == menuButton) {
			setKeyBoardGone();
			// updateProtolConfig runs before finish because a result set after finish would not
			// reach the caller.
			updateProtolConfig();
			finish();
		}
	}
	
	public void setKeyBoardGone(){
		if (inputMethodManager != null) {
			// The decor view is looked up once and cached. peekDecorView returns null if the
			// window has no decor yet, in which case nothing is hidden and the lookup is tried
			// again on the next call.
			if (peekView == null) {
				peekView = this.getWindow().peekDecorView();
			}
			if (peekView != null) {
				inputMethodManager.hideSoftInputFromWindow(
						peekView.getWindowToken(), 0);
			}
		}
	}
	
}
