/*
 * Lets the user enter incoming (IMAP or POP) and outgoing (SMTP) server settings by hand for an
 * email address passed in the launching Intent, then starts a login with them. onCreate binds the
 * views, then loadExtras fills protocolConfig with defaults built from the address's domain and
 * copies them into the form. Both tabs share one set of receive fields, so switching tabs saves
 * the form into the protocol being left and loads the one chosen. The header's right image calls
 * startLogin, which turns the form into a ServerConfig and hands it to LogController.
 * loginListener then opens the main screen on success, or shows a help dialog when a progress
 * report arrives.
 */
package com.fendanix.hiibook.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fsck.k9.Account;
import com.fsck.k9.mail.ConnectionSecurity;
import com.kyleduo.switchbutton.SwitchButton;
import com.lidroid.xutils.util.LogUtils;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.LogController;
import com.fendanix.hiibook.controller.LoginListener;
import com.fendanix.hiibook.model.EmailProtocolConfig;
import com.fendanix.hiibook.model.Protol;
import com.fendanix.hiibook.model.ServerConfig;
import com.fendanix.hiibook.services.LoginServerService;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.views.MyDialogLoginFailed;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.tablayout.SegmentTabLayout;
import com.fendanix.hiibook.widgets.tablayout.listener.OnTabSelectListener;

public class AccountSettingsActivity extends BaseActivity implements OnTabSelectListener {
	
	/**
	 * Default SMTP ports: bindSmtpSettings picks one from the SSL switch, and buildServerConfig
	 * uses the plain one when the port field is blank.
	 */
	private static final String SMTP_PORT = "25";//非加密
	private static final String SMTP_SSL_PORT = "465";//Ssl Tls加密
	
	private static final String SMTP_HOST_PREFIX = "smtp.";
	private static final String IMAP_HOST_PREFIX = "imap.";
	private static final String POP3_HOST_PREFIX = "pop.";
	
	/** 上一个页面传递过来的邮箱 */
	public static final String EXTRA_EMAIL = "KEY_EAMIL";
	/** 上一个页面传递过来的密码 */
	public static final String EXTRA_PASSWORD = "KEY_PASSWORD";
	/** 上一个页面传递过来的邮件协议配置信息集 */
	public static final String EXTRA_CONFIG = "KEY_CONFIG";
	public static final String EXTRA_ACCOUNT = "KEY_ACCOUNT";

	
	public static final String TAG = AccountSettingsActivity.class.getSimpleName();
	
	@BindView(R.id.header_bar)
	TitleHeaderBar mHeaderBar;                      //标题栏

	@BindView(R.id.tab_type)
	SegmentTabLayout mTabType;//邮件类型

	@BindView(R.id.et_account)
	EditText mEtAccount;//账户
	
	@BindView(R.id.et_receive_server)
	EditText mEtReceiveServer;//服务器地址
	
	@BindView(R.id.et_receive_username)
	EditText mEtReceiveUsername;//用户名

	@BindView(R.id.et_receive_password)
	EditText mEtReceivePassword;//密码
	
	@BindView(R.id.et_receive_port)
	EditText mEtReceivePort;//端口

	@BindView(R.id.btn_switch_recieve_ssl)
	SwitchButton mBtnSwitchRecieveSsl;//ssl开关
	//smtp
	@BindView(R.id.et_smtp_server)
	EditText mEtSmtpServer;//服务器地址
	
	@BindView(R.id.et_smtp_username)
	EditText mEtSmtpUsername;//用户名
	
	@BindView(R.id.et_smtp_password)
	EditText mEtSmtpPassword;//密码
	
	@BindView(R.id.et_smtp_port)
	EditText mEtSmtpPort;//端口
	
	@BindView(R.id.btn_switch_smtp_ssl)
	SwitchButton mBtnSwitchSmtpSsl;//ssl开关
	@BindView(R.id.pass_see)
	ImageView seePassView;
	@BindView(R.id.smtp_pass_see)
	ImageView smtpSeePassView;

	/**
	 * onTabSelect receives an index into this array, so its order must match TAB_INDEX_IMAP and
	 * TAB_INDEX_POP.
	 */
	private String[] tabTitles = {"IMAP", "POP"};
	
	private static final int TAB_INDEX_IMAP = 0;
	private static final int TAB_INDEX_POP = 1;
	
	/**
	 * These values are only compared against protocolType; buildServerConfig turns IMAP into
	 * imorpop3 = 1 and POP into 0.
	 */
	private static final int PROTOCOL_IMAP = 0X000F1001;
	private static final int PROTOCOL_POP = 0X000F1002;
	
	/**
	 * 当前选择的协议类型
	 */
	private int  protocolType = PROTOCOL_IMAP;
	
	private static final String IMAP_PORT = "143";
	private static final String POP3_PORT = "110";
	
	private static final String IMAP_SSL_PORT = "993";
	private static final String POP3_SSL_PORT = "995";

	private String email;
	private String password;
	
	/**
	 * 邮件协议配置信息集
	 */
	private EmailProtocolConfig protocolConfig;

	/**
	 * Set by bindImapSettings and bindPopSettings; onTabSelect writes the form back only into a
	 * protocol whose values the form has already shown.
	 */
	private boolean imapInitialized = false;
	private boolean popInitialized = false;
	/**
	 * Assigned in startLogin, not at creation.
	 */
	private LogController logController;
	/**
	 * Created on first use and reused for later failures.
	 */
	private MyDialogLoginFailed loginFailedDialog;
	
	
	/**
	 * Toggles plaintext display of one of the two password fields. The icon's tag holds the
	 * visible state: null or false means hidden, so the first tap shows the text and swaps the
	 * icon.
	 */
	@OnClick({R.id.pass_see, R.id.smtp_pass_see})
	public void onClick(View view){
		switch(view.getId()){
			case R.id.pass_see:
				if (seePassView.getTag() != null && (Boolean) seePassView.getTag()) {
					seePassView.setTag(false);
					mEtReceivePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					seePassView.setImageResource(R.drawable.ic_visibility_black_24dp);
				} else {
					seePassView.setTag(true);
					mEtReceivePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					seePassView.setImageResource(R.drawable.ic_visibility_off_black_24dp);
				}
				// Puts the cursor at the end of the text after the transformation is swapped.
				CharSequence etable = mEtReceivePassword.getText();
				if (etable instanceof Spannable) {
					Selection.setSelection((Spannable) etable, etable.length());
				}
				break;
			case R.id.smtp_pass_see:
				if (smtpSeePassView.getTag() != null && (Boolean) smtpSeePassView.getTag()) {
					smtpSeePassView.setTag(false);
					mEtSmtpPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					smtpSeePassView.setImageResource(R.drawable.ic_visibility_black_24dp);
				} else {
					smtpSeePassView.setTag(true);
					mEtSmtpPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					smtpSeePassView.setImageResource(R.drawable.ic_visibility_off_black_24dp);
				}
				CharSequence edtable = mEtSmtpPassword.getText();
				if (edtable instanceof Spannable) {
					Selection.setSelection((Spannable) edtable, edtable.length());
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_settings);
		ButterKnife.bind(this);
		setupViews();
		loadExtras();
		setupLoginButton();
	}

	/**
	 * The right header image starts the login.
	 */
	private void setupLoginButton() {
		mHeaderBar.setRightImageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLogin();
			}
		});
	}
	
	/**
	 * Lowercases the stored email before buildServerConfig, so the domain placed in sername is
	 * lowercase. The login uses the account field and the receive password field; the SMTP
	 * password field is not passed.
	 */
	private void startLogin() {

		logController = LogController.getInstance(this);
		logController.setLoginListener(loginListener);
		email = email.toLowerCase();
		ServerConfig config = buildServerConfig();
		showProgress(getString(R.string.tip_logoin_progress));
		String account = mEtAccount.getText().toString();
		// This local shadows the password field for the rest of the method.
		String password = mEtReceivePassword.getText().toString();
		logController.runSelfEmailConfigTask(account, password,config);
	}

	/**
	 * 登录状态监听器
	 */
	private LoginListener loginListener = new LoginListener() {
		// Passes the server config JSON and the email to MainSlidingTabActivity under
		// "key_server_config_json" and "key_email", starts LoginServerService, and finishes this
		// screen.
		@Override
		public void onLoginSuccess(Account account, String email, String serverConfigJson) {
				hideProgress();
				Bundle bundle = new Bundle();
				bundle.putString("key_server_config_json", serverConfigJson);
				bundle.putString("key_email", email);
				openActivity(MainSlidingTabActivity.class,bundle);
				Intent intent = new Intent(MyApplication.getInstance(),LoginServerService.class);
				startService(intent);
				finish();
		}

		// Every progress report is handled as a failure: the spinner is hidden and the
		// login-failed dialog is posted through runOnUiThread.
		@Override
		public void onProgress(Account account, int code, String email, String message) {
			hideProgress();
			runOnUiThread ( new Runnable() {
				@Override
				public void run() {
					showLoginFailedDialog();
				}
			});

		}

		// These two callbacks only hide the spinner and show no dialog.
		@Override
		public void onLoginStarted(Account account, String email, String message) {
			hideProgress();
		}

		@Override
		public void onLoginFailed(Account account, String email, String message) {
			hideProgress();
		}

		@Override
		public void onStatusChanged(Object object, int callbackStatus) {

		}

	};

	/**
	 * The dialog's onOpenImap opens LoginReadmePicActivity with extra "state" set to
	 * getMailProviderType(), which is 1, 2 or otherwise 0; onConfirm does nothing.
	 */
	private void showLoginFailedDialog(){
		if (loginFailedDialog == null) {
			loginFailedDialog = new MyDialogLoginFailed(AccountSettingsActivity.this, R.style.framedialog);
			loginFailedDialog.setListener(new MyDialogLoginFailed.OnDialogCickListener() {
				@Override
				public void onConfirm(View view) {
				}

				@Override
				public void onOpenImap(View view) {
					int type = getMailProviderType();
					switch(type){
						case 1:
						{
							Intent intent = new Intent(AccountSettingsActivity.this, LoginReadmePicActivity.class);
							intent.putExtra("state" ,1);
							AccountSettingsActivity.this.startActivity(intent);
							break;
						}
						case 2:
						{
							Intent intent = new Intent(AccountSettingsActivity.this, LoginReadmePicActivity.class);
							intent.putExtra("state" ,2);
							AccountSettingsActivity.this.startActivity(intent);
							break;
						}
						default:
						{
							Intent intent = new Intent(AccountSettingsActivity.this, LoginReadmePicActivity.class);
							intent.putExtra("state" ,0);
							AccountSettingsActivity.this.startActivity(intent);
							break;
						}
					}
				}
			});
		}
		loginFailedDialog.show();
	}

	/**
	 * Matches the end of email against fixed domain suffixes: the first gives 1, either of the
	 * next two gives 2, and anything else, or a null email, gives 0.
	 */
	private int getMailProviderType(){
		int result = 0;
		if(null != email){
			if(email.endsWith("qq.com")){
				result = 1;
			}else if(email.endsWith("126.com") || email.endsWith("163.com")){
				result = 2;
			}
		}
		return result;
	}
	
	/**
	 * Reads the form into a ServerConfig. A blank port field is first filled with a default so
	 * that Integer.parseInt does not get an empty string; non-numeric text still throws
	 * NumberFormatException out of startLogin. Each *type field is 2 when its SSL switch is on and
	 * 0 when it is off.
	 */
	private ServerConfig buildServerConfig() {
		int smtype = 0;
		int potype = 0;
		int imtype = 0;
		int imorpop3 = 0;
		String sername = splitEmail(email)[1];
		String smtpHost = String.valueOf(mEtSmtpServer.getText());
		int smtpPort = 0 ;
		if(TextUtils.isEmpty(mEtSmtpPort.getText().toString().trim())){
			mEtSmtpPort.setText(SMTP_PORT);
		}
		smtpPort = Integer.parseInt(mEtSmtpPort.getText().toString());
		smtype = mBtnSwitchSmtpSsl.isChecked()?2:0;
		String pop3Host = String.valueOf(mEtReceiveServer.getText());
		int pop3Port = 0 ;
		// This POP3 fill runs first, so a blank receive port becomes 995 or 110, and the IMAP
		// check below then finds it filled. pop3Port and imapPort therefore always hold the same
		// number, read from the one receive field.
		if(TextUtils.isEmpty(mEtReceivePort.getText().toString().trim())){
			if(mBtnSwitchRecieveSsl.isChecked()){
				mEtReceivePort.setText(POP3_SSL_PORT);
			}else{
				mEtReceivePort.setText(POP3_PORT);
			}
		}
		pop3Port = Integer.parseInt(mEtReceivePort.getText().toString());
		potype = mBtnSwitchRecieveSsl.isChecked()?2:0;
		String imapHost = String.valueOf(mEtReceiveServer.getText());
		int imapPort = 0 ;
		if(TextUtils.isEmpty(mEtReceivePort.getText().toString().trim())){
			if(mBtnSwitchRecieveSsl.isChecked()){
				mEtReceivePort.setText(IMAP_SSL_PORT);
			}else{
				mEtReceivePort.setText(IMAP_PORT);
			}
		}
		imapPort = Integer.parseInt(mEtReceivePort.getText().toString());
		imtype = mBtnSwitchRecieveSsl.isChecked()?2:0;
		// imorpop3 starts at 0, and 0 stays for POP.
		if(protocolType == PROTOCOL_IMAP){
			imorpop3 = 1;
		}else if(protocolType == PROTOCOL_POP){
			imorpop3 = 0;
		}
		ServerConfig config = new ServerConfig();
		config.sername = sername;
		config.smtp = smtpHost;
		config.smtpport = smtpPort;
		config.smtype = smtype;
		config.pop3 = pop3Host;
		config.pop3port = pop3Port;
		config.potype = potype;
		config.imap = imapHost;
		config.imapport = imapPort;
		config.imtype = imtype;
		config.imorpop3 = imorpop3;
		LogUtils.d("serverConfig json:"+GsonUtils.toJson(config));
		return config;
	}

	/**
	 * Registers this activity as the tab listener, so taps reach onTabSelect.
	 */
	private void setupViews() {
		mHeaderBar.setLeftImageResource(R.drawable.button_personal_mdfback_sel);
		mHeaderBar.setRightImageResource(R.drawable.button_personal_mdfsave_sel);
		mHeaderBar.setTitle(getString(R.string.manual_setup));
		mTabType.setTabData(tabTitles);
		mTabType.setOnTabSelectListener(this);
	}

	private void loadExtras() {
		// EXTRA_EMAIL must be present: fillDefaultProtocols splits email right after this, and
		// that throws on null.
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			email = extras.getString(EXTRA_EMAIL);
			password = extras.getString(EXTRA_PASSWORD);
			protocolConfig = (EmailProtocolConfig)extras.getSerializable(EXTRA_CONFIG);
		}
		 fillDefaultProtocols();
		mEtAccount.setText(email);
		bindImapSettings();
		bindSmtpSettings();
	}
	
	private void fillDefaultProtocols() {
		if(protocolConfig == null) {
			protocolConfig = new EmailProtocolConfig();
		}
		String[] userDomains = splitEmail(email);
		String emailDomain = userDomains[1];//域名

		//处理smtp协议
		if(protocolConfig.getSmtpProtocl() == null) {
			Protol smtpProtocol = new Protol();
			ConnectionSecurity connectionSecurity = ConnectionSecurity.NONE;
			smtpProtocol.setEmail(email);
			smtpProtocol.setPassWord(password);
			smtpProtocol.setPort(Integer.parseInt(SMTP_PORT));
			smtpProtocol.setSslState(connectionSecurity);
			smtpProtocol.setHost(SMTP_HOST_PREFIX+emailDomain);
			smtpProtocol.setUserName(email);
			protocolConfig.setSmtpProtocl(smtpProtocol);
		}
		
		//pop协议
		if(protocolConfig.getPop3Protocl() == null) {
			Protol pop3Protocol = new Protol();
			pop3Protocol.setEmail(email);
			pop3Protocol.setPassWord(password);
			pop3Protocol.setPort(110);
			pop3Protocol.setHost(POP3_HOST_PREFIX+emailDomain);
			pop3Protocol.setUserName(email);

			ConnectionSecurity connectionSecurity = ConnectionSecurity.NONE;
			pop3Protocol.setSslState(connectionSecurity);
			protocolConfig.setPop3Protocl(pop3Protocol);
		}

		//imap协议
		if(protocolConfig.getImapProtocl() == null) {
			Protol imapProtocol = new Protol();
			ConnectionSecurity connectionSecurity = ConnectionSecurity.NONE;
			imapProtocol.setEmail(email);
			imapProtocol.setPassWord(password);
			imapProtocol.setPort(143);//imap端口
			imapProtocol.setSslState(connectionSecurity);
			imapProtocol.setHost(IMAP_HOST_PREFIX+emailDomain);
			imapProtocol.setUserName(email);
			protocolConfig.setImapProtocl(imapProtocol);
		}
	}

	/**
	 * protocolType is set first and then the form is saved into the protocol being left, before
	 * the other protocol's values overwrite the shared fields. Because of this, going IMAP to POP
	 * and back to IMAP restores what was typed. The SMTP fields are not touched here.
	 */
	@Override
	public void onTabSelect(int position) {
		switch (position) {
		case TAB_INDEX_IMAP:
			protocolType = PROTOCOL_IMAP;
			if(popInitialized){
				savePopSettings();
			}
			bindImapSettings();
			break;
		case TAB_INDEX_POP:
			protocolType = PROTOCOL_POP;
			if(imapInitialized){
				saveImapSettings();
			}
			bindPopSettings();
			break;
		}
	}

	@Override
	public void onTabReselect(int position) {
		
	}
	
	private void resetSslSwitches() {
		mBtnSwitchRecieveSsl.setChecked(false);
		mBtnSwitchSmtpSsl.setChecked(false);
	}

	/**
	 * 保存imap配置数据
	 */
	private void saveImapSettings() {
		//设置密码
		protocolConfig.getImapProtocl().setPassWord(mEtReceivePassword.getText().toString());
		// The password is saved above, and host and username are saved here, all before the port
		// is parsed, so they are kept even when the port text is bad.
		protocolConfig.getImapProtocl().setHost(mEtReceiveServer.getText().toString());
		protocolConfig.getImapProtocl().setUserName(mEtReceiveUsername.getText().toString().trim());
		// A blank or non-numeric port makes parseInt throw. The empty catch then skips both the
		// port and the SSL state, which keep their earlier values. With the switch on,
		// STARTTLS_REQUIRED is stored; with it off, NONE is stored.
		try{
			int port = Integer.parseInt(mEtReceivePort.getText().toString().trim());
			protocolConfig.getImapProtocl().setPort(port);
			if(mBtnSwitchRecieveSsl.isChecked()){
				protocolConfig.getImapProtocl().setSslState(ConnectionSecurity.STARTTLS_REQUIRED);
			}else{
				protocolConfig.getImapProtocl().setSslState(ConnectionSecurity.NONE);
			}
		}catch(Exception e){

		}
	}//IMAP
	
	/**
	 * 保存pop配置数据
	 */
	private void savePopSettings() {
		//设置密码
		protocolConfig.getPop3Protocl().setPassWord(mEtReceivePassword.getText().toString());
		// Same steps as saveImapSettings, written into the POP3 protocol.
		protocolConfig.getPop3Protocl().setHost(mEtReceiveServer.getText().toString());
		protocolConfig.getPop3Protocl().setUserName(mEtReceiveUsername.getText().toString().trim());
		try{
			int port = Integer.parseInt(mEtReceivePort.getText().toString().trim());
			protocolConfig.getPop3Protocl().setPort(port);
			if(mBtnSwitchRecieveSsl.isChecked()){
				protocolConfig.getPop3Protocl().setSslState(ConnectionSecurity.STARTTLS_REQUIRED);
			}else{
				protocolConfig.getPop3Protocl().setSslState(ConnectionSecurity.NONE);
			}
		}catch(Exception e){

		}
		
	}//POP3

	/**
	 * 绑定接受服务器数据
	 */
	private void bindImapSettings() {
		// Marks IMAP as shown, then loads its username, password, port, SSL state and host into
		// the shared receive fields.
		imapInitialized = true;
		mEtReceiveUsername.setText(protocolConfig.getImapProtocl().getUserName());//用户名
		mEtReceivePassword.setText(protocolConfig.getImapProtocl().getPassWord());//密码
		// Replaces any listener left by bindPopSettings. When the switch moves to the stored IMAP
		// security state, the stored port comes back. When it moves away, the default for the new
		// state is used: 993 when on, 143 when off.
		mBtnSwitchRecieveSsl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(protocolConfig.getImapProtocl().getSslState()!=ConnectionSecurity.NONE ){
						mEtReceivePort.setText(String.valueOf(protocolConfig.getImapProtocl().getPort()));//端口
					}else{
						mEtReceivePort.setText(IMAP_SSL_PORT);//端口
					}
				}else{
					if(protocolConfig.getImapProtocl().getSslState()==ConnectionSecurity.NONE ){
						mEtReceivePort.setText(String.valueOf(protocolConfig.getImapProtocl().getPort()));//端口
					}else{
						mEtReceivePort.setText(IMAP_PORT);//端口
					}
				}
			}
		});
		// The port is set before setChecked. If the switch changes state, the listener fires;
		// since the new state then matches the stored one, it writes the stored port again.
		mEtReceivePort.setText(String.valueOf(protocolConfig.getImapProtocl().getPort()));//端口
		if(protocolConfig.getImapProtocl().getSslState()==ConnectionSecurity.NONE ){
			mBtnSwitchRecieveSsl.setChecked(false);
		}else{
			mBtnSwitchRecieveSsl.setChecked(true);
		}
		mEtReceiveServer.setText(protocolConfig.getImapProtocl().getHost());//服务器地址
		
	}

	/**
	 * 绑定接受服务器数据
	 */
	private void bindPopSettings() {
		// Mirrors bindImapSettings for POP3, with 995 and 110 as the defaults when the switch
		// leaves the stored security state.
		popInitialized = true;
		mEtReceiveUsername.setText(protocolConfig.getPop3Protocl().getUserName());//用户名
		mEtReceivePassword.setText(protocolConfig.getPop3Protocl().getPassWord());//密码
		mBtnSwitchRecieveSsl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(protocolConfig.getPop3Protocl().getSslState()!=ConnectionSecurity.NONE ){
						mEtReceivePort.setText(String.valueOf(protocolConfig.getPop3Protocl().getPort()));//端口
					}else{
						mEtReceivePort.setText(POP3_SSL_PORT);//端口
					}
				}else{
					if(protocolConfig.getPop3Protocl().getSslState()==ConnectionSecurity.NONE ){
						mEtReceivePort.setText(String.valueOf(protocolConfig.getPop3Protocl().getPort()));//端口
					}else{
						mEtReceivePort.setText(POP3_PORT);//端口
					}
				}
			}
		});
		mEtReceivePort.setText(String.valueOf(protocolConfig.getPop3Protocl().getPort()));//端口
		if(protocolConfig.getPop3Protocl().getSslState()==ConnectionSecurity.NONE ){
			mBtnSwitchRecieveSsl.setChecked(false);
		}else{
			mBtnSwitchRecieveSsl.setChecked(true);
		}
		mEtReceiveServer.setText(protocolConfig.getPop3Protocl().getHost());//服务器地址
		
	}
	

	
	/**
	 * 绑定发送服务器数据
	 */
	private void bindSmtpSettings() {
		// Unlike the receive side, username and password come from the extras, not from
		// protocolConfig. The port comes only from the switch (465 when on, 25 when off), and the
		// host is rebuilt from the email's domain.
		mEtSmtpUsername.setText(email);//用户名
		mEtSmtpPassword.setText(password);//密码
		mBtnSwitchSmtpSsl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mEtSmtpPort.setText(SMTP_SSL_PORT);//端口
				}else{
					mEtSmtpPort.setText(SMTP_PORT);//端口
				}
			}
		});//ssl开关
		if(mBtnSwitchSmtpSsl.isChecked()){
			mEtSmtpPort.setText(SMTP_SSL_PORT);//端口
		}else{
			mEtSmtpPort.setText(SMTP_PORT);//端口
		}
		mEtSmtpServer.setText(SMTP_HOST_PREFIX+splitEmail(email)[1]);//服务器地址
	}
	
	/**
	 * 分离邮箱
	 */
	private String[] splitEmail(String email) {
		String s[] = new String [2];
		String userdomain[] = email.split("@");
		if(userdomain.length > 0){
			s[0] = userdomain[0];//获取@前面部分用户名
		}else{
			s[0] = "";//获取@前面部分用户名
		}
		if(userdomain.length > 1){
			s[1] = userdomain[1];//获取@后面部分域名名
		}else{
			s[1] = "";//获取@后面部分域名名
		}
		return s;
	}
}
