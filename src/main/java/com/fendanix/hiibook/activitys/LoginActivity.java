/*
 * Runs the mail login screen. onCreate skips straight to the main screen when LogController
 * already has a login account; otherwise it registers the login listener, may launch the guide,
 * and posts message 2 so the input listeners get wired. A login reads the typed address and
 * password, shows a progress dialog, and hands the pair to LogController.fetchEmailConfig; the
 * LoginListener then either opens the main screen or rewrites the dialog. The dialog's content
 * view, popView, keeps an Integer tag shared with the handler: 3 while a login runs, -1 after a
 * user cancel, and a falling countdown that ends in a manual-configuration page. Server replies
 * for the shared configuration and the trial account arrive through onPostResult.
 */
package com.fendanix.hiibook.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.AutoEamilTextAdapter;
import com.fendanix.hiibook.controller.LogController;
import com.fendanix.hiibook.controller.callback.PostReceiverCallback;
import com.fendanix.hiibook.controller.LoginListener;
import com.fsck.k9.Account;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.model.EmailProtocolConfig;
import com.fendanix.hiibook.controller.listener.HttpPostReceiverListener;
import com.fendanix.hiibook.netclient.res.Configuration;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.utils.FileCopyUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.utils.SpCache;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.cache.ACache;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity implements OnClickListener,HttpPostReceiverListener{
	/**
	 * Used both as the log tag and as the OkHttp request tag for every post made here.
	 */
	private final String tag="LoginActivity";
	private AutoCompleteTextView mailAccountEdit;
	private ImageView account_iconView;
	
	private EditText mailPassEdit;
	private ImageView pass_iconView;
	
	private Button submitButton;
	private TextView moniView;
	private ProgressDialog progressDialog;
	
	private AutoEamilTextAdapter adapter;
	/**
	 * Domain suffixes offered by autoAddEmails; each one starts with "@" so it can be added
	 * straight after the local part.
	 */
	private	static final String[] AUTO_EMAILS=new String[]{"@hiibook.com","@163.com","@sina.com","@189.com","@139.com","@qq.com","@126.com","@gmail.com",};

	/**
	 * Inflated once and reused for every dialog state; its Integer tag carries the login or
	 * countdown state read by the handler and the listener.
	 */
	private View popView;
	private TextView titlePop;
	private TextView descriptionPop;
	private ImageView errorIcon;
	/**
	 * Request codes that onActivityResult also expects as result codes, so a child activity has to
	 * answer with the same value to be acted on.
	 */
	private final int CONFIG_CODE=10;
	private final int FINISH_CODE=11;
	/**
	 * Kept from the last submit or manual config, because the handler's routing and
	 * LoginConfigActivity need it after the login has ended.
	 */
	private String email;//User enter account
	private String pass;
	protected InputMethodManager inputMethodManager;
	private View peekView;
	
	private Account mAccount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initProgressDialog();
		initView();
		MobclickAgent.updateOnlineConfig(this);
		// A logged-in user goes straight to the main screen. Otherwise the login listener is
		// registered before any login can start.
		mAccount=LogController.getInstance(getApplication()).getLoginAccount(null);
		if(mAccount!=null){
			Intent intent=new Intent(this, MainSlidingTabActivity.class);
			startActivity(intent);  
			finish();
		}else{//没有登录的情况下
			LogController.getInstance(getApplication()).setLoginListener(listener);
			// The flag falls back to true when it was never stored, so a first run opens the
			// guide; a FINISH_CODE answer from the guide closes this screen.
			if(checkIsFirstInstall()){
				startActivityForResult(GuideActivty.createIntent(this),FINISH_CODE);
			}
			// Going through the handler runs initListener on a later pass of the main loop, after
			// onCreate has returned.
			handler.sendEmptyMessage(2);
		}
	}
	
	
	private void initView(){
		adapter=new AutoEamilTextAdapter(this);
		mailAccountEdit=(AutoCompleteTextView)findViewById(R.id.mailAccount);
		mailAccountEdit.setAdapter(adapter);
		// A threshold of 1 lets the suggestion list open from the first typed character.
		mailAccountEdit.setThreshold(1);
		account_iconView=(ImageView)findViewById(R.id.account_icon);
		mailPassEdit=(EditText)findViewById(R.id.mailPass);
		
		pass_iconView=(ImageView)findViewById(R.id.pass_icon);
		submitButton=(Button)findViewById(R.id.submit);
		moniView=(TextView)findViewById(R.id.moniAccount);
		moniView.setText(Html.fromHtml("<u>快速体验入口</u>"));
	}
	private void initProgressDialog(){
		progressDialog=new ProgressDialog(this);
		popView=LayoutInflater.from(this).inflate(R.layout.login_dialog, null);
		// 3 is the starting value of the countdown the handler reads.
		popView.setTag(3);
		titlePop=(TextView)popView.findViewById(R.id.title);
		descriptionPop=(TextView)popView.findViewById(R.id.content);
		descriptionPop.setVisibility(View.INVISIBLE);
		errorIcon=(ImageView)popView.findViewById(R.id.errorIcon);
		progressDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Marks a user cancel, so the countdown closes the dialog and a later loginSuccess
				// does not open the main screen.
				popView.setTag(-1);
				
			}
		});
	}
	private boolean checkIsFirstInstall(){
		SharedPreferences sp=getSharedPreferences("hiibook_first_login", MODE_PRIVATE);
		return sp.getBoolean("isFirstInstall", true);
	}
	
	/**
	 * Allows dismissal by tapping outside; the title is set but hidden, so only the left-aligned
	 * description text shows.
	 */
	private void UIshowDialogConfigError(String title,String content){
		progressDialog.setCanceledOnTouchOutside(true);
		descriptionPop.setVisibility(View.VISIBLE);
		errorIcon.setVisibility(View.INVISIBLE);
		titlePop.setVisibility(View.GONE);
		titlePop.setText(title);
		descriptionPop.setGravity(Gravity.LEFT);
		descriptionPop.setText(content);
	}
	/**
	 * Shows the title next to the error icon and blanks the description.
	 */
	private void UIshowDialogAccountError(String title,String content){
		progressDialog.setCanceledOnTouchOutside(true);
		titlePop.setText(title);
		titlePop.setVisibility(View.VISIBLE);
		descriptionPop.setVisibility(View.INVISIBLE);
		descriptionPop.setText("");
		errorIcon.setVisibility(View.VISIBLE);
		errorIcon.setImageResource(R.drawable.login_error);
	}
	/**
	 * Tapping outside is disabled while a login runs, and the tag is reset to 3 so an earlier
	 * cancel (-1) no longer blocks loginSuccess.
	 */
	private void UIshowDialoglogin(String title,String content){
		progressDialog.setCanceledOnTouchOutside(false);	
		titlePop.setText(title);
		popView.setTag(3);
		titlePop.setVisibility(View.VISIBLE);
		descriptionPop.setText("");
		descriptionPop.setVisibility(View.INVISIBLE);
		errorIcon.setVisibility(View.VISIBLE);
		errorIcon.setImageResource(R.drawable.login_doing_icon);
	}
	/**
	 * The content view is set after show() so popView stays the dialog body; the tag reset means
	 * each new attempt starts the countdown from 3.
	 */
	private void showDialog(){
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
		popView.setTag(3);
		progressDialog.setContentView(popView);
	}
	private void closeDialog(){
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	private void initListener(){
		moniView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Each edit field clears its hint and shows the highlighted icon while focused, then
		// restores both when focus leaves.
		mailAccountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mailAccountEdit.setHint("");
					account_iconView.setImageResource(R.drawable.longin_name_high);
				}else{
					mailAccountEdit.setHint("邮箱地址");
					mailAccountEdit.setHintTextColor(getResources().getColor(R.color.login_edit_hint_normal));
					account_iconView.setImageResource(R.drawable.longin_name_norml);
				}
			}
		});
		mailPassEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mailPassEdit.setHint("");
					pass_iconView.setImageResource(R.drawable.longin_pass_high);
				}else{
					mailPassEdit.setHint("邮箱密码");
					mailPassEdit.setHintTextColor(getResources().getColor(R.color.login_edit_hint_normal));
					pass_iconView.setImageResource(R.drawable.longin_pass_norml);
				}
				
			}
		});
		
		// The suggestion list is rebuilt from scratch on every change, so stale entries from
		// earlier text never stay in the adapter.
		mailAccountEdit.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String input = s.toString();
				adapter.getItems().clear();
				autoAddEmails(input);
				adapter.notifyDataSetChanged();
				if (mailAccountEdit.isShown()) {
					mailAccountEdit.showDropDown();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including a return from a child activity, so the stored
		// configuration is checked each time the screen shows.
		postGetServerConfig();
		
	}
	private void postGetServerConfig(){
		Log.info(tag, "strat postGetServerConfig");
		Map<String,String> map=new HashMap<String,String>();
		OkHttpUtils.post(Constant.postUrl + "/configuration/find").tag(tag)
				.execute(new PostReceiverCallback("/configuration/find", map, null, this));
	}
	private void postGetMoniAcccount(){
		Map<String,String> map=new HashMap<String,String>();
		OkHttpUtils.post(Constant.postUrl + "/user/createUser").tag(tag)
				.execute(new PostReceiverCallback("/user/createUser", map, null, this));
	}
	/**
	 * auto addEmail 
	 * @param input
	 */
	private void autoAddEmails(String input){
		Log.info(tag, "input-->"+input);
		if(input.length()>0){
			for(int i=0;i<AUTO_EMAILS.length;i++){
				String filter;
				if(input.contains("@")){
					filter=input.substring(input.indexOf("@")+1,input.length());
					Log.info(tag, "filter-->"+filter);
					if(AUTO_EMAILS[i].contains(filter)){
						String autoEmail=input.substring(0,input.indexOf("@"))+AUTO_EMAILS[i];
						adapter.getItems().add(autoEmail);
					}
				}else{
					String autoEmail=input+AUTO_EMAILS[i];
					adapter.getItems().add(autoEmail);
				}
				
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The manual config screen returns the edited protocol settings and the password; the form
		// is filled with them and the login runs on a worker thread.
		if(requestCode==CONFIG_CODE&&resultCode==CONFIG_CODE){//Login Config
			final EmailProtocolConfig config=(EmailProtocolConfig) data.getSerializableExtra("config");
			final String pass =data.getStringExtra("pass");
			
			if(config!=null){
				email=config.getSmtpProtocl().getUserName();
				mailAccountEdit.setText(config.getSmtpProtocl().getUserName());
				mailPassEdit.setText(pass);
				showDialog();
				UIshowDialoglogin("全新时代 即将开启", null);
				ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						try {
							// LogController logs in with the config kept for this address and password.
						ACache.get(LoginActivity.this).put(email+pass, GsonUtils.toJson(config));
						logIn(email, pass);
						} catch (Exception e) {
							e.printStackTrace();
							// A failure is reported as failedType 2, which the listener turns into
							// handler message 4 and the provider-specific guidance.
							listener.onProgress(null, 2, config.getSmtpProtocl().getUserName(), "error:"+e.getMessage());
						}						
					}
				});
				
			}
		}else if(requestCode==FINISH_CODE&&resultCode==FINISH_CODE){//Finish
			finish();
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:				
			// Any network state other than 0 counts as offline, and nothing else in the submit
			// path runs.
			if(((MyApplication)getApplication()).getNetworkState()!=0){
				Toast.makeText(LoginActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				break;
			}
			mailAccountEdit.dismissDropDown();
			setKeyBoardGone();
			email=mailAccountEdit.getText().toString().trim();
			pass=mailPassEdit.getText().toString().trim();
			// validateLoginInput returns null when the input is acceptable, or a message to show
			// otherwise.
			String errorMsg=LogController.getInstance(getApplication()).validateLoginInput(mailAccountEdit.getText().toString().trim(), pass);
			if(errorMsg!=null)
			{	
				Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			
			}
			showDialog();
			UIshowDialoglogin("全新时代 即将开启", null);
			logIn(email, pass);
			
			break;
		case R.id.moniAccount:
			// The trial entry only requests an account; onPostResult fills the form and clicks
			// submit, so the trial login goes through the same checks.
			showDialog();
			UIshowDialoglogin("全新时代 即将开启", null);
			postGetMoniAcccount();
			break;
		default:
			break;
		}
	}
	
	private void logIn(String email, String pass){
		// As LogMailActivity: the controller keeps its tasks for retries, so each login starts
		// them anew with what is typed.
		LogController logController=LogController.getInstance(getApplication());
		logController.setLoginListener(listener);
		logController.cancel();
		logController.fetchEmailConfig(email, pass);
	}
	
	
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://修改进度
				// Countdown step. A tag of 3 shows the manual-config text with 3 and stores 2,
				// then message 1 repeats this a second later with 2 and then 1. When the tag
				// reaches 0, the dialog closes and the page chosen by selectConfigPage opens. A
				// tag of -1 just closes it.
				int num=(Integer)popView.getTag();
				if(num==-1){//主动Cancel
					closeDialog();
				}else if(num==0){
					closeDialog();
					popView.setTag(3);
					switch (selectConfigPage()) {
					case 0:// 通用的手动配置
						startActivityForResult(LoginConfigActivity.actionIntent(LoginActivity.this,email, pass), CONFIG_CODE);
						break;
					case 1:// QQ 邮箱跳转到说明书
						Intent intent=new Intent(LoginActivity.this,LoginReadmePicActivity.class);
						intent.putExtra("state", 1);
						startActivity(intent);
						break;
					case 2:
						Intent intentNew=new Intent(LoginActivity.this,LoginReadmePicActivity.class);
						intentNew.putExtra("state", 2);
						startActivity(intentNew);
						break;
					default:
						break;
					}
				}else{	
					UIshowDialogConfigError("无法连接到服务器", "手动配置({r})".replace("{r}", String.valueOf(num)));
					// A value already at or below zero is pinned at 0, so the next tick routes
					// instead of counting into negative numbers.
					if(num<=0){
						num=0;
						popView.setTag(num);
					}else{
						popView.setTag(--num);
					}
					handler.sendEmptyMessage(1);
				}
				break;
			case 1:
				sendEmptyMessageDelayed(0, 1000);
				break;
			case 2:
				initListener();
				break;
			// Message 4 follows a protocol-level failure: general addresses get advice to enable
			// POP3/SMTP in the dialog, while QQ and 126/163 addresses leave the dialog for the
			// matching instruction page.
			case 4:
				switch (selectConfigPage()) {
					case 0:// 通用的手动配置
						UIshowDialogConfigError("", "请在电脑上登录您的邮箱,在账号设置里确认开启客户端邮件收发协议(POP3/SMTP)");
						break;
					case 1:// QQ 邮箱跳转到说明书
						closeDialog();
						Intent intent=new Intent(LoginActivity.this,LoginReadmePicActivity.class);
						intent.putExtra("state", 1);
						startActivity(intent);
						break;
					case 2:
						closeDialog();
						Intent intentNew=new Intent(LoginActivity.this,LoginReadmePicActivity.class);
						intentNew.putExtra("state", 2);
						startActivity(intentNew);
						break;
					default:
						break;
				}
				break;
			// Reveals the trial-account entry after any login outcome reported through onProgress.
			case 5: 
				if(moniView!=null){
					moniView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void postEmailToServer(String email){
		Log.info(tag, "提交失败email:"+email);
		Map<String, String> map=new HashMap<String, String>();
		map.put("email", email);
		map.put("type", "1");
		// onPostResult has no branch for this path, so the response is ignored.
		OkHttpUtils.post(Constant.postUrl + "/failureEmail/save").tag(tag)
				.execute(new PostReceiverCallback("/failureEmail/save", map, email, this));
	}
	private LoginListener listener=new LoginListener() {
		
		// The main screen opens only when the tag is not -1, so a login that finishes after the
		// user cancelled the dialog leaves the user here; closing and finishing go through
		// runOnUiThread.
		@Override
		public void onLoginSuccess(Account account,final String emal,String destription) {
			if(popView==null||((Integer)popView.getTag())!=-1){
				Intent intent=new Intent(LoginActivity.this, MainSlidingTabActivity.class);
				startActivity(intent);  
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						closeDialog();
						finish();
					}
				});
			}
			
			
			
		}
		
		// Every outcome first posts message 5. failedType 2 goes to handler message 4, and 1 shows
		// a generic failure and reports the address to the server. Any other nonzero value shows
		// the server-failure text. 0 shows the account error, with a QQ-specific text for
		// addresses ending in "@qq.com".
		@Override
		public void onProgress(Account account,int failedType,final String emal,final String destription) {
			handler.sendEmptyMessage(5);
			if(failedType==2){
				handler.sendEmptyMessage(4);	
			}else if(failedType==1){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						UIshowDialogConfigError("登录失败", getResources().getString(R.string.login_fail_description));
						
					}
				});
				postEmailToServer(emal);
			}else if(failedType!=0){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						UIshowDialogConfigError("登录失败", getResources().getString(R.string.login_fail_description_server));
						
					}
				});
			}else{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(!TextUtils.isEmpty(emal)&&emal.endsWith("@qq.com")){
							UIshowDialogAccountError(getResources().getString(R.string.login_fail_QQdescription), null);
						}else{
							UIshowDialogAccountError(destription, null);
						}
						
					}
				});
			}
		}
		@Override
		public void onLoginStarted(Account account,String emal,
				String destription) {
			
		}

		@Override
		public void onStatusChanged(Object object, int callbackStatus) {
		}

		// A failed login still opens the main screen and closes this one.
		@Override
		public void onLoginFailed(Account account, String emal, String destription) {
			Intent intent=new Intent(LoginActivity.this, MainSlidingTabActivity.class);
			startActivity(intent);  
			finish();
		}
	};
	private int selectConfigPage(){
		if(email!=null){
			if(email.endsWith("qq.com")){
				return 1;
			}else if(email.endsWith("126.com")||email.endsWith("163.com")){
				return 2;
			}
		}
		return 0;
	}
	public void  setKeyBoardGone(){
		if(inputMethodManager!=null){
			// The decor view is looked up once and reused for later hide requests.
			if(peekView==null){
				peekView=getWindow().peekDecorView();
			}
			if(peekView!=null){
				inputMethodManager.hideSoftInputFromWindow(peekView.getWindowToken(),0);
			}
			
		}
		
	}
	
	@Override
	public void onPostResult(int state, ResultHead<JsonElement> result,String url, Object tempOjb) {
		// State 0 is a successful reply; on failure only the trial-account request shows an error,
		// and a failed configuration fetch leaves the screen unchanged.
		if(state==0){
			if(result.getMethod().contentEquals("/configuration/find")){
				Configuration serverConfig=GsonUtils.jsonToObj(result, Configuration.class);
				if(serverConfig!=null){
					Log.info(tag,"服务器配置信息版本："+serverConfig.getVersion());
					Log.info(tag,"客户端配置信息版本："+SpCache.getInt(Constant.HIIBOOK_CONFIG_VERSION, 0));
					// On a version change the stored version is updated and the content is written to
					// the config file.
					if(serverConfig.getVersion()!=SpCache.getInt(Constant.HIIBOOK_CONFIG_VERSION, 0)){
						Log.info(tag,"需要更新配置信息");
						SpCache.putInt(Constant.HIIBOOK_CONFIG_VERSION, serverConfig.getVersion());
						FileCopyUtils.save(this, Constant.HIIBOOK_CONFIG_NAME, serverConfig.getContent());
					}else{
						Log.info(tag,"不用更新配置信息");
					}
				}
			}else if(result.getMethod().contentEquals("/user/createUser")){
				// The trial reply is read as a map and has to contain both "email" and "password";
				// otherwise the failure text replaces the login dialog.
				Map trialAccount = GsonUtils.jsonToObj(result, Map.class);
				if(trialAccount!=null){
					if(trialAccount.get("email")!=null&&trialAccount.get("password")!=null){
						mailAccountEdit.setText(trialAccount.get("email").toString());
						mailPassEdit.setText(trialAccount.get("password").toString());
						submitButton.performClick();
					}else{
						UIshowDialogConfigError("获取默认账号失败", getResources().getString(R.string.login_fail_description));
					}
				}else{
					UIshowDialogConfigError("获取默认账号失败", getResources().getString(R.string.login_fail_description));
				}
			}
			
		}else{
			if(result.getMethod().contentEquals("/user/createUser")){
				UIshowDialogConfigError("获取默认账号失败", getResources().getString(R.string.login_fail_description));
			}
		}
		
		
	}
}
