/*
 * Runs the e-mail login flow. `login` starts `UpdateTextTask`, which reads the server
 * configuration text in the background and matches the address to a `ProtolConfig`, or falls back
 * to a generated default. The task then calls `logIn`, which builds the mail `Account`'s incoming
 * store URI and outgoing transport URI on a pool thread. `LoginRunnable` tests both servers on its
 * own thread, registers the address at "/user/save", and on success saves the account, the local
 * user and a `LinkUser`, then notifies the listener and syncs the inbox. The singleton, listener,
 * cached config, `domain`/`name` and `loginThread` are shared by all attempts, so
 * `addLoginListener` must be called before `login` for results to be delivered.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.domain.ServerUtils;
import com.fendanix.hiibook.email.Account;
import com.fendanix.hiibook.email.BaseAccount;
import com.fendanix.hiibook.email.Preferences;
import com.fendanix.hiibook.email.controller.MessagingController;
import com.fendanix.hiibook.email.mail.AuthenticationFailedException;
import com.fendanix.hiibook.email.mail.CertificateValidationException;
import com.fendanix.hiibook.email.mail.ConnectionSecurity;
import com.fendanix.hiibook.email.mail.ServerSettings;
import com.fendanix.hiibook.email.mail.Store;
import com.fendanix.hiibook.email.mail.Transport;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.Protol;
import com.fendanix.hiibook.entitys.ProtolConfig;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.interfaces.HttpPostReceiverListener;
import com.fendanix.hiibook.netclient.res.ResultHead;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.UmengUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginController extends BaseController {
	/**
	 * Created by the first `getInstance` call; contexts passed to later calls are ignored.
	 */
	private static LoginController loginController = null;
	private LoginListener listener;
	/**
	 * Raw configuration text kept between logins and reread only when it is null or
	 * `MyApplication` reports that a new config is needed.
	 */
	private String config;
	private String tag = "LoginController";
	/**
	 * Both fields are set by `logIn` to the part after "@". `initAccountSet` later uses `name` as
	 * the account description.
	 */
	private String domain = "";
	private String name = "";
	private boolean cancleLogin = false;
	/**
	 * Thread started by the latest `logIn`; `cancleLogin` interrupts only this one.
	 */
	private Thread loginThread ;
	/**
	 * Buffer reused by `readConfig`, which clears it at the start of each read.
	 */
	private StringBuffer tempStr = new StringBuffer();

	/**
	 * Chosen by index in `logIn`: 0 gives no security, 2 gives SSL/TLS required.
	 */
	private static final ConnectionSecurity[] CONNECTION_SECURITY_TYPES = {
			ConnectionSecurity.NONE, ConnectionSecurity.SSL_TLS_OPTIONAL,
			ConnectionSecurity.SSL_TLS_REQUIRED,
			ConnectionSecurity.STARTTLS_OPTIONAL,
			ConnectionSecurity.STARTTLS_REQUIRED };

	/**
	 * Parallel to the security types by index: 0 is plain "smtp", 2 is "smtp+ssl+" and 4 is
	 * "smtp+tls+".
	 */
	private static final String[] smtpSchemes = { "smtp", "smtp+ssl", "smtp+ssl+",
			"smtp+tls", "smtp+tls+" };

	private LoginController(Context mContext) {
		super(mContext);
	}

	/**
	 * `mContext` is cast to `MyApplication` throughout, so the context passed on the first call
	 * must be that application object, or the casts throw.
	 */
	public static LoginController getInstance(Context context) {
		if (loginController == null) {

			if (loginController == null) {
				loginController = new LoginController(context);
			}

		}
		return loginController;
	}

	

	/**
	 * Only one listener is held; a second call replaces the first.
	 */
	public void addLoginListener(LoginListener listener) {
		this.listener = listener;

	}

	/**
	 * 判断邮件格式及密码是否正确
	 * 
	 * @return 错误提示,正确时为null
	 */
	public String checkEamilIsOk(String email, String pass) {
		// Only the emptiness check trims, so an address with surrounding spaces passes here and
		// then fails the full-string match below.
		if (email.trim().contentEquals("")) {
			return "账号不能为空";

		}
		Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(email);
		if (!m.matches()) {
			return "邮件名称不合法";

		}

		// The password is not trimmed, so one made of spaces is accepted.
		if (pass == null || pass.contentEquals("")) {
			return "密码不能为空";

		}
		return null;
	}

	/**
	 * 判断账号是否已登录
	 */
	public  boolean checkIsLogin(Account account) {
		// Logged in means both a default account exists and the database holds a `UserLocal` with
		// status 1. The argument is not consulted, and a database error leaves the result false.
		boolean isLogin = false;
		Account temp = Preferences.getPreferences(mContext).getDefaultAccount();
		
		if (temp != null) {
			try {
				UserLocal user = ((MyApplication)mContext).getCurrentDbUtils().findFirst(
						Selector.from(UserLocal.class).where("status", "=", 1));
				if(user!=null){
					isLogin = true;
				}else {
					isLogin = false;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			
		} else{
			Log.info(tag, "没有登录");
		isLogin = false;
	}
		return isLogin;
	}
	 /**
	  * Returns the first stored account whose address equals the trimmed argument exactly, case
	  * included; the cast assumes every stored account is an `Account`.
	  */
	 public Account checkAccountsExit(String emailAccount){
		 Account tempAccount;
		 BaseAccount[] accounts = Preferences.getPreferences(mContext).getAccounts();
		 for (int i = 0; i < accounts.length; i++) {
			 tempAccount=(Account) accounts[i];
			if (tempAccount.getEmail().contentEquals(emailAccount.trim())) {
				Log.info(tag, "已经登录账户:" + accounts[i].getEmail());
				return tempAccount;
			}
		}
		 return null;
	}

	/**
	 * 登录操作,在后台读取服务器配置后登录
	 */
	public void login(String email, final String pass) {

		// The user starts with only the address. The outcome arrives through the listener after
		// `UpdateTextTask` finishes, not through a return value.
		UserLocal user =new UserLocal();
		user.setEmail(email);
		UpdateTextTask loginTask = new UpdateTextTask();
		loginTask.setPass(pass);
		loginTask.setUser(user);
		loginTask.execute(email);
	
		

	}
	/**
	 * 按服务器配置在线程池中登录
	 */
	public void logIn(ProtolConfig protolConfig,final String pass,UserLocal user) throws Exception {
		// The config is stored on the user both as an object and as JSON, so `LoginRunnable` can
		// copy it onto the server's user record.
		if(user==null){
			user=new UserLocal();
		}
		final Protol smtpProtol = protolConfig.getSmtpConfig();
		final Protol popProtol = protolConfig.getPopConfig();
		user.setMailAccount(protolConfig);
		user.setMailConfigs(GsonUtils.toJson(protolConfig));
		// `user` is reassigned above, so this final copy is what the anonymous `Runnable` can
		// capture.
		final UserLocal tempUser=user;
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// The SMTP account is used as the login address for both servers. A
					// non-numeric port ends in `printStackTrace` inside the pool thread, with no
					// listener callback.
					logIn(tempUser,smtpProtol.getMailAccount(), pass, smtpProtol.getHost(),
							Integer.parseInt(smtpProtol.getPort()),popProtol.getHost(), Integer.parseInt(popProtol.getPort()), 1);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		

	}
	/**
	 * 设置账户的收发服务器并启动登录线程
	 */
	public  void logIn(UserLocal user,String email, String password, String outHost,
			int outPort,  String inhost, int inPort,
			int state) throws Exception {
		Account tempAccount = checkAccountsExit(email);
		UserLocal use = null;
			
			try {
				use=((MyApplication)mContext).getCurrentDbUtils().findFirst(Selector.from(UserLocal.class).where("email","=",email));
			} catch (DbException e) {
				e.printStackTrace();
			}
			Log.info(tag, email+" "+" "+outHost+" "+ outPort
								+" "+inhost +" "+inPort+" "+state);
		
		// Treated as already logged in only when a stored account exists and the database user for
		// this address has status 1; otherwise an existing account is reconfigured and no new one
		// is created.
		if (tempAccount != null &&use!=null&&use.getStatus()==1) {
			if (listener != null) {
				listener.alreadyLogin(tempAccount, email, "已经登录");
			}
		} else {
			domain = "";
			name = "";
			 Account mAccount =tempAccount;
			 if(mAccount==null){
				 mAccount = Preferences.getPreferences(mContext).newAccount();
			 }
			Log.info(tag, "登录之前account uuid:"+mAccount.getUuid());
			mAccount.setName("hiibook");
			mAccount.setEnabled(true);
			mAccount.setEmail(email);
			mAccount.setDraftsFolderName(mContext
					.getString(R.string.special_mailbox_name_drafts));
			mAccount.setTrashFolderName(mContext
					.getString(R.string.special_mailbox_name_trash));
			mAccount.setSentFolderName(mContext
					.getString(R.string.special_mailbox_name_sent));
			
			mAccount.setArchiveFolderName(mContext
					.getString(R.string.special_mailbox_name_archive));
			String[] temp = splitEmail(email);
			domain = temp[1];
			name = temp[1];

			if (domain.endsWith(".yahoo.com")) {
				mAccount.setSpamFolderName("Bulk Mail");
			} else {
				mAccount.setSpamFolderName(mContext
						.getString(R.string.special_mailbox_name_spam));
			}

			// Defaults are no security, plain smtp and POP3. Addresses ending in the first listed
			// domain get SSL/TLS required with "smtp+ssl+". Those ending in the second get IMAP,
			// "smtp+tls+" and namespace auto-detection extras.
			ConnectionSecurity security = CONNECTION_SECURITY_TYPES[0];
			String s = smtpSchemes[0];
			String mStoreType = "POP3";
			Map<String, String> extra = null;

			if (email.endsWith("@qq.com")) {
				security =CONNECTION_SECURITY_TYPES[2];
				s = smtpSchemes[2];
			}else if (email.endsWith("@hotmail.com")) {
				security =CONNECTION_SECURITY_TYPES[2];
				mStoreType="IMAP";
				s = smtpSchemes[4];
				extra = new HashMap<String, String>();
				extra.put("autoDetectNamespace", Boolean.toString(true));
				extra.put("pathPrefix", "");
			} else {
				security =CONNECTION_SECURITY_TYPES[0];
				s = smtpSchemes[0];
			}

			// The incoming store authenticates with PLAIN, while the outgoing URI below carries
			// AUTOMATIC in its user-info.
			String authType = "PLAIN";
			ServerSettings settings = new ServerSettings(mStoreType, inhost,
					inPort, security, authType, email, password, extra);
			mAccount.setStoreUri(Store.createStoreUri(settings));
			mAccount.setCompression("MOBILE", false);
			mAccount.setCompression("WIFI", false);
			mAccount.setCompression("OTHER", false);
			mAccount.setSubscribedFoldersOnly(mAccount
					.subscribedFoldersOnly());

			String usernameEnc = URLEncoder.encode(email, "UTF-8");
			String passwordEnc = URLEncoder.encode(password, "UTF-8");
			String authType1 = "AUTOMATIC";

			String userInfo = usernameEnc + ":" + passwordEnc + ":"
					+ authType1;
			URI uri = new URI(s, userInfo, outHost, outPort, null, null, null);

			String transportUri = uri.toString();
			mAccount.setTransportUri(transportUri);

			user.setEmail(email);

			
	        // A new thread is started for each attempt that is not already logged in.
	        loginThread = new Thread(new LoginRunnable(mAccount,user));
	        loginThread.start();

		}
	}
	public void cancleLogin(){
		if(loginThread!=null){
			loginThread.interrupt();
			
		}
	}
	/**
	 * 登录服务器线程类
	 */
	class LoginRunnable  implements Runnable {
    	private Account mAccount;
    	private UserLocal userLocal;
    	
    	
    	 LoginRunnable(Account account,UserLocal user){
    		 this.mAccount=account;
    		 this.userLocal=user;
    	 }
    

		/**
		 * Runs at background priority so the network checks do not compete with the UI thread.
		 */
		public void run() {
			android.os.Process
		    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			
			try {
				// The `open` is the SMTP credential check; closing around it leaves no connection
				// held by this test.
				Transport transport = Transport.getInstance(mAccount);
				transport.close();
				transport.open();
				transport.close();
				Store store = mAccount.getRemoteStore();
				store.checkSettings();
				// Registration body sent to "/user/save", with this class's tag as the request
				// tag.
				Map<String, String> map = new HashMap<String, String>();
				map.put("email", userLocal.getEmail());
				map.put("phoneType", "来自android手机");
				HttpController.getInstance(mContext).receiverPostData(tag, "/user/save", map, null,
					
						new HttpPostReceiverListener() {
							@Override
							public void recevieReomterDate(final int code,
									final ResultHead<JsonObject> res,final String message, Object tempOjb) {
								
								// The callback work moves to its own thread, so database writes,
								// folder listing and mailbox sync do not run on the callback's
								// thread.
								Thread thread = new Thread(){
									@Override
									public void run() {
										super.run();
										if (code == 0) {
											
											
											// Code 0 means the backend accepted the address; its
											// returned user record is then completed with local
											// account data.
											UserLocal user = GsonUtils.jsonToObj(res, UserLocal.class);
											
											
											
											try {
												// Makes this the default account before saving,
												// which `checkIsLogin` needs.
												initAccountSet(mAccount);
												Log.info(tag, "保存之前account uuid:"+mAccount.getUuid());
												mAccount.save(Preferences.getPreferences(mContext));
												Log.info(tag, "保存之后account uuid:"+mAccount.getUuid());
												// Uuid linkage and status 1 are what `checkIsLogin`
												// and `logIn` look for in the database.
												user.setMailUuid(mAccount.getUuid());
												user.setRole(0);
												user.setStatus(1);
												user.setPhoneType("来自android手机");
												user.setMailAccount(userLocal.getMailAccount());
												user.setMailConfigs(GsonUtils.toJson(user.getMailAccount()));
												// Records the logged-in user as their own contact
												// entry, with role 0 and marked as in the link list.
												LinkUser linkuser1 =new LinkUser();
												linkuser1.setEmail(user.getEmail());
												linkuser1.setRole(0);
												linkuser1.setUserName(user.getUserName());
												linkuser1.setInLink(true);
												linkuser1.setPortraitPath(user.getPortraitPath());
												linkuser1.setPhoneType("来自android手机");
												((MyApplication)mContext).getCurrentDbUtils().saveOrUpdate(linkuser1);
												((MyApplication)mContext).getCurrentDbUtils().saveOrUpdate(user);
												((MyApplication)mContext).setCurrentUser(user);
												
												// Success is reported before folder listing and
												// sync, so an error in those later steps produces a
												// `loginFailed` after `loginSuccess` has already
												// fired.
												if (listener != null) {
													listener.loginSuccess(mAccount, mAccount.getEmail(), "login success");
												}
												UmengUtils.logEvent(mContext, "appLogin");
												MessagingController.getInstance((MyApplication)mContext).listFoldersSynchronous(mAccount, true,  null);
												MessagingController.getInstance((MyApplication)mContext).synchronizeMailbox(mAccount, mAccount.getInboxFolderName(),  null,  null);
												// The sleep checks this thread's interrupt status,
												// which is what can reach the `InterruptedException`
												// branch reported as `loginCancled`.
												Thread.sleep(1);
												
												
											} catch (InterruptedException e) {
												Log.info(tag, "登录取消");
												if (listener != null) {
													listener.loginCancled(mAccount, mAccount.getEmail(), "login cancled");
												}
												UmengUtils.uploadError(mContext, e,mAccount.getEmail()+user.getEmail());
											} catch (Throwable t) {
												
												Log.info(tag, "Error while testing settings" + t.getMessage());
												if (listener != null) {
													listener.loginFailed(mAccount, 2, mAccount.getEmail(), "login failed"+t.getMessage());
													
												}
												
												UmengUtils.uploadError(mContext, t,mAccount.getEmail()+user.getEmail());
											}
											
										} else{
											// A rejection from the backend is failure type 3 with
											// no account.
											if(listener!=null){
												listener.loginFailed(null, 3, userLocal.getEmail(), "login fail:"+code+" "+message);
											}
											UmengUtils.uploadError(mContext, "服务器请求失败返回值:"+code+":"+userLocal.getEmail());
										}
									}
								};
								thread.start();
								
								

							}

							
						});
			} catch (AuthenticationFailedException afe) {
				Log.info(tag, "Error AuthenticationFailedException:" + afe.getMessage());
				UmengUtils.uploadError(mContext, afe,mAccount.getEmail()+userLocal.getEmail());
				if(listener!=null){
					if(userLocal.getComments()==null){
						listener.loginFailed(mAccount, 2, mAccount.getEmail(), "login failed"+afe.getMessage());
					}else {
						listener.loginFailed(mAccount, 1, mAccount.getEmail(), "login failed"+afe.getMessage());
					}
					
				}
				
			} catch (CertificateValidationException cve) {
				Log.info(tag, "Error CertificateValidationException:" + cve.getMessage());
				UmengUtils.uploadError(mContext, cve,mAccount.getEmail()+userLocal.getEmail());
				if(listener!=null){
					if(userLocal.getComments()==null){
						listener.loginFailed(mAccount, 2, mAccount.getEmail(), "login failed"+cve.getMessage());
					}else {
						listener.loginFailed(mAccount, 1, mAccount.getEmail(), "login failed"+cve.getMessage());
					}
					
				}
				
			} catch (Throwable t) {
				Log.info(tag, "Error while testing settings" + t.getMessage());
				
				if(listener!=null){
					// A generic error whose message mentions authentication is reported as type 0
					// with the wrong-credentials text, ahead of the config-based types.
					if(t.getMessage()!=null&&t.getMessage().contains("Authentication")){
						listener.loginFailed(mAccount, 0, mAccount.getEmail(), "账号或密码错误");
					}else{
					if(userLocal.getComments()==null){
						listener.loginFailed(mAccount, 2, mAccount.getEmail(), "login failed"+t.getMessage());
					}else {
						listener.loginFailed(mAccount, 1, mAccount.getEmail(), "login failed"+t.getMessage());
					}
					}
					
				}
				
				UmengUtils.uploadError(mContext, t,mAccount.getEmail()+userLocal.getEmail());
			}
		}
    }

	/**
	 * `doInBackground` reads and matches the config off the UI thread; `onPostExecute` runs on the
	 * UI thread and passes the result to `logIn`, which moves the remaining work to the pool.
	 */
	class UpdateTextTask extends AsyncTask<String, String, ProtolConfig> {
		private String pass = "";
		private String email ="";
		public void setUser(UserLocal user) {
			this.user = user;
		}

		public void setPass(String pass) {
			this.pass = pass;
		}

		
		private UserLocal user;

		
		protected ProtolConfig doInBackground(String... params) {
			
			email = params[0];
			// The flag is reset only after reading; if `readConfig` returns null, `config` stays
			// null and the next login reads again.
			if (config != null&&( ! ((MyApplication)mContext).isNeedNewConfig())) {
				Log.info(tag, "不用读取配置");
				
			} else {
				Log.info(tag, "需要读取配置");
				config = readConfig();
				((MyApplication)mContext).setNeedNewConfig(false);
			}
			// A null result means no server entry matched the address.
			ProtolConfig protolConfig = ServerUtils.getMailServerConfig(params[0], config);
		

			return protolConfig;
		}

		
		protected void onPostExecute(ProtolConfig result) {

			super.onPostExecute(result);
			ProtolConfig protolConfig = result;
			if(user==null){
				user = new UserLocal();
			}
			// `comments` doubles as a marker: null for a matched config and "1" for a generated
			// default. Failure handlers use it to choose type 2 or 1.
			if(protolConfig!=null){
				user.setComments(null);
			}else {
				//未匹配到服务器配置,使用默认配置
				protolConfig = ServerUtils.generateDefaultConfig(email);
				user.setComments("1");
			}
			
			
			try {
				
				// Exceptions thrown here are reported with the SMTP account address as type 1 or
				// 2.
				logIn(protolConfig,pass, user);
				
			} catch (Exception e) {
				e.printStackTrace();
				UmengUtils.uploadError(mContext, e, user.getEmail());
				if(listener!=null){
					if(user.getComments()==null){
						listener.loginFailed(null, 2,protolConfig.getSmtpConfig().getMailAccount(), "error:"+e.getMessage());
					}else {
						listener.loginFailed(null, 1,protolConfig.getSmtpConfig().getMailAccount(), "error:"+e.getMessage());
					}
				}
				
			}
			
			
	
		
			
			
		}
		
		
		
		
	}
	/**
	 * Sets a one-minute check interval and 25 displayed messages, and makes the account the
	 * default that `checkIsLogin` requires.
	 */
	private void initAccountSet(Account mAccount) {
		mAccount.setDescription(name);
		mAccount.setNotifyNewMail(true);
		mAccount.setShowOngoing(false);
		mAccount.setAutomaticCheckIntervalMinutes(1);
		mAccount.setDisplayCount(25);
		Preferences.getPreferences(mContext).setDefaultAccount(mAccount);

	}

	/**
	 * 读取配置文件
	 * 
	 * @return 配置内容,读取失败时为null
	 */
	private String readConfig() {
		// A file with the config name in the app's files directory takes priority over the bundled
		// asset of the same name.
		String tempString = null;
		InputStream in =null;
		try {
			tempStr.setLength(0);
			File fileCache=new File(mContext.getFilesDir().getAbsolutePath()+
					File.separator+Constant.HIIBOOK_CONFIG_NAME);
			if(fileCache.exists()){
				Log.info(tag, "fileCache exsits");
				in=mContext.openFileInput(Constant.HIIBOOK_CONFIG_NAME);
			}else {
				Log.info(tag, "fileCache is not exsits");
			 in = mContext.getResources().getAssets()
					.open(Constant.HIIBOOK_CONFIG_NAME);
			}
			
			InputStreamReader inputStreamReader = new InputStreamReader(in,
					"utf8");
			BufferedReader reader = new BufferedReader(inputStreamReader);
			
			// Lines are joined with no separator, so lines "a" and "b" give "ab"; an `IOException`
			// returns null instead.
			while ((tempString = reader.readLine()) != null) {
				tempStr.append(tempString);
				
			}
			reader.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}finally{
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return new String(tempStr);

	}
	/**
	 * Keeps the first two pieces split on "@". For example, "x" gives ["x", ""], "a@b@c" gives
	 * ["a", "b"], and "a@" gives ["a", ""] because split drops the trailing empty piece.
	 */
	private String[] splitEmail(String email) {
		String[] retParts = new String[2];
		String[] emailParts = email.split("@");

		retParts[0] = (emailParts.length > 0) ? emailParts[0] : "";
		retParts[1] = (emailParts.length > 1) ? emailParts[1] : "";

		return retParts;
	}
	
}
